/*
 * Stand-in for the Baidu map SDK's BaiduMap (the renderer is not rebuilt): it keeps the map status,
 * the overlays and the info window, and calls its listeners on the main thread, as the real map
 * does (status changes only after the map has loaded).
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private static final float MIN_ZOOM = 3f, MAX_ZOOM = 21f;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private InfoWindow infoWindow;
	private boolean loaded;
	private OnMapLoadedCallback loadedCallback;
	private OnMapStatusChangeListener statusListener;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public synchronized MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		final MapStatus next;
		synchronized (this) {
			next = status = update.applyTo(status, MIN_ZOOM, MAX_ZOOM);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// like the real map, it reports status changes only once it has loaded
				if (statusListener != null && loaded) {
					statusListener.onMapStatusChangeStart(next);
					statusListener.onMapStatusChange(next);
					statusListener.onMapStatusChangeFinish(next);
				}
			}
		});
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// The update is applied at once, with no animation and the duration ignored; the real map
		// moves over time.
		setMapStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		setMapStatus(update);
	}

	public synchronized Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	synchronized void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	/** The overlays now on the map, in the order they were added. */
	public synchronized List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public synchronized void clear() {
		for (Overlay o : overlays)
			o.map = null;
		overlays.clear();
		infoWindow = null;
	}

	public synchronized void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public synchronized void hideInfoWindow() {
		infoWindow = null;
	}

	public synchronized InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/**
	 * The my-location calls have empty bodies here, so the user's own position is neither kept nor
	 * drawn; the real map draws it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Called by the MapView once it is first laid out. */
	void onLoaded() {
		if (loaded)
			return;
		loaded = true;
		if (loadedCallback != null)
			loadedCallback.onMapLoaded();
	}

	/** A tap on a marker that is on this map. */
	public void performMarkerClick(Marker marker) {
		if (marker.map == this && markerClickListener != null)
			markerClickListener.onMarkerClick(marker);
	}

	/** A tap on the map at a point. */
	public void performMapClick(LatLng point) {
		// onMapPoiClick is never called here, whereas the real map calls it when a point of
		// interest is tapped.
		if (mapClickListener != null)
			mapClickListener.onMapClick(point);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
