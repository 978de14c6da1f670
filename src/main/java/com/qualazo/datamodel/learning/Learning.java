/*
 * Record of one audio file with id, name, size, duration and path, plus a play value that can be
 * changed.
 */
package com.qualazo.datamodel.learning;

public class Learning {

	private String id;
	private String file_name;
	private String filesize;
	private String duration;
	private String filepath;
	/**
	 * Play starts as "0", not null. setPlay is the only mutator.
	 */
	private String play = "0";

	public String getId() {
		return id;
	}

	public String getFile_name() {
		return file_name;
	}

	public String getFilesize() {
		return filesize;
	}

	public String getDuration() {
		return duration;
	}

	public String getFilepath() {
		return filepath;
	}

	public String getPlay() {
		return play;
	}

	public void setPlay(String play) {
		this.play = play;
	}
}
