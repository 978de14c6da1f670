/*
 * Shows a map on which the user picks a start and end time with wheel pickers in a full-screen
 * popup, then requests the current watch's track for that range and puts one marker on the map for
 * each returned point. initView builds the popup and wheels, sets the default range (midnight
 * today to now, as Unix-second strings), and then runs initMap and initPop. onChanged rewrites
 * whichever of startTime or endTime isTimeRL selects, and the query branch of onClick sends both
 * values to the API. markTrack then turns the response into markers. The activity's resume, pause
 * and destroy calls are passed on to the MapView.
 */
package com.qualazo.activities;

import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.MainTab;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.histrack.GetHisTrack;
import com.qualazo.datamodel.histrack.HisTrackList;
import com.qualazo.utils.BaiduMapUtils;
import com.qualazo.utils.DoubleClickExitHelper;
import com.qualazo.utils.LocationAdapter;
import com.qualazo.utils.Remind;
import com.qualazo.utils.ShowView;
import com.qualazo.view.BaiduZoomView;
import com.qualazo.view.time.OnWheelChangedListener;
import com.qualazo.view.time.WheelMain;
import com.qualazo.view.time.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 历史轨迹界面
 */
public class MainHisLocActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener,OnWheelChangedListener{

	//地图
	private MapView hisMap;
	//地图
	private BaiduMap bmap;
	//历史轨迹弹出窗
	private PopupWindow hisPop;
	//弹出窗内布局
	private RelativeLayout hisPopInflater;
	//取消弹出窗TV
	private TextView cancelHisPopTV;
	//查询轨迹TV
	private TextView queryTrajectoryTV;
	//开始时间布局RL
	private RelativeLayout startTimeRL;
	//结束时间布局RL
	private RelativeLayout endTimeRL;
	//开始时间TV
	private TextView startTimeTV;
	//结束时间TV
	private TextView endTimeTV;
	//主页标题
	private TextView title_name_tv;
	//BaiduZoomView
	private BaiduZoomView baiduZoomBZV;
	//轮盘
	private WheelMain wheelMain;
	//时间滚轮
	private WheelView yearWM;
	/**
	 * These wheels and yearWM are read together in onChanged. The month and day items are
	 * zero-based and get +1, the hour and minute items are used as they are, and the year item is
	 * counted as an offset from 1950.
	 */
	private WheelView monthWM;
	private WheelView dayWM;
	private WheelView hoursWM;
	private WheelView minWM;
	//地图适配器
	private LocationAdapter locationAdapter;
	//双击事件
	private DoubleClickExitHelper mDoubleClickExit;
	//判断是哪个时间布局被点击
	private String isTimeRL = "startTime";
	/** 查询的开始和结束时间 (Unix seconds) */
	private String startTime, endTime;
	/**
	 * Never read; time labels are built by correctTime.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


	@Override
	public int getLayoutId() {
		return R.layout.frag_his_loc;
	}

	@Override
	public void initView() {
		mDoubleClickExit = new DoubleClickExitHelper(this);
		hisMap = (MapView) findViewById(R.id.his_map);
		// The popup layout is inflated without a parent, so the time rows, the buttons and the
		// wheels are all looked up in it and not in the activity's content view.
		hisPopInflater = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_history, null);
		cancelHisPopTV = (TextView) hisPopInflater.findViewById(R.id.cancel_his_pop_TV);
		queryTrajectoryTV = (TextView) hisPopInflater.findViewById(R.id.query_trajectory_TV);
		queryTrajectoryTV.setOnClickListener(this);
		cancelHisPopTV.setOnClickListener(this);
		startTimeRL = (RelativeLayout) hisPopInflater.findViewById(R.id.start_time_RL);
		startTimeRL.setOnClickListener(this);
		endTimeRL = (RelativeLayout) hisPopInflater.findViewById(R.id.end_time_RL);
		endTimeRL.setOnClickListener(this);
		startTimeTV = (TextView) hisPopInflater.findViewById(R.id.start_time_TV);
		endTimeTV = (TextView) hisPopInflater.findViewById(R.id.end_time_TV);
		Calendar now = Calendar.getInstance();
		wheelMain = new WheelMain(hisPopInflater, true);
		// Calendar.MONTH is zero-based, so the month passed here is one less than the calendar
		// month.
		wheelMain.initDateTimePicker(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		yearWM = (WheelView) hisPopInflater.findViewById(R.id.year_WV);
		monthWM = (WheelView) hisPopInflater.findViewById(R.id.month_WV);
		dayWM = (WheelView) hisPopInflater.findViewById(R.id.day_WV);
		hoursWM = (WheelView) hisPopInflater.findViewById(R.id.hour_WV);
		minWM = (WheelView) hisPopInflater.findViewById(R.id.min_WV);
		// Every wheel reports to onChanged, so scrolling any one of them recomputes the whole
		// selected time.
		for (WheelView wheel : new WheelView[] { yearWM, monthWM, dayWM, hoursWM, minWM }) {
			wheel.addChangingListener(this);
		}
		// 默认查询今天0点到现在
		endTime = String.valueOf(now.getTimeInMillis() / 1000);
		// endTime is taken before the clock fields are zeroed, so the default range runs from this
		// midnight to now. The milliseconds are not reset, but the division by 1000 drops them.
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		startTime = String.valueOf(now.getTimeInMillis() / 1000);
		title_name_tv = (TextView) findViewById(R.id.title_name_tv);
		title_name_tv.setText("历史轨迹");
		baiduZoomBZV = (BaiduZoomView) findViewById(R.id.baidu_zoom_BZV);
		initMap();
		initPop();
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		locationAdapter = new LocationAdapter(this, hisMap);
		bmap = hisMap.getMap();
		bmap.setOnMapLoadedCallback(this);
		bmap.setOnMapStatusChangeListener(this);
		hisMap.showZoomControls(false); // 去掉地图缩放按钮
		hisMap.showScaleControl(false); // 去掉比例尺显示
		//设置地图级别
		bmap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
		BaiduMapUtils.removeBaiduMapIcon(hisMap);
		locationAdapter.locatePhoneAndPost();
	}

	/**
	 * 初始化pop
	 */
	private void initPop() {
		// This fresh copy of the screen layout only serves as the anchor view handed to ShowView.
		// The parent activity is cast to MainTab, so this screen expects to be hosted by a
		// MainTab.
		View view = View.inflate((MainTab)getParent(), R.layout.frag_his_loc, null);
		// hisPop is kept so that the cancel and query buttons in onClick can dismiss it.
		hisPop = ShowView.showPopAsLocation(hisPopInflater, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, view, (MainTab)getParent(), Gravity.CENTER,false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView has to receive each lifecycle change of the activity. That is why
		// onResume, onPause and onDestroy all forward to it.
		hisMap.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hisMap.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hisMap.onPause();
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_time_RL:
			// The selected row is highlighted in blue and the other row greyed. isTimeRL decides
			// which of the two values the next wheel change writes.
			startTimeTV.setTextColor(Color.rgb(0x00, 0xc8, 0xff));
			endTimeTV.setTextColor(Color.rgb(0x77, 0x77, 0x77));
			isTimeRL = "startTime";
			break;
		case R.id.end_time_RL:
			startTimeTV.setTextColor(Color.rgb(0x77, 0x77, 0x77));
			endTimeTV.setTextColor(Color.rgb(0x00, 0xc8, 0xff));
			isTimeRL = "endTime";
			break;
		case R.id.cancel_his_pop_TV:
			hisPop.dismiss();
			// Cancelling also leaves this screen through MainTab.showTab0, not only by closing the
			// popup.
			MainTab.showTab0();
			break;
		case R.id.query_trajectory_TV:

			// The popup is closed before the request, so the map is visible when the markers
			// arrive.
			hisPop.dismiss();

			// The times go out as Unix-second strings together with the current watch's IMEI.
			// App.currentWatch must already be set, for example by the watch selection in
			// MainLocActivity.
			App.addRequest(ApiRequest.getTerminalHistoryTrack(startTime, endTime, App.currentWatch.getImei(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String json) {
							markTrack(json);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network failure only a message is shown, and the markers
							// already on the map stay as they are.
							showToast(Remind.networkMsg);
						}
					}), "GetTerminalHistoryTrack");
			break;
		}
	}

	/** 在地图上标出查询到的轨迹点 */
	private void markTrack(String json) {
		GetHisTrack track = gson.fromJson(json, GetHisTrack.class);
		// A result of "0" means success. A failure shows the server's message, while a success
		// with an empty point list shows the no-history reminder instead.
		if (!track.getResult().equals("0") || track.getPos().size() == 0) {
			showToast(track.getResult().equals("0") ? Remind.noHisMsg : track.getMsg());
			return;
		}
		List<LatLng> list = new ArrayList<LatLng>();
		for (HisTrackList pos : track.getPos()) {
			// Each point's lat and lng strings are parsed with Double.valueOf, which throws on
			// non-numeric text. The point is then converted with BaiduMapUtils.getBaiduLatLng
			// before it is drawn.
			list.add(BaiduMapUtils.getBaiduLatLng(new LatLng(Double.valueOf(pos.getLat()), Double.valueOf(pos.getLng()))));
		}
		LatLng startPoint = list.get(0);
			// One marker is added per point, in list order. Each pass also starts a 1000 ms map
			// animation toward startPoint.
			for (int i = 0; i < list.size(); i++) {
				// 创建移动的路径
				MapStatusUpdate movePoint = MapStatusUpdateFactory.newLatLng(startPoint);
				// 平移至startPoint
				bmap.animateMapStatus(movePoint, 1000);// 有一个移动的动画效果
				// A descriptor is created from the drawable for each marker. All markers share the
				// same icon.
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_indicator_search_position);
				// 创建OverlayOptions的属性
				OverlayOptions option = new MarkerOptions().position(list.get(i)).icon(bitmap);
				// 在地图上添加Marker，并显示
				bmap.addOverlay(option);

			}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back presses go to DoubleClickExitHelper, and its return value decides whether the
			// event counts as consumed.
			return mDoubleClickExit.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMapLoaded() {
		baiduZoomBZV.setMapView(hisMap);// 设置用到的mapview地图
		// 初始化缩放按钮的状态
		baiduZoomBZV.refreshZoomButtonStatus((int) hisMap.getMap().getMapStatus().zoom);
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		// After each pan or zoom, the zoom buttons are refreshed from the zoom level cut down to
		// an int, so a level of 16.7 is treated as 16.
		baiduZoomBZV.refreshZoomButtonStatus((int) hisMap.getMap().getMapStatus().zoom);
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
				
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// All five wheels are read on every change, not just the one that moved, so the label
			// and the stored value always describe the full selection.
			int dayInt = dayWM.getCurrentItem() + 1;
			int monthInt = monthWM.getCurrentItem() + 1;
			int minInt = minWM.getCurrentItem();
			int hoursInt = hoursWM.getCurrentItem();
			String nowTime = correctTime(monthInt, dayInt , hoursInt, minInt);
			Calendar chosen = Calendar.getInstance();
			// Seconds are fixed at 0. Calendar is lenient by default, so a day past the end of the
			// month rolls into the next month.
			chosen.set(1950 + yearWM.getCurrentItem(), monthInt - 1, dayInt, hoursInt, minInt, 0);
			// isTimeRL starts as "startTime", so wheel changes made before either row is tapped
			// update the start time.
			if(isTimeRL.equals("startTime")) {
				startTimeTV.setText(nowTime);
				startTime = String.valueOf(chosen.getTimeInMillis() / 1000);
			}else {
				endTimeTV.setText(nowTime);
				endTime = String.valueOf(chosen.getTimeInMillis() / 1000);
			}
	}

	/**
	 * 将时间格式化为 MM月dd日 HH时:mm分，个位数补0
	 */
	private String correctTime(int month, int day, int hours, int min){
		String monthStr = String.valueOf(month);		
		String dayStr = String.valueOf(day);
		String hoursStr = String.valueOf(hours);
		String minStr = String.valueOf(min);
		
		
		// Only values from 0 to 9 get a leading zero; other values are used as they are. For
		// example, (3, 10, 8, 5) becomes "03月10日 08时:05分".
		if(month < 10 && month >= 0){
			monthStr = "0" + month;			
		} 
		if(day < 10 && day >= 0 ){
			dayStr = "0" + day;
		}	
		
		if(hours < 10 && hours >= 0){
			hoursStr ="0" + hours; 			
		}	
		
		if(min < 10 && min >= 0){
			minStr = "0" + min; 
		}		
		
		String nowTime = monthStr + "月" + dayStr + "日 " + hoursStr + "时:" + minStr + "分";
		
		return nowTime;		
	}



}
