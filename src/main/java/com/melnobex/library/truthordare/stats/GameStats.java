/*
 * Counts challenges played, process-wide, as one int under the key "challengesPlayed" in the
 * private "stats" preferences file. init must run before getInstance, which returns null until
 * then. Each increment reads the stored value and writes it plus one with apply(), so the change
 * is visible at once and reaches disk later.
 */
package com.melnobex.library.truthordare.stats;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the challenges played, kept in SharedPreferences.
 */
public class GameStats {
	private static final String CHALLENGES_PLAYED = "challengesPlayed";
	private static GameStats instance;

	private final SharedPreferences prefs;

	private GameStats(Context context) {
		prefs = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		instance = new GameStats(context);
	}

	public static GameStats getInstance() {
		return instance;
	}

	public int getChallengesPlayed() {
		return prefs.getInt(CHALLENGES_PLAYED, 0);
	}

	public void incrementChallengesPlayed() {
		prefs.edit().putInt(CHALLENGES_PLAYED, getChallengesPlayed() + 1).apply();
	}
}
