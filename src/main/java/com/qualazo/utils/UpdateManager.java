/*
 * Checks for a newer app version: checkUpdate queues a version request, and onVersion reads the
 * reply and may offer the download through UIHelper. isShowMsg decides whether the quieter
 * outcomes show a toast: a network error, the server's msg or an up-to-date result. The update
 * dialog shows either way.
 */
package com.qualazo.utils;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.api.ApiRequest;

/**
 * Asks the server for the newest version of the app and offers its download when it is newer
 * than the installed one.
 */
public class UpdateManager {
	private final Context mContext;
	private final boolean isShowMsg;

	public UpdateManager(Context context, boolean isShowMsg) {
		this.mContext = context;
		this.isShowMsg = isShowMsg;
	}

	public void checkUpdate() {
		App.addRequest(ApiRequest.checkVersion(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				onVersion(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (isShowMsg) {
					ToastUtils.showToast(mContext, Remind.networkMsg, Toast.LENGTH_SHORT);
				}
			}
		}), "CheckVersion");
	}

	private void onVersion(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			// A status of "1" ends the check with the server's msg.
			if (jo.getString("status").equals("1")) {
				if (isShowMsg) {
					ToastUtils.showToast(mContext, jo.getString("msg"), Toast.LENGTH_SHORT);
				}
				return;
			}
			JSONObject data = jo.getJSONObject("data");
			int installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// version_code arrives as a string and is compared as an int with the installed
			// versionCode: 12 against 11 offers the update, 11 against 11 does not.
			if (Integer.parseInt(data.getString("version_code")) > installed) {
				final String url = data.getString("url");
				new AlertDialog.Builder(mContext).setTitle("发现新版本 " + data.getString("version_name"))
						.setMessage(data.optString("description"))
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UIHelper.startDownloadAppService(mContext, url, "下载新版本");
							}
						}).setNegativeButton("以后再说", null).show();
			} else if (isShowMsg) {
				ToastUtils.showToast(mContext, "已经是最新版本", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			// Missing keys other than description, or a reply that is not JSON, end here with no
			// message to the user.
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
