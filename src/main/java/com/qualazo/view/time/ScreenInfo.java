/*
 * Reads the default display's metrics once, in the constructor, and reports the height in pixels
 * from them.
 */
package com.qualazo.view.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size.
 */
public class ScreenInfo {
	private final DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
