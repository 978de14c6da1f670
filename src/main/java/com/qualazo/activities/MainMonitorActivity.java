/*
 * Reuses MainActivity's layout, hides its tab bar and shows MonitorFragment alone in fl_content;
 * replace drops any fragment already in that container, such as one restored on recreation.
 */
package com.qualazo.activities;

import android.os.Bundle;
import android.view.View;

import com.qualazo.MainActivity;
import com.qualazo.R;
import com.qualazo.fragments.MonitorFragment;

/**
 * MainTab's 监听 tab: MonitorFragment alone (BaseFragment needs a MainActivity as its host).
 */
public class MainMonitorActivity extends MainActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.rg_tab).setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new MonitorFragment()).commit();
	}
}
