/*
 * Serializable, read-only reminder record of id, content, remind_time and week. The time and week
 * are unparsed strings.
 */
package com.qualazo.datamodel.smartalert;

import java.io.Serializable;

public class SmartAlert implements Serializable {

	private static final long serialVersionUID = 3446137533193928484L;

	private String id;
	private String content;
	private String remind_time;
	private String week;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getRemind_time() {
		return remind_time;
	}

	public String getWeek() {
		return week;
	}
}
