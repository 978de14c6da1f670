/*
 * Shows the current watch's location on a map and lets the user switch between bound watches
 * through a drop-down list. Setup wires the views and the map, registers a receiver for Baidu SDK
 * broadcasts, and then fetches the device list. refreshUIFromTerminalsData replaces the contents
 * of the shared App.babyListInfo and picks a default watch, using the saved id or else the first
 * entry. A second request then merges run status into each entry and locates the default watch.
 * Picking another watch in the list saves it as the default, updates App.currentWatch and
 * App.currentWatchId, and locates it.
 */
package com.qualazo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.adapters.WatchPopListAdpter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.BabyInfoHelper;
import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.datamodel.watch.BaseGetDevice;
import com.qualazo.datamodel.watch.status.BabyListRunStatus;
import com.qualazo.datamodel.watch.status.DeviceInfos;
import com.qualazo.utils.BaiduMapUtils;
import com.qualazo.utils.DoubleClickExitHelper;
import com.qualazo.utils.LocationAdapter;
import com.qualazo.utils.PreferenceHelper;
import com.qualazo.utils.ShowView;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.BaiduZoomView;
import com.qualazo.view.CircleImageView;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;

/**
 * 手表位置界面
 */
public class MainLocActivity extends BaseActivity implements View.OnClickListener,BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener{

	//定位地图
	private MapView locMap;
	//地图
	private BaiduMap bmap;
	//手表位置适配器
	private LocationAdapter locationAdapter;
	//切换手表列表的弹出窗
	private PopupWindow babyPop;
	//切换手表列表的布局
	private LinearLayout babyPopInflater;
	//切换手表列表的RL
	private RelativeLayout titleSwitchBabyRL;
	//电话的RL
	private RelativeLayout callPhoneRL;
	//切换手表列表的LV
	private ListView babyWatchLV;
	//切换手表列表的适配器
	private WatchPopListAdpter watchPopListAdapter;
	//信息框的IV
	private ImageView iconVisibilityIV;
	//当前Activity
	private Activity activity;
	//手表电话号码
	private String babyPhoneNumber = "10086";
	//双击返回
	private DoubleClickExitHelper mDoubleClickExit;
	//用来显示baiduZoomView
	private BaiduZoomView baiduZoomBZV;
	//BabyList
	private List<BabyList> babyListInfo;
	//手表头像
	private CircleImageView titleIconCIV;
	//手表电量
	private ImageView titleBatteryIV;
	//宝贝电量百分比
	private TextView titleBatteryPercentageTV;
	//手表昵称
	private TextView titleNameTV;
	//手表在线状态
	private ImageView titleOnlineIV;
	//百度Receiver
	private SDKReceiver mBaiduReceiver;


	@Override
	public int getLayoutId() {
		return R.layout.frag_loc;
	}

	@Override
	public void initView() {
		mDoubleClickExit = new DoubleClickExitHelper(this);
		((TextView) findViewById(R.id.title_name_tv)).setText(R.string.rbt_loc);
		init();

	}
	
	private void init() {
		// This is the same list object as App.babyListInfo, so the clear and addAll in
		// refreshUIFromTerminalsData change the app-wide list.
		babyListInfo = App.babyListInfo;		
		// setViewAndSetListener must run first, because it sets activity and the views that
		// initListView and getWatchList use.
		setViewAndSetListener();
		initListView();
		getWatchList();
	} 




	@SuppressLint("NewApi")
	private void initListView() {
		// The adapter is given babyListInfo itself. refreshUIFromTerminalsData fills that list
		// later and then calls notifyDataSetChanged.
		watchPopListAdapter = new WatchPopListAdpter(activity, babyListInfo);		
		babyWatchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// 关闭Pop
				babyPop.dismiss();
				// All overlays are cleared before the newly chosen watch is located.
				bmap.clear();
				//设置当前位置，并保存到本地,默认Id
				babyListInfo.get(position).setDefault(true);
				// The chosen id is saved under "defaultterminal" so that setDefaultTerminal picks
				// it on the next load. The loop that follows leaves the default flag only on
				// entries with that id.
				PreferenceHelper.write(activity, "sbd_preference", "defaultterminal", babyListInfo.get(position).getId());
				for (BabyList babyList : babyListInfo) {
					if (!babyList.getId().equals(babyListInfo.get(position).getId())) {
						babyList.setDefault(false);
					}
				}
				// App.currentWatch is what MainHisLocActivity reads the IMEI from when it queries
				// a track.
				App.currentWatch = babyListInfo.get(position);
				App.currentWatchId = babyListInfo.get(position).getId();
				titleNameTV.setText(babyListInfo.get(position).getName());
				//显示icon为yes的icon
				watchPopListAdapter.iconVisibility(activity, babyListInfo);				
				//定位
				locateBabyWatch(position);				
			}

		});
		babyWatchLV.setCacheColorHint(Color.TRANSPARENT);
		babyWatchLV.setScrollBarSize(0);
		babyWatchLV.setFadingEdgeLength(0);
		babyWatchLV.setAdapter(watchPopListAdapter);
		watchPopListAdapter.notifyDataSetInvalidated();
	}

	/**
	 * 定位
	 */
	private void locateBabyWatch(int position) {
		// The position from the list view indexes babyListInfo directly, which matches the list
		// the adapter shows.
		locationAdapter.locate(babyListInfo.get(position));
	}
	
	private void getWatchList(){
		// The progress dialog is dismissed in both the success callback and the error callback.
		progressDialog.show();
		String tokenid = SystemTool.getTokenId(activity);
		App.addRequest(ApiRequest.getDeviceList(tokenid, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					OnOkGetDeviceList(response);
				}
		}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					showToast("网络异常,请检查网络状况");
				}
		}), "GetDeviceList");
	}
	
	private void OnOkGetDeviceList(String response) {
		progressDialog.dismiss();
		BaseGetDevice jsonObj = gson.fromJson(response, BaseGetDevice.class);
		// A status of "1" means failure and shows the server's message. Run status is requested
		// only when at least one device came back.
		if (jsonObj.getStatus().equals("1")) {
			showToast(jsonObj.getMsg());
		} else {
			refreshUIFromTerminalsData(jsonObj.getData().getDevices());
			if(jsonObj.getData().getDevices().size() > 0){
				getAllWatchRunningStatus();	
			}
		}
	}
	
	private void getAllWatchRunningStatus(){
		String tokenid = SystemTool.getTokenId(activity);
		StringBuffer deviceIdSB = new StringBuffer();
		String device_ids = "";
		for(BabyList babyList : babyListInfo){
			deviceIdSB.append(babyList.getId());
			deviceIdSB.append(',');
		}
		if(deviceIdSB.length() > 0){
			// The ids are joined and the trailing comma is dropped, so ids a, b and c become
			// "a,b,c". An empty list leaves device_ids as "".
			device_ids = deviceIdSB.substring(0, deviceIdSB.length() - 1);
		}
		App.addRequest(ApiRequest.getDeviceStatus(tokenid, device_ids, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				OnOkgetAllWatchRunningStatus(response);
			}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showToast("网络异常,请检查网络状况");
				}
		}), "GetDeviceStatus");
		
	}

	private void OnOkgetAllWatchRunningStatus(String response) {
		BabyListRunStatus gsonObj = gson.fromJson(response, BabyListRunStatus.class);
		if(gsonObj.getStatus().equals("1")){
			showToast(gsonObj.getMsg());
		}else{
			List<DeviceInfos> deviceStatus = gsonObj.getData().getDevice_infos();
			// Status entries are matched to watches by id. A watch with no matching entry keeps
			// its previous run status.
			for(BabyList babyList : babyListInfo){
				for(DeviceInfos deviceInfos : deviceStatus){
					if(babyList.getId().equals(deviceInfos.getId())){
						BabyInfoHelper.fetchWatchRunStatus(babyList, deviceInfos);
					}
				}
			}
			bmap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
			// The default watch is located only after the status merge.
			locDefaultBaby();
		}
		
	}
	

	private void locDefaultBaby() {
		BabyList babyList = watchPopListAdapter.getCurTerminal();
		if (babyList != null) {
			String lat = babyList.getCurLat();
			String lng = babyList.getCurLng();
			// The watch is located only when a default exists and both its current lat and lng are
			// non-empty.
			if (!StringUtils.isEmpty(lat) && !StringUtils.isEmpty(lng)) {
				locationAdapter.locate(babyList);
			}
		}
	}
	
	private void refreshUIFromTerminalsData(List<BabyList> terminals) {
		babyListInfo.clear();
		babyListInfo.addAll(terminals);		
		// Default flags are set before notifyDataSetChanged, so the adapter sees them when it
		// redraws.
		setDefaultTerminal();
		watchPopListAdapter.notifyDataSetChanged();
		if(babyListInfo.size() > 0){
			App.isHaveBindWatch = true;
			BabyList defaults = watchPopListAdapter.getDefault();
			titleNameTV.setText(defaults.getName());
			String babyImg = defaults.getBaby_img().toString();
			KJBitmap bitmapUtils= new KJBitmap();
			bitmapUtils.displayWithLoadBitmap(titleIconCIV,babyImg,R.drawable.icon);
			// An online value of "1" shows the online icon; any other value shows the offline
			// icon.
			if(defaults.getOnline().equals("1")){
				titleOnlineIV.setBackgroundResource(R.drawable.watch_icon_on);
			}else{
				titleOnlineIV.setBackgroundResource(R.drawable.watch_icon_off);				
			}
		}
	}
	
	/**
	 * 设置默认手表
	 */
	private void setDefaultTerminal() {
		// A saved id that matches an entry makes that entry the default. If there is no saved id
		// or no match, the first entry becomes the default and its id is saved. With an empty
		// list, App.currentWatch keeps its previous value.
		String defaultId = PreferenceHelper.readString(activity, "sbd_preference", "defaultterminal");
		if (!StringUtils.isEmpty(defaultId)) {
			boolean bSel = false;
			for (BabyList item : babyListInfo) {
				if (item.getId().equals(defaultId)) {
					bSel = true;
					App.currentWatchId = defaultId;
					App.currentWatch = item;
					item.setDefault(true);
					break;
				}
			}
			if(bSel){
				return;
			}
		} 
		if (babyListInfo.size() > 0) {
			babyListInfo.get(0).setDefault(true);
			App.currentWatchId = babyListInfo.get(0).getId();
			App.currentWatch = babyListInfo.get(0);
			PreferenceHelper.write(activity, "sbd_preference", "defaultterminal", babyListInfo.get(0).getId());
		}
	}
	
	
	private void setViewAndSetListener() {
		// activity is set here and used by initListView, getWatchList and
		// registerBaiduSdkReceiver, so this method has to run before them.
		activity = this;
		//设置电话的RL
		callPhoneRL = (RelativeLayout) findViewById(R.id.call_phone_RL);
		callPhoneRL.setOnClickListener(this);
		//宝贝切换RL
		titleSwitchBabyRL = (RelativeLayout) findViewById(R.id.title_switch_baby_RL);
		titleSwitchBabyRL.setOnClickListener(this);
		titleSwitchBabyRL.setVisibility(View.VISIBLE);
		//这里是手表列表的LL布局
		babyPopInflater = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_baby_watch, null);
		//切换手表列表，是否选中的icon
		iconVisibilityIV = (ImageView) babyPopInflater.findViewById(R.id.icon_visibility_IV);
		//这里是设置百度地图的ZoomView
		baiduZoomBZV = (BaiduZoomView) findViewById(R.id.baidu_zoom_BZV);
		//手表列表的LV
		babyWatchLV = (ListView) babyPopInflater.findViewById(R.id.baby_watch_LV);
		//手表头像
		titleIconCIV = (CircleImageView) findViewById(R.id.title_icon_CIV);
		titleNameTV = (TextView) findViewById(R.id.title_name_tv);
		titleOnlineIV = (ImageView) findViewById(R.id.title_online_IV);
		initMap();
	}
	
	/**
	 * 初始化地图
	 */
	private void initMap() {
		locMap = (MapView) findViewById(R.id.loc_map);
		locationAdapter = new LocationAdapter(this, locMap);
		bmap = locMap.getMap();
		//注册receiver
		registerBaiduSdkReceiver();
		bmap.setOnMapLoadedCallback(this);
		bmap.setOnMapStatusChangeListener(this);
		locMap.showZoomControls(false); // 去掉地图缩放按钮
		locMap.showScaleControl(false); // 去掉比例尺显示
		//设置地图级别
		bmap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
		BaiduMapUtils.removeBaiduMapIcon(locMap);
		locationAdapter.locatePhoneAndPost();
	}

	/**
	 * 注册百度sdkReceiver
	 */
	private void registerBaiduSdkReceiver() {
		IntentFilter iFilter = new IntentFilter();
		// The receiver only gets broadcasts whose action exactly matches one of these two strings.
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mBaiduReceiver = new SDKReceiver();
		activity.registerReceiver(mBaiduReceiver, iFilter);
	}

	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each of the two registered actions maps to its own message.
			if (action.equals("permission check error")) {
				showToast("百度地图key检验错误");
			} else if (action.equals("network error")) {
				showToast("网络异常,请检查网络状况");
			}
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_switch_baby_RL:
			//弹出切换宝贝手表的弹框
			babyPop = ShowView.showPopAsDropDown(babyPopInflater, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true, v, activity);
			break;
		case R.id.call_phone_RL:
			// ACTION_CALL dials at once, without a confirmation screen, and needs the CALL_PHONE
			// permission. babyPhoneNumber is not reassigned anywhere in this class.
			Intent intent = new Intent(Intent.ACTION_CALL);
			//拿到呼叫的目标对象
			Uri data = Uri.parse("tel:" + babyPhoneNumber );
			intent.setData(data);
			startActivity(intent);
			break;
		}
	}







	@Override
	protected void onResume() {
		super.onResume();
		locMap.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		locMap.onPause();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the map and the activity are torn down, which pairs
		// it with the registration in initMap.
		unregisterReceiver(mBaiduReceiver);
		locMap.onDestroy();
		super.onDestroy();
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
		baiduZoomBZV.setMapView(locMap);
		// The zoom buttons start from the loaded map's zoom level cut down to an int, and
		// onMapStatusChangeFinish repeats this after each change.
		baiduZoomBZV.refreshZoomButtonStatus((int)locMap.getMap().getMapStatus().zoom);
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		baiduZoomBZV.refreshZoomButtonStatus((int)locMap.getMap().getMapStatus().zoom);		
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {

	}

}
