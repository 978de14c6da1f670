/*
 * Serializable record of one watch. It holds id, name, picture, admin and online flags, imei, mac,
 * userNo, ronyyun_id, model, gender, grade, birthday and a last position (curLat, curLng, locTime,
 * curVtg), all as strings. It also carries a boolean isDefault.
 */
package com.qualazo.datamodel.watch;

import java.io.Serializable;

public class BabyList implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6283474615789586317L;

	/**
	 * Every string field except id and baby_img has a setter, so callers can update a loaded
	 * record in place, such as its position or online state.
	 */
	private String id;
	private String name;
	private String baby_img;
	private String is_admin;
	private String online;
	private String imei;
	private String mac;
	private String userNo;
	private String ronyyun_id;
	private String model;
	private String gender;
	private String grade;
	private String birthday;
	private String curLat;
	private String curLng;
	private String locTime;
	private String curVtg;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBaby_img() {
		return baby_img;
	}

	public String getIs_admin() {
		return is_admin;
	}

	public void setIs_admin(String is_admin) {
		this.is_admin = is_admin;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getRonyyun_id() {
		return ronyyun_id;
	}

	public void setRonyyun_id(String ronyyun_id) {
		this.ronyyun_id = ronyyun_id;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCurLat() {
		return curLat;
	}

	public void setCurLat(String curLat) {
		this.curLat = curLat;
	}

	public String getCurLng() {
		return curLng;
	}

	public void setCurLng(String curLng) {
		this.curLng = curLng;
	}

	public String getLocTime() {
		return locTime;
	}

	public void setLocTime(String locTime) {
		this.locTime = locTime;
	}

	public String getCurVtg() {
		return curVtg;
	}

	public void setCurVtg(String curVtg) {
		this.curVtg = curVtg;
	}

	/** 是否为默认手表 (client side) */
	private boolean isDefault;

	/**
	 * isDefault starts false and only setDefault changes it. It is not transient, so it travels
	 * with the object through Java serialization.
	 */
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
