/*
 * Exercises the older tab screen MainTab and the activities it hosts, each against seeded server
 * data. The tests build MainTab, MainLocActivity, MainHisLocActivity and MainMonitorActivity
 * separately. Where a hosted screen needs its tab host, MainTab is set as its parent before setup.
 * The seed rows add a third watch that never reports, a two-hour-old report for the second watch,
 * and three reports for the bound watch on the previous day. The history tests query those reports
 * by time range and by day, with midnight anchoring both the rows and the expected dates.
 */
package com.qualazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.qualazo.activities.MainHisLocActivity;
import com.qualazo.activities.MainLocActivity;
import com.qualazo.activities.MainMonitorActivity;
import com.qualazo.fragments.HisLocFragment;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.time.WheelView;

public class MainTabTest extends ServerTestBase {
	private static final String PHONE = "13911112222";
	/**
	 * Computed once per instance, so data() and the assertions use the same day boundary.
	 */
	private final long midnight = midnight();

	@Override
	protected List<String> data() {
		List<String> data = super.data();
		// a watch that never reports
		data.add("watch|865616020700003|0A1B2C3D4E5E|13912345670|Q50|小刚");
		// yesterday's reports at 08:00, 09:00 and 20:00
		data.add("pos|865616020700002|" + (System.currentTimeMillis() / 1000 - 7200) + "|22.533012|113.930120|1|3.50");
		for (int h : new int[] { 8, 9, 20 })
			data.add("pos|" + WATCH_IMEI + "|" + (midnight - 86400 + h * 3600) + "|22.5" + h + "|113.9" + h + "|0|3.9");
		return data;
	}

	private MainTab tab;

	/**
	 * Looks the map up inside the given root, so the same helper serves activities and fragments
	 * hosted in MainActivity.
	 */
	private static BaiduMap map(View root, int id) {
		return ((MapView) root.findViewById(id)).getMap();
	}

	@Test
	public void theOldTabScreenSwitchesItsFiveTabs() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		tab = Robolectric.buildActivity(MainTab.class).setup().get();
		// the host, Robolectric, does not start a TabActivity's embedded screens: the tab host's choice is read
		assertEquals("A_TAB", tab.getTabHost().getCurrentTabTag());
		// Each radio button must select its tab tag; the static showTab0 then returns to the first
		// tab.
		Object[][] tabs = { { R.id.rb_his_loc, "B_TAB" }, { R.id.rb_chat, "C_TAB" }, { R.id.rb_monitor, "D_TAB" },
				{ R.id.rb_set, "E_TAB" } };
		for (Object[] t : tabs) {
			((RadioButton) tab.findViewById((Integer) t[0])).setChecked(true);
			assertEquals(t[1], tab.getTabHost().getCurrentTabTag());
		}
		MainTab.showTab0();
		assertEquals("A_TAB", tab.getTabHost().getCurrentTabTag());
	}

	@Test
	public void theLocationTabShowsTheDefaultWatchAndSwitches() throws Exception {
		String token = loginAs(PHONE);
		String first = bindWatch(token, PHONE, WATCH_IMEI, WATCH_MAC);
		String second = bindWatch(token, PHONE, "865616020700002", "0A1B2C3D4E5F");
		// The third watch, the one seeded with no reports, ends up at index 2 of App.babyListInfo.
		bindWatch(token, PHONE, "865616020700003", "0A1B2C3D4E5E");
		final MainLocActivity loc = Robolectric.buildActivity(MainLocActivity.class).setup().get();
		final TextView name = (TextView) loc.findViewById(R.id.title_name_tv);
		// Waits for both the title and the map; latitude below 30 holds for every seeded position,
		// all near 22.5.
		waitFor(() -> "小明".equals(name.getText().toString())
				&& map(loc.getWindow().getDecorView(), R.id.loc_map).getMapStatus().target.latitude < 30);
		assertEquals(first, pref("defaultterminal"));
		ImageView online = (ImageView) loc.findViewById(R.id.title_online_IV);
		// The first watch shows the online icon.
		assertEquals(R.drawable.watch_icon_on, shadowOf(online.getBackground()).getCreatedFromResId());
		assertAt(22.543099, 113.947863, map(loc.getWindow().getDecorView(), R.id.loc_map).getMapStatus().target);
		// a watch that never reported has no position and no battery
		assertEquals("", App.babyListInfo.get(2).getCurLat());
		assertEquals("", App.babyListInfo.get(2).getCurVtg());

		loc.findViewById(R.id.title_switch_baby_RL).performClick();
		ListView watches = (ListView) latestPopup().getContentView().findViewById(R.id.baby_watch_LV);
		// Position 1 picks the second watch, which becomes the stored default.
		watches.performItemClick(null, 1, 1);
		settle();
		assertEquals(second, pref("defaultterminal"));
		assertEquals("小红", name.getText().toString());
		assertAt(22.533012, 113.930120, map(loc.getWindow().getDecorView(), R.id.loc_map).getMapStatus().target);

		// the new default's last report is two hours old: it shows offline
		final MainLocActivity again = Robolectric.buildActivity(MainLocActivity.class).setup().get();
		final TextView againName = (TextView) again.findViewById(R.id.title_name_tv);
		waitFor(() -> "小红".equals(againName.getText().toString()));
		ImageView offline = (ImageView) again.findViewById(R.id.title_online_IV);
		// The offline icon for the watch whose last report is two hours old.
		assertEquals(R.drawable.watch_icon_off, shadowOf(offline.getBackground()).getCreatedFromResId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the popup's sizes come from real text
	public void theHistoryTabQueriesTheChosenTimes() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		tab = Robolectric.buildActivity(MainTab.class).setup().get();
		// The test then waits for App.currentWatch to be filled before the history screen starts.
		Robolectric.buildActivity(MainLocActivity.class).setup();
		waitFor(() -> App.currentWatch != null);
		((RadioButton) tab.findViewById(R.id.rb_his_loc)).setChecked(true);
		// the tab's screen, inside MainTab
		org.robolectric.android.controller.ActivityController<MainHisLocActivity> controller = Robolectric
				.buildActivity(MainHisLocActivity.class);
		// The history screen runs with MainTab as its parent, as it would inside the tab host; its
		// setup opens the time popup that latestPopup returns.
		shadowOf(controller.get()).setParent(tab);
		MainHisLocActivity his = controller.setup().get();
		View pop = latestPopup().getContentView();
		// settle lets the popup lay out before its button heights are measured.
		settle();
		// the wheels take their height and leave the buttons on screen
		assertTrue(pop.findViewById(R.id.query_trajectory_TV).getHeight() > 0);
		assertTrue(pop.findViewById(R.id.cancel_his_pop_TV).getHeight() > 0);
		Calendar yesterday = Calendar.getInstance();
		// Previous day at midnight, converted to milliseconds for Calendar.
		yesterday.setTimeInMillis((midnight - 86400) * 1000);
		// Clicking the start row points the wheels at the start time. The year index is the year
		// minus 1950, the month index is Calendar's zero-based month, and the day index is the day
		// minus one. The day wheel is set again after month and year.
		pop.findViewById(R.id.start_time_RL).performClick();
		((WheelView) pop.findViewById(R.id.day_WV)).setCurrentItem(yesterday.get(Calendar.DAY_OF_MONTH) - 1);
		((WheelView) pop.findViewById(R.id.month_WV)).setCurrentItem(yesterday.get(Calendar.MONTH));
		((WheelView) pop.findViewById(R.id.year_WV)).setCurrentItem(yesterday.get(Calendar.YEAR) - 1950);
		((WheelView) pop.findViewById(R.id.day_WV)).setCurrentItem(yesterday.get(Calendar.DAY_OF_MONTH) - 1);
		((WheelView) pop.findViewById(R.id.hour_WV)).setCurrentItem(7);
		// Hour item 7 reads as 07 hours, 00 minutes.
		assertTrue(((TextView) pop.findViewById(R.id.start_time_TV)).getText().toString().endsWith("07时:00分"));
		// On the end row only the hour changes, to item 10, so the range is 07:00 to 10:00 of the
		// previous day.
		pop.findViewById(R.id.end_time_RL).performClick();
		((WheelView) pop.findViewById(R.id.hour_WV)).setCurrentItem(10);
		assertTrue(((TextView) pop.findViewById(R.id.end_time_TV)).getText().toString().endsWith("10时:00分"));
		pop.findViewById(R.id.query_trajectory_TV).performClick();
		final BaiduMap map = map(his.getWindow().getDecorView(), R.id.his_map);
		// Only the 08:00 and 09:00 reports fall in that range, giving two markers with the first
		// at 22.58, 113.98; the 20:00 report is left out.
		waitFor(() -> markers(map).size() == 2);
		assertAt(22.58, 113.98, markers(map).get(0).getPosition());

		// A second history screen under the same parent; cancelling its popup sends the tab host
		// back to the first tab.
		controller = Robolectric.buildActivity(MainHisLocActivity.class);
		shadowOf(controller.get()).setParent(tab);
		controller.setup();
		latestPopup().getContentView().findViewById(R.id.cancel_his_pop_TV).performClick();
		assertEquals("A_TAB", tab.getTabHost().getCurrentTabTag());
	}

	@Test
	public void theMonitorPageTakesTheSimsNumber() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number("+8613912340000");
		MainMonitorActivity monitor = Robolectric.buildActivity(MainMonitorActivity.class).setup().get();
		settle();
		TextView number = (TextView) monitor.findViewById(R.id.monitor_ET);
		assertEquals("13912340000", number.getText().toString());
		View button = monitor.findViewById(R.id.monitor_TV);
		// A number in the field gives the selected background. Emptying it swaps to the other
		// drawable, and a click then only toasts.
		assertEquals(R.drawable.selected_bule, shadowOf(button.getBackground()).getCreatedFromResId());
		number.setText("");
		assertEquals(R.drawable.not, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		assertEquals("监听", lastToast().trim());
	}

	@Test
	public void theHistoryPopupKnowsTodayAndStepsDays() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> App.currentWatch != null && App.currentWatch.getCurLat() != null);
		// The history fragment replaces the main content directly, after waitFor has made sure a
		// current watch with a position exists.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new HisLocFragment()).commit();
		settle();
		final BaiduMap map = map(main.getWindow().getDecorView(), R.id.his_map);
		final TextView day = (TextView) main.findViewById(R.id.calendar_TV);
		View today = main.findViewById(R.id.title_his_today_RL);
		// today's track first: the one report of the minute before
		waitFor(() -> markers(map).size() == 1);
		main.findViewById(R.id.before_day_RL).performClick();
		// The previous day holds the three seeded reports; the label shows that day's date and the
		// today button becomes visible.
		waitFor(() -> markers(map).size() == 3);
		assertEquals(SystemTool.fromUnixGetDate(midnight - 86400).split(" ")[0], day.getText().toString());
		assertEquals(View.VISIBLE, today.getVisibility());
		// Stepping forward returns to today. There is one marker again, and the label shows
		// today's date (read from an hour after midnight). The today button is hidden.
		main.findViewById(R.id.after_day_RL).performClick();
		waitFor(() -> markers(map).size() == 1);
		assertEquals(SystemTool.fromUnixGetDate(midnight + 3600).split(" ")[0], day.getText().toString());
		assertEquals(View.GONE, today.getVisibility());
	}
}
