/*
 * Holds a status, a message and a single BabyListRunData under data.
 */
package com.qualazo.datamodel.watch.status;

public class BabyListRunStatus {

	private String status;
	private String msg;
	private BabyListRunData data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public BabyListRunData getData() {
		return data;
	}
}
