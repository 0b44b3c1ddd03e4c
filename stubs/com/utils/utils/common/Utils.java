/*
 * Stand-in for the utility library's static helpers (no registry serves it): fonts from assets,
 * scaled bitmaps and logging.
 */
package com.utils.utils.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

public class Utils {
	/**
	 * Sets the typeface of the asset font whose path is the string stringId.
	 */
	public static void setFont(Context context, TextView view, int stringId) {
		view.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(stringId)));
	}

	/**
	 * Decodes the resource at the given size. Scaling keeps exact pixel colours (no filtering).
	 */
	public static Bitmap decodeScaledBitmap(Resources resources, int id, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(resources, id, options);
		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
