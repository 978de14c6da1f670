/*
 * Binds a list of silence-period entries to list rows and lets an admin toggle, edit or delete
 * them over the network. getView fills each row with the label, the start-end range, weekday names
 * decoded from a comma-separated flag string and an on/off icon, then wires the row's listeners
 * according to App.isAdmin. A long press asks for confirmation and calls delSilenceTime, whose
 * Volley reply goes to OnOkDelSilenceTime to drop the entry, while a tap opens AddTimeActivity in
 * edit mode. The checkbox calls editSilenceTime, and OnOkEditSilenceTime either swaps the icon or
 * rolls the checkbox back. Every request carries the token from SystemTool and App.currentWatchId
 * and is queued through App.addRequest.
 */
package com.qualazo.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.activities.timemodel.AddTimeActivity;
import com.qualazo.api.ApiRequest;
import com.qualazo.datamodel.disturb.SilenceTimeList;
import com.qualazo.utils.DialogUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description:免打扰时段
 */
public class SilenceTimeAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows and as the context for dialogs, toasts and starting AddTimeActivity.
	 */
	private Activity act;
	/**
	 * The constructor stores the caller's list directly, so removals made here also change the
	 * caller's list, and getCount follows them.
	 */
	private List<SilenceTimeList> silenceTimeLists;

	public SilenceTimeAdapter(Activity act,
			List<SilenceTimeList> silenceTimeLists) {
		this.act = act;
		this.silenceTimeLists = silenceTimeLists;
	}

	@Override
	public int getCount() {
		return silenceTimeLists.size();
	}

	@Override
	public Object getItem(int position) {
		return silenceTimeLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift after a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so no listener from
		// another position can stay attached to this view.
		View view = LayoutInflater.from(act).inflate(R.layout.item_mute, null);
		final TextView timeQuantumTV = (TextView) view
				.findViewById(R.id.time_quantum_TV);
		final TextView labelTV = (TextView) view.findViewById(R.id.label_TV);
		final TextView weekTV = (TextView) view.findViewById(R.id.week_TV);
		LinearLayout itemMuteLL = (LinearLayout) view
				.findViewById(R.id.item_mute_LL);
		final CheckBox areaStatusCB = (CheckBox) view
				.findViewById(R.id.area_status_CB);
		final ImageView iconIV = (ImageView) view.findViewById(R.id.icon_IV);
		
		String status = silenceTimeLists.get(position).getStatus();
		// Status "1" means enabled; any other value shows unchecked with the off icon. A null
		// status throws NullPointerException here.
		if (status.equals("1")) {
			areaStatusCB.setChecked(true);
			iconIV.setBackgroundResource(R.drawable.mute_state_on);
		} else {
			areaStatusCB.setChecked(false);
			iconIV.setBackgroundResource(R.drawable.mute_state_off);
		}

		// 设置备注名字
		String label = silenceTimeLists.get(position).getLabel().toString();
		labelTV.setText(label);

		// 设置时间段
		String endTime = silenceTimeLists.get(position).getSilence_end()
				.toString();
		String startTime = silenceTimeLists.get(position).getSilence_start()
				.toString();
		// For example, start 22:00 and end 07:00 show as 22:00-07:00.
		String timeQuantum = startTime + "-" + endTime;
		timeQuantumTV.setText(timeQuantum);

		// 设置星期
		String week = silenceTimeLists.get(position).getWeek();
		if (week != null && !week.equals("")) {
			// The string must hold at least seven flags, Monday first; fewer entries throw
			// ArrayIndexOutOfBoundsException at the index reads below.
			String[] weeks = week.split(",");
			String weekStr = "";
			String week1 = weeks[0];
			String week2 = weeks[1];
			String week3 = weeks[2];
			String week4 = weeks[3];
			String week5 = weeks[4];
			String week6 = weeks[5];
			String week7 = weeks[6];
			if(week1.equals("1")){
				weekStr += "周一丶";
			}if(week2.equals("1")){
				weekStr += "周二丶";
			}if(week3.equals("1")){
				weekStr += "周三丶";
			}if(week4.equals("1")){
				weekStr += "周四丶";
			}if(week5.equals("1")){
				weekStr += "周五丶";
			}if(week6.equals("1")){
				weekStr += "周六丶";
			}if(week7.equals("1")){
				weekStr += "周日丶";
			}
			// Each chosen day adds a trailing 丶, so the last one is cut off: "1,0,1,0,0,0,1" gives
			// 周一丶周三丶周日. With no flag set, the string stays empty and the label is cleared.
			if (weekStr.indexOf("丶") != -1) {
                weekStr = weekStr.substring(0, weekStr.lastIndexOf("丶"));
            }
            weekTV.setText(weekStr);
		}
		
		// Taps and long presses on the row act only when App.isAdmin is "1"; otherwise both
		// listeners are removed.
		if (App.isAdmin.equals("1")) {
			// 长按事件
			itemMuteLL.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DialogUtils.showConfirmDialog(act, "删除免打扰", "是否删除此条免打扰设置？",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// position is the value captured when this row was bound.
									delSilenceTime(position);
									dialog.dismiss();
								}
							});
					return true;
				}
			});

			itemMuteLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					// The whole entry goes to the edit screen as a Serializable extra, and the tag
					// 编辑 marks edit mode.
					bundle.putSerializable("SilenceTimeList",
							silenceTimeLists.get(position));
					intent.putExtra("tag", "编辑");
					intent.setClass(act, AddTimeActivity.class);
					intent.putExtras(bundle);
					act.startActivity(intent);
				}
			});
		} else {
			itemMuteLL.setOnClickListener(null);
			itemMuteLL.setOnLongClickListener(null);
		}
		areaStatusCB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the CheckBox has already toggled, so for non-admins it
				// is flipped straight back and nothing is sent.
				if (!App.isAdmin.equals("1")) {
					ToastUtils.showToast(act, "只有管理员可进行此操作", Toast.LENGTH_LONG);
					areaStatusCB.setChecked(!areaStatusCB.isChecked());
				} else {
					// The new checked state decides the status sent: checked sends "1", unchecked
					// sends "0".
					if (areaStatusCB.isChecked()) {
						editSilenceTime(position, "1", areaStatusCB, iconIV);
					} else {
						editSilenceTime(position, "0", areaStatusCB, iconIV);
					}
				}
			}
		});

		return view;
	}

	/**
	 * Description:免打扰设置编辑
	 */
	private void editSilenceTime(int position, final String status,
			final CheckBox areaStatusCB, final ImageView iconIV) {
		// onClick runs after the toggle, so the pre-click state is the inverse of the current one.
		// Both callbacks restore it when the server rejects the change or the request fails.
		final boolean wasChecked = !areaStatusCB.isChecked();
		String tokenid = SystemTool.getTokenId(act);
		String device_id = App.currentWatchId;
		// Every other field is resent as stored in the list, so the request changes only the
		// status.
		String silence_start = silenceTimeLists.get(position)
				.getSilence_start();
		String silence_end = silenceTimeLists.get(position).getSilence_end();
		String week = silenceTimeLists.get(position).getWeek();
		String label = silenceTimeLists.get(position).getLabel();
		String silence_id = silenceTimeLists.get(position).getId();

		StringRequest request = ApiRequest.editSilenceTime(tokenid, device_id,
				silence_start, silence_end, week, label, status, silence_id,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						OnOkEditSilenceTime(json, status, iconIV, areaStatusCB, wasChecked);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showToast(act, "网络异常,请检查网络状况", Toast.LENGTH_SHORT);
						areaStatusCB.setChecked(wasChecked);
					}
				});
		App.addRequest(request, "EditSilenceTime");
	}

	/**
	 * 编辑返回结果处理
	 */
	private void OnOkEditSilenceTime(String json, String status,
			ImageView iconIV, CheckBox areaStatusCB, boolean wasChecked) {
		try {
			JSONObject jo = new JSONObject(json);
			String replyStatus = jo.getString("status");
			// Reply status "1" means rejection: the server message is shown and the toggle is
			// undone. Any other value counts as success and only swaps the icon, since the
			// CheckBox already shows the new state.
			if (replyStatus.equals("1")) {
				ToastUtils.showToast(act, jo.getString("msg"), Toast.LENGTH_SHORT);
				areaStatusCB.setChecked(wasChecked);
			} else {
				ToastUtils.showToast(act, "状态改变成功", Toast.LENGTH_SHORT);
				if (status.equals("1")) {
					iconIV.setBackgroundResource(R.drawable.mute_state_on);
				} else {
					iconIV.setBackgroundResource(R.drawable.mute_state_off);
				}
			}
		} catch (JSONException e) {
			// A reply that is not JSON or lacks status or msg leaves the checkbox and icon as they
			// are.
			e.printStackTrace();
		}
	}

	/**
	 * Description:删除免打扰
	 */
	private void delSilenceTime(final int position) {
		String tokenid = SystemTool.getTokenId(act);
		String device_id = App.currentWatchId;
		String silence_id = silenceTimeLists.get(position).getId();
		// The entry itself is captured, so the success handler removes it by identity rather than
		// by a position that may have shifted.
		final SilenceTimeList item = silenceTimeLists.get(position);

		StringRequest request = ApiRequest.delSilenceTime(tokenid, device_id,
				silence_id, new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						OnOkDelSilenceTime(json, item);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.createLoadingDialog(act).dismiss();
						ToastUtils.showToast(act, "网络异常,请检查网络状况", Toast.LENGTH_SHORT);
					}
				});
		App.addRequest(request, "DelSilenceTime");
	}

	/**
	 * 删除返回结果处理
	 */
	private void OnOkDelSilenceTime(String json, SilenceTimeList item) {
		try {
			JSONObject jo = new JSONObject(json);
			String status = jo.getString("status");
			// Status "1" means the delete failed and shows the server message. Any other value
			// removes that row locally, wherever it now stands, and redraws the list.
			if (status.equals("1")) {
				ToastUtils.showToast(act, jo.getString("msg"), Toast.LENGTH_SHORT);
			} else {
				if (silenceTimeLists != null) {
					silenceTimeLists.remove(item);
					notifyDataSetChanged();
				}
				ToastUtils.showToast(act, "删除成功", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
