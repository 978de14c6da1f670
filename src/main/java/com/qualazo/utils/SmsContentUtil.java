/*
 * Content observer that, on each change in the SMS store, reads the newest inbox message and fills
 * the verification field with its first 4 to 6 digit code. onChange runs on the handler given to
 * the constructor, which must be a main-thread one because it touches a view.
 */
package com.qualazo.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

/**
 * Watches the SMS store and puts the code of the newest received message into the given field.
 */
public class SmsContentUtil extends ContentObserver {
	/**
	 * Lookarounds stop a match inside a longer number: "code 482913" gives 482913, while "1234567"
	 * gives nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");
	private final Activity activity;
	private final EditText verifyText;

	public SmsContentUtil(Activity activity, Handler handler, EditText verifyText) {
		super(handler);
		this.activity = activity;
		this.verifyText = verifyText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				Matcher m = CODE.matcher(cursor.getString(cursor.getColumnIndex("body")));
				if (m.find()) {
					verifyText.setText(m.group(1));
				}
			}
		} finally {
			cursor.close();
		}
	}
}
