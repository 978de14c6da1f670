/*
 * Stand-in for the Baidu search SDK's GeoCoder (the geocoding server is not rebuilt): reverse
 * geocoding names a point by its coordinates, and geocoding turns such a name back into its point;
 * any other address is not found. Answers come to the listener on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
	private static final Pattern NAME = Pattern.compile("北纬(-?\\d+(?:\\.\\d+)?) 东经(-?\\d+(?:\\.\\d+)?)");
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng p = option.location;
		String name = p == null ? null
				: String.format(Locale.US, "北纬%.6f 东经%.6f", p.latitude, p.longitude);
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(p, name);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public boolean geocode(GeoCodeOption option) {
		LatLng p = null;
		Matcher m = NAME.matcher(option.address == null ? "" : option.address.trim());
		if (m.matches())
			p = new LatLng(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
		final GeoCodeResult result = new GeoCodeResult(p, option.address);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
