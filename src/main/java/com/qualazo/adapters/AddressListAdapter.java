/*
 * Shows the user's saved addresses, one freshly inflated item_address row per AddressInfo, and
 * lets each row make its address the default, delete it, or open AddAddressActivity to edit it.
 * Making an address the default sends editAddress with status "1". When that succeeds, the adapter
 * fetches the whole list again and swaps its backing list for the one the server returns. Deleting
 * asks for confirmation and then sends delAddress. On success it drops the row locally and reveals
 * the hosting activity's no_address_RL panel once no rows remain. All requests go through
 * App.addRequest using the token from SystemTool, and every network error ends in the same toast.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.activities.systemsettings.address.AddAddressActivity;
import com.qualazo.api.ApiRequest;
import com.qualazo.datamodel.address.AddressInfo;
import com.qualazo.datamodel.address.GetAddressList;
import com.qualazo.utils.DialogUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListAdapter extends BaseAdapter {

	private Activity activity = null;
	/**
	 * Starts as the caller's own list, since the constructor stores the reference without copying
	 * it, so local removals also change the caller's list until OnOkGetAddressList replaces it.
	 */
	private List<AddressInfo> addressInfoList = new ArrayList<AddressInfo>();

	public AddressListAdapter(Activity activity, List<AddressInfo> addressInfoList) {
		this.activity = activity;
		this.addressInfoList = addressInfoList;
	}

	@Override
	public int getCount() {
		return addressInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row's listeners
		// always capture the position and AddressInfo it was last bound with.
		convertView = LayoutInflater.from(activity).inflate(
				R.layout.item_address, null);

		final AddressInfo addressInfo = addressInfoList.get(position);

		TextView nameTV = (TextView) convertView.findViewById(R.id.name_TV);
		TextView phoneTV = (TextView) convertView.findViewById(R.id.phone_TV);
		TextView detailedAddressTV = (TextView) convertView
				.findViewById(R.id.detailed_address_TV);
		final CheckBox defaultAddressCB = (CheckBox) convertView
				.findViewById(R.id.default_address_CB);
		TextView delAddressTV = (TextView) convertView
				.findViewById(R.id.del_address_TV);
		TextView editAddressTV = (TextView) convertView
				.findViewById(R.id.edit_address_TV);

		String name = addressInfo.getName();
		String phone = addressInfo.getPhone();
		String location = addressInfo.getLocation();
		String address = addressInfo.getAddress();
		String addressStatus = addressInfo.getStatus();

		nameTV.setText(name);
		phoneTV.setText(phone);
		// Location and street address are joined directly with no separator between them.
		detailedAddressTV.setText(location + address);

		// getStatus must not return null here, or equals throws a NullPointerException while the
		// row is being bound.
		if (addressStatus.equals("1")) {
			defaultAddressCB.setChecked(true);
			defaultAddressCB.setText("默认地址");
		} else {
			defaultAddressCB.setChecked(false);
			defaultAddressCB.setText("设为默认");
		}

		defaultAddressCB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time this listener runs, the CheckBox has already toggled itself, so
				// editAddress receives the box in its new state and may need to undo that toggle.
				editAddress(defaultAddressCB, position);
			}
		});

		delAddressTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.showConfirmDialog(activity, "删除地址", "您确定要删除此地址么?",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The delete request is sent only from the dialog's listener, so
								// the address is removed only after the user confirms.
								delAddress(position);
							}
						});
			}
		});

		editAddressTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The whole AddressInfo travels as a Serializable extra under "addressInfo", next
				// to a "tag" extra, for AddAddressActivity to read.
				bundle.putSerializable("addressInfo", addressInfo);
				intent.putExtra("tag", "修改地址");
				intent.putExtras(bundle);
				intent.setClass(activity, AddAddressActivity.class);
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 编辑(修改)地址
	 */
	private void editAddress(final CheckBox defaultAddressCB,
			final int position) {
		String tokenid = SystemTool.getTokenId(activity);
		AddressInfo addressInfo = addressInfoList.get(position);
		String name = addressInfo.getName();
		String phone = addressInfo.getPhone();
		String address = addressInfo.getAddress();
		String location = addressInfo.getLocation();
		String address_id = addressInfo.getId();
		String device_id = App.currentWatchId;
		String addressStatus = addressInfo.getStatus();
		// Tapping the box of the current default unticks it, and this line ticks it again. For
		// example, a ticked default row becomes unticked on tap and is then set back to ticked, so
		// the default can't be cleared from here and no request is sent.
		if (addressStatus.equals("1")) {
			defaultAddressCB.setChecked(!defaultAddressCB.isChecked());
		} else {
			// For a non-default address, all its fields are sent again with status "1". Only the
			// status changes, which marks this address as the default.
			App.addRequest(
					ApiRequest.editAddress(tokenid, name, phone, address, "1",
							location, device_id, address_id,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									OnOkEditAddress(response, position,
											defaultAddressCB);
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError arg0) {
									ToastUtils.showToast(activity,
											"网络异常,请检查网络状况", Toast.LENGTH_LONG);
									// The tap ticked the box, so a failed request unticks it to
									// match the unchanged server state.
									defaultAddressCB.setChecked(false);
								}
							}), "EditAddress");
		}
	}

	/**
	 * On success, the adapter does not patch rows locally. It re-fetches the list, so every row's
	 * default flag comes from the server.
	 */
	private void OnOkEditAddress(String response, int position,
			CheckBox defaultAddressCB) {
		try {
			JSONObject jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			// Replies use status "1" for failure, showing the server's msg and unticking the box
			// again; any other status counts as success.
			if (status.equals("1")) {
				ToastUtils.showToast(activity, msg, Toast.LENGTH_LONG);
				// Undoes the tick the tap made, because the server refused the change.
				defaultAddressCB.setChecked(false);
			} else {
				String tokenid = SystemTool.getTokenId(activity);
				String device_id = App.currentWatchId;
				App.addRequest(
						ApiRequest.getAddressList(tokenid, device_id,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										OnOkGetAddressList(response);
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError arg0) {
										ToastUtils.showToast(activity,
												"网络异常,请检查网络状况", Toast.LENGTH_LONG);
									}
								}), "GetAddressList");
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON, or that lacks "status" or "msg", ends up here. It is
			// only logged, and the box stays ticked.
			e.printStackTrace();
		}
	}

	private void OnOkGetAddressList(String response) {
		Gson gson = new Gson();
		// Gson maps the raw reply onto GetAddressList. Its status is read with equals, so a reply
		// without a status field would throw a NullPointerException.
		GetAddressList jsonObj = gson.fromJson(response, GetAddressList.class);
		String status = jsonObj.getStatus();
		if (status.equals("1")) {
			ToastUtils.showToast(activity, jsonObj.getMsg(), Toast.LENGTH_LONG);
		} else {
			if (addressInfoList.size() > 0) {
				// Clearing empties the list the adapter held until now, which may still be the
				// caller's original list, before the reference is replaced.
				addressInfoList.clear();
			}
			// From here the adapter reads the list parsed from the response, and it no longer
			// holds the caller's list.
			addressInfoList = jsonObj.getData();
			notifyDataSetChanged();
		}
	}

	/**
	 * position is the one captured when the row was bound, and the id is looked up from it when
	 * the confirmation runs.
	 */
	private void delAddress(final int position) {
		String tokenid = SystemTool.getTokenId(activity);
		AddressInfo addressInfo = addressInfoList.get(position);
		String address_id = addressInfo.getId();
		App.addRequest(
				ApiRequest.delAddress(tokenid, address_id,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								OnOkDelAddress(response, position);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								ToastUtils.showToast(activity,
										"网络异常,请检查网络状况", Toast.LENGTH_LONG);
							}
						}), "DelAddress");
	}

	private void OnOkDelAddress(String response, int position) {
		try {
			JSONObject jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			if (status.equals("1")) {
				ToastUtils.showToast(activity, msg, Toast.LENGTH_LONG);
			} else {
				ToastUtils.showToast(activity, "成功删除此地址", Toast.LENGTH_LONG);
				// Removes by the bound position, and notifyDataSetChanged rebuilds the rows so
				// later positions shift down by one.
				addressInfoList.remove(position);
				notifyDataSetChanged();
				if (addressInfoList.size() == 0) {
					// The empty-state panel lives in the hosting activity's layout, not in the
					// row, so it is looked up on the activity.
					RelativeLayout noAddressRL = (RelativeLayout) activity
							.findViewById(R.id.no_address_RL);
					noAddressRL.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
