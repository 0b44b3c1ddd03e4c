/*
 * Loads the game's sound clips into one SoundPool when built. It plays them by id, optionally at a
 * pitch tied to a value, and only while the application's sound setting is on. It also builds the
 * sound tables the challenge screens use.
 */
package com.melnobex.library.truthordare;

import android.media.AudioManager;
import android.media.SoundPool;

import com.mangoes.truthordare.R;

import java.util.Arrays;

/**
 * The game's sounds, played while sound is on.
 */
public class SoundEffects {
	/**
	 * Set by the application's onCreate; it stays null until then.
	 */
	public static SoundEffects instance;

	/**
	 * These are the ids SoundPool.load returns, to be passed to play; loading runs in the
	 * background, so a clip played straight after start-up may not sound.
	 */
	public final int scoreSound;
	public final int winSound;
	public final int tieSound;
	public final int turnSound;
	public final int resultSound;
	public final int forfeitSound;
	public final int disabledSound;
	public final int truthSound;
	public final int dareSound;

	private final TruthOrDareApplication app;
	/**
	 * At most four sounds play at once on the music stream.
	 */
	private final SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

	public SoundEffects(TruthOrDareApplication app) {
		this.app = app;
		scoreSound = pool.load(app, R.raw.score, 1);
		winSound = pool.load(app, R.raw.win, 1);
		tieSound = pool.load(app, R.raw.tie, 1);
		turnSound = pool.load(app, R.raw.turn, 1);
		resultSound = pool.load(app, R.raw.result, 1);
		forfeitSound = pool.load(app, R.raw.forfeit, 1);
		disabledSound = pool.load(app, R.raw.disabled, 1);
		truthSound = pool.load(app, R.raw.truth, 1);
		dareSound = pool.load(app, R.raw.dare, 1);
	}

	public void play(int soundId) {
		playAtRate(soundId, 1f);
	}

	/**
	 * Plays the sound higher for a higher value: 1 at half speed up to 5 and more at double.
	 */
	public void playWithValue(int soundId, int value) {
		// The rate is 0.5 + (value − 1) × 0.375, clamped: value 1 gives 0.5, 3 gives 1.25, 5 gives
		// 2.0, and 0 or below stays at 0.5.
		playAtRate(soundId, Math.max(0.5f, Math.min(2f, 0.5f + (value - 1) * 0.375f)));
	}

	private void playAtRate(int soundId, float rate) {
		// soundOn is read on every call, so changing the setting takes effect at once.
		if (app.soundOn) {
			// Full volume on both channels, priority 1, no loop.
			pool.play(soundId, 1f, 1f, 1, 0, rate);
		}
	}

	/**
	 * The table of ShowChallenge.challengeSounds for one sound: rows 0 to 2 and a column for each
	 * dirtiness from 0 to 5.
	 */
	public int[][] soundTable(int soundId) {
		// Three rows by six columns, so dirtiness 0 to 5 index it directly.
		int[][] table = new int[3][6];
		for (int[] row : table) {
			Arrays.fill(row, soundId);
		}
		return table;
	}
}
