package com.melnobex.library.truthordare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mangoes.truthordare.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TurnTest extends GameTest {
	@Test
	public void startShowsTheFirstPlayersTurn() {
		SelectRandomName screen = start("Tom", 1, "Ann", 2);
		assertEquals("Tom", ((TextView) screen.findViewById(R.id.txtPlayerName)).getText().toString());
		assertEquals("It's your turn", ((TextView) screen.findViewById(R.id.txtItsYourTurn)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.txtItsYourTurn).getVisibility());
	}

	@Test
	public void fewerThanTwoPlayersShowsAnErrorWhoseOkCloses() {
		SelectRandomName screen = start("Tom", 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
