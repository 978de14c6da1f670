/*
 * Serializable holder for two lists of NewFriendsDevice entries, one kept under device_contact and
 * one under device_shake.
 */
package com.qualazo.datamodel.friendslist.newfriends;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewFriendsListData implements Serializable {

	private static final long serialVersionUID = 4531716413366531747L;

	/**
	 * Both lists start empty rather than null, so callers can iterate them before anything is set;
	 * passing null to a setter brings back the null case.
	 */
	private List<NewFriendsDevice> device_contact = new ArrayList<NewFriendsDevice>();
	private List<NewFriendsDevice> device_shake = new ArrayList<NewFriendsDevice>();

	public List<NewFriendsDevice> getDevice_contact() {
		return device_contact;
	}

	public void setDevice_contact(List<NewFriendsDevice> device_contact) {
		this.device_contact = device_contact;
	}

	public List<NewFriendsDevice> getDevice_shake() {
		return device_shake;
	}

	public void setDevice_shake(List<NewFriendsDevice> device_shake) {
		this.device_shake = device_shake;
	}

}
