/*
 * Loads the signed-in user's profile from the server into editable fields and lets the user pick a
 * birthday from a year/month/day wheel popup. initView first binds the views and builds the popup,
 * then requests the profile, so the response handler always finds its fields bound. The popup view
 * is inflated once and reused, and each tap on the birthday row shows it again. Its OK button
 * writes a zero-padded year-month-day date into the birthday text.
 */
package com.qualazo.activities.systemsettings;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.user.AccountInfo;
import com.qualazo.datamodel.user.GetUserInfo;
import com.qualazo.utils.ShowView;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.time.ScreenInfo;
import com.qualazo.view.time.WheelMain;
import com.qualazo.view.time.WheelView;

import java.util.Calendar;

/**
 * Description: (账户信息)
 */
public class AccountInformationActivity extends BaseActivity implements View.OnClickListener{

	private ImageView titleLeftIV;
	private LinearLayout birthdayPopInflater;
	private TextView birthdayTV;
	private PopupWindow birthdayPop;
	private EditText nameET;
	private RadioButton manRB;
	private RadioButton womanRB;
	private EditText accountNumberET;
	private EditText addressET;
	/** 出生 */
	private WheelView yearWV;
	private WheelView monthWV;
	private WheelView dayWV;
	private WheelMain wheelMain;
	/**
	 * Zero-padded month and day set by zeroFill and read right after it, when the birthday text is
	 * built.
	 */
	private String monthStr;
	private String dayStr;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_account_information;
	}

	@Override
	public void initView() {
		setViewAndListener();
		getUserInfo();
	}
	
	private void getUserInfo() {
		// The dialog is dismissed in both the success callback and the error callback.
		progressDialog.show();
		String tokenid = SystemTool.getTokenId(this);
		App.addRequest(ApiRequest.getUserInfo(tokenid, new Response.Listener<String>()  { 
 
			@Override
			public void onResponse(String json) {
				OnOkGetUserInfo(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				progressDialog.dismiss();
				showToast("网络异常,请检查网络状况");
			}
		}), "GetUserInfo");
	}
	
	private void OnOkGetUserInfo(String json) {
		progressDialog.dismiss();
		GetUserInfo jsonObj = gson.fromJson(json, GetUserInfo.class);
		String status = jsonObj.getStatus();
		// A status of "1" is handled as failure, and only the server's message is shown. Any other
		// status is taken as success, and the data object fills the form.
		if(status.equals("1")) {
			String msg = jsonObj.getMsg();
			showToast(msg);
		}else {
			AccountInfo accountInfo = jsonObj.getData();
			String phone = accountInfo.getPhone();
			accountNumberET.setText(phone);
			String address = accountInfo.getAddress();
			addressET.setText(address);
			accountInfo.getThumbavatar();
			String birthday = accountInfo.getBirthday();
			birthdayTV.setText(birthday);
			String sex = accountInfo.getGender();
			// Gender "1" checks the man button and "2" checks the woman button. Any other value
			// leaves both buttons as they were.
			if(sex.equals("1")) {
				manRB.setChecked(true);
				womanRB.setChecked(false);
			}else if(sex.equals("2")) {
				manRB.setChecked(false);
				womanRB.setChecked(true);
			}
			String nickName = accountInfo.getNickname();
			nameET.setText(nickName);
		}
	}

	private void setViewAndListener() {
		nameET = (EditText) findViewById(R.id.name_ET);
		manRB = (RadioButton) findViewById(R.id.man_RB);
		womanRB = (RadioButton) findViewById(R.id.woman_RB);
		accountNumberET = (EditText) findViewById(R.id.account_number_ET);
		addressET = (EditText) findViewById(R.id.address_ET);
		
		titleLeftIV = (ImageView) findViewById(R.id.back);
		birthdayTV = (TextView) findViewById(R.id.birthday_TV);
		
		titleLeftIV.setOnClickListener(this);
		findViewById(R.id.birthday_RL).setOnClickListener(this);
		
		// Inflated once per screen with no parent, so the same popup view and wheels are reused
		// each time the popup is shown.
		birthdayPopInflater = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_time_nyr, null);
		birthdayPopInflater.findViewById(R.id.pop_time_ok_TV).setOnClickListener(this);
		birthdayPopInflater.findViewById(R.id.pop_time_cancel_TV).setOnClickListener(this);
		yearWV = (WheelView) birthdayPopInflater.findViewById(R.id.year_WV);
		monthWV = (WheelView) birthdayPopInflater.findViewById(R.id.month_WV);
		dayWV = (WheelView) birthdayPopInflater.findViewById(R.id.day_WV);
		
		initPop();
	}
	
	/**
	 * 初始化日期PopupWindow
	 */
	private void initPop() {
		// 获取时间
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is passed as 0.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// 初始化
		ScreenInfo screenInfo = new ScreenInfo(AccountInformationActivity.this);
		wheelMain = new WheelMain(birthdayPopInflater, false);
		// The screen height is set before initDateTimePicker is called.
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(year, month, day);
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
		case R.id.birthday_RL:
			// The popup reference is stored here. The OK and cancel buttons sit inside this popup,
			// so they can only be clicked after this assignment.
			birthdayPop = ShowView.showPopAsLocation(birthdayPopInflater, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, v, AccountInformationActivity.this, Gravity.CENTER, false);
			break;
		case R.id.pop_time_cancel_TV:
			birthdayPop.dismiss();
			break;
		case R.id.pop_time_ok_TV:
			int yearInt = yearWV.getCurrentItem();
			// Wheel indexes are offsets. Year index 0 is 1950, so index 40 gives 1990. Month and
			// day indexes start at 0, so index 2 gives 3.
			yearInt += 1950;
			
			int monthInt = monthWV.getCurrentItem();
			monthInt += 1;
			
			int dayInt = dayWV.getCurrentItem();
			dayInt += 1;
			
			// Must run before the text is built because it sets monthStr and dayStr. For example,
			// month 3 and day 14 give "03" and "14", so the text reads 1990-03-14.
			zeroFill(monthInt, dayInt);
			birthdayTV.setText(yearInt + "-" + monthStr + "-" +  dayStr);
			birthdayPop.dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 将月份和日期不足10的补零
	 * @param monthInt
	 * @param dayInt
	 */
	private void zeroFill(int monthInt, int dayInt) {
		monthStr = String.valueOf(monthInt);
		dayStr = String.valueOf(dayInt);
		if (monthInt < 10 && monthInt >= 0) {
			monthStr = "0" + monthInt;
		}
		if (dayInt < 10 && dayInt >= 0) {
			dayStr = "0" + dayInt;
		}
	}
	
}
