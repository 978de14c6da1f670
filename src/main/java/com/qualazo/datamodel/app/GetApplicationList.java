/*
 * Holds a status, a message and a list of Application. Its fields are read-only and null unless
 * set reflectively.
 */
package com.qualazo.datamodel.app;

import java.util.List;

public class GetApplicationList {

	private String status;
	private String msg;
	private List<Application> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<Application> getData() {
		return data;
	}
}
