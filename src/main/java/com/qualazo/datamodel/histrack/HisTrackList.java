/*
 * Read-only track point with lat, lng, method and time, all kept as unparsed strings.
 */
package com.qualazo.datamodel.histrack;

public class HisTrackList {

	private String lat;
	private String lng;
	private String method;
	private String time;

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getMethod() {
		return method;
	}

	public String getTime() {
		return time;
	}
}
