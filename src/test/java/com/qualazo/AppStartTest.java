/*
 * Follows a registered user from the launcher intent through the login screen into the main
 * screen, and checks that its content area opens on a LocFragment.
 */
package com.qualazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.qualazo.activities.LoginActivity;
import com.qualazo.fragments.LocFragment;

public class AppStartTest extends ServerTestBase {
	@Test
	public void registeredUserLogsInFromLauncherAndSeesTheLocationTab() throws Exception {
		registerAndLogin("13911112222", "secret1");
		Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.qualazo");
		// The package's launcher entry must be LoginActivity.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		((android.widget.EditText) login.findViewById(R.id.account)).setText("13911112222");
		((android.widget.EditText) login.findViewById(R.id.password)).setText("secret1");
		login.findViewById(R.id.login).performClick();
		// peekNextStartedActivity leaves the intent queued, so the same intent can be read again
		// below.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		// Login finishes itself once it has started the main screen.
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).peekNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Main is built from the very intent login started, extras included.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The fragment in fl_content right after start must be a LocFragment.
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		assertTrue(shown instanceof LocFragment);
	}
}
