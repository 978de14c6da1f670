/*
 * Drives MainActivity under Robolectric against seeded server data: each test logs in, binds one
 * or more watches, opens the screen and then acts on its fragments, map, popups and toasts.
 * openMain must run before map() or title(), because both read the static LocFragment.view.
 * openMain also waits until the current watch has a position and the map has overlays, so later
 * assertions don't race the asynchronous load. The tests share one phone number and one now
 * timestamp, and the seeded position rows are dated from that timestamp.
 */
package com.qualazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.qualazo.activities.MessageManagementActivity;
import com.qualazo.activities.boundwatch.RelationActivity;
import com.qualazo.fragments.AppMarketFragment;
import com.qualazo.fragments.ChatFragment;
import com.qualazo.fragments.HistoryFragment;
import com.qualazo.fragments.LocFragment;
import com.qualazo.fragments.SetFragment;
import com.qualazo.utils.Remind;
import com.qualazo.utils.UrlConstant;

public class MainScreenTest extends ServerTestBase {
	private static final String PHONE = "13911112222";
	/**
	 * Seconds rather than milliseconds, matching the Unix-second times in the seeded rows; it is
	 * fixed once per test instance, so the offsets used in data() line up with each other.
	 */
	private long now = System.currentTimeMillis() / 1000;

	@Override
	protected List<String> data() {
		List<String> data = super.data();
		// The second watch's report, two hours old (now - 7200); once that watch is picked, the
		// map centres on 22.533012, 113.930120.
		data.add("pos|865616020700002|" + (now - 7200) + "|22.533012|113.930120|1|3.50");
		// the report the watch sends when asked to locate itself
		data.add("pos|" + WATCH_IMEI + "|" + (now + 3600) + "|22.600000|114.000000|2|4.10");
		return data;
	}

	private MainActivity main;
	private ActivityController<MainActivity> controller;

	/**
	 * Looks the map up again on every call instead of keeping it, so it always reads whatever view
	 * LocFragment.view holds after the latest openMain.
	 */
	private BaiduMap map() {
		return ((MapView) LocFragment.view.findViewById(R.id.loc_map)).getMap();
	}

	private String title() {
		return ((TextView) LocFragment.view.findViewById(R.id.title_name_tv)).getText().toString();
	}

	/**
	 * Builds and fully sets up a fresh MainActivity, replacing main and controller. It then blocks
	 * until App.currentWatch exists with a latitude and the map shows at least one overlay.
	 * Calling it a second time gives a new screen that must reload the stored default watch.
	 */
	private void openMain() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		waitFor(() -> App.currentWatch != null && App.currentWatch.getCurLat() != null && !map().getOverlays().isEmpty());
	}

	@Test
	public void theTabsSwitchAndBackTwiceLeaves() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		openMain();
		// The location fragment is the one shown first.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof LocFragment);
		// Each row pairs a radio button with the fragment class it must put into fl_content; the
		// last row returns to the location tab, so the loop ends where it began.
		Object[][] tabs = { { R.id.rb_his_loc, HistoryFragment.class }, { R.id.rb_chat, ChatFragment.class },
				{ R.id.rb_monitor, AppMarketFragment.class }, { R.id.rb_set, SetFragment.class },
				{ R.id.rb_loc, LocFragment.class } };
		for (Object[] tab : tabs) {
			((RadioButton) main.findViewById((Integer) tab[0])).setChecked(true);
			// settle lets the fragment transaction run before the container is checked.
			settle();
			assertEquals(tab[1], main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getClass());
		}
		((RadioButton) main.findViewById(R.id.rb_set)).setChecked(true);
		settle();
		// A new intent carrying tag "0" must bring the activity back to the location tab and check
		// its radio button, even though the settings tab was chosen just before.
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("tag", "0"));
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof LocFragment);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_loc)).isChecked());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the prompt toast and leaves the activity running; the
		// second press finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theDefaultWatchIsShownOnTheMapAndAnotherCanBePicked() throws Exception {
		String token = loginAs(PHONE);
		String first = bindWatch(token, PHONE, WATCH_IMEI, WATCH_MAC);
		// A second watch on the same account; it sits at position 1 of the switch list.
		String second = bindWatch(token, PHONE, "865616020700002", "0A1B2C3D4E5F");
		openMain();
		assertEquals("小明", title());
		// The first bound watch becomes the stored default, App holds the same id, and the admin
		// flag is "1".
		assertEquals(first, pref("defaultterminal"));
		assertEquals(first, App.currentWatchId);
		assertEquals("1", App.isAdmin);
		// Both the map centre and the first marker sit on the first watch's position.
		assertAt(22.543099, 113.947863, map().getMapStatus().target);
		assertAt(22.543099, 113.947863, markers(map()).get(0).getPosition());

		// The call button starts an ACTION_CALL intent to the watch's number.
		main.findViewById(R.id.call_phone_RL).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getDataString());

		LocFragment.view.findViewById(R.id.title_switch_baby_RL).performClick();
		ListView watches = (ListView) latestPopup().getContentView().findViewById(R.id.baby_watch_LV);
		assertEquals(2, watches.getAdapter().getCount());
		// Position 1 picks the second watch; settle lets the switch finish before the title,
		// preference and map are read.
		watches.performItemClick(null, 1, 1);
		settle();
		assertEquals("小红", title());
		assertEquals(second, pref("defaultterminal"));
		assertEquals(second, App.currentWatchId);
		assertAt(22.533012, 113.930120, map().getMapStatus().target);

		// the choice holds when the screen comes back
		openMain();
		assertEquals("小红", title());

		// zoom: "+" goes nearer, "−" farther
		float zoom = map().getMapStatus().zoom;
		// Each press moves the zoom by exactly one level, so one plus press and then two minus
		// presses leave it one below where it started.
		LocFragment.view.findViewById(R.id.zoom_plus_RL).performClick();
		assertEquals(zoom + 1, map().getMapStatus().zoom, 0.001);
		LocFragment.view.findViewById(R.id.zoom_minus_RL).performClick();
		LocFragment.view.findViewById(R.id.zoom_minus_RL).performClick();
		assertEquals(zoom - 1, map().getMapStatus().zoom, 0.001);
	}

	@Test
	public void theZoomButtonsStopAtTheirEnds() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		openMain();
		View plus = LocFragment.view.findViewById(R.id.zoom_plus_RL), minus = LocFragment.view.findViewById(R.id.zoom_minus_RL);
		// Plus is pressed until the map reports its maximum zoom. At that end plus is disabled and
		// minus stays enabled, and one step back re-enables plus. The same check is then mirrored
		// at the minimum.
		while (map().getMapStatus().zoom < map().getMaxZoomLevel())
			plus.performClick();
		assertFalse(plus.isEnabled());
		assertTrue(minus.isEnabled());
		minus.performClick();
		assertTrue(plus.isEnabled());
		while (map().getMapStatus().zoom > map().getMinZoomLevel())
			minus.performClick();
		assertFalse(minus.isEnabled());
		assertTrue(plus.isEnabled());
	}

	@Test
	public void withNoWatchBindingIsOffered() throws Exception {
		loginAs(PHONE);
		// Only logged in, with no watch bound, so the activity is built directly; openMain's wait
		// for a current watch would never be met.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> latestPopup() != null && latestPopup().isShowing());
		View pop = latestPopup().getContentView();
		assertEquals("绑定设备", ((TextView) pop.findViewById(R.id.pop_title_TV)).getText().toString());
		// The popup's cancel button leads on to RelationActivity.
		pop.findViewById(R.id.pop_cancel_TV).performClick();
		assertEquals(RelationActivity.class.getName(), startedClass(controller.get()));
	}

	@Test
	public void remoteMonitoringCallsTheUserAndTheTouristWatchIsRefused() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		openMain();
		// Clicking the map's info window opens a confirmation popup; its OK button starts remote
		// monitoring, and the test waits for the success toast.
		map().getInfoWindow().performClick();
		latestPopup().getContentView().findViewById(R.id.pop_ok_TV).performClick();
		waitFor(() -> "监听成功".equals(lastToast()));

		// With the current watch's IMEI swapped for UrlConstant.tourists, the same click is
		// refused at once with the Remind.tourists toast.
		App.currentWatch.setImei(UrlConstant.tourists);
		map().getInfoWindow().performClick();
		assertEquals(Remind.tourists, lastToast());
	}

	@Test
	public void activePositioningShowsTheWatchsNewPosition() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		openMain();
		// The loading spinner is visible right after the click and gone once the reply is handled,
		// so its GONE state marks completion.
		final View spinner = LocFragment.view.findViewById(R.id.loading_AVLIV);
		LocFragment.view.findViewById(R.id.initiative_RL).performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> spinner.getVisibility() == View.GONE);
		// The new position is the (now + 3600) row seeded in data(), the newest report for this
		// watch.
		assertAt(22.6, 114.0, map().getMapStatus().target);
		assertAt(22.6, 114.0, markers(map()).get(0).getPosition());
	}

	@Test
	public void activePositioningRefusedShowsTheMessage() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		openMain();
		// With the current id replaced by "999", the request still ends with the spinner hidden,
		// and the error message is toasted; trim drops any whitespace around it.
		App.currentWatchId = "999";
		final View spinner = LocFragment.view.findViewById(R.id.loading_AVLIV);
		LocFragment.view.findViewById(R.id.initiative_RL).performClick();
		waitFor(() -> spinner.getVisibility() == View.GONE);
		assertEquals("手表不存在", lastToast().trim());
	}

	/** The real-time loops' threads alive now, but for those given. */
	private static long realTimeLoops(java.util.Set<Thread> but) {
		// Filters by thread name, liveness and absence from the snapshot, so loops that were
		// already running before the snapshot are not counted.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("realLocService") && t.isAlive() && !but.contains(t)).count();
	}

	@Test
	public void realTimeLocatingRunsOneLoopAtATime() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		openMain();
		// The snapshot is taken after openMain, so only loops started from here on are counted.
		final java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		com.qualazo.service.RealLocService service = Robolectric.buildService(com.qualazo.service.RealLocService.class)
				.create().get();
		// Entering twice in a row must leave one loop. Leaving and entering again must also end
		// with one, not two. waitFor is used because the count may take time to reach one.
		service.enterRealLocMode();
		service.enterRealLocMode();
		settle();
		waitFor(() -> realTimeLoops(before) == 1);
		service.exitRealLocMode();
		service.enterRealLocMode();
		settle();
		waitFor(() -> realTimeLoops(before) == 1);
		service.destroy();
	}

	@Test
	public void messagesComeInPagesOfThirteen() throws Exception {
		String token = loginAs(PHONE);
		String id = bindWatch(token, PHONE, WATCH_IMEI, WATCH_MAC);
		// Fifteen FindDevice calls leave fifteen messages, two more than one page of thirteen.
		for (int i = 0; i < 15; i++)
			call("FindDevice", "tokenid", token, "device_id", id);
		openMain();
		main.findViewById(R.id.title_mail_IV).performClick();
		assertEquals(MessageManagementActivity.class.getName(), startedClass(main));
		final MessageManagementActivity messages = Robolectric.buildActivity(MessageManagementActivity.class).setup().get();
		final ListView list = (ListView) messages.findViewById(R.id.message_LV);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 13);
		// onLoad fetches the next page and adds the remaining two. A further onLoad finds nothing
		// and only toasts. onRefresh then starts over at the first page of thirteen.
		messages.onLoad();
		waitFor(() -> list.getAdapter().getCount() == 15);
		messages.onLoad();
		waitFor(() -> "亲,没有更多了哦!".equals(lastToast()));
		messages.onRefresh();
		waitFor(() -> list.getAdapter().getCount() == 13);
		// Backing out of the message screen starts MainActivity again.
		messages.onBackPressed();
		assertEquals(MainActivity.class.getName(), startedClass(messages));
	}
}
