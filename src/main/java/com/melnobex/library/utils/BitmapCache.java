/*
 * One shared map from resource id to bitmap, created with the class. get returns null for an id
 * never put, and put replaces any earlier bitmap for that id; there is no removal.
 */
package com.melnobex.library.utils;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Decoded bitmaps by resource id.
 */
public class BitmapCache {
	private static final BitmapCache instance = new BitmapCache();
	private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

	public static BitmapCache getInstance() {
		return instance;
	}

	public Bitmap get(int resourceId) {
		return bitmaps.get(resourceId);
	}

	public void put(int resourceId, Bitmap bitmap) {
		bitmaps.put(resourceId, bitmap);
	}
}
