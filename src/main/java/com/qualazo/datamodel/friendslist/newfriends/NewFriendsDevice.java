/*
 * Serializable, read-only record of a pending contact: phone, status, contactor_type,
 * thumb_avatar, contact_id and otherdevice_id. All are strings, and none has a setter, so values
 * cannot change after loading.
 */
package com.qualazo.datamodel.friendslist.newfriends;

import java.io.Serializable;

public class NewFriendsDevice implements Serializable {

	private static final long serialVersionUID = 2446349653765058352L;

	private String phone;
	private String status;
	private String contactor_type;
	private String thumb_avatar;
	private String contact_id;
	private String otherdevice_id;

	public String getPhone() {
		return phone;
	}

	public String getStatus() {
		return status;
	}

	public String getContactor_type() {
		return contactor_type;
	}

	public String getThumb_avatar() {
		return thumb_avatar;
	}

	public String getContact_id() {
		return contact_id;
	}

	public String getOtherdevice_id() {
		return otherdevice_id;
	}
}
