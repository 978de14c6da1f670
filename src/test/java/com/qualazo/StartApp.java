/*
 * Resolves the launcher activity from the package's launch intent, drives it through its lifecycle
 * with Robolectric, draws the whole window into a bitmap and writes that bitmap as a PNG. Native
 * graphics mode is what makes the drawing produce real pixels.
 */
package com.qualazo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher activity, talking to the
 * server at -Dqualazo.server (default http://127.0.0.1:8080/), and saves a picture of the first
 * screen as target/first-screen.png. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Null when the manifest declares no launcher activity, which would then fail on the next
		// line.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start and resume up to a visible window, so the decor view has been
		// laid out and has a size before it is measured below.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		// createBitmap throws if the width or height is zero, so this depends on the layout done
		// by setup().
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, so the file lands under the working directory; if the target folder is
		// missing, the stream fails to open.
		File out = new File("target/first-screen.png");
		FileOutputStream stream = new FileOutputStream(out);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("first screen of " + launcher.getSimpleName() + " (server " + AppConfig.SERVER_URL
				+ ") saved to " + out.getAbsolutePath());
	}
}
