/*
 * Lists the smart alerts stored for the current watch and opens the add screen. The list is
 * fetched in onResume, so it reloads each time the screen comes back into view, including after
 * AddSmartAlertActivity finishes. OnOkGetRemindTime replaces smartAlertList with the server data
 * and attaches a new adapter when there are entries. onClick uses that list's size to cap
 * additions at six.
 */
package com.qualazo.activities.smartalert;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.adapters.SmartAlertAdapter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.smartalert.GetSmartAlertList;
import com.qualazo.datamodel.smartalert.SmartAlert;
import com.qualazo.utils.SystemTool;

import java.util.ArrayList;
import java.util.List;

public class SmartAlertActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the latest server list; it starts empty, so the limit check in onClick passes before
	 * the first reply.
	 */
	private List<SmartAlert> smartAlertList = new ArrayList<SmartAlert>();
	private SmartAlertAdapter smartAlertAdapter;
	private ListView smartAlertLV;
	@Override
	public int getLayoutId() {
		return R.layout.activity_smart_alert;
	}
	@Override
	public void initView() {
		setViewAndListener();
	}
	@Override
	public void initData() {
	}
	private void setViewAndListener() {
		findViewById(R.id.add_smart_alert_RL).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		smartAlertLV = (ListView) findViewById(R.id.smart_alert_LV);
	}
	@Override
	protected void onResume() {
		super.onResume();
		GetRemindTime();
	}
	private void GetRemindTime() {
		progressDialog.show();
		String tokenid = SystemTool.getTokenId(this);
		String device_id = App.currentWatchId;
		App.addRequest(new ApiRequest().getRemindTime(tokenid, device_id, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				progressDialog.dismiss();
				OnOkGetRemindTime(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network error only the dialog is dismissed, and the previous list stays
				// shown.
				progressDialog.dismiss();
			}
		}), "GetRemindTime");
	}
	private void OnOkGetRemindTime(String json) {
		// Status "1" is treated as a failure: its msg is shown and the list is left as it was.
		GetSmartAlertList jsonObj = gson.fromJson(json, GetSmartAlertList.class);
		if (jsonObj.getStatus().equals("1")) {
			showToast(jsonObj.getMsg());
		} else {
			// The shown adapter's list is emptied, and the adapter told so.
			smartAlertList.clear();
			if (smartAlertAdapter != null) {
				smartAlertAdapter.notifyDataSetChanged();
			}
			// From here the field refers to the server's list, not the one the old adapter holds.
			// With zero items no new adapter is set, so the view keeps the emptied one.
			smartAlertList = jsonObj.getData();
			if(smartAlertList.size()==0){
				showToast("亲,没有更多了哦!");
			}else{
				smartAlertAdapter = new SmartAlertAdapter(SmartAlertActivity.this, smartAlertList);
				smartAlertLV.setAdapter(smartAlertAdapter);
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_smart_alert_RL:
			// Six or more existing alerts block adding and show a toast; otherwise
			// AddSmartAlertActivity opens in add mode through the tag extra.
			if(smartAlertList.size()>=6){
				showToast("您添加数量达到上限，您可以修改或删除已存在时间!");
			}else{
			intent.setClass(SmartAlertActivity.this, AddSmartAlertActivity.class);
			intent.putExtra("tag", "添加");
			startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
