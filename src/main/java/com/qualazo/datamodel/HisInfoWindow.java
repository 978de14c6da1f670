/*
 * Groups a Baidu map InfoWindow with its LatLng position and the view shown inside it, as a plain
 * holder with getters, setters and no logic.
 */
package com.qualazo.datamodel;

import android.view.View;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;

public class HisInfoWindow {
	InfoWindow mInfoWindow;
	LatLng latLng;
	View contentView;

	public InfoWindow getmInfoWindow() {
		return mInfoWindow;
	}

	public void setmInfoWindow(InfoWindow mInfoWindow) {
		this.mInfoWindow = mInfoWindow;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public View getContentView() {
		return contentView;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

}
