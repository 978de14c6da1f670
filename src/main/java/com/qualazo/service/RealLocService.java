package com.qualazo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.qualazo.App;
import com.qualazo.AppManager;
import com.qualazo.api.ApiRequest;
import com.qualazo.datamodel.watch.status.BabyListRunStatus;
import com.qualazo.datamodel.watch.status.DeviceInfos;
import com.qualazo.utils.SystemTool;

import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * Polls the current watch's status on a private worker thread and reports the first device to a
 * single registered callback until exitRealLocMode is called.
 */
public class RealLocService extends Service {
    /**
     * Poll period in milliseconds: 5 * 60 * 1000 = 300000, so five minutes.
     */
    private long intervalTime=5*60*1000L;
	private int status;
	private RealLocCallback realLocCallback;
	private WorkThreadHanlder mHandler;

	private static final int START_REAL_LOC = 0;

	private static final int OBTAIN_REAL_LOC = 1;

	private static final int END_REAL_LOC = 2;

	@Override
	public IBinder onBind(Intent arg0) {
		KJLoger.debug("============RealLocService onBind============");
		return realLocBinder;
	}

	/**
	 * Each call starts a new HandlerThread and ends the one before. status is set before the first
	 * message so that getRealLoc's check passes.
	 */
	public void enterRealLocMode() {
		status = START_REAL_LOC;
		quitLoop();
		HandlerThread thread = new HandlerThread("realLocService");
		thread.start();
		if (realLocCallback != null) {
			realLocCallback.startRealLocMode();
		}
		mHandler = new WorkThreadHanlder(thread.getLooper());
		Message msg = new Message();
		msg.what = START_REAL_LOC;
		mHandler.sendMessage(msg);
	}

	/**
	 * Stopping sets the flag and ends the loop's thread. The loop sends no further message once it
	 * sees END_REAL_LOC at its next check.
	 */
	public void exitRealLocMode() {
		status = END_REAL_LOC;
		quitLoop();
		if (realLocCallback != null) {
			realLocCallback.exitRealLocMode();
		}
	}

	public class WorkThreadHanlder extends Handler {

		public WorkThreadHanlder(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// START reports the phone location and fetches at once. OBTAIN waits one interval
			// first.
			switch (msg.what) {
			case RealLocService.START_REAL_LOC:
				if (realLocCallback != null) {
					realLocCallback.postPhoneLocation();
				}
				getRealLoc(true, this);
				break;
			case RealLocService.OBTAIN_REAL_LOC:
				getRealLoc(false, this);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The check comes before the sleep and again after it: a loop that was ended or replaced
	 * during the wait sends nothing, and only the current loop goes on.
	 */
	private void getRealLoc(boolean isStart, final Handler handler) {
		if (status != END_REAL_LOC) {
			if (!isStart) {
				// 5分钟一次
				SystemClock.sleep(intervalTime);
			}
			if (status == END_REAL_LOC || handler != mHandler) {
				return;
			}
			String tokenid = SystemTool.getTokenId(AppManager
					.getAppManager().currentActivity());
            String device_ids= App.currentWatchId;
			App.addRequest(ApiRequest.getDeviceStatus(tokenid,device_ids,
					new Response.Listener<String>() {
						@Override
						public void onResponse(final String json) {
							
							OnOkgetDeviceStatus(json, handler);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// A failed request also schedules the next poll, so errors do not end
							// the loop.
							if (status != END_REAL_LOC && handler == mHandler) {
								Message msg = new Message();
								msg.what = OBTAIN_REAL_LOC;
								handler.sendMessage(msg);
							}
						}
					}), "GetDeviceStatus");
		}
	}

	private void OnOkgetDeviceStatus(String json, Handler handler) {
		if (status != END_REAL_LOC && handler == mHandler) {
			Gson gson = new Gson();
			BabyListRunStatus gsonObj = gson.fromJson(
					json, BabyListRunStatus.class);
			// Only the first device is reported. An empty list skips the callback but still
			// schedules the next poll.
			List<DeviceInfos> deviceInfos = gsonObj.getData().getDevice_infos();
			if (deviceInfos.size() > 0) {
				DeviceInfos deviceInfo = deviceInfos.get(0);
				if (realLocCallback != null) {
					realLocCallback.realLocation(deviceInfo);
				}
			}
			Message msg = new Message();
			msg.what = OBTAIN_REAL_LOC;
			handler.sendMessage(msg);
		}
	}

	/** Ends the current loop's thread once its message at hand is done. */
	private void quitLoop() {
		if (mHandler != null) {
			mHandler.getLooper().quit();
		}
	}

	public void registerCallback(RealLocCallback callback) {
		this.realLocCallback = callback;
	}

	public interface RealLocCallback {
		public void realLocation(DeviceInfos deviceInfos);

		public void startRealLocMode();

		public void exitRealLocMode();

		public void postPhoneLocation();
	}

	public void destroy() {
		// The callback is cleared first, so responses that arrive later do not reach it, and the
		// polling ends.
		this.realLocCallback = null;
		status = END_REAL_LOC;
		quitLoop();
		this.stopSelf();
	}

	IBinder realLocBinder = new RealLocBinder();

	public class RealLocBinder extends Binder {

		/**
		 * Lets a locally bound client call the service methods directly.
		 */
		public RealLocService getService() {
			return RealLocService.this;
		}

	}
}
