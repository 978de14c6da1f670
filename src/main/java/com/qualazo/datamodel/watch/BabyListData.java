/*
 * Serializable holder pairing a timestamp with the list of BabyList devices; the list is null
 * until set, and toString prints each device through its own toString.
 */
package com.qualazo.datamodel.watch;

import java.io.Serializable;
import java.util.List;

public class BabyListData implements Serializable {

	private static final long serialVersionUID = -3719563880884355405L;

	private String timestamp;
	private List<BabyList> devices;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public List<BabyList> getDevices() {
		return devices;
	}

	public void setDevices(List<BabyList> devices) {
		this.devices = devices;
	}

	@Override
	public String toString() {
		return "BabyListData [timestamp=" + timestamp + ", devices=" + devices + "]";
	}

}
