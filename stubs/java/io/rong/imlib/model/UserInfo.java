/* Stand-in for RongCloud's UserInfo: a chat user's id, name and picture. */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
	private final String userId, name;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}
}
