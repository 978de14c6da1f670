/*
 * Shows the privacy policy from R.string.privacy_policy in the activity_text_page layout also used
 * by RankRulesActivity; a click on back, the only view listened to, closes it.
 */
package com.qualazo.activities.systemsettings;

import android.view.View;
import android.widget.TextView;

import com.qualazo.R;
import com.qualazo.base.BaseActivity;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {
	@Override
	public int getLayoutId() {
		return R.layout.activity_text_page;
	}

	@Override
	public void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_name)).setText("隐私政策");
		((TextView) findViewById(R.id.content_TV)).setText(R.string.privacy_policy);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
