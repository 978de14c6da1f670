package com.qualazo;

import android.os.Environment;

/**
 * Where the app's server is and where it keeps its files. The server address is a setting: the
 * system property "qualazo.server" when given, else the server on this machine.
 */
public class AppConfig {
	/** 服务器地址 */
	public static String SERVER_URL = System.getProperty("qualazo.server", "http://127.0.0.1:8080/");
	/** 学习音频的本地缓存目录 */
	public static final String DEFAULT_SAVE_MP3_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/qualazo/mp3/";
}
