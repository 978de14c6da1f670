/*
 * Shows the app version on an about screen and handles its three clickable rows: back closes the
 * screen, the update row schedules an update check, and the privacy row opens the privacy policy
 * screen.
 */
package com.qualazo.activities.systemsettings;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.qualazo.R;
import com.qualazo.base.BaseActivity;
import com.qualazo.utils.SystemTool;
import com.qualazo.utils.UpdateManager;

/**
 * Description: (about，app简介和程序版本，隐私政策)
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView versionTV;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_about;
	}
	
	@Override
	public void initView() {
		versionTV = (TextView) findViewById(R.id.version_TV);
		findViewById(R.id.back).setOnClickListener(this);
		String version = SystemTool.getAppVersion(this);
		// The version string from SystemTool is shown with a leading "V", so 1.2.0 is shown as
		// V1.2.0.
		versionTV.setText("V" + version);
		findViewById(R.id.check_for_updates).setOnClickListener(this);
		findViewById(R.id.privacy_policy_RL).setOnClickListener(this);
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
		case R.id.check_for_updates:
			CheckForUpdates();
			break;
		case R.id.privacy_policy_RL:
			intent2Activity(PrivacyPolicyActivity.class);
			break;

		default:
			break;
		}
	}
	
	private void CheckForUpdates() {
		// A Handler created here is bound to the calling UI thread's looper, so the check runs on
		// that thread 500 ms after the tap instead of at once.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new UpdateManager(AboutActivity.this, true).checkUpdate();
			}
		}, 500);
	}
	
}
