/*
 * Hosts five activities in a TabHost and switches between them with five RadioButtons. onCreate
 * registers with AppManager, builds the intents and wires the buttons. It then adds one tab spec
 * per intent, checks the first button and connects to RongIM. Each checked button maps through its
 * view id to a fixed tab tag. The static showTab methods let other code switch tabs by checking a
 * button.
 */
package com.qualazo;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.qualazo.activities.MainChatActivity;
import com.qualazo.activities.MainHisLocActivity;
import com.qualazo.activities.MainLocActivity;
import com.qualazo.activities.MainMonitorActivity;
import com.qualazo.activities.MainSettingActivity;
import com.qualazo.utils.Logger;
import com.qualazo.utils.PreferenceHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class MainTab extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Static so the static showTab methods can reach them; they hold the buttons of the most
	 * recently created instance and are null before any onCreate.
	 */
	private static RadioButton rbtA, rbtB, rbtC, rbtD, rbtE;
	private TabHost mTabHost;
	private Intent mAIntent, mBIntent, mCIntent, mDIntent, mEIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_tabs);
		
		AppManager.getAppManager().addActivity(this);
		
		initView();
		
		//在MainTab中连接融云
		connectRongCloud();
	}

	private void initView() {
		mAIntent = new Intent(MainTab.this, MainLocActivity.class);
		mBIntent = new Intent(MainTab.this, MainHisLocActivity.class);
		mCIntent = new Intent(MainTab.this, MainChatActivity.class);
		mDIntent = new Intent(MainTab.this, MainMonitorActivity.class);
		mEIntent = new Intent(MainTab.this, MainSettingActivity.class);
		
		rbtA = (RadioButton) this.findViewById(R.id.rb_loc);
		rbtA.setOnCheckedChangeListener(this);
		rbtB = (RadioButton) this.findViewById(R.id.rb_his_loc);
		rbtB.setOnCheckedChangeListener(this);
		rbtC = (RadioButton) this.findViewById(R.id.rb_chat);
		rbtC.setOnCheckedChangeListener(this);
		rbtD = (RadioButton) this.findViewById(R.id.rb_monitor);
		rbtD.setOnCheckedChangeListener(this);
		rbtE = (RadioButton) this.findViewById(R.id.rb_set);
		rbtE.setOnCheckedChangeListener(this);

		// Order matters: the tabs use the intents built above, and setChecked below fires
		// onCheckedChanged, which needs mTabHost set inside initTabs.
		initTabs();
		rbtA.setChecked(true);
	}


	/**
	 * 建立与服务器的连接
	 */
	private void connectRongCloud() {
		String token = PreferenceHelper.readString(MainTab.this,
				"sbd_preference", "rongTokenId");

		// Every outcome, including a rejected token, only reaches the log; no toast or retry
		// follows.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String s) {
				Logger.show("===RongIM connect===", "Login Success " + s);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Logger.show("===RongIM connect===", "Error:" + errorCode);
			}

			@Override
			public void onTokenIncorrect() {
				Logger.show("===RongIM connect===", "Token incorrect");
			}
		});
	}


	private void initTabs() {
		mTabHost = getTabHost();
		// Each tag here must match the one chosen in onCheckedChanged; an unmatched tag makes
		// setCurrentTabByTag leave the current tab as is.
		mTabHost.addTab(buildTabSpec("A_TAB", R.string.rbt_loc,
				R.drawable.icon_loc, mAIntent));
		mTabHost.addTab(buildTabSpec("B_TAB", R.string.rbt_his_loc,
				R.drawable.icon_his_loc, mBIntent));
		mTabHost.addTab(buildTabSpec("C_TAB", R.string.rbt_chat,
				R.drawable.icon_chat, mCIntent));
		mTabHost.addTab(buildTabSpec("D_TAB", R.string.rbt_monitor,
				R.drawable.icon_monitor, mDIntent));
		mTabHost.addTab(buildTabSpec("E_TAB", R.string.rbt_setting,
				R.drawable.icon_setting, mEIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The label comes from the string resource and the icon from the drawable resource, and
		// each tab's content is its activity intent.
		return mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * Checking the button triggers onCheckedChanged, which switches to A_TAB; if the button is
	 * already checked, no change event fires.
	 */
	public static void showTab0() {
		rbtA.setChecked(true);
	}

	public static void showTab1() {
		rbtB.setChecked(true);
	}

	public static void showTab2() {
		rbtC.setChecked(true);
	}
	
	public static void showTab3() {
		rbtD.setChecked(true);
	}
	
	public static void showTab4() {
		rbtE.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also calls this listener with false; ignoring it keeps the newly checked
		// button as the only one driving the tab switch.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_loc:
				mTabHost.setCurrentTabByTag("A_TAB");
				break;
			case R.id.rb_his_loc:
				mTabHost.setCurrentTabByTag("B_TAB");
				break;
			case R.id.rb_chat:
				mTabHost.setCurrentTabByTag("C_TAB");
				break;
			case R.id.rb_monitor:
				mTabHost.setCurrentTabByTag("D_TAB");
				break;
			case R.id.rb_set:
				mTabHost.setCurrentTabByTag("E_TAB");
				break;
			}
		}
	}
}
