/*
 * Holds the key names and the file name for stored user settings, such as the login token, default
 * watch, mobile number, alert switches and last login time, plus one int limit for login.
 */
package com.qualazo.utils;

public class Constants {

	// [start]用户信息设置相应的键值

	// 相关di设置用到的文件名
	public static final String SETTING_FILE = "sbd_preference";

	// 登录key
	public static final String TOKENID = "tokenid";
	
	public static final String RONG_CLOUD_TOKEN = "rongTokenId";
	public static final String RONG_CLOUD_USER_ID = "rongUserId";
	
	// 默认的手表
	public static final String DEFAULT_TERMINAL = "defaultterminal";

	// 用户手机号码
	public static final String MOBILE = "mobile";

	// 声音提示
	public static final String voice = "voice";
	// 震动提示
	public static final String vibration = "vibration";
	//新消息
	public static final String NewMessage="NewMessage";
	//新添加的好友
	public static final String NewFriendsMessage="NewFriendsMessage";

	//最近一次登录的时间
	public static final String LASTLOGINTIME="lastlogintime";
	/**
	 * The only int here; every other constant is a String key or file name.
	 */
	public static final int LOGIN_EFFECTIVE_TIME = 14;



}
