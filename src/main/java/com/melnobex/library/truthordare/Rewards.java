/*
 * Grants named rewards once each. Each reward is a flag in the "rewards" preferences file, and a
 * toast is shown only on the first grant.
 */
package com.melnobex.library.truthordare;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Rewards that are granted once each, kept in preferences.
 */
public class Rewards {
	private static final Rewards instance = new Rewards();

	public static Rewards getInstance() {
		return instance;
	}

	public void grantReward(Context context, String name, int messageId) {
		grantReward(context, name, context.getString(messageId));
	}

	/**
	 * Grants the named reward and shows its message, unless it was granted before.
	 */
	public void grantReward(Context context, String name, String message) {
		SharedPreferences prefs = context.getSharedPreferences("rewards", Context.MODE_PRIVATE);
		// A name never granted reads as false; once set it stays true, so later calls show
		// nothing.
		if (!prefs.getBoolean(name, false)) {
			// apply writes in the background, and the in-memory value is already true for a call
			// made straight after.
			prefs.edit().putBoolean(name, true).apply();
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
