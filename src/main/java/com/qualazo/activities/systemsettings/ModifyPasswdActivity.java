/*
 * Lets the user change their password and, once the server accepts the change, logs them out and
 * sends them to the login screen. The current, new and repeated fields are checked in that order,
 * and the first failure marks that field and stops. If all pass, a request carrying the stored
 * token is queued. Its response either shows the server's message or clears the stored session
 * keys, closes the settings screen through its static reference and opens login.
 */
package com.qualazo.activities.systemsettings;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.activities.LoginActivity;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.utils.PreferenceHelper;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswdActivity extends BaseActivity implements
		OnClickListener {

	private EditText nowPasswordET;
	private EditText newPasswordET;
	private EditText confirmPasswordET;

	@Override
	public int getLayoutId() {
		return R.layout.activity_modify_passwd;
	}

	@Override
	public void initView() {
		setViewAndListener();
	}

	private void setViewAndListener() {
		nowPasswordET = (EditText) findViewById(R.id.now_password_ET);
		newPasswordET = (EditText) findViewById(R.id.new_password_ET);
		findViewById(R.id.back).setOnClickListener(this);
		confirmPasswordET = (EditText) findViewById(R.id.confirm_password_ET);
		findViewById(R.id.modify_ok_TV).setOnClickListener(this);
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
		case R.id.modify_ok_TV:
			setModifyPasswd();
			break;
		default:
			break;
		}
	}

	/**
	 * Each empty field gets its own error on that field. The new and repeated values are compared
	 * only after both are known to be non-empty, so a mismatch error always lands on the repeat
	 * field.
	 */
	private void setModifyPasswd() {
		String oldpasswd = nowPasswordET.getText().toString();
		if (StringUtils.isEmpty(oldpasswd)) {
			nowPasswordET.setError(SystemTool.getSpannableErrorString("当前密码不能为空"));
			return;
		}

		String newpasswd = newPasswordET.getText().toString();
		if (StringUtils.isEmpty(newpasswd)) {
			newPasswordET.setError(SystemTool.getSpannableErrorString("新密码不能为空"));
			return;
		}

		String renewpasswd = confirmPasswordET.getText().toString();
		if (StringUtils.isEmpty(renewpasswd)) {
			confirmPasswordET.setError(SystemTool.getSpannableErrorString("重复密码不能为空"));
			return;
		}
		if (!newpasswd.equals(renewpasswd)) {
			confirmPasswordET.setError(SystemTool.getSpannableErrorString("两次密码不一致"));
			return;
		}
		// The token comes from the "tokenid" key of the "sbd_preference" store, the same key that
		// exit() removes after a successful change.
		String tokenid = PreferenceHelper.readString(ModifyPasswdActivity.this,
				"sbd_preference", "tokenid");
		App.addRequest(ApiRequest.setModifyPasswd(oldpasswd, newpasswd,
				renewpasswd, tokenid, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						OnOkModifyPasswd(response);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("网络异常,请检查网络状况");
					}
				}), "ModifyPasswd");
	}

	private void OnOkModifyPasswd(String response) {
		// Drops any text before the first "{". If there is no "{", indexOf gives -1, Math.max
		// turns it into 0 and the whole string is parsed. For example, "xx{...}" is parsed from
		// index 2.
		String jsonBody = response.substring(Math.max(0, response.indexOf("{")),
				response.length());
		JSONObject jo;
		try {
			jo = new JSONObject(jsonBody);
			String status = jo.getString("status");
			String msg = jo.getString("msg");

			// Only the status "1" counts as a refusal, and it shows the server's msg. Any other
			// value, such as "0", is treated as success. A missing key raises JSONException, which
			// is only printed, so the user sees no toast.
			if (status.equals("1")) {
				showToast(msg);
			} else {
				showToast("密码修改成功");
				// This needs SystemSettingsActivity to have stored itself in its static field,
				// which happens when that screen builds its views.
				SystemSettingsActivity.systemSettingsActivity.finish();
				exit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the same two session keys as the settings logout and then follows the same steps:
	 * App.exit(), finish this screen and open the login screen.
	 */
	public void exit() {
		PreferenceHelper.remove(ModifyPasswdActivity.this, "sbd_preference",
				"tokenid");
		PreferenceHelper.remove(ModifyPasswdActivity.this, "sbd_preference",
				"lastlogintime");
		App.exit();
		finish();
		// 返回登陆页面
		intent2Activity(LoginActivity.class);
	}
}
