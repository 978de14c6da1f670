/*
 * Holds a status, a message and a list of FriendsInfo. Its fields are read-only and null unless
 * set reflectively.
 */
package com.qualazo.datamodel.friendslist;

import java.util.List;

public class GetContactList {

	private String status;
	private String msg;
	private List<FriendsInfo> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<FriendsInfo> getData() {
		return data;
	}
}
