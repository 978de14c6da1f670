/*
 * Plays back one calendar day of a watch's location history on a Baidu map. The day is held as
 * startTime/endTime Unix-second strings, which are set to today on creation and then moved by the
 * date picker, the previous/next-day buttons or the today button. Each change calls
 * getTerminalHistoryTrack, which requests the points for the current watch's IMEI. On success,
 * runHisTrack starts a background thread that drops numbered markers one by one while panning the
 * map. stop() interrupts that thread; it runs before each new playback, on an empty or failed
 * result (where the map falls back to the watch's current location), and in onStop.
 */
package com.qualazo.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseFragment;
import com.qualazo.datamodel.histrack.GetHisTrack;
import com.qualazo.datamodel.histrack.HisTrackList;
import com.qualazo.utils.BaiduMapUtils;
import com.qualazo.utils.HisPopAdapter;
import com.qualazo.utils.LocationAdapter;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.BaiduZoomView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HisLocFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private View view;
	private TextView title_name_tv, calendarTV;
	private MapView hisMap;
	private RelativeLayout titleHisTodayRL, afterDayRL, beforeDayRL;
	private TextView titleHisTodayTV;
	/**
	 * Captured once in initView, so "today" does not advance while the fragment stays alive;
	 * nowMonth is 0-based.
	 */
	private int nowYear, nowMonth, nowDay, nowHour, nowMin;
	private BaiduZoomView baiduZoomBZV; 
	private Calendar calendar;
	private String diaLogNYR;
	/** 当前系统时间 */
	private String nowNYR = "";
	private static final String DATEPICKER_TAG = "datepicker";  
    private DatePickerDialog datePickerDialog;
    private BaiduMap bmap;
    /**
     * Unix seconds kept as decimal strings; the day buttons parse them with Integer.valueOf and
     * shift them by oneDay.
     */
    private String endTime, startTime;
    /**
     * 24 × 3600 = 86400.
     */
    private long oneDay = 86400L; //一天的秒数
    /**
     * Starts as an unstarted thread so stop() has something to interrupt; runHisTrack replaces it
     * and stop() sets it to null.
     */
    private Thread thread = new Thread();
    private HisPopAdapter hisPopAdapter;
    private LocationAdapter locationAdapter;
	
	public HisLocFragment newInstance() {
		HisLocFragment mFragment = new HisLocFragment();
		return mFragment;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.frag_his_loc, null);
		initView();
		return view;
	}

	private void initView() {
		calendar = Calendar.getInstance();
		nowYear = calendar.get(Calendar.YEAR);
		nowMonth = calendar.get(Calendar.MONTH);// 从0开始，目前需要再+1,月份从0-11
		nowDay = calendar.get(Calendar.DAY_OF_MONTH);
		nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		nowMin = calendar.get(Calendar.MINUTE);
		hisMap = (MapView) view.findViewById(R.id.his_map);
		title_name_tv = (TextView) view.findViewById(R.id.title_name_tv);
		if (App.currentWatch != null) {
			String name = App.currentWatch.getName();
			title_name_tv.setText(name);
		}
		titleHisTodayRL = (RelativeLayout) view.findViewById(R.id.title_his_today_RL);
		titleHisTodayRL.setOnClickListener(this);
		titleHisTodayTV = (TextView) view.findViewById(R.id.title_his_today_TV);
        baiduZoomBZV = (BaiduZoomView) view.findViewById(R.id.baidu_zoom_BZV);
        calendarTV = (TextView) view.findViewById(R.id.calendar_TV);
        calendarTV.setOnClickListener(this);
        /** 当前系统时间 */
        nowNYR = String.valueOf(nowYear) + "-" + String.valueOf(nowMonth + 1) + "-" + String.valueOf(nowDay);
        calendarTV.setText(nowNYR);
        // Picker opens on today and offers only last year and this year (setYearRange below).
        datePickerDialog = DatePickerDialog.newInstance(this, nowYear, nowMonth, nowDay, true);
        /** 显示时间 */
        titleHisTodayTV.setText(String.valueOf(nowDay));
        datePickerDialog.setYearRange(nowYear - 1, nowYear);
        afterDayRL = (RelativeLayout) view.findViewById(R.id.after_day_RL);
        afterDayRL.setOnClickListener(this);
        beforeDayRL = (RelativeLayout) view.findViewById(R.id.before_day_RL);
        beforeDayRL.setOnClickListener(this);
        initMap();
        getTodayTrajectory();
	}
	
	private void initMap() {
		hisPopAdapter = new HisPopAdapter(getActivity(), hisMap);
		locationAdapter = new LocationAdapter(getActivity(), hisMap);
		bmap = hisMap.getMap();
		bmap.setOnMapLoadedCallback(this);
		bmap.setOnMapStatusChangeListener(this);
		
		hisMap.showZoomControls(false);
        hisMap.showScaleControl(false);
        
        // Zoom is set before the map loads; onMapLoaded then syncs the custom zoom buttons to it.
        bmap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        BaiduMapUtils.removeBaiduMapIcon(hisMap);
	}
	
	
    @Override
    public void onMapLoaded() {
        baiduZoomBZV.setMapView(hisMap);
        // Zoom level is truncated to int for the button state, as it is again after every status
        // change.
        baiduZoomBZV.refreshZoomButtonStatus((int) hisMap.getMap().getMapStatus().zoom);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	// Stops playback so the thread does not keep adding markers while the fragment is not
    	// visible.
    	stop();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	hisMap.onResume();
    }

    @Override
    public void onPause() {
    	super.onPause();
    	hisMap.onPause();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	hisMap.onDestroy();
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }


    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    	baiduZoomBZV.refreshZoomButtonStatus((int) hisMap.getMap().getMapStatus().zoom);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 今日轨迹
		case R.id.title_his_today_RL:
			// Reloads today and hides the button; the day buttons show it again once the window
			// leaves today.
			getTodayTrajectory();
			titleHisTodayRL.setVisibility(View.GONE);
			break;
		// 选择日期
		case R.id.calendar_TV:
            datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		// 向前一天
		case R.id.before_day_RL:
			// Each step moves both ends by one day, so the window stays 00:00:00 to 23:59:59.
			startTime = String.valueOf(Integer.valueOf(startTime) - oneDay);
			endTime = String.valueOf(Integer.valueOf(endTime) - oneDay);
			
			// The label comes from the date part (text before the space) of startTime. The
			// after-day branch uses endTime instead; both fall on the same day because the window
			// stays within one day.
			String[] beforeStartTimes = SystemTool.fromUnixGetDate(Long.valueOf(startTime)).split(" ");
			String beforeStartTime = beforeStartTimes[0];
			calendarTV.setText(beforeStartTime);
			
			if (nowNYR.equals(beforeStartTime)) {
				titleHisTodayRL.setVisibility(View.GONE);
			} else {
				titleHisTodayRL.setVisibility(View.VISIBLE);
			}
			getTerminalHistoryTrack();
			break;
		// 向后一天
		case R.id.after_day_RL:
			startTime = String.valueOf(Integer.valueOf(startTime) + oneDay);
			endTime = String.valueOf(Integer.valueOf(endTime) + oneDay);
			
			String[] afterEndTimeLongs = SystemTool.fromUnixGetDate(Long.valueOf(endTime)).split(" ");
			String afterEndTime = afterEndTimeLongs[0];
			calendarTV.setText(afterEndTime);
			
			if (nowNYR.equals(afterEndTime)) {
				titleHisTodayRL.setVisibility(View.GONE);
			} else {
				titleHisTodayRL.setVisibility(View.VISIBLE);
			}
			
			getTerminalHistoryTrack();
			break;
		}
	}
	
	/**
	 * 获取历史记录轨迹
	 */
	private void getTerminalHistoryTrack() {
		progressDialog.show();
		// An empty IMEI aborts before any request. Otherwise the dialog is dismissed in
		// OnOkGetTerminalHistoryTrack or in the error callback.
		String imei = App.currentWatch.getImei();
		if (imei.equals("")) {
			progressDialog.dismiss();
			showToast("IMEI为空");
		} else {
			App.addRequest(ApiRequest.getTerminalHistoryTrack(startTime, endTime, imei, new Response.Listener<String>() {
				@Override
				public void onResponse(String json) {
					OnOkGetTerminalHistoryTrack(json);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showToast("网络异常,请检查网络状况");
					progressDialog.dismiss();
				}
			}), "GetTerminalHistoryTrack");
		}
	}
	
	/*
	 * 历史轨迹处理数据 
	 */
	private void OnOkGetTerminalHistoryTrack(String json) {
		progressDialog.dismiss();
		
		GetHisTrack jsonObj = gson.fromJson(json, GetHisTrack.class);
		String result = jsonObj.getResult();
		String msg = jsonObj.getMsg();
		// Result "0" means success. Any other result toasts the message, recentres the map on the
		// watch's current position and stops playback.
		if (!result.equals("0")) {//查询失败
			showToast(msg);
			locationAdapter.locate(App.currentWatch, true);
			stop();
		} else {
			// A successful but empty list takes the same fallback as a failure.
			if (jsonObj.getPos().size() == 0) {
				showToast("该时段没有历史轨迹");
				locationAdapter.locate(App.currentWatch, true);
				stop();
			} else {
				runHisTrack(jsonObj.getPos());
			}
		}
	}
	
	/*
	 * 运行历史轨迹 
	 */
	private void runHisTrack(final List<HisTrackList> list) {
		// Interrupting the previous player makes its sleep throw InterruptedException, which ends
		// that loop before the new one starts; each player keeps its own points and draws no
		// marker once interrupted.
		stop();
		// Points are converted to Baidu coordinates before drawing; this list is local, so each
		// playback keeps its own points.
		final List<LatLng> hisLatLngList = new ArrayList<LatLng>();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (HisTrackList hisTrackList : list) {
						String lat = hisTrackList.getLat();
						String lng = hisTrackList.getLng();
						LatLng sp = BaiduMapUtils.getBaiduLatLng(new LatLng(Double.valueOf(lat), Double.valueOf(lng)));
						hisLatLngList.add(sp);
					}
					// Clears the earlier track and turns off the location layer so only this
					// track's markers show, then centres on the first point.
					bmap.clear();
					bmap.setMyLocationEnabled(false);//要关闭定位图层
					LatLng sp = hisLatLngList.get(0);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(sp);
					bmap.animateMapStatus(u);
					if (hisLatLngList.size() > 0) {
						for (int i = 0; i < hisLatLngList.size() && !Thread.currentThread().isInterrupted(); i++) {
							// Labels are 1-based, so the third point shows "3".
							String flagStr = String.valueOf(i + 1);
							View node = LayoutInflater.from(getActivity()).inflate(R.layout.node, null);
							TextView modeTV = (TextView) node.findViewById(R.id.node_TV);
							modeTV.setText(flagStr);
							BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(node);
							OverlayOptions option = new MarkerOptions().position(hisLatLngList.get(i)).icon(markerIcon);
							Marker marker = (Marker) bmap.addOverlay(option);
							HisTrackList hisTrack = list.get(i);
							// hisPopAdapter pairs each marker with its record so it can show that
							// point's details.
							hisPopAdapter.addPop(hisTrack, marker);
							MapStatusUpdate mu = MapStatusUpdateFactory.newLatLng(hisLatLngList.get(i));
							bmap.animateMapStatus(mu);
							// One marker every 1.5 s, so 20 points take about 30 s. An interrupt
							// during this sleep ends the loop.
							Thread.sleep(1500);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		
		thread.start();
	}
	/*
	 * 停止当前轨迹播放线程 
	 */
	public void stop() { 
        // The field is cleared before interrupting; calling stop() when it is already null does
        // nothing.
        if (thread != null) {
            Thread moribund = thread;
            thread = null;
            moribund.interrupt();
        }
    }
	
	/**
	 * 选中日期联动
	 * @param datePickerDialog
	 * @param year
	 * @param month
	 * @param day
	 */
    @Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
    	// The limit is today at 23:59, while the selected day keeps the current time of day, so
    	// any date up to today passes and any later date is refused.
    	Calendar today = Calendar.getInstance();
    	today.set(Calendar.HOUR_OF_DAY, 23);
    	today.set(Calendar.MINUTE, 59);
    	
    	Calendar select = Calendar.getInstance();
    	select.set(year, month, day);
    	if (today.getTimeInMillis() < select.getTimeInMillis()) {
    		showToast("日期必须小于等于今天");
    	} else {
    		// Picker months are 0-based, hence +1.
    		diaLogNYR = StringUtils.fixDate(year, month + 1, day);
    		calendarTV.setText(diaLogNYR);
    		
    		/** 有差值为1天的时间戳 */
    		String diaLogNYRsfm = diaLogNYR + " 00:00:00";
    		// Start is midnight of the chosen day as a Unix-second string from
    		// StringUtils.getTimeStamp.
    		startTime = StringUtils.getTimeStamp(diaLogNYRsfm);
    		// The window runs from 00:00:00 to 23:59:59 of the chosen day.
    		endTime = String.valueOf(Integer.valueOf(startTime) + oneDay - 1);
    		getTerminalHistoryTrack();
    	}
	}

    /**
     * 今日轨迹
     */
	private void getTodayTrajectory() {
		/** 当天开始时间的时间戳 */
		String todayStart = SystemTool.timeForUnix(nowNYR + " " + "00:00:00");
		String todayEnd = SystemTool.timeForUnix(nowNYR + " " + "23:59:59");
		// Cutting the last three digits divides the returned value by 1000, matching the seconds
		// that the day buttons shift by oneDay.
		startTime = todayStart.substring(0, todayStart.length() - 3);
		endTime = todayEnd.substring(0, todayEnd.length() - 3);
		calendarTV.setText(nowNYR);
		
		getTerminalHistoryTrack();
	}
}
