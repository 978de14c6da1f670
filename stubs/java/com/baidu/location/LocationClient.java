/*
 * Stand-in for the Baidu location SDK's LocationClient (the phone's location is the device's): it
 * hands on to Android's LocationManager and, while started, gives its listeners the last known fix
 * every scan span.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			// The fix is Android's newest last-known location, never a fresh one. Its coordinates
			// pass through unconverted, whereas the real client locates on its own in the chosen
			// coordinate type.
			BDLocation location = lastKnown();
			// With no fix, the listeners are not called at all; the real client still calls them
			// with a location marked as failed.
			if (location != null)
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(location);
			if (option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	private BDLocation lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(false)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			return null;
		}
		if (best == null)
			return null;
		BDLocation location = new BDLocation();
		location.setLatitude(best.getLatitude());
		location.setLongitude(best.getLongitude());
		location.setRadius(best.getAccuracy());
		if (option.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(best.getLatitude(),
						best.getLongitude(), 1);
				if (found != null && !found.isEmpty())
					location.setCity(found.get(0).getLocality());
			} catch (Exception e) {
				// no city known
			}
		}
		return location;
	}
}
