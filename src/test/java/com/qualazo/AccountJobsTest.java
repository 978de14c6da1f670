/*
 * Drives the account screens under Robolectric against the server of ServerTestBase: login,
 * registration with an SMS code, forgotten password, password change and logout. Each test clicks
 * through the real layouts. It then checks field errors, toasts, the next started activity and
 * saved preferences, and often confirms the outcome with a direct Login call to the server.
 * Replies arrive asynchronously, so the tests wait on them with waitFor and settle.
 */
package com.qualazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.qualazo.activities.ForgotPasswordActivity;
import com.qualazo.activities.LoginActivity;
import com.qualazo.activities.RegisterActivity;
import com.qualazo.activities.systemsettings.ModifyPasswdActivity;
import com.qualazo.activities.systemsettings.SystemSettingsActivity;

public class AccountJobsTest extends ServerTestBase {
	/**
	 * One phone number shared by every test, in the eleven-digit form the login form accepts.
	 */
	private static final String PHONE = "13911112222";

	private LoginActivity loginScreen(String phone, String passwd) {
		// setup() takes the activity through create, start and resume, so its views are ready for
		// typing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account, phone);
		type(login, R.id.password, passwd);
		// Returns right after the click, so callers wait for any server reply themselves.
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void loginWithTheRightPasswordSavesTheSessionAndOpensMain() throws Exception {
		// The account has to exist on the server before the screen logs in with it.
		registerAndLogin(PHONE, "secret1");
		final LoginActivity login = loginScreen(PHONE, "secret1");
		// The login reply arrives asynchronously, so the test polls until the screen has started
		// its next activity.
		waitFor(() -> started(login) != null);
		assertEquals(MainActivity.class.getName(), startedClass(login));
		assertTrue(login.isFinishing());
		assertEquals(PHONE, pref("mobile"));
		assertNotNull(pref("tokenid"));
		assertNotNull(pref("lastlogintime"));
		// rongTokenId is expected to begin with rongUserId followed by a colon.
		assertTrue(pref("rongTokenId").startsWith(pref("rongUserId") + ":"));
		// the next start fills in the saved phone number
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The activity is built fresh, so the text can only come from the mobile preference saved
		// above.
		assertEquals(PHONE, ((EditText) again.findViewById(R.id.account)).getText().toString());
	}

	@Test
	public void loginRefusesBadInputOnTheFieldAndShowsTheServersMessage() throws Exception {
		// Three invalid inputs in turn, each with its own error on the field it concerns: an empty
		// phone, a five-digit number, then an empty password.
		LoginActivity login = loginScreen("", "x");
		assertEquals("手机号码不能为空", ((EditText) login.findViewById(R.id.account)).getError().toString());
		login = loginScreen("12345", "x");
		assertEquals("不是合法手机号码", ((EditText) login.findViewById(R.id.account)).getError().toString());
		login = loginScreen(PHONE, "");
		assertEquals("密码不能为空", ((EditText) login.findViewById(R.id.password)).getError().toString());
		// Lets pending work finish, so the null check below shows that the refused inputs started
		// nothing.
		settle();
		assertNull(started(login));

		registerAndLogin(PHONE, "secret1");
		final LoginActivity wrong = loginScreen(PHONE, "wrong");
		// A wrong password does reach the server, and the screen shows the server's message as a
		// toast instead of moving on.
		waitFor(() -> "手机号或密码错误".equals(lastToast()));
		assertNull(started(wrong));

		wrong.findViewById(R.id.registerTv).performClick();
		// getNextStartedActivity consumes this intent, so the next check sees only the
		// forgot-password start.
		assertEquals(RegisterActivity.class.getName(), shadowOf(wrong).getNextStartedActivity().getComponent().getClassName());
		wrong.findViewById(R.id.forgetpwdTv).performClick();
		assertEquals(ForgotPasswordActivity.class.getName(), startedClass(wrong));
	}

	/** An SMS store with one received message. */
	public static class SmsProvider extends QueryProvider {
		/**
		 * Set by a test before it notifies the SMS URI; every query returns it as the only row.
		 */
		static String body;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One column, body, with one row whatever the URI, projection or selection.
			MatrixCursor c = new MatrixCursor(new String[] { "body" });
			c.addRow(new Object[] { body });
			return c;
		}
	}

	@Test
	public void registerTextsACodeCountsDownAndLogsTheNewUserIn() throws Exception {
		// Registered under the sms authority, so the register screen's SMS queries reach this
		// provider.
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("注册", ((TextView) register.findViewById(R.id.title_name_TV)).getText().toString());
		type(register, R.id.mobile_ET, PHONE);
		register.findViewById(R.id.verification_TV).performClick();
		// Waits until the server has issued a code and the screen has confirmed the send.
		waitFor(() -> server.lastCode(PHONE) != null && "验证码已发送,请您注意查收!".equals(lastToast()));
		// The countdown label reads 60 seconds right after the send.
		assertEquals("60秒", ((TextView) register.findViewById(R.id.timer_TV)).getText().toString());

		// the arriving SMS fills the code field
		SmsProvider.body = "您的验证码是" + server.lastCode(PHONE) + ",五分钟内有效";
		// Notifying the SMS URI makes the screen's content observer query the provider again.
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		settle();
		assertEquals(server.lastCode(PHONE), ((EditText) register.findViewById(R.id.verification_ET)).getText().toString());

		type(register, R.id.password_ET, "secret1");
		type(register, R.id.confirm_password_ET, "secret1");
		register.findViewById(R.id.register_ok_TV).performClick();
		waitFor(() -> started(register) != null);
		assertEquals(MainActivity.class.getName(), startedClass(register));
		// Status 0 from a direct Login shows the account now exists with this password.
		assertEquals(0, call("Login", "mobile", PHONE, "passwd", "secret1").getInt("status"));
	}

	@Test
	public void registerChecksTheFormAndShowsAWrongCode() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.mobile_ET, PHONE);
		register.findViewById(R.id.register_ok_TV).performClick();
		// The register screen's field errors end with a space, and these checks must match
		// exactly.
		assertEquals("密码不能为空 ", ((EditText) register.findViewById(R.id.password_ET)).getError().toString());
		type(register, R.id.password_ET, "secret1");
		register.findViewById(R.id.register_ok_TV).performClick();
		assertEquals("确认密码不能为空 ", ((EditText) register.findViewById(R.id.confirm_password_ET)).getError().toString());
		type(register, R.id.confirm_password_ET, "other");
		register.findViewById(R.id.register_ok_TV).performClick();
		assertEquals("两次密码不一致 ", ((EditText) register.findViewById(R.id.confirm_password_ET)).getError().toString());
		type(register, R.id.confirm_password_ET, "secret1");
		register.findViewById(R.id.register_ok_TV).performClick();
		assertEquals("验证码不能为空", ((EditText) register.findViewById(R.id.verification_ET)).getError().toString());

		call("GetVerificationCode", "mobile", PHONE);
		// Picks a code different from the one the server issued, whichever that is.
		type(register, R.id.verification_ET, "000000".equals(server.lastCode(PHONE)) ? "111111" : "000000");
		register.findViewById(R.id.register_ok_TV).performClick();
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertNull(started(register));
	}

	@Test
	public void leavingTheCodeScreensStopsWatchingTheSms() throws Exception {
		Uri sms = Uri.parse("content://sms/");
		ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
		ActivityController<ForgotPasswordActivity> forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
		// While alive, each of the two screens keeps one observer on the SMS URI.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(sms).size());
		register.get().findViewById(R.id.back).performClick();
		register.pause().stop().destroy();
		forgot.get().findViewById(R.id.back).performClick();
		forgot.pause().stop().destroy();
		// After back and destroy, neither screen leaves an observer behind.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(sms).size());
	}

	@Test
	public void aReplyThatIsNoJsonClosesTheDialogWithAMessage() throws Exception {
		// Port 0 lets the system pick a free port, and the page always answers 200 with HTML, so
		// only the body fails as JSON.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", x -> {
			byte[] body = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		page.start();
		// Points the app at this page for the requests below.
		AppConfig.SERVER_URL = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
		try {
			RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
			type(register, R.id.mobile_ET, PHONE);
			type(register, R.id.password_ET, "secret1");
			type(register, R.id.confirm_password_ET, "secret1");
			type(register, R.id.verification_ET, "123456");
			register.findViewById(R.id.register_ok_TV).performClick();
			// A progress dialog is shown while the request is out.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			waitFor(() -> "网络异常,请检查网络状况".equals(lastToast()));
			// The failed parse must also dismiss that dialog.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Stops the page even when an assertion fails.
			page.stop(0);
		}
	}

	@Test
	public void forgotPasswordSetsTheNewPasswordAndLogsIn() throws Exception {
		registerAndLogin(PHONE, "old111");
		final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(forgot, R.id.mobile_ET, PHONE);
		forgot.findViewById(R.id.verification_TV).performClick();
		// Waits only for the code to exist on the server, then types it as the user would.
		waitFor(() -> server.lastCode(PHONE) != null);
		type(forgot, R.id.verification_ET, server.lastCode(PHONE));
		type(forgot, R.id.password_ET, "new222");
		type(forgot, R.id.confirm_password_ET, "new222");
		forgot.findViewById(R.id.register_ok_TV).performClick();
		waitFor(() -> started(forgot) != null);
		assertEquals(MainActivity.class.getName(), startedClass(forgot));
		assertEquals("密码修改成功", lastToast());
		// The old password must now fail with status 1 and the new one succeed with 0, both read
		// here as strings.
		assertEquals("1", call("Login", "mobile", PHONE, "passwd", "old111").getString("status"));
		assertEquals("0", call("Login", "mobile", PHONE, "passwd", "new222").getString("status"));
	}

	@Test
	public void changingThePasswordLogsOutAndAWrongOldOneIsRefused() throws Exception {
		loginAs(PHONE);
		Robolectric.buildActivity(SystemSettingsActivity.class).setup();
		final ModifyPasswdActivity modify = Robolectric.buildActivity(ModifyPasswdActivity.class).setup().get();
		type(modify, R.id.now_password_ET, "bad");
		type(modify, R.id.new_password_ET, "new222");
		type(modify, R.id.confirm_password_ET, "new222");
		modify.findViewById(R.id.modify_ok_TV).performClick();
		// A wrong current password is refused by the server and shown as a toast.
		waitFor(() -> "原密码错误".equals(lastToast()));

		type(modify, R.id.now_password_ET, "secret1");
		modify.findViewById(R.id.modify_ok_TV).performClick();
		waitFor(() -> started(modify) != null);
		// After a successful change the app opens login and has dropped the session token.
		assertEquals(LoginActivity.class.getName(), startedClass(modify));
		assertNull(pref("tokenid"));
		assertEquals("0", call("Login", "mobile", PHONE, "passwd", "new222").getString("status"));
	}

	@Test
	public void logoutForgetsTheSessionAndOpensLogin() throws Exception {
		loginAs(PHONE);
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		settings.findViewById(R.id.exit_TV).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the handling of the confirmed logout finish before the checks.
		settle();
		assertNull(pref("tokenid"));
		assertNull(pref("lastlogintime"));
		// Logout forgets the token and login time but keeps the phone number for the next login
		// screen.
		assertEquals(PHONE, pref("mobile"));
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(), startedClass(settings));
	}
}
