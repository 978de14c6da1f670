/*
 * Lists incoming contact requests and lets the user accept or refuse each one from its row. A tap
 * on either button sends the request's ids and the chosen action to the server with a loading
 * dialog showing. If the reply's status is not "1", the request list is fetched again and the
 * adapter's list is replaced with the fetched contact and shake entries. A status of "1" in either
 * reply only shows the server's message as a toast.
 */
package com.qualazo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.datamodel.friendslist.newfriends.NewFriendsDevice;
import com.qualazo.datamodel.friendslist.newfriends.NewFriendsList;
import com.qualazo.utils.DialogUtils;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.utils.ToastUtils;
import com.qualazo.view.CircleImageView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class NewFriendAdapter extends BaseAdapter {
	
	/**
	 * Starts as the caller's list, but a successful reload clears that list and then points this
	 * field at a new list from the response.
	 */
	private List<NewFriendsDevice> newFriendsDeviceAll = new ArrayList<NewFriendsDevice>();
	private KJBitmap kjb = new KJBitmap();
	private Activity act;
	public NewFriendAdapter(Activity act,
			List<NewFriendsDevice> newFriendsDeviceAll) {
		this.act = act;
		this.newFriendsDeviceAll = newFriendsDeviceAll;
	}

	@Override
	public int getCount() {
		return newFriendsDeviceAll.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the request entry; getView and handleFriendsRequest
		// read the list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over between rows.
		View v = LayoutInflater.from(act).inflate(R.layout.item_newfriends, null);
		NewFriendsDevice newFriendsDevice = newFriendsDeviceAll.get(position);
		CircleImageView headerCIV = (CircleImageView) v
				.findViewById(R.id.header_CIV);
		TextView phoneTV = (TextView) v.findViewById(R.id.phone_TV);
		TextView agreedTV =  (TextView) v.findViewById(R.id.agreed_TV);
		TextView refusedTV = (TextView) v.findViewById(R.id.tefused_TV);
		TextView refusedStatusTV = (TextView) v.findViewById(R.id.status_TV);
		TextView msgTV = (TextView) v.findViewById(R.id.msg_TV);
		phoneTV.setText(newFriendsDevice.getPhone());
		String status = newFriendsDevice.getStatus();
		String contactor = newFriendsDevice.getContactor_type();
		// Contactor types "2", "3" and "4" each get their own request message; any other type
		// leaves the message text from the layout.
		if ("2".equals(contactor)) {
			msgTV.setText("对方请求绑定手表");
		} else if ("3".equals(contactor)) {
			msgTV.setText("对方请求加入白名单");
		} else if ("4".equals(contactor)) {
			msgTV.setText("对方请求互粉");
		}
		// Status "2" (already refused) hides both buttons and shows the refused label; status "0"
		// (pending) shows both buttons and hides the label; other statuses keep the layout's
		// default visibility.
		if (status.equals("2")) {
			refusedStatusTV.setVisibility(View.VISIBLE);
			refusedStatusTV.setText("已拒绝");
			agreedTV.setVisibility(View.GONE);
			refusedTV.setVisibility(View.GONE);
		} else if (status.equals("0")) {
			refusedStatusTV.setVisibility(View.GONE);
			agreedTV.setVisibility(View.VISIBLE);
			refusedTV.setVisibility(View.VISIBLE);
		}
		kjb.displayWithLoadBitmap(headerCIV,
				newFriendsDevice.getThumb_avatar(), R.drawable.icon);
		// The listeners capture this row's position, which is used to look the request up again
		// when the button is tapped.
		agreedTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleFriendsRequest("1", position);
			}
		});
		refusedTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleFriendsRequest("2", position);
			}
		});
		return v;
	}
	/**
	 * 处理对方添加好友请求
	 * @param action	处理动作 1:同意 ; 2:拒绝
	 * @param position
	 */
	private void handleFriendsRequest(String action, final int position) {
		// Reads the entry at the position captured when the row was built, so the list must not
		// have shrunk since then.
		NewFriendsDevice newFriendsDevice = newFriendsDeviceAll.get(position);
		String contact_id = newFriendsDevice.getContact_id();
		String otherdevice_id = newFriendsDevice.getOtherdevice_id();
		String device_id = App.currentWatchId;
		String tokenid = SystemTool.getTokenId(act);
		String type = newFriendsDevice.getContactor_type();
		// The loading dialog is dismissed in both the success and the failure callback.
		final Dialog dialog = DialogUtils.createLoadingDialog(act);
		dialog.show();
		ApiRequest.handleFriendsRequest(tokenid, device_id, contact_id, otherdevice_id, type, action, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						dialog.dismiss();
						// Turns the raw response bytes into a string before the status is checked.
						String response = StringUtils
								.convertStreamToString(new ByteArrayInputStream(
										arg2));
						OnOkHandleFriendsRequest(response, position);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						dialog.dismiss();
						ToastUtils.showToast(act, "网络异常,请检查网络状况", Toast.LENGTH_LONG);
					}
				});
	}
	
	/**
	 * 处理添加好友请求后的回调
	 * @param response
	 * @param position
	 */
	private void OnOkHandleFriendsRequest(String response, final int position){
		JSONObject jo;
		try {
			// A reply without "status" or "msg" throws JSONException; it is only printed, and no
			// toast or reload follows.
			jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			// Status "1" carries the server's error message; any other status counts as success
			// and triggers a reload of the list.
			if (status.equals("1")) {
				ToastUtils.showToast(act, msg, Toast.LENGTH_LONG);
			} else {
				newFriendsList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取添加好友请求列表
	 */
	private void newFriendsList(){
		String tokenid = SystemTool.getTokenId(act);
		String device_id = App.currentWatchId;
		final Dialog dialog = DialogUtils.createLoadingDialog(act);
		dialog.show();
		// Queued through App under the tag "NewFriendsList".
		App.addRequest(
				ApiRequest.newFriendsList(tokenid, device_id,new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						OnOkNewFriendsList(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.dismiss();
						ToastUtils.showToast(act, "网络异常,请检查网络状况", Toast.LENGTH_LONG);
					}
				}), "NewFriendsList");
	}
	/**
	 * 获取好友请求列表后的回调
	 * @param response
	 */
	private void OnOkNewFriendsList(String response){
		Gson gson = new Gson();
		// The reply is mapped onto NewFriendsList with Gson; status "1" means failure and only its
		// message is shown.
		NewFriendsList jsonObj = gson.fromJson(response , NewFriendsList.class);
		if (jsonObj.getStatus().equals("1")) {
			ToastUtils.showToast(act, jsonObj.getMsg() , Toast.LENGTH_LONG);
		} else {
			// Clears the list currently held, which on the first reload is the list passed in by
			// the caller.
			newFriendsDeviceAll.clear();
			newFriendsDeviceAll = jsonObj.getData().getDevice_contact();
			// Shake entries are appended after the contact entries, so contact requests come first
			// in the rows.
			if (jsonObj.getData().getDevice_shake().size() > 0) {
				newFriendsDeviceAll.addAll(jsonObj.getData().getDevice_shake());
			}
			NewFriendAdapter.this.notifyDataSetChanged();
		}
	}
	
}
