/*
 * Holds a status, a message and a list of SmartAlert. Its fields are read-only and null unless set
 * reflectively.
 */
package com.qualazo.datamodel.smartalert;

import java.util.List;

public class GetSmartAlertList {

	private String status;
	private String msg;
	private List<SmartAlert> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<SmartAlert> getData() {
		return data;
	}
}
