/*
 * Shows the watches bound to the logged-in account in a list. Each time the screen resumes,
 * getWatchList shows the progress dialog and queues a device-list request tagged "GetDeviceList".
 * The success callback parses the reply with gson and either toasts the server message or builds a
 * fresh adapter from the returned devices. Both the layout's back button and the hardware back key
 * finish this screen and open MainActivity.
 */
package com.qualazo.activities.boundwatch;

import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.MainActivity;
import com.qualazo.R;
import com.qualazo.adapters.BabyWatchSetAdapter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.datamodel.watch.BaseGetDevice;
import com.qualazo.utils.SystemTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子手表设置界面
 */
public class BabyWatchSet extends BaseActivity implements View.OnClickListener {

	/** 列表界面控件 */
	private ListView babyWatchSetLV;
	/** 宝贝列表数据 */
	private List<BabyList> babyListInfo = new ArrayList<BabyList>();
	/** 列表适配器 */
	private BabyWatchSetAdapter babyWatchSetAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_baby_watch_set;
	}

	@Override
	public void initView() {
		// 设置视图
		setViewAndListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another screen fetches the list again and
		// rebuilds it.
		getWatchList();
	}

	/**
	 * 设置视图和监听器
	 */
	private void setViewAndListener() {
		findViewById(R.id.back).setOnClickListener(this);
		babyWatchSetLV = (ListView) findViewById(R.id.babyWatchSet_LV);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 关闭手表设置界面并进入主界面
			finish();
			intent2Activity(MainActivity.class);
			break;
		}
	}

	/**
	 * 获取设备列表
	 */
	private void getWatchList() {
		progressDialog.show();
		String tokenid = SystemTool.getTokenId(this);
		App.addRequest(
				ApiRequest.getDeviceList(tokenid, new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						OnOkGetDeviceList(json);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
					}
				}), "GetDeviceList");
	}

	/**
	 * 获取设备列表成功返回
	 * 
	 * @param json
	 *            网络接口回调数据
	 */
	private void OnOkGetDeviceList(String json) {
		progressDialog.dismiss();
		BaseGetDevice jsonObj = gson.fromJson(json, BaseGetDevice.class);
		// Status "1" is the failure case, and only its message is shown; any other status is read
		// as success.
		if (jsonObj.getStatus().equals("1")) {
			showToast(jsonObj.getMsg());
		} else {
			babyListInfo.clear();
			// The clear above empties the old list object, then the field is pointed at the
			// server's list, which the new adapter then shares.
			babyListInfo = jsonObj.getData().getDevices();
			// 创建适配器并填充列表
			babyWatchSetAdapter = new BabyWatchSetAdapter(this, babyListInfo);
			babyWatchSetLV.setAdapter(babyWatchSetAdapter);
		}
	}

	/**
	 * 点击手机的返回按钮
	 */
	@Override
	public void onBackPressed() {
		finish();
		intent2Activity(MainActivity.class);
		super.onBackPressed();
	}
}
