/*
 * Robolectric tests of SelectRandomName, the turn screen: the first player's turn and the leader
 * label, the error for fewer than two players, turn order over a round, the scoreboard link, the
 * bottle spin and its setting. Pick screens are not built; the tests take the started intent and
 * return the application's result code to the turn screen directly.
 */
package com.melnobex.library.truthordare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.mangoes.truthordare.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TurnTest extends GameTest {
	@Test
	public void startShowsTheFirstPlayersTurnAndLogsSettingsOnce() {
		SelectRandomName screen = start("Tom", 1, "Ann", 2);
		assertEquals("Tom", text(screen, R.id.txtPlayerName));
		assertEquals("It's your turn", text(screen, R.id.txtItsYourTurn));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.txtItsYourTurn).getVisibility());
		// Both players start at 0, so the label reads Tied.
		assertEquals("Tied", text(screen, R.id.txtCurrentLeader));
		// A second game start must not log the player-count setting again.
		start("Tom", 1, "Ann", 2);
		assertEquals(1, ShadowLog.getLogsForTag("Analytics").stream()
				.filter(log -> log.msg.contains("Settings/NumPlayers")).count());
	}

	@Test
	public void fewerThanTwoPlayersShowsAnErrorWhoseOkOrBackCloses() {
		SelectRandomName screen = start("Tom", 1);
		// One player is too few, so an alert shows.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
		screen = start("Tom", 1);
		// Cancelling the dialog, as back does, also closes the screen.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void turnsFollowTheRosterAndTheLastPickEndsTheRound() {
		SelectRandomName screen = start("Tom", 1, "Ann", 2, "Bob", 1);
		List<String> turns = new ArrayList<>();
		List<Integer> results = new ArrayList<>();
		// Each pass reads the named player, presses Go and returns the code that the application
		// gives at that point.
		for (int i = 0; i < 4; i++) {
			turns.add(text(screen, R.id.txtPlayerName));
			screen.findViewById(R.id.btnGo).performClick();
			Intent pick = shadowOf(screen).getNextStartedActivity();
			assertEquals(turns.get(i), pick.getStringExtra("name"));
			int result = app.getResultCode();
			results.add(result);
			shadowOf(screen).receiveResult(pick, result, null);
		}
		assertEquals(Arrays.asList("Tom", "Ann", "Bob", "Tom"), turns);
		// With three players Bob's pick ends the round with 13, which takes roundNumber from 0 to
		// 1; Tom then begins the next round.
		assertEquals(Arrays.asList(Activity.RESULT_OK, Activity.RESULT_OK, 13, Activity.RESULT_OK), results);
		assertEquals(1, app.roundNumber);
	}

	@Test
	public void leaderLabelOpensScoreboardWhoseNewGameClosesTheTurn() {
		SelectRandomName screen = start("Tom", 1, "Ann", 2);
		// Ann leads with 4.
		PlayerStore.instance.getPlayer("Ann").setScore(4);
		screen.findViewById(R.id.txtCurrentLeader).performClick();
		Scoreboard board = next(screen, Scoreboard.class);
		board.findViewById(R.id.btnStartNewGame).performClick();
		// New game returns 16 and resets the scores.
		assertEquals(16, shadowOf(board).getResultCode());
		assertEquals(0, PlayerStore.instance.getPlayer("Ann").getScore());
		// When 16 reaches the turn screen, it closes.
		shadowOf(screen).receiveResult(board.getIntent(), 16, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bottleSpinsOnceItsSurfaceExistsThenFadesAndShowsTheName() throws Exception {
		// With the bottle on, the name stays hidden until the spin ends.
		app.spinBottle = true;
		SelectRandomName screen = start("Tom", 1, "Ann", 2);
		ViewGroup bottleLayout = screen.findViewById(R.id.bottle_layout);
		SurfaceView bottle = (SurfaceView) bottleLayout.getChildAt(0);
		// The spin runs on its own thread, so the test waits in real time as well as idling the
		// looper.
		Thread.sleep(300);
		idle();
		assertEquals(View.GONE, screen.findViewById(R.id.txtPlayerName).getVisibility());
		// Robolectric's fake surface never reports creation, so the callbacks are called by hand;
		// the spin starts only then.
		for (SurfaceHolder.Callback callback : shadowOf(bottle).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(bottle.getHolder());
		}
		View name = screen.findViewById(R.id.txtPlayerName);
		// Waits for the fade in up to 100 rounds, each 20 ms of real sleep plus 100 ms of looper
		// time.
		for (int i = 0; i < 100 && name.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.VISIBLE, name.getVisibility());
		// Once the spin is done, the bottle view is removed.
		assertEquals(0, bottleLayout.getChildCount());
		// the next turn's bottle is labelled with the next player
		screen.findViewById(R.id.btnGo).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
		// Reads private fields by name, so renaming thread or playerName breaks this test.
		Object spin = ReflectionHelpers.getField(bottleLayout.getChildAt(0), "thread");
		assertEquals("Ann", ReflectionHelpers.getField(spin, "playerName"));
	}

	@Test
	public void spinCheckBoxSavesTheSetting() {
		SelectRandomName screen = start("Tom", 1, "Ann", 2);
		screen.findViewById(R.id.chkSpinBottle).performClick();
		// The checkbox writes spinBottle to the "settings" preferences file.
		assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("spinBottle", false));
	}
}
