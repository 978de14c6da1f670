/*
 * Downloads one file per intent on the IntentService worker thread. It reads the url and dir
 * extras and streams the body into dir under the url's last path segment. It broadcasts
 * ACTION_PROGRESS as the percentage changes and always ends with ACTION_DONE.
 */
package com.qualazo.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.IntentService;
import android.content.Intent;

/**
 * Downloads a url into a folder on storage and broadcasts its progress in percent (the app
 * market's receiver moves the row's progress button by it); at the end it broadcasts App_Down.
 */
public class DownloadService extends IntentService {
	public static final String EXTRA_URL = "url", EXTRA_TITLE = "title", EXTRA_DIR = "dir";
	public static final String ACTION_DONE = "android.intent.action.App_Down";
	public static final String ACTION_PROGRESS = "android.intent.action.App_Down_Progrss";

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra(EXTRA_URL);
		File dir = new File(intent.getStringExtra(EXTRA_DIR));
		dir.mkdirs();
		// The file name is the text after the last '/', so a url ending in /files/app.apk is saved
		// as app.apk.
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		boolean ok = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int n, lastPercent = -1;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// total is -1 when the length is unknown, which gives 0. Otherwise 81920 of 163840
				// bytes gives 50. Using a long keeps done*100 from overflowing.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				// A broadcast goes out only when the percent changes, so there are at most about
				// 101 progress intents.
				if (percent != lastPercent) {
					sendProgress(lastPercent = percent);
				}
			}
			out.close();
			in.close();
			sendProgress(100);
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
			// A failure removes the partial file, and the "file" extra is then null.
			file.delete();
		}
		Intent done = new Intent(ACTION_DONE);
		done.putExtra("file", ok ? file.getAbsolutePath() : null);
		sendBroadcast(done);
	}

	private void sendProgress(int percent) {
		Intent progress = new Intent(ACTION_PROGRESS);
		// The percent is sent as a string, keyed by the action name itself.
		progress.putExtra(ACTION_PROGRESS, String.valueOf(percent));
		sendBroadcast(progress);
	}
}
