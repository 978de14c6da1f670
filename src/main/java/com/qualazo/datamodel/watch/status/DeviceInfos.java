/*
 * Serializable, read-only device record: id, position and its time, online flag, model, name,
 * userno, imei, mac, admin flag, gender, grade, birthday, ronyyun_id and vtg.
 */
package com.qualazo.datamodel.watch.status;

import java.io.Serializable;

public class DeviceInfos implements Serializable {

	private static final long serialVersionUID = 6645796293828175620L;

	/**
	 * Many fields match BabyList under other names, such as lat and lng for curLat and curLng,
	 * loc_time for locTime, device_name for name and vtg for curVtg. Here none has a setter, and
	 * all stay strings.
	 */
	private String id;
	private String lat;
	private String lng;
	private String loc_time;
	private String online;
	private String model;
	private String device_name;
	private String userno;
	private String imei;
	private String mac;
	private String is_admin;
	private String gender;
	private String grade;
	private String birthday;
	private String ronyyun_id;
	private String vtg;

	public String getId() {
		return id;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getLoc_time() {
		return loc_time;
	}

	public String getOnline() {
		return online;
	}

	public String getModel() {
		return model;
	}

	public String getDevice_name() {
		return device_name;
	}

	public String getUserno() {
		return userno;
	}

	public String getImei() {
		return imei;
	}

	public String getMac() {
		return mac;
	}

	public String getIs_admin() {
		return is_admin;
	}

	public String getGender() {
		return gender;
	}

	public String getGrade() {
		return grade;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getRonyyun_id() {
		return ronyyun_id;
	}

	public String getVtg() {
		return vtg;
	}
}
