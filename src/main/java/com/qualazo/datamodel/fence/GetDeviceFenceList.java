/*
 * Serializable record of one fence: id, name, type_id, status, address, radius, lat and lng. All
 * are strings, so callers must parse radius and the coordinates themselves.
 */
package com.qualazo.datamodel.fence;

import java.io.Serializable;

public class GetDeviceFenceList implements Serializable {

	private static final long serialVersionUID = 5625623573679032734L;

	private String id;
	private String name;
	private String type_id;
	private String status;
	private String address;
	private String radius;
	private String lat;
	private String lng;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType_id() {
		return type_id;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * setStatus is the only setter, so status is the one field that can change after an instance
	 * is built.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public String getRadius() {
		return radius;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
