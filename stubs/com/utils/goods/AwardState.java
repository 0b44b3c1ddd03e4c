/*
 * Stand-in for the utility library's tally of points awarded for the store's free offers (no
 * registry serves it), kept in SharedPreferences.
 */
package com.utils.goods;

import android.content.Context;
import android.content.SharedPreferences;

public class AwardState {
	private static final String POINTS = "points";
	private final SharedPreferences prefs;

	private AwardState(Context context) {
		prefs = context.getSharedPreferences("awardState", Context.MODE_PRIVATE);
	}

	public static AwardState getInstance(Context context) {
		return new AwardState(context.getApplicationContext());
	}

	public int getPoints() {
		return prefs.getInt(POINTS, 0);
	}

	void addPoints(int points) {
		prefs.edit().putInt(POINTS, getPoints() + points).apply();
	}

	public void reset() {
		prefs.edit().remove(POINTS).apply();
	}
}
