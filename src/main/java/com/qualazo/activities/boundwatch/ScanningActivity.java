/*
 * Binds a watch to the account by its IMEI and MAC. The two values come from the embedded
 * QRCodeReaderView, whose preview runs between onResume and onPause, or from a separate
 * CaptureActivity whose result arrives in onActivityResult. Both parse the same "#"-separated text
 * and show the next-step layout. bindDevice sends the token, the phone and relation passed in by
 * RelationActivity, and both values through Volley. OnOkBindDevice then stores the returned
 * deviceid as the default terminal and opens MainActivity or WatchMatchesActivity, while with no
 * bound devices a tourist button binds the fixed IMEI from UrlConstant.
 */
package com.qualazo.activities.boundwatch;

import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dtr.zxing.activity.CaptureActivity;
import com.mellatix.scan.view.QRCodeReaderView;
import com.qualazo.App;
import com.qualazo.MainActivity;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.utils.PreferenceHelper;
import com.qualazo.utils.SystemTool;
import com.qualazo.utils.UrlConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手表 只需要扫码绑定，然后到主界面就可以了
 */
public class ScanningActivity extends BaseActivity implements View.OnClickListener,
		QRCodeReaderView.OnQRCodeReadListener {
	/** 扫描手表二维码控件 */
	private QRCodeReaderView scanCRV;
	/** 提示语 */
	private TextView promptTV;
	/** 下一步布局 */
	private LinearLayout next_LL;

	/** 游客模式提示语 */
	private RelativeLayout touristsRL;

	/** 手表设备的Mac地址 */
	private String mac = "";
	/** 手表设备的IMEI号 */
	private String imei = "";
	/**
	 * Set by the tourist button and cleared by the next-step button, so OnOkBindDevice can tell a
	 * tourist bind from a scanned one.
	 */
	private boolean isTourists = false;

	@Override
	public int getLayoutId() {
		return R.layout.activity_scanning;
	}

	@Override
	public void initView() {
		// 设置界面和监听器
		setViewAndListener();
	}

	/**
	 * 设置视图和监听器
	 */
	private void setViewAndListener() {
		findViewById(R.id.previous_step_TV).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.scan_TV).setOnClickListener(this);
		scanCRV = (QRCodeReaderView) findViewById(R.id.scan_CRV);
		scanCRV.setOnQRCodeReadListener(this); // 注册二维码信息获取监听
		promptTV = (TextView) findViewById(R.id.prompt_TV);
		next_LL = (LinearLayout) findViewById(R.id.next_LL);
		// 游客模式
		findViewById(R.id.tourists_TV).setOnClickListener(this);
		touristsRL = (RelativeLayout) findViewById(R.id.tourists_RL);

		// 没有设备时显示游客模式
		if (App.babyListInfo.size() == 0) {
			next_LL.setVisibility(View.VISIBLE);
			touristsRL.setVisibility(View.VISIBLE);
			// Gives mac a non-empty value so a tourist bind passes the MAC check in bindDevice
			// without any scan.
			mac = "0000";
		}
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 打开二维码相机预览
		scanCRV.getCameraManager().startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 停止二维码相机预览
		scanCRV.getCameraManager().stopPreview();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 上一步
			finish();
			break;
		case R.id.scan_TV: // 扫一扫
			Intent intent = new Intent();
			intent.setClass(ScanningActivity.this, CaptureActivity.class);
			// Request code 1 is the only code onActivityResult handles.
			startActivityForResult(intent, 1);
			break;
		case R.id.tourists_TV: // 游客模式
			imei = UrlConstant.tourists;
			isTourists = true;
			bindDevice();
			break;
		case R.id.previous_step_TV: // 下一步
			isTourists = false;
			// A scan must have set the IMEI first; in the no-device case mac is preset but imei
			// stays empty until a scan.
			if (imei.equals("")) {
				showToast("请扫描手表上的二维码获取IMEI号");
			} else {
				bindDevice();
			}

			break;
		}
	}

	/**
	 * 扫码返回onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 如果是1
		case 1:
			if (data != null && !data.equals("")) {
				try {
					String result = data.getStringExtra("result");
					// The text is split on "#": part 1 holds the IMEI and part 2 the MAC. For
					// example "W#IMEI:8600#MAC:AB:CD" gives imei "8600" and mac "ABCD". Text with
					// fewer than three parts throws on the array access, and the catch only prints
					// it.
					String results[] = result.split("#");
					if (result.indexOf("IMEI:") == -1) {
						showToast("无可用的IMEI,请重试");
					} else {
						String imeis = results[1];
						String macs = results[2];
						imei = imeis.replace("IMEI:", "");
						mac = macs.replace("MAC:", "").replace(":", "");
						promptTV.setText("IMEI:" + imei);
						next_LL.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToast("无可用的IMEI");
			}

			break;
		}
	}

	/**
	 * 扫码绑定到默认手表 直接进入主界面
	 */
	private void bindDevice() {
		String tokenid = SystemTool.getTokenId(this);
		Intent intent = getIntent();
		String mobile = intent.getStringExtra("phone");
		String relation = intent.getStringExtra("relation");
		// 如果IMEI号为空,提示
		if (imei.equals("")) {
			showToast("IMEI号不能为空");
		} else if (mac.equals("")) {
			showToast("MAC地址获取失败,请重试!");
		} else {
			progressDialog.show();
			App.addRequest(
					ApiRequest.bindDevice(tokenid, mobile, relation, "2", imei,
							mac, new Response.Listener<String>() {
								@Override
								public void onResponse(String json) {
									progressDialog.dismiss();
									OnOkBindDevice(json);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError arg0) {
									progressDialog.dismiss();
									showToast("网络异常,请检查网络状况");
								}
							}), "BindDevice");
		}
	}

	/**
	 * 绑定手表成功后返回
	 * 
	 * @param json
	 *            服务器返回数据
	 */
	private void OnOkBindDevice(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			// 判断绑定结果
			if (status.equals("1")) {
				showToast(msg);
			} else {
				// 获取用户是否是管理员和手表ID号
				JSONObject data = jo.getJSONObject("data");
				String isAdmin = data.getString("is_admin");
				String deviceid = data.getString("deviceid");

				Intent intent = new Intent();
				intent.putExtra("tag", "0");
				intent.putExtra("deviceid", deviceid);
				// The new deviceid is saved as "defaultterminal" in "sbd_preference" whichever
				// screen opens next.
				PreferenceHelper.write(ScanningActivity.this,
						"sbd_preference", "defaultterminal", deviceid); // 默认手表号
				intent.setClass(ScanningActivity.this, MainActivity.class);
				// 管理员和游客直接跳转主界面,否则跳转到WatchMatchesActivity
				if (isAdmin.equals("1")) {
					startActivity(intent);
				} else {
					if (isTourists) {
						isTourists = false;
						startActivity(intent);
					} else {
						intent2Activity(WatchMatchesActivity.class);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 二维码扫描监听器
	 */
	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		// Uses the same parsing as onActivityResult but on text from the live preview; each call
		// overwrites imei and mac and shows a success toast.
		if (text != null && !text.equals("")) {
			try {
				String results[] = text.split("#");
				if (text.indexOf("IMEI:") == -1) {
					showToast("无可用的IMEI,请重试");
				} else {
					String imeis = results[1];
					String macs = results[2];
					imei = imeis.replace("IMEI:", "");
					mac = macs.replace("MAC:", "").replace(":", "");
					promptTV.setText("IMEI:" + imei);
					showToast("扫码成功!");
					next_LL.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showToast("无可用的IMEI");
		}
	}

	@Override
	public void cameraNotFound() {
		showToast("相机没找到!");
	}

	@Override
	public void QRCodeNotFoundOnCamImage() {
	}

}
