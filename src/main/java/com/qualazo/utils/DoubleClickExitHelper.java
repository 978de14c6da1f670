/*
 * Turns two Back presses into an app exit. onKeyDown takes the activity's key events: the first
 * Back arms a flag, shows a toast and posts a timer. A second Back before the timer runs exits
 * through AppManager and finishes the activity; otherwise the timer disarms the flag.
 */
package com.qualazo.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.qualazo.AppManager;

/**
 * Back once shows a toast; Back again within two seconds closes the app.
 */
public class DoubleClickExitHelper {
	private static final long INTERVAL = 2000;
	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean isOnKeyBacking;
	private Toast backToast;

	/**
	 * Runs on the main thread INTERVAL ms after the first press, ending the window and hiding the
	 * toast.
	 */
	private final Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isOnKeyBacking = false;
			if (backToast != null) {
				backToast.cancel();
			}
		}
	};

	public DoubleClickExitHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys return false so the caller handles them as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (isOnKeyBacking) {
			// The pending timer is dropped so it can't run after the exit.
			handler.removeCallbacks(onBackTimeRunnable);
			if (backToast != null) {
				backToast.cancel();
			}
			AppManager.getAppManager().AppExit();
			activity.finish();
			return true;
		}
		isOnKeyBacking = true;
		backToast = Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT);
		backToast.show();
		handler.postDelayed(onBackTimeRunnable, INTERVAL);
		return true;
	}
}
