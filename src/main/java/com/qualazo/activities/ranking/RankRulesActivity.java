/*
 * Shows the ranking rules from R.string.rank_rules in the shared activity_text_page layout; back
 * is the only view given the click listener, so onClick finishes on any click.
 */
package com.qualazo.activities.ranking;

import android.view.View;
import android.widget.TextView;

import com.qualazo.R;
import com.qualazo.base.BaseActivity;

/**
 * 排行规则
 */
public class RankRulesActivity extends BaseActivity implements View.OnClickListener {
	@Override
	public int getLayoutId() {
		return R.layout.activity_text_page;
	}

	@Override
	public void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_name)).setText("排行规则");
		((TextView) findViewById(R.id.content_TV)).setText(R.string.rank_rules);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
