package com.melnobex.library.truthordare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import parseserver.ParseServer;

/**
 * Starts the game as the launcher does, and follows it from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	static ParseServer server;
	protected TruthOrDareApplication app;

	@Before
	public void setUpGame() throws IOException {
		if (server == null) {
			server = new ParseServer();
			server.start(ParseServer.DEFAULT_PORT);
		}
		app = (TruthOrDareApplication) RuntimeEnvironment.getApplication();
		ViralPopup.shown = false;
	}

	@After
	public void resetParse() {
		ParseReset.reset();
	}

	/**
	 * Starts StartGame with players given as name, gender, name, gender...
	 */
	protected SelectRandomName start(Object... players) {
		String[] names = new String[players.length / 2];
		int[] genders = new int[players.length / 2];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) players[2 * i];
			genders[i] = (Integer) players[2 * i + 1];
		}
		Intent intent = new Intent().putExtra("names", names).putExtra("genders", genders);
		return next(Robolectric.buildActivity(StartGame.class, intent).setup().get(), SelectRandomName.class);
	}

	/**
	 * The screen that the activity started last, which must be of the given class, created.
	 */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
