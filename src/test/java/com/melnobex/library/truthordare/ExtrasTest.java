/*
 * Robolectric tests of ShowTruth's extra controls: shake to change, the camera, the countdown
 * timer, speech, the store links, points toasts, the interstitial after a game and the
 * 50-challenges reward. Most tests start a fresh two-player game with truth(), drive the screen,
 * and read the outcome from Robolectric's shadows (toasts, broadcasts, started activities, logs).
 * MediaProvider is registered under MediaStore's authority and answers every call with one fixed
 * content URI, which the camera intent is checked against.
 */
package com.melnobex.library.truthordare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.mangoes.truthordare.R;
import com.utils.goods.PointsAwarder;
import com.utils.goods.StoreFront;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ExtrasTest extends GameTest {
	/**
	 * The media scanner, which Android asks for a content URI of the camera's output file.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * The URI that every call returns, and that the capture intent must carry as EXTRA_OUTPUT.
		 */
		static final Uri PHOTO = Uri.parse("content://media/external/images/media/1");

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Ignores the method and its arguments: every caller gets a Bundle holding PHOTO under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, PHOTO);
			return out;
		}

		/**
		 * The remaining members only satisfy ContentProvider: queries give null and writes change
		 * nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Builds a two-player game and opens a truth on Tom's turn.
	 */
	private ShowTruth truth() {
		return challenge(start("Tom", 1, "Ann", 2), ShowTruth.class);
	}

	@Test
	public void shakeChangesTheChallenge() {
		// The fake accelerometer is registered before ShowTruth is created.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShowTruth truth = truth();
		long first = truth.challenge.id;
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 20, 9.8f}).build());
		assertNotEquals(first, truth.challenge.id);
		// The change costs one point: 0 − 1 = −1.
		assertEquals(-1, truth.player.getScore());
	}

	@Test
	public void cameraNeedsACameraAppThenItsPictureGoesToTheGallery() {
		ShowTruth truth = truth();
		// No app handles ACTION_IMAGE_CAPTURE yet, so the click only shows the error toast.
		truth.findViewById(R.id.btnCamera).performClick();
		assertEquals(truth.getString(R.string.errorCantStartCamera), ShadowToast.getTextOfLatestToast());

		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		// For the second click a camera activity now resolves, storage is mounted and the media
		// provider answers.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		truth.findViewById(R.id.btnCamera).performClick();
		Intent capture = shadowOf(truth).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals(MediaProvider.PHOTO, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The photo file already exists before the camera returns.
		assertTrue(truth.photoFile.isFile());
		Uri photo = Uri.fromFile(truth.photoFile);

		shadowOf(truth).receiveResult(capture, Activity.RESULT_OK, null);
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(photo, scan.getData());
		assertEquals(truth.getString(R.string.rewardPicSnapped), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timerCountsDownTheMinute() {
		ShowTruth truth = truth();
		View digits = truth.findViewById(R.id.chronometer);
		truth.findViewById(R.id.btnTimer).performClick();
		// Thirty seconds in, the display reads 31.
		shadowOf(truth.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("31", text(truth, R.id.chronometer));
		// Sixty-one seconds after the click it reads 0, and a second click hides the digits.
		shadowOf(truth.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("0", text(truth, R.id.chronometer));
		truth.findViewById(R.id.btnTimer).performClick();
		assertEquals(View.GONE, digits.getVisibility());
	}

	@Test
	public void speechStartsTtsThenReadsTheChallengeAloud() {
		// With speech on, the first challenge screen starts TtsHelper.
		app.ttsEnabled = true;
		ShowTruth truth = truth();
		TtsHelper helper = next(truth, TtsHelper.class);
		// Robolectric never initialises the engine, so the test reports success by hand; the
		// helper then closes.
		shadowOf(app.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(helper.isFinishing());
		truth.findViewById(R.id.btnChangeChallenge).performClick();
		// After the change, the new challenge's text is what the engine last spoke.
		assertEquals(truth.challenge.text, shadowOf(app.tts).getLastSpokenText());
	}

	@Test
	public void storeButtonsOpenTheStore() {
		ShowTruth truth = truth();
		truth.findViewById(R.id.btnStore).performClick();
		next(truth, StoreFront.class);
		// Done opens the rating screen, whose store button must set both extras; the defaults read
		// here are the opposite values, so a missing extra fails.
		truth.findViewById(R.id.doneLayout).performClick();
		ScorePerformance rating = next(truth, ScorePerformance.class);
		rating.findViewById(R.id.btnStore).performClick();
		Intent store = next(rating, StoreFront.class).getIntent();
		assertFalse(store.getBooleanExtra(StoreFront.PARAM_IS_FREE_COINS_ONLY, true));
		assertTrue(store.getBooleanExtra(StoreFront.PARAM_IS_NEW_USERS, false));
	}

	@Test
	public void awardedPointsAreToasted() {
		truth();
		// Points awarded while a game screen is up are toasted once the looper runs.
		PointsAwarder.award(app, 25);
		idle();
		assertEquals("You were awarded 25 points!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gameOverAfterTheViralPopupShowsAnInterstitial() {
		start("Tom", 1, "Ann", 2);
		// The viral popup counts as already shown, and round 10 ends a two-player game.
		ViralPopup.markShown();
		app.roundNumber = 10;
		Scoreboard board = Robolectric.buildActivity(Scoreboard.class).setup().get();
		// The scoreboard starts no screen, and the interstitial stub logs a line that starts with
		// "shown".
		assertNull(shadowOf(board).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("MoPub").stream().anyMatch(log -> log.msg.startsWith("shown")));
	}

	@Test
	public void fiftyChallengesPlayedAreRewardedOnce() {
		// Stores 49 plays before the game; commit writes at once, so the screen reads 49.
		app.getSharedPreferences("stats", Context.MODE_PRIVATE).edit().putInt("challengesPlayed", 49).commit();
		ShowTruth truth = truth();
		// No reward at 49.
		assertNull(ShadowToast.getLatestToast());
		app.keepScore = false;
		truth.findViewById(R.id.doneLayout).performClick();
		// The next ShowTruth, built from the same intent, shows the reward for 50.
		truth = Robolectric.buildActivity(ShowTruth.class, truth.getIntent()).setup().get();
		assertEquals("Reward: 50 challenges played!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A further screen shows no toast, so the reward is given only once.
		Robolectric.buildActivity(ShowTruth.class, truth.getIntent()).setup();
		assertNull(ShadowToast.getLatestToast());
	}
}
