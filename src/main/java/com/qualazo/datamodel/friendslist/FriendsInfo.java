/*
 * Serializable record of one contact: ids, nickname, avatars, phone, type, admin and self flags,
 * the other device and chat room. Every value is a string, so the is_admin and is_me flags are
 * compared as text, not booleans.
 */
package com.qualazo.datamodel.friendslist;

import java.io.Serializable;

public class FriendsInfo implements Serializable {

	private static final long serialVersionUID = 3483932209541730218L;

	/**
	 * Only user_id, nickname, avatar, thumb_avatar, phone and type have setters. is_admin, is_me,
	 * contact_id, otherdevice_id, chatroom_id and chatroom_name can only be read.
	 */
	private String user_id;
	private String nickname;
	private String avatar;
	private String thumb_avatar;
	private String phone;
	private String type;
	private String is_admin;
	private String is_me;
	private String contact_id;
	private String otherdevice_id;
	private String chatroom_id;
	private String chatroom_name;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getThumb_avatar() {
		return thumb_avatar;
	}

	public void setThumb_avatar(String thumb_avatar) {
		this.thumb_avatar = thumb_avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIs_admin() {
		return is_admin;
	}

	public String getIs_me() {
		return is_me;
	}

	public String getContact_id() {
		return contact_id;
	}

	public String getOtherdevice_id() {
		return otherdevice_id;
	}

	public String getChatroom_id() {
		return chatroom_id;
	}

	public String getChatroom_name() {
		return chatroom_name;
	}
}
