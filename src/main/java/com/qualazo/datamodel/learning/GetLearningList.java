/*
 * Holds a status, a message and a list of Learning. Its fields are read-only and null unless set
 * reflectively.
 */
package com.qualazo.datamodel.learning;

import java.util.List;

public class GetLearningList {

	private String status;
	private String msg;
	private List<Learning> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<Learning> getData() {
		return data;
	}
}
