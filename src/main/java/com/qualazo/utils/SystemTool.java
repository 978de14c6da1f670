/*
 * Reads the login token, phone and notification switches from the sbd_preference file, and gives
 * small helpers for the app version, error text and Unix time. A missing token or phone reads as
 * null. The time helpers use the device's time zone.
 */
package com.qualazo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class SystemTool {
	private static final String PREF = "sbd_preference";

	public static String getTokenId(Context context) {
		return PreferenceHelper.readString(context, PREF, "tokenid");
	}

	public static String getLoginPhone(Context context) {
		return PreferenceHelper.readString(context, PREF, "mobile");
	}

	/** 声音提醒, on unless switched off */
	public static boolean getVoice(Context context) {
		// Missing keys read as the defaults given here: voice and vibration true, the two
		// new-message flags false.
		return PreferenceHelper.readBoolean(context, PREF, "voice", true);
	}

	/** 震动提醒, on unless switched off */
	public static boolean getVibration(Context context) {
		return PreferenceHelper.readBoolean(context, PREF, "vibration", true);
	}

	/** 是否有新消息 */
	public static boolean getNewMessage(Context context) {
		return PreferenceHelper.readBoolean(context, PREF, "NewMessage", false);
	}

	/** 是否有新好友请求 */
	public static boolean getNewFriendsMessage(Context context) {
		return PreferenceHelper.readBoolean(context, PREF, "NewFriendsMessage", false);
	}

	/** An error text for EditText.setError, in a colour that shows on the error popup. */
	public static SpannableStringBuilder getSpannableErrorString(String error) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(error);
		// The span covers the whole text, so every character is black.
		ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, error.length(), 0);
		return ssb;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// "" when the package can't be found by its own name.
			return "";
		}
	}

	/** Unix seconds to "yyyy-M-d HH:mm:ss" (no leading zeros in the date, as the history screens write it) */
	public static String fromUnixGetDate(long seconds) {
		return new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date(seconds * 1000));
	}

	/** "yyyy-MM-dd HH:mm:ss" to Unix milliseconds */
	public static String timeForUnix(String time) {
		try {
			// Unlike StringUtils.getTimeStamp, which returns seconds for the same text, this
			// returns milliseconds, so the same time gives a value 1000 times larger; "" when
			// parsing fails.
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 当前时间, Unix seconds */
	public static long getSystemUnix() {
		// Integer division drops the milliseconds: 12999 ms gives 12.
		return System.currentTimeMillis() / 1000;
	}
}
