/*
 * Copies the application's settings fields to and from the "settings" preferences file. init loads
 * them once at start-up, and savePreferences writes all of them back after a change. The keys must
 * match in both methods.
 */
package com.melnobex.library.truthordare.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnobex.library.truthordare.TruthOrDareApplication;

/**
 * Loads the application's settings from SharedPreferences and saves them back.
 */
public class PreferencesManager {
	/**
	 * Null until init runs, so getInstance must not be used before the application's onCreate.
	 */
	private static PreferencesManager instance;

	private final TruthOrDareApplication app;
	private final SharedPreferences prefs;

	private PreferencesManager(TruthOrDareApplication app) {
		this.app = app;
		this.prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Creates the manager for the application and loads its settings.
	 */
	public static void init(TruthOrDareApplication app) {
		instance = new PreferencesManager(app);
		// Loads right away, so the fields hold the saved values before init returns.
		instance.loadPreferences();
	}

	public static PreferencesManager getInstance() {
		return instance;
	}

	private void loadPreferences() {
		// Each field's current value is the default, so keys never saved keep the application's
		// initial values.
		app.keepScore = prefs.getBoolean("keepScore", app.keepScore);
		app.soundOn = prefs.getBoolean("soundOn", app.soundOn);
		app.changeChallengeEnabled = prefs.getBoolean("changeChallengeEnabled", app.changeChallengeEnabled);
		app.spinBottle = prefs.getBoolean("spinBottle", app.spinBottle);
		app.randomTurns = prefs.getBoolean("randomTurns", app.randomTurns);
		app.myChallengesOnly = prefs.getBoolean("myChallengesOnly", app.myChallengesOnly);
		app.cleanOn = prefs.getBoolean("cleanOn", app.cleanOn);
		app.dirtyOn = prefs.getBoolean("dirtyOn", app.dirtyOn);
		app.superDirtyOn = prefs.getBoolean("superDirtyOn", app.superDirtyOn);
		app.pushEnabled = prefs.getBoolean("pushEnabled", app.pushEnabled);
		app.ttsEnabled = prefs.getBoolean("ttsEnabled", app.ttsEnabled);
		app.daresPerLevel = prefs.getInt("daresPerLevel", app.daresPerLevel);
		app.autoTruthThreshold = prefs.getInt("autoTruthThreshold", app.autoTruthThreshold);
		app.chooseMode = prefs.getInt("chooseMode", app.chooseMode);
		app.rewardLevel = prefs.getInt("rewardLevel", app.rewardLevel);
	}

	public void savePreferences() {
		// Every setting is written in one editor, and apply saves it to disk in the background.
		prefs.edit()
				.putBoolean("keepScore", app.keepScore)
				.putBoolean("soundOn", app.soundOn)
				.putBoolean("changeChallengeEnabled", app.changeChallengeEnabled)
				.putBoolean("spinBottle", app.spinBottle)
				.putBoolean("randomTurns", app.randomTurns)
				.putBoolean("myChallengesOnly", app.myChallengesOnly)
				.putBoolean("cleanOn", app.cleanOn)
				.putBoolean("dirtyOn", app.dirtyOn)
				.putBoolean("superDirtyOn", app.superDirtyOn)
				.putBoolean("pushEnabled", app.pushEnabled)
				.putBoolean("ttsEnabled", app.ttsEnabled)
				.putInt("daresPerLevel", app.daresPerLevel)
				.putInt("autoTruthThreshold", app.autoTruthThreshold)
				.putInt("chooseMode", app.chooseMode)
				.putInt("rewardLevel", app.rewardLevel)
				.apply();
	}
}
