/*
 * Record of an app with id, name, description and picture strings, plus a progress value that can
 * change.
 */
package com.qualazo.datamodel.app;

public class Application {

	private String id;
	private String app_name;
	private String app_description;
	private String app_picture;
	/**
	 * Progress starts as "0", not null. setProgress is the only mutator.
	 */
	private String progress = "0";

	public String getId() {
		return id;
	}

	public String getApp_name() {
		return app_name;
	}

	public String getApp_description() {
		return app_description;
	}

	public String getApp_picture() {
		return app_picture;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}
}
