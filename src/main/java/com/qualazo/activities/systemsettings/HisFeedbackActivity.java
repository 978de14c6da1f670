/*
 * Fetches the user's past feedback when the screen is built and shows it in a list. A success
 * response replaces the list and attaches a new adapter. A failure status or a network error only
 * shows a toast and leaves the list without an adapter.
 */
package com.qualazo.activities.systemsettings;

import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.adapters.HisFeedbackAdapter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.feedback.Feedback;
import com.qualazo.datamodel.feedback.GetFeedbackList;
import com.qualazo.utils.SystemTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: (历史反馈)
 */
public class HisFeedbackActivity extends BaseActivity implements View.OnClickListener{

	private ListView hisFeedbackLV;
	private HisFeedbackAdapter mHisFeedbackAdapter;
	/**
	 * Starts empty. On success the server's data replaces it; nothing is appended.
	 */
	private List<Feedback> feedbackList = new ArrayList<Feedback>();
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_his_feedback;
	}

	@Override
	public void initView() {
		// The views are bound before the request, so hisFeedbackLV exists when the response
		// arrives.
		setViewAndListener();
		GetFeedbackList();
	}
	
	/**
	 * Description: (反馈列表)
	 */
	private void GetFeedbackList() {
		progressDialog.show();
		String tokenid = SystemTool.getTokenId(this);
		App.addRequest(ApiRequest.getFeedbackList(tokenid, new Response.Listener<String>()  { 
			
			@Override
			public void onResponse(String json) {
				// The dialog is dismissed before parsing, so a parse failure cannot leave it
				// showing.
				progressDialog.dismiss();
				OnOkGetFeedbackList(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				progressDialog.dismiss();
				showToast("网络异常,请检查网络状况");
			}
		}), "GetFeedbackList");
	}
	
	private void OnOkGetFeedbackList(String json) {
		GetFeedbackList objJson = gson.fromJson(json, GetFeedbackList.class);
		String status = objJson.getStatus();
		// Status "1" means failure and shows the server's message. Other values are taken as
		// success.
		if(status.equals("1")) {
			String msg = objJson.getMsg();
			showToast(msg);
		}else {
			feedbackList = objJson.getData();
			mHisFeedbackAdapter = new HisFeedbackAdapter(HisFeedbackActivity.this, feedbackList);
			hisFeedbackLV.setAdapter(mHisFeedbackAdapter);
		}
	}

	/**
	 * Description: (设置各种监听)
	 */
	private void setViewAndListener() {
		findViewById(R.id.back).setOnClickListener(this);
		hisFeedbackLV = (ListView) findViewById(R.id.his_feedback_LV);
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

		default:
			break;
		}
	}
	
}
