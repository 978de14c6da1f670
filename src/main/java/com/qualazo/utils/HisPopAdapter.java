/*
 * Builds popups for history-track markers on a Baidu map and fills each one with the street
 * address from a reverse geocode. addPop inflates a view for a point, stores it by marker and
 * requests the address. onGetReverseGeoCodeResult writes that address into the popup of curMarker,
 * rebuilds the InfoWindow and shows it. A marker click sets curMarker and requests a fresh lookup.
 * Results go to whichever marker curMarker holds when they arrive.
 */
package com.qualazo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.qualazo.R;
import com.qualazo.datamodel.HisInfoWindow;
import com.qualazo.datamodel.histrack.HisTrackList;

import java.util.HashMap;

@SuppressLint("InflateParams")
public class HisPopAdapter implements OnGetGeoCoderResultListener {
	private Context mCtx;
	private GeoCoder mSearch = null;
	private LatLng desLatLng;
	private Marker curMarker;
	private BaiduMap mBaiduMap;
	/**
	 * Vertical offset given to every InfoWindow; it becomes -100 when the screen height is under
	 * 1080.
	 */
	private int gap = -150;

	/**
	 * Entries are keyed by marker, so adding the same marker again replaces its earlier popup.
	 */
	private HashMap<Marker, HisInfoWindow> infoWindows = new HashMap<Marker, HisInfoWindow>();

	public HisPopAdapter(Context ctx, MapView mMapView) {
		mCtx = ctx;
		if (TDevice.getScreenHeight() < 1080) {
			gap = -100;
		}
		mBaiduMap = mMapView.getMap();
		
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		// Reverse-geocode results come back to onGetReverseGeoCodeResult on this object.
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * Only forgets the stored popups; a window already on the map stays shown.
	 */
	public void clearPop() {
		infoWindows.clear();
		curMarker = null;
	}

	public void addPop(HisTrackList hisTrack, Marker marker) {
		String latStr = hisTrack.getLat();
		String lngStr = hisTrack.getLng();
		// Double.valueOf throws if lat or lng is null or not numeric.
		double dlat = Double.valueOf(latStr);
		double dlng = Double.valueOf(lngStr);
		desLatLng = new LatLng(dlat, dlng);
		desLatLng = BaiduMapUtils.getBaiduLatLng(desLatLng);

		View pop = LayoutInflater.from(mCtx).inflate(R.layout.markerpop, null);
		TextView timeTV = (TextView) pop.findViewById(R.id.loc_pop_time_TV);
		ImageView modelIV = (ImageView) pop.findViewById(R.id.model_IV);
		ImageView loc_pop_mode_TV = (ImageView) pop.findViewById(R.id.loc_pop_mode_TV);
		ImageView electricity_IV = (ImageView) pop.findViewById(R.id.electricity_IV);
		loc_pop_mode_TV.setVisibility(View.INVISIBLE);
		electricity_IV.setVisibility(View.GONE);

		String method = hisTrack.getMethod();
		// Method "0" shows the GPS icon and "1" the LBS icon; any other value shows the Wi-Fi
		// icon.
		if (method.equals("0")) {
			modelIV.setBackgroundResource(R.drawable.pop_gps);
		} else if (method.equals("1")) {
			modelIV.setBackgroundResource(R.drawable.pop_lbs);
		} else {
			modelIV.setBackgroundResource(R.drawable.pop_wifi);
		}

		String time = StringUtils.UnixForTime(Long.valueOf(hisTrack.getTime()));
		timeTV.setText(time);

		// This first window has no address yet; it is replaced once the geocode result arrives.
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(pop),
				desLatLng, gap, infoWindowListener);

		HisInfoWindow hisInfoWindow = new HisInfoWindow();
		hisInfoWindow.setContentView(pop);
		hisInfoWindow.setLatLng(desLatLng);
		hisInfoWindow.setmInfoWindow(mInfoWindow);

		infoWindows.put(marker, hisInfoWindow);

		// curMarker moves to this marker, so after several addPop calls in a row, each pending
		// result fills the last marker's popup.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(infoWindows.get(marker).getLatLng()));
		curMarker = marker;
		mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);

	}

	BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			mBaiduMap.hideInfoWindow();
			// Clicks on markers that addPop never stored only hide the current window.
			if (infoWindows.get(marker) != null && infoWindows.get(marker).getmInfoWindow() != null) {
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(infoWindows.get(marker).getLatLng()));
				curMarker = marker;
			}
			return false;
		}

	};

	private InfoWindow.OnInfoWindowClickListener infoWindowListener = new InfoWindow.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick() {
			mBaiduMap.hideInfoWindow();
		}

	};

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		String addr = result.getAddress();
		if (curMarker != null) {
			// Centers the map on the result's location over 500 ms.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(result.getLocation());
			mBaiduMap.animateMapStatus(u, 500);
			HisInfoWindow iwindow = infoWindows.get(curMarker);
			View v = iwindow.getContentView();
			TextView addrTV = (TextView) v.findViewById(R.id.loc_pop_address_TV);
			addrTV.setText(addr);
			
			// The bitmap is a snapshot of the view, so after the text changes the InfoWindow must
			// be rebuilt for the address to appear.
			iwindow.setmInfoWindow(new InfoWindow(BitmapDescriptorFactory.fromView(v), iwindow.getLatLng(), gap, infoWindowListener));
			mBaiduMap.showInfoWindow(iwindow.getmInfoWindow());
		}
	}

}
