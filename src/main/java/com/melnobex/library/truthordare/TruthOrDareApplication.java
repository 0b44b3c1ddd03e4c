/*
 * Holds the state that every screen shares for as long as the process lives. On creation it loads
 * the saved settings into its fields, opens the challenge database, loads the sounds, brings
 * purchase state up to date and sets up Parse. Screens then read and change the settings, round
 * counters and shared objects directly. It also decides at the end of each challenge whether the
 * round or the game is over.
 */
package com.melnobex.library.truthordare;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.mangoes.truthordare.R;
import com.melnobex.library.truthordare.prefs.PreferencesManager;
import com.melnobex.library.truthordare.stats.GameStats;
import com.melnobex.library.truthordare.store.PurchaseSync;
import com.parse.Parse;

/**
 * Holds the settings, the game state and the parts that the screens share.
 */
public class TruthOrDareApplication extends Application {
	// settings, loaded and saved by PreferencesManager
	public boolean keepScore = true;
	/**
	 * The values given here are used only when preferences hold no saved value, since
	 * PreferencesManager reads them as its defaults.
	 */
	public boolean soundOn = true;
	public boolean changeChallengeEnabled = true;
	public boolean spinBottle;
	public boolean randomTurns;
	public boolean myChallengesOnly;
	public boolean cleanOn;
	public boolean dirtyOn;
	public boolean superDirtyOn;
	public boolean pushEnabled;
	public boolean ttsEnabled;
	public int daresPerLevel;
	public int autoTruthThreshold;
	// 1: truths only, 2: dares only, otherwise both
	public int chooseMode;
	public int rewardLevel;
	/**
	 * Not saved by PreferencesManager, so it resets to these values on every launch.
	 */
	public int[] scoreOptions = {1, 2, 3, 4, 5};

	// game state
	public int roundNumber;
	public int gamesCompleted;
	public int dirtinessPromptCount;
	public boolean settingsLogged;
	// derived from the purchases by PurchaseSync
	public boolean hasPurchases;

	public TextToSpeech tts;
	/**
	 * Stays IS_NOT_INIT until TtsHelper's engine finishes starting.
	 */
	public TtsHelper.State ttsState = TtsHelper.State.IS_NOT_INIT;
	public ChallengeStore challengeStore;
	/**
	 * A single level shared across games, since nothing here makes a new one.
	 */
	private final Dirtiness dirtiness = new Dirtiness();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, so the settings are loaded before anything below reads soundOn or the
		// other fields.
		PreferencesManager.init(this);
		GameStats.init(this);
		challengeStore = new ChallengeStore(this);
		SoundEffects.instance = new SoundEffects(this);
		// Sets hasPurchases, so shouldShowAds is correct from launch.
		PurchaseSync.sync(this);
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
	}

	public Dirtiness getDirtiness() {
		return dirtiness;
	}

	public Toast makeToast(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public Toast makeToast(Context context, int textId, int duration) {
		return Toast.makeText(context, textId, duration);
	}

	/**
	 * Called when a challenge ends. RESULT_OK while someone has not been picked this round; once
	 * everyone has, the round number goes up and the result is 15 at game over, else 13.
	 */
	public int getResultCode() {
		for (Player player : PlayerStore.instance.getPlayers()) {
			if (!player.picked) {
				return Activity.RESULT_OK;
			}
		}
		// Each call made after everyone is picked adds another round, so it should be called once
		// per finished challenge; the picked flags are not cleared here.
		roundNumber++;
		// With an empty roster the loop finds nobody unpicked, so the round still advances.
		return Scoreboard.isGameOver(this) ? 15 : 13;
	}

	public void endGame() {
		// Resets only the round count and scores; picked flags and dirtiness keep their values.
		roundNumber = 0;
		Scoreboard.resetScores(this);
	}

	public boolean shouldShowAds() {
		return !hasPurchases;
	}

	public boolean isNewUser(int challengesPlayed) {
		// True while the player has played fewer than the given number of challenges; with 5, four
		// plays count as new and five do not.
		return GameStats.getInstance().getChallengesPlayed() < challengesPlayed;
	}
}
