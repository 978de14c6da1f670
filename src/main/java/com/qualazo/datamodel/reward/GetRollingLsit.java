/*
 * Holds a status, a message and a list of RollingInfo. Its fields are read-only and null unless
 * set reflectively.
 */
package com.qualazo.datamodel.reward;

import java.util.List;

public class GetRollingLsit {

	private String status;
	private String msg;
	private List<RollingInfo> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<RollingInfo> getData() {
		return data;
	}
}
