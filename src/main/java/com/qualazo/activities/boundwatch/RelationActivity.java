/*
 * Lets the user pick their relation to the child, either from four preset radio buttons or as free
 * text for "other" entered in a dialog. Next, it either opens the QR scanning screen or, in
 * contact-edit mode, saves the relation to the server. The chosen value lives in relation:
 * onCheckedChanged writes it for presets and the dialog OK button writes it for "other".
 * whoAreYou, read from the "tag" extra during initView, decides which path the next-step button
 * takes. Backing out with App.babyListInfo empty removes the stored token and login time, calls
 * App.exit and opens the login screen.
 */
package com.qualazo.activities.boundwatch;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.activities.LoginActivity;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.friendslist.FriendsInfo;
import com.qualazo.utils.DialogUtils;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.qualazo.utils.PreferenceHelper;

/**
 * 选择对手表操作的身份界面
 */
public class RelationActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private RadioButton babaRB; // 爸爸单选按钮
	private RadioButton mamaRB; // 妈妈单选按钮
	private RadioButton yeyeRB; // 爷爷单选按钮
	private RadioButton otherRB; // 其他单选按钮
	private RadioButton nainaiRB; // 奶奶单选按钮
	private TextView nextStepTV; // 下一步
	private ImageView relationIV; // 身份图片(爷爷、爸爸、妈妈、奶奶等)

	/** 自定义弹出窗对象 */
	private AlertDialog dialogSet;
	/** 自定义弹出窗VG */
	private LinearLayout dialogVG;
	/** 自定义弹出窗口标题 */
	private TextView dialogTitleTV;
	/** 自定义弹出窗口内容 */
	private EditText dialogContentET;
	/** 自定义弹出窗口确定按钮 */
	private Button dialogOkBT;
	/** 自定义弹出窗口取消按钮 */
	private Button dialogCancelBT;

	/** 操作关系的身份 */
	private String relation = "";
	/** 如果等于编辑联系人 ，是编辑 */
	private String whoAreYou = "";
	/**
	 * Set only in edit mode from the "friendsInfo" extra; editContact reads its phone and
	 * contact_id.
	 */
	private FriendsInfo friendsInfo;

	@Override
	public int getLayoutId() {
		return R.layout.activity_relation;
	}

	@Override
	public void initView() {
		// 设置视图
		setViewAndListener();
	}

	/**
	 * 设置视图和监听
	 */
	private void setViewAndListener() {
		nextStepTV = (TextView) findViewById(R.id.next_step_TV);
		nextStepTV.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		otherRB = (RadioButton) findViewById(R.id.other_RB);
		otherRB.setOnCheckedChangeListener(this);
		// The "other" button also gets a click listener because onCheckedChanged has no case for
		// it, so each click opens the edit dialog, even when it was already checked.
		otherRB.setOnClickListener(this);

		babaRB = (RadioButton) findViewById(R.id.baba_RB);
		babaRB.setOnCheckedChangeListener(this);

		mamaRB = (RadioButton) findViewById(R.id.mama_RB);
		mamaRB.setOnCheckedChangeListener(this);

		yeyeRB = (RadioButton) findViewById(R.id.yeye_RB);
		yeyeRB.setOnCheckedChangeListener(this);

		nainaiRB = (RadioButton) findViewById(R.id.nainai_RB);
		nainaiRB.setOnCheckedChangeListener(this);

		relationIV = (ImageView) findViewById(R.id.relation_IV);
		// 加载编辑窗口布局
		dialogVG = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_edit, null);
		// 设置确定按钮
		dialogOkBT = (Button) dialogVG.findViewById(R.id.dialog_ok_BT);
		// The dialog layout is inflated once here and reused every time the dialog opens, which is
		// why both buttons detach it from its parent before closing.
		dialogOkBT.setOnClickListener(this);
		// 设置取消按钮
		dialogCancelBT = (Button) dialogVG.findViewById(R.id.dialog_cancel_BT);
		dialogCancelBT.setOnClickListener(this);
		// 设置标题
		dialogTitleTV = (TextView) dialogVG.findViewById(R.id.dialog_title_TV);
		// 设置编辑框
		dialogContentET = (EditText) dialogVG
				.findViewById(R.id.dialog_content_ET);
		// Runs after the views exist, because edit mode writes into otherRB and nextStepTV.
		getDataInfo();

	}

	/**
	 * 获取控制界面传递的数据
	 */
	private void getDataInfo() {
		Intent intent = getIntent();

		// 编辑联系人
		if (intent.hasExtra("tag")) {
			whoAreYou = intent.getStringExtra("tag");
			if (whoAreYou.equals("编辑联系人")) {
				friendsInfo = (FriendsInfo) intent
						.getSerializableExtra("friendsInfo");
				String nickName = friendsInfo.getNickname();
				// A nickname equal to one of the four presets leaves relation empty and no button
				// checked, so the user must pick again before saving. Any other nickname is shown
				// on the "other" button and kept as the relation.
				if (!(nickName.equals("爸爸") || nickName.equals("妈妈")
						|| nickName.equals("爷爷") || nickName.equals("奶奶"))) {
					otherRB.setText(nickName);
					otherRB.setChecked(true);
					relation = nickName;
				}
				nextStepTV.setText("保存");
			} else if (whoAreYou.equals("实时无设备")) {
			}
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回上一步
			// 无设备时直接跳出到登录页面
			if (App.babyListInfo.size() > 0) {
				finish();
			} else {

				PreferenceHelper.remove(RelationActivity.this,
						"sbd_preference", "tokenid");
				PreferenceHelper.remove(RelationActivity.this,
						"sbd_preference", "lastlogintime");

				App.exit();

				finish();
				intent2Activity(LoginActivity.class);
			}

			break;
		case R.id.next_step_TV: // 下一步
			// 编辑联系人
			if (!(whoAreYou == "" || "".equals(whoAreYou))) {
				if (whoAreYou.equals("编辑联系人")) {
					editContact();
				}
			} else {
				if (!(relation == "" || "".equals(relation))) {
					Intent intent = new Intent();
					// The login phone and the relation are sent as extras that
					// ScanningActivity.bindDevice reads back under these same keys.
					String phone = SystemTool.getLoginPhone(this);
					intent.putExtra("phone", phone);
					intent.putExtra("relation", relation);
					intent.setClass(RelationActivity.this,
							ScanningActivity.class);
					startActivity(intent);
				} else {
					showToast("请选择您和宝贝的关系");
				}
			}
			break;
		case R.id.other_RB: // 其他
			relationIV.setBackgroundResource(R.drawable.relation_other);
			// 弹出编辑窗口
			dialogTitleTV.setText("请编辑您和宝贝的关系");
			// onCheckedChanged ignores the "other" id, so relation keeps its earlier value, for
			// example "爸爸", until OK is pressed.
			dialogSet = DialogUtils.showDialogEdit(this, dialogVG);
			break;

		case R.id.dialog_ok_BT: // 确定按钮
			String dialogContentStr = dialogContentET.getText().toString();
			// Only an exactly empty string is rejected; text of only spaces is accepted as the
			// relation.
			if (dialogContentStr.equals("")) {
				showToast("请编辑您和宝贝的关系");
			} else {
				relation = dialogContentStr;
				otherRB.setText(dialogContentStr);
				// 关闭对话框
				((ViewGroup) dialogVG.getParent()).removeView(dialogVG);
				dialogSet.cancel();
			}
			break;
		case R.id.dialog_cancel_BT: // 取消按钮
			// "other" stays checked with no relation of its own, so none is sent
			relation = "";
			((ViewGroup) dialogVG.getParent()).removeView(dialogVG);
			dialogSet.cancel();
			break;
		}
	}

	/**
	 * 编辑联系人
	 */
	private void editContact() {
		// Checked again here because edit mode can reach this point with no button checked and
		// relation still empty.
		if (!(relation.equals("") || relation == "")) {
			String tokenid = SystemTool.getTokenId(this);
			String phone = friendsInfo.getPhone();
			String contact_id = friendsInfo.getContact_id();
			// 进度条显示
			progressDialog.show();
			ApiRequest.editContact(null, phone, relation, contact_id, tokenid,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							// The raw response bytes are turned into a string before they are
							// parsed as JSON.
							InputStream is = new ByteArrayInputStream(arg2);
							final String response = StringUtils
									.convertStreamToString(is);
							progressDialog.dismiss();
							OnOkEditContact(response);
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// A network failure only hides the progress dialog; no message is
							// shown and the screen stays open.
							progressDialog.dismiss();
						}
					});
		} else {
			showToast("请选择您和宝贝的关系");
		}
	}

	/**
	 * 编辑联系人服务器返回
	 * 
	 * @param response
	 *            服务器返回数据
	 */
	private void OnOkEditContact(String response) {
		try {
			// A malformed reply or a missing "status" key throws JSONException, which is only
			// printed, so nothing changes on screen.
			JSONObject jo = new JSONObject(response);
			String status = jo.getString("status");
			// Status "1" is the failure case. Anything else returns the nickname with RESULT_OK
			// and closes this screen.
			if (status.equals("1")) { // 失败提示
				String msg = jo.getString("msg");
				showToast(msg);
			} else { // 添加后返回联系人列表
				Intent intent = new Intent();
				intent.putExtra("nickName", relation);
				setResult(RESULT_OK, intent);
				finish();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * RadioButton选择监听器
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 判断对应Radio Button设置的关系值
		if (isChecked) {
			// Unchecked events are ignored; the event for the newly checked button sets both the
			// relation text and the picture.
			switch (buttonView.getId()) {
			case R.id.baba_RB: // 爸爸
				relation = "爸爸";
				relationIV.setBackgroundResource(R.drawable.relation_ba);
				break;
			case R.id.mama_RB: // 妈妈
				relation = "妈妈";
				relationIV.setBackgroundResource(R.drawable.relation_ma);
				break;
			case R.id.yeye_RB: // 爷爷
				relation = "爷爷";
				relationIV.setBackgroundResource(R.drawable.relation_ye);
				break;
			case R.id.nainai_RB: // 奶奶
				relation = "奶奶";
				relationIV.setBackgroundResource(R.drawable.relation_nai);
				break;
			}
		}
	}

	/**
	 * 点击手机的返回按钮
	 */
	@Override
	public void onBackPressed() {
		// 无设备时返回登录界面
		if (App.babyListInfo.size() > 0) {
			finish();
		} else {

			// 关闭用户直接跳出登录页面
			PreferenceHelper.remove(RelationActivity.this, "sbd_preference",
					"tokenid");
			PreferenceHelper.remove(RelationActivity.this, "sbd_preference",
					"lastlogintime");

			App.exit();

			finish();
			intent2Activity(LoginActivity.class);
		}
		super.onBackPressed();
	}
}
