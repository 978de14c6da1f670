/*
 * Holds a status, a message and a list of AddressInfo. Having no setters, its fields stay null
 * unless set reflectively.
 */
package com.qualazo.datamodel.address;

import java.util.List;

public class GetAddressList {

	private String status;
	private String msg;
	private List<AddressInfo> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<AddressInfo> getData() {
		return data;
	}
}
