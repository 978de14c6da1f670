/*
 * Serializable holder for a device's fence list together with the timestamp that came with it; the
 * list stays null until set.
 */
package com.qualazo.datamodel.fence;

import java.io.Serializable;
import java.util.List;

public class GetDeviceFenceData implements Serializable {

	private static final long serialVersionUID = -8883725423715337386L;

	private List<GetDeviceFenceList> fence_list;
	private String timestam;

	public List<GetDeviceFenceList> getFence_list() {
		return fence_list;
	}

	public void setFence_list(List<GetDeviceFenceList> fence_list) {
		this.fence_list = fence_list;
	}

	public String getTimestam() {
		return timestam;
	}

	public void setTimestam(String timestam) {
		this.timestam = timestam;
	}

	@Override
	public String toString() {
		// Each fence entry is printed through its own toString.
		return "GetDeviceFenceData [fence_list=" + fence_list + ", timestam=" + timestam + "]";
	}

}
