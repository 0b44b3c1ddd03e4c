/*
 * Wraps device checks and picture storage for taking photos: whether a camera and a handling app
 * exist, and whether external storage is mounted. It also creates a new JPEG file under the public
 * pictures folder and asks the media scanner to list saved files in the gallery.
 */
package com.melnobex.library.truthordare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The camera and the pictures folder.
 */
public class MediaStorage {
	private static final MediaStorage instance = new MediaStorage();

	public static MediaStorage getInstance() {
		return instance;
	}

	public static boolean hasCamera(Context context) {
		// FEATURE_CAMERA_ANY is true for either a front or a back camera.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	public boolean isIntentAvailable(Context context, String action) {
		// MATCH_DEFAULT_ONLY counts only activities that can answer an implicit intent; an empty
		// list means no app can handle the action.
		return !context.getPackageManager().queryIntentActivities(new Intent(action),
				PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A new JPEG file in the folder appName under the public pictures folder.
	 */
	public File createImageFile(String appName) throws IOException {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
		// mkdirs also makes missing parents; failing to make the folder throws before any file is
		// written.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Unable to create " + folder);
		}
		// createTempFile puts a unique number between the prefix and ".jpg" and creates the empty
		// file, so two calls in the same millisecond still get different files.
		return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", folder);
	}

	/**
	 * Asks the media scanner to add the file to the gallery.
	 */
	public void addToGallery(Context context, String path) {
		// The scanner reads the file at the given path, so the picture should be written before
		// this is called.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}
}
