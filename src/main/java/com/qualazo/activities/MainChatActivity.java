/*
 * Reuses MainActivity's layout, hides its tab bar and shows ChatFragment alone in fl_content;
 * replace drops any fragment already in that container, such as one restored on recreation.
 */
package com.qualazo.activities;

import android.os.Bundle;
import android.view.View;

import com.qualazo.MainActivity;
import com.qualazo.R;
import com.qualazo.fragments.ChatFragment;

/**
 * MainTab's 聊天 tab: ChatFragment alone (BaseFragment needs a MainActivity as its host).
 */
public class MainChatActivity extends MainActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.rg_tab).setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new ChatFragment()).commit();
	}
}
