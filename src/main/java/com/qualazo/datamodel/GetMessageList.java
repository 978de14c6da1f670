/*
 * Holds a status, a message and a MessageInfo list. Having only getters, its fields stay null
 * unless set by reflection.
 */
package com.qualazo.datamodel;

import java.util.List;

public class GetMessageList {

	private String status;
	private String msg;
	private List<MessageInfo> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<MessageInfo> getData() {
		return data;
	}
}
