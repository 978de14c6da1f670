/*
 * Holds a result, a message and a list of HisTrackList. It uses the field names result and pos
 * where the other holders use status and data.
 */
package com.qualazo.datamodel.histrack;

import java.util.List;

public class GetHisTrack {

	private String result;
	private String msg;
	private List<HisTrackList> pos;

	public String getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<HisTrackList> getPos() {
		return pos;
	}
}
