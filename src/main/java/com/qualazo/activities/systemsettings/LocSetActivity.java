/*
 * Shows and changes the current watch's location mode through three radio buttons. Each time the
 * screen resumes, it fetches the mode for App.currentWatchId and checks the matching button.
 * Tapping a button sends that button's mode to the server at once. The buttons map to the mode
 * strings "0", "2" and "6", and the same mapping is used in both directions, so onGetMode and
 * onClick must change together.
 */
package com.qualazo.activities.systemsettings;

import android.view.View;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.utils.SystemTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: (定位设置)
 */
public class LocSetActivity extends BaseActivity implements View.OnClickListener{

	private RadioButton savingRB;
	private RadioButton safeRB;
	private RadioButton accurateRB;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_locset;
	}

	@Override
	public void initView() {
		setViewAndListener();
	}
	
	@Override
	protected void onResume() {
		// Because this runs on every resume and not only in initView, the checked button is
		// refreshed whenever the user comes back to this screen.
		GetMode();
		super.onResume();
	}
	
	private void GetMode() {
		String device_id = App.currentWatchId;
		String tokenid = SystemTool.getTokenId(this);
		progressDialog.show();
		App.addRequest(ApiRequest.GetMode(device_id,tokenid, new Response.Listener<String>()  { 
			
			@Override
			public void onResponse(String json) {
				progressDialog.dismiss();
				onGetMode(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				progressDialog.dismiss();
				showToast("网络异常,请检查网络状况");
			}
		}), "GetMode");
	}
	
	private void onGetMode(String json) {
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			String status = jo.getString("status");
			if(status.equals("1")) {
				String msg = jo.getString("msg");
				showToast(msg);
			}else {
				JSONObject data = jo.getJSONObject("data");
				String value = data.getString("value");
				// A value other than "0", "2" or "6" checks no button and leaves the previous
				// selection in place.
				switch (value) {
				case "0":
					savingRB.setChecked(true);
					break;
				case "2":
					safeRB.setChecked(true);
					break;
				case "6":
					accurateRB.setChecked(true);
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setViewAndListener() {
		findViewById(R.id.back).setOnClickListener(this);
		savingRB = (RadioButton) findViewById(R.id.saving_RB);
		safeRB = (RadioButton) findViewById(R.id.safe_RB);
		accurateRB = (RadioButton) findViewById(R.id.accurate_RB);
		// Click listeners are used here, not checked-change listeners, so the setChecked calls in
		// onGetMode do not send a mode back to the server.
		savingRB.setOnClickListener(this);
		safeRB.setOnClickListener(this);
		accurateRB.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.saving_RB:
			setMode("0");
			break;
		case R.id.safe_RB:
			setMode("2");
			break;
		case R.id.accurate_RB:
			setMode("6");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Description: (定位模式：标准，精准...)
	 */
	private void setMode(String v) {
		String device_id = App.currentWatchId;
		String tokenid = SystemTool.getTokenId(this);
		progressDialog.show();
		App.addRequest(ApiRequest.SetMode(device_id,tokenid,v, new Response.Listener<String>()  { 
			
			@Override
			public void onResponse(String json) {
				progressDialog.dismiss();
				OnSetMode(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				progressDialog.dismiss();
				showToast("网络异常,请检查网络状况");
			}
		}), "SetMode");
	}
	
	private void OnSetMode(String json) {
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			String status = jo.getString("status");
			// Status "1" shows the server's message, and anything else is reported as success.
			// Either way, the checked button is not changed.
			if(status.equals("1")) {
				String msg = jo.getString("msg");
				showToast(msg);
			}else {
				showToast("设置成功");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
