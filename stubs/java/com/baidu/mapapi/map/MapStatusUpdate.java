/* Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map status. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	final LatLng target;
	final Float zoom;
	final float zoomBy;

	MapStatusUpdate(LatLng target, Float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus status, float min, float max) {
		float z = zoom != null ? zoom : status.zoom + zoomBy;
		return new MapStatus(target != null ? target : status.target, Math.max(min, Math.min(max, z)));
	}
}
