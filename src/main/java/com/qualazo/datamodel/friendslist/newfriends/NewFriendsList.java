/*
 * Holds a status, a message and a single NewFriendsListData under data.
 */
package com.qualazo.datamodel.friendslist.newfriends;

public class NewFriendsList {

	private String status;
	private String msg;
	private NewFriendsListData data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public NewFriendsListData getData() {
		return data;
	}
}
