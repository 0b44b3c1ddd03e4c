/*
 * Tests that challenge stats reach the local Parse server: a change counts a skip on the challenge
 * left behind, and Done counts a play. statsFor first saves a ChallengeStats object for the
 * challenge's id, since counts land only on an existing object. awaitStats lets the background
 * updates finish before fetch reads the server's values.
 */
package com.melnobex.library.truthordare;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mangoes.truthordare.R;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StatsTest extends GameTest {
	private ShowTruth truth() {
		return Robolectric.buildActivity(ShowTruth.class, new Intent().putExtra("name", "Tom")).setup().get();
	}

	private static ParseObject statsFor(Challenge challenge) throws Exception {
		ParseObject stats = new ParseObject("ChallengeStats");
		// The id is stored as an int, so a long above the int range would be truncated.
		stats.put("challengeId", (int) challenge.id);
		stats.save();
		return stats;
	}

	@Test
	public void changeCountsASkipAndDoneAPlayOnTheServer() throws Exception {
		app.keepScore = false;
		start("Tom", 1, "Ann", 2);
		ShowTruth truth = truth();
		ParseObject skipped = statsFor(truth.challenge);
		truth.findViewById(R.id.btnChangeChallenge).performClick();
		// the challenge now shown has no stats object: its play changes nothing
		truth.findViewById(R.id.doneLayout).performClick();
		awaitStats();
		skipped.fetch();
		// The challenge that was changed away has one skip and no plays.
		assertEquals(1, skipped.getInt("enNumSkips"));
		assertEquals(0, skipped.getInt("enNumPlays"));

		truth = truth();
		ParseObject played = statsFor(truth.challenge);
		truth.findViewById(R.id.doneLayout).performClick();
		awaitStats();
		played.fetch();
		assertEquals(1, played.getInt("enNumPlays"));
	}
}
