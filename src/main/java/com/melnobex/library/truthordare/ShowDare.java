/*
 * Shows a dare. It sets the ShowChallenge hooks to use the dare sound and title, and draws the
 * least used dare at the current dirtiness from the store. When none is found it uses a fallback
 * dare that is not counted in statistics.
 */
package com.melnobex.library.truthordare;

import com.mangoes.truthordare.R;

public class ShowDare extends ShowChallenge {
	@Override
	protected void prepare() {
		// Every cell of the table holds the dare sound, so each row and dirtiness plays the same
		// sound.
		challengeSounds = SoundEffects.instance.soundTable(SoundEffects.instance.dareSound);
	}

	@Override
	protected void loadViews() {
		setTitle(R.string.dare);
	}

	@Override
	protected boolean markUsed(Challenge challenge) {
		return challenge.id == 0;
	}

	@Override
	protected Challenge findChallenge() {
		// Passing myChallengesOnly limits the search to rows flagged custom; no match gives null,
		// which the fallback can replace.
		return app.challengeStore.findLeastUsed(DareChallenge.getCategory(), dirtiness, app.myChallengesOnly);
	}

	@Override
	protected Challenge findFallbackChallenge() {
		// Id 0 marks a challenge that has no database row, so a last-used stamp cannot change any
		// row.
		Challenge challenge = new DareChallenge(0, getString(R.string.fallbackDare));
		challenge.skipStats = true;
		return challenge;
	}

	@Override
	protected Challenge buildChallenge() {
		// A blank dare with id 0, not stored in the database.
		return new DareChallenge(0, "");
	}
}
