/*
 * Starts the camera or album activity for a picture, and helps turn the returned uri into a path,
 * a thumbnail or a deletion. The camera target is remembered in imageUriFromCamera, so the handler
 * for request 5001 reads the picture from there rather than from the result Intent.
 */
package com.qualazo.utils;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * Takes a picture with the camera (request 5001) or picks one from the album (request 5002), and
 * the path and thumbnail helpers that the picture screens use.
 */
public class ImageUtils {
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 5001;
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 5002;
	public final static String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/qualazo/Portrait/";
	/** Where the camera writes its last picture. */
	public static Uri imageUriFromCamera;

	public static void pickImageFromCamera(Activity activity) {
		File dir = new File(FILE_SAVEPATH);
		dir.mkdirs();
		// A millisecond timestamp in the name keeps each shot from overwriting the last; mkdirs
		// above makes the folder, and its result is ignored when the folder already exists.
		imageUriFromCamera = Uri.fromFile(new File(dir, "camera_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	public static void pickImageFromAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	/** The path of a file:// uri, or "" for any other. */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return "";
	}

	/** The path that the media store gives for a content uri. */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		// Stays "" when the provider gives no cursor or no row; getColumnIndexOrThrow throws if
		// the DATA column is absent.
		String path = "";
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		// Decodes the whole image, then scales it to exactly w by h, so the aspect ratio is not
		// kept; gives null when the file can't be decoded.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	public static void deleteImageUri(Context context, Uri uri) {
		if (uri == null) {
			return;
		}
		// file uris are deleted on disk, any other through the content resolver.
		if ("file".equals(uri.getScheme())) {
			new File(uri.getPath()).delete();
		} else {
			context.getContentResolver().delete(uri, null, null);
		}
	}
}
