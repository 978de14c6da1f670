/*
 * Drives the system-settings screens under Robolectric against the test server that ServerTestBase
 * provides, and checks both what the screens show and what the server then holds. Most tests first
 * call loggedIn(), which keeps the token and watch id that later direct server calls such as
 * addresses() need. The server's seed rows come from data(), where the version row is replaced so
 * that a test can choose the newest version before the server restarts. The assertions compare the
 * app's own messages and dialog titles verbatim, so any change of wording in the app breaks them.
 */
package com.qualazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualazo.activities.systemsettings.AboutActivity;
import com.qualazo.activities.systemsettings.AccountInformationActivity;
import com.qualazo.activities.systemsettings.FeedbackActivity;
import com.qualazo.activities.systemsettings.HisFeedbackActivity;
import com.qualazo.activities.systemsettings.MessageRemindActivity;
import com.qualazo.activities.systemsettings.PrivacyPolicyActivity;
import com.qualazo.activities.systemsettings.SystemSettingsActivity;
import com.qualazo.activities.systemsettings.address.AddAddressActivity;
import com.qualazo.activities.systemsettings.address.AddressManagementActivity;
import com.qualazo.view.address.WheelView;
import com.qualazo.widget.pageindicator.CirclePageIndicator;

public class SystemSettingsTest extends ServerTestBase {
	/**
	 * The login phone, which is also passed to bindWatch; the account test waits for this exact
	 * number to appear on screen.
	 */
	private static final String PHONE = "13911112222";
	/**
	 * Set only by loggedIn(). Tests that skip it leave both fields null, so addresses() only works
	 * after it has run.
	 */
	private String token, watchId;
	/**
	 * The version code written into the server's version row. With 1, the about screen says the
	 * app is up to date; with 2, it offers version 1.1.
	 */
	private String newestVersion = "1";

	@Override
	protected List<String> data() {
		List<String> data = super.data();
		// Drops any version row the base list already has, so exactly one is served. This changes
		// the list that super.data() returned in place.
		data.removeIf(line -> line.startsWith("version|"));
		data.add("version|" + newestVersion + "|1.1|http://127.0.0.1/app.apk|修复了一些问题");
		return data;
	}

	private void loggedIn() throws Exception {
		// The token is assigned before bindWatch uses it, and the watch id that bindWatch returns
		// is kept for the address calls.
		watchId = bindWatch(token = loginAs(PHONE), PHONE, WATCH_IMEI, WATCH_MAC);
		useWatch(token);
	}

	/**
	 * Unset keys read as true, so a false result proves the app wrote the flag, not merely that it
	 * was never set.
	 */
	private static boolean prefFlag(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sbd_preference", Context.MODE_PRIVATE).getBoolean(key, true);
	}

	@Test
	public void theMessageReminderSwitchesAreSaved() throws Exception {
		MessageRemindActivity remind = Robolectric.buildActivity(MessageRemindActivity.class).setup().get();
		CheckBox voice = (CheckBox) remind.findViewById(R.id.voice_CB);
		assertTrue(voice.isChecked());
		voice.performClick();
		assertFalse(prefFlag("voice"));
		((CheckBox) remind.findViewById(R.id.vibration_CB)).performClick();
		assertFalse(prefFlag("vibration"));
		// A fresh activity reads the saved flag, so an unchecked box here shows that the value
		// outlived the first screen.
		remind = Robolectric.buildActivity(MessageRemindActivity.class).setup().get();
		assertFalse(((CheckBox) remind.findViewById(R.id.voice_CB)).isChecked());
	}

	@Test
	public void accountDetailsAreShownAndTheBirthdayWheelsPickADate() throws Exception {
		loggedIn();
		final AccountInformationActivity account = Robolectric.buildActivity(AccountInformationActivity.class).setup().get();
		final TextView phone = (TextView) account.findViewById(R.id.account_number_ET);
		// The account details arrive from the server asynchronously, so the phone field is polled
		// until it fills.
		waitFor(() -> PHONE.equals(phone.getText().toString()));
		assertTrue(((RadioButton) account.findViewById(R.id.man_RB)).isChecked());
		account.findViewById(R.id.birthday_RL).performClick();
		View pop = latestPopup().getContentView();
		((com.qualazo.view.time.WheelView) pop.findViewById(R.id.year_WV)).setCurrentItem(2015 - 1950);
		((com.qualazo.view.time.WheelView) pop.findViewById(R.id.month_WV)).setCurrentItem(0);
		((com.qualazo.view.time.WheelView) pop.findViewById(R.id.day_WV)).setCurrentItem(30);
		((com.qualazo.view.time.WheelView) pop.findViewById(R.id.month_WV)).setCurrentItem(1);
		// Year index 65 is 2015 only because the wheel starts at 1950. Day index 30 is the 31st,
		// which is valid while the month is January; moving the month to February afterwards must
		// pull the day back.
		pop.findViewById(R.id.pop_time_ok_TV).performClick();
		// February 2015 has 28 days: the day wheel follows the month
		assertEquals("2015-02-28", ((TextView) account.findViewById(R.id.birthday_TV)).getText().toString());
	}

	private JSONArray addresses() throws Exception {
		// Reads the address list straight from the server, bypassing the screen, so the assertions
		// see what was saved, in the server's order.
		return call("GetAddressList", "tokenid", token, "device_id", watchId).getJSONArray("data");
	}

	private void dialogText(AddAddressActivity add, int row, String text) {
		// Opens the row's edit dialog, types into its text field and confirms. If the row opened
		// no dialog, the previous dialog would be the one reused here.
		add.findViewById(row).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.dialog_content_ET)).setText(text);
		dialog.findViewById(R.id.dialog_ok_BT).performClick();
	}

	@Test
	public void addressesAreAddedMadeDefaultEditedAndDeleted() throws Exception {
		loggedIn();
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		settings.findViewById(R.id.address_RL).performClick();
		assertEquals(AddressManagementActivity.class.getName(), startedClass(settings));
		final AddressManagementActivity list = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
		list.findViewById(R.id.add_addres_IV).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		assertEquals("新建地址", addIntent.getStringExtra("tag"));

		final AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, addIntent).setup().get();
		// An empty save reports the name first. The steps that follow show the checks run in the
		// order name, phone, region, street address, and each failed check stops the save.
		add.findViewById(R.id.address_save_TV).performClick();
		assertEquals("请正确编辑联系人姓名", lastToast());
		dialogText(add, R.id.name_LL, "李四");
		dialogText(add, R.id.phone_LL, "1390000x");
		assertEquals("请确认手机号码是否含有非数字内容", lastToast());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).dismiss();
		// The dialog that rejected the number with a non-digit is closed by hand before the phone
		// row is opened again.
		dialogText(add, R.id.phone_LL, "13900000009");
		add.findViewById(R.id.address_save_TV).performClick();
		assertEquals("请正确编辑联系人所在地区", lastToast());
		add.findViewById(R.id.location_LL).performClick();
		View wheels = latestPopup().getContentView();
		((WheelView) wheels.findViewById(R.id.province_WV)).setCurrentItem(2);
		((WheelView) wheels.findViewById(R.id.city_WV)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.district_WV)).setCurrentItem(1);
		// Wheel indices 2, 1 and 1 give the region asserted next, so they depend on the order of
		// the region data behind the wheels.
		wheels.findViewById(R.id.complete_TV).performClick();
		assertEquals("广东省深圳市南山区", ((TextView) add.findViewById(R.id.ssq_TV)).getText().toString());
		add.findViewById(R.id.address_save_TV).performClick();
		assertEquals("请正确编辑联系人详细地址", lastToast());
		dialogText(add, R.id.address_LL, "科技园1号");
		add.findViewById(R.id.address_save_TV).performClick();
		// The save is waited on through the activity finishing, not checked at once.
		waitFor(() -> add.isFinishing());
		// A second address is added through the server API directly, so the list below holds the
		// address made on screen first and this one second.
		call("AddAddress", "tokenid", token, "name", "王五", "phone", "13900000008", "location", "北京市北京市海淀区",
				"address", "中关村", "device_id", watchId);

		final AddressManagementActivity again = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
		final ListView lv = (ListView) again.findViewById(R.id.address_LV);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("广东省深圳市南山区科技园1号", ((TextView) first.findViewById(R.id.detailed_address_TV)).getText().toString());
		assertTrue(((CheckBox) first.findViewById(R.id.default_address_CB)).isChecked());
		((CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.default_address_CB)).performClick();
		// Making the second address the default must clear the first on the server: status 1 moves
		// from index 0 to index 1.
		waitFor(() -> addresses().getJSONObject(1).getString("status").equals("1"));
		assertEquals("0", addresses().getJSONObject(0).getString("status"));

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.edit_address_TV).performClick();
		Intent edit = shadowOf(again).getNextStartedActivity();
		assertEquals("修改地址", edit.getStringExtra("tag"));
		// In edit mode the form opens filled with the chosen address, so the name typed when
		// adding it comes back.
		final AddAddressActivity editor = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
		assertEquals("李四", ((TextView) editor.findViewById(R.id.name_TV)).getText().toString());
		dialogText(editor, R.id.address_LL, "科技园2号");
		editor.findViewById(R.id.address_save_TV).performClick();
		waitFor(() -> editor.isFinishing());
		// The edit changes the first entry in place, and the list order stays the same.
		assertEquals("科技园2号", addresses().getJSONObject(0).getString("address"));

		// A new list screen is built so that its rows are loaded after the edit instead of reused.
		final AddressManagementActivity third = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
		final ListView lv3 = (ListView) third.findViewById(R.id.address_LV);
		waitFor(() -> lv3.getAdapter() != null && lv3.getAdapter().getCount() == 2);
		lv3.getAdapter().getView(0, null, lv3).findViewById(R.id.del_address_TV).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirm dialog's positive button does the deletion, and the server list is polled
		// until one address is left.
		waitFor(() -> addresses().length() == 1);
	}

	@Test
	public void feedbackIsCheckedSentAndListed() throws Exception {
		loggedIn();
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The checks run in the order title, category, content; each one reports through a toast
		// and stops the send.
		feedback.findViewById(R.id.feedback_ok_TV).performClick();
		assertEquals("请编写标题内容", lastToast());
		type(feedback, R.id.title_ET, "定位不准");
		feedback.findViewById(R.id.feedback_ok_TV).performClick();
		assertEquals("请选择类别", lastToast());
		((RadioButton) feedback.findViewById(R.id.loc_RB)).setChecked(true);
		feedback.findViewById(R.id.feedback_ok_TV).performClick();
		assertEquals("请编写反馈内容", lastToast());
		type(feedback, R.id.msg_ET, "在学校时位置偏了两百米");
		feedback.findViewById(R.id.feedback_ok_TV).performClick();
		waitFor(() -> feedback.isFinishing());

		feedback.findViewById(R.id.his_feedback_TV).performClick();
		assertEquals(HisFeedbackActivity.class.getName(), startedClass(feedback));
		HisFeedbackActivity history = Robolectric.buildActivity(HisFeedbackActivity.class).setup().get();
		final ListView lv = (ListView) history.findViewById(R.id.his_feedback_LV);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("在学校时位置偏了两百米",
				((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.problem_TV)).getText().toString());
	}

	@Test
	public void aboutShowsTheVersionAndSaysItIsUpToDate() throws Exception {
		loggedIn();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.version_TV)).getText().toString().contains("1.0"));
		about.findViewById(R.id.check_for_updates).performClick();
		// The update check asks the server, so the toast is polled for instead of read at once.
		waitFor(() -> "已经是最新版本".equals(lastToast()));
		about.findViewById(R.id.privacy_policy_RL).performClick();
		assertEquals(PrivacyPolicyActivity.class.getName(), startedClass(about));
	}

	@Test
	public void aboutOffersANewerVersion() throws Exception {
		newestVersion = "2";
		// newestVersion is set before the restart so that the restarted server serves the newer
		// version row built by data().
		stopServer();
		startServer();
		loggedIn();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.check_for_updates).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The title carries the 1.1 version name from the version row.
		assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theGuideHasThreePagesAndTheServiceNumberIsDialled() throws Exception {
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		settings.findViewById(R.id.use_guide_RL).performClick();
		assertEquals(AppGuide.class.getName(), startedClass(settings));
		AppGuide guide = Robolectric.buildActivity(AppGuide.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Moving the pager to its last page must move the indicator with it.
		assertEquals(2, ((CirclePageIndicator) guide.findViewById(R.id.indicator)).getCurrentPage());

		settings.findViewById(R.id.tel_telephone_number_TV).performClick();
		Intent call = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled number is the label's own text after tel:, so changing the shown number
		// changes the call.
		assertEquals("tel:" + ((TextView) settings.findViewById(R.id.tel_telephone_number_TV)).getText(), call.getDataString());
	}
}
