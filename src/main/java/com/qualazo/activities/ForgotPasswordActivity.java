/*
 * Resets a forgotten password using an SMS code, then signs in with the new password. A tap on the
 * code button checks the number and asks the server to send a code. It also starts a 60-second
 * countdown on a Timer thread, which defaultHandler turns into label changes on the main thread. A
 * tap on confirm validates the form and sends the reset. On any status but "1" it logs in with the
 * new password, saves the session to sbd_preference and opens MainActivity. progressDialog stays
 * open from the reset request until the login reply or a failure closes it.
 */
package com.qualazo.activities;

import android.content.Context;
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

/** 
 * 忘记密码
 */

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Filled only when the login that follows a reset succeeds, and then passed to
	 * saveLoginStatusToSettings.
	 */
	private UserInfo userInfo;
	private EditText mobileET,verificationET,passwordET,confirmpasswordET;
	private TextView verificationTV,timerTV,titleNameTV;
	/**
	 * Countdown length in seconds, and also the largest tick value that defaultHandler will show
	 * as a number.
	 */
	private int totalTime = 60;
	/**
	 * Kept in a field so onDestroy can unregister the same observer instance that initView
	 * registered.
	 */
	private SmsContentUtil content;
	@Override
	public int getLayoutId() {
		return R.layout.activity_forgot_password;
	}

	@Override
	public void initView() {
		setViewAndListener();
		getMobile();
		// 注册一个短信监听器，当收到短信的时候，调用自定义的的类进行处理
		content = new SmsContentUtil(ForgotPasswordActivity.this, new Handler(), verificationET);
		// The observer watches the SMS provider and every URI under it, and is handed
		// verificationET. It is registered after setViewAndListener so that field is already
		// bound, and unregistered in onDestroy.
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
		
	}

	@Override
	protected void onDestroy() {
		// Without this the content resolver would keep the observer, which holds this activity's
		// field, after the screen is destroyed.
		getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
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
		case R.id.verification_TV://  获取验证码
			getVerfiCode();
			break;
		case R.id.register_ok_TV:// 确定
			setNewPassword();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 设置新密码
	 */
	private void setNewPassword() {
		// On any failed check validateForm has already set an error on the field, and no request
		// is sent.
		if (validateForm()) {
			String userName = mobileET.getText().toString();
			// The confirm field is sent as the password; validateForm has made sure it equals the
			// password field.
			String password = confirmpasswordET.getText().toString();
			String verification = verificationET.getText().toString();
			// Not dismissed on the success path here: the dialog stays up through sign() and is
			// closed by its reply or error.
			progressDialog.show();
			App.addRequest(ApiRequest.setNewPasswd(userName, password, verification, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    OnOkSetNewPassword(response);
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
	
	/**
	 * 设置密码响应回调
	 * @param resultData
	 */
	private void OnOkSetNewPassword(String resultData) {
		// Any text before the first brace is dropped before parsing; a reply without one fails to parse.
		String data = resultData.substring(Math.max(0, resultData.indexOf("{")), resultData.length());
		try {
			JSONObject jsonObject = new JSONObject(data);
			String status = jsonObject.getString("status");
			String msg = jsonObject.getString("msg");
			// Status "1" shows the server's msg and stops. Any other status is taken as a
			// completed reset, and the code goes on to log in.
			if (status.equals("1")) {
				progressDialog.dismiss();
				showToast(msg);
			} else {
				sign();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			progressDialog.dismiss();
			showToast("网络异常,请检查网络状况");
		}
	}
	
	/**
	 * Logs in with the number and the new password plus the JPush registration ID. mobile is final
	 * so the callback can pass it on to OnOkForLogin.
	 */
	private void sign() {
		final String mobile = mobileET.getText().toString();
		String passwd = confirmpasswordET.getText().toString();
		String jpush_regid = JPushInterface.getRegistrationID(this);
		App.addRequest(ApiRequest.login(mobile,passwd, jpush_regid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	OnOkForLogin(response,mobile);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	progressDialog.dismiss();
                showToast("网络异常,请检查网络状况");
            }
        }), "Login");
	}
	
	/**
	 * Uses the same reply format as the reset: status "1" shows msg, any other status is treated
	 * as a successful login.
	 */
	private void OnOkForLogin(String resultData,String mobile) {
		String data = resultData.substring(Math.max(0, resultData.indexOf("{")), resultData.length());
		try {
			JSONObject jsonObject = new JSONObject(data);
			String status = jsonObject.getString("status");
			String msg = jsonObject.getString("msg");
			if (status.equals("1")) {
				progressDialog.dismiss();
				showToast(msg);
			} else {
				// Every field below must be present, or getString throws and nothing is saved or
				// opened; the dialog then closes with a message.
				JSONObject jobj = jsonObject.getJSONObject("data");
				String uid = jobj.getString("tokenid");
				String rongUserName = jobj.getString("nickname");
				String rongPortrait = jobj.getString("photo_url");
				String rongUserId = jobj.getString("userid");
				String rongTokenId = jobj.getString("im_token");
				userInfo = new UserInfo();
				userInfo.setTokenId(uid);
				userInfo.setMobile(mobile);
				userInfo.setLastLoginTime(String.valueOf(System.currentTimeMillis()));
				userInfo.setRongPortrait(rongPortrait);
				userInfo.setRongToken(rongTokenId);
				userInfo.setRongUserId(rongUserId);
				userInfo.setRongUserName(rongUserName);
				saveLoginStatusToSettings(userInfo);
				showToast("密码修改成功");
				intent2Activity(MainActivity.class);
				// The screen is finished so that back from MainActivity does not return to the
				// reset form.
				finish();
				progressDialog.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			progressDialog.dismiss();
			showToast("网络异常,请检查网络状况");
		}
	}
	
	/**
	 * Writes four keys. LoginActivity reads "mobile" from the same store to prefill its account
	 * field. Nickname, photo and user id stay only in userInfo.
	 */
	private void saveLoginStatusToSettings(UserInfo userInfo){
		PreferenceHelper.write(this, "sbd_preference", "mobile", userInfo.getMobile());
		PreferenceHelper.write(this, "sbd_preference", "tokenid", userInfo.getTokenId());
		PreferenceHelper.write(this, "sbd_preference", "lastlogintime", userInfo.getLastLoginTime());
		PreferenceHelper.write(this, "sbd_preference", "rongTokenId", userInfo.getRongToken());
	}
	
	/**
	 * 确保表单数据的合法性
	 * @return
	 */
	private boolean validateForm() {
		// Checks run in order and stop at the first failure, so only one field gets an error. For
		// example, a valid number with an empty password marks only the password field, even if
		// the code is also empty.
		boolean validate = false;
		
		String verficode = verificationET.getText().toString();
		String pwd = passwordET.getText().toString();
		String con_pwd = confirmpasswordET.getText().toString();
		if (validateMobile()) {
			if (StringUtils.isEmpty(pwd)) {
				passwordET.setError(SystemTool.getSpannableErrorString("密码不能为空 "));
			} else if (StringUtils.isEmpty(con_pwd)) {
				confirmpasswordET.setError(SystemTool.getSpannableErrorString("确认密码不能为空 "));
			} else if (!con_pwd.equals(pwd)) {
				confirmpasswordET.setError(SystemTool.getSpannableErrorString("两次密码不一致 "));
			} else if (StringUtils.isEmpty(verficode)) {
				verificationET.setError(SystemTool.getSpannableErrorString("验证码不能为空"));
			} else {
				validate = true;
			}
		}
		
		return validate;
	}
	
	/**
     * 通过系统来获取手机号码
     */
    private void getMobile() {
    		//获取系统管理对象
    		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);   
    		//获取手机号码  
    		String phoneNumber = tm.getLine1Number();   
    		// getLine1Number can return null or an empty string. In that case the field is left
    		// for the user to type.
    		if(phoneNumber != null && !phoneNumber.equals("")){
    			// indexOf finds "+86" anywhere, but substring(3) always drops the first three
    			// characters. "+86" followed by 11 digits becomes those 11 digits.
    			if(phoneNumber.indexOf("+86") != -1){  
                    //截取  
                    phoneNumber = phoneNumber.substring(3);
                }  
            	mobileET.setText(phoneNumber);
    		}
    }
	
	/**
	 * Must run before anything else reads the view fields; initView calls it first.
	 */
	private void setViewAndListener() {
		titleNameTV = (TextView) findViewById(R.id.title_name_TV);
		mobileET = (EditText)findViewById(R.id.mobile_ET);
		verificationET = (EditText)findViewById(R.id.verification_ET);
		verificationTV = (TextView)findViewById(R.id.verification_TV);
		timerTV = (TextView)findViewById(R.id.timer_TV);
		findViewById(R.id.back).setOnClickListener(this);
		titleNameTV.setText("忘记密码");
		findViewById(R.id.verification_TV).setOnClickListener(this);
		
		passwordET = (EditText)findViewById(R.id.password_ET);
		confirmpasswordET = (EditText)findViewById(R.id.confirm_password_ET);
		findViewById(R.id.register_ok_TV).setOnClickListener(this);
	}
	
	/**
	 * 准备去获取验证码
	 */
	private void getVerfiCode() {
		// The code request and the countdown start together, without waiting for the reply. A
		// failed request shows a toast, but the countdown keeps running.
		if (validateMobile()) {
			excuSendMsg();
			// A new Timer is made per tap. Once the first tick arrives, the code button is hidden
			// until the count ends.
			final Timer timer = new Timer();
			TimerTask smsTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread and posts 60, 59, ... 0, one per second, so views
					// are only touched by defaultHandler on the main thread. Leaving the screen
					// ends the count, and the timer's thread ends with it.
					for (int i = totalTime; i >= 0 && !isFinishing(); i--) {
						Message msg = new Message();
						msg.what = i;
						defaultHandler.sendMessage(msg);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Cancelling after the loop ends the Timer's background thread once its only
					// task is done.
					timer.cancel();
				}
			};
			// A delay of 0 starts the loop on the Timer thread at once, so the first tick of 60 is
			// posted immediately.
			timer.schedule(smsTask, 0);
		}
	}
	/**
	 * 验证手机号是否合法
	 * @return
	 */
	private boolean validateMobile() {
		boolean validate = false;
		
		String phone = mobileET.getText().toString();
		// Emptiness is checked first, so isPhone only sees non-empty text.
		if (StringUtils.isEmpty(phone)) {
			mobileET.setError(SystemTool.getSpannableErrorString("手机号码不能为空"));
		} else if (!StringUtils.isPhone(phone)) {
			mobileET.setError(SystemTool.getSpannableErrorString("不是合法手机号码"));
		} else {
			validate = true;
		}
		
		return validate;
	}
	
	/**
	 * 请求后台发送验证码
	 */
	private void excuSendMsg() {
		final String mobile = mobileET.getText().toString();
		App.addRequest(ApiRequest.verification(mobile, new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	                onOkForGetVerificationCode(response);
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                showToast("网络异常,请检查网络状况");
	            }
	        }), "GetVerificationCode");
	}
    /**
     * 获取验证码响应事件
     */
	private void onOkForGetVerificationCode(String resultData) {
		// No progress dialog is shown for this request, so neither branch dismisses one.
		String data = resultData.substring(Math.max(0, resultData.indexOf("{")), resultData.length());
		try {
			JSONObject jsonObject = new JSONObject(data);
			String status = jsonObject.getString("status");
			String msg = jsonObject.getString("msg");
			// Status "1" shows the server's message; any other status shows a fixed "code sent"
			// toast.
			if (status.equals("1")) {
				showToast(msg);
			} else {
				showToast("验证码已发送");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private Handler defaultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Ticks 1 to 60 hide the button and show the seconds, e.g. 45 shows "45秒". The final
			// tick 0, or any other value, brings the button back.
			if (msg.what > 0 && msg.what <= totalTime) {
				verificationTV.setVisibility(View.GONE);
				timerTV.setVisibility(View.VISIBLE);
				timerTV.setText(String.valueOf(msg.what) + "秒");
			} else {
				verificationTV.setVisibility(View.VISIBLE);
				timerTV.setVisibility(View.GONE);
			}
			// Returning false lets the Handler's own handleMessage run too, which on a plain
			// Handler does nothing.
			return false;
		}
	});
	
}
