/*
 * Read-only pair of a content string and a nickname.
 */
package com.qualazo.datamodel.reward;

public class RollingInfo {

	private String content;
	private String nickname;

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}
}
