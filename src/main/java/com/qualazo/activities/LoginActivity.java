/*
 * Signs a user in with a mobile number and password. The account field is prefilled with the
 * number last saved in sbd_preference. The login button validates the input, then sends the
 * credentials with the JPush registration ID. A reply whose status is not "1" is treated as
 * success: the tokens are saved and MainActivity replaces this screen. The other two buttons open
 * the forgot-password and register screens, and back also asks AppManager to exit the app.
 */
package com.qualazo.activities;

import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.AppManager;
import com.qualazo.MainActivity;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.UserInfo;
import com.qualazo.utils.PreferenceHelper;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.widget.ClearableEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private ClearableEditText  accountET,passwordET;
	/**
	 * Built only from a successful login reply, then written to preferences.
	 */
	private UserInfo userInfo;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {
		setViewAndListener();
		// Both this screen and the reset screen write this key, so the last number that signed in
		// appears here.
		String userinfo = PreferenceHelper.readString(this, "sbd_preference", "mobile");
		if(!StringUtils.isEmpty(userinfo)){
			accountET.setText(userinfo);
		}
	}
	
	private void setViewAndListener(){
		findViewById(R.id.login).setOnClickListener(this);// 登录
		findViewById(R.id.registerTv).setOnClickListener(this);// 跳转注册界面
		findViewById(R.id.forgetpwdTv).setOnClickListener(this);
		accountET= (ClearableEditText ) findViewById(R.id.account);
		passwordET = (ClearableEditText) findViewById(R.id.password);
	}

	@Override
	public void initData() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:// 登录
			logining();
			break;
		case R.id.forgetpwdTv:// 忘记密码
			intent2Activity(ForgotPasswordActivity.class);
			break;
		case R.id.registerTv:// 注册
			intent2Activity(RegisterActivity.class);
			break;
		default:
			break;
		}
	}
	
    private void logining() {
        final String phoneNumStr = accountET.getText().toString();
        final String passwordStr = passwordET.getText().toString();
        // Checks run in order and stop at the first failure. Only that field is marked, and the
        // dialog and request only happen once all three checks pass.
        if(StringUtils.isEmpty(phoneNumStr)){
        		accountET.setError(SystemTool.getSpannableErrorString("手机号码不能为空"));
        }else if(!StringUtils.isPhone(phoneNumStr)){
        		accountET.setError(SystemTool.getSpannableErrorString("不是合法手机号码"));
        }else if(StringUtils.isEmpty(passwordStr)){
        		passwordET.setError(SystemTool.getSpannableErrorString("密码不能为空"));
        }else{
    			progressDialog.show();
			String jpush_regid = JPushInterface.getRegistrationID(this);
			App.addRequest(ApiRequest.login(phoneNumStr,passwordStr, jpush_regid, new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	            		OnOkForLogin(response,phoneNumStr);
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            		progressDialog.dismiss();
	                showToast("网络异常,请检查网络状况");
	            }
	        }), "Login");
        }
    		
    }
	/**
	 * 登录成功响应事件
	 * @param resultData
	 */
	private void OnOkForLogin(String resultData,String phoneNum) {
		// Any text before the first brace is dropped before parsing; a reply without one fails to parse.
		String data = resultData.substring(Math.max(0, resultData.indexOf("{")), resultData.length());
		try {
			JSONObject jsonObject = new JSONObject(data);
			String status = jsonObject.getString("status");
			String msg = jsonObject.getString("msg");
			// Status "1" shows the server's msg; any other status falls through to reading the
			// data object as a login.
			if (status.equals("1")) {
				showToast(msg);
				progressDialog.dismiss();
			} else {
				// Each of these keys must exist, or getString throws; the catch then closes the
				// dialog and nothing is saved.
				JSONObject jobj = jsonObject.getJSONObject("data");
				String uid = jobj.getString("tokenid");
				String imUserName = jobj.getString("nickname");
				String imPortrait = jobj.getString("photo_url");
				String imUserId = jobj.getString("userid");
				String imTokenId = jobj.getString("im_token");
				
				userInfo = new UserInfo();
				userInfo.setTokenId(uid);
				userInfo.setMobile(phoneNum);
				userInfo.setLastLoginTime(String.valueOf(System.currentTimeMillis()));
				userInfo.setRongPortrait(imPortrait);
				userInfo.setRongToken(imTokenId);
				userInfo.setRongUserId(imUserId);
				userInfo.setRongUserName(imUserName);
				saveLoginStatusToSettings(userInfo);
				
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing here keeps back in MainActivity from returning to the login form.
				LoginActivity.this.finish();
				progressDialog.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			progressDialog.dismiss();
			showToast("网络异常,请检查网络状况");
		}
	}
	
	/**
	 * Writes five keys, including rongUserId, which the reset screen's version does not write.
	 * Nickname and photo are not stored.
	 */
	private void saveLoginStatusToSettings(UserInfo userInfo){
		PreferenceHelper.write(LoginActivity.this, "sbd_preference", "mobile", userInfo.getMobile());
		PreferenceHelper.write(LoginActivity.this, "sbd_preference", "tokenid", userInfo.getTokenId());
		PreferenceHelper.write(LoginActivity.this, "sbd_preference", "lastlogintime", userInfo.getLastLoginTime());
		PreferenceHelper.write(LoginActivity.this, "sbd_preference", "rongTokenId", userInfo.getRongToken());
		PreferenceHelper.write(LoginActivity.this, "sbd_preference", "rongUserId", userInfo.getRongUserId());
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so leaving this screen by back also asks
        // AppManager to exit the app.
        AppManager.getAppManager().AppExit();
    }
}
