/*
 * Drives a Baidu map screen for a tracked terminal and for the phone. The public locate calls
 * parse the terminal's stored coordinates, draw a marker and name label, fill the shared popup
 * view with address, fix time, fix model and battery, and start a reverse geocode whose callback
 * refreshes the address and the info window. The phone-locating calls set locPhoneAction and start
 * the location client. MyLocationListenner then acts on that mode: it moves the phone dot in real
 * mode, centers once in post mode, or draws a line and distance label to curTerminal. Clicking the
 * info window offers a remote-monitoring request to the server.
 */
package com.qualazo.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.qualazo.App;
import com.qualazo.AppManager;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.fragments.LocFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAdapter implements OnGetGeoCoderResultListener{
	/**
	 * Values of locPhoneAction. The -1 set by exitLocateRealAndPost matches none of them, so later
	 * fixes skip every mode branch.
	 */
	private static final int LOC_POST=0;
	private static final int LOC_DISTANCE=1;
	private static final int LOC_REAL=2;
	private BabyList curTerminal;
	private Context mCtx;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView locPopAddressTV,locPopTimeTV,percentageTV;
	private ImageView electricityIV,modelIV;
	/**
	 * Popup layout inflated once and reused. Each InfoWindow is a bitmap snapshot of it, so its
	 * text views must be filled before a window is built.
	 */
	private View pop;
	
	// 定位相关
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * Reset by startLocatePhone. Outside real mode only the first fix after each start is acted
	 * on, and later fixes are ignored.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	private int locPhoneAction;//手机是获取位置信息的目的:0为定位手机,1为测量手机与终端位置距离 2为跟踪手机位置
	private Marker terminalMarker;
	private Text nameMarker;
	private InfoWindow mInfoWindow;
	private GeoCoder mSearch = null;
	/** 定位点经纬度（百度坐标） */
	private LatLng desLatLng;
	/**
	 * Last reverse-geocoded address. locate shows it at once, so a newly located terminal's popup
	 * shows the previous address until the geocode callback arrives.
	 */
	private String currAddr="";
	/**
	 * isHasPostLoc is set once per adapter, on the first non-real fix. isHasLocTerminal is set by
	 * the public locate calls and stops post mode from centering on the phone. showTip decides
	 * whether locate and the geocode callback open the info window.
	 */
	private boolean isHasPostLoc=false,isHasLocTerminal=false,showTip;
	public LocationAdapter(Context context,MapView mMapView){
		this.mCtx=context;
		this.mMapView=mMapView;
		pop=LayoutInflater.from(mCtx).inflate(R.layout.markerpop, null);
		locPopAddressTV=(TextView) pop.findViewById(R.id.loc_pop_address_TV);
		locPopTimeTV=(TextView)pop.findViewById(R.id.loc_pop_time_TV);
		electricityIV=(ImageView) pop.findViewById(R.id.electricity_IV);
		percentageTV=(TextView)pop.findViewById(R.id.percentage_TV);
		modelIV=(ImageView) pop.findViewById(R.id.model_IV);
		mLocClient = new LocationClient(context.getApplicationContext());	
		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		// Reverse-geocode results come back to onGetReverseGeoCodeResult on this object.
		mSearch.setOnGetGeoCodeResultListener(this);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	}
	public void locateRealAndPost(){
		locPhoneAction=LOC_REAL;
		startLocatePhone();
	}
	/**
	 * Does not stop the location client; only stopLocate does that.
	 */
	public void exitLocateRealAndPost(){
		locPhoneAction=-1;
	}
	public void locatePhoneAndPost(){
		locPhoneAction=LOC_POST;
		startLocatePhone();
	}
	/**
	 * The terminal is stored for the listener, which measures the distance on the first phone fix.
	 */
	public void locatePhoneDistance(BabyList terminal) {
		locPhoneAction=LOC_DISTANCE;
		curTerminal=terminal;
		startLocatePhone();
	}
	/**
	 * 定位终端设备
	 * @param terminal 定位的设备
	 */
	public void locate(BabyList terminal){
		// Marking a terminal as located keeps a later post-mode phone fix from moving the map away
		// from it.
		isHasLocTerminal=true;
		locate(terminal, true, true);
	}
	public void locate(BabyList terminal, boolean showTip){
		isHasLocTerminal=true;
		this.locate(terminal, true, showTip);
	}
	public void stopLocate(){
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
	}
	/**
	 * Each call registers myListener again and restarts the client with an interval chosen from
	 * locPhoneAction, so the mode must be set before calling.
	 */
	private void startLocatePhone(){
		isFirstLoc=true;
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
		// 定位初始化
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Real mode asks for a fix every 60 s and other modes every second, though the other modes
		// act only on the first fix.
		if(locPhoneAction==LOC_REAL)
			option.setScanSpan(60000);
		else
			option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	/**
	 * Distance mode passes focus=false because it centers on the phone itself.
	 */
	private void locate(BabyList terminal,boolean focus,boolean showTip){
		this.showTip=showTip;
		String latStr = terminal.getCurLat();
		String lngStr = terminal.getCurLng();
		if (latStr == null || "".equals(latStr))
			return;
		// A value containing "b" has its first character stripped from both strings and is used as
		// Baidu coordinates unchanged. Any other value is converted with
		// BaiduMapUtils.getBaiduLatLng.
		if(latStr.indexOf("b")!=-1){
			latStr=latStr.substring(1);
			lngStr=lngStr.substring(1);
			double dlat=Double.valueOf(latStr);
			double dlng=Double.valueOf(lngStr);
			desLatLng=new LatLng(dlat, dlng);
		}else{
			double dlat=Double.valueOf(latStr);
			double dlng=Double.valueOf(lngStr);
			desLatLng=new LatLng(dlat, dlng);
			desLatLng=BaiduMapUtils.getBaiduLatLng(desLatLng);
		}
		// Asynchronous: the popup built below still shows the previous address, and
		// onGetReverseGeoCodeResult later rebuilds the window with the new one.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
        .location(desLatLng));
		if(focus){
			//设置要定位 的点
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(desLatLng);  
			mBaiduMap.animateMapStatus(u, 1);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		}
		//定位图标设置
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_indicator_search_position);
		OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap);
		//在地图上要定位的地方插旗设置
		if(locPhoneAction!=LOC_REAL)
			mBaiduMap.clear();
		else if(terminalMarker!=null){
			// the first terminal located in real-time mode has no earlier markers to take off
			terminalMarker.remove();
			nameMarker.remove();
		}
		terminalMarker = (Marker) mBaiduMap.addOverlay(option);
		OverlayOptions textOption = new TextOptions()
	    .bgColor(0xFF157FCC)
	    .fontSize(24)
	    .fontColor(Color.WHITE)
	    .text(terminal.getName())
	    .align(4,8)
	    .position(desLatLng);
		nameMarker = (Text) mBaiduMap.addOverlay(textOption);
		//根据用户的类型显示对应的图标
		String model=terminal.getModel();
		// Model "0" shows the GPS icon, "1" the LBS icon, and any other value the Wi-Fi icon.
		if(model.equals("0"))
			modelIV.setBackgroundResource(R.drawable.pop_gps);
		else if(model.equals("1"))
			modelIV.setBackgroundResource(R.drawable.pop_lbs);
		else
			modelIV.setBackgroundResource(R.drawable.pop_wifi);
		locPopAddressTV.setText(currAddr);
		locPopTimeTV.setText(terminal.getLocTime());
		//显示电池电量百分比
		String vtg=terminal.getCurVtg();
		float vtgF=Float.valueOf(vtg);
		float biggest=4.35f;
		float minimum=3.44f;
		// Maps voltage linearly from 3.44 V to 4.35 V onto 0–100%. For example, 3.9 V gives
		// 0.46/0.91 ≈ 0.505. Voltages below 3.44 V give a negative percentage, and voltages above
		// 4.35 V give more than 100%.
		double n=(vtgF-3.44)/(biggest-minimum);
		DecimalFormat df = new DecimalFormat("###.00");
		// Rounding through the two-decimal format before flooring yields a whole percentage: 0.505
		// formats to ".51", then becomes 51.
		Double vtgD=Double.valueOf(df.format(n));
		int vtgInt=(int) Math.floor(vtgD*100);
		// The text uses the computed percentage, while the icon below is chosen from the raw
		// voltage in seven bands. For example, 3.9 V falls in the ≤4.0 band and shows
		// electricity_4.
		percentageTV.setText(String.valueOf(vtgInt)+"%");
		//根据电池的情况显示电池图标
		if(vtgF<=3.44)
			electricityIV.setBackgroundResource(R.drawable.electricity_0);
		else if(vtgF<=3.55)
			electricityIV.setBackgroundResource(R.drawable.electricity_1);
		else if(vtgF<=3.7)
			electricityIV.setBackgroundResource(R.drawable.electricity_2);
		else if(vtgF<=3.85)
			electricityIV.setBackgroundResource(R.drawable.electricity_3);
		else if(vtgF<=4.0)
			electricityIV.setBackgroundResource(R.drawable.electricity_4);
		else if(vtgF<=4.15)
			electricityIV.setBackgroundResource(R.drawable.electricity_5);
		else
			electricityIV.setBackgroundResource(R.drawable.electricity_6);
		
	    // Built only after every popup field is set, because fromView snapshots the view as it is
	    // now.
	    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(pop), desLatLng, -100, infoWindowListener);
		if(showTip)
			mBaiduMap.showInfoWindow(mInfoWindow);
		// Zoom is reset to 17 even when focus is false.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		// Each call replaces the previous listener. It reopens whichever mInfoWindow is current,
		// only for the latest terminal marker, and returns false.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				if(terminalMarker==arg0){
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				return false;
			}
		});
	}
	private InfoWindow.OnInfoWindowClickListener infoWindowListener=new InfoWindow.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick() {
			// Tourist accounts, whose current watch IMEI equals UrlConstant.tourists, only get a
			// toast.
			if(App.currentWatch.getImei().equals(UrlConstant.tourists)){
				ToastUtils.showToast(mCtx, Remind.tourists, Toast.LENGTH_LONG);
			}else{
				LinearLayout popSetLL=(LinearLayout) LayoutInflater.from(mCtx).inflate(R.layout.pop_set, null);
				TextView popCancelTV,popOkTV;
				((TextView) popSetLL.findViewById(R.id.pop_title_TV)).setText("远程看护");
				((TextView) popSetLL.findViewById(R.id.pop_content_TV)).setText("当您开启远程看护时，宝贝会拨打您的手机。您可以接听宝贝周围的声音，但是不能进行通话。");
				// Full-screen confirm popup anchored to LocFragment.view in the main activity;
				// both buttons dismiss it.
				final PopupWindow popSet=ShowView.showPopAsLocation(popSetLL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, LocFragment.view, AppManager.mainActivity,
						Gravity.CENTER, false);
				popCancelTV = (TextView) popSetLL.findViewById(R.id.pop_cancel_TV);
				popOkTV = (TextView) popSetLL.findViewById(R.id.pop_ok_TV);
				popCancelTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popSet.dismiss();
					}
				});
				popOkTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popSet.dismiss();
						String tokenid = SystemTool
								.getTokenId(AppManager.mainActivity);
						String device_id = App.currentWatchId;
						String mobile = SystemTool
								.getLoginPhone(AppManager.mainActivity);
						final Dialog dialog = DialogUtils
								.createLoadingDialog(mCtx);
						// The loading dialog is dismissed on both success and network error; the
						// request is queued under the tag "MonitorDevice".
						App.addRequest(ApiRequest.monitorDevice(tokenid,device_id, mobile,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String json) {
										dialog.dismiss();
										monitorDevice(json);
									}

								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError arg0) {
										dialog.dismiss();
										ToastUtils.showToast(mCtx,
												Remind.networkMsg, Toast.LENGTH_LONG);
									}

								}), "MonitorDevice");
					}
				});				
			}
		}		
	};
	/**
	 * 远程看护请求返回的json
	 * @param json
	 */
	private void monitorDevice(String json) {
		try {
			JSONObject jo=new JSONObject(json);
			String status=jo.getString("status");
			String msg=jo.getString("msg");
			// Status "1" shows the server's msg, and any other status reports success. A reply
			// missing status or msg only prints the exception and shows no toast.
			if(status.equals("1"))
				ToastUtils.showToast(mCtx, msg, Toast.LENGTH_LONG);
			else
				ToastUtils.showToast(mCtx, "监听成功", Toast.LENGTH_LONG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/** 手机位置的定位图层数据 */
	private MyLocationData phoneLocationData(BDLocation location) {
		// Direction is fixed at 100 degrees; accuracy comes from the fix radius.
		return new MyLocationData.Builder()
		.accuracy(location.getRadius())
		// 此处设置开发者获取到的方向信息，顺时针0-360
		.direction(100).latitude(location.getLatitude())
		.longitude(location.getLongitude()).build();
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Real mode moves the phone dot on every fix and leaves terminal markers to locate.
			if(locPhoneAction==LOC_REAL)
				mBaiduMap.setMyLocationData(phoneLocationData(location));
			else{
				if (isFirstLoc) {
					isFirstLoc = false;
					// Runs once per adapter, on the first non-real fix.
					if(!isHasPostLoc){
						isHasPostLoc=true;
						LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
					    BaiduMapUtils.convertBaiduToGPS(ll);//转成国标
					}
					if(locPhoneAction==LOC_POST){
						// Centers on the phone only when no terminal has been located through the
						// public locate calls.
						if(!isHasLocTerminal){
							LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
							mBaiduMap.setMyLocationData(phoneLocationData(location));
							//设置要定位 的点
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);  
							mBaiduMap.animateMapStatus(u, 1);
							mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
						}
					}else if(locPhoneAction==LOC_DISTANCE){//测量两点之间距离
						// Clears old lines and labels. locate is called before the line and label
						// are added, because it clears the map again outside real mode.
						mBaiduMap.clear();
						mBaiduMap.setMyLocationData(phoneLocationData(location));
						LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
						//设置要定位 的点
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);  
						mBaiduMap.animateMapStatus(u, 1);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
						BabyList tempTerminal=curTerminal;
						// tempTerminal is the same object as curTerminal.
						if(curTerminal==null||StringUtils.isEmpty(tempTerminal.getCurLat())
								||StringUtils.isEmpty(tempTerminal.getCurLng())){
							Toast.makeText(mCtx, "终端未绑定或终端不在线，无法测量与手机位置距离",
									Toast.LENGTH_LONG).show();
						}else{
							locate(curTerminal, false, true);
							LatLng sourceLatLng=ll;
							LatLng dstLatLng;
							String latStr=tempTerminal.getCurLat().toString();
							String lngStr=tempTerminal.getCurLng().toString();
							// Parses the terminal position the same way locate does, so both ends
							// of the line are in Baidu coordinates.
							if(latStr.indexOf("b")!=-1){
								latStr=latStr.substring(1);
								lngStr=lngStr.substring(1);
								double dlat=Double.valueOf(latStr);
								double dlng=Double.valueOf(lngStr);
								dstLatLng=new LatLng(dlat, dlng);
							}else{
								double dlat=Double.valueOf(latStr);
								double dlng=Double.valueOf(lngStr);
								dstLatLng=new LatLng(dlat, dlng);
								dstLatLng=BaiduMapUtils.getBaiduLatLng(dstLatLng);
							}
							// DistanceUtil returns metres, and the label rounds to tenths of a
							// kilometre: 2345 m → round(23.45) = 23 → 2.3 km.
							double distance=DistanceUtil.getDistance(sourceLatLng, dstLatLng);
							List<LatLng> points = new ArrayList<LatLng>();
							points.add(sourceLatLng);
							points.add(dstLatLng);
							OverlayOptions ooPolyline = new PolylineOptions().width(10)
							.color(0xAA4A71C5).points(points);
							mBaiduMap.addOverlay(ooPolyline);
							
							OverlayOptions textOption = new TextOptions()
						    .bgColor(0xFF157FCC)
						    .fontSize(24)
						    .fontColor(Color.WHITE)
						    .text("   手机与终端相距约"+((double)Math.round(distance/100)/10)+"公里")
						    .align(1,16)
						    .zIndex(10000)
						    .position(sourceLatLng);

							mBaiduMap.addOverlay(textOption);
						}
					}
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * This class only requests reverse geocoding, so this stays empty.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Runs after each reverseGeoCode started by locate. It rebuilds mInfoWindow because the
        // old bitmap still holds the old address, and it uses showTip from the latest locate call.
        currAddr=result.getAddress();
        locPopAddressTV.setText(currAddr);
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(pop), desLatLng, -100, infoWindowListener);
		if(showTip)
			mBaiduMap.showInfoWindow(mInfoWindow);
	}
}
