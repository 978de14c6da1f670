/*
 * Lets the user turn vibration and sound on or off for message alerts. Both checkboxes start from
 * the values SystemTool returns. Each click saves the box's new state as a boolean in the
 * "sbd_preference" preferences, under the key "voice" or "vibration".
 */
package com.qualazo.activities.systemsettings;

import android.view.View;
import android.widget.CheckBox;

import com.qualazo.R;
import com.qualazo.base.BaseActivity;
import com.qualazo.utils.SystemTool;

import com.qualazo.utils.PreferenceHelper;

/**
 * Description: (消息提醒——特殊提醒——响铃)
 */
public class MessageRemindActivity extends BaseActivity implements View.OnClickListener{

	private CheckBox vibrationCB;
	private CheckBox voiceCB;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_message_remind;
	}

	@Override
	public void initView() {
		setViewAndListener();
	}
	
	private void setViewAndListener() {
		findViewById(R.id.back).setOnClickListener(this);
		vibrationCB = (CheckBox) findViewById(R.id.vibration_CB);
		vibrationCB.setOnClickListener(this);
		voiceCB = (CheckBox) findViewById(R.id.voice_CB);
		voiceCB.setOnClickListener(this);
		
		boolean vibrationBoo = SystemTool.getVibration(this);
		boolean voiceBoo = SystemTool.getVoice(this);
		// setChecked does not fire the click listener, so loading the stored values writes nothing
		// back.
		vibrationCB.setChecked(vibrationBoo);
		voiceCB.setChecked(voiceBoo);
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
		case R.id.voice_CB:
			// A CheckBox toggles before its click listener runs, so isChecked here gives the new
			// state the user just chose.
			boolean voiceIsChecked = voiceCB.isChecked();
			PreferenceHelper.write(MessageRemindActivity.this, "sbd_preference", "voice", voiceIsChecked); 
			break;
		case R.id.vibration_CB:
			boolean vibrationIsChecked = vibrationCB.isChecked();
			PreferenceHelper.write(MessageRemindActivity.this, "sbd_preference", "vibration", vibrationIsChecked); 
			break;

		default:
			break;
		}
	}
	
}
