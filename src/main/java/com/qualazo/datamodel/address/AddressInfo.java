/*
 * Read-only, Serializable address record with id, name, phone, location, address and status
 * strings.
 */
package com.qualazo.datamodel.address;

import java.io.Serializable;

public class AddressInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1388654123250759761L;

	private String id;
	private String name;
	private String phone;
	private String location;
	private String address;
	private String status;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public String getStatus() {
		return status;
	}
}
