/*
 * Hides the map's image and zoom children, and converts points in both directions. getBaiduLatLng
 * shifts a point with wgsToGcj, then rotates, scales and offsets it. convertBaiduToGPS undoes that
 * last step exactly but undoes the shift only approximately.
 */
package com.qualazo.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

/**
 * Map helpers: hiding the map's logo, and the conversions between GPS (WGS-84) and Baidu (BD-09)
 * coordinates, through the national GCJ-02 offset.
 */
public class BaiduMapUtils {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/** 隐藏百度地图的logo和缩放按钮 */
	public static void removeBaiduMapIcon(MapView mapView) {
		// INVISIBLE keeps each child's layout space, and every ImageView child is hidden, not only
		// the logo.
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ImageView || child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}

	/** GPS坐标转百度坐标 */
	public static LatLng getBaiduLatLng(LatLng gps) {
		double[] gcj = wgsToGcj(gps.latitude, gps.longitude);
		double x = gcj[1], y = gcj[0];
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		// The +0.006 on latitude and +0.0065 on longitude are subtracted first in
		// convertBaiduToGPS.
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	/** 百度坐标转GPS坐标 */
	public static LatLng convertBaiduToGPS(LatLng bd) {
		double x = bd.longitude - 0.0065, y = bd.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gcjLat = z * Math.sin(theta), gcjLng = z * Math.cos(theta);
		// The shift is estimated at the shifted point, giving GPS ≈ 2·gcj − wgsToGcj(gcj). Outside
		// the box in wgsToGcj the shift is zero, so the result equals gcj.
		double[] offset = wgsToGcj(gcjLat, gcjLng);
		return new LatLng(gcjLat * 2 - offset[0], gcjLng * 2 - offset[1]);
	}

	private static double[] wgsToGcj(double lat, double lng) {
		// Points outside this longitude 72.004–137.8347, latitude 0.8293–55.8271 box come back
		// unchanged.
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lat, lng };
		}
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// The raw shifts become degrees by dividing by the local degree length along the meridian
		// and along the parallel. The second of these shrinks with cos(radLat).
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lng + dLng };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
