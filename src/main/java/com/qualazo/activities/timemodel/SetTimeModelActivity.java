/*
 * Shows the silence times of the current watch and opens AddTimeActivity to add one. Every
 * onResume fetches the list through App.addRequest, so returning from the add or edit screen
 * refreshes it. The reply is parsed with gson into GetSilenceTime, and a new SilenceTimeAdapter is
 * set on the ListView. The "tag" extra picks the title. The add button allows at most six entries
 * and only for admins.
 */
package com.qualazo.activities.timemodel;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.adapters.SilenceTimeAdapter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.disturb.GetSilenceTime;
import com.qualazo.datamodel.disturb.SilenceTimeList;
import com.qualazo.utils.SystemTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 静音时间列表界面
 */
public class SetTimeModelActivity extends BaseActivity implements View.OnClickListener {

	// 模式名称: 免打扰 防脱落 定时定位

	private String whoAreYou = "";
	//静音时间列表
	private ListView muteLV;
	//添加静音时间
	private ImageView addMuteTimeIV;
	// 标题名称
	private TextView titleNameTV;
	// 标题左边按钮
	private ImageView titleLeftIV;
	//静音时间适配器
	private SilenceTimeAdapter silenceTimeAdapter;
	//静音时间列表数据集合
	private List<SilenceTimeList> silenceTimeLists = new ArrayList<SilenceTimeList>();
	
	@Override
	public int getLayoutId() {

		return R.layout.activity_timemodel;
	}

	@Override
	public void initView() {

		setViewAndListener();

	}
	
	@Override
	protected void onResume() {
		
		// 获取静音时间(显示列表)
		getSilenceTime();
		// Fetching in onResume covers both the first display and every return from another screen.
		super.onResume();
	}

	/**
	 * 获取静音时间 
	 */
	private void getSilenceTime(){
		
		// The dialog is dismissed on both the success and error paths.
		progressDialog.show();
		String tokenid = SystemTool.getTokenId(this);
		String device_id = App.currentWatchId;
		
		
        App.addRequest(ApiRequest.getSilenceTime(tokenid, device_id, new Response.Listener<String>(){

			@Override
			public void onResponse(String jsons) {
				
				OnOkGetSilenceTime(jsons);
				
			}

        }, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				progressDialog.dismiss();
				showToast("网络异常,请检查网络状况");
				// A failed load closes the screen instead of showing an empty or stale list.
				finish();
			}

        }), "GetSilenceTime");

	}

	/**
	 * 静音时间列表响应
	 * @param jsons
	 */
	private void OnOkGetSilenceTime(String jsons) {
		
		progressDialog.dismiss();

        GetSilenceTime jsonObj = gson.fromJson(jsons, GetSilenceTime.class);
        
        // Status "1" carries a server message; the list already shown is left unchanged.
        if (jsonObj.getStatus().equals("1")) {
        	
        	showToast(jsonObj.getMsg());
        	
		} else{
           
			//先清楚之前的集合数据，不然会重复的
			if (silenceTimeLists != null) {
				silenceTimeLists.clear();
			}
			// The shown adapter's list is emptied, and the adapter told so.
			if (silenceTimeAdapter != null) {
				silenceTimeAdapter.notifyDataSetChanged();
			}
			
			// The list is replaced by the server data. If that data is null, the old adapter stays
			// attached and shows the list emptied just above.
			silenceTimeLists = jsonObj.getData();
			//静音时间列表
			if(silenceTimeLists!=null){
				
				// A new adapter is built on each successful load and bound to the new list.
				silenceTimeAdapter = new SilenceTimeAdapter(this, silenceTimeLists);
				muteLV.setAdapter(silenceTimeAdapter);
				
			}
			
        }
	}

	/**
	 * 初始化 view 和 添加监听器
	 */
	private void setViewAndListener() {

		// 获取Intent对象
		Intent intent = getIntent();
		if (intent.hasExtra("tag")) {

			whoAreYou = intent.getStringExtra("tag");
			// 判断用得是哪个模式
			whoAreYou = whoAreYou(whoAreYou);
		}

		// 标题名称
		titleNameTV = (TextView) findViewById(R.id.title_name);
		titleNameTV.setText(whoAreYou);

		titleLeftIV = (ImageView) findViewById(R.id.back);
		titleLeftIV.setOnClickListener(this);
		
		muteLV = (ListView) findViewById(R.id.mute_LV);
		
		addMuteTimeIV = (ImageView) findViewById(R.id.add_mute_time_IV);
		addMuteTimeIV.setOnClickListener(this);
		
	}
	
	
	@Override
	public void initData() {
		
	}

	// 判断是哪个模式
	private String whoAreYou(String tag) {

		String name = "";

		if (tag.equals("免打扰")) {

			return "免打扰";

		} else if (tag.equals("防脱落")) {

			return "防脱落";

		} else if (tag.equals("定时定位")) {

			return "定时定位";
		}

		return name;

	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {

		// 返回按钮
		case R.id.back:

			finish();

			break;
			
		//添加静音时间
		case R.id.add_mute_time_IV:
			
			// Caps the list at six entries; a null list skips the cap.
			if(silenceTimeLists!=null&&silenceTimeLists.size()>=6){
				
				showToast("您添加数量达到上限，您可以修改或删除已存在时间!");
			}else{
				// Only a user whose App.isAdmin is "1" can open the add screen.
				if(App.isAdmin.equals("1")){
					
					intent.setClass(this, AddTimeActivity.class);
					// The "添加" tag makes AddTimeActivity start in add mode with wheels at 00:00.
					intent.putExtra("tag", "添加");
					startActivity(intent);
					
				}else{
					
					showToast("只有管理员可进行此操作");
				}
			}
			
			break;

		default:
			break;
		}

	}

}
