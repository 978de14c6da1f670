/*
 * Shows the current watch's saved addresses. Each time the screen resumes it asks the server for
 * the list through the shared request queue, then parses the reply with gson and either shows an
 * empty-state panel or binds a new adapter to the list. The add button opens AddAddressActivity
 * with a "tag" extra, and because the list reloads in onResume, coming back from that screen
 * refreshes it. The reply handler uses the views found in setViewAndListener, so those lookups
 * have to happen before any reply is handled.
 */
package com.qualazo.activities.systemsettings.address;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.adapters.AddressListAdapter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.address.AddressInfo;
import com.qualazo.datamodel.address.GetAddressList;
import com.qualazo.utils.SystemTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理的Activity类
 *
 */
public class AddressManagementActivity extends BaseActivity implements
		View.OnClickListener {

	
	private ListView addressLV;//地址列表
	private AddressListAdapter addressListAdapter;//地址列表适配器
	/**
	 * Each successful reply replaces this list rather than adding to it, so the initial empty list
	 * only stands until the first reply.
	 */
	private List<AddressInfo> addressInfoList = new ArrayList<AddressInfo>();//地址信息列表
	private RelativeLayout noAddressRL;//未添加地址时显示的rl
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_address_management;
	}

	@Override
	public void initView() {
		setViewAndListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in initData means the list loads on first show and again
		// whenever the user returns from adding an address.
		getAddressList();
	}

	/**
	 * 初始化视图
	 */
	private void setViewAndListener() {
		addressLV = (ListView) findViewById(R.id.address_LV);
		
		//添加地址
		findViewById(R.id.add_addres_IV).setOnClickListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);
		noAddressRL = (RelativeLayout) findViewById(R.id.no_address_RL);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_addres_IV:
			intent.setClass(AddressManagementActivity.this, AddAddressActivity.class);
			intent.putExtra("tag", "新建地址");
			startActivity(intent);
			break;
		}
	}
	
	
	/**
	 * 获取地址列表
	 */
	private void getAddressList() {
		progressDialog.show();
		String tokenid = SystemTool.getTokenId(this);
		String device_id = App.currentWatchId;
		// The request is queued under the "GetAddressList" tag, and both callbacks close the
		// progress dialog opened just above.
		App.addRequest(ApiRequest.getAddressList(tokenid,
				device_id, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						OnOkGetAddressList(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						// On a network error the dialog closes and the list keeps whatever it
						// showed before; no message is shown.
						progressDialog.dismiss();
					}
				}), "GetAddressList");
	}

	
	/**
	 * 获取地址列表成功返回数据
	 * @param response
	 */
	private void OnOkGetAddressList(String response) {
		GetAddressList jsonObj = gson.fromJson(response, GetAddressList.class);
		// A status of "1" is treated as failure and only its message is shown; any other status is
		// read as success carrying the address data.
		if (jsonObj.getStatus().equals("1")) {
			showToast(jsonObj.getMsg());
		} else {
			addressInfoList = jsonObj.getData();
			//当列表长度小于1的时候显示没有地址的RL
			if (addressInfoList.size() < 1) {
				noAddressRL.setVisibility(View.VISIBLE);
			}else {
				noAddressRL.setVisibility(View.GONE);
			}
			// A new adapter is built on every reply instead of updating the old one, so the list
			// view always reflects the latest data.
			addressListAdapter = new AddressListAdapter(this,
					addressInfoList);
			addressLV.setAdapter(addressListAdapter);
		} 
	}
	
}
