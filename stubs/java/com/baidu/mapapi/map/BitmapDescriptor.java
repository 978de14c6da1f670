/* Stand-in for the Baidu map SDK's BitmapDescriptor: the picture of a marker or info window. */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
	/**
	 * Holds the view itself, not the rendered bitmap the real descriptor holds.
	 */
	final View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
