/*
 * Refills the challenge table when it is empty and finishes at once without showing a layout. A
 * caller can ask whether a refill is needed before starting it.
 */
package com.melnobex.library.truthordare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Refills an empty challenge table from the data file, then finishes.
 */
public class RepopulateDB extends Activity {
	/**
	 * An intent for this screen when the challenge table is empty, else null.
	 */
	public static Intent createIntent(TruthOrDareApplication app) {
		// Returning null lets callers start this screen only when there is something to refill.
		return app.challengeStore.isEmpty() ? new Intent(app, RepopulateDB.class) : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChallengeStore store = ((TruthOrDareApplication) getApplication()).challengeStore;
		// Checked again here, since rows may have arrived after the intent was made; filling twice
		// would duplicate every challenge.
		if (store.isEmpty()) {
			store.fill(store.getWritableDatabase());
		}
		finish();
	}
}
