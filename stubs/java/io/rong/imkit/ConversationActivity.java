/* Stand-in for RongCloud's conversation screen: a plain screen that shows the chat's title. */
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationActivity extends Activity {
	public static final String EXTRA_TYPE = "type", EXTRA_TARGET = "targetId", EXTRA_TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		setTitle(title);
		TextView titleView = new TextView(this);
		titleView.setText(title);
		titleView.setTextSize(20);
		titleView.setPadding(24, 24, 24, 24);
		setContentView(titleView);
	}
}
