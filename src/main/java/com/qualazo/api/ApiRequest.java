/*
 * Builds and sends every call to the app's server. Each call posts form fields to
 * AppConfig.SERVER_URL, with the action in the URL parameter "action". Most methods return an
 * unsent Volley StringRequest for the caller to queue with App.addRequest, and the reply reaches
 * the given listeners as a string. The last few send at once through the shared AsyncHttpClient,
 * where a File value goes up as a multipart file part. The two paths treat null differently: post
 * sends a null value as an empty field, while send leaves the field out.
 */
package com.qualazo.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualazo.AppConfig;
import com.qualazo.utils.UrlConstant;

/**
 * The app's calls to its server. Each posts its fields as a form to the server address that
 * AppConfig holds, with the action named in the URL parameter "action". The Volley calls return
 * their request for App.addRequest; the others send themselves with the one AsyncHttpClient, as a
 * multipart form when they carry a file.
 */
public class ApiRequest {
	/**
	 * One client serves every send call; those requests never pass through App's Volley queue, so
	 * App.cancelAllRequests does not reach them.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	private static String url(String action) {
		return AppConfig.SERVER_URL + "?action=" + action;
	}

	/** fields: name, value, name, value ...; a null value is sent as "" */
	private static StringRequest post(String action, Listener<String> listener, ErrorListener errorListener,
			final String... fields) {
		// Volley calls getParams when it builds the body, not here. It walks fields two at a time,
		// so the count must be even, and a name given twice keeps its last value; for example,
		// ("mobile", null) becomes mobile="" in the form.
		return new StringRequest(Request.Method.POST, url(action), listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				for (int i = 0; i < fields.length; i += 2) {
					params.put(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
				}
				return params;
			}
		};
	}

	/** fields: name, value ...; a File value goes as a file part, a null one is left out */
	private static void send(String action, AsyncHttpResponseHandler handler, Object... fields) {
		// Names are cast to String, so every even position must hold one. A File that cannot be
		// opened is logged and left out, and the request still goes out without it; any other
		// non-null value is sent as its toString().
		RequestParams params = new RequestParams();
		for (int i = 0; i < fields.length; i += 2) {
			Object value = fields[i + 1];
			if (value instanceof File) {
				try {
					params.put((String) fields[i], (File) value);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else if (value != null) {
				params.put((String) fields[i], value.toString());
			}
		}
		// The client posts asynchronously; the outcome reaches the handler, not the caller of
		// send.
		client.post(url(action), params, handler);
	}

	/**
	 * Sends the mobile number, password and verification code in one form; passwd goes up exactly
	 * as given.
	 */
	public static StringRequest register(String mobile, String passwd, String verification, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.Register, listener, errorListener, "mobile", mobile, "passwd", passwd, "verification", verification);
	}

	/**
	 * jpush_regid goes up with the credentials; a null one is sent as an empty field.
	 */
	public static StringRequest login(String mobile, String passwd, String jpush_regid, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.Login, listener, errorListener, "mobile", mobile, "passwd", passwd, "jpush_regid", jpush_regid);
	}

	/**
	 * Posts under the GetVerificationCode action, with mobile as the only field.
	 */
	public static StringRequest verification(String mobile, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetVerificationCode, listener, errorListener, "mobile", mobile);
	}

	/**
	 * Same three fields as register, in the same order, but under the SetNewPasswd action.
	 */
	public static StringRequest setNewPasswd(String mobile, String passwd, String verification, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.SetNewPasswd, listener, errorListener, "mobile", mobile, "passwd", passwd, "verification", verification);
	}

	/**
	 * newpasswd and renewpasswd are both sent as given; nothing here checks that they match.
	 */
	public static StringRequest setModifyPasswd(String oldpasswd, String newpasswd, String renewpasswd, String tokenid, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.ModifyPasswd, listener, errorListener, "oldpasswd", oldpasswd, "newpasswd", newpasswd, "renewpasswd", renewpasswd, "tokenid", tokenid);
	}

	/**
	 * The token is the only field, so the user is known from tokenid alone.
	 */
	public static StringRequest getUserInfo(String tokenid, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetUserInfo, listener, errorListener, "tokenid", tokenid);
	}

	/**
	 * Posts only mobile; bindingValidate is the call that carries an authcode field.
	 */
	public static StringRequest GetAuthCode(String mobile, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetAuthCode, listener, errorListener, "mobile", mobile);
	}

	public static StringRequest bindingValidate(String tokenid, String mobile, String authcode, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.BindingValidate, listener, errorListener, "tokenid", tokenid, "mobile", mobile, "authcode", authcode);
	}

	/**
	 * Six fields, including both imei and mac; any null among them still goes up as an empty
	 * field.
	 */
	public static StringRequest bindDevice(String tokenid, String mobile, String relation, String type, String imei, String mac, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.BindDevice, listener, errorListener, "tokenid", tokenid, "mobile", mobile, "relation", relation, "type", type, "imei", imei, "mac", mac);
	}

	/**
	 * Sends the token alone, with no device_id.
	 */
	public static StringRequest getDeviceList(String tokenid, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetDeviceList, listener, errorListener, "tokenid", tokenid);
	}

	/**
	 * device_ids is sent as one string, in whatever list format the caller builds.
	 */
	public static StringRequest getDeviceStatus(String tokenid, String device_ids, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetDeviceStatus, listener, errorListener, "tokenid", tokenid, "device_ids", device_ids);
	}

	/**
	 * del_type and reason travel with device_id; a null reason becomes "".
	 */
	public static StringRequest unbindDevice(String tokenid, String device_id, String del_type, String reason, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.UnbindDevice, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "del_type", del_type, "reason", reason);
	}

	/**
	 * The argument order matches the field order; EditBabyWatch passes babyInfo's id as device_id
	 * and gender as "1" or "2".
	 */
	public static StringRequest editDeviceUserinfo(String tokenid, String device_id, String name, String userNo, String gender, String grade, String birthday, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.EditDeviceUserinfo, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "name", name, "userNo", userNo, "gender", gender, "grade", grade, "birthday", birthday);
	}

	/**
	 * Carries no tokenid: the track is requested by imei and the two time strings alone, in
	 * whatever format the caller gives them.
	 */
	public static StringRequest getTerminalHistoryTrack(String startTime, String endTime, String imei, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetTerminalHistoryTrack, listener, errorListener, "startTime", startTime, "endTime", endTime, "imei", imei);
	}

	public static StringRequest getContactList(String tokenid, String device_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetContactList, listener, errorListener, "tokenid", tokenid, "device_id", device_id);
	}

	/**
	 * otherdevice_id and type are the same pair that handleFriendsRequest sends.
	 */
	public static StringRequest delContact(String tokenid, String device_id, String contact_id, String otherdevice_id, String type, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.DelContact, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "contact_id", contact_id, "otherdevice_id", otherdevice_id, "type", type);
	}

	/**
	 * Names the contact by contact_id within device_id.
	 */
	public static StringRequest changePermission(String tokenid, String device_id, String contact_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.ChangePermission, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "contact_id", contact_id);
	}

	public static StringRequest newFriendsList(String tokenid, String device_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.NewFriendsList, listener, errorListener, "tokenid", tokenid, "device_id", device_id);
	}

	public static StringRequest getDeviceFence(String tokenid, String device_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetDeviceFence, listener, errorListener, "tokenid", tokenid, "device_id", device_id);
	}

	/**
	 * Names the fence by fence_id and sends no device_id, unlike addDeviceFence; lat, lng and
	 * radius all go as strings.
	 */
	public static StringRequest setDeviceFence(String tokenid, String name, String radius, String address, String lat, String lng, String fence_id, String status, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.SetDeviceFence, listener, errorListener, "tokenid", tokenid, "name", name, "radius", radius, "address", address, "lat", lat, "lng", lng, "fence_id", fence_id, "status", status);
	}

	/**
	 * Takes device_id where setDeviceFence takes fence_id and status.
	 */
	public static StringRequest addDeviceFence(String tokenid, String name, String radius, String address, String lat, String lng, String device_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.AddDeviceFence, listener, errorListener, "tokenid", tokenid, "name", name, "radius", radius, "address", address, "lat", lat, "lng", lng, "device_id", device_id);
	}

	public static StringRequest delDeviceFence(String tokenid, String fence_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.DelDeviceFence, listener, errorListener, "tokenid", tokenid, "fence_id", fence_id);
	}

	public static StringRequest getSilenceTime(String tokenid, String device_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetSilenceTime, listener, errorListener, "tokenid", tokenid, "device_id", device_id);
	}

	/**
	 * week and label go up as the strings given; building their format is up to the caller.
	 */
	public static StringRequest addSilenceTime(String tokenid, String device_id, String silence_start, String silence_end, String week, String label, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.AddSilenceTime, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "silence_start", silence_start, "silence_end", silence_end, "week", week, "label", label);
	}

	/**
	 * Adds status and silence_id to addSilenceTime's fields; its action name is written here as a
	 * literal.
	 */
	public static StringRequest editSilenceTime(String tokenid, String device_id, String silence_start, String silence_end, String week, String label, String status, String silence_id, Listener<String> listener, ErrorListener errorListener) {
		return post("EditSilenceTime", listener, errorListener, "tokenid", tokenid, "device_id", device_id, "silence_start", silence_start, "silence_end", silence_end, "week", week, "label", label, "status", status, "silence_id", silence_id);
	}

	public static StringRequest delSilenceTime(String tokenid, String device_id, String silence_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.DelSilenceTime, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "silence_id", silence_id);
	}

	public static StringRequest getRemindTime(String tokenid, String device_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetRemindTime, listener, errorListener, "tokenid", tokenid, "device_id", device_id);
	}

	public static StringRequest addRemindTime(String tokenid, String device_id, String week, String remind_time, String content, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.AddRemindTime, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "week", week, "remind_time", remind_time, "content", content);
	}

	/**
	 * The argument order differs from addRemindTime, with content before remind_id and
	 * remind_time; all are strings, so a swap still compiles.
	 */
	public static StringRequest editRemindTime(String tokenid, String device_id, String week, String content, String remind_id, String remind_time, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.EditRemindTime, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "week", week, "content", content, "remind_id", remind_id, "remind_time", remind_time);
	}

	/**
	 * Needs both device_id and remind_id.
	 */
	public static StringRequest delRemindTime(String tokenid, String device_id, String remind_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.DelRemindTime, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "remind_id", remind_id);
	}

	public static StringRequest getAddressList(String tokenid, String device_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetAddressList, listener, errorListener, "tokenid", tokenid, "device_id", device_id);
	}

	public static StringRequest addAddress(String tokenid, String name, String phone, String location, String address, String device_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.AddAddress, listener, errorListener, "tokenid", tokenid, "name", name, "phone", phone, "location", location, "address", address, "device_id", device_id);
	}

	/**
	 * Watch the order: address comes before location here but after it in addAddress, and status
	 * sits between them.
	 */
	public static StringRequest editAddress(String tokenid, String name, String phone, String address, String status, String location, String device_id, String address_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.EditAddress, listener, errorListener, "tokenid", tokenid, "name", name, "phone", phone, "address", address, "status", status, "location", location, "device_id", device_id, "address_id", address_id);
	}

	public static StringRequest delAddress(String tokenid, String address_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.DelAddress, listener, errorListener, "tokenid", tokenid, "address_id", address_id);
	}

	public static StringRequest praiseDevice(String tokenid, String device_id, String status, String content, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.PraiseDevice, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "status", status, "content", content);
	}

	public static StringRequest getTips(String tokenid, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetTips, listener, errorListener, "tokenid", tokenid);
	}

	/**
	 * Sent per device, unlike getBirdEggRanking, which sends only the token and paging fields.
	 */
	public static StringRequest getMyBirdegg(String tokenid, String device_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetMyBirdegg, listener, errorListener, "tokenid", tokenid, "device_id", device_id);
	}

	/**
	 * page and psize are strings; RankingActivity passes "1" and "15".
	 */
	public static StringRequest getBirdEggRanking(String tokenid, String page, String psize, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetBirdEggRanking, listener, errorListener, "tokenid", tokenid, "page", page, "psize", psize);
	}

	public static StringRequest SetSignIn(String tokenid, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.SetSignIn, listener, errorListener, "tokenid", tokenid);
	}

	/**
	 * Same single tokenid field as SetSignIn; only the action differs.
	 */
	public static StringRequest GetSignIn(String tokenid, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetSignIn, listener, errorListener, "tokenid", tokenid);
	}

	/**
	 * Paged like getBirdEggRanking, with list_type as an extra field.
	 */
	public static StringRequest getLearningList(String tokenid, String list_type, String page, String psize, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetLearningList, listener, errorListener, "tokenid", tokenid, "list_type", list_type, "page", page, "psize", psize);
	}

	/**
	 * Paged like getBirdEggRanking, with no other field besides the token.
	 */
	public static StringRequest getApplicationList(String tokenid, String page, String psize, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetApplicationList, listener, errorListener, "tokenid", tokenid, "page", page, "psize", psize);
	}

	/**
	 * Posted under UrlConstant.Submit; platform is sent as whatever string the caller gives.
	 */
	public static StringRequest feedback(String tokenid, String msg, String title, String type, String platform, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.Submit, listener, errorListener, "tokenid", tokenid, "msg", msg, "title", title, "type", type, "platform", platform);
	}

	public static StringRequest getFeedbackList(String tokenid, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetFeedbackList, listener, errorListener, "tokenid", tokenid);
	}

	/**
	 * Takes device_id before tokenid, the reverse of most calls here.
	 */
	public static StringRequest GetMode(String device_id, String tokenid, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetMode, listener, errorListener, "device_id", device_id, "tokenid", tokenid);
	}

	/**
	 * Same argument order as GetMode, with value added.
	 */
	public static StringRequest SetMode(String device_id, String tokenid, String value, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.SetMode, listener, errorListener, "device_id", device_id, "tokenid", tokenid, "value", value);
	}

	/**
	 * Like getTerminalHistoryTrack, identified by imei alone, with no tokenid.
	 */
	public static StringRequest getHealthyData(String imei, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.getHealthyData, listener, errorListener, "imei", imei);
	}

	/**
	 * Paged per device: device_id plus page and psize strings.
	 */
	public static StringRequest getMessageList(String tokenid, String device_id, String page, String psize, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetMessageList, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "page", page, "psize", psize);
	}

	/**
	 * switchstr goes up under the field name "switch", which cannot be a Java parameter name.
	 */
	public static StringRequest adornRemind(String tokenid, String device_id, String switchstr, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.SetAdornRemind, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "switch", switchstr);
	}

	public static StringRequest GetAdornRemind(String tokenid, String device_id, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.GetAdornRemind, listener, errorListener, "tokenid", tokenid, "device_id", device_id);
	}

	/**
	 * Sends a mobile number alongside the device_id and token.
	 */
	public static StringRequest monitorDevice(String tokenid, String device_id, String mobile, Listener<String> listener, ErrorListener errorListener) {
		return post(UrlConstant.MonitorDevice, listener, errorListener, "tokenid", tokenid, "device_id", device_id, "mobile", mobile);
	}

	/**
	 * No fields: the form is empty, and only the action names the call.
	 */
	public static StringRequest checkVersion(Listener<String> listener, ErrorListener errorListener) {
		return post("CheckVersion", listener, errorListener);
	}

	/**
	 * Sent straight away through send; a null device_id or tokenid is left out of the form.
	 */
	public static void activePosition(String device_id, String tokenid, AsyncHttpResponseHandler handler) {
		send(UrlConstant.ActivePosition, handler, "device_id", device_id, "tokenid", tokenid);
	}

	/**
	 * avatar here is a String, so it goes as a text field, not as a file part as in editContact.
	 */
	public static void addContact(String avatar, String phone, String nickname, String type, String tokenid, String device_id, AsyncHttpResponseHandler handler) {
		send(UrlConstant.AddContact, handler, "avatar", avatar, "phone", phone, "nickname", nickname, "type", type, "tokenid", tokenid, "device_id", device_id);
	}

	/**
	 * A File avatar makes the form multipart; a null avatar is left out, so the other fields go up
	 * without it.
	 */
	public static void editContact(File avatar, String phone, String nickname, String contact_id, String tokenid, AsyncHttpResponseHandler handler) {
		send(UrlConstant.EditContact, handler, "avatar", avatar, "phone", phone, "nickname", nickname, "contact_id", contact_id, "tokenid", tokenid);
	}

	/**
	 * Its "action" form field is separate from the action named in the URL.
	 */
	public static void handleFriendsRequest(String tokenid, String device_id, String contact_id, String otherdevice_id, String type, String action, AsyncHttpResponseHandler handler) {
		send(UrlConstant.HandleFriendsRequest, handler, "tokenid", tokenid, "device_id", device_id, "contact_id", contact_id, "otherdevice_id", otherdevice_id, "type", type, "action", action);
	}

	/**
	 * Same two fields as activePosition and remoteShutdown; only the action differs.
	 */
	public static void findDevice(String device_id, String tokenid, AsyncHttpResponseHandler handler) {
		send(UrlConstant.FindDevice, handler, "device_id", device_id, "tokenid", tokenid);
	}

	public static void remoteShutdown(String device_id, String tokenid, AsyncHttpResponseHandler handler) {
		send(UrlConstant.RemoteShutdown, handler, "device_id", device_id, "tokenid", tokenid);
	}
}
