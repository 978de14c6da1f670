/*
 * Shows the selected watch's position on a map and lets the user switch watches, call the selected
 * watch and request an active position fix. Each resume fetches the device list, fills
 * babyListInfo and picks a default watch (the stored one, else the first). It then fetches the run
 * status of all listed ids in one request, merges it into the entries and centers the map on the
 * default. A bound location service reports active-position results through the callback methods.
 * Selection state is shared through static fields on App and a stored preference.
 */
package com.qualazo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualazo.App;
import com.qualazo.AppManager;
import com.qualazo.R;
import com.qualazo.activities.MessageManagementActivity;
import com.qualazo.activities.boundwatch.RelationActivity;
import com.qualazo.adapters.WatchPopListAdpter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseFragment;
import com.qualazo.datamodel.BabyInfoHelper;
import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.datamodel.watch.BaseGetDevice;
import com.qualazo.datamodel.watch.status.BabyListRunStatus;
import com.qualazo.datamodel.watch.status.DeviceInfos;
import com.qualazo.service.RealLocService;
import com.qualazo.utils.BaiduMapUtils;
import com.qualazo.utils.DoubleClickExitHelper;
import com.qualazo.utils.LocationAdapter;
import com.qualazo.utils.PreferenceHelper;
import com.qualazo.utils.ShowView;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.utils.UrlConstant;
import com.qualazo.view.BaiduZoomView;
import com.qualazo.view.CircleImageView;
import com.qualazo.view.loading.AVLoadingIndicatorView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

/**
 * 实时定位
 *
 */
public class LocFragment extends BaseFragment implements View.OnClickListener, RealLocService.RealLocCallback {

    /**
     * Bitmap loader for the round title icon, used after a refresh and after a watch is picked
     * from the popup list.
     */
    private KJBitmap kjb = new KJBitmap();
    private SDKReceiver mBaiduReceiver; // 百度地图广播接收类
    private TextView titleNameTV;

    /**
     * Static, so every instance shares it; each onCreateView overwrites it with a freshly inflated
     * layout, and init looks up all children from it.
     */
    public static View view;
    private Activity activity;
    private MapView locMap;
    private BaiduMap bmap;
    private RelativeLayout titleSwitchBabyRL;
    private RelativeLayout callPhoneRL;
    private RelativeLayout initiativeRL;
    private LinearLayout babyPopInflater;
    private LinearLayout popSetLL;
    private ListView babyWatchLV;
    private BaiduZoomView baiduZoomBZV;
    private ProgressDialog initiativeDialog;
    private WatchPopListAdpter watchPopListAdapter;
    private LocationAdapter locationAdapter;
    private CircleImageView titleIconCIV;
    private ImageView iconVisibilityIV;// 定位设备显示icon
    private ImageView titleMailMsgIV;
    private ImageView titleMailIV;
    private DoubleClickExitHelper mDoubleClickExit;
    private AVLoadingIndicatorView loadingAVLIV;



    /**
     * Filled in place by refreshUIFromTerminalsData; the same list object is passed to the popup
     * adapter, joined into the id string for the status request and matched against returned
     * statuses.
     */
    private List<BabyList> babyListInfo = new ArrayList<BabyList>();
    /**
     * Both windows are replaced by the instances ShowView returns; these empty starting instances
     * let dismiss and isShowing be called before any popup has been shown.
     */
    private PopupWindow babyPop = new PopupWindow();
    private PopupWindow popSet = new PopupWindow();


    /**
     * 新实例该页
     */
    public LocFragment newInstance() {

        // Creates a fragment with no arguments; nothing on the current instance is used.
        LocFragment mFragment = new LocFragment();
        return mFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        view = View.inflate(activity, R.layout.frag_loc, null);
        // The layout must be in the static view before init, because every lookup there reads from
        // it.
        init();
        return view;
    }

    // 初始化数据
    private void init() {
        initiativeDialog = new ProgressDialog(getActivity(),
                R.style.DialogCommon);
        initiativeDialog.setMessage("加载中...");
        initiativeDialog.getWindow().setGravity(Gravity.CENTER);
        initiativeDialog.setCancelable(false);
        // Must run before initListView, which attaches a listener and adapter to the list view
        // found here.
        setViewAndSetListener();
        initListView();
    }

    // 根据消息推送的消息,设置新消息
    @Override
    public void onResume() {
        super.onResume();
        // Refetches devices on every resume, so binding changes made in other screens show up when
        // the user returns.
        getWatchList();

        boolean isNewMessage = SystemTool.getNewMessage(getActivity());
        if (isNewMessage) {
            titleMailMsgIV.setVisibility(View.VISIBLE);
        } else {
            titleMailMsgIV.setVisibility(View.GONE);
        }

    }

    // 获取设备信息
    private void getWatchList() {
        // The dialog is dismissed in both callbacks. Hiding the loading indicator also re-enables
        // the active-position button, because onClick only starts a request while the indicator is
        // hidden.
        progressDialog.show();
        if (loadingAVLIV.getVisibility() == View.VISIBLE) {
            loadingAVLIV.setVisibility(View.GONE);
        }
        String tokenid = SystemTool.getTokenId(activity);
        App.addRequest(ApiRequest.getDeviceList(tokenid,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        progressDialog.dismiss();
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
    // 获取设备主信息,此方法中获得设备ID,设备关系...
    private void OnOkGetDeviceList(String json) {
        // A status of "1" is treated as failure and the server message is shown; any other status
        // means the data carries the device list.
        BaseGetDevice jsonObj = gson.fromJson(json, BaseGetDevice.class);
        if (jsonObj.getStatus().equals("1")) {
            progressDialog.dismiss();
            String msg = jsonObj.getMsg();
            showToast(msg);
        } else {
            List<BabyList> babyWatchList = jsonObj.getData().getDevices();
            App.babyListInfo = babyWatchList;
            // The isShowing check stops a second bind popup from stacking when the fragment
            // resumes while the first is still open.
            if (babyWatchList.size() == 0 && !popSet.isShowing()) {
                TextView popTitleTV = (TextView) popSetLL
                        .findViewById(R.id.pop_title_TV);
                TextView popContentTV = (TextView) popSetLL
                        .findViewById(R.id.pop_content_TV);

                TextView popCancelTV = (TextView) popSetLL
                        .findViewById(R.id.pop_cancel_TV);
                // The cancel slot is relabelled to open the binding screen and the ok slot to exit
                // the app.
                popCancelTV.setText("绑定");
                popCancelTV.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        popSet.dismiss();
                        intent2Activity(RelationActivity.class);
                    }
                });

                TextView popOkTV = (TextView) popSetLL
                        .findViewById(R.id.pop_ok_TV);
                popOkTV.setText("退出");
                popOkTV.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AppManager.getAppManager().AppExit();
                    }
                });

                popTitleTV.setText("绑定设备");
                popContentTV.setText("您未绑定任何设备,或者绑定请求正在等待管理员审核中!");
                // Kept so the next isShowing check refers to the window actually on screen.
                popSet = ShowView.showPopAsLocation(popSetLL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        view, getActivity(), Gravity.CENTER, false);
            } else {
                // Must run before getAllWatchRunningStatus, which reads the device ids from
                // babyListInfo filled here.
                refreshUIFromTerminalsData(jsonObj.getData().getDevices());
                // Reached with an empty list only when the bind popup is already showing; the
                // refresh then clears the old entries and the status request is skipped.
                if (jsonObj.getData().getDevices().size() > 0) {
                    getAllWatchRunningStatus();
                }
            }
        }
    }
    /**
     * 获取PP信息,这边会返回多个id的设备状态信息
     *
     */
    private void getAllWatchRunningStatus() {
        String tokenid = SystemTool.getTokenId(activity);
        // Joins ids with commas and drops the trailing one: ids a and b give "a,b," and then
        // "a,b". An empty list leaves device_ids empty.
        StringBuffer deviceIdSB = new StringBuffer();
        String device_ids = "";
        for (BabyList babyList : babyListInfo) {
            deviceIdSB.append(babyList.getId());
            deviceIdSB.append(',');// 以逗号分割
        }
        if (deviceIdSB.length() > 0) {
            device_ids = deviceIdSB.substring(0, deviceIdSB.length() - 1);
        }
        App.addRequest(ApiRequest.getDeviceStatus(tokenid, device_ids,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        OnOkgetAllWatchRunningStatus(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the dialog is closed; the entries keep whatever
                        // status they already had.
                        progressDialog.dismiss();
                    }
                }), "GetDeviceStatus");
    }

    // 填充设备状态信息
    private void OnOkgetAllWatchRunningStatus(String json) {
        BabyListRunStatus gsonObj = gson.fromJson(json,
                BabyListRunStatus.class);
        // The same "1" failure convention as the device-list response.
        if (gsonObj.getStatus().equals("1")) {
            // 如果请求失败,显示msg
            progressDialog.dismiss();
            showToast(gsonObj.getMsg());
        } else {
            List<DeviceInfos> deviceStatus = gsonObj.getData()
                    .getDevice_infos();
            // 处理数据「gsonObj」中返回的数据
            for (BabyList babyList : babyListInfo) {
                for (DeviceInfos deviceInfos : deviceStatus) {
                    if (babyList.getId().equals(deviceInfos.getId())) {
                        BabyInfoHelper.fetchWatchRunStatus(babyList, deviceInfos);
                    }
                }
            }

            bmap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));

            // Runs after the merge so the default watch is located from the coordinates just
            // filled in.
            locDefaultBaby();
            progressDialog.dismiss();
        }
    }

    /**
     * Titles the map with the adapter's current watch and centers on it only when both latitude
     * and longitude are non-empty. Otherwise only the name changes and the map stays where it was.
     */
    private void locDefaultBaby() {
        BabyList babyList = watchPopListAdapter.getCurTerminal();
        if (babyList != null) {
            String name = babyList.getName().toString();
            titleNameTV.setText(name);

            String lat = babyList.getCurLat();
            String lng = babyList.getCurLng();
            if(!StringUtils.isEmpty(lat)&&!StringUtils.isEmpty(lng)){
                locationAdapter.locate(babyList);
                bmap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
            }
        }
    }

    // 填充数据
    private void refreshUIFromTerminalsData(List<BabyList> terminals) {
        babyListInfo.clear();
        babyListInfo.addAll(terminals);
        // Marks the default before the adapter redraws, so the list and the title icon below see
        // the flag.
        setDefaultWatch();
        watchPopListAdapter.notifyDataSetChanged();
        // Only with at least one watch is the bound flag set and the default's icon loaded; this
        // relies on setDefaultWatch having marked an entry.
        if(babyListInfo.size()>0){
            App.isHaveBindWatch = true;
            BabyList defaults = watchPopListAdapter.getDefault();
            String babyImg = defaults.getBaby_img().toString();
            kjb.displayWithLoadBitmap(titleIconCIV, babyImg,
                    R.drawable.icon);
        }
    }

    // 如果设备已添加到app共享首选项,则设置Id和状态为true
    private void setDefaultWatch() {
        // With stored id b and entries a, b, entry b becomes the default and the method returns
        // without writing anything. With a stored id that is absent or empty, entry a is chosen
        // and its id is written back.
        String defaultId = PreferenceHelper.readString(activity, "sbd_preference", "defaultterminal");
        if (!StringUtils.isEmpty(defaultId)) {
            for (BabyList babyList : babyListInfo) {
                if (babyList.getId().equals(defaultId)) {
                    App.currentWatchId = defaultId;
                    App.currentWatch = babyList;
                    App.isAdmin = babyList.getIs_admin();
                    babyList.setDefault(true);
                    return;
                }
            }
        }
        if (babyListInfo.size() > 0) {
            babyListInfo.get(0).setDefault(true);
            App.currentWatchId = babyListInfo.get(0).getId();
            App.currentWatch = babyListInfo.get(0);
            App.isAdmin = babyListInfo.get(0).getIs_admin();
            //保存默认到本地
            PreferenceHelper.write(activity, "sbd_preference", "defaultterminal",
                    babyListInfo.get(0).getId());
        }
    }

    // 填充listView
    @SuppressLint("NewApi")
    private void initListView() {
        watchPopListAdapter = new WatchPopListAdpter(activity, babyListInfo);
        babyWatchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clearing the map removes the previous watch's overlays before the new one is
                // located.
                babyPop.dismiss();
                bmap.clear();
                // Marks the picked entry, stores its id as the next default, unmarks every other
                // entry, then points the App fields at the pick so other screens follow the
                // switch.
                babyListInfo.get(position).setDefault(true);
                PreferenceHelper.write(activity, "sbd_preference",
                        "defaultterminal", babyListInfo.get(position).getId());
                for (BabyList babyList : babyListInfo) {
                    if (!babyList.getId().equals(
                            babyListInfo.get(position).getId())) {
                        babyList.setDefault(false);
                    }
                }
                App.isAdmin = babyListInfo.get(position).getIs_admin();
                App.currentWatch = babyListInfo.get(position);
                App.currentWatchId = babyListInfo.get(position).getId();
                // Lets the adapter redraw its marker for the new default.
                watchPopListAdapter.iconVisibility(activity,
                        babyListInfo);
                // 切换宝贝，重新定位
                locateBabyWatch(position);
                String name = babyListInfo.get(position).getName();
                titleNameTV.setText(name);

                String babyImg = babyListInfo.get(position).getBaby_img();
                kjb.displayWithLoadBitmap(titleIconCIV, babyImg,
                        R.drawable.icon);

                // Switching watch removes every conversation held by the IM client; the outcome
                // callbacks ignore both success and failure.
                List<Conversation> conversationList = RongIMClient.getInstance().getConversationList();
                if( conversationList!=null && conversationList.size()>0 ){
                    for ( int i =0 ; i < conversationList.size() ; i++ ){
                        Conversation conversation = conversationList.get(i);
                        RongIMClient.getInstance().removeConversation(conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean){

                            }
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }
                }

            }
        });
        babyWatchLV.setCacheColorHint(Color.TRANSPARENT);
        babyWatchLV.setScrollBarSize(0);
        babyWatchLV.setFadingEdgeLength(0);
        babyWatchLV.setAdapter(watchPopListAdapter);
        // Registers the adapter on the list that refreshUIFromTerminalsData later fills.
        watchPopListAdapter.notifyDataSetInvalidated();
    }

    /**
     * Unlike locDefaultBaby, this does not check for empty coordinates before locating.
     */
    private void locateBabyWatch(int position) {

        locationAdapter.locate(babyListInfo.get(position));
        bmap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
    }

    // 绑定并设置监听器
    private void setViewAndSetListener() {
        // The view must already be inflated. The list view and icon come from the popup layout,
        // not from the fragment's own view.
        activity = getActivity();
        loadingAVLIV = (AVLoadingIndicatorView) view.findViewById(R.id.loading_AVLIV);
        initiativeRL = (RelativeLayout) view.findViewById(R.id.initiative_RL);
        initiativeRL.setOnClickListener(this);

        titleMailIV = (ImageView) view.findViewById(R.id.title_mail_IV);
        titleMailIV.setVisibility(View.VISIBLE);
        titleMailIV.setOnClickListener(this);

        callPhoneRL = (RelativeLayout) view.findViewById(R.id.call_phone_RL);
        callPhoneRL.setOnClickListener(this);

        titleSwitchBabyRL = (RelativeLayout) view
                .findViewById(R.id.title_switch_baby_RL);
        titleSwitchBabyRL.setOnClickListener(this);
        titleSwitchBabyRL.setVisibility(View.VISIBLE);

        babyPopInflater = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.pop_baby_watch, null);
        iconVisibilityIV = (ImageView) babyPopInflater
                .findViewById(R.id.icon_visibility_IV);
        baiduZoomBZV = (BaiduZoomView) view.findViewById(R.id.baidu_zoom_BZV);
        babyWatchLV = (ListView) babyPopInflater
                .findViewById(R.id.baby_watch_LV);
        titleIconCIV = (CircleImageView) view
                .findViewById(R.id.title_icon_CIV);
        titleNameTV = (TextView) view.findViewById(R.id.title_name_tv);
        titleNameTV.setText("实时定位");

        titleMailMsgIV = (ImageView) view.findViewById(R.id.title_mail_msg_IV);

        // Inflated once and reused whenever the bind popup is shown.
        popSetLL = (LinearLayout) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.pop_set, null);

        // 初始化地图
        initMap();
    }

    // 初始化地图
    private void initMap() {
        locMap = (MapView) view.findViewById(R.id.loc_map);
        // The location adapter and the map handle are created here, before any response can call
        // locate.
        locationAdapter = new LocationAdapter(activity, locMap);
        bmap = locMap.getMap();
        registerBaiduSdkReceiver();
        // The binding connects asynchronously, so realLocService stays null until
        // onServiceConnected runs; OnOkActivePosition checks for that.
        activity.bindService(new Intent(activity, RealLocService.class), realLocConnection, Context.BIND_AUTO_CREATE);
        bmap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The zoom view is attached only after the map reports it has loaded, seeded with
                // the current zoom level truncated to an int.
                baiduZoomBZV.setMapView(locMap);
                baiduZoomBZV.refreshZoomButtonStatus((int) bmap.getMapStatus().zoom);
            }
        });
        locMap.showZoomControls(false);

        locMap.showScaleControl(true);

        bmap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
        BaiduMapUtils.removeBaiduMapIcon(locMap);
    }

    /**
     * 注册百度地图 SDK 广播监听者
     */
    private void registerBaiduSdkReceiver() {
        // Listens for the map SDK's two broadcast actions; SDKReceiver turns each into a toast.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mBaiduReceiver = new SDKReceiver();
        activity.registerReceiver(mBaiduReceiver, iFilter);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the receiver registration and service binding from initMap; since initMap runs on
        // each onCreateView, the two must stay paired.
        activity.unregisterReceiver(mBaiduReceiver);
        activity.unbindService(realLocConnection);
    }

    private RealLocService realLocService;
    private ServiceConnection realLocConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            realLocService = ((RealLocService.RealLocBinder) service).getService();
            // Registers this fragment so the service can call realLocation and the other callback
            // methods.
            realLocService.registerCallback(LocFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            realLocService = null;
        }
    };

    /** The watch's position after an active positioning: shown once, then polling stops. */
    @Override
    public void realLocation(DeviceInfos deviceInfos) {
        realLocService.exitRealLocMode();
        BabyInfoHelper.fetchWatchRunStatus(App.currentWatch, deviceInfos);
        locationAdapter.locate(App.currentWatch);
    }

    @Override
    public void startRealLocMode() {
    }

    @Override
    public void exitRealLocMode() {
        // Hiding the indicator ends the in-flight state and allows a new active-position request.
        loadingAVLIV.setVisibility(View.GONE);
    }

    @Override
    public void postPhoneLocation() {
    }

    public class SDKReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                showToast("百度地图key检验错误");
            } else if (s.equals("network error")) {
                showToast("网络异常,请检查网络状况");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_switch_baby_RL:// 宝贝列表
                // The old dropdown is dismissed before a new one is shown, so repeated taps leave
                // one window open.
                if (babyPop != null) {
                    babyPop.dismiss();
                }
                babyPop = ShowView.showPopAsDropDown(babyPopInflater,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, true, v,
                        activity);
                break;
            case R.id.title_mail_IV:// 点击消息标签
                intent2Activity(MessageManagementActivity.class);
                break;
            case R.id.call_phone_RL:// 呼叫手表
                // The guest check runs before any dialing. With no current watch, the call intent
                // is built but never started.
                if (App.currentWatch != null && App.currentWatch.getImei().equals(UrlConstant.tourists)) {
                    showToast("游客身份无法进行此操作");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_CALL);
                if (App.currentWatch != null) {
                    BabyList babyList = App.currentWatch;

                    String babyPhoneNumber = babyList.getUserNo();
                    // Dials only a number of exactly 11 characters; a 10-character number, for
                    // example, shows the toast instead. ACTION_CALL needs the call-phone
                    // permission.
                    if (!babyPhoneNumber.equals("")
                            && babyPhoneNumber.length() == 11) {
                        Uri data = Uri.parse("tel:" + babyPhoneNumber);
                        intent.setData(data);
                        startActivity(intent);// 拨打手表号码
                    } else {
                        showToast("未识别到手表卡号，请稍后再试！");
                    }
                }
                break;
            case R.id.initiative_RL:// 主动定位
                // The visible indicator marks a request in flight, so a second tap while it shows
                // does nothing.
                if(loadingAVLIV.getVisibility()!=View.VISIBLE){
                    loadingAVLIV.setVisibility(View.VISIBLE);
                    activePosition();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the watch id from App and the token read through the main activity. The response body
     * is decoded from bytes before parsing; on failure the indicator is hidden.
     */
    public void activePosition() {
        String device_id = App.currentWatchId;
        String tokenid = SystemTool.getTokenId(AppManager.mainActivity);
        ApiRequest.activePosition(device_id, tokenid,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        showToast("网络异常,请检查网络状况");
                        loadingAVLIV.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        String response = StringUtils
                                .convertStreamToString(new ByteArrayInputStream(
                                        arg2));
                        OnOkActivePosition(response);
                    }
                });
    }

    /**
     * 主动定位
     */
    private void OnOkActivePosition(String response) {
        // A "1" status shows the message and hides the indicator. Any other status asks the bound
        // service to enter polling mode, and the indicator stays up until the exitRealLocMode
        // callback hides it. A JSON parse error is only logged.
        try {
            JSONObject jo = new JSONObject(response);
            String status = jo.getString("status");
            String msg = jo.getString("msg");
            if (status.equals("1")) {
                showToast(msg);
                if(loadingAVLIV.getVisibility()==View.VISIBLE){
                    loadingAVLIV.setVisibility(View.GONE);
                }
            } else if (realLocService != null) {
                realLocService.enterRealLocMode();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
