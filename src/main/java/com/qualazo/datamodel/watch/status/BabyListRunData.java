/*
 * Serializable holder pairing a timestamp with a list of DeviceInfos status entries, each of which
 * BabyInfoHelper.fetchWatchRunStatus can copy into a BabyList; the list is null until set.
 */
package com.qualazo.datamodel.watch.status;

import java.io.Serializable;
import java.util.List;

public class BabyListRunData implements Serializable {

	private static final long serialVersionUID = 5230261481315668068L;

	private String timestamp;
	private List<DeviceInfos> device_infos;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public List<DeviceInfos> getDevice_infos() {
		return device_infos;
	}

	public void setDevice_infos(List<DeviceInfos> device_infos) {
		this.device_infos = device_infos;
	}

	@Override
	public String toString() {
		return "BabyListRunData [timestamp=" + timestamp + ", device_infos=" + device_infos + "]";
	}

}
