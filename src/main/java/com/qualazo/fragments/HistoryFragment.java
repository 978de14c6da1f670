/*
 * Shows one device's location history for a single day on a Baidu map. The day is held as two
 * Unix-second strings, startTime and endTime, which getTodayTrajectory, the previous/next-day
 * buttons and the date picker each set before calling getTerminalHistoryTrack. That sends a Volley
 * request for the current watch's IMEI. A successful reply with points is drawn by a background
 * thread that adds one numbered marker every 1.5 seconds. stop() interrupts that thread, and it is
 * called before each new animation, on failure replies and when the fragment is destroyed.
 */
package com.qualazo.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Listens for clicks on its own controls and for dates picked in the dialog. Every path that
 * changes the day ends in the same request.
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
	private int nowYear;//当前年
	private int nowMonth;//当前月
	private int nowDay;//当前日
	private int nowHour;//当前时
	private int nowMin;//当前分
	private String diaLogNYR ;//弹出框选择的日期

	/**
	 * Set by getTodayTrajectory to today's date text. Each day change compares it with the newly
	 * shown day to decide whether the "today" button is visible.
	 */
	private String nowNYR = "";//当前年月日
	private RelativeLayout beforeDayRL,//<前一天
	afterDayRL,//>后一天
	titleHisTodayRL;//跳转到今天的按钮
	private TextView calendarTV,//日历控件
	titleHisTodayTV;//显示今日号数的控件
	private HisPopAdapter hisPopAdapter;
	private LocationAdapter locationAdapter;

	private static final String DATEPICKER_TAG = "datepicker";

	private MapView hisMap;//历史轨迹地图控件
	private BaiduMap bmap;//百度地图对象
	private View markerView;//标注的view
	/**
	 * Unix seconds as a decimal string. endTime is always startTime plus 86399, the last second of
	 * the same day.
	 */
	private String startTime;//弹出框选择的日期的开始时间
	private Calendar  calendar;
	private String endTime;//弹出框选择的日期的结束时间
	private DatePickerDialog datePickerDialog;

	private TextView title_name_tv;

	private View view;

	/**
	 * Starts as an unstarted placeholder so stop() has something to interrupt. runHisTrack
	 * replaces it, and stop() sets it to null.
	 */
	private Thread thread =new Thread();
	/**
	 * An instance method that returns a fresh fragment with no arguments attached.
	 */
	public HistoryFragment newInstance(){
		HistoryFragment mFragment =new HistoryFragment();
		return mFragment;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is stored before initView runs, because initView looks up every child through
		// this field.
		view =View.inflate(getActivity(),R.layout.frag_his_loc,null);
		initView();
		return view;
	}

	@SuppressLint("InflateParams") private void initView() {
		// The current date is read first because the calendar text, the picker's default day and
		// the today number all use it.
		calendar = Calendar.getInstance();
		nowYear = calendar.get(Calendar.YEAR);
		nowMonth =calendar.get(Calendar.MONTH);
		nowDay = calendar.get(Calendar.DAY_OF_MONTH);
		nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		nowMin = calendar.get(Calendar.MINUTE);
		hisMap= (MapView) view.findViewById(R.id.his_map);
		title_name_tv = (TextView) view.findViewById(R.id.title_name_tv);
		title_name_tv.setText("历史轨迹");

		//初始化弹出框和日历控件
		calendarTV = (TextView) view.findViewById(R.id.calendar_TV);
		calendarTV.setOnClickListener(this);
		// Calendar months are zero-based, hence +1. No zero padding is added, so month 0, day 5
		// displays as "1-5" after the year.
		calendarTV.setText(nowYear+"-"+(nowMonth+1)+"-"+nowDay);
		datePickerDialog  =DatePickerDialog.newInstance(this, nowYear,
				nowMonth, nowDay, true);
		// Only last year and this year can be chosen in the picker.
		datePickerDialog.setYearRange(nowYear-1, nowYear);

		//初始化当前日期的按钮
		titleHisTodayTV = (TextView) view.findViewById(R.id.title_his_today_TV);
		titleHisTodayTV.setText(String.valueOf(nowDay));

		afterDayRL = (RelativeLayout) view.findViewById(R.id.after_day_RL);
		afterDayRL.setOnClickListener(this);

		beforeDayRL = (RelativeLayout) view.findViewById(R.id.before_day_RL);
		beforeDayRL.setOnClickListener(this);
		// A single marker layout is inflated once and reused for every marker that runHisTrack
		// draws.
		markerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.node, null);

		titleHisTodayRL = (RelativeLayout) view.findViewById(R.id.title_his_today_RL);
		titleHisTodayRL.setOnClickListener(this);

		// The map and its adapters must exist before the first request, because the reply handler
		// uses locationAdapter and hisPopAdapter.
		initMap();
		getTodayTrajectory();
	}

	private void initMap() {
		hisPopAdapter = new HisPopAdapter(getActivity(), hisMap);
		locationAdapter = new LocationAdapter(getActivity(), hisMap);
		bmap = hisMap.getMap();
		final BaiduZoomView baiduZoomBZV = (BaiduZoomView) view.findViewById(R.id.baidu_zoom_BZV);
		// The zoom buttons are bound only after the map has loaded, and they start from the
		// current zoom truncated to an int.
		bmap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				baiduZoomBZV.setMapView(hisMap);
				baiduZoomBZV.refreshZoomButtonStatus((int) bmap.getMapStatus().zoom);
			}
		});
		hisMap.showZoomControls(false);
		hisMap.showScaleControl(false);
		bmap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		BaiduMapUtils.removeBaiduMapIcon(hisMap);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The animation thread is interrupted before the map is destroyed, so its sleep ends
		// instead of later drawing on a destroyed map.
		stop();
		hisMap.onDestroy();
	}

	@SuppressLint("SimpleDateFormat") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_his_today_RL://点击今日回到当天的轨迹图
			getTodayTrajectory();
			titleHisTodayRL.setVisibility(View.GONE);
			break;
		case R.id.calendar_TV://弹出日期
			datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		// Moves one day back. startTime is formatted as a date-time, shifted by timeFix, which
		// returns milliseconds, and the last three digits are cut to get seconds again.
		case R.id.before_day_RL:
			try {
				String startTimeLongStr =SystemTool.fromUnixGetDate(Long.valueOf(startTime)) ;
				long dStartLong =timeFix(startTimeLongStr, false);
				String dStart = String.valueOf(dStartLong);
				String dStartStr =String.valueOf(dStart);
				startTime = dStartStr.substring(0, dStartStr.length()-3) ;

				// For example, a start of 1700000000 gives an end of 1700086399.
				endTime =String.valueOf(Integer.valueOf(startTime)+86399);
				String beforeTime =SystemTool.fromUnixGetDate(Long.valueOf(startTime)).split(" ")[0];
				calendarTV.setText(beforeTime);
				// The shown day is taken from the same fromUnixGetDate date part as nowNYR, so the
				// two texts can be compared directly.
				if(nowNYR.equals(beforeTime)){
					titleHisTodayRL.setVisibility(View.GONE);
				}else{
					titleHisTodayRL.setVisibility(View.VISIBLE);
				}
				getTerminalHistoryTrack();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Mirror of the previous-day case, shifting one day forward.
		case R.id.after_day_RL:
			try {
				String startTimeLongStr =SystemTool.fromUnixGetDate(Long.valueOf(startTime)) ;
				long dStartLong =timeFix(startTimeLongStr, true);
				String dStart = String.valueOf(dStartLong);
				String dStartStr =String.valueOf(dStart);
				startTime = dStartStr.substring(0, dStartStr.length()-3) ;
				endTime =String.valueOf(Integer.valueOf(startTime)+86399);
				String afterEndTime =SystemTool.fromUnixGetDate(Long.valueOf(startTime)).split(" ")[0];
				calendarTV.setText(afterEndTime);
				if(nowNYR.equals(afterEndTime)){
					titleHisTodayRL.setVisibility(View.GONE);
				}else{
					titleHisTodayRL.setVisibility(View.VISIBLE);
				}
				getTerminalHistoryTrack();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}


	}
	@SuppressLint("SimpleDateFormat") 
	private long timeFix(String time,boolean modified) throws ParseException{
		SimpleDateFormat sf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate = sf.parse(time);
		Calendar cStart = Calendar.getInstance();
		cStart.setTime(startDate);
		if(modified){//后一天
			cStart.set(Calendar.DAY_OF_MONTH,
					cStart.get(Calendar.DAY_OF_MONTH) + 1);
		}else{//前一天
			cStart.set(Calendar.DAY_OF_MONTH,
					cStart.get(Calendar.DAY_OF_MONTH) - 1);

		}
		Date date = cStart.getTime();
		long dStart = date.getTime();
		return dStart;
	}
	/**日历选择日期弹出框*/
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		// Today is set to 23:59 with the current seconds. The selection keeps the current time of
		// day. A later date fails the check, shows a toast and leaves the displayed day unchanged.
		Calendar today = Calendar.getInstance();  
		today.set(Calendar.HOUR_OF_DAY, 23);  
		today.set(Calendar.MINUTE, 59); 
		Calendar select =Calendar.getInstance();
		select.set(year, month, day);


		if(today.getTimeInMillis() < select.getTimeInMillis()){
			showToast("日期必须小于等于今天");
		}else{
			// The picker's month is zero-based, so it is raised by one before formatting.
			diaLogNYR =StringUtils.fixDate(year, month+1, day);
			calendarTV.setText(diaLogNYR);
			String diaLogNYRsfm =diaLogNYR+" 00:00:00";
			startTime = StringUtils.getTimeStamp(diaLogNYRsfm);
			endTime = String.valueOf(Long.valueOf(startTime) + 86399);
			// the "today" button shows whenever another day is displayed
			String shownDay = SystemTool.fromUnixGetDate(Long.valueOf(startTime)).split(" ")[0];
			titleHisTodayRL.setVisibility(nowNYR.equals(shownDay) ? View.GONE : View.VISIBLE);
			getTerminalHistoryTrack();
		}
	}


	/**请求当天的轨迹*/
	private void getTodayTrajectory() {
		// Today's date text is refreshed on every call, so nowNYR follows the clock if the day has
		// changed since the fragment opened.
		long todayDateLong =SystemTool.getSystemUnix();
		String [] time = SystemTool.fromUnixGetDate(todayDateLong).split(" ");
		nowNYR =time[0];
		String todayStart =SystemTool.timeForUnix(nowNYR+" 00:00:00");//把今天的0:0:0转换为UNIX
		String todayEnd = SystemTool.timeForUnix(nowNYR+" 23:59:59");
		// As in the day buttons, the last three digits are cut so the values are in seconds.
		startTime =todayStart.substring(0, todayStart.length()-3);
		endTime = todayEnd.substring(0, todayEnd.length()-3);
		calendarTV.setText(nowNYR);
		getTerminalHistoryTrack();
	}

	/**请求历史轨迹*/
	private void getTerminalHistoryTrack() {
		// The progress dialog is dismissed on each outcome: empty IMEI, network error, or reply.
		progressDialog.show();
		String imei =App.currentWatch.getImei();
		if(imei.equals("")){
			progressDialog.dismiss();
			showToast("IMEI为空");
		}else{
			// The request is queued under the tag "GetTerminalHistoryTrack".
			App.addRequest(ApiRequest.getTerminalHistoryTrack(startTime, endTime, imei,
					new Response.Listener<String>() {
				@Override
				public void onResponse(String json) {
					OnOkGetTerminalHistoryTrack(json);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					showToast("网络异常,请检查网络状况");
					progressDialog.dismiss();
				}
			}
					), "GetTerminalHistoryTrack");
		}
	}

	/**成功方法:获取历史轨迹*/
	private void OnOkGetTerminalHistoryTrack(String json) {
		// A result of "0" means success. Any other result shows the server message, re-centres on
		// the watch's current location and stops any running animation.
		progressDialog.dismiss();
		GetHisTrack jsonObj =gson.fromJson(json, GetHisTrack.class);
		String result = jsonObj.getResult();
		String msg = jsonObj.getMsg();
		if(!result.equals("0")){
			showToast(msg);
			locationAdapter.locate(App.currentWatch, true);
			stop();
		}else{
			if(jsonObj.getPos().size()>0){
				runHisTrack(jsonObj.getPos());
			}else{
				showToast("该时段没有历史轨迹");
				locationAdapter.locate(App.currentWatch, true);
				stop();
			}
		}


	}

	/**开始动画刷新历史轨迹图*/
	private void runHisTrack(final List<HisTrackList> list ) {
		// Stops the previous animation first, so only one thread draws at a time. The thread
		// clears the map and popups, then for each point moves the camera, adds a marker and its
		// popup, and sleeps 1.5 seconds.
		stop();
		thread =new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					bmap.clear();
					hisPopAdapter.clearPop();
					if (list.size() == 0) {
						// The toast is posted to the map view so it runs on the UI thread rather
						// than this worker.
						hisMap.post(new Runnable() {
							@Override
							public void run() {
								showToast("该时间段没有历史轨迹信息");
							}
						});
					} else {
						for (int i = 0; i < list.size(); i++) {
							HisTrackList begin = list.get(i);
							// markerView is a single shared view. Its number is set to i + 1 just
							// before fromView snapshots it, so each marker keeps its own label.
							TextView nodeTV = (TextView) markerView
									.findViewById(R.id.node_TV);
							// The shared view is relabelled just before fromView snapshots it, so
							// marker i shows i + 1.
							nodeTV.setText(String.valueOf(i + 1));
							String beginLat = begin.getLat();
							String beginLng = begin.getLng();
							LatLng bP1 = new LatLng(Double.valueOf(beginLat),
									Double.valueOf(beginLng));
							bP1 = BaiduMapUtils.getBaiduLatLng(bP1);
							List<LatLng> points = new ArrayList<LatLng>();
							points.add(bP1);

							MapStatusUpdate u = MapStatusUpdateFactory
									.newLatLng(bP1);
							// The first point is jumped to in 1 ms. Later ones pan for 1000 ms,
							// leaving about 500 ms of the 1500 ms pause with the marker at rest.
							if (i > 0) {
								bmap.animateMapStatus(u, 1000);
							} else {
								bmap.animateMapStatus(u, 1);
							}
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromView(markerView);
							OverlayOptions option = new MarkerOptions()
							.position(bP1).icon(bitmap);
							Marker marker = (Marker) bmap.addOverlay(option);
							hisPopAdapter.addPop(begin, marker);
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

	/**
	 * The field is cleared before interrupting, so a second call does nothing. Interrupting the
	 * never-started placeholder thread has no effect.
	 */
	public void stop() {
		if (thread != null) {
			Thread moribund = thread;
			thread = null;
			moribund.interrupt();
		}
	}



}
