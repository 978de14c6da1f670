/*
 * Holds a status, a message and a single BabyListData under data.
 */
package com.qualazo.datamodel.watch;

public class BaseGetDevice {

	private String status;
	private String msg;
	private BabyListData data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public BabyListData getData() {
		return data;
	}
}
