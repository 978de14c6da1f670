/*
 * Copies a watch's latest reported status from a DeviceInfos into the matching BabyList entry
 * field by field, overwriting whatever the entry held.
 */
package com.qualazo.datamodel;

import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.datamodel.watch.status.DeviceInfos;

public class BabyInfoHelper {
	public static void fetchWatchRunStatus(BabyList babyList, DeviceInfos dInfos) {
		// Longitude and latitude go through toString, so a null value here throws
		// NullPointerException, while the other fields are passed on as they are, nulls included.
		String lng = dInfos.getLng().toString();
		babyList.setCurLng(lng);

		String lat = dInfos.getLat().toString();
		babyList.setCurLat(lat);

		String locTime = dInfos.getLoc_time();
		babyList.setLocTime(locTime);

		String online = dInfos.getOnline();
		babyList.setOnline(online);

		String model = dInfos.getModel();
		babyList.setModel(model);

		String deviceName = dInfos.getDevice_name();
		// The device name replaces the entry's name.
		babyList.setName(deviceName);

		String userNO = dInfos.getUserno();
		babyList.setUserNo(userNO);

		String imei = dInfos.getImei();
		babyList.setImei(imei);

		String mac = dInfos.getMac();
		babyList.setMac(mac);

		String isAdmin = dInfos.getIs_admin();
		babyList.setIs_admin(isAdmin);

		String gender = dInfos.getGender();
		babyList.setGender(gender);

		String grade = dInfos.getGrade();
		babyList.setGrade(grade);

		String birthday = dInfos.getBirthday();
		babyList.setBirthday(birthday);

		String rongID = dInfos.getRonyyun_id();
		babyList.setRonyyun_id(rongID);

		String vtg = dInfos.getVtg();
		babyList.setCurVtg(vtg);
	}
}
