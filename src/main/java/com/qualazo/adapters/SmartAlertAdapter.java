/*
 * Shows smart reminder entries as list rows and lets the user open one for editing or delete it.
 * getView sets the reminder time, the content text and weekday names decoded from a
 * comma-separated flag string. It then wires a tap to AddSmartAlertActivity in edit mode and a
 * long press to a confirm dialog. Confirming calls delRemindTime, which sends a Volley request
 * whose reply goes to OnOkDelRemindTime to drop the entry from the shared list. No admin check
 * guards these actions.
 */
package com.qualazo.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualazo.App;
import com.qualazo.AppManager;
import com.qualazo.R;
import com.qualazo.activities.smartalert.AddSmartAlertActivity;
import com.qualazo.api.ApiRequest;
import com.qualazo.datamodel.smartalert.SmartAlert;
import com.qualazo.utils.DialogUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description: 智能提醒Adapter
 */
public class SmartAlertAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The empty ArrayList is replaced by the constructor's argument, so the adapter reads and
	 * changes the caller's list.
	 */
	private List<SmartAlert> smartAlertList = new ArrayList<SmartAlert>();

	public SmartAlertAdapter(Context context, List<SmartAlert> smartAlertList) {
		this.context = context;
		this.smartAlertList = smartAlertList;
	}

	@Override
	public int getCount() {
		return smartAlertList.size();
	}

	@Override
	public SmartAlert getItem(int position) {
		return smartAlertList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_smart_alert, null);
		TextView timeQuantumTV = (TextView) view.findViewById(R.id.time_quantum_TV);
		TextView labelTV = (TextView) view.findViewById(R.id.label_TV);
		TextView weekTV = (TextView) view.findViewById(R.id.week_TV);
		LinearLayout itemMuteLL = (LinearLayout) view.findViewById(R.id.item_mute_LL);

		// The row's entry is captured once; the edit tap sends this object, while the delete
		// dialog passes the position.
		final SmartAlert smartAlert = smartAlertList.get(position);
		timeQuantumTV.setText(smartAlert.getRemind_time());
		labelTV.setText(smartAlert.getContent());

		// 设置一周的重复周
		String week = smartAlert.getWeek();
		if (week != null && !week.equals("")) {
			// The string must hold at least seven flags, Monday first; "0,1,0,1,0,0,0" becomes
			// 周二丶周四 after the trailing separator is cut.
			String[] weeks = week.split(",");
			String weekStr = "";
			String week1 = weeks[0];
			String week2 = weeks[1];
			String week3 = weeks[2];
			String week4 = weeks[3];
			String week5 = weeks[4];
			String week6 = weeks[5];
			String week7 = weeks[6];
			if (week1.equals("1")) {
				weekStr += "周一丶";
			}
			if (week2.equals("1")) {
				weekStr += "周二丶";
			}
			if (week3.equals("1")) {
				weekStr += "周三丶";
			}
			if (week4.equals("1")) {
				weekStr += "周四丶";
			}
			if (week5.equals("1")) {
				weekStr += "周五丶";
			}
			if (week6.equals("1")) {
				weekStr += "周六丶";
			}
			if (week7.equals("1")) {
				weekStr += "周日丶";
			}
			if (weekStr.indexOf("丶") != -1) {
				weekStr = weekStr.substring(0, weekStr.lastIndexOf("丶"));
			}
			weekTV.setText(weekStr);
		}
		// 设置点击事件
		itemMuteLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(context, AddSmartAlertActivity.class);
				intent.putExtra("tag", "编辑");
				// The alert travels as a Serializable extra under the key SmartAlert, and the tag
				// 编辑 tells the screen to edit it.
				bundle.putSerializable("SmartAlert", smartAlert);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		itemMuteLL.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				DialogUtils.showConfirmDialog(context, "删除智能提醒", "删除智能提醒？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delRemindTime(position);
						dialog.dismiss();
					}
				});
				return true;
			}
		});
		return view;
	}

	
	
	/**
	 * Description:删除智能提醒
	 */
	private void delRemindTime(final int position) {
		// The token is read with AppManager.mainActivity as the context, not with the adapter's
		// own context.
		String tokenid = SystemTool.getTokenId(AppManager.mainActivity);
		String device_id = App.currentWatchId;
		String remind_id = smartAlertList.get(position).getId();
		// The entry object is kept so that a successful reply removes this alert even if rows
		// moved in the meantime.
		final SmartAlert item = smartAlertList.get(position);
		StringRequest request = ApiRequest.delRemindTime(tokenid, device_id,
				remind_id, new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						OnOkDelRemindTime(json, item);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.createLoadingDialog(context).dismiss();
						ToastUtils.showToast(context, "网络异常,请检查网络状况", Toast.LENGTH_SHORT);
					}
				});
		App.addRequest(request, "DelSilenceTime");
	}

	/**
	 * 删除返回结果处理
	 */
	private void OnOkDelRemindTime(String json, SmartAlert item) {
		try {
			JSONObject jo = new JSONObject(json);
			String status = jo.getString("status");
			// Status "1" means failure with a server message. Any other value removes that
			// alert's row, wherever it now stands.
			if (status.equals("1")) {
				ToastUtils.showToast(context, jo.getString("msg"), Toast.LENGTH_SHORT);
			} else {
				if (smartAlertList != null) {
					smartAlertList.remove(item);
					notifyDataSetChanged();
				}
				ToastUtils.showToast(context, "删除成功", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			// A reply that fails to parse or lacks status or msg leaves the list untouched and
			// shows no toast.
			e.printStackTrace();
		}
	}
}
