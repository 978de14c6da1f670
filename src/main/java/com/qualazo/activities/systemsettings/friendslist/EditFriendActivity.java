/*
 * Shows one contact's avatar, nickname and phone from the FriendsInfo passed in the intent, and
 * enables edit, delete, admin-transfer or unbind actions based on the global admin flag, whether
 * the entry is the current user, and the contact type. All taps go through one onClick switch.
 * Nickname and phone edits return through request codes 11 and 10. Delete and unbind share one
 * confirmation popup, told apart by whoAreYouPop. An avatar change runs camera or album, then crop
 * (5003), then upload. Every server reply is JSON where status "1" carries an error message and
 * any other status means success.
 */
package com.qualazo.activities.systemsettings.friendslist;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualazo.App;
import com.qualazo.MainActivity;
import com.qualazo.R;
import com.qualazo.activities.boundwatch.LookBigHeadActivity;
import com.qualazo.activities.boundwatch.RelationActivity;
import com.qualazo.activities.boundwatch.ValidationPhoneActivity;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.friendslist.FriendsInfo;
import com.qualazo.utils.FileUtil;
import com.qualazo.utils.ImageUtils;
import com.qualazo.utils.ShowView;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.CircleImageView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class EditFriendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Action panels: the first is shown only when an admin views their own entry, the second when
	 * an admin views someone else.
	 */
	private LinearLayout adminIntoIsmeLL,adminIntoOtherLL;
	private RelativeLayout nickNameRL;
	private TextView titleName, deleteMembersTV, transferAdminTV, removeAllTV,
			nickNameTV, phoneTV,popContentTV,popTitleTV;
	private CircleImageView headerCIV;
	private FriendsInfo friendsInfo;
	/**
	 * remindPop is the delete/unbind confirmation and headerPop the avatar menu; both stay null
	 * until first shown, and their button handlers dismiss them.
	 */
	private PopupWindow remindPop,headerPop;
	private LinearLayout popSetLL,picturePopInflater;
	/**
	 * isAdmin and isMe hold "1" or "0". whoAreYouPop holds the title of the pending confirmation,
	 * which the OK handler compares against.
	 */
	private String isAdmin, isMe,whoAreYouPop;
	private KJBitmap kjb = new KJBitmap();
	/**
	 * Thumbnail of the cropped avatar, loaded before upload and displayed only after the server
	 * accepts it.
	 */
	private Bitmap portraitBitmap;
	private String portraitPath;
	private File portraitFile;
	/**
	 * The crop-file fields are written by getUploadTempFile when a crop starts and read back when
	 * the 5003 result arrives.
	 */
	private Uri cropUri;

	@Override
	public int getLayoutId() {
		return R.layout.activity_edit_friend;
	}

	@Override
	public void initView() {
		setViewAndListener();
	}

	private void setViewAndListener() {
		titleName = (TextView) findViewById(R.id.title_name);

		headerCIV = (CircleImageView) findViewById(R.id.header_CIV);
		nickNameRL = (RelativeLayout) findViewById(R.id.nickName_RL);
		// The phone row is clickable for every viewer, unlike the rows wired in getDataInfo.
		findViewById(R.id.phone_RL).setOnClickListener(this);
		nickNameTV = (TextView) findViewById(R.id.nickName_TV);
		phoneTV = (TextView) findViewById(R.id.phone_TV);
		adminIntoIsmeLL = (LinearLayout) findViewById(R.id.admin_into_isme_LL);
		
		// Inflated once and reused for both confirmations; each opening overwrites its title and
		// content.
		popSetLL = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_set, null);
		popTitleTV = (TextView) popSetLL.findViewById(R.id.pop_title_TV);
		popContentTV = (TextView) popSetLL.findViewById(R.id.pop_content_TV);
		popSetLL.findViewById(R.id.pop_cancel_TV).setOnClickListener(this);
		popSetLL.findViewById(R.id.pop_ok_TV).setOnClickListener(this);

		adminIntoOtherLL = (LinearLayout) findViewById(R.id.admin_into_other_LL);
		deleteMembersTV = (TextView) findViewById(R.id.delete_members_TV);
		transferAdminTV = (TextView) findViewById(R.id.transfer_admin_TV);
		removeAllTV = (TextView) findViewById(R.id.remove_all_TV);

		findViewById(R.id.back).setOnClickListener(this);
		// The avatar menu is also inflated once, with its four buttons routed to onClick.
		picturePopInflater = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_header_edit, null);
		picturePopInflater.findViewById(R.id.cancel_LL).setOnClickListener(this);
		picturePopInflater.findViewById(R.id.big_head_LL).setOnClickListener(this);
		picturePopInflater.findViewById(R.id.photo_album_LL).setOnClickListener(this);
		picturePopInflater.findViewById(R.id.taking_pictures_LL).setOnClickListener(this);
		// Runs last because it fills texts and attaches listeners to the views bound above.
		getDataInfo();
	}

	private void getDataInfo() {
		Intent intent = getIntent();
		// Without this extra no data is shown, and only back and the phone row react to taps.
		if (intent.hasExtra("friendsInfo")) {
			friendsInfo = (FriendsInfo) intent.getSerializableExtra("friendsInfo");
			// Admin status comes from the app-wide flag, not from the contact, so it reflects the
			// logged-in user.
			isAdmin = App.isAdmin;
			isMe = friendsInfo.getIs_me();
			String thumbAvatar = friendsInfo.getThumb_avatar();
			kjb.displayWithLoadBitmap(headerCIV, thumbAvatar,
					R.drawable.icon);
			String nickName = friendsInfo.getNickname();
			nickNameTV.setText(nickName);
			String phone = friendsInfo.getPhone();
			phoneTV.setText(phone);

			// The actions offered depend on admin rights, whether this entry is the current user, and the contact type
			if (isAdmin.equals("1") && isMe.equals("1")) {
				titleName.setText("我的信息");
				adminIntoIsmeLL.setVisibility(View.VISIBLE);
				headerCIV.setOnClickListener(this);
				nickNameRL.setOnClickListener(this);
				removeAllTV.setOnClickListener(this);
			}
			else if (isAdmin.equals("1") && isMe.equals("0") && !"3".equals(friendsInfo.getType()) && !"4".equals(friendsInfo.getType())) {
				titleName.setText(nickName + "的信息");
				adminIntoOtherLL.setVisibility(View.VISIBLE);
				nickNameRL.setOnClickListener(this);
				transferAdminTV.setOnClickListener(this);
				deleteMembersTV.setOnClickListener(this);
			}
			else if (isAdmin.equals("0") && isMe.equals("1")) {
				titleName.setText("我的信息");
				headerCIV.setOnClickListener(this);
				nickNameRL.setOnClickListener(this);
			}
			else if (isAdmin.equals("0") && isMe.equals("0")) {
			titleName.setText(nickName + "的信息");
			}
			 else if (isAdmin.equals("1") && friendsInfo.getType().equals("4")) {
				adminIntoOtherLL.setVisibility(View.VISIBLE);
				titleName.setText(nickName + "的信息");
				deleteMembersTV.setOnClickListener(this);
			 } else if(isAdmin.equals("1") && isMe.equals("0") && friendsInfo.getType().equals("3")){
				adminIntoOtherLL.setVisibility(View.VISIBLE);
				titleName.setText(nickName + "的信息");
				nickNameRL.setOnClickListener(this);
				deleteMembersTV.setOnClickListener(this);
				transferAdminTV.setOnClickListener(this);
			  }
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		// A fresh intent and bundle are built on every tap, though only the navigation cases use
		// them.
		Intent intent=new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.header_CIV:
			// Assigning headerPop here is what lets the avatar menu buttons dismiss it later.
			headerPop=ShowView.showPopAsLocation(picturePopInflater, MATCH_PARENT, MATCH_PARENT, v, this, Gravity.CENTER, false);
			break;
		case R.id.nickName_RL:
			bundle.putSerializable("friendsInfo", friendsInfo);
			intent.putExtra("tag", "编辑联系人");
			intent.putExtras(bundle);
			intent.setClass(this, RelationActivity.class);
			// Request code 11 makes onActivityResult copy the returned nickname into the view.
			startActivityForResult(intent, 11);
			break;
		case R.id.phone_RL:
			intent.putExtra("tag", "编辑联系人");
			bundle.putSerializable("friendsInfo", friendsInfo);
			intent.setClass(this, ValidationPhoneActivity.class);
			intent.putExtras(bundle);
			// Request code 10 makes onActivityResult copy the returned phone into the view.
			startActivityForResult(intent,10);
			break;
		case R.id.delete_members_TV:
			// Recording the action lets the shared OK button run deleteMember rather than
			// unbindDevice.
			whoAreYouPop="删除成员";
			popTitleTV.setText("删除成员");
			popContentTV.setText("您确定要删除此成员么?");
			remindPop=ShowView.showPopAsLocation(popSetLL, MATCH_PARENT, MATCH_PARENT, v, this, Gravity.CENTER, false);
			break;
		case R.id.transfer_admin_TV:
			String type = friendsInfo.getType();
			// Contact types above 2 are refused locally with a toast before any request. For
			// example, type "3" shows the message and transferAdmin never runs.
			if (Integer.valueOf(type) > 2) {
				showToast(friendsInfo.getNickname() + "不是App用户!");
				break;
			}

			transferAdmin();
			break;
		case R.id.remove_all_TV:
			whoAreYouPop="解除所有绑定";
			popTitleTV.setText(whoAreYouPop);
			popContentTV.setText("您和手表解除绑定后,您将无法再查看宝贝的信息,也不能再和宝贝进行通话, 是否解除?");
			remindPop=ShowView.showPopAsLocation(popSetLL, MATCH_PARENT, MATCH_PARENT, v, this, Gravity.CENTER, false);
			break;
		case R.id.pop_cancel_TV:
			remindPop.dismiss();
			break;
		case R.id.taking_pictures_LL:
			// The photo returns as REQUEST_CODE_GETIMAGE_BYCAMERA and is then sent to the cropper.
			ImageUtils.pickImageFromCamera(this);
			headerPop.dismiss();
			break;
		case R.id.photo_album_LL:
			ImageUtils.pickImageFromAlbum(this);
			headerPop.dismiss();
			break;
		case R.id.big_head_LL:
			bundle.putSerializable("friendsInfo", friendsInfo);
			intent.setClass(this, LookBigHeadActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			headerPop.dismiss();
			break;
		case R.id.cancel_LL:
			headerPop.dismiss();
			break;
		case R.id.pop_ok_TV:
			// The popup closes before the chosen request starts, which then shows the progress
			// dialog.
			remindPop.dismiss();
			if(whoAreYouPop.equals("删除成员")){
				deleteMember();
			}else if (whoAreYouPop.equals("解除所有绑定")) {
				unbindDevice(v);
			}
			break;
		default:
			break;
		}
	}

		/**
		 * Unbinds the current watch with delete type "2" and an empty reason, queued under the tag
		 * "UnbindDevice". Both the reply and a network error close the progress dialog.
		 */
		private void unbindDevice(View v) {
			String tokenid = SystemTool.getTokenId(this);
			String device_id = App.currentWatchId;
			String del_type = "2";
			String reason = "";
			progressDialog.show();
			App.addRequest(ApiRequest.unbindDevice(tokenid, device_id, del_type, reason,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String json) {
							progressDialog.dismiss();
							OnOkUnbindDevice(json);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							showToast("网络异常,请检查网络状况");
						}
					}), "UnbindDevice");
		}

		/**
		 * On success this opens MainActivity with tag "0" but does not finish this screen. A reply
		 * that is not valid JSON only prints a stack trace, with no toast.
		 */
		private void OnOkUnbindDevice(String json) {
			JSONObject jo;
			try {
				jo = new JSONObject(json);
				if (jo.getString("status").equals("1")) {
					showToast(jo.getString("msg"));
				} else{
					showToast("已解除绑定所有设备");
					Intent intent=new Intent();
					intent.putExtra("tag", "0");
					intent.setClass(this, MainActivity.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	/**
	 * Deletes the contact on the current watch, sending its contact id, other device id and type;
	 * the reply goes to OnOkDelContact.
	 */
	private void deleteMember() {
		progressDialog.show();
		String tokenid = SystemTool.getTokenId(this);
		String device_id = App.currentWatchId;
		String contact_id = friendsInfo.getContact_id();
		String other_devices_id = friendsInfo.getOtherdevice_id();
		String type = friendsInfo.getType();
		App.addRequest(ApiRequest.delContact(tokenid, device_id, contact_id,
				other_devices_id, type, new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						progressDialog.dismiss();
						OnOkDelContact(json);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
					}
				}), "DelContact");
	}

	/**
	 * Both "status" and "msg" are read first, so a reply missing either key throws JSONException.
	 * That exception is caught, so no toast appears and the screen stays open.
	 */
	private void OnOkDelContact(String json) {
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			if (status.equals("1")) {
				showToast(msg);
			} else {
				showToast("删除成功");
				String userID = friendsInfo.getUser_id();
				// Contacts without a user id have no private IM conversation to clear.
				if (userID != null)
					RongIMClient.getInstance()
							.removeConversation(Conversation.ConversationType.PRIVATE, userID);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the admin role for the current watch to this contact; the reply goes to
	 * OnOkChangePermission.
	 */
	private void transferAdmin() {
		String tokenid = SystemTool.getTokenId(this);
		String device_id = App.currentWatchId;
		String contact_id = friendsInfo.getContact_id();
		progressDialog.show();
		App.addRequest(ApiRequest.changePermission(tokenid, device_id,
				contact_id, new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						progressDialog.dismiss();
						OnOkChangePermission(json);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
					}
				}), "ChangePermission");
	}

	private void OnOkChangePermission(String json) {
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			String status = jo.getString("status");
			String msg = jo.getString("msg");
			if (status.equals("1")) {
				showToast(msg);
			} else {
				showToast("权限转让成功");
				// Clears the local admin flag at once, so screens opened afterwards treat this
				// user as a non-admin.
				App.isAdmin = "0";
				 finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the system cropper for a square 200×200 image written to the file chosen by
	 * getUploadTempFile; the result arrives as request code 5003.
	 */
	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 5003);
	}

	/**
	 * Sets portraitPath, portraitFile and cropUri as a side effect, and the 5003 result reads
	 * them. This returns null when external storage is not mounted, so the crop intent then
	 * carries no output file.
	 */
	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(EditFriendActivity.this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
			return null;
		}

		// The second-resolution timestamp keeps crop files distinct, giving a name such as
		// xl_crop_<timestamp>.jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The source path is needed only for its extension; the non-standard URI lookup is tried
		// first and the media lookup second.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		if (StringUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(EditFriendActivity.this, uri);
		}
		String ext = FileUtil.getFileFormat(thePath);
		if (StringUtils.isEmpty(ext)) {
			// When no extension can be found, the crop file falls back to jpg.
			ext = "jpg";
		}
		String cropFileName = "xl_crop_" + timeStamp + "." + ext;

		portraitPath = ImageUtils.FILE_SAVEPATH + cropFileName;
		portraitFile = new File(portraitPath);
		cropUri = Uri.fromFile(portraitFile);
		return this.cropUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			if (resultCode == RESULT_OK) {
				String phone = data.getStringExtra("phone");
				phoneTV.setText(phone);
			}
			break;
		case 11:
			if (resultCode == RESULT_OK) {
				String nickName = data.getStringExtra("nickName");
				nickNameTV.setText(nickName);
			}
			break;
		
		case ImageUtils.REQUEST_CODE_GETIMAGE_BYCAMERA:
			// A cancelled capture deletes the camera image URI instead of cropping it.
			if (resultCode == RESULT_CANCELED) {
				ImageUtils.deleteImageUri(this, ImageUtils.imageUriFromCamera);
			} else {
				Uri picUri = ImageUtils.imageUriFromCamera;
				this.startActionCrop(picUri);
			}
			break;
	    case ImageUtils.REQUEST_CODE_GETIMAGE_BYSDCARD:
	    	if (resultCode != RESULT_CANCELED) {
				// The album returns the chosen image's URI in the result data, which is passed
				// straight to the cropper.
				Uri pickImageUri = data.getData();
				this.startActionCrop(pickImageUri);
			}
	    	break;
	    case 5003:
	    	// The crop file must exist on disk; portraitPath is still null if no crop file was
	    	// ever planned.
	    	if (!StringUtils.isEmpty(portraitPath)
	    			&& portraitFile.exists()) {
	    		portraitBitmap = ImageUtils.loadImgThumbnail(portraitPath, 200, 200);
	    		editContact();
			} else {
				Toast.makeText(EditFriendActivity.this, "图像不存在", Toast.LENGTH_SHORT).show();
			}
	    	break;
	    	default:
				break;
		}
	}
	
	/**
	 * Uploads the cropped file with the phone and nickname currently shown, so edits made in this
	 * session are sent too. This goes through ApiRequest's async HTTP call rather than the App
	 * request queue.
	 */
	private void editContact() {
		String tokenid = SystemTool.getTokenId(this);
		String phone = phoneTV.getText().toString();
		String nickName = nickNameTV.getText().toString();
		progressDialog.show();
		ApiRequest.editContact(portraitFile, phone, nickName, friendsInfo.getContact_id(),
				tokenid, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The raw response bytes are decoded to a string before being parsed as
						// JSON.
						String response = StringUtils.convertStreamToString(new ByteArrayInputStream(responseBody));
						progressDialog.dismiss();
						OnOkEditContact(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						showToast("网络异常,请检查网络状况");
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Only a successful reply swaps the header to the new bitmap; an error reply leaves the old
	 * avatar and shows the server message.
	 */
	private void OnOkEditContact(String response) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
			if (jo.getString("status").equals("1")) {
				String msg = jo.getString("msg");
				showToast(msg);
			} else {
				headerCIV.setImageBitmap(portraitBitmap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Crops to 150×150 and asks the cropper to return the bitmap in the result data instead of a
	 * file, under request code 3.
	 */
	public void cropPhoto(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
}
