/*
 * Gives the game's screens two shared helpers: tinting the window for the current player's gender,
 * and refreshing purchase-derived application state through PurchaseSync.
 */
package com.melnobex.library.truthordare;

import android.app.Activity;

import com.mangoes.truthordare.R;
import com.melnobex.library.truthordare.store.PurchaseSync;

public class BaseActivity extends Activity {
	/**
	 * Colours the window for the player: a boy's colour for gender 1, else a girl's.
	 */
	protected void applyPlayerTheme(int gender) {
		getWindow().setBackgroundDrawableResource(gender == Player.MALE ? R.color.boy : R.color.girl);
	}

	/**
	 * Brings what the application derives from the store's purchases up to date.
	 */
	protected void refreshState() {
		// The cast only works while the manifest's application class is TruthOrDareApplication.
		PurchaseSync.sync((TruthOrDareApplication) getApplication());
	}
}
