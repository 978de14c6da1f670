/*
 * Drives the parent app's sign-in calendar, bird-egg reward screens, learning-audio list and app
 * market under Robolectric, against the watch server that ServerTestBase starts for each test.
 * data() adds sign-in days, learning tracks, apps and an earlier egg count to the base rows, so
 * each test begins from known server records. Tests click views, poll with waitFor until the
 * server's replies reach the UI, and cross-check what was stored through call(). Several tests
 * also check that rolling tips stop and players are released once their screen or fragment is
 * gone.
 */
package com.qualazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualazo.activities.learning.LearningListActivity;
import com.qualazo.activities.ranking.RankRulesActivity;
import com.qualazo.activities.ranking.RankingActivity;
import com.qualazo.activities.ranking.RewardActivity;
import com.qualazo.activities.ranking.RewardActivity2;
import com.qualazo.api.ApiRequest;
import com.qualazo.fragments.RewardFragment;
import com.qualazo.service.DownloadService;
import com.qualazo.view.button.SubmitProcessButton;

public class RewardsLearningMarketTest extends ServerTestBase {
	private static final String PHONE = "13911112222";
	/**
	 * The app prefixes each track's path with this; ShadowMediaPlayer looks up media info by the
	 * full URL, so a track plays only if this prefix matches the URL the player is given.
	 */
	private static final String MEDIA = "http://media.example/uploads";
	/**
	 * Set by loggedIn() or directly by a test, then reused by later call() checks that need the
	 * session and the bound watch's id.
	 */
	private String token, watchId;

	@Override
	protected List<String> data() {
		List<String> data = super.data();
		// Taken from the clock at run time, so the seeded sign-ins always fall in the current
		// month, which is the month the screen counts.
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		// One user gets days 1 to 10 and the other days 1 to 16, so theSignInHintFollowsTheCount
		// sees counts of 10 and 16, one in each hint band.
		for (int i = 1; i <= 16; i++) {
			if (i <= 10)
				data.add("signin|13900000010|" + month + String.format("-%02d", i));
			data.add("signin|13900000016|" + month + String.format("-%02d", i));
		}
		// Twelve tracks in category 1 with ids 101 to 112: the list shows 10 on the first page and
		// the 2 left over on the next. The duration ends in i % 10, so i = 12 gives "02:32".
		for (int i = 1; i <= 12; i++)
			data.add("learning|1|" + (100 + i) + "|儿歌" + i + "|2.1|02:3" + (i % 10) + "|/audio/song" + i + ".mp3");
		data.add("learning|2|201|龟兔赛跑|4.5|06:10|/audio/story.mp3");
		data.add("app|1|口算练习|每天十分钟的口算题|");
		data.add("app|2|识字卡片|看图识字|");
		// Dated yesterday, so the second seeded watch starts today with 0 eggs but a total of 28,
		// two short of the 30 grid slots.
		data.add("egg|865616020700002|" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)) + "|28");
		return data;
	}

	private void loggedIn() throws Exception {
		// Order matters: loginAs supplies the token that bindWatch needs, and useWatch then sets
		// the App statics that the reward and learning screens read.
		watchId = bindWatch(token = loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		useWatch(token);
	}

	/** Asserts that the tip shown stays as it is for the next ten seconds. */
	private static void assertTipsStayPut(android.widget.TextSwitcher tips) {
		// Twenty steps of 500 ms move the main looper 10 s; any scheduled roll would replace the
		// current view and change its text.
		String shown = ((TextView) tips.getCurrentView()).getText().toString();
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			assertEquals(shown, ((TextView) tips.getCurrentView()).getText().toString());
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void signingInCountsOncePerDay() throws Exception {
		loginAs(PHONE);
		final RewardActivity2 reward = Robolectric.buildActivity(RewardActivity2.class).setup().get();
		waitFor(() -> "本月已签到0次".equals(text(reward, R.id.frequency_TV)));
		assertEquals("次数不够,要加油噢!", text(reward, R.id.hint_TV));
		reward.findViewById(R.id.reward_IV).performClick();
		waitFor(() -> "本月已签到1次".equals(text(reward, R.id.frequency_TV)));
		assertEquals("今天已完成签到!", lastToast());
		reward.findViewById(R.id.reward_IV).performClick();
		waitFor(() -> "今天已经签到过了".equals(lastToast()));
		assertEquals("本月已签到1次", text(reward, R.id.frequency_TV));
	}

	@Test
	public void theSignInHintFollowsTheCount() throws Exception {
		// Each pair holds a user and the hint expected for that user's count. A new activity is
		// built after each loginAs because loginAs saves that user's session in preferences.
		String[][] bands = { { "13900000010", "不错哦,请继续努力!" }, { "13900000016", "哇,你的次数已经很多了,请不要放弃噢!" } };
		for (String[] band : bands) {
			loginAs(band[0]);
			final RewardActivity2 reward = Robolectric.buildActivity(RewardActivity2.class).setup().get();
			waitFor(() -> band[1].equals(text(reward, R.id.hint_TV)));
		}
	}

	@Test
	public void eggRewardsArePraisedThreeTimesADay() throws Exception {
		loggedIn();
		final RewardActivity reward = Robolectric.buildActivity(RewardActivity.class).setup().get();
		final GridView eggs = (GridView) reward.findViewById(R.id.eggs_GV);
		// the ranking and the counts come in separate replies: wait for both
		waitFor(() -> "小明".equals(text(reward, R.id.nickName1_TV)) && eggs.getAdapter().getCount() == 30);
		assertEquals("0", text(reward, R.id.today_egg_TV));
		reward.findViewById(R.id.traise_TV).performClick();
		assertEquals("请编辑奖励内容!", lastToast());

		reward.findViewById(R.id.rewards_TV).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.dialog_ok_BT).performClick();
		assertEquals("请编辑奖励内容", lastToast());
		((TextView) dialog.findViewById(R.id.dialog_content_ET)).setText("一本故事书");
		dialog.findViewById(R.id.dialog_ok_BT).performClick();
		// Reads the reward text back from the server, which proves the dialog's text was saved and
		// not only shown.
		waitFor(() -> "一本故事书".equals(call("GetMyBirdegg", "tokenid", token, "device_id", watchId).getJSONArray("data")
				.getJSONObject(0).getString("content")));

		for (int i = 1; i <= 3; i++) {
			final String n = String.valueOf(i);
			reward.findViewById(R.id.traise_TV).performClick();
			waitFor(() -> n.equals(text(reward, R.id.today_egg_TV)));
		}
		assertEquals("3", text(reward, R.id.all_egg_TV));
		// Grid items are zero-based: after 3 eggs, items 0 to 2 are filled and item 3 is empty.
		assertTrue(((com.qualazo.datamodel.reward.Eggs) eggs.getAdapter().getItem(2)).isEggs());
		assertFalse(((com.qualazo.datamodel.reward.Eggs) eggs.getAdapter().getItem(3)).isEggs());
		reward.findViewById(R.id.traise_TV).performClick();
		assertEquals("今日获得的鸟蛋已上限", lastToast());
		// A direct call is refused as well, so the daily cap of 3 is enforced by the server, not
		// only by the screen.
		assertEquals("每天最多奖励3个鸟蛋", call("PraiseDevice", "tokenid", token, "device_id", watchId, "status", "1",
				"content", "x").getString("msg"));

		// the rewards given roll in the tips
		final RewardActivity again = Robolectric.buildActivity(RewardActivity.class).setup().get();
		waitFor(() -> "3".equals(text(again, R.id.today_egg_TV)));
		waitFor(() -> ((TextView) ((android.widget.TextSwitcher) again.findViewById(R.id.rolling_ATV)).getCurrentView())
				.getText().toString().equals("*小明领到一份一本故事书"));

		again.findViewById(R.id.ranking_LL).performClick();
		// getNextStartedActivity removes the ranking intent from the queue, so startedClass, which
		// only peeks, sees the rules intent started next.
		assertEquals(RankingActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		again.findViewById(R.id.rules_RL).performClick();
		assertEquals(RankRulesActivity.class.getName(), startedClass(again));
		final RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		final ListView list = (ListView) ranking.findViewById(R.id.ranking_LV);
		// Only the bound watch has eggs, so the ranking holds a single row showing its 3.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("3", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.edd_num_TV)).getText()
				.toString());
	}

	@Test
	public void praisingPastTheThirtiethEggAndLeavingWhileTipsRoll() throws Exception {
		// Binds the second seeded watch, which starts with 28 eggs, so three praises carry its
		// total past the 30 grid slots.
		watchId = bindWatch(token = loginAs(PHONE), PHONE, "865616020700002", "0A1B2C3D4E5F");
		useWatch(token);
		// Status "0" stores the reward text without adding an egg; in the fragment test one such
		// call plus two status "1" calls leave today's count at 2.
		call("PraiseDevice", "tokenid", token, "device_id", watchId, "status", "0", "content", "一本故事书");
		final RewardActivity reward = Robolectric.buildActivity(RewardActivity.class).setup().get();
		final GridView eggs = (GridView) reward.findViewById(R.id.eggs_GV);
		waitFor(() -> "28".equals(text(reward, R.id.all_egg_TV)) && eggs.getAdapter().getCount() == 30);
		// slots 29 and 30 fill, the 31st egg has no slot left in the grid
		for (int i = 1; i <= 3; i++) {
			final String n = String.valueOf(i);
			reward.findViewById(R.id.traise_TV).performClick();
			waitFor(() -> n.equals(text(reward, R.id.today_egg_TV)));
		}
		assertEquals("31", text(reward, R.id.all_egg_TV));
		// Index 29 is the 30th and last slot, filled by the second praise; the third praise raises
		// the total to 31 but has no slot.
		assertTrue(((com.qualazo.datamodel.reward.Eggs) eggs.getAdapter().getItem(29)).isEggs());

		// the tips stop rolling once the screen is gone
		call("PraiseDevice", "tokenid", token, "device_id", bindWatch(token, PHONE, WATCH_IMEI, WATCH_MAC), "status", "1",
				"content", "一个苹果");
		ActivityController<RewardActivity> again = Robolectric.buildActivity(RewardActivity.class).setup();
		final android.widget.TextSwitcher tips = (android.widget.TextSwitcher) again.get().findViewById(R.id.rolling_ATV);
		waitFor(() -> ((TextView) tips.getCurrentView()).getText().length() > 0);
		// The whole lifecycle down to destroy must stop the rolling, which assertTipsStayPut then
		// checks on the view kept from before.
		again.pause().stop().destroy();
		assertTipsStayPut(tips);
	}

	@Test
	public void theRewardFragmentPraisesAsTheRewardScreenDoes() throws Exception {
		loggedIn();
		call("PraiseDevice", "tokenid", token, "device_id", watchId, "status", "0", "content", "一本故事书");
		call("PraiseDevice", "tokenid", token, "device_id", watchId, "status", "1", "content", "一本故事书");
		call("PraiseDevice", "tokenid", token, "device_id", watchId, "status", "1", "content", "一个苹果");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for MainActivity to load the current watch's position before swapping in the
		// fragment, so that its own start-up replies do not arrive during the checks.
		waitFor(() -> App.currentWatch.getCurLat() != null);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new RewardFragment()).commit();
		// the fragment shows the counts and the reward text of the server's first record
		waitFor(() -> "2".equals(text(main, R.id.today_egg_TV)));
		assertEquals("2", text(main, R.id.all_egg_TV));
		assertEquals("一本故事书", text(main, R.id.rewards_TV));
		main.findViewById(R.id.traise_TV).performClick();
		// The toast text is trimmed because the app's toasts may carry surrounding whitespace.
		waitFor(() -> "表扬宝贝成功".equals(lastToast().trim()));
		assertEquals("3", text(main, R.id.today_egg_TV));
		JSONObject eggs = call("GetMyBirdegg", "tokenid", token, "device_id", watchId).getJSONArray("data").getJSONObject(0);
		assertEquals("3", eggs.getString("birdegg_today"));
		// GetTips lists the new praise first, with the reward text saved earlier.
		assertEquals("一本故事书", call("GetTips", "tokenid", token).getJSONArray("data").getJSONObject(0).getString("content"));
		main.findViewById(R.id.traise_TV).performClick();
		assertEquals("今日获得的鸟蛋已上限", lastToast().trim());

		// the tips stop rolling once the fragment's view is gone
		final android.widget.TextSwitcher tips = (android.widget.TextSwitcher) main.findViewById(R.id.rolling_ATV);
		// An empty Fragment in the same container destroys RewardFragment's view, which must end
		// its rolling.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new android.support.v4.app.Fragment())
				.commit();
		settle();
		assertTipsStayPut(tips);
	}

	@Test
	public void aDownloadProgressBeforeTheAppsLoadIsTakenInStride() throws Exception {
		loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> App.currentWatch.getCurLat() != null);
		AppConfig.SERVER_URL = "http://127.0.0.1:1/";
		((RadioButton) main.findViewById(R.id.rb_monitor)).setChecked(true);
		waitFor(() -> "网络异常,请检查网络状况".equals(lastToast().trim()));
		// The intent action and the extra key are the same string; "10" is the progress the
		// receiver reads.
		main.sendBroadcast(new Intent("android.intent.action.App_Down_Progrss").putExtra(
				"android.intent.action.App_Down_Progrss", "10"));
		settle();
		assertEquals(null, ((ListView) main.findViewById(R.id.app_LV)).getAdapter());
	}

	private ListView learningList(LearningListActivity a) {
		return (ListView) a.findViewById(R.id.learning_LV);
	}

	@Test
	public void learningAudioPagesByCategoryAndPlays() throws Exception {
		loggedIn();
		final LearningListActivity learning = Robolectric.buildActivity(LearningListActivity.class).setup().get();
		waitFor(() -> learningList(learning).getAdapter() != null && learningList(learning).getAdapter().getCount() == 10);
		learning.onLoad();
		waitFor(() -> learningList(learning).getAdapter().getCount() == 12);
		learning.onLoad();
		waitFor(() -> "亲没有更多了哦!".equals(lastToast()));
		learning.onRefresh();
		waitFor(() -> learningList(learning).getAdapter().getCount() == 10);
		learning.findViewById(R.id.guid2_TV).performClick();
		waitFor(() -> learningList(learning).getAdapter().getCount() == 1);
		learning.findViewById(R.id.guid1_TV).performClick();
		waitFor(() -> learningList(learning).getAdapter().getCount() == 10);

		// Registers a 150000 ms track with no preparation delay, so the player can start and
		// report progress.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "/audio/song1.mp3"),
				new ShadowMediaPlayer.MediaInfo(150000, 0));
		settle();
		learningList(learning).getChildAt(0).findViewById(R.id.song_play_CB).performClick();
		settle();
		// the list is drawn again with that row playing
		final ProgressBar progress = (ProgressBar) learningList(learning).getChildAt(0).findViewById(R.id.song_PB);
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> progress.getProgress() > 0);
		learningList(learning).getChildAt(0).findViewById(R.id.song_play_CB).performClick();
		settle();
		assertFalse(((CheckBox) learningList(learning).getChildAt(0).findViewById(R.id.song_play_CB)).isChecked());
		// Captured after pausing; a further settle must not move it, which shows playback really
		// stopped.
		final int paused = progress.getProgress();
		settle();
		assertEquals(paused, progress.getProgress());
		// leaving releases the player and closes the screen
		learning.onBackPressed();
		assertTrue(learning.isFinishing());
	}

	@Test
	public void aSongThatCannotBeLoadedSaysSoAndOthersStillPlay() throws Exception {
		loggedIn();
		final LearningListActivity learning = Robolectric.buildActivity(LearningListActivity.class).setup().get();
		waitFor(() -> learningList(learning).getAdapter() != null && learningList(learning).getAdapter().getCount() == 10);
		settle();
		// The IOException is raised when song2 is loaded, before anything plays.
		ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "/audio/song2.mp3"), new IOException("unreachable"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "/audio/song1.mp3"),
				new ShadowMediaPlayer.MediaInfo(150000, 0));
		learningList(learning).getChildAt(1).findViewById(R.id.song_play_CB).performClick();
		waitFor(() -> "播放错误请重试".equals(lastToast()));
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(((CheckBox) learningList(learning).getChildAt(1).findViewById(R.id.song_play_CB)).isChecked());
		assertFalse(learning.isFinishing());
		learningList(learning).getChildAt(0).findViewById(R.id.song_play_CB).performClick();
		settle();
		final ProgressBar progress = (ProgressBar) learningList(learning).getChildAt(0).findViewById(R.id.song_PB);
		waitFor(() -> progress.getProgress() > 0);

		// another tab while it plays: the old rows go though the list fails to load, and one song
		// plays at a time again
		AppConfig.SERVER_URL = "http://127.0.0.1:1/";
		learning.findViewById(R.id.guid2_TV).performClick();
		waitFor(() -> "网络异常,请检查网络状况".equals(lastToast()));
		settle();
		assertEquals(0, learningList(learning).getChildCount());
		// Real-time pause before the private permit count is read through reflection on the field
		// mSemaphore; one free permit means no row holds the player.
		Thread.sleep(600);
		java.lang.reflect.Field permits = LearningListActivity.class.getDeclaredField("mSemaphore");
		permits.setAccessible(true);
		assertEquals(1, ((java.util.concurrent.Semaphore) permits.get(learning)).availablePermits());
	}

	@Test
	public void aPlaybackErrorSaysSo() throws Exception {
		loggedIn();
		final LearningListActivity learning = Robolectric.buildActivity(LearningListActivity.class).setup().get();
		waitFor(() -> learningList(learning).getAdapter() != null);
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(150000, 0);
		// The error fires 100 ms into the track, after playback has begun.
		broken.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "/audio/song2.mp3"), broken);
		settle();
		learningList(learning).getChildAt(1).findViewById(R.id.song_play_CB).performClick();
		waitFor(() -> "播放错误请重试".equals(lastToast()));
		assertTrue(learning.isFinishing());
	}

	@Test
	public void theAppMarketListsAppsAndStartsTheDownload() throws Exception {
		loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> App.currentWatch.getCurLat() != null);
		((RadioButton) main.findViewById(R.id.rb_monitor)).setChecked(true);
		settle();
		final ListView apps = (ListView) main.findViewById(R.id.app_LV);
		waitFor(() -> apps.getAdapter() != null);
		assertEquals(2, apps.getAdapter().getCount());
		View row = apps.getAdapter().getView(1, null, apps);
		assertEquals("识字卡片", ((TextView) row.findViewById(R.id.name_TV)).getText().toString());
		assertEquals("看图识字", ((TextView) row.findViewById(R.id.describe_TV)).getText().toString());
		((RadioButton) main.findViewById(R.id.app_RB)).setChecked(true);
		assertEquals("应用", lastToast().trim());
		assertTrue(((RadioButton) main.findViewById(R.id.app_RB)).isChecked());
		assertFalse(((RadioButton) main.findViewById(R.id.recommend_RB)).isChecked());

		row.findViewById(R.id.app_down_spb).performClick();
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			// getNextStartedService removes each intent it returns, so this loop drains the queue
			// and keeps the DownloadService intent among any other services started.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
				if (DownloadService.class.getName().equals(i.getComponent().getClassName()))
					started[0] = i;
			return started[0] != null;
		});
		Intent download = started[0];

		// the service, run here on a file the server serves, moves that row's progress button
		final String url = upload();
		download.putExtra(DownloadService.EXTRA_URL, url);
		download.putExtra(DownloadService.EXTRA_DIR, RuntimeEnvironment.getApplication().getCacheDir() + "/apk/");
		// The service is created and run directly with the intent the app built, after its URL and
		// target folder are replaced.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		waitFor(() -> ((SubmitProcessButton) apps.getAdapter().getView(1, null, apps).findViewById(R.id.app_down_spb))
				.getProgress() == 100);
		// The saved file is named after the last path segment of the URL, and its size shows that
		// the content actually arrived.
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "apk/" + url.substring(url.lastIndexOf('/') + 1))
				.length() > 1000);
	}

	/** A picture uploaded to the server the way the app sends one; returns where the server serves it. */
	private String upload() throws Exception {
		// 50000 zero bytes, large enough that a completed download passes the size check above.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[50000]);
		out.close();
		// The first contact of the bound watch; the upload replaces that contact's avatar.
		final String contactId = call("GetContactList", "tokenid", token, "device_id", watchId).getJSONArray("data")
				.getJSONObject(0).getString("contact_id");
		final boolean[] done = { false };
		// onFailure does nothing, so a failed upload surfaces as waitFor timing out.
		ApiRequest.editContact(file, PHONE, "爸爸", contactId, token, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				done[0] = true;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			}
		});
		waitFor(() -> done[0]);
		// The avatar field now holds the URL at which the server serves the uploaded file.
		return call("GetContactList", "tokenid", token, "device_id", watchId).getJSONArray("data").getJSONObject(0)
				.getString("avatar");
	}
}
