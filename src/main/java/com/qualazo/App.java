/*
 * Holds process-wide state for the screens: the Volley queue every request goes through, the bound
 * watch list and current selection, and a settings reader. onCreate must have run before
 * addRequest, cancelAllRequests or get is called, since they use the queue and the instance it
 * sets.
 */
package com.qualazo;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qualazo.datamodel.watch.BabyList;

/**
 * The application: the state the screens share and the one Volley queue.
 */
public class App extends Application {
	private static App instance;
	private static RequestQueue requestQueue;

	/** 用户绑定的手表 */
	public static List<BabyList> babyListInfo = new ArrayList<BabyList>();
	/** 当前选中的手表 */
	public static BabyList currentWatch;
	public static String currentWatchId;
	/** "1": the user is the current watch's admin */
	public static String isAdmin;
	public static boolean isHaveBindWatch;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		requestQueue = Volley.newRequestQueue(this);
		// The guard makes ImageLoader get configured only once per process.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/**
	 * The tag groups requests so that cancelAllRequests with the same tag drops all of them; for
	 * example, EditBabyWatch tags its save with "EditDeviceUserinfo".
	 */
	public static void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		requestQueue.add(request);
	}

	public static void cancelAllRequests(Object tag) {
		requestQueue.cancelAll(tag);
	}

	/** 读取应用设置 */
	public static boolean get(String key, boolean defValue) {
		return instance.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	/** 关闭所有界面 */
	public static void exit() {
		AppManager.getAppManager().AppExit();
	}
}
