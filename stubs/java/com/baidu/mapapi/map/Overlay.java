/* Stand-in for the Baidu map SDK's Overlay: something drawn on the map, taken off again by remove(). */
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap map;
	final OverlayOptions options;

	Overlay(OverlayOptions options) {
		this.options = options;
	}

	public OverlayOptions getOptions() {
		return options;
	}

	public void remove() {
		if (map != null)
			map.removeOverlay(this);
		map = null;
	}
}
