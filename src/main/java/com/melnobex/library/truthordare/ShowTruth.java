/*
 * Shows a truth. It sets the ShowChallenge hooks to use the truth sound and title, and draws the
 * least used truth at the current dirtiness from the store. When none is found it uses a fallback
 * truth that is not counted in statistics.
 */
package com.melnobex.library.truthordare;

import com.mangoes.truthordare.R;

public class ShowTruth extends ShowChallenge {
	@Override
	protected void prepare() {
		// Every cell of the table holds the truth sound, so each row and dirtiness plays the same
		// sound.
		challengeSounds = SoundEffects.instance.soundTable(SoundEffects.instance.truthSound);
	}

	@Override
	protected void loadViews() {
		setTitle(R.string.truth);
	}

	@Override
	protected boolean markUsed(Challenge challenge) {
		return challenge.id == 0;
	}

	@Override
	protected Challenge findChallenge() {
		// Passing myChallengesOnly limits the search to rows flagged custom; no match gives null,
		// which the fallback can replace.
		return app.challengeStore.findLeastUsed(TruthChallenge.getCategory(), dirtiness, app.myChallengesOnly);
	}

	@Override
	protected Challenge findFallbackChallenge() {
		// Id 0 marks a challenge that has no database row, so a last-used stamp cannot change any
		// row.
		Challenge challenge = new TruthChallenge(0, getString(R.string.fallbackTruth));
		challenge.skipStats = true;
		return challenge;
	}

	@Override
	protected Challenge buildChallenge() {
		// A blank truth with id 0, not stored in the database.
		return new TruthChallenge(0, "");
	}
}
