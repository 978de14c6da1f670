/*
 * Lets the user edit one bound watch's profile. The BabyList passed as the "babyInfo" extra fills
 * the form, tapping the avatar opens LookBigHeadActivity with the same object, and save posts the
 * fields through ApiRequest.editDeviceUserinfo on the App queue. The progress dialog is shown
 * before the request and dismissed in both callbacks.
 */
package com.qualazo.activities.boundwatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.CircleImageView;

/**
 * 编辑宝贝手表: one watch's details, saved with EditDeviceUserinfo.
 */
public class EditBabyWatch extends BaseActivity implements View.OnClickListener {
	private BabyList babyInfo;
	private EditText nameET, numberET, gradeET, birthdayET;
	private RadioButton boyRB, girlRB;

	@Override
	public int getLayoutId() {
		return R.layout.activity_edit_baby_watch;
	}

	@Override
	public void initView() {
		// The "babyInfo" extra is required; without it the lines below fail on a null babyInfo.
		babyInfo = (BabyList) getIntent().getSerializableExtra("babyInfo");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save_TV).setOnClickListener(this);
		CircleImageView headerCIV = (CircleImageView) findViewById(R.id.header_CIV);
		headerCIV.setOnClickListener(this);
		// Loads the avatar URL into the circle view, with R.drawable.icon shown while it loads.
		new KJBitmap().displayWithLoadBitmap(headerCIV, babyInfo.getBaby_img(), R.drawable.icon);
		nameET = (EditText) findViewById(R.id.name_ET);
		numberET = (EditText) findViewById(R.id.number_ET);
		gradeET = (EditText) findViewById(R.id.grade_ET);
		birthdayET = (EditText) findViewById(R.id.birthday_ET);
		boyRB = (RadioButton) findViewById(R.id.boy_RB);
		girlRB = (RadioButton) findViewById(R.id.girl_RB);
		nameET.setText(babyInfo.getName());
		numberET.setText(babyInfo.getUserNo());
		gradeET.setText(babyInfo.getGrade());
		birthdayET.setText(babyInfo.getBirthday());
		// Only gender "2" checks the girl button; any other value, null included, checks boy, and
		// save sends "2" or "1" back to match.
		if ("2".equals(babyInfo.getGender())) {
			girlRB.setChecked(true);
		} else {
			boyRB.setChecked(true);
		}
		((TextView) findViewById(R.id.imei_TV)).setText("IMEI:" + babyInfo.getImei());
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.header_CIV:
			Intent intent = new Intent(this, LookBigHeadActivity.class);
			intent.putExtra("babyInfo", babyInfo);
			startActivity(intent);
			break;
		case R.id.save_TV:
			save();
			break;
		}
	}

	private void save() {
		String name = nameET.getText().toString().trim();
		// The name is trimmed first, so a name of only spaces is rejected too and no request goes
		// out.
		if (name.length() == 0) {
			nameET.setError(SystemTool.getSpannableErrorString("宝贝昵称不能为空"));
			return;
		}
		progressDialog.show();
		App.addRequest(ApiRequest.editDeviceUserinfo(SystemTool.getTokenId(this), babyInfo.getId(), name,
				numberET.getText().toString().trim(), girlRB.isChecked() ? "2" : "1", gradeET.getText().toString().trim(),
				birthdayET.getText().toString().trim(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							JSONObject jo = new JSONObject(response);
							showToast(jo.getString("msg"));
							// The msg is toasted first; then any status other than "1" closes the
							// screen, while "1", or a reply that fails JSON parsing, leaves it
							// open with the dialog already dismissed.
							if (!jo.getString("status").equals("1")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
					}
				}), "EditDeviceUserinfo");
	}
}
