/*
 * Robolectric tests of scoring and game flow: rating a finished challenge, round and game ends
 * with their result codes, the leader and ties, game length and the dirtiness label. Results are
 * passed by hand: doneAndScore taps a rating and feeds the result back to the challenge screen,
 * and the tests deliver codes to earlier screens with receiveResult. Scores are set directly on
 * PlayerStore's players, in roster order.
 */
package com.melnobex.library.truthordare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mangoes.truthordare.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScoringTest extends GameTest {
	/**
	 * On a device the caller gets the result that is set when the screen first finishes; a finish
	 * from back goes past this override, so sent stays null when it comes first.
	 */
	public static class SentResultScoreboard extends Scoreboard {
		/**
		 * The result code held when the screen first finishes, or null.
		 */
		Integer sent;

		@Override
		public void finish() {
			// Only the first finish is recorded; once isFinishing is true, later calls leave it.
			if (sent == null && !isFinishing()) {
				sent = shadowOf(this).getResultCode();
			}
			super.finish();
		}
	}

	/**
	 * Index i is the i-th player given to start.
	 */
	private void scores(int... scores) {
		for (int i = 0; i < scores.length; i++) {
			PlayerStore.instance.getPlayers().get(i).setScore(scores[i]);
		}
	}

	/**
	 * Done, then a tap on the score button with the given label.
	 */
	private ShowChallenge doneAndScore(ShowChallenge challenge, String score) {
		challenge.findViewById(R.id.doneLayout).performClick();
		ScorePerformance rating = next(challenge, ScorePerformance.class);
		ViewGroup buttons = rating.findViewById(R.id.scoreButtons);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View button = buttons.getChildAt(i);
			// Taps every child whose label matches; the cast throws if a child is not a Button.
			if (score.equals(((android.widget.Button) button).getText().toString())) {
				button.performClick();
			}
		}
		assertTrue(rating.isFinishing());
		// Hands the rating's result to the challenge screen, which Robolectric does not do on its
		// own.
		shadowOf(challenge).receiveResult(rating.getIntent(), Activity.RESULT_OK, null);
		return challenge;
	}

	@Test
	public void doneIsScoredAndTheEndOfTheRoundOpensTheScoreboard() {
		SelectRandomName screen = start("Tom", 1, "Ann", 2);
		ShowChallenge tom = doneAndScore(challenge(screen, ShowTruth.class), "4");
		assertEquals(4, tom.player.getScore());
		// Tom's Done leaves the round open, so RESULT_OK goes back.
		assertEquals(Activity.RESULT_OK, shadowOf(tom).getResultCode());
		assertTrue(tom.isFinishing());
		// Tells the turn screen that the pick returned, so that Ann's turn follows.
		shadowOf(screen).receiveResult(new Intent(screen, PickTruthOrDare.class), Activity.RESULT_OK, null);
		ShowChallenge ann = doneAndScore(challenge(screen, ShowDare.class), "2");
		assertEquals("Ann", ann.player.name);
		// Ann is the last of two players, so 13 marks the round end and the scoreboard opens.
		assertEquals(13, shadowOf(ann).getResultCode());
		Scoreboard board = next(ann, Scoreboard.class);
		assertEquals("Round 1 is over", text(board, R.id.txtIsRoundOver));
		// Tom leads, 4 to 2; a two-player game runs 10 rounds.
		assertEquals("Tom", text(board, R.id.txtLeader));
		assertEquals("Round 2 of 10", text(board, R.id.txtRoundNumber));
	}

	@Test
	public void backOnTheRatingAwardsThePresetThree() {
		ShowChallenge truth = challenge(start("Tom", 1, "Ann", 2), ShowTruth.class);
		truth.findViewById(R.id.doneLayout).performClick();
		ScorePerformance rating = next(truth, ScorePerformance.class);
		// The rating asks the other player, Ann.
		assertEquals("Ann, how well was it done?", text(rating, R.id.txtAnotherPlayer));
		// Back without a tap keeps the preset rating of 3.
		rating.onBackPressed();
		assertEquals(3, truth.player.getScore());
	}

	@Test
	public void gameOverNamesTheWinnerOrTheTieAndContinueEndsTheGame() {
		start("Tom", 1, "Ann", 2);
		scores(2, 5);
		// Round 10 ends a two-player game.
		app.roundNumber = 10;
		Scoreboard board = Robolectric.buildActivity(Scoreboard.class).setup().get();
		// Ann leads 5 to 2, so she wins and her win count goes to 1.
		assertEquals("Ann", text(board, R.id.txtLeader));
		assertEquals("won the game!", text(board, R.id.txtLeader2));
		assertEquals(1, PlayerStore.instance.getPlayer("Ann").winCount);
		assertEquals("Reward: your first game completed!", ShadowToast.getTextOfLatestToast());
		next(board, ViralPopup.class);
		board.findViewById(R.id.btnContinue).performClick();
		// Continue sends back 18 and resets the round count and every score.
		assertEquals(18, shadowOf(board).getResultCode());
		assertEquals(0, app.roundNumber);
		assertEquals(0, PlayerStore.instance.getPlayer("Ann").getScore());

		app.roundNumber = 10;
		// The scores were reset to 0, so both players tie.
		SentResultScoreboard tie = Robolectric.buildActivity(SentResultScoreboard.class).setup().get();
		assertEquals("The game ends in a tie", text(tie, R.id.txtLeader));
		tie.onBackPressed();
		// 18 shows that the screen finished itself with that code set before back's finish came.
		assertEquals(Integer.valueOf(18), tie.sent);
	}

	@Test
	public void leaderIsTheSingleTopScorer() {
		start("Tom", 1, "Ann", 2, "Bob", 1);
		scores(5, 5, 3);
		// Tom and Ann share the top score of 5, so there is no leader.
		assertNull(Scoreboard.findLeader(app));
		scores(3, 3, 5);
		assertSame(PlayerStore.instance.getPlayer("Bob"), Scoreboard.findLeader(app));
	}

	@Test
	public void gameLengthDependsOnThePlayerCount() {
		start("Tom", 1, "Ann", 2, "Bob", 1);
		// At round 7 a three-player game goes on but a four-player game is over, so the limit
		// falls as players are added.
		app.roundNumber = 7;
		assertFalse(Scoreboard.isGameOver(app));
		start("Tom", 1, "Ann", 2, "Bob", 1, "Eve", 2);
		assertTrue(Scoreboard.isGameOver(app));
	}

	@Test
	public void resultCodeMarksTheRoundEndAndTheGameOver() {
		start("Tom", 1, "Ann", 2);
		PlayerStore.instance.getPlayer("Tom").picked = true;
		// One of the two players has picked, so the round goes on.
		assertEquals(Activity.RESULT_OK, app.getResultCode());
		PlayerStore.instance.getPlayer("Ann").picked = true;
		// Both have picked: 13 ends the round.
		assertEquals(13, app.getResultCode());
		app.roundNumber = 9;
		// Ending round 9 of a two-player game gives 15 and moves the count to 10, the last round.
		assertEquals(15, app.getResultCode());
		assertEquals(10, app.roundNumber);
	}

	@Test
	public void sameChoicesForceThatChoiceAndTheDirtinessLabelStepsTheLevel() {
		app.rewardLevel = 2;
		SelectRandomName screen = start("Tom", 1, "Ann", 2);
		Player tom = PlayerStore.instance.getPlayer("Tom");
		// Tom's last two challenges were dares.
		tom.completeChallenge(new DareChallenge(1, ""));
		tom.completeChallenge(new DareChallenge(2, ""));
		screen.findViewById(R.id.btnGo).performClick();
		PickTruthOrDare pick = next(screen, PickTruthOrDare.class);
		// A touch on the truth half therefore still opens a dare.
		touch(pick, 50, 100);
		next(pick, ShowDare.class);
		assertEquals("Dirtiness 1", text(pick, R.id.dirtiness));
		// Starting from 1, five taps bring the label back to 1 and a sixth gives 2.
		for (int i = 0; i < 5; i++) {
			pick.findViewById(R.id.dirtiness).performClick();
		}
		assertEquals("Dirtiness 1", text(pick, R.id.dirtiness));
		pick.findViewById(R.id.dirtiness).performClick();
		assertEquals("Dirtiness 2", text(pick, R.id.dirtiness));
	}
}
