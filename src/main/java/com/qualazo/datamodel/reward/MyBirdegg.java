/*
 * Serializable record of egg counts kept as strings, namely a total, today's amount and a desired
 * amount, plus a text content.
 */
package com.qualazo.datamodel.reward;

import java.io.Serializable;

public class MyBirdegg implements Serializable {

	private static final long serialVersionUID = 3244757008277232406L;

	/**
	 * Counts default to "0" and content to empty, so a fresh object reads as zero rather than
	 * null; callers that need numbers must parse these strings.
	 */
	private String birdegg_all = "0";
	private String birdegg_today = "0";
	private String birdegg_desire = "0";
	private String content = "";

	public String getBirdegg_all() {
		return birdegg_all;
	}

	public void setBirdegg_all(String birdegg_all) {
		this.birdegg_all = birdegg_all;
	}

	public String getBirdegg_today() {
		return birdegg_today;
	}

	public void setBirdegg_today(String birdegg_today) {
		this.birdegg_today = birdegg_today;
	}

	public String getBirdegg_desire() {
		return birdegg_desire;
	}

	public void setBirdegg_desire(String birdegg_desire) {
		this.birdegg_desire = birdegg_desire;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
