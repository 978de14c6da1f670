/*
 * Keeps a context and a URL and passes both to UIHelper, to start either the app download service
 * or the MP3 download service under a fixed label.
 */
package com.qualazo.utils;

import android.content.Context;

public class DownloadManager {

	private boolean isShow = false;
	private Context context;
	private String url;

	public DownloadManager(Context context, boolean isShow, String url) {
		this.context = context;
		this.isShow = isShow;
		this.url = url;
	}

	public void downloadResources() {
		UIHelper.startDownloadAppService(context, url, "测试中");
	}

	// mp3文件
	public void downloadMp3Resources() {
		UIHelper.startDownloadMp3Service(context, url, "测试中");

	}


}
