/*
 * Robolectric tests of the history tab. They replace the seeded position reports with three from
 * today and two from yesterday, then check the markers, the info window, zooming, day stepping and
 * the date picker. data() fills the today and yesterday arrays that the tests later compare
 * against, so it must run before they read them. Each test sets the main field, which map, markers
 * and text read.
 */
package com.qualazo;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.qualazo.fragments.HistoryFragment;
import com.qualazo.utils.StringUtils;
import com.qualazo.utils.SystemTool;

public class HistoryTrackTest extends ServerTestBase {
	private static final String PHONE = "13911112222";
	/**
	 * Report times in seconds: three from today in report order, two from yesterday.
	 */
	private final long[] today = new long[3], yesterday = new long[2];

	@Override
	protected List<String> data() {
		List<String> data = super.data();
		// Drops every seeded position line so the watch has only the five reports below.
		data.removeIf(line -> line.startsWith("pos|"));
		long midnight = midnight(), now = System.currentTimeMillis() / 1000;
		// three reports between midnight and now; the last is where the watch is now
		for (int i = 0; i < 3; i++)
			today[i] = midnight + (now - midnight) * (i + 1) / 4;
		// One and two hours after yesterday's midnight. With midnight at 1000000 these are 917200
		// and 920800.
		yesterday[0] = midnight - 86400 + 3600;
		yesterday[1] = midnight - 86400 + 7200;
		// reported out of order: the track is drawn in time order
		data.add("pos|" + WATCH_IMEI + "|" + today[2] + "|22.5520|113.9580|2|3.9");
		data.add("pos|" + WATCH_IMEI + "|" + today[0] + "|22.5430|113.9470|0|3.9");
		data.add("pos|" + WATCH_IMEI + "|" + today[1] + "|22.5470|113.9500|1|3.9");
		data.add("pos|" + WATCH_IMEI + "|" + yesterday[0] + "|22.5000|113.9000|0|3.9");
		data.add("pos|" + WATCH_IMEI + "|" + yesterday[1] + "|22.5100|113.9100|0|3.9");
		return data;
	}

	private MainActivity main;

	private BaiduMap map() {
		return ((MapView) main.findViewById(R.id.his_map)).getMap();
	}

	private List<Marker> markers() {
		return markers(map());
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void waitForMarkers(final int n) throws Exception {
		waitFor(() -> markers().size() == n);
		// After the count first matches, the wait and the second assert make sure a delayed redraw
		// does not change the count again.
		Thread.sleep(1600);
		settle();
		assertEquals(n, markers().size());
	}

	@Test
	public void theHistoryTabDrawsTodaysTrackInTimeOrderAndStepsDays() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> App.currentWatch != null && App.currentWatch.getCurLat() != null);
		((RadioButton) main.findViewById(R.id.rb_his_loc)).setChecked(true);
		settle();
		final HistoryFragment history = (HistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		// The calendar shows only the date part, which comes before the first space of the
		// formatted time.
		String todayText = SystemTool.fromUnixGetDate(today[0]).split(" ")[0];
		assertEquals(todayText, text(R.id.calendar_TV));
		waitForMarkers(3);
		List<Marker> m = markers();
		assertAt(22.5430, 113.9470, m.get(0).getPosition());
		assertAt(22.5470, 113.9500, m.get(1).getPosition());
		assertAt(22.5520, 113.9580, m.get(2).getPosition());
		// The map centres on the latest report, where the watch is now.
		assertAt(22.5520, 113.9580, map().getMapStatus().target);

		// a marker's tap shows its time and way of locating
		map().performMarkerClick(m.get(1));
		settle();
		View pop = map().getInfoWindow().getBitmapDescriptor().getView();
		assertEquals(StringUtils.UnixForTime(today[1]), ((TextView) pop.findViewById(R.id.loc_pop_time_TV)).getText().toString());
		float zoom = map().getMapStatus().zoom;
		main.findViewById(R.id.zoom_plus_RL).performClick();
		assertEquals(zoom + 1, map().getMapStatus().zoom, 1e-6);

		main.findViewById(R.id.before_day_RL).performClick();
		waitForMarkers(2);
		assertEquals(SystemTool.fromUnixGetDate(yesterday[0]).split(" ")[0], text(R.id.calendar_TV));
		// The "today" button appears only while another day is shown.
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_his_today_RL).getVisibility());
		assertAt(22.5000, 113.9000, markers().get(0).getPosition());

		main.findViewById(R.id.after_day_RL).performClick();
		waitForMarkers(3);
		assertEquals(todayText, text(R.id.calendar_TV));
		assertEquals(View.GONE, main.findViewById(R.id.title_his_today_RL).getVisibility());

		// a day without reports says so and shows the watch where it is now
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.DAY_OF_MONTH, -5);
		// The month is passed zero-based, as Calendar gives it, matching the date picker's
		// callback. A day five days back has no reports, so only the current-position marker
		// stays.
		history.onDateSet(null, earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), earlier.get(Calendar.DAY_OF_MONTH));
		waitFor(() -> markers().size() == 1 && "该时段没有历史轨迹".equals(lastToast().trim()));
		assertAt(22.5520, 113.9580, map().getMapStatus().target);

		main.findViewById(R.id.title_his_today_RL).performClick();
		waitForMarkers(3);
		assertEquals(todayText, text(R.id.calendar_TV));
	}

	@Test
	public void aLaterDayThanTodayIsRefused() throws Exception {
		bindWatch(loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> App.currentWatch != null);
		((RadioButton) main.findViewById(R.id.rb_his_loc)).setChecked(true);
		settle();
		HistoryFragment history = (HistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A future day is refused with a toast, and the calendar still shows today.
		history.onDateSet(null, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		assertEquals("日期必须小于等于今天", lastToast().trim());
		assertEquals(SystemTool.fromUnixGetDate(System.currentTimeMillis() / 1000).split(" ")[0], text(R.id.calendar_TV));
	}
}
