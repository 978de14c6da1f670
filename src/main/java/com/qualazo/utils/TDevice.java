/*
 * Gives the display height in pixels from the system resources, so no Context is needed.
 */
package com.qualazo.utils;

import android.content.res.Resources;

public class TDevice {
	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
