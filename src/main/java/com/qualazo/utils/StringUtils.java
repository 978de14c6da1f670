/*
 * String helpers: blank checks, a mainland mobile check, reading a stream as UTF-8 text, and
 * converting between "yyyy-MM-dd HH:mm:ss" text and Unix seconds. Each date call makes its own
 * SimpleDateFormat, which can't be shared between threads, and uses the device's time zone.
 */
package com.qualazo.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtils {
	/** 大陆手机号码 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** null, "" or only blanks */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, ends in '\n', so "a\r\nb" comes back as "a\nb\n".
				sb.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an IOException the text read so far is returned.
		return sb.toString();
	}

	/** 年月日拼成日期, in the form SystemTool.fromUnixGetDate gives ("2026-3-5") */
	public static String fixDate(int year, int month, int day) {
		return year + "-" + month + "-" + day;
	}

	/** "yyyy-MM-dd HH:mm:ss" to Unix seconds */
	public static String getTimeStamp(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			return String.valueOf(date.getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
			// "" for text that doesn't fit the pattern.
			return "";
		}
	}

	/** Unix seconds to "yyyy-MM-dd HH:mm:ss" */
	public static String UnixForTime(Long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}
}
