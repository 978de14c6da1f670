/*
 * Mutable bean of a user's tokenId, mobile, last login time, rongPortrait, rongToken, rongUserId
 * and rongUserName, each a String with a plain getter and setter.
 */
package com.qualazo.datamodel;

public class UserInfo {

	/**
	 * Every field starts null. The setters store whatever they are given, including null or empty
	 * strings, and no method checks a value.
	 */
	private String tokenId;
	private String mobile;
	private String lastLoginTime;
	private String rongPortrait;
	private String rongToken;
	private String rongUserId;
	private String rongUserName;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getRongPortrait() {
		return rongPortrait;
	}

	public void setRongPortrait(String rongPortrait) {
		this.rongPortrait = rongPortrait;
	}

	public String getRongToken() {
		return rongToken;
	}

	public void setRongToken(String rongToken) {
		this.rongToken = rongToken;
	}

	public String getRongUserId() {
		return rongUserId;
	}

	public void setRongUserId(String rongUserId) {
		this.rongUserId = rongUserId;
	}

	public String getRongUserName() {
		return rongUserName;
	}

	public void setRongUserName(String rongUserName) {
		this.rongUserName = rongUserName;
	}
}
