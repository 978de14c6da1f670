/*
 * Registers an account from a mobile number, a password and an SMS code, then logs in at once with
 * the same credentials. Tapping the code button checks the number, requests a code and starts a
 * countdown on a Timer thread. That countdown posts each remaining second to defaultHandler, which
 * swaps the button for the timer text on the main thread. An SmsContentUtil observer on the SMS
 * provider is given verificationET; it is registered in initView and removed in onDestroy.
 * Submitting runs validateForm, register, OnOkForRegister, sign and OnOkForLogin in that order,
 * and one progress dialog stays open across both requests until a reply ends it.
 */
package com.qualazo.activities;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.MainActivity;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.UserInfo;
import com.qualazo.utils.PreferenceHelper;
import com.qualazo.utils.SmsContentUtil;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleNameTV, verificationTV, timerTV;
	private EditText mobileET, passwordET, confirmpasswordET, verificationET;
	/**
	 * Built only after a successful login and then passed to saveLoginStatusToSettings.
	 */
	private UserInfo userInfo;
	/*
	 * 还有多少秒可以操作验证码
	 */
	private int totalTime = 60;
	/**
	 * The same instance must be given to register and unregister so that the observer is really
	 * removed.
	 */
	private SmsContentUtil smsContent;

	@Override
	public int getLayoutId() {
		return R.layout.activity_forgot_password;
	}

	@Override
	public void initView() {
		setViewAndListener();
		// The number is filled in before the observer starts, and the user can still edit it.
		getMobile();
		// 用来回调监控短信验证码
		smsContent = new SmsContentUtil(this, new Handler(),
				verificationET);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsContent);

	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(smsContent);
		super.onDestroy();
	}

	private void setViewAndListener() {
		titleNameTV = (TextView) findViewById(R.id.title_name_TV);
		verificationET = (EditText) findViewById(R.id.verification_ET);
		titleNameTV.setText("注册");
		findViewById(R.id.back).setOnClickListener(this);
		mobileET = (EditText) findViewById(R.id.mobile_ET);
		verificationTV = (TextView) findViewById(R.id.verification_TV);
		timerTV = (TextView) findViewById(R.id.timer_TV);
		verificationTV.setOnClickListener(this);
		findViewById(R.id.register_ok_TV).setOnClickListener(this);
		passwordET = (EditText) findViewById(R.id.password_ET);
		confirmpasswordET = (EditText) findViewById(R.id.confirm_password_ET);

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
		case R.id.verification_TV:
			getVerfiCode();
			break;
		case R.id.register_ok_TV:
			register();
			break;
		}
	}

	/*
	 * 注册
	 */
	private void register() {
		// Nothing is sent unless every field passes; validateForm marks the first field that
		// fails.
		if (validateForm()) {
			final String mobile = mobileET.getText().toString();
			// The confirmed password is sent, which validateForm has already required to equal
			// passwordET.
			String confirmpassword = confirmpasswordET.getText().toString();
			String verification = verificationET.getText().toString();
			progressDialog.show();
			App.addRequest(
					ApiRequest.register(mobile, confirmpassword, verification,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String json) {
									// The dialog stays open here; OnOkForRegister closes it on
									// failure or leaves it open for the login that follows.
									OnOkForRegister(json);
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									showToast("网络异常,请检查网络状况");
									progressDialog.dismiss();

								}
							}), "Register");

		}
	}

	/*
	 * 注册成功后监听
	 */
	private void OnOkForRegister(String json) {
		// Any text before the first "{" is dropped before parsing. A reply with no "{" fails to
		// parse, and the dialog closes with a message.
		String s = json.substring(Math.max(0, json.indexOf("{")), json.length());
		try {
			JSONObject jo = new JSONObject(s);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			// Status "1" carries a server message for a failed registration; any other status
			// counts as success and goes on to login.
			if (status.equals("1")) {
				progressDialog.dismiss();
				showToast(msg);
			} else {
				// 注册成功执行登陆操作
				sign();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			progressDialog.dismiss();
			showToast("网络异常,请检查网络状况");
		}

	}

	/*
	 * 执行登录操作
	 */
	private void sign() {
		final String mobile = mobileET.getText().toString();
		// This is the same confirmed password that was used to register.
		String passwd = confirmpasswordET.getText().toString();
		// The JPush registration id is sent along with the credentials.
		String registrationId = JPushInterface.getRegistrationID(this);
		App.addRequest(
				ApiRequest.login(mobile, passwd, registrationId,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String json) {
								OnOkForLogin(json, mobile);

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// A failed login after registering only shows a message, and the
								// user stays on this screen.
								progressDialog.dismiss();
								showToast("网络异常,请检查网络状况");
							}
						}), "Login");

	}

	/*
	 * 注册登陆后监听,当login操作,完成后,进入
	 */
	private void OnOkForLogin(String json, String mobile) {
		String s = json.substring(Math.max(0, json.indexOf("{")), json.length());
		try {

			JSONObject jo = new JSONObject(s);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			if (status.equals("1")) {
				progressDialog.dismiss();
				showToast(msg);

			} else {
				// Each getString throws JSONException if its key is missing, so nothing is saved
				// and no screen change happens; the dialog then closes with a message.
				JSONObject data = jo.getJSONObject("data");
				String tokenid = data.getString("tokenid");
				String rongUserName = data.getString("nickname");
				String rongPortrait = data.getString("photo_url");
				String rongUserId = data.getString("userid");
				String rongTokenId = data.getString("im_token");
				// userInfo is rebuilt on each successful login; last login time is the current
				// epoch milliseconds as decimal text.
				userInfo = new UserInfo();
				userInfo.setTokenId(tokenid);
				userInfo.setMobile(mobile);
				userInfo.setLastLoginTime(String
						.valueOf(System.currentTimeMillis()));
				userInfo.setRongPortrait(rongPortrait);
				userInfo.setRongToken(rongTokenId);
				userInfo.setRongUserId(rongUserId);
				userInfo.setRongUserName(rongUserName);
				saveLoginStatusToSettings(userInfo);
				// This screen finishes after MainActivity starts, so pressing back there does not
				// return to registration.
				intent2Activity(MainActivity.class);
				finish();
				progressDialog.dismiss();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			progressDialog.dismiss();
			showToast("网络异常,请检查网络状况");
		}
	}

	/*
	 * 保存登陆状态至sharePreference
	 */
	private void saveLoginStatusToSettings(UserInfo userInfo) {
		// Only mobile, tokenid, lastlogintime and rongTokenId go to sbd_preference; nickname,
		// photo and user id stay on userInfo alone.
		PreferenceHelper.write(this, "sbd_preference", "mobile",
				userInfo.getMobile());
		PreferenceHelper.write(this, "sbd_preference", "tokenid",
				userInfo.getTokenId());
		PreferenceHelper.write(this, "sbd_preference", "lastlogintime",
				userInfo.getLastLoginTime());
		PreferenceHelper.write(this, "sbd_preference", "rongTokenId",
				userInfo.getRongToken());
	}

	/*
	 * 验证注册表单信息
	 */
	private boolean validateForm() {
		boolean valid = false;
		String verficode = verificationET.getText().toString();
		String password = passwordET.getText().toString();
		String confirmpassword = confirmpasswordET.getText().toString();

		// Checks run in order and stop at the first failure, so only one field shows an error per
		// tap; validateMobile sets its own error.
		if (validateMobile()) {
			if (StringUtils.isEmpty(password)) {
				passwordET.setError(SystemTool
						.getSpannableErrorString("密码不能为空 "));
			} else if (StringUtils.isEmpty(confirmpassword)) {
				confirmpasswordET.setError(SystemTool
						.getSpannableErrorString("确认密码不能为空 "));
			} else if (!confirmpassword.equals(password)) {
				confirmpasswordET.setError(SystemTool
						.getSpannableErrorString("两次密码不一致 "));
			} else if (StringUtils.isEmpty(verficode)) {
				verificationET.setError(SystemTool
						.getSpannableErrorString("验证码不能为空"));
			} else {
				valid = true;
			}
		}
		return valid;
	}

	// 发送验证码并开始倒计时
	private void getVerfiCode() {
		if (validateMobile()) {
			// The code request goes out before the countdown starts, and a failed request does not
			// stop the countdown.
			excuSendMsg();

			// 开启倒计时
			final Timer timer = new Timer();
			TimerTask smsTask = new TimerTask() {
				@Override
				public void run() {
					// This runs once on the Timer thread and ticks itself by sleeping one second
					// per step. It posts totalTime, totalTime-1, … down to 0, which is 61 messages
					// for 60. Leaving the screen ends the count, and the timer's thread with it.
					for (int count = totalTime; count >= 0 && !isFinishing(); count--) {
						Message msg = new Message();
						msg.what = count;
						// Posting through the handler moves each count onto the main thread, where
						// the views may be touched.
						defaultHandler.sendMessage(msg);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Cancelling after the loop lets the Timer's thread end.
					timer.cancel();
				}
			};
			// Delay 0 runs the task at once; the one task does all the ticking itself, so no
			// repeat period is set.
			timer.schedule(smsTask, 0);

		}
	}

	/**
	 * Created during field initialisation on the main thread, where activities are built, so its
	 * callback runs there.
	 */
	private Handler defaultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Counts 1 to totalTime show the timer and hide the button, so the code can't be
			// requested again mid-count, and 0 brings the button back. For 60 the text runs from
			// "60秒" down to "1秒", then the button returns.
			if (msg.what > 0 && msg.what <= totalTime) {
				verificationTV.setVisibility(View.GONE);
				timerTV.setVisibility(View.VISIBLE);
				timerTV.setText(String.valueOf(msg.what) + "秒");
			} else {
				verificationTV.setVisibility(View.VISIBLE);
				timerTV.setVisibility(View.GONE);
			}
			// Returning false lets the Handler's own handleMessage run too, which does nothing
			// here.
			return false;
		}
	});

	/*
	 * 请求验证码
	 */
	private void excuSendMsg() {
		String mobile = mobileET.getText().toString();
		App.addRequest(
				ApiRequest.verification(mobile, new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						onOkForGetVerificationCode(json);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("网络异常,请检查网络状况");

					}
				}), "GetVerificationCode");

	}

	/*
	 * 取验证码后回调函数
	 */
	private void onOkForGetVerificationCode(String json) {
		// Text before the first "{" is dropped as in OnOkForRegister; a parse failure here is only
		// logged, with no message shown.
		String s = json.substring(Math.max(0, json.indexOf("{")), json.length());
		try {
			JSONObject jo = new JSONObject(s);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			if (status.equals("1")) {
				showToast(msg);
			} else {
				showToast("验证码已发送,请您注意查收!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/*
	 * 自动获取SIM卡电话号码
	 */
	private void getMobile() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getLine1Number can give null or an empty string, and then the field is left as it is.
		String phoneNo = tm.getLine1Number();

		if (phoneNo != null && !phoneNo.equals("")) {
			// The first three characters are dropped whenever "+86" appears anywhere in the
			// number, so a leading "+86" followed by the local number leaves just the local
			// number.
			if (phoneNo.indexOf("+86") != -1) {
				phoneNo = phoneNo.substring(3);
			}
			mobileET.setText(phoneNo);
		}
	}

	/*
	 * 验证电话的合法性
	 */
	private boolean validateMobile() {
		boolean valid = false;
		String mobile = mobileET.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			mobileET.setError(SystemTool.getSpannableErrorString("手机号码不能为空"));
		} else if (!StringUtils.isPhone(mobile)) {
			mobileET.setError(SystemTool.getSpannableErrorString("不是合法手机号码"));
		} else {
			valid = true;
		}

		return valid;
	}
}
