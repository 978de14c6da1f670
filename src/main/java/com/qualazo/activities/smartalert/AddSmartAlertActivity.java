/*
 * Edits one smart alert: a time of day picked on two wheels, a label and a set of weekdays. It
 * sends the result to the server as either a new or an edited reminder. The "tag" extra from the
 * launching screen chooses the mode and sets the title; in edit mode it also prefills every
 * control from the passed SmartAlert. Weekday checkboxes copy their state into the t1–t7 flags on
 * each click, and addRemindTime reads only those flags, not the checkboxes, when it builds the
 * comma-separated week string. OnOkAddRemindTime handles the server reply and closes the screen on
 * success.
 */
package com.qualazo.activities.smartalert;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.smartalert.SmartAlert;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.time.NumericWheelAdapter;
import com.qualazo.view.time.ScreenInfo;
import com.qualazo.view.time.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSmartAlertActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Seven day toggles; week1CB maps to the first position of the week string and week7CB to the
	 * seventh.
	 */
	private CheckBox week1CB, week2CB, week3CB, week4CB, week5CB, week6CB, week7CB;
	private String week = "";
	/**
	 * Per-day flags, "1" when the matching checkbox is checked and "0" otherwise. They are the
	 * only source addRemindTime uses for the week string, so every path that changes a checkbox
	 * also sets its flag.
	 */
	private String t1 = "0", t2 = "0", t3 = "0", t4 = "0", t5 = "0", t6 = "0", t7 = "0";
	private EditText labelET;
	private TextView titleNameTV;
	/**
	 * Mode from the launching intent; addRemindTime compares it with the add and edit tags to pick
	 * the request, and the success toast begins with it.
	 */
	private String tag;
	/**
	 * Server id of the reminder being edited; it stays empty in add mode and is sent only with the
	 * edit request.
	 */
	private String remindId = "";
	private WheelView smartAlertHourWV, smartAlertMinWV;
	@Override
	public int getLayoutId() {
		return R.layout.activity_add_smart_alert;
	}
	@Override
	public void initView() {
		setViewAndListener();
	}
	@Override
	public void initData() {
	}
	/**
	 * initWV must run before the edit prefill below, because the prefill's setCurrentItem calls
	 * act on the wheels that initWV configures.
	 */
	private void setViewAndListener() {
		findViewById(R.id.add_smart_alert_ok_TV).setOnClickListener(this);
		labelET = (EditText) findViewById(R.id.label_ET);
		week1CB = (CheckBox) findViewById(R.id.week1_CB);
		week1CB.setOnClickListener(this);
		week2CB = (CheckBox) findViewById(R.id.week2_CB);
		week2CB.setOnClickListener(this);
		week3CB = (CheckBox) findViewById(R.id.week3_CB);
		week3CB.setOnClickListener(this);
		week4CB = (CheckBox) findViewById(R.id.week4_CB);
		week4CB.setOnClickListener(this);
		week5CB = (CheckBox) findViewById(R.id.week5_CB);
		week5CB.setOnClickListener(this);
		week6CB = (CheckBox) findViewById(R.id.week6_CB);
		week6CB.setOnClickListener(this);
		week7CB = (CheckBox) findViewById(R.id.week7_CB);
		week7CB.setOnClickListener(this);
		titleNameTV = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.back).setOnClickListener(this);
		smartAlertHourWV = (WheelView) findViewById(R.id.smart_alert_hour_WV);
		smartAlertMinWV = (WheelView) findViewById(R.id.smart_alert_min_WV);
		initWV();
		Intent intent = getIntent();
		if (intent.hasExtra("tag")) {
			tag = intent.getStringExtra("tag");
			if (tag.equals("添加")) {
				titleNameTV.setText("添加智能提醒");
			}
			if (tag.equals("编辑")) {
				titleNameTV.setText("编辑智能提醒");
				SmartAlert smartAlert = (SmartAlert) intent.getSerializableExtra("SmartAlert");
				remindId = smartAlert.getId();
				String content = smartAlert.getContent();
				labelET.setText(content);
				// remind_time is split on the colon, e.g. "08:30" gives hour 8 and minute 30.
				// Because both wheel adapters start at 0, the item index equals the value.
				String[] remindTimes = smartAlert.getRemind_time().split(":");
				String hTime = remindTimes[0];
				String mTime = remindTimes[1];
				int hTimeInt = Integer.valueOf(hTime);
				int mTimeInt = Integer.valueOf(mTime);
				smartAlertHourWV.setCurrentItem(hTimeInt);
				smartAlertMinWV.setCurrentItem(mTimeInt);
				// week holds comma-separated entries in checkbox order. Each entry equal to "1"
				// checks its box, whitens its text and sets its flag; anything else clears all
				// three.
				String[] weeks = smartAlert.getWeek().split(",");
				if (weeks[0].equals("1")) {
					week1CB.setChecked(true);
					t1 = "1";
					week1CB.setTextColor(Color.WHITE);
				} else {
					t1 = "0";
					week1CB.setChecked(false);
					week1CB.setTextColor(Color.BLACK);
				}
				if (weeks[1].equals("1")) {
					t2 = "1";
					week2CB.setTextColor(Color.WHITE);
					week2CB.setChecked(true);
				} else {
					t2 = "0";
					week2CB.setTextColor(Color.BLACK);
					week2CB.setChecked(false);
				}
				if (weeks[2].equals("1")) {
					t3 = "1";
					week3CB.setTextColor(Color.WHITE);
					week3CB.setChecked(true);
				} else {
					t3 = "0";
					week3CB.setChecked(false);
					week3CB.setTextColor(Color.BLACK);
				}
				if (weeks[3].equals("1")) {
					t4 = "1";
					week4CB.setChecked(true);
					week4CB.setTextColor(Color.WHITE);
				} else {
					t4 = "0";
					week4CB.setChecked(false);
					week4CB.setTextColor(Color.BLACK);
				}
				if (weeks[4].equals("1")) {
					t5 = "1";
					week5CB.setChecked(true);
					week5CB.setTextColor(Color.WHITE);
				} else {
					t5 = "0";
					week5CB.setChecked(false);
					week5CB.setTextColor(Color.BLACK);
				}
				if (weeks[5].equals("1")) {
					t6 = "1";
					week6CB.setChecked(true);
					week6CB.setTextColor(Color.WHITE);
				} else {
					t6 = "0";
					week6CB.setChecked(false);
					week6CB.setTextColor(Color.BLACK);
				}
				if (weeks[6].equals("1")) {
					t7 = "1";
					week7CB.setTextColor(Color.WHITE);
					week7CB.setChecked(true);
				} else {
					week7CB.setChecked(false);
					t7 = "0";
					week7CB.setTextColor(Color.BLACK);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.week1_CB:
			if (week1CB.isChecked()) {
				t1 = "1";
				week1CB.setTextColor(Color.WHITE);
			} else {
				t1 = "0";
				week1CB.setTextColor(Color.BLACK);
			}
			break;
		case R.id.week2_CB:
			if (week2CB.isChecked()) {
				t2 = "1";
				week2CB.setTextColor(Color.WHITE);
			} else {
				t2 = "0";
				week2CB.setTextColor(Color.BLACK);
			}
			break;
		case R.id.week3_CB:
			if (week3CB.isChecked()) {
				t3 = "1";
				week3CB.setTextColor(Color.WHITE);
			} else {
				t3 = "0";
				week3CB.setTextColor(Color.BLACK);
			}
			break;
		case R.id.week4_CB:
			if (week4CB.isChecked()) {
				t4 = "1";
				week4CB.setTextColor(Color.WHITE);
			} else {
				t4 = "0";
				week4CB.setTextColor(Color.BLACK);
			}
			break;
		case R.id.week5_CB:
			if (week5CB.isChecked()) {
				t5 = "1";
				week5CB.setTextColor(Color.WHITE);
			} else {
				t5 = "0";
				week5CB.setTextColor(Color.BLACK);
			}
			break;
		case R.id.week6_CB:
			if (week6CB.isChecked()) {
				t6 = "1";
				week6CB.setTextColor(Color.WHITE);
			} else {
				t6 = "0";
				week6CB.setTextColor(Color.BLACK);
			}
			break;
		case R.id.week7_CB:
			if (week7CB.isChecked()) {
				t7 = "1";
				week7CB.setTextColor(Color.WHITE);
			} else {
				t7 = "0";
				week7CB.setTextColor(Color.BLACK);
			}
			break;
		case R.id.add_smart_alert_ok_TV:
			addRemindTime();
			break;
		default:
			break;
		}
	}
	/**
	 * The hour wheel offers 0–23 and the minute wheel 0–59, both wrapping around. Text size uses
	 * integer division: a 1920-pixel screen gives 1920 / 100 = 19, times 3 = 57.
	 */
	private void initWV() {
		ScreenInfo screenInfo = new ScreenInfo(this);
		int screenheight = screenInfo.getHeight();
		smartAlertHourWV.setAdapter(new NumericWheelAdapter(0, 23));
		smartAlertMinWV.setAdapter(new NumericWheelAdapter(0, 59));
		smartAlertHourWV.setLabel("时");
		smartAlertMinWV.setLabel("分");
		smartAlertHourWV.setCyclic(true);
		smartAlertMinWV.setCyclic(true);
		smartAlertHourWV.TEXT_SIZE = screenheight / 100 * 3;
		smartAlertMinWV.TEXT_SIZE = screenheight / 100 * 3;
		smartAlertHourWV.setCurrentItem(0);
		smartAlertMinWV.setCurrentItem(0);
	}
	/**
	 * Validates and submits the form. An empty label sets an error on the field and nothing is
	 * sent. A week with no day chosen shows a toast instead.
	 */
	private void addRemindTime() {
		int hTime = smartAlertHourWV.getCurrentItem();
		int mTime = smartAlertMinWV.getCurrentItem();
		String content = labelET.getText().toString();
		if (content.equals("")) {
			labelET.setError(SystemTool.getSpannableErrorString("请编写提醒内容"));
		} else {
			String hTimeStr = String.valueOf(hTime);
			String mTimeStr = String.valueOf(mTime);
			// Single digits are zero-padded so both parts of the time have two digits, e.g. hour 7
			// and minute 5 give "07:05".
			if (hTime < 10) {
				hTimeStr = "0" + hTimeStr;
			}
			if (mTime < 10) {
				mTimeStr = "0" + mTimeStr;
			}
			String remindTime = hTimeStr + ":" + mTimeStr;
			if (t1.equals("0") && t2.equals("0") && t3.equals("0") && t4.equals("0") && t5.equals("0") && t6.equals("0")
					&& t7.equals("0")) {
				showToast("请选择星期");
			} else {
				// start from an empty list so a repeated submit does not append to the previous one
				week = "";
				// Each flag adds one entry plus a comma. With only the first and third days
				// chosen, the result is "1,0,1,0,0,0,0," before the trailing comma is cut below.
				if (!t1.equals("0")) {
					week = week + t1 + ",";
				} else {
					week = week + "0,";
				}
				if (!t2.equals("0")) {
					week = week + t2 + ",";
				} else {
					week = week + "0,";
				}
				if (!t3.equals("0")) {
					week = week + t3 + ",";
				} else {
					week = week + "0,";
				}
				if (!t4.equals("0")) {
					week = week + t4 + ",";
				} else {
					week = week + "0,";
				}
				if (!t5.equals("0")) {
					week = week + t5 + ",";
				} else {
					week = week + "0,";
				}
				if (!t6.equals("0")) {
					week = week + t6 + ",";
				} else {
					week = week + "0,";
				}
				if (!t7.equals("0")) {
					week = week + t7 + ",";
				} else {
					week = week + "0,";
				}
				// Drops the final comma left by the seventh entry.
				week = week.substring(0, week.length() - 1);
				String tokenid = SystemTool.getTokenId(this);
				String device_id = App.currentWatchId;
				// Whichever request is sent, its success and error callbacks both dismiss this
				// dialog.
				progressDialog.show();
				if (tag.equals("添加")) {
					StringRequest request = ApiRequest.addRemindTime(tokenid, device_id, week, remindTime, content,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String json) {
									progressDialog.dismiss();
									OnOkAddRemindTime(json);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError arg0) {
									progressDialog.dismiss();
									showToast("网络异常,请检查网络状况");
								}
							});
					// The string is the tag the request is queued under in App.
					App.addRequest(request, "AddRemindTime");
				} else if (tag.equals("编辑")) {
					// Same payload as the add request plus remindId, though the arguments come in
					// a different order than in addRemindTime.
					StringRequest request = ApiRequest.editRemindTime(tokenid, device_id, week, content,
							remindId, remindTime, new Response.Listener<String>() {
								@Override
								public void onResponse(String json) {
									progressDialog.dismiss();
									OnOkAddRemindTime(json);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError arg0) {
									progressDialog.dismiss();
									showToast("网络异常,请检查网络状况");
								}
							});
					App.addRequest(request, "EditRemindTime");
				}
			}
		}
	}
	/**
	 * Parses the server reply. A status of "1" shows the server's msg and keeps the screen open.
	 * Any other status shows the tag followed by the success text and finishes the activity. A
	 * reply that is not valid JSON or lacks these keys is only logged.
	 */
	private void OnOkAddRemindTime(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			if (jo.getString("status").equals("1")) {
				showToast(jo.getString("msg"));
			} else {
				showToast(tag + "成功");
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
