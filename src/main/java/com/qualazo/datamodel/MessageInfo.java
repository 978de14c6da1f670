/*
 * Read-only message record of ctime, content and typeid strings, all null unless filled
 * reflectively.
 */
package com.qualazo.datamodel;

public class MessageInfo {

	private String ctime;
	private String content;
	private String typeid;

	public String getCtime() {
		return ctime;
	}

	public String getContent() {
		return content;
	}

	public String getTypeid() {
		return typeid;
	}
}
