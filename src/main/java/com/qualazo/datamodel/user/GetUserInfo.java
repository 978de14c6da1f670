/*
 * Holds a status, a message and a single AccountInfo under data.
 */
package com.qualazo.datamodel.user;

public class GetUserInfo {

	private String status;
	private String msg;
	private AccountInfo data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public AccountInfo getData() {
		return data;
	}
}
