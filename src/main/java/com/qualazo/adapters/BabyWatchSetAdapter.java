/*
 * Lists the watches bound to the account, one BabyList per row, showing an avatar loaded through
 * KJBitmap, a name and a user number. Tapping a row opens EditBabyWatch with that entry. A long
 * press refuses when the entry's is_admin is "1". Otherwise it shows a confirmation dialog, and on
 * confirm sends unbindDevice with the entry's id. When the reply's status is not "1", the row is
 * removed and MainActivity is started with tag "0". A failing status shows the server's msg
 * instead. The dialog field keeps only the most recent confirmation dialog.
 */
package com.qualazo.adapters;

import android.app.Activity;
import android.app.Dialog;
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
import com.qualazo.App;
import com.qualazo.MainActivity;
import com.qualazo.R;
import com.qualazo.activities.boundwatch.EditBabyWatch;
import com.qualazo.api.ApiRequest;
import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.utils.DialogUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.utils.ToastUtils;
import com.qualazo.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class BabyWatchSetAdapter extends BaseAdapter {

	/**
	 * One KJBitmap instance is shared by every row for loading avatars.
	 */
	private KJBitmap kjb = new KJBitmap();
	/**
	 * Holds the last confirmation dialog so that a new long press dismisses it before opening
	 * another, and dialogs never stack.
	 */
	private Dialog dialog = null;
	private List<BabyList> babyListInfo = new ArrayList<BabyList>();
	private Activity act = null;

	public BabyWatchSetAdapter(Activity act, List<BabyList> babyListInfo) {
		this.babyListInfo = babyListInfo;
		this.act = act;
	}

	@Override
	public int getCount() {
		return babyListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return babyListInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void OnOkUnbindDevice(String response, BabyList babyList, int index) {
		try {
			JSONObject jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");

			if (status.equals("1")) {
				ToastUtils.showToast(act, msg, Toast.LENGTH_LONG);
			} else {
				// index is the position captured when the row was bound, and notifyDataSetChanged
				// rebuilds the rows from the shortened list.
				babyListInfo.remove(index);
				notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setClass(act, MainActivity.class);
				intent.putExtra("tag", "0");
				// After a successful unbind, the user is sent to MainActivity with tag "0".
				act.startActivity(intent);
			}
		} catch (JSONException e) {
			// Malformed JSON, or a reply missing "status" or "msg", is only logged, and the list
			// is left unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row without reusing convertView, so the listeners below always
		// capture the current position.
		convertView = LayoutInflater.from(act).inflate(
				R.layout.item_baby_watch_set, null);

		CircleImageView header = (CircleImageView) convertView
				.findViewById(R.id.header_CIV);
		LinearLayout babyWatchLL = (LinearLayout) convertView
				.findViewById(R.id.baby_watch_LL);
		TextView nickName = (TextView) convertView
				.findViewById(R.id.nickname_TV);
		TextView phoneTV = (TextView) convertView.findViewById(R.id.phone_TV);

		final BabyList babyList = (BabyList) getItem(position);
		String header_image = babyList.getBaby_img();
		// R.drawable.icon is passed to KJBitmap to be shown in place of the avatar image.
		kjb.displayWithLoadBitmap(header, header_image, R.drawable.icon);
		nickName.setText(babyList.getName());
		phoneTV.setText(babyList.getUserNo());

		babyWatchLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the entry again by position when the click happens, instead of using the
				// babyList captured at bind time.
				BabyList babyInfo = babyListInfo.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("babyInfo", babyInfo);
				intent.putExtras(bundle);
				intent.setClass(act, EditBabyWatch.class);
				act.startActivity(intent);
			}
		});

		babyWatchLL.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final String is_admin = babyList.getIs_admin();

				// Admins are not allowed to unbind. A toast tells them to hand over the admin role
				// first, and no request is sent.
				if (is_admin.equals("1")) {
					ToastUtils.showToast(act, "您是管理员,请先转移权限。", Toast.LENGTH_LONG);
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}

					dialog = DialogUtils.showConfirmDialog(act, "解除宝贝绑定",
							"您确定要与此宝贝解除绑定么？",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String tokenid = SystemTool
											.getTokenId(act);
									// The unbind targets the watch by the entry's id, sent
									// together with the current token.
									String device_id = babyList.getId();

									App.addRequest(
											ApiRequest
													.unbindDevice(
															tokenid,
															device_id,
															"1",
															"",
															new Response.Listener<String>() {

																@Override
																public void onResponse(
																		String response) {
																	OnOkUnbindDevice(
																			response,
																			babyList,
																			position);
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
															}), "UnbindDevice");
								}
							});
				}

				// Returning true consumes the long press, so the row's click listener does not
				// also open EditBabyWatch.
				return true;
			}
		});
		return convertView;
	}
}
