/*
 * Works as the settings hub: every row and the back button share this activity as their click
 * listener, and onClick sends each view id to a screen, a phone call or the logout dialog. The
 * activity stores itself in a public static field so ModifyPasswdActivity can close it after a
 * password change. Logging out asks for confirmation first, and only the confirm button clears the
 * stored token and last login time before it returns to the login screen.
 */
package com.qualazo.activities.systemsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.activities.LoginActivity;
import com.qualazo.activities.systemsettings.address.AddressManagementActivity;
import com.qualazo.AppGuide;
import com.qualazo.base.BaseActivity;

import com.qualazo.utils.PreferenceHelper;

public class SystemSettingsActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * This holds the instance that most recently built its views. ModifyPasswdActivity reads it to
	 * finish this screen after a password change.
	 */
	public static Activity systemSettingsActivity = null;
	private ImageView titleLeftIV;
	private RelativeLayout addressRL;
	private TextView telTelephoneNumberTV;

	@Override
	public int getLayoutId() {
		return R.layout.activity_system_settings;
	}

	@Override
	public void initView() {
		setViewAndListener();
	}

	private void setViewAndListener() {
		// The reference is assigned as soon as the views are set up, so it exists before any child
		// screen opened from here can use it.
		systemSettingsActivity = this;
		titleLeftIV = (ImageView) findViewById(R.id.back);
		titleLeftIV.setOnClickListener(this);
		findViewById(R.id.feedback_RL).setOnClickListener(this);
		findViewById(R.id.message_remind_RL).setOnClickListener(this);
		findViewById(R.id.account_information_RL).setOnClickListener(this);
		findViewById(R.id.modify_passwd_RL).setOnClickListener(this);
		findViewById(R.id.use_guide_RL).setOnClickListener(this);
		findViewById(R.id.exit_TV).setOnClickListener(this);
		addressRL = (RelativeLayout) findViewById(R.id.address_RL);
		addressRL.setOnClickListener(this);
		findViewById(R.id.about_RL).setOnClickListener(this);
		telTelephoneNumberTV = (TextView) findViewById(R.id.tel_telephone_number_TV);
		telTelephoneNumberTV.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		// A new Intent is built on every click. It is either given an explicit class or set up as
		// a call, and the rows that use intent2Activity leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.account_information_RL:
			intent.setClass(SystemSettingsActivity.this,
					AccountInformationActivity.class);
			startActivity(intent);
			break;
		case R.id.modify_passwd_RL:
			intent.setClass(SystemSettingsActivity.this,
					ModifyPasswdActivity.class);
			startActivity(intent);
			break;
		case R.id.address_RL:
			intent.setClass(SystemSettingsActivity.this,
					AddressManagementActivity.class);
			startActivity(intent);
			break;
		case R.id.tel_telephone_number_TV:
			// ACTION_CALL places the call at once instead of opening the dialer, and Android
			// allows this only with the call-phone permission. The number is the text view's
			// content, so the text "12345" becomes "tel:12345".
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + telTelephoneNumberTV.getText()));
			startActivity(intent);
			break;
		case R.id.message_remind_RL:
			intent.setClass(SystemSettingsActivity.this,
					MessageRemindActivity.class);
			startActivity(intent);
			break;
		case R.id.use_guide_RL:
			intent2Activity(AppGuide.class);
			break;
		case R.id.feedback_RL:
			intent.setClass(SystemSettingsActivity.this,
					FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.about_RL:
			intent2Activity(AboutActivity.class);
			break;
		case R.id.exit_TV:
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * A confirmation dialog comes first, and only its positive button ends the session. The
	 * session is never cleared without that confirmation.
	 */
	public void exit() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("您确定退出登录吗?")
				// 退出登录，或者取消
				.setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the token and the last login time from the "sbd_preference"
						// store, the same keys ModifyPasswdActivity.exit() clears, before the app
						// is exited and the login screen opened.
						PreferenceHelper.remove(SystemSettingsActivity.this,
								"sbd_preference", "tokenid");
						PreferenceHelper.remove(SystemSettingsActivity.this,
								"sbd_preference", "lastlogintime");
						// ---- 删除所有有关服务器的信息 tokenid lastlogintime
						App.exit();
						finish();
						// 返回登陆页面
						dialog.dismiss();
						intent2Activity(LoginActivity.class);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the dialog, and the stored session is left as it
						// was.
						dialog.cancel();
					}
				}).create();
		alertDialog.show();
	}
}
