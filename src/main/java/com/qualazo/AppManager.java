/*
 * Keeps a stack of open activities in the order they were added, without duplicates, so the newest
 * one can be looked up and all of them closed at once.
 */
package com.qualazo;

import java.util.Stack;

import android.app.Activity;

/**
 * The stack of the app's open screens.
 */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();
	/** The running MainActivity, used as a Context where no screen is at hand. */
	public static Activity mainActivity;

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** 当前界面 (the last one opened) */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 关闭所有打开的界面 */
	public void AppExit() {
		// Pops the newest activity first and finishes each one that is not already finishing,
		// leaving the stack empty.
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
