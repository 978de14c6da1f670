/*
 * Lets the user add a contact for the current watch. A phone number is typed, or picked from the
 * phone's contacts, and a nickname is entered; both are checked before ApiRequest.addContact sends
 * them along with the token and watch id. The picker flow goes from startFriendsList to
 * onActivityResult with request code 1, which fills the phone field. The server reply arrives as
 * bytes, is turned into a string and is parsed as JSON. Status "1" shows the server message; any
 * other status closes the screen, first telling non-admin users that an administrator must
 * approve.
 */
package com.qualazo.activities.systemsettings.friendslist;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.People;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友界面 的activity类
 *
 */
public class AddFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText phoneET;
	private EditText nickNameET;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_add_friend;
	}

	@Override
	public void initView() {
		setViewAndListener();
	}

	/**
	 * 初始化视图
	 */
	private void setViewAndListener() {
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add_friends_list_IV).setOnClickListener(this);//添加联系人
		phoneET = (EditText) findViewById(R.id.phone_ET);//电话号码输入框
		findViewById(R.id.cancel_TV).setOnClickListener(this);
		findViewById(R.id.ok_add_friend_TV).setOnClickListener(this);
		nickNameET = (EditText) findViewById(R.id.nickName_ET);//昵称输入框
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
		case R.id.add_friends_list_IV:
			startFriendsList();
			break;
		case R.id.cancel_TV:
			finish();
			break;
		case R.id.ok_add_friend_TV:
			addContact();
			break;
		}
	}
	
	
	/**
	 * 添加联系人
	 */
	private void addContact(){
		String phone = phoneET.getText().toString();
		String tokenid = SystemTool.getTokenId(this);
		String nickName = nickNameET.getText().toString();
		String device_id = App.currentWatchId;
		// Checks run in order: phone empty, phone format, nickname empty, nickname length. The
		// first failing check marks its field with an error, and no request is sent.
		if (validateMobile()) {
			if (nickName.equals("") || nickName ==null) {
				nickNameET.setError(SystemTool.getSpannableErrorString("昵称不能为空"));
			}else {
				// Length counts Java chars, so a nickname of 10 Chinese characters passes and one
				// of 11 is rejected.
				if (nickName.length()>10) {
					nickNameET.setError(SystemTool.getSpannableErrorString("昵称不能多于10个字符"));
				}else {
					progressDialog.show();
					// The empty first argument and "3" are passed unchanged on every call; only
					// phone, nickname, token and watch id vary.
					ApiRequest.addContact("",
							phone, nickName, "3",tokenid, device_id, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									// The response body bytes are wrapped in a stream and
									// converted to text before the dialog closes and the reply is
									// handled.
									String response = StringUtils.convertStreamToString(new ByteArrayInputStream(responseBody));									
									progressDialog.dismiss();
									OnOkAddContact(response);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									progressDialog.dismiss();
									// Every failure callback shows the same network message,
									// whatever the status code.
									showToast("网络异常,请检查网络状况");
								}
							});
				}
			}
		}
	
	}
	
	/**
	 * 添加联系人成功返回数据
	 * @param response
	 */
	private void OnOkAddContact(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			if (status.equals("1")) {
				showToast(msg);
			} else {
				// Non-admin users are told the request awaits an administrator; the screen closes
				// either way.
				if (!App.isAdmin.equals("1")) {
					showToast("请求已提交管理员 ,请等待管理员同意");
				}
				finish();
			} 
		} catch (JSONException e) {
			// A reply that is not valid JSON is only logged; the screen stays open and the dialog
			// has already been dismissed.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 转到手机的通讯录
	 */
	private void startFriendsList() {
		 Intent intent = new Intent();
		 intent.setAction(Intent.ACTION_PICK);
		 intent.setData(ContactsContract.Contacts.CONTENT_URI);
		 // Request code 1 is how onActivityResult recognises the result coming back from this
		 // contact picker.
		 startActivityForResult(intent, 1);
	}
	
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
		case 1:
			// A cancelled pick returns null data, so the phone field is left as it was.
			if (data != null) {
				Uri uri = data.getData();
				String phoneNumber = "";
				// The last path segment of the picked contact URI is the contact id, and it is
				// used as the single selection argument in both queries below.
				String[] contact = new String[] { uri.getLastPathSegment() };
				ContentResolver contentResolver = this.getContentResolver();
				// 根据ID查询联系人姓名
				String[] projection = { People._ID, People.NAME,
						People.NUMBER };
				// This cursor is closed without being read, so the contact's name is never used.
				Cursor conPeople = contentResolver.query(People.CONTENT_URI,
						projection, People._ID + " = ?", contact,
						People.NAME);
				if (conPeople != null) {
					conPeople.close();
				}
				// 根据ID查询电话号码: the picked URI carries the contact's ID, which the phone rows
				// hold as CONTACT_ID.
				String[] phoneProjection = { Phone.CONTACT_ID, Phone.NUMBER };
				Cursor phones = contentResolver.query(Phone.CONTENT_URI,
						phoneProjection, Phone.CONTACT_ID + " = ?", contact,
						null);
				// Only the first matching phone row is taken. A contact with no number leaves
				// phoneNumber empty, and the field is then not changed.
				if (phones.moveToFirst()) {
					phoneNumber = phones.getString(phones
							.getColumnIndex(Phone.NUMBER));
				}
				phones.close();
				if (!phoneNumber.equals("")) {
					// Spaces are removed before filling the field, so "123 4567" becomes
					// "1234567".
					phoneNumber = phoneNumber.replaceAll(" ", "");
					phoneET.setText(phoneNumber);
				}
			}
			break;

		default:
			break;
		}
    }
	
    
    /**
     * 验证手机号码
     * @return 如果是合法的手机号码
     */
    private boolean validateMobile() {
		String mobile = phoneET.getText().toString();
		// 手机号不能为空
		if (StringUtils.isEmpty(mobile)) {
			phoneET.setError(SystemTool.getSpannableErrorString("手机号码不能为空"));
			return false;
		}

		// 是否是合法的手机号码
		if (!StringUtils.isPhone(mobile)) {
			phoneET.setError(SystemTool.getSpannableErrorString("不是合法手机号码"));
			return false;
		}
		return true;
    }
	
}
