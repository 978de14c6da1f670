/*
 * Shows a form that creates a new contact address or edits an existing one, and sends it to the
 * server. The "tag" extra sets both the screen title and the mode, and in edit mode the form is
 * filled from a serialized AddressInfo. Name, phone and detailed address are all typed into one
 * shared dialog view, with whoAreYouDialog recording which field it is editing. The region is
 * picked in a popup of three linked wheels, where moving the province refills the cities and
 * moving the city refills the districts. Save checks that all four values are non-empty, then
 * sends an add or an edit request and closes on success.
 */
package com.qualazo.activities.systemsettings.address;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.address.AddressInfo;
import com.qualazo.utils.DialogUtils;
import com.qualazo.utils.ShowView;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.address.ArrayWheelAdapter;
import com.qualazo.view.address.OnWheelChangedListener;
import com.qualazo.view.address.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements
		OnClickListener, OnWheelChangedListener {
	private TextView titleName;
	private LinearLayout dialogInflater;
	private Dialog dialogEdit;
	private LinearLayout locationInflater;
	private PopupWindow locationPop;
	/**
	 * This is the title taken from the "tag" extra. The save button compares it with the exact new
	 * and edit titles, so the mode depends on that text.
	 */
	private String whoAreYou;
	/**
	 * Set only in edit mode. editAddress sends its status and id back unchanged.
	 */
	private AddressInfo addressInfo;

	private TextView nameTV;
	private TextView phoneTV;
	private TextView addressTV;
	private TextView ssqTV;
	private TextView dialogTitleTV;
	private TextView completeTV;
	private TextView closeTV;
	private EditText dialogContentET;
	private Button dialogOkBT;
	private Button dialogCancelBT;

	private WheelView provinceWV;
	private WheelView cityWV;
	private WheelView districtWV;

	/**
	 * Records which field the shared edit dialog is currently editing. It is set before the dialog
	 * opens and read when OK is pressed.
	 */
	private String whoAreYouDialog = "";

	@Override
	public int getLayoutId() {
		return R.layout.activity_add_address;
	}

	@Override
	public void initView() {
		setViewAndListener();
	}

	private void setViewAndListener() {
		findViewById(R.id.location_LL).setOnClickListener(this);// 选择地址

		// The popup view is inflated once and reused each time the location row is tapped, so the
		// wheels keep their positions between openings.
		locationInflater = (LinearLayout) LayoutInflater.from(
				AddAddressActivity.this).inflate(R.layout.pop_location_ssq,
				null);
		completeTV = (TextView) locationInflater.findViewById(R.id.complete_TV);
		completeTV.setOnClickListener(this);
		closeTV = (TextView) locationInflater.findViewById(R.id.close_TV);
		closeTV.setOnClickListener(this);

		provinceWV = (WheelView) locationInflater
				.findViewById(R.id.province_WV);
		provinceWV.addChangingListener(this);
		cityWV = (WheelView) locationInflater.findViewById(R.id.city_WV);
		cityWV.addChangingListener(this);
		districtWV = (WheelView) locationInflater
				.findViewById(R.id.district_WV);
		districtWV.addChangingListener(this);

		ssqTV = (TextView) findViewById(R.id.ssq_TV);

		findViewById(R.id.name_LL).setOnClickListener(this);// 编辑联系人
		nameTV = (TextView) findViewById(R.id.name_TV);
		findViewById(R.id.phone_LL).setOnClickListener(this);// 编辑手机号
		phoneTV = (TextView) findViewById(R.id.phone_TV);

		findViewById(R.id.address_LL).setOnClickListener(this);// 编辑详细地址
		addressTV = (TextView) findViewById(R.id.address_TV);

		// The dialog view is inflated once and reused. A view can have only one parent, so it is
		// removed from its parent whenever the dialog closes through OK or cancel.
		dialogInflater = (LinearLayout) LayoutInflater.from(
				AddAddressActivity.this).inflate(R.layout.dialog_edit, null);
		dialogTitleTV = (TextView) dialogInflater
				.findViewById(R.id.dialog_title_TV);
		dialogContentET = (EditText) dialogInflater
				.findViewById(R.id.dialog_content_ET);
		dialogOkBT = (Button) dialogInflater.findViewById(R.id.dialog_ok_BT);
		dialogOkBT.setOnClickListener(this);
		dialogCancelBT = (Button) dialogInflater
				.findViewById(R.id.dialog_cancel_BT);
		dialogCancelBT.setOnClickListener(this);
		findViewById(R.id.address_save_TV).setOnClickListener(this);// 保存

		findViewById(R.id.back).setOnClickListener(this);
		titleName = (TextView) findViewById(R.id.title_name);
		// The wheels are filled before the edit-mode prefill. The prefill sets only the region
		// text, so the wheels still start at the first province.
		initLocationWV();

		getDataInit();
	}

	private void getDataInit() {
		Intent getIntent = getIntent();
		if (getIntent.hasExtra("tag")) {
			whoAreYou = getIntent.getStringExtra("tag");
			titleName.setText(whoAreYou);
			if (whoAreYou.equals("修改地址")) {
				addressInfo = (AddressInfo) getIntent
						.getSerializableExtra("addressInfo");
				String address = addressInfo.getAddress();
				String location = addressInfo.getLocation();
				String name = addressInfo.getName();
				String phone = addressInfo.getPhone();
				addressTV.setText(address);
				ssqTV.setText(location);
				nameTV.setText(name);
				phoneTV.setText(phone);
			}
		}
	}

	private void initLocationWV() {
		initProvinceDatas();
		provinceWV.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// 设置可见条目数量
		provinceWV.setVisibleItems(7);
		cityWV.setVisibleItems(7);
		districtWV.setVisibleItems(7);
		updateCities();
		updateAreas();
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
		case R.id.name_LL:
			whoAreYouDialog = "联系人";
			dialogTitleTV.setText("编辑联系人");
			// The field is cleared each time the dialog opens, so the current value is not shown,
			// and OK overwrites the target text with whatever was typed.
			dialogContentET.setText("");
			dialogEdit = DialogUtils.showDialogEdit(AddAddressActivity.this,
					dialogInflater);
			break;
		case R.id.phone_LL:
			whoAreYouDialog = "手机号";
			dialogTitleTV.setText("编辑手机号");
			dialogContentET.setText("");
			dialogEdit = DialogUtils.showDialogEdit(AddAddressActivity.this,
					dialogInflater);
			break;
		case R.id.location_LL:
			locationPop = ShowView.showPopAsLocation(locationInflater,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, v,
					AddAddressActivity.this, Gravity.BOTTOM, false);
			break;
		case R.id.address_LL:
			whoAreYouDialog = "详细地址";
			dialogTitleTV.setText("编辑详细地址");
			dialogContentET.setText("");
			dialogEdit = DialogUtils.showDialogEdit(AddAddressActivity.this,
					dialogInflater);
			break;
		case R.id.address_save_TV:
			// Any title other than these two makes save do nothing.
			if (whoAreYou.equals("新建地址")) {
				addAddress();
			} else if (whoAreYou.equals("修改地址")) {
				editAddress();
			}
			break;
		case R.id.dialog_cancel_BT:
			((ViewGroup) dialogInflater.getParent()).removeView(dialogInflater);
			dialogEdit.dismiss();
			break;
		case R.id.dialog_ok_BT:
			String dialogContentStr = dialogContentET.getText().toString();
			if (whoAreYouDialog.equals("联系人")) {
				nameTV.setText(dialogContentStr);
			} else if (whoAreYouDialog.equals("手机号")) {
				// The phone value must be one or more digits, so "138 0000" is rejected because of
				// the space, and an empty value is rejected too. On rejection the break skips the
				// dismiss, which keeps the dialog open for correction.
				if (dialogContentStr.matches("[0-9]+")) {
					phoneTV.setText(dialogContentStr);
				} else {
					showToast("请确认手机号码是否含有非数字内容");
					break;
				}
			} else if (whoAreYouDialog.equals("详细地址")) {
				addressTV.setText(dialogContentStr);
			}

			dialogEdit.dismiss();

			((ViewGroup) dialogInflater.getParent()).removeView(dialogInflater);

			break;
		case R.id.close_TV:
			locationPop.dismiss();
			break;
		case R.id.complete_TV:
			// The three names are joined with no separator, so "A", "B" and "C" give "ABC". An
			// empty city or district adds nothing.
			ssqTV.setText(mCurrentProvinceName + mCurrentCityName
					+ mCurrentDistrictName);
			locationPop.dismiss();
			break;
		}
	}

	/**
	 * 修改地址
	 */
	private void editAddress() {
		// Checks name, phone, region and address in that order. The first empty value shows a
		// toast and returns before the progress dialog appears. The device id comes from
		// App.currentWatchId.
		String tokenid = SystemTool.getTokenId(AddAddressActivity.this);
		String name = nameTV.getText().toString();
		String phone = phoneTV.getText().toString();
		String address = addressTV.getText().toString();
		String location = ssqTV.getText().toString();
		String device_id = App.currentWatchId;
		String status = addressInfo.getStatus();
		String address_id = addressInfo.getId();
		if (StringUtils.isEmpty(name)) {
			showToast("请正确编辑联系人姓名");
			return;
		}
		if (StringUtils.isEmpty(phone)) {
			showToast("请正确编辑联系人手机号码");
			return;
		}
		if (StringUtils.isEmpty(location)) {
			showToast("请正确编辑联系人所在地区");
			return;
		}
		if (StringUtils.isEmpty(address)) {
			showToast("请正确编辑联系人详细地址");
			return;
		}
		// The progress dialog is shown only after validation passes, and both the success and the
		// error callbacks dismiss it.
		progressDialog.show();
		App.addRequest(
				ApiRequest.editAddress(tokenid, name, phone, address, status,
						location, device_id, address_id,
						new Listener<String>() {
							@Override
							public void onResponse(String response) {
								progressDialog.dismiss();
								OnOkEditAddress(response);
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								progressDialog.dismiss();
								showToast("网络异常,请检查网络状况");
							}
						}), "EditAddress");
	}

	/**
	 * The whole response is parsed as JSON. A parse error or a missing key is only printed, which
	 * leaves the screen open with no toast. Status "1" shows the server's msg, and any other
	 * status closes the screen.
	 */
	private void OnOkEditAddress(String response) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");

			if (status.equals("1")) {
				showToast(msg);
			} else {
				showToast("地址信息修改成功");
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新建地址
	 */
	private void addAddress() {
		// Runs the same four checks as editAddress. Note the argument order: here the region comes
		// before the detailed address, while editAddress passes the address before the region.
		String tokenid = SystemTool.getTokenId(AddAddressActivity.this);
		String device_id = App.currentWatchId;
		String name = nameTV.getText().toString();
		String phone = phoneTV.getText().toString();
		String location = ssqTV.getText().toString();
		String address = addressTV.getText().toString();
		if (StringUtils.isEmpty(name)) {
			showToast("请正确编辑联系人姓名");
			return;
		}
		if (StringUtils.isEmpty(phone)) {
			showToast("请正确编辑联系人手机号码");
			return;
		}
		if (StringUtils.isEmpty(location)) {
			showToast("请正确编辑联系人所在地区");
			return;
		}
		if (StringUtils.isEmpty(address)) {
			showToast("请正确编辑联系人详细地址");
			return;
		}
		progressDialog.show();
		App.addRequest(ApiRequest.addAddress(tokenid, name, phone, location,
				address, device_id, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						OnOkAddAddress(response);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
					}
				}), "AddAddress");
	}

	/**
	 * This works the same way as OnOkEditAddress: status "1" shows the server's msg, any other
	 * status shows success and closes the screen, and parse errors are only printed.
	 */
	private void OnOkAddAddress(String response) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");

			if (status.equals("1")) {
				showToast(msg);
			} else {
				showToast("新建地址成功");
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// The selected province index picks mCurrentProvinceName. A province with no cities gets a
		// single blank entry so the wheel is never empty. The city wheel is then reset to 0, and
		// the districts are refreshed to match.
		int pCurrent = provinceWV.getCurrentItem();
		mCurrentProvinceName = mProvinceDatas[pCurrent];
		String[] cities = mCitiesDatasMap.get(mCurrentProvinceName);// 当前城市"[[芜湖,宣城,马鞍山]]"

		if (cities == null) {
			cities = new String[] { "" };
		}
		cityWV.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		cityWV.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// The city index is used against the current province's city list. The city name becomes
		// "" when there is no list, and that yields a single blank district.
		int pCurrent = cityWV.getCurrentItem();
		String[] cities = mCitiesDatasMap.get(mCurrentProvinceName);
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
		districtWV.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		districtWV.setCurrentItem(0);

		// The district wheel was just set to 0, so after any province or city change the district
		// name is always the first entry.
		int oneDistrict = districtWV.getCurrentItem();
		mCurrentDistrictName = areas[oneDistrict];
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == provinceWV) {
			updateCities();
		} else if (wheel == cityWV) {
			updateAreas();
		} else if (wheel == districtWV) {
			// mCurrentZipCode is updated only here, so it changes only when the district wheel
			// itself is moved.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}

}
