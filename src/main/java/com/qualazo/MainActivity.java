/*
 * Hosts the bottom tab bar: a RadioGroup whose checked button decides which fragment fills
 * fl_content. onCreate registers the activity with AppManager and builds the tabs with the
 * location fragment shown first. It then schedules an optional update check and connects to RongIM
 * with a token saved in preferences. Every tab switch builds a new fragment and replaces the
 * container's content, so no fragment state survives a switch. onNewIntent can force the location
 * tab again, and the back key is routed through a double-press exit helper.
 */
package com.qualazo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.qualazo.datamodel.friendslist.FriendsInfo;
import com.qualazo.fragments.AppMarketFragment;
import com.qualazo.fragments.ChatFragment;
import com.qualazo.fragments.HistoryFragment;
import com.qualazo.fragments.LocFragment;
import com.qualazo.fragments.SetFragment;
import com.qualazo.utils.DoubleClickExitHelper;
import com.qualazo.utils.Logger;
import com.qualazo.utils.PreferenceHelper;
import com.qualazo.utils.ToastUtils;
import com.qualazo.utils.UpdateManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup rg_tab;
	private DoubleClickExitHelper mDoubleClickExit;
	private boolean isFirst = true;
	private int isLoc = 0;
	private List<FriendsInfo> friendsList = new ArrayList<FriendsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_tab);
		
		AppManager.getAppManager().addActivity(this);
		// Static handle that lets other code reach this instance; it keeps pointing here until
		// something reassigns it.
		AppManager.mainActivity = this;

		initView();
		
		checkUpdate();

		connectRongCloud();
	}

	private void connectRongCloud() {
		/**
		 * 建立与服务器的连接
		 */
		String token = PreferenceHelper.readString(MainActivity.this,
				"sbd_preference", "rongTokenId");

		// The saved token is passed as read, with no check here; the result arrives only through
		// the callbacks below.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String s) {
				Logger.show("===RongIM connect===", "Login Success " + s);
				// Runs only after a successful connect, so setMaxVoiceDurationg receives 10 only
				// once a session exists.
				RongIM.getInstance().setMaxVoiceDurationg(10);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Logger.show("===RongIM connect===", "Error:" + errorCode);
			}

			@Override
			public void onTokenIncorrect() {
				ToastUtils.showToast(MainActivity.this, "RongToken过期", Toast.LENGTH_LONG);
			}
		});
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if(intent.hasExtra("tag")) {
			String tag = intent.getStringExtra("tag");
			// A tag that is not an integer string makes Integer.valueOf throw
			// NumberFormatException before the equality check. For tag "0", index is 0, so the
			// first child of rg_tab is checked.
			int index = Integer.valueOf(tag);
			FragmentManager fm = this.getSupportFragmentManager();
			if(tag.equals("0")) {
				LocFragment mFragment = new LocFragment();
				fm.beginTransaction().replace(R.id.fl_content, mFragment).commit();
				((RadioButton) rg_tab.getChildAt(index)).setChecked(true);
			}
		}
	}

	private void initView() {
		mDoubleClickExit = new DoubleClickExitHelper(this);
		rg_tab = (RadioGroup) this.findViewById(R.id.rg_tab);
		rg_tab.setOnCheckedChangeListener(this);
		
		// 设置默认的Fragment
		FragmentManager fm = this.getSupportFragmentManager();
		// Puts the location fragment in place directly; this code checks no button, so
		// onCheckedChanged is not involved at startup.
		Fragment mFragment = new LocFragment().newInstance();
		if (mFragment != null) {
			fm.beginTransaction().replace(R.id.fl_content, mFragment).commit();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentManager fm = this.getSupportFragmentManager();
		Fragment mFragment = null;
		// Each case makes a fresh fragment, so returning to a tab rebuilds it; an id not listed
		// leaves the container unchanged.
		switch (checkedId) {
		case R.id.rb_loc:
			mFragment = new LocFragment().newInstance();
			if (mFragment != null) {
				fm.beginTransaction().replace(R.id.fl_content, mFragment).commit();
			}
			break;

		case R.id.rb_his_loc:
			isFirst = false;
			isLoc = 0;// 恢复未切换页面时状态
			mFragment = new HistoryFragment().newInstance();
			if (mFragment != null) {
				fm.beginTransaction().replace(R.id.fl_content, mFragment).commit();
			}
			break;

		case R.id.rb_chat:
			isFirst = false;
			isLoc = 0;// 恢复未切换页面时状态
			mFragment = new ChatFragment().newInstance();
			if (mFragment != null) {
				fm.beginTransaction().replace(R.id.fl_content, mFragment).commit();
			}
			break;

		case R.id.rb_monitor:
			isFirst = false;
			isLoc = 0;// 恢复未切换页面时状态
			mFragment = new AppMarketFragment().newInstance();
			if (mFragment != null) {
				fm.beginTransaction().replace(R.id.fl_content, mFragment).commit();
			}
			break;

		case R.id.rb_set:
			isFirst = false;
			isLoc = 0;// 恢复未切换页面时状态
			mFragment = new SetFragment().newInstance();
			if (mFragment != null) {
				fm.beginTransaction().replace(R.id.fl_content, mFragment).commit();
			}
			break;

		}

	}

	/** 再点击一次退出程序功能 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back presses go to the helper, whose return value decides whether the event counts
			// as handled; all other keys keep default handling.
			return mDoubleClickExit.onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void checkUpdate() {
		// The check is scheduled only when App.get returns true for KEY_CHECK_UPDATE, with false
		// given as the default.
		if (App.get("KEY_CHECK_UPDATE", false)) {
			// The Handler is created on the thread running onCreate, so the update check runs on
			// that same thread 500 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					new UpdateManager(MainActivity.this, false).checkUpdate();
				}
			}, 500);
		}
	}
}
