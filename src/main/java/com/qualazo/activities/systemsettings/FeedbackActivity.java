/*
 * Collects a feedback title, a category and a message, checks them in that order, and submits them
 * to the server; it also links to the earlier-feedback screen. The category radio buttons report
 * through onCheckedChanged, which stores the checked button's text in rbTag, and feedback() sends
 * that text as the type. On a success response the screen shows a thank-you toast and closes. On a
 * failure status it shows the server's message and stays open.
 */
package com.qualazo.activities.systemsettings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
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
 * Description: (意见反馈)
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private EditText msgET;
	private EditText titleET;
	private RadioButton locRB;
	private RadioButton watchRB;
	private RadioButton chargesRB;
	private RadioButton otherRB;
	/**
	 * Text of the most recently checked category button. It stays null until a button is checked.
	 */
	private String rbTag;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	public void initView() {
		setViewAndListener();
	}

	private void setViewAndListener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.feedback_ok_TV).setOnClickListener(this);
		findViewById(R.id.his_feedback_TV).setOnClickListener(this);
		msgET = (EditText) findViewById(R.id.msg_ET);
		titleET = (EditText) findViewById(R.id.title_ET);
		locRB = (RadioButton) findViewById(R.id.loc_RB);
		watchRB = (RadioButton) findViewById(R.id.watch_RB);
		chargesRB = (RadioButton) findViewById(R.id.charges_RB);
		otherRB = (RadioButton) findViewById(R.id.other_RB);
		locRB.setOnCheckedChangeListener(this);
		watchRB.setOnCheckedChangeListener(this);
		chargesRB.setOnCheckedChangeListener(this);
		otherRB.setOnCheckedChangeListener(this);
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
		case R.id.his_feedback_TV:
			intent2Activity(HisFeedbackActivity.class);
			break;
		case R.id.feedback_ok_TV:
			feedback();
			break;

		default:
			break;
		}
	}

	/**
	 * Description: (反馈)
	 */
	private void feedback() {
		String tokenid = SystemTool.getTokenId(this);
		String title = titleET.getText().toString();
		// The checks run in the order title, category, message, and only the first missing one is
		// reported. No request is sent until all three are present.
		if(title.equals("")) {
			showToast("请编写标题内容");
		}else if(!otherRB.isChecked() && !locRB.isChecked() && !chargesRB.isChecked() && !watchRB.isChecked()) {
			showToast("请选择类别");
		}else {
			String type = rbTag;
			String msg = msgET.getText().toString();
			if(msg.equals("")) {
				showToast("请编写反馈内容");
			}else {
				progressDialog.show();
				// Sent as the same fixed value with every submission.
				String platform = "1";
				App.addRequest(ApiRequest.feedback(tokenid,msg,title,type,platform, new Response.Listener<String>()  { 
					
					@Override
					public void onResponse(String json) {
						OnOkFeedBack(json);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
					}
				}), "Submit");
			}
		}
	}
	
	private void OnOkFeedBack(String json) {
		progressDialog.dismiss();
		try {
			JSONObject jo = new JSONObject(json);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			// Status "1" is treated as failure. Any other status closes the screen after the
			// thanks toast.
			if(status.equals("1")) {
				showToast(msg);
			}else {
				showToast("示例手表感谢您的反馈与支持");
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String rbStr = buttonView.getText().toString();
		// The tag is set from the button's text on every change, checked or not. So the getTag
		// calls below always read the tag of the button that just changed.
		buttonView.setTag(rbStr);
		// only the newly selected category counts
		if (!isChecked) {
			return;
		}
		switch(buttonView.getId()) {
		case R.id.loc_RB:
			rbTag = locRB.getTag().toString();
			break;
		case R.id.watch_RB:
			rbTag = watchRB.getTag().toString();
			break;
		case R.id.charges_RB:
			rbTag = chargesRB.getTag().toString();
			break;
		case R.id.other_RB:
			rbTag = otherRB.getTag().toString();
			break;
		}
	}
	
}
