/*
 * Read-only pair of a feedback's content and its reply, both strings.
 */
package com.qualazo.datamodel.feedback;

public class Feedback {

	private String content;
	private String reply;

	public String getContent() {
		return content;
	}

	public String getReply() {
		return reply;
	}
}
