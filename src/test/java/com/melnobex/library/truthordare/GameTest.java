/*
 * Base class for the game's Robolectric tests. Before each test it starts a local Parse server,
 * once, kept in a static field, and takes the application object. After each test it waits for
 * queued stats tasks, resets Parse's static state and closes the challenge database, in that
 * order. The helpers launch StartGame with a roster, follow each started screen by building it
 * from the captured intent, and drive the yin-yang with synthetic touches.
 */
package com.melnobex.library.truthordare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mangoes.truthordare.R;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import parseserver.ParseServer;

/**
 * Starts the game as the launcher does, and follows it from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * Static so that all tests share one server; it is started on first use and never stopped
	 * here.
	 */
	static ParseServer server;
	protected TruthOrDareApplication app;

	@Before
	public void setUpGame() throws IOException {
		if (server == null) {
			server = new ParseServer();
			server.start(ParseServer.DEFAULT_PORT);
		}
		app = (TruthOrDareApplication) RuntimeEnvironment.getApplication();
		// A static flag that would otherwise carry over from the previous test.
		ViralPopup.shown = false;
	}

	@After
	public void tearDown() throws InterruptedException {
		// Stats tasks may still be talking to the server, so they are awaited before Parse is
		// reset.
		awaitStats();
		ParseReset.reset();
		app.challengeStore.close();
	}

	/**
	 * Waits for the stats tasks queued so far: AsyncTask runs them one after another.
	 */
	protected static void awaitStats() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The marker runs only after every task queued before it; after 10 s the test fails.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/**
	 * Starts StartGame with players given as name, gender, name, gender...
	 */
	protected SelectRandomName start(Object... players) {
		// An odd count drops the last item: five items give two players.
		String[] names = new String[players.length / 2];
		int[] genders = new int[players.length / 2];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) players[2 * i];
			genders[i] = (Integer) players[2 * i + 1];
		}
		Intent intent = new Intent().putExtra("names", names).putExtra("genders", genders);
		// StartGame passes straight on to SelectRandomName, which is returned.
		return next(Robolectric.buildActivity(StartGame.class, intent).setup().get(), SelectRandomName.class);
	}

	/**
	 * The screen that the activity started last, which must be of the given class, created.
	 */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		// Runs posted work first, since a start may be posted to the main looper.
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent, when nothing was started, throws here, and a different screen fails the
		// assertion.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Builds a fresh activity from that intent; it is not the instance the app itself would
		// show.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Presses Go, then touches the truth (left) or dare (right) half of the yin-yang.
	 */
	protected <T extends ShowChallenge> T challenge(SelectRandomName screen, Class<T> type) {
		screen.findViewById(R.id.btnGo).performClick();
		PickTruthOrDare pick = next(screen, PickTruthOrDare.class);
		// x 50 lands on the left, red half and x 150 on the right, black half, both at y 100.
		touch(pick, type == ShowTruth.class ? 50 : 150, 100);
		return next(pick, type);
	}

	protected void touch(Activity pick, int x, int y) {
		View view = pick.findViewById(R.id.yinYangImageView);
		// A down and an up at the same point with zero times makes a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
