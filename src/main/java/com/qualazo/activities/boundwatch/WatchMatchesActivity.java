/*
 * Shows a match confirmation screen whose OK button opens MainActivity through the base class's
 * intent2Activity.
 */
package com.qualazo.activities.boundwatch;

import android.view.View;

import com.qualazo.MainActivity;
import com.qualazo.R;
import com.qualazo.base.BaseActivity;

/**
 * 手表匹配
 * 
 */
public class WatchMatchesActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public int getLayoutId() {
		return R.layout.activity_watch_matches;
	}

	@Override
	public void initView() {
		setViewAndListener();
	}

	/**
	 * 设置布局，以及监听事件
	 */
	private void setViewAndListener() {
		findViewById(R.id.ok_TV).setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_TV:
			this.intent2Activity(MainActivity.class);
			break;
		}
	}
	
	/**
	 * Only delegates to the default behaviour, so Back leaves this screen as usual.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
