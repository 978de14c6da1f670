/*
 * Holds a status, a message and a list of SilenceTimeList. Its fields are read-only and null
 * unless set reflectively.
 */
package com.qualazo.datamodel.disturb;

import java.util.List;

public class GetSilenceTime {

	private String status;
	private String msg;
	private List<SilenceTimeList> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<SilenceTimeList> getData() {
		return data;
	}
}
