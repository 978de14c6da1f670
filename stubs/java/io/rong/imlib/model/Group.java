/* Stand-in for RongCloud's Group: a group chat's id, name and picture. */
package io.rong.imlib.model;

import android.net.Uri;

public class Group {
	public Group(String id, String name, Uri portraitUri) {
	}
}
