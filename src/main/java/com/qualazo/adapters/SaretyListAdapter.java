/*
 * Lists a watch's safety fences and lets an admin, App.isAdmin equal to "1", switch each fence on
 * or off, open it for editing with a tap, or delete it after a long press and a confirmation.
 * Toggling sends the fence's stored fields with the new status. The local fence status changes
 * only when the server reply is not "1", and failures refresh the rows from the stored status. A
 * delete removes the fence object from the list once the server accepts it.
 */
package com.qualazo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.activities.management.SetSafetyAreaAcitivity;
import com.qualazo.api.ApiRequest;
import com.qualazo.datamodel.fence.GetDeviceFenceList;
import com.qualazo.utils.SystemTool;
import com.qualazo.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaretyListAdapter extends BaseAdapter {

	/**
	 * Shared with the caller; deletes remove entries from it and toggles change the status of its
	 * fence objects.
	 */
	private List<GetDeviceFenceList> getDeviceFenceList;
	private Activity act;

	public SaretyListAdapter(Activity act,
			List<GetDeviceFenceList> getDeviceFenceList) {
		this.getDeviceFenceList = getDeviceFenceList;
		this.act = act;
	}

	@Override
	public int getCount() {
		return getDeviceFenceList.size();
	}

	@Override
	public Object getItem(int position) {
		return getDeviceFenceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call, so listeners and checked states from other rows
		// never carry over.
		View v = LayoutInflater.from(act).inflate(
				R.layout.item_safety_arealist, null);
		CheckBox areaStatusCB = (CheckBox) v.findViewById(R.id.area_status_CB);
		TextView areaAddressTV = (TextView) v
				.findViewById(R.id.area_address_TV);
		TextView areaNameTV = (TextView) v.findViewById(R.id.area_name_TV);
		RelativeLayout itemSafetyAreaRL = (RelativeLayout) v
				.findViewById(R.id.item_safety_area_RL);

		String status = getDeviceFenceList.get(position).getStatus().toString();
		// Only admins see the on/off checkbox.
		if (!App.isAdmin.equals("1")) {
			areaStatusCB.setVisibility(View.GONE);
		} else if (App.isAdmin.equals("1")) {
			areaStatusCB.setVisibility(View.VISIBLE);
		}

		// Any status other than "0" shows as on. The checked state is set before the listener is
		// attached, so filling the row does not send a request.
		if (status.equals("0")) {
			areaStatusCB.setChecked(false);
		} else {
			areaStatusCB.setChecked(true);
		}
		String address = getDeviceFenceList.get(position).getAddress()
				.toString();
		areaAddressTV.setText(address);
		final String name = getDeviceFenceList.get(position).getName()
				.toString();
		areaNameTV.setText(name);
		// The fence object itself is captured, not its position, so the callbacks act on the right
		// fence even after other rows are removed.
		final GetDeviceFenceList fence = getDeviceFenceList.get(position);
		areaStatusCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!App.isAdmin.equals("1")) {
							// Flips the box back to its previous state for non-admins before the
							// toast.
							buttonView.setChecked(!isChecked);
							ToastUtils.showToast(act, "只有管理员可进行此操作",
									Toast.LENGTH_LONG);
						} else {
							if (null != fence) {
								setDeviceFence(fence, buttonView);
							}
						}
					}
				});

		// Non-admin rows get no click or long-press handlers, so they cannot open or delete a
		// fence.
		if (!App.isAdmin.equals("1")) {
			itemSafetyAreaRL.setOnClickListener(null);
			itemSafetyAreaRL.setOnLongClickListener(null);
		} else if (App.isAdmin.equals("1")) {
			itemSafetyAreaRL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (null != fence) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(act, SetSafetyAreaAcitivity.class);
						// The editing screen receives the tag "自定义" and the fence as a
						// Serializable extra under "fence".
						intent.putExtra("tag", "自定义");
						bundle.putSerializable("fence", fence);
						intent.putExtras(bundle);
						act.startActivity(intent);
					}
				}
			});
			itemSafetyAreaRL.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog mAlertDialog = new AlertDialog.Builder(act)
							.setTitle("删除安全区域")
							.setMessage("是否删除:" + name)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String tokenid = SystemTool
													.getTokenId(act);
											String fence_id = fence.getId();
											App
													.addRequest(
															ApiRequest
																	.delDeviceFence(
																			tokenid,
																			fence_id,
																			new Response.Listener<String>() {

																				@Override
																				public void onResponse(
																						String response) {
																					// Removes the fence itself, wherever earlier
																					// deletes have moved it.
																					OnOkDelDeviceFence(
																							response,
																							fence);
																				}
																			},
																			new Response.ErrorListener() {
																				@Override
																				public void onErrorResponse(
																						VolleyError arg0) {
																					ToastUtils
																							.showToast(
																									act,
																									"网络异常,请检查网络状况",
																									Toast.LENGTH_LONG);
																				}
																			}),
															"DelDeviceFence");
											// Closes the confirmation right after queuing the
											// request; the result comes later as a toast.
											dialog.dismiss();
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create();

					mAlertDialog.show();
					// Returning true consumes the long press, so the row's click handler does not
					// also open the editing screen.
					return true;
				}
			});
		}

		return v;
	}

	private void OnOkDelDeviceFence(String response, GetDeviceFenceList fence) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			if (status.equals("1")) {
				ToastUtils.showToast(act, msg, Toast.LENGTH_LONG);
			} else {
				ToastUtils.showToast(act, "删除成功", Toast.LENGTH_LONG);
				// Removes by object equality, not by index.
				getDeviceFenceList.remove(fence);
				SaretyListAdapter.this.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置围栏点击状态
	 * 
	 * @param fence
	 * @param cb
	 */
	private void setDeviceFence(final GetDeviceFenceList fence, CompoundButton cb) {
		// Holds the box's state before the user's toggle: the opposite of its state now.
		boolean wasChecked; // 记录点击错误时返回的状态
		String status;

		if (cb.isChecked()) {
			wasChecked = false;
		} else {
			wasChecked = true;
		}
		String name = fence.getName();
		String radius = fence.getRadius();
		String address = fence.getAddress();
		String lat = fence.getLat();
		String lng = fence.getLng();
		String fence_id = fence.getId();
		// Checked sends "1" and unchecked sends "0", matching how getView reads the status back.
		status = cb.isChecked() ? "1" : "0";

		// Name, radius, address, lat, fence id and status must be non-empty; lng is not checked.
		if (!name.equals("") && !radius.equals("") && !address.equals("")
				&& !lat.equals("") && !fence_id.equals("") && !status.equals("")) {
			String tokenid = SystemTool.getTokenId(act);
			App.addRequest(ApiRequest.setDeviceFence(tokenid, name, radius,
					address, lat, lng, fence_id, status,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							OnOksetDeviceFence(response, fence, status);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							ToastUtils.showToast(act, "网络异常,请检查网络状况",
									Toast.LENGTH_LONG);
							// the rows show the stored state again
							notifyDataSetChanged();
						}
					}), "SetDeviceFence");
		} else {
			ToastUtils.showToast(act, "请先编辑完整围栏信息", Toast.LENGTH_LONG);
			// Sets the box back to the state it had before the toggle when fence data is
			// incomplete.
			cb.setChecked(wasChecked);
		}

	}

	/**
	 * 设置围栏后的回调
	 * 
	 * @param response
	 */
	private void OnOksetDeviceFence(String response, GetDeviceFenceList fence, String newStatus) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			// Status "1" carries the server's error message, and the rows show the stored state
			// again. Otherwise the fence keeps the state the user set.
			if (status.equals("1")) {
				ToastUtils.showToast(act, msg, Toast.LENGTH_LONG);
				notifyDataSetChanged();
			} else {
				// Updates only the local fence object; the rows are not rebuilt here because the
				// checkbox already shows the new state.
				fence.setStatus(newStatus);
				ToastUtils.showToast(act, "围栏状态改变成功", Toast.LENGTH_LONG);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
