/*
 * Robolectric tests of the challenge screens and the challenge database. They reach ShowTruth or
 * ShowDare through GameTest's start and challenge helpers, then check the shown text, name
 * filling, the cost of changes and forfeits, least-recently-used selection and the empty-database
 * fallback. The two private queries read a challenge's row back by id, so the checks see what the
 * store holds rather than the object in memory.
 */
package com.melnobex.library.truthordare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;

import com.mangoes.truthordare.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

public class ChallengeTest extends GameTest {
	/**
	 * Reads last_used straight from the row with the challenge's id; longForQuery throws when no
	 * row matches.
	 */
	private long lastUsed(Challenge challenge) {
		return DatabaseUtils.longForQuery(app.challengeStore.getReadableDatabase(),
				"SELECT last_used FROM challenges WHERE id = ?", new String[] {String.valueOf(challenge.id)});
	}

	/**
	 * The same query for the dirtiness column.
	 */
	private long dirtiness(Challenge challenge) {
		return DatabaseUtils.longForQuery(app.challengeStore.getReadableDatabase(),
				"SELECT dirtiness FROM challenges WHERE id = ?", new String[] {String.valueOf(challenge.id)});
	}

	@Test
	public void redHalfOpensATruthFilledWithTheOtherPlayersName() {
		ShowTruth truth = challenge(start("Tom", 1, "Ann", 2), ShowTruth.class);
		assertEquals("Tom", text(truth, R.id.txtName));
		assertEquals("Truth", truth.getTitle().toString());
		String shown = text(truth, R.id.lblChallenge);
		assertEquals(truth.challenge.text, shown);
		// The stored text has been filled in: it names Ann, the only other player, and no # marker
		// is left.
		assertTrue(shown, shown.contains("Ann") && !shown.contains("#"));
		// A new game starts at dirtiness 1.
		assertEquals(1, dirtiness(truth.challenge));
		// Showing a challenge writes a positive last_used to its row.
		assertTrue(lastUsed(truth.challenge) > 0);
	}

	@Test
	public void blackHalfOpensADareAndATransparentPixelNothing() {
		SelectRandomName screen = start("Tom", 1, "Ann", 2);
		screen.findViewById(R.id.btnGo).performClick();
		PickTruthOrDare pick = next(screen, PickTruthOrDare.class);
		// (2, 2) is a transparent corner pixel of the yin-yang image, so the touch must start
		// nothing.
		touch(pick, 2, 2);
		// Lets any start posted to the main looper run before the check.
		idle();
		assertNull(shadowOf(pick).getNextStartedActivity());
		// (150, 100) lies in the right, black half.
		touch(pick, 150, 100);
		assertTrue(next(pick, ShowDare.class).challenge instanceof DareChallenge);
	}

	@Test
	public void previewFillsTheTextForAMaleAndDoneOnlyCloses() {
		start("Ann", 2, "Tom", 1, "James", 1);
		Intent intent = new Intent().putExtra("gender", 1)
				.putExtra("previewDescription", "#name2#'s and #name1#'s turn. #they1# says #they1# can.");
		ShowDare dare = Robolectric.buildActivity(ShowDare.class, intent).setup().get();
		// Tom plays: slot 2 takes the other male, slot 1 the female
		assertEquals("Tom", text(dare, R.id.txtName));
		// #they1# follows slot 1, Ann with gender 2, so both pronouns come out as she, capitalised
		// at the start of the sentence.
		assertEquals("James' and Ann's turn. She says she can.", text(dare, R.id.lblChallenge));
		dare.findViewById(R.id.doneLayout).performClick();
		assertTrue(dare.isFinishing());
		assertNull(shadowOf(dare).getNextStartedActivity());
		// a name is put in as it is written
		start("Jo$ie", 2, "Tom", 1, "James", 1);
		dare = Robolectric.buildActivity(ShowDare.class, intent).setup().get();
		assertEquals("James' and Jo$ie's turn. She says she can.", text(dare, R.id.lblChallenge));
	}

	@Test
	public void forfeitCostsFiveAndEachChangeOneUntilTheLimit() {
		SelectRandomName screen = start("Tom", 1, "Ann", 2);
		ShowDare dare = challenge(screen, ShowDare.class);
		Set<Long> shown = new HashSet<>();
		shown.add(dare.challenge.id);
		for (int i = 0; i < 3; i++) {
			dare.findViewById(R.id.btnChangeChallenge).performClick();
			shown.add(dare.challenge.id);
		}
		// only three dares have dirtiness 1, and each change takes another
		assertEquals(3, shown.size());
		// Each change costs one point: 0 − 3 = −3.
		assertEquals(-3, dare.player.getScore());
		// A fourth change is past the limit: the score holds at −3 and the change controls are
		// hidden.
		dare.findViewById(R.id.btnChangeChallenge).performClick();
		assertEquals(-3, dare.player.getScore());
		assertEquals(View.INVISIBLE, dare.findViewById(R.id.layChangeChallenge).getVisibility());
		dare.findViewById(R.id.forfeitLayout).performClick();
		// The forfeit costs five more, −3 − 5 = −8, and closes the screen.
		assertEquals(-8, dare.player.getScore());
		assertTrue(dare.isFinishing());
	}

	@Test
	public void leastRecentlyUsedComesFirst() {
		Set<Long> ids = new HashSet<>();
		for (int i = 0; i < 6; i++) {
			// Takes the least recently used level-2 truth and then marks it used, so the next call
			// moves on to another.
			Challenge challenge = app.challengeStore.findLeastUsed(TruthChallenge.getCategory(), 2, false);
			assertEquals(2, dirtiness(challenge));
			assertTrue(app.challengeStore.updateLastUsed(challenge));
			ids.add(challenge.id);
			// the three truths of level 2 come before any repeats
			assertEquals(Math.min(i + 1, 3), ids.size());
		}
		// A challenge with id 0 has no row to update, and the test expects false.
		assertFalse(app.challengeStore.updateLastUsed(new TruthChallenge(0, "")));
	}

	@Test
	public void noChallengeShowsTheFallbackAndRefillsTheDatabase() {
		start("Tom", 1, "Ann", 2);
		// Empties the table after the game has started, so the next ShowTruth finds no challenge.
		app.challengeStore.getWritableDatabase().delete("challenges", null, null);
		ShowTruth truth = Robolectric.buildActivity(ShowTruth.class, new Intent().putExtra("name", "Tom")).setup().get();
		// With nothing found, the fallback string is shown.
		assertEquals(truth.getString(R.string.fallbackTruth), text(truth, R.id.lblChallenge));
		// RepopulateDB is started, and afterwards the store holds challenges again.
		next(truth, RepopulateDB.class);
		assertFalse(app.challengeStore.isEmpty());
	}
}
