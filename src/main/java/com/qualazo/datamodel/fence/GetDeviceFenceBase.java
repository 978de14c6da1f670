/*
 * Holds a status, a message and a single GetDeviceFenceData under data rather than a list.
 */
package com.qualazo.datamodel.fence;

public class GetDeviceFenceBase {

	private String status;
	private String msg;
	private GetDeviceFenceData data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public GetDeviceFenceData getData() {
		return data;
	}
}
