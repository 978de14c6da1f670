/*
 * Collects a phone number and an SMS code, asks the server to send a code, and then submits both
 * in a bind request. A Handler-driven countdown swaps the send button for a seconds label while
 * the code is pending. When the screen is opened with a "tag" extra, a successful bind also saves
 * the number to the contact in friendsInfo and returns it to the caller. Otherwise it opens
 * RelationActivity with the number. Every server reply is JSON with "status" and "msg"; status "1"
 * means failure and shows msg, and any other status counts as success.
 */
package com.qualazo.activities.boundwatch;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.friendslist.FriendsInfo;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;

import java.io.ByteArrayInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号码,以及短信验证码
 * 
 */
public class ValidationPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView nextStepTV, sendVerificationCodeTV, timerTV;
	private EditText phoneET, verificationNumET;
	/**
	 * Start of the countdown in seconds; the handler also uses it as the upper bound of the values
	 * it displays.
	 */
	private int totalTime = 60;
	private String whoAreYou = "";
	private FriendsInfo friendsInfo;	// 联系人信息对象
	
	/**
	 * 更新计时器
	 */
	private Handler defaultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Values from 1 to totalTime show the label, so what=60 shows "60秒". The final
			// message, what=0, restores the send button. The handler belongs to the thread that
			// built the activity, so the timer thread's messages update views there.
			if (msg.what > 0 && msg.what <= totalTime) {
				sendVerificationCodeTV.setVisibility(View.GONE);
				timerTV.setVisibility(View.VISIBLE);
				timerTV.setText(String.valueOf(msg.what) + "秒");
			} else {
				sendVerificationCodeTV.setVisibility(View.VISIBLE);
				timerTV.setVisibility(View.GONE);
			}
			// Returning false lets the Handler's own handleMessage run as well, and that method
			// does nothing here.
			return false;
		}
	});

	@Override
	public int getLayoutId() {
		return R.layout.activity_validation_phone;
	}

	@Override
	public void initView() {
		setViewAndListener();
	}
	
	/**
	 * 设置控件，以及监听事件
	 */
	private void setViewAndListener() {
		nextStepTV = (TextView) findViewById(R.id.next_step_TV);
		nextStepTV.setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);

		sendVerificationCodeTV = (TextView) findViewById(R.id.send_verification_code_TV);
		sendVerificationCodeTV.setOnClickListener(this);

		timerTV = (TextView) findViewById(R.id.timer_TV);

		phoneET = (EditText) findViewById(R.id.phone_ET);
		verificationNumET = (EditText) findViewById(R.id.verificationNum_ET);
		
		getDataInfo();
	}

	/**
	 * 获得上一个Activity传过来的数据
	 */
	private void getDataInfo() {
		Intent intent = getIntent();
		// Without "tag", the button keeps its layout text and whoAreYou stays empty, so a
		// successful bind leads to RelationActivity.
		if (intent.hasExtra("tag")) {
			nextStepTV.setText("保存");
			whoAreYou = intent.getStringExtra("tag");
			friendsInfo = (FriendsInfo) intent.getSerializableExtra("friendsInfo");
		}
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.next_step_TV:
			// The edit path skips validateForm, so the field values go to the server unchecked.
			if (whoAreYou.equals("编辑联系人")) { //编辑联系人时直接绑定，绑定成功后再保存联系人信息
				bindingValidate();
			} else {
				if (validateForm()) { // 全部不为空，并且符合手机号码格式
					bindingValidate();
				}
			}
			break;
		case R.id.send_verification_code_TV:
			// getAuthCode returns true as soon as the request is queued, so the countdown starts
			// before the server has answered.
			if (getAuthCode()) { // 获取验证码
				final Timer timer = new Timer();
				TimerTask smsTask = new TimerTask() {
					@Override
					public void run() {
						// Sends totalTime + 1 messages, 60 down to 0, one second apart: about 61
						// seconds in all. Leaving the screen ends the count, and the timer's
						// thread with it.
						for (int count = totalTime; count >= 0 && !isFinishing(); count--) {
							Message msg = new Message();
							msg.what = count;
							defaultHandler.sendMessage(msg);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						timer.cancel();
					}
				};
				// A delay of 0 starts the countdown at once on the timer's background thread, so
				// the one-second sleeps never block the UI.
				timer.schedule(smsTask, 0);
			}
			break;
		}
	}
	
	/**
	 * 绑定手机验证
	 */
	private void bindingValidate() {
		String tokenid = SystemTool.getTokenId(this);
		String mobile = phoneET.getText().toString();
		String authcode = verificationNumET.getText().toString();
		// Each callback dismisses the dialog; on success, OnOkBindingValidate dismisses it before
		// parsing.
		progressDialog.show();
		
		App.addRequest(
				ApiRequest.bindingValidate(tokenid, mobile, authcode, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ValidationPhoneActivity.this.OnOkBindingValidate(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
					}
				}), "BindingValidate");
	}
	
	/**
	 * 绑定验证手机回调
	 * @param response
	 */
	private void OnOkBindingValidate(String response) {
		try {
			progressDialog.dismiss();
			JSONObject jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			
			// Only "1" is treated as failure, so any other status, including an unexpected one,
			// continues the flow.
			if (status.equals("1")) {
				showToast(msg);
			} else {
				Intent intent = new Intent();
				String phoneStr = phoneET.getText().toString();
				intent.putExtra("phone", phoneStr);
				if (!whoAreYou.equals("编辑联系人")) { //判断是不是“编辑联系人”过来的
					intent.setClass(this, RelationActivity.class);
					startActivity(intent);
				} else {
					// The edit path depends on friendsInfo, which is set only when the intent
					// carried "tag".
					editContact();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 编辑联系人
	 */
	private void editContact() {
		progressDialog.show();
		String tokenid = SystemTool.getTokenId(this);
		String phone = phoneET.getText().toString();
		String contact_id = friendsInfo.getContact_id();
		String nickName = friendsInfo.getNickname();
		
		// The number is read from the field again, and the nickname is reused from friendsInfo;
		// the first argument is passed as null.
		ApiRequest.editContact(null, phone, nickName, contact_id, tokenid, 
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The response bytes are turned into text before parsing. The dialog is closed
					// first, so the toast or finish happens with no dialog showing.
					String response = StringUtils.convertStreamToString(new ByteArrayInputStream(responseBody));
					progressDialog.dismiss();
					OnOkEditContact(response);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					progressDialog.dismiss();
					showToast("网络异常,请检查网络状况");
				}
		});
	}
	
	/**
	 * 编辑联系人回调
	 * @param response
	 */
	private void OnOkEditContact(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			if (jo.getString("status").equals("1")) {
				String msg = jo.getString("msg");
				showToast(msg);
			} else { // 保存成功后返回跳转到上一个页面
				Intent intent = new Intent();
				String phone = phoneET.getText().toString();
				intent.putExtra("phone", phone);
				// The caller receives the new number under "phone".
				setResult(RESULT_OK, intent);
				this.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取验证码
	 */
	private boolean getAuthCode() {
		// A failed check marks the phone field with an error and returns false, so no request is
		// sent and no countdown starts.
		if (!validateMobile()) {
			return false;
		}
		
		String mobile = phoneET.getText().toString();
		progressDialog.show();
		
		App.addRequest(
				ApiRequest.GetAuthCode(mobile, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ValidationPhoneActivity.this.OnOkGetAuthCode(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
					}
				}), "GetAuthCode");
		return true;
	}
	
	/**
	 * 获取验证码回调
	 * @param response
	 */
	private void OnOkGetAuthCode(String response) {
		try {
			progressDialog.dismiss();
			JSONObject jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			// Follows the same status rule as binding: "1" shows the server's msg, and anything
			// else shows a fixed success toast.
			if (status.equals("1")) {
				showToast(msg);
			} else {
				showToast("验证码发送成功");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对整个表单数据进行验证
	 * @return true &nbsp; 通过验证<br>
	 *         false  &nbsp; 未通过验证
	 */
	private boolean validateForm() {
		// Stays false unless both checks pass. The number is checked first, so an empty code is
		// flagged only once the number is valid.
		boolean isCorrect = false;
		String verificationNumStr = verificationNumET.getText().toString();
		if (validateMobile()) {
			if (StringUtils.isEmpty(verificationNumStr)) {
				verificationNumET.setError(SystemTool.getSpannableErrorString("验证码不能为空"));
			} else {
				isCorrect = true;
			}
		}
		return isCorrect;
	}
	
	/**
	 * 手机号格式验证
	 * @return true &nbsp; 通过验证<br>
	 *         false  &nbsp; 未通过验证
	 */
	private boolean validateMobile() {
		boolean isCorrect = false;
		String mobile = phoneET.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			phoneET.setError(SystemTool.getSpannableErrorString("手机号码不能为空"));
		} else if (!StringUtils.isPhone(mobile)) {
			phoneET.setError(SystemTool.getSpannableErrorString("不是合法手机号码"));
		} else {
			isCorrect = true;
		}
		return isCorrect;
	}

}
