/*
 * Covers the watch settings screens: quiet times, reminders, location mode, health figures and the
 * bluetooth companion. Every test but the bluetooth one first calls asAdmin, which logs in, binds
 * the watch and selects it. asAdmin keeps token and watchId for direct server calls, so results
 * can be checked by reading the stored lists back through GetSilenceTime or GetRemindTime. Wheels
 * are set by item index, which for the hour and minute wheels equals the value. data() seeds three
 * health samples early today, and the health test sums them.
 */
package com.qualazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualazo.activities.smartalert.AddSmartAlertActivity;
import com.qualazo.activities.smartalert.SmartAlertActivity;
import com.qualazo.activities.systemsettings.BluetoothAccActivity;
import com.qualazo.activities.systemsettings.HealthManagementActivity;
import com.qualazo.activities.systemsettings.LocSetActivity;
import com.qualazo.activities.timemodel.AddTimeActivity;
import com.qualazo.activities.timemodel.SetTimeModelActivity;
import com.qualazo.view.time.WheelView;

public class QuietTimesRemindersHealthTest extends ServerTestBase {
	private static final String ADMIN = "13911112222";
	private String token, watchId;

	@Override
	protected List<String> data() {
		List<String> data = super.data();
		// One minute after midnight, so all three samples fall on today, at 00:01 and shortly
		// after 02:00.
		long midnight = midnight() + 60;
		// The health test reads the fields after the time as steps, calories and sleep minutes:
		// 1000/50/0, 500/20/480 and 100/5/0.
		data.add("health|" + WATCH_IMEI + "|" + midnight + "|1000|50|0");
		data.add("health|" + WATCH_IMEI + "|" + (midnight + 7200) + "|500|20|480");
		data.add("health|" + WATCH_IMEI + "|" + (midnight + 7300) + "|100|5|0");
		return data;
	}

	private void asAdmin() throws Exception {
		// Stores both the token and the new watch id in fields for the server helpers below.
		watchId = bindWatch(token = loginAs(ADMIN), ADMIN, WATCH_IMEI, WATCH_MAC);
		useWatch(token);
	}

	private JSONArray quietTimes() throws Exception {
		// Reads the quiet times straight from the server, whatever the screen shows.
		return call("GetSilenceTime", "tokenid", token, "device_id", watchId).getJSONArray("data");
	}

	/**
	 * For the time wheels, item 22 on an hour wheel is hour 22 and item 30 on a minute wheel is
	 * minute 30.
	 */
	private static void wheel(android.app.Activity a, int id, int item) {
		((WheelView) a.findViewById(id)).setCurrentItem(item);
	}

	@Test
	public void quietTimesAreListedSwitchedEditedAndDeleted() throws Exception {
		asAdmin();
		// One quiet time from 08:00 to 10:30, with flags on the first and third days of the week;
		// the row later lists those two days.
		call("AddSilenceTime", "tokenid", token, "device_id", watchId, "silence_start", "08:00", "silence_end", "10:30",
				"week", "1,0,1,0,0,0,0", "label", "上课");
		final SetTimeModelActivity list = Robolectric
				.buildActivity(SetTimeModelActivity.class, new Intent().putExtra("tag", "免打扰")).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.mute_LV);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("免打扰", ((TextView) list.findViewById(R.id.title_name)).getText().toString());
		// The adapter's first row is built directly, so its views can be read and clicked without
		// a layout pass.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("08:00-10:30", ((TextView) row.findViewById(R.id.time_quantum_TV)).getText().toString());
		assertEquals("周一丶周三", ((TextView) row.findViewById(R.id.week_TV)).getText().toString());
		// The new entry starts switched on.
		assertTrue(((CheckBox) row.findViewById(R.id.area_status_CB)).isChecked());

		((CheckBox) row.findViewById(R.id.area_status_CB)).performClick();
		// Unchecking the row's box stores status "0" on the server and keeps the label.
		waitFor(() -> quietTimes().getJSONObject(0).getString("status").equals("0"));
		assertEquals("上课", quietTimes().getJSONObject(0).getString("label"));

		row.findViewById(R.id.item_mute_LL).performClick();
		// Tapping the row opens the editor in edit mode with the entry's values on the wheels:
		// start hour item 8, end minute item 30, and the third day checked.
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(AddTimeActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("编辑", edit.getStringExtra("tag"));
		final AddTimeActivity editor = Robolectric.buildActivity(AddTimeActivity.class, edit).setup().get();
		assertEquals(8, ((WheelView) editor.findViewById(R.id.start_hour_WV)).getCurrentItem());
		assertEquals(30, ((WheelView) editor.findViewById(R.id.end_min_WV)).getCurrentItem());
		assertTrue(((CheckBox) editor.findViewById(R.id.week3_CB)).isChecked());
		type(editor, R.id.label_ET, "午睡");
		// Saving changes only the label; the week flags come back unchanged.
		editor.findViewById(R.id.addtime_ok_TV).performClick();
		waitFor(() -> editor.isFinishing());
		assertEquals("午睡", quietTimes().getJSONObject(0).getString("label"));
		assertEquals("1,0,1,0,0,0,0", quietTimes().getJSONObject(0).getString("week"));

		// The add icon opens the same editor in add mode.
		list.findViewById(R.id.add_mute_time_IV).performClick();
		assertEquals("添加", shadowOf(list).getNextStartedActivity().getStringExtra("tag"));

		// A long press asks for confirmation, and the positive button deletes the entry until the
		// server list is empty.
		assertTrue(row.findViewById(R.id.item_mute_LL).performLongClick());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> quietTimes().length() == 0);
	}

	@Test
	public void aNewQuietTimeNeedsItsOrderDaysAndLabel() throws Exception {
		asAdmin();
		final AddTimeActivity add = Robolectric.buildActivity(AddTimeActivity.class, new Intent().putExtra("tag", "添加"))
				.setup().get();
		// 22:00 to 07:00 is refused because the start lies after the end.
		wheel(add, R.id.start_hour_WV, 22);
		wheel(add, R.id.end_hour_WV, 7);
		add.findViewById(R.id.addtime_ok_TV).performClick();
		assertEquals("开始时间不能大 于结束时间", lastToast());
		wheel(add, R.id.start_hour_WV, 8);
		wheel(add, R.id.end_hour_WV, 8);
		// Same hour, 08:30 against 08:15: the minutes decide the order, and the pair is refused.
		wheel(add, R.id.start_min_WV, 30);
		wheel(add, R.id.end_min_WV, 15);
		add.findViewById(R.id.addtime_ok_TV).performClick();
		assertEquals("开始时间不能大 于结束时间", lastToast());
		// 08:30 to 08:30 hits the equal-times check.
		wheel(add, R.id.end_min_WV, 30);
		add.findViewById(R.id.addtime_ok_TV).performClick();
		assertEquals("开始结束时间不能相同", lastToast());
		// 08:05 to 08:30 passes the time checks; the label and the days are asked for next, in
		// that order.
		wheel(add, R.id.start_min_WV, 5);
		add.findViewById(R.id.addtime_ok_TV).performClick();
		assertEquals("请编写标签内容", lastToast());
		type(add, R.id.label_ET, "早读");
		add.findViewById(R.id.addtime_ok_TV).performClick();
		assertEquals("请选择星期", lastToast());
		// The second and seventh day boxes give "0,1,0,0,0,0,1".
		add.findViewById(R.id.week2_CB).performClick();
		add.findViewById(R.id.week7_CB).performClick();
		add.findViewById(R.id.addtime_ok_TV).performClick();
		waitFor(() -> add.isFinishing());
		JSONObject saved = quietTimes().getJSONObject(0);
		assertEquals("08:05", saved.getString("silence_start"));
		assertEquals("08:30", saved.getString("silence_end"));
		assertEquals("0,1,0,0,0,0,1", saved.getString("week"));
	}

	private JSONArray reminders() throws Exception {
		return call("GetRemindTime", "tokenid", token, "device_id", watchId).getJSONArray("data");
	}

	@Test
	public void remindersAreAddedEditedAndDeleted() throws Exception {
		asAdmin();
		final AddSmartAlertActivity add = Robolectric
				.buildActivity(AddSmartAlertActivity.class, new Intent().putExtra("tag", "添加")).setup().get();
		// 07:45 with no content: the error is set on the text field itself rather than shown as a
		// toast.
		wheel(add, R.id.smart_alert_hour_WV, 7);
		wheel(add, R.id.smart_alert_min_WV, 45);
		add.findViewById(R.id.add_smart_alert_ok_TV).performClick();
		assertEquals("请编写提醒内容", ((TextView) add.findViewById(R.id.label_ET)).getError().toString());
		type(add, R.id.label_ET, "吃药");
		add.findViewById(R.id.add_smart_alert_ok_TV).performClick();
		assertEquals("请选择星期", lastToast());
		// Only the fifth day gives "0,0,0,0,1,0,0"; on success the screen finishes and toasts.
		add.findViewById(R.id.week5_CB).performClick();
		add.findViewById(R.id.add_smart_alert_ok_TV).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功", lastToast());
		assertEquals("07:45", reminders().getJSONObject(0).getString("remind_time"));
		assertEquals("0,0,0,0,1,0,0", reminders().getJSONObject(0).getString("week"));

		final SmartAlertActivity list = Robolectric.buildActivity(SmartAlertActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.smart_alert_LV);
		waitFor(() -> lv.getAdapter() != null);
		// The row names the single chosen day.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("周五", ((TextView) row.findViewById(R.id.week_TV)).getText().toString());
		row.findViewById(R.id.item_mute_LL).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		// The edit intent opens the editor with the stored minute, 45, on its wheel.
		final AddSmartAlertActivity editor = Robolectric.buildActivity(AddSmartAlertActivity.class, edit).setup().get();
		assertEquals(45, ((WheelView) editor.findViewById(R.id.smart_alert_min_WV)).getCurrentItem());
		type(editor, R.id.label_ET, "喝水");
		editor.findViewById(R.id.add_smart_alert_ok_TV).performClick();
		waitFor(() -> editor.isFinishing());
		assertEquals("喝水", reminders().getJSONObject(0).getString("content"));

		list.findViewById(R.id.add_smart_alert_RL).performClick();
		assertEquals("添加", shadowOf(list).getNextStartedActivity().getStringExtra("tag"));
		AppManager.mainActivity = list;
		// The long press on the earlier row, once confirmed, deletes the reminder on the server.
		assertTrue(row.findViewById(R.id.item_mute_LL).performLongClick());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> reminders().length() == 0);

		// a reminder deleted elsewhere leaves the list when the screen comes back
		call("AddRemindTime", "tokenid", token, "device_id", watchId, "content", "睡觉", "remind_time", "21:00", "week",
				"1,1,1,1,1,1,1");
		// A reminder added on the server after the earlier delete appears as one row once the new
		// screen loads.
		ActivityController<SmartAlertActivity> again = Robolectric.buildActivity(SmartAlertActivity.class).setup();
		final ListView shown = (ListView) again.get().findViewById(R.id.smart_alert_LV);
		waitFor(() -> shown.getChildCount() == 1);
		// Deleted on the server directly; pause and resume make the screen fetch again, and settle
		// lets the list catch up before its rows are counted.
		call("DelRemindTime", "tokenid", token, "device_id", watchId, "remind_id", reminders().getJSONObject(0).getString("id"));
		again.pause().resume();
		waitFor(() -> "亲,没有更多了哦!".equals(lastToast()));
		settle();
		assertEquals(0, shown.getChildCount());
	}

	@Test
	public void theLocationModeIsShownAndSet() throws Exception {
		asAdmin();
		LocSetActivity mode = Robolectric.buildActivity(LocSetActivity.class).setup().get();
		final RadioButton safe = (RadioButton) mode.findViewById(R.id.safe_RB);
		// The screen starts with the safe option checked; choosing accurate stores mode value "6"
		// on the server.
		waitFor(() -> safe.isChecked());
		mode.findViewById(R.id.accurate_RB).performClick();
		waitFor(() -> "6".equals(call("GetMode", "tokenid", token, "device_id", watchId).getJSONObject("data")
				.getString("value")));
	}

	@Test
	public void healthFiguresComeFromTheWatchsSamples() throws Exception {
		asAdmin();
		final HealthManagementActivity health = Robolectric.buildActivity(HealthManagementActivity.class).setup().get();
		final TextView total = (TextView) health.findViewById(R.id.tv_total_steps);
		// Today's totals add the three samples: steps 1000 + 500 + 100 = 1600 and calories 50 + 20
		// + 5 = 75, with 1000 as the largest.
		waitFor(() -> "1600".equals(total.getText().toString()));
		assertEquals("1000", ((TextView) health.findViewById(R.id.tv_max_steps)).getText().toString());
		assertEquals("0", ((TextView) health.findViewById(R.id.tv_min_steps)).getText().toString());
		assertEquals("75", ((TextView) health.findViewById(R.id.tv_total_calories)).getText().toString());
		// The daily average of 66 matches 1600 / 24, truncated.
		assertEquals("平均值：66 步", ((TextView) health.findViewById(R.id.tv_avg_steps)).getText().toString());
		// sleep is the share of the period asleep: 480 of 1,440 minutes today
		assertEquals("33%", ((TextView) health.findViewById(R.id.tv_total_sleep)).getText().toString());
		((RadioButton) health.findViewById(R.id.weeks_rb)).setChecked(true);
		// The week keeps the same total, since all samples are from today. The average becomes
		// 1600 / 7 = 228 truncated, and sleep becomes 480 of 10,080 minutes, shown as 4%.
		assertEquals("本周", ((TextView) health.findViewById(R.id.tv_steps_type)).getText().toString());
		assertEquals("1600", total.getText().toString());
		assertEquals("平均值：228 步", ((TextView) health.findViewById(R.id.tv_avg_steps)).getText().toString());
		assertEquals("4%", ((TextView) health.findViewById(R.id.tv_total_sleep)).getText().toString());
	}

	@Test
	public void theBluetoothCompanionOnlyToasts() throws Exception {
		// Runs without a login: the sign-out button only toasts and the screen stays open.
		BluetoothAccActivity bt = Robolectric.buildActivity(BluetoothAccActivity.class).setup().get();
		bt.findViewById(R.id.signout_btn).performClick();
		assertEquals("退出随行", lastToast());
		assertFalse(bt.isFinishing());
	}
}
