/*
 * Holds a status, a message and a list of Feedback. Its fields are read-only and null unless set
 * reflectively.
 */
package com.qualazo.datamodel.feedback;

import java.util.List;

public class GetFeedbackList {

	private String status;
	private String msg;
	private List<Feedback> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<Feedback> getData() {
		return data;
	}
}
