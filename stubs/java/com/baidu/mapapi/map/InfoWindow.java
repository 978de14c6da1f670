/* Stand-in for the Baidu map SDK's InfoWindow: a picture shown above a point, with its click listener. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final BitmapDescriptor bitmap;
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bitmap = bitmap;
		this.listener = listener;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return bitmap;
	}

	/** A tap on the window, as the map passes it on. */
	public void performClick() {
		if (listener != null)
			listener.onInfoWindowClick();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
