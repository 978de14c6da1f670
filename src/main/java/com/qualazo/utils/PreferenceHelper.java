/*
 * Thin wrappers over SharedPreferences: each call opens the named file in private mode and reads
 * or writes one key. Writes use commit, which saves before returning; its success result is
 * dropped.
 */
package com.qualazo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preference files (sbd_preference and others).
 */
public class PreferenceHelper {
	private static SharedPreferences sp(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static void write(Context context, String fileName, String k, String v) {
		sp(context, fileName).edit().putString(k, v).commit();
	}

	public static void write(Context context, String fileName, String k, boolean v) {
		sp(context, fileName).edit().putBoolean(k, v).commit();
	}

	public static String readString(Context context, String fileName, String k) {
		// Gives null when the key is missing, and SystemTool passes that null on to its callers.
		return sp(context, fileName).getString(k, null);
	}

	public static boolean readBoolean(Context context, String fileName, String k, boolean defValue) {
		return sp(context, fileName).getBoolean(k, defValue);
	}

	public static void remove(Context context, String fileName, String k) {
		sp(context, fileName).edit().remove(k).commit();
	}
}
