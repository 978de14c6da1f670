/*
 * File helpers: a name's extension, emptying a directory tree, and a lookup in the audio cache
 * directory.
 */
package com.qualazo.utils;

import java.io.File;

import com.qualazo.AppConfig;

public class FileUtil {
	/** 文件扩展名, without the dot; "" when there is none */
	public static String getFileFormat(String fileName) {
		if (StringUtils.isEmpty(fileName)) {
			return "";
		}
		int point = fileName.lastIndexOf('.');
		int slash = fileName.lastIndexOf('/');
		// The dot counts only after the last slash: "a/b.mp3" gives "mp3", "v1.0/readme" gives ""
		// and "name." gives "".
		return point > slash ? fileName.substring(point + 1) : "";
	}

	/** 清空目录下的文件 */
	public static void clearFileWithPath(String filePath) {
		File[] files = new File(filePath).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subdirectories are emptied first, because File.delete fails on a non-empty
				// directory; the top directory itself stays.
				clearFileWithPath(f.getAbsolutePath());
			}
			f.delete();
		}
	}

	/** 音频缓存目录中是否已有此文件 */
	public static boolean checkFileExists(String fileName) {
		return new File(AppConfig.DEFAULT_SAVE_MP3_FILE_PATH + fileName).exists();
	}
}
