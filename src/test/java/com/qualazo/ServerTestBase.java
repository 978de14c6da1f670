/*
 * Test base for server-backed Robolectric tests. Before each test it resets the App statics, binds
 * RealLocService for the app, starts a WatchServer seeded by data() and points
 * AppConfig.SERVER_URL at it; after the test it stops the server. Helpers post actions straight to
 * the server, register and log in users, bind watches and make one current, and poll the main
 * looper while replies arrive on other threads. Subclasses override data() to add rows. loginAs
 * must run before any activity that reads the saved session, and bindWatch before useWatch.
 */
package com.qualazo;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import watchserver.WatchServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

/**
 * Starts the server stand-in on its own port and data for each test and points the app at it;
 * helpers to call the server as another client would and to wait for the app's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	/**
	 * The default watch, seeded in data() together with its reported position.
	 */
	protected static final String WATCH_IMEI = "865616020700001";
	protected static final String WATCH_MAC = "A1B2C3D4E5F6";
	protected WatchServer server;

	/** The watches' reports for this test; by default two watches and a tourist watch. */
	protected List<String> data() {
		// Unix seconds; the position row is dated 60 s ago, so the watch has a recent location.
		long now = System.currentTimeMillis() / 1000;
		// Pipe-separated rows, each starting with its kind. The list is mutable so subclasses can
		// append to it.
		return new ArrayList<String>(Arrays.asList("watch|865616020753429|0000|13800000000|Q50|游客手表",
				"watch|" + WATCH_IMEI + "|" + WATCH_MAC + "|13912345678|Q50|小明",
				"watch|865616020700002|0A1B2C3D4E5F|13912345679|Q50|小红",
				"pos|" + WATCH_IMEI + "|" + (now - 60) + "|22.543099|113.947863|0|3.95",
				"version|1|1.0|http://127.0.0.1/app.apk|"));
	}

	@Before
	public void startServer() throws Exception {
		// the app's shared state lives in statics, which outlast one test in the same sandbox
		App.babyListInfo = new ArrayList<com.qualazo.datamodel.watch.BabyList>();
		App.currentWatch = null;
		App.currentWatchId = null;
		App.isAdmin = null;
		App.isHaveBindWatch = false;
		// the host binds the app's services, as the system does
		android.app.Service realLoc = org.robolectric.Robolectric.buildService(com.qualazo.service.RealLocService.class)
				.create().get();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(org.robolectric.RuntimeEnvironment.getApplication(),
						com.qualazo.service.RealLocService.class), realLoc.onBind(null));
		server = new WatchServer(data());
		// Started on port 0, and baseUrl() is read only after start, so the app gets the address
		// actually in use.
		server.start(0);
		AppConfig.SERVER_URL = server.baseUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Calls the server directly, as another client would. */
	protected JSONObject call(String action, String... fields) throws Exception {
		// fields alternate name and value; an odd count fails with an index error. Only values are
		// URL-encoded, so call("A", "a", "1", "b", "x y") posts "a=1&b=x+y". The whole reply is
		// read and parsed as one JSON object.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "?action=" + action).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at end of stream, which ends the loop.
		while ((n = in.read(buf)) > 0)
			bytes.write(buf, 0, n);
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Registers a user on the server with its SMS code and returns a session token. */
	protected String registerAndLogin(String mobile, String passwd) throws Exception {
		call("GetVerificationCode", "mobile", mobile);
		// The verification code is read back from the server, so no real SMS is needed.
		call("Register", "mobile", mobile, "passwd", passwd, "verification", server.lastCode(mobile));
		return call("Login", "mobile", mobile, "passwd", passwd, "jpush_regid", "").getJSONObject("data")
				.getString("tokenid");
	}

	/** Registers a user and saves the session in sbd_preference, as a login does. */
	protected String loginAs(String mobile) throws Exception {
		// Registers with a fixed password, then logs in again. The returned token is the one saved
		// in preferences, so the app and the test use the same session.
		String token = registerAndLogin(mobile, "secret1");
		JSONObject login = call("Login", "mobile", mobile, "passwd", "secret1", "jpush_regid", "").getJSONObject("data");
		// commit writes synchronously, so an activity built right after finds the session.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("sbd_preference", Context.MODE_PRIVATE).edit()
				.putString("tokenid", login.getString("tokenid")).putString("mobile", mobile)
				.putString("rongTokenId", login.getString("im_token")).putString("rongUserId", login.getString("userid"))
				.commit();
		return login.getString("tokenid");
	}

	/** Binds the watch to the user of the token; returns the watch's id. */
	protected String bindWatch(String token, String mobile, String imei, String mac) throws Exception {
		// The watch is found by IMEI and MAC; the relation and type are fixed for every binding.
		JSONObject r = call("BindDevice", "tokenid", token, "mobile", mobile, "relation", "爸爸", "type", "2", "imei", imei,
				"mac", mac);
		return r.getJSONObject("data").getString("deviceid");
	}

	/** Makes the token's user's first watch the app's current one, as the location tab does. */
	protected void useWatch(String token) throws Exception {
		// The first device in the user's list is taken; Gson maps its JSON onto BabyList as the
		// app's current watch.
		JSONObject watch = call("GetDeviceList", "tokenid", token).getJSONObject("data").getJSONArray("devices")
				.getJSONObject(0);
		App.currentWatch = new com.google.gson.Gson().fromJson(watch.toString(), com.qualazo.datamodel.watch.BabyList.class);
		App.currentWatchId = watch.getString("id");
		App.isAdmin = watch.getString("is_admin");
	}

	/** A content provider that only answers queries, as the phone's SMS and contacts stores do here. */
	public static abstract class QueryProvider extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Today's midnight, in Unix seconds. */
	protected static long midnight() {
		// MILLISECOND is not cleared, but dividing by 1000 drops it.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** The markers on the map, in the order they were added. */
	protected static List<com.baidu.mapapi.map.Marker> markers(com.baidu.mapapi.map.BaiduMap map) {
		// Keeps only Marker overlays, in the order the map returns them.
		List<com.baidu.mapapi.map.Marker> markers = new ArrayList<com.baidu.mapapi.map.Marker>();
		for (com.baidu.mapapi.map.Overlay o : map.getOverlays())
			if (o instanceof com.baidu.mapapi.map.Marker)
				markers.add((com.baidu.mapapi.map.Marker) o);
		return markers;
	}

	/** Asserts that the map point stands where the watch reported the GPS position. */
	protected static void assertAt(double lat, double lng, com.baidu.mapapi.model.LatLng actual) {
		// The reported GPS point is converted with the app's own utility, then compared within
		// 1e-6 degrees.
		com.baidu.mapapi.model.LatLng expected = com.qualazo.utils.BaiduMapUtils
				.getBaiduLatLng(new com.baidu.mapapi.model.LatLng(lat, lng));
		org.junit.Assert.assertEquals(expected.latitude, actual.latitude, 1e-6);
		org.junit.Assert.assertEquals(expected.longitude, actual.longitude, 1e-6);
	}

	protected static android.widget.PopupWindow latestPopup() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected static String pref(String key) {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("sbd_preference", Context.MODE_PRIVATE)
				.getString(key, null);
	}

	protected static String lastToast() {
		String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		// Returns an empty string when no toast was shown, so equals checks cannot hit null.
		return text == null ? "" : text;
	}

	protected static void type(android.app.Activity activity, int id, String text) {
		((android.widget.TextView) activity.findViewById(id)).setText(text);
	}

	protected static Intent started(android.app.Activity activity) {
		// peek leaves the intent queued, unlike getNextStartedActivity.
		return shadowOf(activity).peekNextStartedActivity();
	}

	protected static String startedClass(android.app.Activity activity) {
		Intent next = started(activity);
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 400 rounds of 25 ms looper time plus a 25 ms real sleep: about 10 s of app time
		// and at least 10 s of wall time before failing.
		for (int i = 0; i < 400; i++) {
			// the app's own delays pass as real time does
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting for the app");
	}

	/** Lets pending replies arrive and the main looper run for a moment. */
	protected void settle() throws Exception {
		// idle() runs only what is already due and does not move the looper clock; the sleeps give
		// replies from other threads time to arrive.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
