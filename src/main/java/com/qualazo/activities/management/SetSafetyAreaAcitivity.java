/*
 * Lets the user place a circular geofence on a Baidu map for the current watch and send it to the
 * server, either as a new fence or as an edit of the home, school or custom fence passed in the
 * Intent. The Intent's "tag" extra picks the mode, and initMap fills the name, address, centre and
 * radius from the passed fence or falls back to the watch's last coordinates. Map gestures,
 * address searches and the seek bar change currentPt or fanwei and redraw the circle through
 * circleOver. Finished map moves, successful searches and initMap reverse geocode the centre, and
 * the result becomes nowAddress. Submitting needs a centre, a resolved address and a radius above
 * 50, then queues a request through App.addRequest, whose success handler closes the screen.
 */
package com.qualazo.activities.management;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.fence.GetDeviceFenceList;
import com.qualazo.utils.BaiduMapUtils;
import com.qualazo.utils.LocationAdapter;
import com.qualazo.utils.SystemTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own geocoder callback, so results from the
 * mSearch it creates come back to onGetGeoCodeResult and onGetReverseGeoCodeResult here.
 */
public class SetSafetyAreaAcitivity extends BaseActivity implements View.OnClickListener,OnGetGeoCoderResultListener{
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationAdapter locationAdapter;
    private ImageView titleLeftIV,fenceMulchIV;// 返回按钮图片
    private TextView titleName, searchOkTV,areaAddressTV;// title名字
    private GeoCoder mSearch = null;// 搜索模块，也可去掉地图模块独立使用
    private BitmapDescriptor bdIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.ic_maps_indicator_search_position);
    private EditText areaNameET, searchET; // 区域名称
    private SeekBar seekbarSB;
    /**
     * Radius in metres, read both by circleOver for drawing and by the submit methods as the
     * radius string; initMap overwrites it from an existing fence and the seek bar overwrites it
     * on every change.
     */
    private int fanwei = 100;  // 设置圆的半径
    private LocationClient mLocationClient;
	/**
	 * Only the fence matching the tag is read from the Intent; the other two stay null and are
	 * only touched in the branch for their own tag.
	 */
	private GetDeviceFenceList fence, homeFence,schoolFence;
	private String nowAddress;// 当前的位置
	private LinearLayout searchLL;
	/**
	 * Mode from the Intent's "tag" extra. When absent it stays empty, the title is left unset, and
	 * on submit no branch matches, so nothing is sent.
	 */
	private String whoAreYou = "";
	/**
	 * Written by every map status callback, by a successful search and by initMap; the submit
	 * methods send its latitude and longitude.
	 */
	private LatLng currentPt;// 地图的中心 
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Latest fix from the location client; only its city is read, to limit address searches to
	 * that city.
	 */
	private BDLocation nowLocation = new BDLocation();
    
    @Override
    public int getLayoutId()
    {
        return R.layout.activity_set_safety_area;
    }

    /**
     * Only onProgressChanged reacts; it reads the value back from seekbarSB rather than using the
     * progress argument.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar,
				int progress,boolean fromUser) {
			// fanwei is stored before any check, so a value below 50 still becomes the radius for
			// later redraws and for submit, where anything of 50 or less is refused.
			fanwei = seekbarSB.getProgress();
			if (currentPt==null) {
				showToast("请先点击地图定位设置");
			}else {
				// Example: progress 30 shows the warning and leaves the circle as it was; progress
				// 120 zooms to level 17 and redraws a 120 m circle.
				if (fanwei < 50) {
					showToast("不能设置小于50m");
				}else {
					// Above 400 the map zooms out to 16; from 300 to 400, or at exactly 50,
					// neither zoom call runs and the current level stays.
					if (fanwei>400) {
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
					}
					if (fanwei<300 && fanwei>50) {
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
					}
					
					circleOver(currentPt);
					showToast("您选的范围是: " + seekbarSB.getProgress() + " m");
				}
			}
						
		}
	};
	
	@Override
	public void initView()
	{
		// Runs the whole setup chain: init, then setViewAndListener, then initMap.
		init();
	}

	private void init()
	{
		setViewAndListener();
	}

	/**
	 * Views are bound before initMap runs, because initMap writes to titleName, areaNameET,
	 * areaAddressTV and seekbarSB.
	 */
	private void setViewAndListener()
	{
		// 返回按钮
		titleLeftIV = (ImageView) findViewById(R.id.area_back);
		titleLeftIV.setOnClickListener(this);
		// seekbar
		seekbarSB = (SeekBar) findViewById(R.id.seekbar_SB);
		seekbarSB.setOnSeekBarChangeListener(seekBarChangeListener);
		// 标题名称
		titleName = (TextView) findViewById(R.id.title_name);
		// 确定按钮
		findViewById(R.id.area_ok_TV).setOnClickListener(this);
		areaNameET = (EditText) findViewById(R.id.area_name_ET);// 区域名称
		areaAddressTV = (TextView) findViewById(R.id.area_address_TV);
		findViewById(R.id.search_RL).setOnClickListener(this);
		searchLL = (LinearLayout) findViewById(R.id.search_LL);
		searchOkTV = (TextView) findViewById(R.id.search_ok_TV);
		// 确定按钮
		searchOkTV.setOnClickListener(this);
		searchET = (EditText) findViewById(R.id.search_ET);
		fenceMulchIV = (ImageView) findViewById( R.id.fence_mulch_IV );
		// 地图
		initMap();

	}

	/**
	 * Reads the mode first, then creates the geocoder and map, then centres. The centring steps
	 * call mSearch and circleOver, which need mSearch and mBaiduMap to exist. The location client
	 * starts last.
	 */
	private void initMap()
	{
	    Intent intent = getIntent();
	    if ( intent.hasExtra("tag") )                 // 判断从哪个界面跳的
	    {
	        whoAreYou = intent.getStringExtra("tag");
	    }
	    
	    String name =  "" ;   // 围栏名称
	    String address = "" ; // 围栏地址
	    String lat = "";      // 围栏坐标(lat,lng)
	    String lng = "";
	    String radius = "";   // 围栏半径

	    // Each known tag loads its own fence extra. The add mode loads none, so address stays
	    // empty and the watch position is used further down.
	    if (!whoAreYou.equals("")) {
	        if (whoAreYou.equals("添加")) {
	            titleName.setText("添加安全区域");
            }
	        if (whoAreYou.equals("家")) {
	            titleName.setText("家");
	            homeFence = (GetDeviceFenceList) intent.getSerializableExtra("home");
	            name = "家";
	            areaNameET.setText( name );
	            address = homeFence.getAddress();
	            lat = homeFence.getLat();
	            lng = homeFence.getLng();
	            radius = homeFence.getRadius();
            }
	        if (whoAreYou.equals("学校")) {
	            titleName.setText("学校");
	            schoolFence = (GetDeviceFenceList) intent.getSerializableExtra("school");
	            name = "学校";
	            areaNameET.setText( name );
	            address = schoolFence.getAddress();
                lat = schoolFence.getLat();
                lng = schoolFence.getLng();
                radius = schoolFence.getRadius();
            }
	        // The custom mode leaves the title unset and takes the name from the fence; the name
	        // field stays editable for it.
	        if (whoAreYou.equals("自定义")) {
	            fence = (GetDeviceFenceList) intent.getSerializableExtra("fence");
	            name = fence.getName();
	            address = fence.getAddress();
	            lat = fence.getLat();
                lng = fence.getLng();
                radius = fence.getRadius();
	    	}
        }
	    
		// 设置地图属性
        mSearch = GeoCoder.newInstance();
        // Both forward and reverse geocode results are delivered to this activity's callbacks.
        mSearch.setOnGetGeoCodeResultListener( this );
		mMapView = (MapView) findViewById(R.id.safety_area_MV);
		mBaiduMap = mMapView.getMap();
		locationAdapter = new LocationAdapter(this, mMapView );

		// 隐藏比例尺和缩放控件
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
        // 设置地图缩放级别
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		// 隐藏百度的logo
		BaiduMapUtils.removeBaiduMapIcon(mMapView);
        // Map click and status listeners are attached here, before the centring below. From then
        // on every status change moves currentPt.
        initMapListener();
		// A non-empty address centres on the stored fence. A null address or an empty one falls
		// back to the watch's last known coordinates.
		if (!"".equals(address)) {
		    if (address != null) {// 有坐标
		        areaNameET.setText( name );
		        areaAddressTV.setText( address );
		        // 设置中心点
		        double latD = Double.valueOf( lat );  
		        double lngD = Double.valueOf( lng );
		        LatLng fencePoint = new LatLng( latD, lngD);
                // nowAddress is set only when a reverse-geocode result arrives. Until then it is
                // null and submit is refused; it is the address sent on submit.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(  fencePoint ));  // 把坐标换成 中文地址
		        currentPt = fencePoint;  //地图的中心
                fanwei = Integer.valueOf( radius );
                // If the value differs from the current progress, setProgress triggers
                // onProgressChanged. currentPt is already set by then, so that path redraws and
                // shows the range toast.
                seekbarSB.setProgress( fanwei );
                circleOver( fencePoint );
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng( fencePoint );
                mBaiduMap.animateMapStatus(u, 1000);
            } else {
                // No circle is drawn in this branch; the first circle appears on the next map
                // status change or seek bar change.
                locationAdapter.locate( App.currentWatch, false );
                double latC = Double.valueOf( App.currentWatch.getCurLat() );
                double lngC = Double.valueOf( App.currentWatch.getCurLng() );
                LatLng cLatLng = new LatLng( latC, lngC );
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location( cLatLng ));  // 把坐标换成 中文地址
                currentPt = cLatLng;
            }
		} else {
		    // 以学生最后坐标为中心点
            locationAdapter.locate(App.currentWatch, false);
            double latC = Double.valueOf(App.currentWatch.getCurLat());
            double lngC = Double.valueOf(App.currentWatch.getCurLng());
            LatLng cLatLng = new LatLng(latC, lngC);
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(cLatLng));  // 把坐标换成 中文地址
            currentPt = cLatLng;
		}
		
		// The name is editable only in the add and custom modes. Home and school keep their fixed
		// names, which editorHomeArea takes from whoAreYou rather than from the field.
		if ( !whoAreYou.equals("添加") && !whoAreYou.equals("自定义") ) {
		    areaNameET.setFocusable( false );
		    areaNameET.setFocusableInTouchMode( false );
        }

        // The location client feeds myListener, which only refreshes nowLocation for search; it is
        // stopped in onDestroy.
        mLocationClient = new LocationClient( this );     // 声明LocationClient类
		mLocationClient.registerLocationListener( myListener );    // 注册监听函数
		LocationClientOption option = new LocationClientOption();  // 配置定位 SDK 参数		
        option.setOpenGps( true );                               // 打开gps
        option.setCoorType( "bd09ll" );                        // 设置坐标类型,高精度的bd09ll
        option.setIsNeedAddress( true ); 
        mLocationClient.setLocOption( option ); 
        mLocationClient.start();
	}

	// 监听地图中心点
    private void initMapListener(){
        // A tap only pans the map to the tapped point; the centre itself is updated by the
        // status-change listener below as the map moves.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
            
            @Override
            public void onMapClick(LatLng point) {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                mBaiduMap.animateMapStatus(u, 1000);
                
            }
        });
        
       // Start and intermediate changes only move the circle with the map centre. Reverse
       // geocoding runs only when a move finishes, so a drag does not fire a lookup on every
       // frame.
       mBaiduMap.setOnMapStatusChangeListener( new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                currentPt = status.target;
                circleOver(currentPt);
                //显示地图中心点的新地址
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().
                        location(currentPt));
            }
            
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                currentPt = status.target;
                circleOver( currentPt );
            }
            
            @Override
            public void onMapStatusChange(MapStatus status) {
                currentPt = status.target;
                circleOver(currentPt);
                
            }
        });
    }

    /**
     * Nothing to load; all input comes from the Intent in initMap.
     */
    @Override
    public void initData()
    {

    }
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.area_back :
				finish();
				break;
			case R.id.area_ok_TV :  //确定按钮
			    progressDialog.show();
			    // Home, school and custom all use editorHomeArea, which picks the matching fence's
			    // id and status; any other tag sends nothing.
			    if ( whoAreYou.equals("添加") ) {  //添加
					addSafetyArea();  //添加方法
				}else if ( whoAreYou.equals("家") || whoAreYou.equals("学校") ) {   //家和学校
					editorHomeArea();  
				}else if (whoAreYou.equals("自定义") ) {   //自定义
					editorHomeArea();  //编辑方法
				}
			    progressDialog.dismiss();
				break;
			case R.id.search_RL :   //搜索
				// Only shows the search bar; a successful search hides it again.
				searchLL.setVisibility( View.VISIBLE);
				break;
			case R.id.search_ok_TV:
			    progressDialog.show();
			    // The keyword is geocoded within the city of the latest location fix. The dialog
			    // stays open until onGetGeoCodeResult dismisses it, unless the keyword is empty.
			    String searchStr = searchET.getText().toString();   //搜索的关键词
			    if ( searchStr.equals("") ) {
			        progressDialog.dismiss();
                    showToast("搜索内容不能为空");
                }else {
                    if (nowLocation != null) {  // 有效定位
                        String city = nowLocation.getCity();    // 当前地址的城市
                        mSearch.geocode(new GeoCodeOption().city( city ).address( searchStr ));
                    }   
                }
				break;
			default :
				break;
		}
	}
	
	/**
     * 编辑家、学校和自定义的区域
     */
	private void editorHomeArea()
    {
        // The default name is the tag itself, so home and school fences are sent with their fixed
        // names.
        String name = whoAreYou;
        String tokenid = SystemTool.getTokenId(this);
        // Checks run in order: centre and resolved address, then radius, then, for custom only, a
        // non-empty name. The first failure shows a toast and sends nothing.
        if ( currentPt == null || nowAddress == null) {
            showToast("请点击地图定位围栏中心");
        }else {
            String lat = String.valueOf( currentPt.latitude );
            String lng = String.valueOf( currentPt.longitude );
            
            // Example: fanwei 50 is refused; 51 is accepted and sent as "51".
            if (fanwei <= 50) {
                showToast("围栏半径不能小于50m");
            } else {
                String fanweiStr = String.valueOf( fanwei );
                String fence_id = "";
                String status = "";
                // The id and status of the fence passed in are sent unchanged together with the
                // new name, radius, address and coordinates.
                if ( whoAreYou.equals("家") ) {
                    fence_id = homeFence.getId();
                    status = homeFence.getStatus();
                } else if ( whoAreYou.equals("学校") ) {
                    fence_id = schoolFence.getId();
                    status = schoolFence.getStatus();
                } else if ( whoAreYou.equals("自定义") ) {
                    fence_id = fence.getId();
                    status = fence.getStatus();
                    String areaName = areaNameET.getText().toString();
                    if ( areaName.equals("") ) {
                        showToast("请编辑围栏名称");
                        return;
                    }else {
                        name = areaName;
                    }
                }

                // The success body goes to OnOkSetDeviceFence; a network error only shows a toast
                // and leaves the screen open.
                App.addRequest(
                        ApiRequest.setDeviceFence(tokenid, name, fanweiStr,
                                nowAddress, lat, lng, fence_id, status,
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String json)
                                    {
                                        OnOkSetDeviceFence( json );
                                    }
                                },
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error)
                                    {
                                        showToast("网络异常,请检查网络状况");
                                    }
                                }), "SetDeviceFence");
            }
        }
    }
	
	/**
     * 修改完成后
     */
    private void OnOkSetDeviceFence(String json)
    {
        // Status "1" shows the server's msg and keeps the screen open; any other status shows
        // success and closes. A body that is not JSON, or lacks status or msg, only prints the
        // stack trace and shows no toast.
        try {
            
            JSONObject jo = new JSONObject( json );
            String status = jo.getString("status");
            String msg = jo.getString("msg");
            
            if ( status.equals("1") ) {
                showToast( msg );
            }else {
                showToast("围栏修改成功");
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }

    /**
     * 添加围栏
     */
	private void addSafetyArea()
	{
		// Checks run in order: non-empty name, then a centre and resolved address, then a radius
		// above 50. Unlike an edit, the request carries App.currentWatchId instead of a fence id.
		String areaNameStr = areaNameET.getText().toString();
		if (areaNameStr.equals("")) {
			showToast( "请编辑围栏名称" );
		}else{
		    
            String tokenid = SystemTool.getTokenId(this);
            if ( currentPt == null || nowAddress == null ) {
                showToast( "请点击地图定位围栏中心" );
            }else{
                String lat = String.valueOf( currentPt.latitude );
                String lng = String.valueOf( currentPt.longitude );
                String device_id = App.currentWatchId;
                if (fanwei <= 50) {
                    showToast("围栏半径不能小于50m");
                } else {
                    String fanweiStr = String.valueOf( fanwei );
                    
                    App.addRequest(
                            ApiRequest.addDeviceFence(tokenid, areaNameStr, fanweiStr,
                                    nowAddress, lat, lng, device_id,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String json)
                                        {
                                            OnOkaddDeviceFence( json );                                            
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error)
                                        {
                                            
                                        }
                                    }), "AddDeviceFence");
                }
            }
		}
	
	}

	@Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
	    // The dialog from the search button is dismissed first, so it closes even when the result
	    // is null.
	    if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result == null) {
            return;
        }
        // Any error, not found among them, is a failure here.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("没有找到所查街道");
        } else {
            // 把搜索到的坐标显示到地图上
            double lat = result.getLocation().latitude;
            double lng = result.getLocation().longitude;
            LatLng geo = new LatLng(lat, lng);
            // The centre is set and the circle drawn here, then the map pans. The reverse geocode
            // turns the found point into nowAddress, so the address sent is the lookup's result,
            // not the typed keyword.
            currentPt = geo;
            circleOver( geo );
            // 将地图移到搜索到的位置
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng( geo);
            mBaiduMap.animateMapStatus(u, 1000);
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));  // 把坐标换成 中文地址
            searchLL.setVisibility(View.GONE);
        }
    }

    /**
     * 网络请求完成后
     */
    private void OnOkaddDeviceFence(String json)
    {
        // Reads the response the same way as OnOkSetDeviceFence: status "1" shows msg and stays;
        // anything else reports success and closes.
        try {
            JSONObject jo = new JSONObject( json );
            String status = jo.getString("status");
            String msg = jo.getString("msg");
            
            if ( status.equals("1") ) {
                showToast( msg );
            }else {
                showToast("围栏添加成功");
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all overlays first, so at most one circle is on the map. The radius is fanwei at call
     * time, which is why the seek bar stores fanwei before redrawing.
     */
    private void circleOver( LatLng point ) {
        mBaiduMap.clear();
        mBaiduMap.setMyLocationEnabled(true);
       OverlayOptions circle =  new CircleOptions().fillColor(0x3300c8ff)
               .center(point)
               .stroke(new Stroke(2,0xaaaaaa))
               .radius(fanwei);
       mBaiduMap.addOverlay(circle);
    }
    
    // 地址解析器二,,显示详细地址
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // The address shown is the address submitted; a failed lookup leaves none.
        nowAddress = result == null || result.error != SearchResult.ERRORNO.NO_ERROR ? null : result.getAddress();
        // A failed lookup clears the label, and both submit paths refuse until a later lookup
        // succeeds.
        areaAddressTV.setText(nowAddress);
    }
    
    /**
     * 监听百度定位的类
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix replaces nowLocation; the search button is its only reader, and it uses
            // only the city.
            nowLocation = location;
        }
       
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		// The MapView gets each lifecycle call alongside the activity.
		mMapView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Stops the location client and releases the geocoder, both created in initMap.
		mLocationClient.stop();
		mSearch.destroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

}
