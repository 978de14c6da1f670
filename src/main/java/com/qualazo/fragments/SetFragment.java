/*
 * Settings screen fragment: it inflates the settings layout, registers itself as click listener on
 * every row and on the confirmation popup's buttons, and routes each click in onClick. Most rows
 * open another activity. "Find watch" and "remote shutdown" first show one shared popup and record
 * its title in whoAreYouPop, and the popup's OK button uses that title to pick findDevice or
 * remoteShutdown. The wear-reminder checkbox sends its new state to the server through Volley, and
 * OnOkAdornRemind then sets the box from the reply.
 */
package com.qualazo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.activities.boundwatch.BabyWatchSet;
import com.qualazo.activities.boundwatch.RelationActivity;
import com.qualazo.activities.learning.LearningListActivity;
import com.qualazo.activities.management.SafetyAreaListActivity;
import com.qualazo.activities.ranking.RewardActivity2;
import com.qualazo.activities.smartalert.SmartAlertActivity;
import com.qualazo.activities.systemsettings.BluetoothAccActivity;
import com.qualazo.activities.systemsettings.HealthManagementActivity;
import com.qualazo.activities.systemsettings.LocSetActivity;
import com.qualazo.activities.systemsettings.SystemSettingsActivity;
import com.qualazo.activities.systemsettings.friendslist.FriendsListActivity;
import com.qualazo.activities.timemodel.SetTimeModelActivity;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseFragment;
import com.qualazo.utils.ShowView;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SetFragment extends BaseFragment implements View.OnClickListener {
	private View view;

	/**
	 * Title of the confirmation popup shown most recently, empty until the first one. The OK
	 * handler compares it with the exact literals used at the "find watch" and "remote shutdown"
	 * branches, so those strings must stay identical in both places.
	 */
	private String whoAreYouPop = "";

	/**
	 * Assigned only when a confirmation popup is shown; the OK and cancel handlers dismiss
	 * whatever window was stored here last.
	 */
	private PopupWindow popSet;
	/**
	 * Single popup layout, inflated once in initView and reused by both confirmations; only its
	 * title and content text change between them.
	 */
	private LinearLayout popSetLL;
	private TextView popContentTV;
	private TextView popOkTV;
	private TextView popCancelTV;
	private TextView popTitleTV;

	private TextView title_name_tv;

	private CheckBox adornRemindCB;

	/***
	 * 创建一个新的实例
	 * @return
	 */
	public SetFragment newInstance(){
		SetFragment mFragment = new SetFragment();
		return mFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; initView must run after this because it looks up children of
		// view.
		view = View.inflate(getActivity(), R.layout.frag_set, null);

		initView();

		return view;
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		title_name_tv = (TextView) view.findViewById(R.id.title_name_tv);
		// The title shows the selected watch's name only when one is set; otherwise the layout's
		// own text stays.
		if(App.currentWatch != null){
			String name = App.currentWatch.getName();
			title_name_tv.setText(name);
		}
		
		// 给popSetLL赋值
		popSetLL = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.pop_set, null);
		popContentTV = (TextView) popSetLL.findViewById(R.id.pop_content_TV);
		popOkTV = (TextView) popSetLL.findViewById(R.id.pop_ok_TV);
		popOkTV.setOnClickListener(this);
		popCancelTV = (TextView) popSetLL.findViewById(R.id.pop_cancel_TV);
		popCancelTV.setOnClickListener(this);
		popTitleTV = (TextView) popSetLL.findViewById(R.id.pop_title_TV);

		view.findViewById(R.id.safety_area_TV).setOnClickListener(this);
		view.findViewById(R.id.friends_list_TV).setOnClickListener(this);
		view.findViewById(R.id.search_watch_TV).setOnClickListener(this);
		view.findViewById(R.id.dnd_RL).setOnClickListener(this);
		view.findViewById(R.id.cartoon_TV).setOnClickListener(this);
		view.findViewById(R.id.remote_shutdow_RL).setOnClickListener(this);
		view.findViewById(R.id.reward_TV).setOnClickListener(this);
		view.findViewById(R.id.health_management_TV).setOnClickListener(this);
		view.findViewById(R.id.add_baby_watch_RL).setOnClickListener(this);
		view.findViewById(R.id.baby_watch_set_RL).setOnClickListener(this);
		view.findViewById(R.id.system_settings_RL).setOnClickListener(this);

		adornRemindCB = (CheckBox) view.findViewById(R.id.adorn_remind_CB);
		adornRemindCB.setOnClickListener(this);

		view.findViewById(R.id.bluetooth_accompanying_RL).setOnClickListener(
				this);
		view.findViewById(R.id.smart_alert_RL).setOnClickListener(this);
		view.findViewById(R.id.loc_set_RL).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A new Intent is built on every click; branches that use intent2Activity or show a popup
		// leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.friends_list_TV:
			intent.setClass(getActivity(), FriendsListActivity.class);
			startActivity(intent);
			break;

		case R.id.safety_area_TV:
			intent.setClass(getActivity(), SafetyAreaListActivity.class);
			startActivity(intent);
			break;

		case R.id.search_watch_TV:
			whoAreYouPop = "找手表";
			popContentTV.setText("为了帮您快速找到手表,手表将持续响铃1分钟");
			popTitleTV.setText(whoAreYouPop);
			// The popup fills the screen, is centered and is anchored to the clicked view. The
			// returned window is kept so that OK or cancel can dismiss it.
			popSet = ShowView.showPopAsLocation(popSetLL, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, v, activity, Gravity.CENTER, false);
			break;

		case R.id.reward_TV:
			intent2Activity(RewardActivity2.class);
			break;

		case R.id.health_management_TV:
			intent.setClass(getActivity(), HealthManagementActivity.class);
			startActivity(intent);
			break;

		case R.id.cartoon_TV:
			intent2Activity(LearningListActivity.class);
			break;

		case R.id.remote_shutdow_RL:
			// Only a user whose isAdmin is "1" gets the confirmation; any other value shows a
			// toast and no popup.
			if (!App.isAdmin.equals("1")) {
				showToast("只有管理员可以发起远程关机");
				break;
			}

			whoAreYouPop = "远程关机";
			popContentTV.setText("远程关闭手表,将无法收到宝贝手表的监护信息");
			popTitleTV.setText(whoAreYouPop);
			popSet = ShowView.showPopAsLocation(popSetLL, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, v, activity, Gravity.CENTER, false);
			break;

		case R.id.dnd_RL:
			// Passes "免打扰" under the key "tag" to the time-model screen.
			intent.putExtra("tag", "免打扰");
			intent.setClass(getActivity(), SetTimeModelActivity.class);
			startActivity(intent);
			break;

		case R.id.smart_alert_RL:
			intent2Activity(SmartAlertActivity.class);
			break;

		case R.id.adorn_remind_CB:
			// A CheckBox has already toggled when its click listener runs, so isChecked is the
			// state the user wants: checked sends "1", unchecked sends "0".
			boolean adornRemind = adornRemindCB.isChecked();
			String switchStr = "";
			if (adornRemind) {
				switchStr = "1";
			} else if (!adornRemind) {
				switchStr = "0";
			}
			adornRemind(switchStr);
			break;

		case R.id.bluetooth_accompanying_RL:
			intent.setClass(getActivity(), BluetoothAccActivity.class);
			startActivity(intent);
			break;

		case R.id.add_baby_watch_RL:
			intent.setClass(getActivity(), RelationActivity.class);
			startActivity(intent);
			break;

		case R.id.baby_watch_set_RL:
			intent2Activity(BabyWatchSet.class);
			break;

		case R.id.loc_set_RL:
			intent2Activity(LocSetActivity.class);
			break;

		case R.id.system_settings_RL:
			intent.setClass(getActivity(), SystemSettingsActivity.class);
			startActivity(intent);
			break;

		case R.id.pop_cancel_TV:
			popSet.dismiss();
			break;

		case R.id.pop_ok_TV:
			// The popup closes before the request starts. whoAreYouPop is not cleared, so its
			// value alone decides which request runs.
			popSet.dismiss();
			if (whoAreYouPop.equals("找手表")) {
				findDevice();
			} else if (whoAreYouPop.equals("远程关机")) {
				remoteShutdown();
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 执行远程的关闭
	 */
	private void remoteShutdown() {
		String device_id = App.currentWatchId;
		String tokenid = SystemTool.getTokenId(getActivity());

		// The progress dialog opens before the request, and each of the two callbacks dismisses
		// it.
		progressDialog.show();
		ApiRequest.remoteShutdown(device_id, tokenid,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						progressDialog.dismiss();
						// The raw response bytes become a string, which OnOkremoteShutdown parses.
						String response = StringUtils
								.convertStreamToString(new ByteArrayInputStream(
										arg2));

						OnOkremoteShutdown(response);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						progressDialog.dismiss();
						// A failed request gets only a toast; nothing is retried.
						showToast("网络异常,请检查网络状况");
					}

				});
	}

	/**
	 * 找手表
	 */
	private void findDevice() {
		String device_id = App.currentWatchId;
		String tokenid = SystemTool.getTokenId(getActivity());

		progressDialog.show();
		ApiRequest.findDevice(device_id, tokenid,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						progressDialog.dismiss();
						String response = StringUtils
								.convertStreamToString(new ByteArrayInputStream(
										arg2));

						OnOkfindDevice(response);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
					}

				});
	}

	/***
	 * 找手表的网络回调
	 * @param response
	 */
	private void OnOkfindDevice(String response) {
		try {
			// The reply must carry string fields status and msg. Text that is not JSON, or a
			// missing key, throws JSONException, which is only printed, so no toast appears.
			JSONObject jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");

			// Status "1" shows the server's msg; any other status shows the fixed "watch found"
			// toast.
			if (status.equals("1")) {
				showToast(msg);
			} else {
				showToast("手表已找到");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 远程关机的网络回调
	 * @param response
	 */
	private void OnOkremoteShutdown(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");

			// As with find-watch: status "1" shows the server's msg, and any other status shows
			// the fixed shutdown-success toast.
			if (status.equals("1")) {
				showToast(msg);
			} else {
				showToast("远程关机成功");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置佩戴提醒开关
	 * 
	 * @param switchstr
	 */
	private void adornRemind(String switchstr) {
		String tokenid = SystemTool.getTokenId(getActivity());
		String device_id = App.currentWatchId;
		// Without a token or a selected watch no request is sent, and the checkbox keeps the state
		// the click gave it.
		if (tokenid == null || device_id == null) {
			return;
		}
		progressDialog.show();
		// The request goes to App.addRequest together with the tag "SetAdornRemind".
		App.addRequest(ApiRequest.adornRemind(tokenid, device_id, switchstr,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						progressDialog.dismiss();
						OnOkAdornRemind(json);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
						// the switch was not changed: the box shows it again
						adornRemindCB.setChecked(!adornRemindCB.isChecked());
					}
				}), "SetAdornRemind");
	}

	/**
	 * 获取佩戴提醒开关
	 */
	@SuppressWarnings("unused")
	private void getAdornRemind() {
		// Unlike adornRemind, this method sends the request even when the token or watch id is
		// null.
		String tokenid = SystemTool.getTokenId(getActivity());
		String device_id = App.currentWatchId;

		progressDialog.show();
		// The reply goes to the same OnOkAdornRemind as the set request, so reading and writing
		// the switch update the checkbox the same way.
		App.addRequest(ApiRequest.GetAdornRemind(tokenid, device_id,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						progressDialog.dismiss();
						OnOkAdornRemind(json);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						adornRemindCB.setChecked(!adornRemindCB.isChecked());
						showToast("网络异常,请检查网络状况");
					}
				}), "GetAdornRemind");
	}

	/***
	 * 佩戴提醒的网络回调
	 * @param json
	 */
	private void OnOkAdornRemind(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			// Status "1" flips the box back, undoing the click's toggle, and shows msg. For
			// example, a user checks the box, the server answers status "1", and the box ends up
			// unchecked again.
			if (status.equals("1")) {
				adornRemindCB.setChecked(!adornRemindCB.isChecked());
				showToast(msg);
			} else {
				// For any other status the box follows data.switch: "1" checks it, "0" unchecks
				// it, and any other value leaves it as it is. A missing data object throws and is
				// caught below.
				JSONObject data = jo.getJSONObject("data");
				String switchStr = data.getString("switch");
				if (switchStr.equals("1")) {
					adornRemindCB.setChecked(true);
				} else if (switchStr.equals("0")) {
					adornRemindCB.setChecked(false);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
