/*
 * Loads the game's typeface from the asset whose path is given by a string resource.
 */
package com.melnobex.library.truthordare;

import android.content.Context;
import android.graphics.Typeface;

import com.mangoes.truthordare.R;

public class FontLoader {
	/**
	 * The typeface of the asset that R.string.font names.
	 */
	public static Typeface load(Context context) {
		return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
	}
}
