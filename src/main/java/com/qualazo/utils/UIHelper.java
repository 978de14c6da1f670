/*
 * Starts DownloadService with the url, title and target folder as Intent extras. Apps go to
 * /qualazo/apk/ on external storage, and audio goes to the mp3 folder that
 * FileUtil.checkFileExists looks in.
 */
package com.qualazo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.qualazo.AppConfig;
import com.qualazo.service.DownloadService;

public class UIHelper {
	/** 下载应用 */
	public static void startDownloadAppService(Context context, String url, String title) {
		startDownloadService(context, url, title,
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/qualazo/apk/");
	}

	/** 下载音频 */
	public static void startDownloadMp3Service(Context context, String url, String title) {
		startDownloadService(context, url, title, AppConfig.DEFAULT_SAVE_MP3_FILE_PATH);
	}

	private static void startDownloadService(Context context, String url, String title, String saveDir) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(DownloadService.EXTRA_URL, url);
		intent.putExtra(DownloadService.EXTRA_TITLE, title);
		intent.putExtra(DownloadService.EXTRA_DIR, saveDir);
		// Each call sends a new start request, and the service gets each one.
		context.startService(intent);
	}
}
