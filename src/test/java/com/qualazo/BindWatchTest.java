/*
 * Tests watch binding: picking a relation, reading the watch's QR code from a simulated camera
 * frame or from the capture screen, and the server's answers for first binders, later binders, bad
 * codes and the tourist watch. It also covers the watch list, where only a non-admin may unbind,
 * and editing a watch's details. Server state is prepared with loginAs and bindWatch and checked
 * with direct calls.
 */
package com.qualazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mellatix.scan.view.QRCodeReaderView;
import com.qualazo.activities.LoginActivity;
import com.qualazo.activities.boundwatch.BabyWatchSet;
import com.qualazo.activities.boundwatch.EditBabyWatch;
import com.qualazo.activities.boundwatch.LookBigHeadActivity;
import com.qualazo.activities.boundwatch.RelationActivity;
import com.qualazo.activities.boundwatch.ScanningActivity;
import com.qualazo.activities.boundwatch.WatchMatchesActivity;
import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.utils.UrlConstant;

public class BindWatchTest extends ServerTestBase {
	private static final String PHONE = "13911112222";
	/**
	 * The scan text carries IMEI and MAC fields after '#' markers, and the screen shows the IMEI
	 * part as its prompt.
	 */
	private static final String QR = "http://watch.example/#IMEI:" + WATCH_IMEI + "#MAC:A1:B2:C3:D4:E5:F6";

	private ScanningActivity scanning(String relation) {
		// ScanningActivity reads the phone and relation extras that RelationActivity passes on.
		Intent intent = new Intent().putExtra("phone", PHONE).putExtra("relation", relation);
		return Robolectric.buildActivity(ScanningActivity.class, intent).setup().get();
	}

	/** A camera frame (NV21) that shows the QR code of the text. */
	private static byte[] frame(String text, int size) throws Exception {
		// Encodes the text as a size-by-size black-and-white QR matrix.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// NV21 holds a full luminance plane followed by half as many chroma bytes: 300 by 300
		// gives 90000 + 45000 = 135000 bytes.
		byte[] data = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				data[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
		// 128 is neutral chroma, so the frame is plain grey.
		for (int i = size * size; i < data.length; i++)
			data[i] = (byte) 128;
		return data;
	}

	private void showToCamera(ScanningActivity scanning, String text) throws Exception {
		QRCodeReaderView reader = (QRCodeReaderView) scanning.findViewById(R.id.scan_CRV);
		Camera camera = reader.getCameraManager().getCamera();
		Camera.Parameters p = camera.getParameters();
		// The preview size has to match the frame's dimensions so the reader decodes the frame at
		// the right size.
		p.setPreviewSize(300, 300);
		camera.setParameters(p);
		// Hands the frame to the preview callback as if the camera had captured it.
		shadowOf(camera).invokePreviewCallback(frame(text, 300));
	}

	@Test
	public void theFirstBinderPicksARelationScansTheWatchAndBecomesItsAdmin() throws Exception {
		loginAs(PHONE);
		RelationActivity relation = Robolectric.buildActivity(RelationActivity.class).setup().get();
		((RadioButton) relation.findViewById(R.id.mama_RB)).setChecked(true);
		// Carries the relation of the checked button and the phone to the scanning screen in the
		// intent checked below.
		relation.findViewById(R.id.next_step_TV).performClick();
		Intent next = shadowOf(relation).getNextStartedActivity();
		assertEquals(ScanningActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("妈妈", next.getStringExtra("relation"));
		assertEquals(PHONE, next.getStringExtra("phone"));

		final ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class, next).setup().get();
		// A read taken straight from the camera frame shows the confirm area at once.
		showToCamera(scanning, QR);
		assertEquals("扫码成功!", lastToast());
		assertEquals("IMEI:" + WATCH_IMEI, ((TextView) scanning.findViewById(R.id.prompt_TV)).getText().toString());
		assertEquals(View.VISIBLE, scanning.findViewById(R.id.next_LL).getVisibility());
		// This click sends the bind request for the scanned IMEI.
		scanning.findViewById(R.id.previous_step_TV).performClick();
		waitFor(() -> started(scanning) != null);
		Intent main = started(scanning);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// tag 0, and the new device stored as defaultterminal, show that the bind went through;
		// is_admin 1 below shows the first binder became admin.
		assertEquals("0", main.getStringExtra("tag"));
		assertEquals(main.getStringExtra("deviceid"), pref("defaultterminal"));
		JSONArray devices = call("GetDeviceList", "tokenid", pref("tokenid")).getJSONObject("data").getJSONArray("devices");
		assertEquals("1", devices.getJSONObject(0).getString("is_admin"));
	}

	@Test
	public void theScanningScreenTakesBackWhatTheCaptureScreenRead() throws Exception {
		loginAs(PHONE);
		// with a watch already bound the next button shows only once a code is read
		App.babyListInfo.add(new BabyList());
		ScanningActivity scanning = scanning("爸爸");
		assertEquals(View.GONE, scanning.findViewById(R.id.next_LL).getVisibility());
		scanning.findViewById(R.id.scan_TV).performClick();
		// The scan button opens CaptureActivity for a result instead of reading inline.
		Intent capture = shadowOf(scanning).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		// Returns the scanned text under the result extra, as the capture screen does.
		shadowOf(scanning).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", QR));
		assertEquals("IMEI:" + WATCH_IMEI, ((TextView) scanning.findViewById(R.id.prompt_TV)).getText().toString());
		assertEquals(View.VISIBLE, scanning.findViewById(R.id.next_LL).getVisibility());
	}

	@Test
	public void scanTextIsCheckedAndBadBindsShowTheServersMessage() throws Exception {
		String token = loginAs(PHONE);
		bindWatch(token, PHONE, "865616020700002", "0A1B2C3D4E5F");
		App.babyListInfo.add(new BabyList());
		final ScanningActivity scanning = scanning("爸爸");
		scanning.findViewById(R.id.previous_step_TV).performClick();
		// Clicking before any scan is refused on the device with a prompt to scan first.
		assertEquals("请扫描手表上的二维码获取IMEI号", lastToast());
		showToCamera(scanning, "just a picture");
		// Text without an IMEI field is rejected straight away.
		assertEquals("无可用的IMEI,请重试", lastToast());

		// A known IMEI with the wrong MAC, and then an unknown IMEI, both reach the server, and
		// each server message appears as a toast.
		showToCamera(scanning, "#IMEI:" + WATCH_IMEI + "#MAC:00:00:00:00:00:01");
		scanning.findViewById(R.id.previous_step_TV).performClick();
		waitFor(() -> "MAC地址不正确".equals(lastToast()));
		showToCamera(scanning, "#IMEI:123456789012345#MAC:00:00:00:00:00:01");
		scanning.findViewById(R.id.previous_step_TV).performClick();
		waitFor(() -> "该手表不存在".equals(lastToast()));
	}

	@Test
	public void aLaterBinderWaitsForTheAdmin() throws Exception {
		// Another account binds this watch first and so becomes its admin.
		bindWatch(loginAs("13900000001"), "13900000001", WATCH_IMEI, WATCH_MAC);
		loginAs(PHONE);
		final ScanningActivity scanning = scanning("爷爷");
		showToCamera(scanning, QR);
		scanning.findViewById(R.id.previous_step_TV).performClick();
		waitFor(() -> started(scanning) != null);
		// A later binder is sent to WatchMatchesActivity to wait, not to the main screen.
		assertEquals(WatchMatchesActivity.class.getName(), startedClass(scanning));
		WatchMatchesActivity matches = Robolectric.buildActivity(WatchMatchesActivity.class).setup().get();
		matches.findViewById(R.id.ok_TV).performClick();
		// Checked straight after the click with no wait, so the ok button opens main without
		// waiting on the server.
		assertEquals(MainActivity.class.getName(), startedClass(matches));
	}

	@Test
	public void withNoWatchTheTouristWatchCanBeBoundAndBackLogsOut() throws Exception {
		// someone else is the tourist watch's admin, so this user binds it as a non-admin
		bindWatch(loginAs("13900000001"), "13900000001", UrlConstant.tourists, "0000");
		loginAs(PHONE);
		final ScanningActivity scanning = scanning("爸爸");
		// With no watch bound the tourist option is visible.
		assertEquals(View.VISIBLE, scanning.findViewById(R.id.tourists_RL).getVisibility());
		scanning.findViewById(R.id.tourists_TV).performClick();
		waitFor(() -> started(scanning) != null);
		assertEquals(MainActivity.class.getName(), startedClass(scanning));

		// Emptied so that the relation screen starts as it does for a user with no watches.
		App.babyListInfo.clear();
		RelationActivity relation = Robolectric.buildActivity(RelationActivity.class).setup().get();
		relation.findViewById(R.id.other_RB).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Confirming the custom-relation dialog with nothing typed gives the prompt toast.
		dialog.findViewById(R.id.dialog_ok_BT).performClick();
		assertEquals("请编辑您和宝贝的关系", lastToast());
		// Back from the relation screen in this state logs the user out: the token is gone and
		// login is started.
		relation.onBackPressed();
		assertEquals(null, pref("tokenid"));
		assertEquals(LoginActivity.class.getName(), startedClass(relation));
	}

	@Test
	public void theWatchListUnbindsForANonAdminOnly() throws Exception {
		// The other account administers WATCH_IMEI, so this user joins that watch as a non-admin
		// and becomes admin only of the second watch.
		bindWatch(loginAs("13900000001"), "13900000001", WATCH_IMEI, WATCH_MAC);
		String token = loginAs(PHONE);
		bindWatch(token, PHONE, WATCH_IMEI, WATCH_MAC);
		bindWatch(token, PHONE, "865616020700002", "0A1B2C3D4E5F");
		final BabyWatchSet set = Robolectric.buildActivity(BabyWatchSet.class).setup().get();
		final ListView list = (ListView) set.findViewById(R.id.babyWatchSet_LV);
		// The list loads asynchronously, and both watches must be present.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 1 is expected to be the watch this user administers.
		View admins = list.getAdapter().getView(1, null, list).findViewById(R.id.baby_watch_LL);
		admins.performLongClick();
		// An admin is told to hand over rights first, and nothing is removed.
		assertEquals("您是管理员,请先转移权限。", lastToast());

		list.getAdapter().getView(0, null, list).findViewById(R.id.baby_watch_LL).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the unbind of row 0 shrinks the list to one.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("0", started(set).getStringExtra("tag"));
		// The server agrees that one device is left.
		assertEquals(1, call("GetDeviceList", "tokenid", token).getJSONObject("data").getJSONArray("devices").length());
	}

	@Test
	public void editingAWatchSavesItAndShowsItsPicture() throws Exception {
		String token = loginAs(PHONE);
		bindWatch(token, PHONE, WATCH_IMEI, WATCH_MAC);
		final BabyWatchSet set = Robolectric.buildActivity(BabyWatchSet.class).setup().get();
		final ListView list = (ListView) set.findViewById(R.id.babyWatchSet_LV);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.baby_watch_LL).performClick();
		Intent edit = shadowOf(set).getNextStartedActivity();
		assertEquals(EditBabyWatch.class.getName(), edit.getComponent().getClassName());

		final EditBabyWatch editor = Robolectric.buildActivity(EditBabyWatch.class, edit).setup().get();
		// The name and number expected here are the watch data set up by bindWatch.
		assertEquals("小明", ((TextView) editor.findViewById(R.id.name_ET)).getText().toString());
		assertEquals("13912345678", ((TextView) editor.findViewById(R.id.number_ET)).getText().toString());
		// Tapping the avatar opens the large picture, which closes again on a tap.
		editor.findViewById(R.id.header_CIV).performClick();
		Intent big = shadowOf(editor).getNextStartedActivity();
		assertEquals(LookBigHeadActivity.class.getName(), big.getComponent().getClassName());
		LookBigHeadActivity bigHead = Robolectric.buildActivity(LookBigHeadActivity.class, big).setup().get();
		bigHead.findViewById(R.id.big_head_IV).performClick();
		assertTrue(bigHead.isFinishing());

		type(editor, R.id.name_ET, "小明明");
		((RadioButton) editor.findViewById(R.id.girl_RB)).setChecked(true);
		editor.findViewById(R.id.save_TV).performClick();
		// The editor finishes once the save reply arrives.
		waitFor(() -> editor.isFinishing());
		// A new list screen loads the list again, so the new nickname shows the save reached the
		// server.
		final BabyWatchSet again = Robolectric.buildActivity(BabyWatchSet.class).setup().get();
		final ListView list2 = (ListView) again.findViewById(R.id.babyWatchSet_LV);
		waitFor(() -> list2.getAdapter() != null);
		assertEquals("小明明", ((TextView) list2.getAdapter().getView(0, null, list2).findViewById(R.id.nickname_TV)).getText().toString());
	}
}
