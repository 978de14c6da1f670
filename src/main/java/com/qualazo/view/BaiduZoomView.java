/*
 * Provides plus and minus zoom buttons for a Baidu MapView. It inflates its own layout and routes
 * both button clicks through onClick. A map must be attached with setMapView before any click;
 * otherwise onClick and refreshZoomButtonStatus throw NullPointerException. After each zoom step,
 * the button enabled states are recomputed from the map's truncated zoom level against limits
 * cached in setMapView.
 */
package com.qualazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.qualazo.R;

/**
 * 百度地图缩放控制控件
 */
public class BaiduZoomView extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout zoomPlusRL;
	private RelativeLayout zoomMinusRL;
	private MapView mapView;
	private int maxZoomLevel;
	private int minZoomLevel;

	public BaiduZoomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaiduZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The layout is inflated with no parent and then added as this view's child by addView
		// below.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.baidu_zoom_layout, null);
		zoomPlusRL = (RelativeLayout) view.findViewById(R.id.zoom_plus_RL);
		zoomMinusRL = (RelativeLayout) view.findViewById(R.id.zoom_minus_RL);
		zoomPlusRL.setOnClickListener(this);
		zoomMinusRL.setOnClickListener(this);
		addView(view);
	}

	@Override
	public void onClick(View v) {

		if (mapView == null) {
			throw new NullPointerException("你首先需要:setMapView(MapView mapView)");
		}

		switch (v.getId()) {
		case R.id.zoom_plus_RL:
			mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomIn());
			// Zoom is truncated to int, so a level of 18.6 is treated as 18 when compared against
			// the limits.
			refreshZoomButtonStatus((int) mapView.getMap().getMapStatus().zoom);
			break;
		case R.id.zoom_minus_RL:
			mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomOut());
			refreshZoomButtonStatus((int) mapView.getMap().getMapStatus().zoom);
			break;
		}
	}

	/**
	 * 设置MapView
	 * 
	 * @param mapView
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		// The limits are read once here and truncated. If the map's limits change later, the
		// buttons keep using these cached values.
		maxZoomLevel = (int) mapView.getMap().getMaxZoomLevel();
		minZoomLevel = (int) mapView.getMap().getMinZoomLevel();
	}

	public void refreshZoomButtonStatus(int zoom) {
		if (mapView == null) {
			throw new NullPointerException(
					"you can call setMapView(MapView mapView) at first");
		}
		// With min 3 and max 21, any level from 4 to 20 re-enables both buttons. Level 3 disables
		// only minus and level 21 disables only plus. A level outside the range matches no branch
		// and leaves the states unchanged.
		if (zoom > minZoomLevel && zoom < maxZoomLevel) {
			if (!zoomMinusRL.isEnabled())
			{
				zoomMinusRL.setEnabled(true);
			}
			if (!zoomPlusRL.isEnabled())
				{
				zoomPlusRL.setEnabled(true);
			}
		} else if (zoom == minZoomLevel) {
			zoomMinusRL.setEnabled(false);
		} else if (zoom == maxZoomLevel) {
			zoomPlusRL.setEnabled(false);
		}
	}
}
