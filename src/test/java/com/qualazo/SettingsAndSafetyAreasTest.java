/*
 * Tests MainActivity's settings tab and the safety-area (fence) screens against the test server.
 * openSettings logs in as the first user to bind the default watch and, when asked, switches to a
 * second user bound to the same watch who is not its admin; then it waits for the watch's position
 * and opens the settings tab. fence() reads the server's fence list by type id, so tests check
 * what was actually saved, and circle() and mapOf() inspect the editor's map overlays.
 */
package com.qualazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.qualazo.activities.boundwatch.BabyWatchSet;
import com.qualazo.activities.boundwatch.RelationActivity;
import com.qualazo.activities.learning.LearningListActivity;
import com.qualazo.activities.management.SafetyAreaListActivity;
import com.qualazo.activities.management.SetSafetyAreaAcitivity;
import com.qualazo.activities.ranking.RewardActivity2;
import com.qualazo.activities.smartalert.SmartAlertActivity;
import com.qualazo.activities.systemsettings.BluetoothAccActivity;
import com.qualazo.activities.systemsettings.HealthManagementActivity;
import com.qualazo.activities.systemsettings.LocSetActivity;
import com.qualazo.activities.systemsettings.SystemSettingsActivity;
import com.qualazo.activities.systemsettings.friendslist.FriendsListActivity;
import com.qualazo.activities.timemodel.SetTimeModelActivity;

public class SettingsAndSafetyAreasTest extends ServerTestBase {
	/**
	 * The first user to bind the watch is its admin; OTHER binds afterwards and is refused
	 * admin-only actions.
	 */
	private static final String ADMIN = "13911112222", OTHER = "13900000001";
	private String token, watchId;
	private MainActivity main;

	private void openSettings(boolean asAdmin) throws Exception {
		// token is reassigned, so for a non-admin run token and the saved session belong to OTHER,
		// while watchId stays the id from the admin's binding.
		watchId = bindWatch(token = loginAs(ADMIN), ADMIN, WATCH_IMEI, WATCH_MAC);
		if (!asAdmin)
			bindWatch(token = loginAs(OTHER), OTHER, WATCH_IMEI, WATCH_MAC);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> App.currentWatch != null && App.currentWatch.getCurLat() != null);
		((RadioButton) main.findViewById(R.id.rb_set)).setChecked(true);
		settle();
	}

	@Test
	public void theSettingsTabShowsTheWatchAndOpensEachScreen() throws Exception {
		openSettings(true);
		assertEquals("小明", ((TextView) main.findViewById(R.id.title_name_tv)).getText().toString());
		// Each row pairs a settings view with the activity it must open. getNextStartedActivity
		// removes each intent it returns, so every check sees only the latest start.
		Object[][] entries = { { R.id.friends_list_TV, FriendsListActivity.class },
				{ R.id.safety_area_TV, SafetyAreaListActivity.class }, { R.id.reward_TV, RewardActivity2.class },
				{ R.id.health_management_TV, HealthManagementActivity.class },
				{ R.id.cartoon_TV, LearningListActivity.class }, { R.id.dnd_RL, SetTimeModelActivity.class },
				{ R.id.smart_alert_RL, SmartAlertActivity.class },
				{ R.id.bluetooth_accompanying_RL, BluetoothAccActivity.class },
				{ R.id.add_baby_watch_RL, RelationActivity.class }, { R.id.baby_watch_set_RL, BabyWatchSet.class },
				{ R.id.loc_set_RL, LocSetActivity.class }, { R.id.system_settings_RL, SystemSettingsActivity.class } };
		for (Object[] entry : entries) {
			main.findViewById((Integer) entry[0]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
		}
		// The do-not-disturb entry also passes a tag, read from the intent it started.
		main.findViewById(R.id.dnd_RL).performClick();
		assertEquals("免打扰", shadowOf(main).getNextStartedActivity().getStringExtra("tag"));
	}

	@Test
	public void findingTheWatchAndShuttingItDownForTheAdmin() throws Exception {
		openSettings(true);
		main.findViewById(R.id.search_watch_TV).performClick();
		latestPopup().getContentView().findViewById(R.id.pop_ok_TV).performClick();
		waitFor(() -> "手表已找到".equals(lastToast().trim()));
		main.findViewById(R.id.remote_shutdow_RL).performClick();
		assertEquals("远程关机", ((TextView) latestPopup().getContentView().findViewById(R.id.pop_title_TV)).getText().toString());
		latestPopup().getContentView().findViewById(R.id.pop_ok_TV).performClick();
		waitFor(() -> "远程关机成功".equals(lastToast().trim()));
		// Both commands leave messages for the watch, with typeids "3" and "2" at the head of the
		// list.
		JSONArray messages = call("GetMessageList", "tokenid", token, "device_id", watchId, "page", "1", "psize", "13")
				.getJSONArray("data");
		assertEquals("3", messages.getJSONObject(0).getString("typeid"));
		assertEquals("2", messages.getJSONObject(1).getString("typeid"));
	}

	@Test
	public void onlyTheAdminMayShutTheWatchDown() throws Exception {
		openSettings(false);
		main.findViewById(R.id.remote_shutdow_RL).performClick();
		assertEquals("只有管理员可以发起远程关机", lastToast().trim());
		// Refused before any confirmation, so no popup is created.
		assertNull(latestPopup());
	}

	@Test
	public void theWearReminderFollowsTheServerAndARefusalFlipsItBack() throws Exception {
		openSettings(true);
		// A click switches the reminder on at the server. Then the current watch id is changed to
		// one the server does not know: the box flips off at once and flips back on when the
		// refusal arrives, together with the server's message.
		final CheckBox adorn = (CheckBox) main.findViewById(R.id.adorn_remind_CB);
		adorn.performClick();
		waitFor(() -> call("GetAdornRemind", "tokenid", token, "device_id", watchId).getJSONObject("data")
				.getString("switch").equals("1"));
		settle();
		assertTrue(adorn.isChecked());
		App.currentWatchId = "999";
		adorn.performClick();
		assertFalse(adorn.isChecked());
		waitFor(() -> adorn.isChecked());
		assertEquals("手表不存在", lastToast().trim());
	}

	// ---- safety areas

	private SafetyAreaListActivity areas() throws Exception {
		// The list is ready once its adapter is set, which happens after the server's reply.
		final SafetyAreaListActivity list = Robolectric.buildActivity(SafetyAreaListActivity.class).setup().get();
		waitFor(() -> ((ListView) list.findViewById(R.id.safety_arealist_LV)).getAdapter() != null);
		return list;
	}

	private JSONObject fence(String typeId) throws Exception {
		// Returns the first fence of that type, or null. Type "3" holds added fences, so
		// fence("3") == null means none are left.
		JSONArray fences = call("GetDeviceFence", "tokenid", token, "device_id", watchId).getJSONObject("data")
				.getJSONArray("fence_list");
		for (int i = 0; i < fences.length(); i++)
			if (fences.getJSONObject(i).getString("type_id").equals(typeId))
				return fences.getJSONObject(i);
		return null;
	}

	private static BaiduMap mapOf(SetSafetyAreaAcitivity editor) {
		return ((MapView) editor.findViewById(R.id.safety_area_MV)).getMap();
	}

	private static CircleOptions circle(SetSafetyAreaAcitivity editor) {
		// The first overlay whose options are CircleOptions is the fence's radius circle.
		for (Overlay o : mapOf(editor).getOverlays())
			if (o.getOptions() instanceof CircleOptions)
				return (CircleOptions) o.getOptions();
		return null;
	}

	@Test
	public void anAdminAddsAFenceOnTheMapAndSwitchesItOnAndOff() throws Exception {
		openSettings(true);
		SafetyAreaListActivity list = areas();
		assertEquals("未设置", ((TextView) list.findViewById(R.id.safety_arealist_home_address_TV)).getText().toString());
		// an incomplete fence asks to be edited first
		CheckBox home = (CheckBox) list.findViewById(R.id.safety_arealist_home_CB);
		home.performClick();
		assertEquals("请先编辑完整围栏信息", lastToast());
		assertFalse(home.isChecked());

		list.findViewById(R.id.safety_arealist_add_RL).performClick();
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("添加", add.getStringExtra("tag"));
		final SetSafetyAreaAcitivity editor = Robolectric.buildActivity(SetSafetyAreaAcitivity.class, add).setup().get();
		settle();
		LatLng point = new LatLng(22.55, 113.95);
		// A map click moves the map centre there and writes the point as text with six decimals.
		mapOf(editor).performMapClick(point);
		settle();
		assertEquals(point.latitude, mapOf(editor).getMapStatus().target.latitude, 1e-9);
		assertEquals("北纬22.550000 东经113.950000", ((TextView) editor.findViewById(R.id.area_address_TV)).getText().toString());
		SeekBar bar = (SeekBar) editor.findViewById(R.id.seekbar_SB);
		bar.setProgress(40);
		// Moving the bar below 50 shows a toast at once; saving while it is still 40 is refused
		// again after the name check.
		assertEquals("不能设置小于50m", lastToast());
		editor.findViewById(R.id.area_ok_TV).performClick();
		assertEquals("请编辑围栏名称", lastToast());
		type(editor, R.id.area_name_ET, "公园");
		editor.findViewById(R.id.area_ok_TV).performClick();
		assertEquals("围栏半径不能小于50m", lastToast());
		bar.setProgress(250);
		assertEquals(250, circle(editor).getRadius());
		editor.findViewById(R.id.area_ok_TV).performClick();
		waitFor(() -> editor.isFinishing());
		assertEquals("围栏添加成功", lastToast());

		// A new list screen reloads from the server and shows the added fence as the single row.
		list = areas();
		final ListView others = (ListView) list.findViewById(R.id.safety_arealist_LV);
		assertEquals(1, others.getAdapter().getCount());
		View row = others.getAdapter().getView(0, null, others);
		assertEquals("公园", ((TextView) row.findViewById(R.id.area_name_TV)).getText().toString());
		((CheckBox) row.findViewById(R.id.area_status_CB)).performClick();
		// The added fence starts switched on, so this click turns it off, stored as status "0".
		waitFor(() -> "0".equals(fence("3").getString("status")) && "围栏状态改变成功".equals(lastToast()));
		assertEquals("250", fence("3").getString("radius"));
		// the row drawn again shows the saved state
		assertFalse(((CheckBox) others.getAdapter().getView(0, null, others).findViewById(R.id.area_status_CB)).isChecked());
		// a long press offers deletion and opens nothing else
		assertTrue(row.findViewById(R.id.item_safety_area_RL).performLongClick());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> fence("3") == null);
	}

	@Test
	public void editingAFenceKeepsItsRadiusAndSearchFindsAddresses() throws Exception {
		// Editing the home fence keeps its 300 m radius; searching for an unknown street shows a
		// toast, while a coordinate text moves the map and closes the search panel. Saving stores
		// the new point, with the radius unchanged.
		openSettings(true);
		// Type "1" is the home fence; the server call gives it a point and a radius and leaves it
		// off.
		String home = fence("1").getString("id");
		call("SetDeviceFence", "tokenid", token, "name", "家", "radius", "300", "address", "北纬22.540000 东经113.940000",
				"lat", "22.54", "lng", "113.94", "fence_id", home, "status", "0");
		SafetyAreaListActivity list = areas();
		CheckBox homeCB = (CheckBox) list.findViewById(R.id.safety_arealist_home_CB);
		homeCB.performClick();
		waitFor(() -> "围栏状态改变成功".equals(lastToast()));
		assertEquals("1", fence("1").getString("status"));

		list.findViewById(R.id.safety_arealist_home_RL).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals("家", edit.getStringExtra("tag"));
		final SetSafetyAreaAcitivity editor = Robolectric.buildActivity(SetSafetyAreaAcitivity.class, edit).setup().get();
		settle();
		assertEquals(300, ((SeekBar) editor.findViewById(R.id.seekbar_SB)).getProgress());
		assertEquals(300, circle(editor).getRadius());
		assertEquals(22.54, mapOf(editor).getMapStatus().target.latitude, 1e-9);

		editor.findViewById(R.id.search_RL).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.search_LL).getVisibility());
		type(editor, R.id.search_ET, "某某街道");
		editor.findViewById(R.id.search_ok_TV).performClick();
		waitFor(() -> "没有找到所查街道".equals(lastToast()));
		type(editor, R.id.search_ET, "北纬22.560000 东经113.960000");
		editor.findViewById(R.id.search_ok_TV).performClick();
		settle();
		assertEquals(22.56, mapOf(editor).getMapStatus().target.latitude, 1e-9);
		assertEquals(View.GONE, editor.findViewById(R.id.search_LL).getVisibility());

		editor.findViewById(R.id.area_ok_TV).performClick();
		waitFor(() -> editor.isFinishing());
		JSONObject saved = fence("1");
		assertEquals("300", saved.getString("radius"));
		assertEquals("22.56", saved.getString("lat"));
		assertEquals("北纬22.560000 东经113.960000", saved.getString("address"));
	}

	@Test
	public void twoFencesDeletedOneAfterTheOtherBothGo() throws Exception {
		openSettings(true);
		for (String name : new String[] { "公园", "球场" })
			call("AddDeviceFence", "tokenid", token, "device_id", watchId, "name", name, "radius", "200", "address",
					"北纬22.550000 东经113.950000", "lat", "22.55", "lng", "113.95");
		SafetyAreaListActivity list = areas();
		final ListView others = (ListView) list.findViewById(R.id.safety_arealist_LV);
		View first = others.getAdapter().getView(0, null, others), second = others.getAdapter().getView(1, null, others);
		first.findViewById(R.id.item_safety_area_RL).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		second.findViewById(R.id.item_safety_area_RL).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> fence("3") == null && others.getAdapter().getCount() == 0);
		// The extra settle and the repeated check catch a late reply that would bring a row back.
		settle();
		assertEquals(0, others.getAdapter().getCount());
	}

	@Test
	public void aNonAdminCannotChangeFences() throws Exception {
		openSettings(false);
		ActivityController<SafetyAreaListActivity> shown = Robolectric.buildActivity(SafetyAreaListActivity.class).setup();
		final SafetyAreaListActivity list = shown.get();
		waitFor(() -> ((ListView) list.findViewById(R.id.safety_arealist_LV)).getAdapter() != null);
		CheckBox home = (CheckBox) list.findViewById(R.id.safety_arealist_home_CB);
		home.performClick();
		assertEquals("只有管理员可进行此操作", lastToast());
		assertFalse(home.isChecked());
		list.findViewById(R.id.safety_arealist_add_RL).performClick();
		assertEquals("只有管理员可进行此操作", lastToast());
		list.findViewById(R.id.safety_arealist_home_RL).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());

		// the admin switches the school fence on: coming back shows it, and changes nothing
		String admin = call("Login", "mobile", ADMIN, "passwd", "secret1", "jpush_regid", "").getJSONObject("data")
				.getString("tokenid");
		call("SetDeviceFence", "tokenid", admin, "name", "学校", "radius", "300", "address", "北纬22.540000 东经113.940000",
				"lat", "22.54", "lng", "113.94", "fence_id", fence("2").getString("id"), "status", "1");
		// Clears earlier toasts, so the empty lastToast() below proves the reload showed none.
		ShadowToast.reset();
		shown.pause().resume();
		final TextView school = (TextView) list.findViewById(R.id.safety_arealist_school_address_TV);
		waitFor(() -> school.getText().toString().startsWith("北纬"));
		assertTrue(((CheckBox) list.findViewById(R.id.safety_arealist_school_CB)).isChecked());
		assertEquals("", lastToast());
		assertEquals("1", fence("2").getString("status"));
	}
}
