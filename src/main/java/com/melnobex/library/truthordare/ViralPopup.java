/*
 * Shows the invite-friends screen. A static flag lets callers show it at most once per process.
 */
package com.melnobex.library.truthordare;

import android.app.Activity;
import android.os.Bundle;

import com.mangoes.truthordare.R;

/**
 * Asks the players to tell their friends about the game; shown once while the app runs.
 */
public class ViralPopup extends Activity {
	/**
	 * Static, so it resets when the process restarts; onCreate does not set it, so callers must
	 * call markShown.
	 */
	static boolean shown;

	public static boolean shouldShow() {
		return !shown;
	}

	public static void markShown() {
		shown = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viralpopup);
	}
}
