/*
 * Read-only account profile of phone, address, thumbavatar, birthday, gender and nickname. All are
 * strings with no setters, so they stay as loaded.
 */
package com.qualazo.datamodel.user;

public class AccountInfo {

	private String phone;
	private String address;
	private String thumbavatar;
	private String birthday;
	private String gender;
	private String nickname;

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getThumbavatar() {
		return thumbavatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public String getNickname() {
		return nickname;
	}
}
