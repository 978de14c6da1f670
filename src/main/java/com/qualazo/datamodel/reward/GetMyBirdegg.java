/*
 * Holds a status, a message and a list of MyBirdegg. Its fields are read-only and null unless set.
 */
package com.qualazo.datamodel.reward;

import java.util.List;

public class GetMyBirdegg {

	private String status;
	private String msg;
	private List<MyBirdegg> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<MyBirdegg> getData() {
		return data;
	}
}
