/*
 * Robolectric tests that drive the chat tab, the contact list and the contact screens against the
 * test server of ServerTestBase, checking both what the screens show and what the server then
 * holds. Most tests start from adminWithAnotherParent, which fills the shared token and watchId
 * fields that contactOf and the direct server calls depend on, so it must run first. contacts,
 * listOf and row build the list screen and read its adapter. Results move between screens by
 * feeding each child activity's result intent back to its caller through the shadow. State also
 * crosses screens through App's static fields and the "sbd_preference" shared preferences.
 */
package com.qualazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualazo.activities.boundwatch.LookBigHeadActivity;
import com.qualazo.activities.boundwatch.RelationActivity;
import com.qualazo.activities.boundwatch.ValidationPhoneActivity;
import com.qualazo.activities.systemsettings.friendslist.AddFriendActivity;
import com.qualazo.activities.systemsettings.friendslist.EditFriendActivity;
import com.qualazo.activities.systemsettings.friendslist.FriendsListActivity;
import com.qualazo.activities.systemsettings.friendslist.NewFriendActivity;
import com.qualazo.datamodel.friendslist.FriendsInfo;
import com.qualazo.fragments.ChatFragment;
import com.qualazo.fragments.LocFragment;
import com.qualazo.utils.ImageUtils;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ChatAndContactsTest extends ServerTestBase {
	private static final String ADMIN = "13911112222", OTHER = "13900000001";
	private String token, watchId;

	/**
	 * Binds WATCH_IMEI first for ADMIN and then for OTHER, so the same watch has two parents.
	 * ADMIN logs in again after OTHER's registration, then useWatch sets App.currentWatchId, which
	 * is kept in watchId for later server calls.
	 */
	private void adminWithAnotherParent() throws Exception {
		bindWatch(token = loginAs(ADMIN), ADMIN, WATCH_IMEI, WATCH_MAC);
		String other = registerAndLogin(OTHER, "secret1");
		bindWatch(other, OTHER, WATCH_IMEI, WATCH_MAC);
		token = loginAs(ADMIN);
		useWatch(token);
		watchId = App.currentWatchId;
	}

	/**
	 * A null tag leaves out the extra and gives the plain contact list, while "微聊" gives the
	 * picker mode. The adapter is only checked once it has been set, so the method waits for it
	 * before returning.
	 */
	private FriendsListActivity contacts(String tag) throws Exception {
		Intent intent = new Intent();
		if (tag != null)
			intent.putExtra("tag", tag);
		final FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class, intent).setup().get();
		waitFor(() -> ((ListView) list.findViewById(R.id.friendslist_LV)).getAdapter() != null);
		return list;
	}

	private static ListView listOf(Activity a) {
		return (ListView) a.findViewById(R.id.friendslist_LV);
	}

	/**
	 * Throws ClassCastException if the adapter's item at i is not a FriendsInfo, and
	 * IndexOutOfBounds-style errors for a row that doesn't exist.
	 */
	private static FriendsInfo row(Activity a, int i) {
		return (FriendsInfo) listOf(a).getAdapter().getItem(i);
	}

	@Test
	public void theChatTabCachesTheContactsAndOpensAChatWithThePickedOne() throws Exception {
		token = loginAs(ADMIN);
		// ADMIN binds two watches so the watch switch at the end has a second one to choose, while
		// OTHER joins only the first.
		bindWatch(token, ADMIN, WATCH_IMEI, WATCH_MAC);
		bindWatch(token, ADMIN, "865616020700002", "0A1B2C3D4E5F");
		bindWatch(registerAndLogin(OTHER, "secret1"), OTHER, WATCH_IMEI, WATCH_MAC);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the current watch has a latitude before leaving the location tab, so the
		// chat tab starts from a loaded watch.
		waitFor(() -> App.currentWatch != null && App.currentWatch.getCurLat() != null);
		((RadioButton) main.findViewById(R.id.rb_chat)).setChecked(true);
		// Logs OTHER in again only to read its server user id, which is the id the chat library
		// keys its user info by.
		final String otherId = call("Login", "mobile", OTHER, "passwd", "secret1").getJSONObject("data").getString("userid");
		// The chat tab fills the chat library's user info asynchronously, so the name checks wait
		// until OTHER's entry exists.
		waitFor(() -> RongIM.getInstance().getUserInfo(otherId) != null);
		assertEquals("爸爸", RongIM.getInstance().getUserInfo(otherId).getName());
		// The watch's own chat user id is "w" followed by the watch id.
		assertEquals("小明", RongIM.getInstance().getUserInfo("w" + App.currentWatchId).getName());
		ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		assertNotNull(chat.getChildFragmentManager().findFragmentById(R.id.conversationlist));

		main.findViewById(R.id.add_IV).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("微聊", pick.intent.getStringExtra("tag"));
		// in 微聊 mode the list holds the app users and the watch itself
		FriendsListActivity picker = Robolectric.buildActivity(FriendsListActivity.class, pick.intent).setup().get();
		waitFor(() -> listOf(picker).getAdapter() != null);
		// Three rows: the two parents plus the watch's own row.
		assertEquals(3, listOf(picker).getAdapter().getCount());
		// Row 1 is OTHER's row. Clicking it finishes the picker with a result, which is then
		// handed back to main by hand because the shadow does not deliver it.
		listOf(picker).getAdapter().getView(1, null, listOf(picker)).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		Intent conversation = shadowOf(main).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
		assertEquals("爸爸", conversation.getStringExtra(ConversationActivity.EXTRA_TITLE));
		assertEquals(otherId, conversation.getStringExtra(ConversationActivity.EXTRA_TARGET));
		// Opening the chat with OTHER leaves exactly one conversation.
		assertEquals(1, RongIMClient.getInstance().getConversationList().size());

		// the own row is the family's group chat
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("friendsInfo", row(picker, 0)));
		// Row 0 is passed back directly as the picked friend, without a click, to reach the
		// group-chat branch.
		conversation = shadowOf(main).getNextStartedActivity();
		assertEquals("小明的家庭群", conversation.getStringExtra(ConversationActivity.EXTRA_TITLE));

		// switching to another watch clears the conversations
		((RadioButton) main.findViewById(R.id.rb_loc)).setChecked(true);
		settle();
		// Position 1 of the watch list in the popup is the second watch bound above, so picking it
		// switches watch and the conversation list empties.
		LocFragment.view.findViewById(R.id.title_switch_baby_RL).performClick();
		((ListView) latestPopup().getContentView().findViewById(R.id.baby_watch_LV)).performItemClick(null, 1, 1);
		assertEquals(0, RongIMClient.getInstance().getConversationList().size());
	}

	@Test
	public void theContactListShowsTheWatchRowsPictureAndTheAdminsNewFriendsBar() throws Exception {
		adminWithAnotherParent();
		// a watch with a picture
		App.currentWatch = new com.google.gson.Gson().fromJson(call("GetDeviceList", "tokenid", token).getJSONObject("data")
				.getJSONArray("devices").getJSONObject(0).put("baby_img", "http://media.example/w.png").toString(),
				com.qualazo.datamodel.watch.BabyList.class);
		// The current watch is replaced by device 0 parsed from the server's list with an added
		// baby_img field, so the watch row can show a picture address. It is also marked as the
		// default.
		App.currentWatch.setDefault(true);
		FriendsListActivity picker = contacts("微聊");
		// The watch's row is the last one in the picker and carries type "4".
		FriendsInfo watchRow = row(picker, listOf(picker).getAdapter().getCount() - 1);
		assertEquals("4", watchRow.getType());
		// the watch's row shows neither badge
		View watchView = listOf(picker).getAdapter().getView(listOf(picker).getAdapter().getCount() - 1, null, listOf(picker));
		assertEquals(View.GONE, watchView.findViewById(R.id.admin_TV).getVisibility());
		assertEquals(View.GONE, watchView.findViewById(R.id.isMe_TV).getVisibility());
		assertEquals("http://media.example/w.png", watchRow.getThumb_avatar());

		// The flag is written before the list is built so that the list can show the new-friends
		// marker.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("sbd_preference", Context.MODE_PRIVATE).edit()
				.putBoolean("NewFriendsMessage", true).commit();
		FriendsListActivity list = contacts(null);
		// Without the "微聊" tag the list holds only the two parents, with no watch row.
		assertEquals(2, listOf(list).getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.newFriends_LL).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.new_friends_msg_IV).getVisibility());
		// a parent with no picture has no picture address, and the row shows the relation's icon
		assertEquals("", row(list, 1).getAvatar());
		View header = listOf(list).getAdapter().getView(1, null, listOf(list)).findViewById(R.id.header_CIV);
		// With an empty avatar, the row's header background comes from the icon_ba drawable.
		assertEquals(R.drawable.icon_ba, shadowOf(header.getBackground()).getCreatedFromResId());
		listOf(list).getAdapter().getView(1, null, listOf(list)).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(EditFriendActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(OTHER, ((FriendsInfo) edit.getSerializableExtra("friendsInfo")).getPhone());

		// another parent, not the admin, has no new-friends bar
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("sbd_preference", Context.MODE_PRIVATE).edit()
				.putString("tokenid", call("Login", "mobile", OTHER, "passwd", "secret1").getJSONObject("data")
						.getString("tokenid")).commit();
		// Both the stored tokenid and App.isAdmin are switched to OTHER, a non-admin, before the
		// list is rebuilt.
		App.isAdmin = "0";
		list = contacts(null);
		assertEquals(View.GONE, list.findViewById(R.id.newFriends_LL).getVisibility());
	}

	@Test
	public void addingAContactChecksItsFieldsAndCanTakeTheNumberFromThePhonesContacts() throws Exception {
		adminWithAnotherParent();
		final AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		// The empty phone is checked first, so its error shows before any nickname check.
		add.findViewById(R.id.ok_add_friend_TV).performClick();
		assertEquals("手机号码不能为空", ((EditText) add.findViewById(R.id.phone_ET)).getError().toString());
		type(add, R.id.phone_ET, "1234");
		add.findViewById(R.id.ok_add_friend_TV).performClick();
		assertEquals("不是合法手机号码", ((EditText) add.findViewById(R.id.phone_ET)).getError().toString());

		// Registers PhoneContacts under the contacts authority so the picked contact URI below
		// resolves to a number.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		add.findViewById(R.id.add_friends_list_IV).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		// The provider's "139 8765 4321" arrives in the field with its spaces removed.
		assertEquals("13987654321", ((EditText) add.findViewById(R.id.phone_ET)).getText().toString());

		add.findViewById(R.id.ok_add_friend_TV).performClick();
		assertEquals("昵称不能为空", ((EditText) add.findViewById(R.id.nickName_ET)).getError().toString());
		// Eleven characters, one over the limit of 10 named by the error.
		type(add, R.id.nickName_ET, "一二三四五六七八九十一");
		add.findViewById(R.id.ok_add_friend_TV).performClick();
		assertEquals("昵称不能多于10个字符", ((EditText) add.findViewById(R.id.nickName_ET)).getError().toString());
		type(add, R.id.nickName_ET, "舅舅");
		add.findViewById(R.id.ok_add_friend_TV).performClick();
		// The screen finishes only after the add succeeds, so the list rebuilt next already holds
		// the new contact as its third row.
		waitFor(() -> add.isFinishing());
		FriendsListActivity list = contacts(null);
		assertEquals(3, listOf(list).getAdapter().getCount());
		assertEquals("舅舅", row(list, 2).getNickname());
	}

	/** The phone's contacts: contact 7 has one number, kept in its raw contact 12's data rows. */
	public static class PhoneContacts extends QueryProvider {
		/**
		 * Only the phones query for contact 7 gets a row, and any other query returns an empty
		 * cursor with the requested columns. MatrixCursor rejects a row whose length differs from
		 * the projection, so the caller must ask for exactly two columns.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.getPath().startsWith("/data/phones") && "contact_id = ?".equals(selection) && "7".equals(args[0]))
				c.addRow(new Object[] { "7", "139 8765 4321" });
			return c;
		}
	}

	/**
	 * Queries the server directly with the shared token and watchId. It returns the first contact
	 * whose phone matches, or null when none does, which lets waitFor poll for removals.
	 */
	private FriendsInfo contactOf(String phone) throws Exception {
		JSONArray list = call("GetContactList", "tokenid", token, "device_id", watchId).getJSONArray("data");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("phone").equals(phone))
				return new com.google.gson.Gson().fromJson(list.getJSONObject(i).toString(), FriendsInfo.class);
		return null;
	}

	private EditFriendActivity editor(FriendsInfo friend) {
		return Robolectric.buildActivity(EditFriendActivity.class, new Intent().putExtra("friendsInfo", friend)).setup()
				.get();
	}

	@Test
	public void theOwnPictureIsTakenCutAndUploaded() throws Exception {
		adminWithAnotherParent();
		// Sets the storage state before the picture flow starts. The camera's file is at
		// ImageUtils.imageUriFromCamera.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		final EditFriendActivity edit = editor(contactOf(ADMIN));
		assertEquals("我的信息", ((TextView) edit.findViewById(R.id.title_name)).getText().toString());
		edit.findViewById(R.id.header_CIV).performClick();
		latestPopup().getContentView().findViewById(R.id.taking_pictures_LL).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera took its picture
		File shot = new File(ImageUtils.imageUriFromCamera.getPath());
		shot.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request asks for a 200-pixel-wide output.
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		// the crop wrote its 200×200 picture where it was told
		Uri output = crop.intent.getParcelableExtra("output");
		// The crop's output file is written to the path taken from the crop intent's "output"
		// extra.
		out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The upload is asynchronous. The wait ends once the server's thumbnail for ADMIN no
		// longer ends with "/default.png", and the stored address must then point at the server's
		// files/avatar_ location.
		waitFor(() -> !contactOf(ADMIN).getThumb_avatar().endsWith("/default.png"));
		JSONObject me = new JSONObject(new com.google.gson.Gson().toJson(contactOf(ADMIN)));
		assertTrue(me.getString("thumb_avatar").startsWith(server.baseUrl() + "files/avatar_"));
		settle();

		edit.findViewById(R.id.header_CIV).performClick();
		latestPopup().getContentView().findViewById(R.id.big_head_LL).performClick();
		assertEquals(LookBigHeadActivity.class.getName(), startedClass(edit));
	}

	@Test
	public void theNicknameAndPhoneAreChangedThroughTheirScreens() throws Exception {
		adminWithAnotherParent();
		EditFriendActivity edit = editor(contactOf(OTHER));
		edit.findViewById(R.id.nickName_RL).performClick();
		ShadowActivity.IntentForResult nick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(RelationActivity.class.getName(), nick.intent.getComponent().getClassName());
		// The nickname screen is started with request code 11 and the phone screen with 10, and
		// each result is returned under its own code.
		assertEquals(11, nick.requestCode);
		final RelationActivity relation = Robolectric.buildActivity(RelationActivity.class, nick.intent).setup().get();
		((RadioButton) relation.findViewById(R.id.yeye_RB)).setChecked(true);
		relation.findViewById(R.id.next_step_TV).performClick();
		waitFor(() -> relation.isFinishing());
		shadowOf(edit).receiveResult(nick.intent, Activity.RESULT_OK, shadowOf(relation).getResultIntent());
		assertEquals("爷爷", ((TextView) edit.findViewById(R.id.nickName_TV)).getText().toString());
		assertEquals("爷爷", contactOf(OTHER).getNickname());

		edit.findViewById(R.id.phone_RL).performClick();
		ShadowActivity.IntentForResult phone = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(ValidationPhoneActivity.class.getName(), phone.intent.getComponent().getClassName());
		assertEquals(10, phone.requestCode);
		final ValidationPhoneActivity validation = Robolectric.buildActivity(ValidationPhoneActivity.class, phone.intent)
				.setup().get();
		type(validation, R.id.phone_ET, "13955556666");
		validation.findViewById(R.id.send_verification_code_TV).performClick();
		// The test server keeps the code it sent to a number. The wait ends once one exists, and
		// it is typed back in unchanged.
		waitFor(() -> server.lastCode("13955556666") != null);
		type(validation, R.id.verificationNum_ET, server.lastCode("13955556666"));
		validation.findViewById(R.id.next_step_TV).performClick();
		waitFor(() -> validation.isFinishing());
		shadowOf(edit).receiveResult(phone.intent, Activity.RESULT_OK, shadowOf(validation).getResultIntent());
		assertEquals("13955556666", ((TextView) edit.findViewById(R.id.phone_TV)).getText().toString());
		assertNotNull(contactOf("13955556666"));
	}

	@Test
	public void theAdminHandsOnTheRightAndRemovesContactsAndOthersCannot() throws Exception {
		adminWithAnotherParent();
		// Adds a contact of type "3" directly on the server. The number has no app account, so
		// handing over the admin right to it only shows a toast.
		call("AddContact", "avatar", "", "phone", "13977778888", "nickname", "舅舅", "type", "3", "tokenid", token,
				"device_id", watchId);
		final EditFriendActivity whitelist = editor(contactOf("13977778888"));
		whitelist.findViewById(R.id.transfer_admin_TV).performClick();
		assertEquals("舅舅不是App用户!", lastToast());
		whitelist.findViewById(R.id.delete_members_TV).performClick();
		// Deleting asks for a confirmation popup first, and the contact is gone from the server
		// only after its OK.
		latestPopup().getContentView().findViewById(R.id.pop_ok_TV).performClick();
		waitFor(() -> whitelist.isFinishing());
		assertNull(contactOf("13977778888"));

		final EditFriendActivity other = editor(contactOf(OTHER));
		other.findViewById(R.id.transfer_admin_TV).performClick();
		waitFor(() -> other.isFinishing());
		// After the hand-over, the local flag marks ADMIN as a non-admin and the server marks
		// OTHER as admin.
		assertEquals("0", App.isAdmin);
		assertEquals("1", contactOf(OTHER).getIs_admin());

		// a non-admin sees another's details only
		EditFriendActivity view = editor(contactOf(OTHER));
		assertEquals(View.GONE, view.findViewById(R.id.admin_into_other_LL).getVisibility());
		assertEquals("爸爸的信息", ((TextView) view.findViewById(R.id.title_name)).getText().toString());
	}

	@Test
	public void theAdminAgreesToANewFriendRequest() throws Exception {
		adminWithAnotherParent();
		// OTHER, a non-admin, adds the contact, so it arrives as a request for the admin rather
		// than as a contact.
		String other = call("Login", "mobile", OTHER, "passwd", "secret1").getJSONObject("data").getString("tokenid");
		call("AddContact", "avatar", "", "phone", "13977778888", "nickname", "舅舅", "type", "3", "tokenid", other,
				"device_id", watchId);
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("sbd_preference", Context.MODE_PRIVATE).edit()
				.putBoolean("NewFriendsMessage", true).commit();
		final NewFriendActivity requests = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		final ListView list = (ListView) requests.findViewById(R.id.newfriend_LV);
		waitFor(() -> list.getAdapter() != null);
		// Reading with default true proves that opening the screen wrote false, rather than the
		// flag simply being missing.
		assertEquals(false, org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("sbd_preference", Context.MODE_PRIVATE)
				.getBoolean("NewFriendsMessage", true));
		// Two requests: OTHER's watch binding at row 0 and the contact at row 1.
		assertEquals(2, list.getAdapter().getCount());
		View whitelist = list.getAdapter().getView(1, null, list);
		assertEquals("对方请求加入白名单", ((TextView) whitelist.findViewById(R.id.msg_TV)).getText().toString());
		whitelist.findViewById(R.id.agreed_TV).performClick();
		waitFor(() -> contactOf("13977778888") != null);
		// an accepted request shows the layout's accepted state
		waitFor(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.agreed_TV).getVisibility() == View.GONE);
		View accepted = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, accepted.findViewById(R.id.tefused_TV).getVisibility());
		assertEquals("已同意", ((TextView) accepted.findViewById(R.id.status_TV)).getText().toString());
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.status_TV).getVisibility());
		View bind = list.getAdapter().getView(0, null, list);
		assertEquals("对方请求绑定手表", ((TextView) bind.findViewById(R.id.msg_TV)).getText().toString());
		// Refusing the binding removes OTHER from the watch's contacts, and row 0 then shows the
		// refused status.
		bind.findViewById(R.id.tefused_TV).performClick();
		waitFor(() -> contactOf(OTHER) == null);
		waitFor(() -> "已拒绝".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.status_TV))
				.getText().toString()));
	}
}
