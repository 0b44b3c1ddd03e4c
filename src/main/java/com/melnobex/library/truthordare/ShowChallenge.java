package com.melnobex.library.truthordare;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnobex.library.tracking.ScreenTracker;
import com.melnobex.library.truthordare.stats.GameStats;
import com.mangoes.truthordare.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.utils.analytics.Analytics;
import com.utils.goods.AwardState;
import com.utils.goods.PointsAwarder;
import com.utils.goods.StoreFront;
import com.utils.utils.Config;
import com.utils.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ShowChallenge extends BaseActivity implements View.OnClickListener {
	private static final int CAMERA_REQ_CODE = 9;
	private static final int AWARD_VICTORY_REQ_CODE = 10;

	private int timerOnIcon;
	private int timerOffIcon;

	protected TruthOrDareApplication app;

	// timer toggle state
	private boolean timerRunning;

	// sound ids per challenge kind and dirtiness
	protected int[][] challengeSounds;

	// ui
	protected RelativeLayout forfeitLayout;
	protected RelativeLayout doneLayout;
	protected LinearLayout changeChallengeLayout;
	protected LinearLayout cameraLayout;
	protected LinearLayout timerLayout;
	protected TextView nameText;
	protected TextView scoreText;
	protected ImageView thumbnail;
	protected ImageView changeChallengeButton;
	protected ImageView cameraButton;
	protected ImageView timerButton;
	protected TextView chronoText;
	protected TextView challengeLabel;
	protected Animation challengeAnimation;

	protected int refreshCount;

	// detect shake event
	private ShakeDetector shakeDetector;

	protected Player player;
	protected Challenge challenge;

	// 1: male player 2: otherwise
	protected int challengeKind;
	
	protected Handler handler;

	// photo
	protected File photoFile;

	// timer
	protected TimerState chronoState;

	// true when showing a preview description
	protected boolean isPreview;

	// challenge max heat
	protected int dirtiness;
	
	// refresh limit
	protected int refreshLimit = 4;
	
	private enum TrackEvent {
		TRACK_SKIP, TRACK_PLAY
	};

	protected enum TimerState {
		Started, Stopped
	}

	// button click listener
	private View.OnClickListener doneListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// change icon
			ImageView iv = (ImageView) findViewById(R.id.done);
			iv.setImageResource(R.drawable.ic_done2_gl);

			finishWithScore();
			Analytics.getInstance().trackEvent(ShowChallenge.this,
					"SpinPressed");
		}
	};

	private View.OnClickListener forfeitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// change icon
			ImageView iv = (ImageView) findViewById(R.id.forfeit);
			iv.setImageResource(R.drawable.ic_forefeit2_gl);

			// play sound
			SoundEffects.instance.play(SoundEffects.instance.forfeitSound);

			// deduct points if playing for points
			if (app.keepScore) {
				// A forfeit costs 5 points, while a challenge change costs 1.
				player.deductPoints(5);
			}
			scoreText.setText(String.valueOf(player.getScore()));

			finishChallenge(false);
			Analytics.getInstance().trackEvent(ShowChallenge.this,
					"ForfeitPressed");
		}
	};

	private View.OnClickListener scoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShowChallenge.this, Scoreboard.class);
			startActivityForResult(intent, 8);
			Analytics.getInstance().trackEvent(ShowChallenge.this,
					"ScorePressed");
		}
	};

	private View.OnClickListener storeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShowChallenge.this, StoreFront.class);
			intent.putExtra("com.utils.goods.StoreFront.PARAM_IS_FREE_COINS_ONLY", false);
			startActivity(intent);
		}
	};

	/**
	 * 61 s with 1 s ticks. Integer division of the remaining milliseconds makes the display count
	 * down from about 60 to 1, and onFinish shows 0.
	 */
	private CountDownTimer chronoTimer = new CountDownTimer(61000, 1000) {
		@Override
		public void onTick(long msUntilFinished) {
			chronoText.setText(String.valueOf(msUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			chronoText.setText("0");
		}
	};

	View.OnClickListener chronoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the digits only starts or stops the countdown. It leaves the timer icon and
			// visibility alone, and restarting begins again from the full duration.
			switch (chronoState) {
			case Started:
				chronoState = TimerState.Stopped;
				chronoTimer.cancel();
				break;
			case Stopped:
				chronoState = TimerState.Started;
				chronoText.setText("");
				chronoTimer.start();
				break;
			}

			Analytics.getInstance().trackEvent(ShowChallenge.this,
					"ChronoPressed");
		}
	};

	PointsAwarder.Listener awardCallback = new PointsAwarder.Listener() {
		@Override
		public void onAwarded(int pointsTotal) {
			Utils.instance.log("melnobex.truthordare", "Awarded points. New total " + pointsTotal);
			
			// show a toast message; the points are read before the state is reset below
			final int pointsEarned = AwardState.getInstance(app).getPoints();
			handler.post(new Runnable() {
				@Override
				public void run() {
					String toastMsg = getResources()
							.getString(R.string.msgAwardedPoints)
							.replace("*", String.valueOf(pointsEarned));
					Toast toast = app.makeToast(ShowChallenge.this,
							toastMsg,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			});

			// reset state
			AwardState.getInstance(ShowChallenge.this).reset();
		}

		@Override
		public void onFailed(String message) {
			Utils.instance.log("melnobex.truthordare", "Award points failed: "
					+ message);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showchallenge);

		app = (TruthOrDareApplication) getApplication();
		dirtiness = getIntent().getIntExtra("dirtiness", 1);
		String name = getIntent().getStringExtra("name");
		String hint = getIntent().getStringExtra("previewDescription");
		isPreview = hint != null;

		handler = new Handler();

		// player
		player = PlayerStore.instance.getPlayer(name);

		// do work (abstract)
		prepare();

		// get UI references
		nameText = (TextView) findViewById(R.id.txtName);
		Utils.instance.setFont(app, nameText,
				R.string.font);
		scoreText = (TextView) findViewById(R.id.txtScore);
		scoreText.setOnClickListener(scoreListener);
		scoreText.setVisibility((app.keepScore && !isPreview)
				? View.VISIBLE
				: View.GONE);
		thumbnail = (ImageView) findViewById(R.id.imgThumbnail);

		cameraLayout = (LinearLayout) findViewById(R.id.layCamera);
		cameraButton = (ImageView) findViewById(R.id.btnCamera);
		if (!MediaStorage.hasCamera(this)) {
			cameraLayout.setVisibility(View.INVISIBLE);
		}

		timerLayout = (LinearLayout) findViewById(R.id.layTimer);
		timerButton = (ImageView) findViewById(R.id.btnTimer);
		setTimerOffIcon(R.drawable.ic_time_gl);
		setTimerOnIcon(R.drawable.ic_time);

		chronoText = (TextView) findViewById(R.id.chronometer);
		chronoText.setOnClickListener(chronoListener);
		Typeface tf;
		try {
			tf = Typeface.createFromAsset(getAssets(),
					"fonts/clock.ttf");
			chronoText.setTypeface(tf);
		} catch (Exception ex) {
			Utils.instance.log("melnobex.truthordare", ex.getMessage());
		}

		changeChallengeLayout = (LinearLayout) findViewById(R.id.layChangeChallenge);
		changeChallengeButton = (ImageView) findViewById(R.id.btnChangeChallenge);

		changeChallengeLayout
				.setVisibility(app.changeChallengeEnabled ? View.VISIBLE
						: View.INVISIBLE);

		challengeLabel = (TextView) findViewById(R.id.lblChallenge);
		challengeAnimation = AnimationUtils
				.loadAnimation(this, R.anim.showchallenge);

		forfeitLayout = (RelativeLayout) findViewById(R.id.forfeitLayout);
		forfeitLayout.setOnClickListener(forfeitListener);

		doneLayout = (RelativeLayout) findViewById(R.id.doneLayout);
		doneLayout.setOnClickListener(doneListener);
		findViewById(R.id.btnStore).setOnClickListener(storeListener);

		if (isPreview) {
			// Defaults to the first active player. Gender 1 asks for Player.MALE and any other
			// non-zero value for Player.FEMALE. The first roster player with that gender is used,
			// else the default stays.
			String previewPlayer = PlayerStore.instance.getPlayerNames().get(0);
			int targetGender = getIntent().getIntExtra("gender", 0);
			if (targetGender != 0) {
				int fit = targetGender == Player.MALE
						? Player.MALE
						: Player.FEMALE;

				// try to find a player with matching gender
				for (String playerName : PlayerStore.instance.getPlayerNames()) {
					Player player = PlayerStore.instance.getPlayer(playerName);
					if (player.gender == fit) {
						previewPlayer = playerName;
						break;
					}
				}
			}

			player = PlayerStore.instance.getPlayer(previewPlayer);
			// The preview text gets the same placeholder replacement as a picked challenge, before
			// refreshView shows it.
			challenge = buildChallenge();
			challenge.text = hint;

			// apply replacements
			applyReplacements(challenge);

			changeChallengeLayout.setVisibility(View.INVISIBLE);
		}

		// Every gender other than Player.MALE maps to 2. The value is never 0 and is used as a row
		// index into challengeSounds.
		challengeKind = player.gender == Player.MALE
				? 1
				: 2;

		scoreText.setText(String.valueOf(player.getScore()));
		forfeitLayout.setVisibility(!isPreview
				? View.VISIBLE
				: View.GONE);

		// set timer button icon; no countdown runs until the timer is tapped
		setTimerRunning(false);

		// shake detection
		if (app.changeChallengeEnabled && !isPreview) {
			setupShakeDetector();
		}

		// log view
		ScreenTracker.getInstance()
				.trackScreen(this, "ShowChallenge");
		
		// load views (abstract)
		loadViews();

		// show challenge
		refreshView();
		
		// check for challenge count rewards
		int numPlayed = GameStats.getInstance().getChallengesPlayed();
		// Exact match only, so the reward fires when the count equals 50, 100, 500 or 1000. The
		// count here does not yet include this challenge.
		if (Utils.instance.contains(new int[] {50, 100, 500, 1000}, numPlayed)) {
			String message = app.getString(R.string.rewardNumChallenges).replace("*0", String.valueOf(numPlayed));
			String numChallengesRewardName = String.format("reward_%s_challenges_played", numPlayed);
			Rewards.getInstance().grantReward(this, numChallengesRewardName, message);
		}
		
		// get limit
		String limit = Config.instance.getValue("num_challenge_refreshes_limit");
		// The config value overrides the default of 4. A missing or non-numeric value keeps the
		// default. It is read after refreshView, so any first pick is counted against it.
		if (limit != null) {
			try {
				refreshLimit = Integer.parseInt(limit);
			} catch (NumberFormatException nfex) {}
		}
	}

	/**
	 * Set up shake detector.
	 */
	private void setupShakeDetector() {
		shakeDetector = new ShakeDetector(this);
		shakeDetector.setShakeListener(new ShakeDetector.ShakeListener() {
			@Override
			public void onShake() {
				changeChallengeClicked(changeChallengeButton);
			}
		});
	}

	/**
	 * Actions performed when resuming activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance().trackCategoryEvent(
				getLocalClassName(), "Dirtiness",
				String.valueOf(dirtiness), 0);

		if (shakeDetector != null) {
			shakeDetector.resume();
		}
		PointsAwarder.setListener(awardCallback);
	}

	/**
	 * Actions performed when pausing activity.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (shakeDetector != null) {
			shakeDetector.pause();
		}
	}

	/**
	 * Updates view when new challenges are displayed.
	 */
	protected void refreshView() {
		// update name and thumbnail
		nameText.setText(player.name);
		if (player.thumbnail != null) {
			thumbnail.setImageBitmap(player.thumbnail);
		}

		// update challenge label
		if (challenge != null) {
			challengeLabel.setText(challenge.text);

			// look up virtual good
			String[] virtualGoods = getResources().getStringArray(
					R.array.virtualGoods);
			Utils.instance.lookup(virtualGoods, challenge.virtualGood);
		} else {
			// fall back if no challenge passed in
			pickChallenge(false);
		}
	}

	/**
	 * Picks a challenge for selected player.
	 */
	protected void pickChallenge(boolean isSkipping) {
		// find challenge (abstract)
		challenge = findFallbackChallenge();
		try {
			Challenge dbChallenge = findChallenge();
			if (dbChallenge != null) {
				challenge = dbChallenge;
			} else {
				// update DB
				Intent repopIntent = RepopulateDB.createIntent(app);
				if (repopIntent != null) {
					startActivity(repopIntent);
				}
			}
		} catch (Exception ex) {
			EmailError.send(ex, this);
		}

		// apply replacements
		applyReplacements(challenge);

		// display text
		challengeLabel.setText(challenge.text);
		challengeLabel.startAnimation(challengeAnimation);

		// look up virtual good
		String[] virtualGoods = getResources().getStringArray(
				R.array.virtualGoods);
		Utils.instance.lookup(virtualGoods, challenge.virtualGood);

		// record challenge
		player.setCurrentChallenge(challenge);

		// update last used timestamp, report errors
		if (!markUsed(challenge)) {
			try {
				if (!app.challengeStore.updateLastUsed(challenge)) {
					EmailError.send(new Exception("Unable to update last used timestamp"), this);
				}
			} catch (Exception ex) {
				EmailError.send(ex, this);
			}
		}

		// update refresh count
		refreshCount++;
		
		// read challenge aloud, abort if exception
		if (app.ttsEnabled
				&& app.ttsState == TtsHelper.State.IS_READY) {
			try {
				app.tts.speak(challenge.text,
						TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (app.ttsEnabled
				&& app.ttsState == TtsHelper.State.IS_NOT_INIT) {
			// TTS is enabled but not initialized yet
			startActivity(new Intent(this, TtsHelper.class));
		} else {
			if (!isSkipping) {
				// challengeKind is 1 or 2 and dirtiness defaults to 1, so challengeSounds needs at
				// least three rows, each longer than the highest dirtiness passed in. The sound
				// plays only when TTS is not used and the pick is not a change of challenge.
				int soundId = challengeSounds[challengeKind][dirtiness];
				SoundEffects.instance.play(soundId);
			}
		}
	}

	/**
	 * Returns the players whose names may be used in the challenge.
	 */
	protected ArrayList<Player> candidatePlayers() {
		ArrayList<Player> players = null;
		// From dirtiness 4 up, only the player's partners are used, and that list is returned as
		// is. Callers must not modify it.
		if (dirtiness >= 4) {
			players = player.partners;
		} else {
			players = new ArrayList<Player>(PlayerStore.instance.getPlayers());
			players.remove(player);
		}

		return players;
	}

	/**
	 * Replaces place holders with player names or pronouns.
	 * 
	 * @param challenge
	 *            the challenge to apply replacements to
	 */
	private void applyReplacements(Challenge challenge) {
		Resources res = getResources();
		// collectCandidates fills these as (preferred, nonPreferred, fallback). So "male" receives
		// names of the opposite gender to the current player, "female" names of the same gender,
		// and "neutral" every candidate.
		ArrayList<String> neutral = new ArrayList<String>();
		ArrayList<String> male = new ArrayList<String>();
		ArrayList<String> female = new ArrayList<String>();

		// collect candidate names
		collectCandidates(male, female, neutral);

		// apply to name 5
		String[] nameRE = res.getStringArray(R.array.regex);
		String[] theyRE = res.getStringArray(R.array.regexThey);
		String[] theirRE = res.getStringArray(R.array.regexTheir);
		String[] themRE = res.getStringArray(R.array.regexThem);
		String[] theRE = res.getStringArray(R.array.regexThe);
		// Slots run in the order 5, 2, 4, 1, 3, 0. Slots 5 and 2 prefer names of the same gender
		// as the current player, and slots 4 and 1 prefer the opposite gender. Slots 3 and 0 draw
		// from every candidate. The gendered slots must come first: their picks are also removed
		// from neutral, but neutral picks are not removed from the gendered lists.
		replaceNames(challenge, female, male, neutral, nameRE[5], theyRE[5],
				theirRE[5], themRE[5], theRE[5]);

		// refill candidates once all names are used
		if (neutral.isEmpty()) {
			// Lists are refilled only once neutral is empty, i.e. once every candidate has been
			// named. Until then, each slot that finds a placeholder gets a different name.
			collectCandidates(male, female, neutral);
		}

		// apply to name 2
		replaceNames(challenge, female, male, neutral, nameRE[2], theyRE[2],
				theirRE[2], themRE[2], theRE[2]);

		// refill candidates once all names are used
		if (neutral.isEmpty()) {
			collectCandidates(male, female, neutral);
		}

		// apply to name 4
		replaceNames(challenge, male, female, neutral, nameRE[4], theyRE[4],
				theirRE[4], themRE[4], theRE[4]);

		// refill candidates once all names are used
		if (neutral.isEmpty()) {
			collectCandidates(male, female, neutral);
		}

		// apply to name 1
		replaceNames(challenge, male, female, neutral, nameRE[1], theyRE[1],
				theirRE[1], themRE[1], theRE[1]);

		// refill candidates once all names are used
		if (neutral.isEmpty()) {
			collectCandidates(male, female, neutral);
		}

		// apply to name 3
		replaceNames(challenge, neutral, new ArrayList<String>(), neutral,
				nameRE[3], theyRE[3], theirRE[3], themRE[3], theRE[3]);

		// refill candidates once all names are used
		if (neutral.isEmpty()) {
			collectCandidates(male, female, neutral);
		}

		// apply to name 0
		replaceNames(challenge, neutral, new ArrayList<String>(), neutral,
				nameRE[0], theyRE[0], theirRE[0], themRE[0], theRE[0]);

		// refill candidates once all names are used
		if (neutral.isEmpty()) {
			collectCandidates(male, female, neutral);
		}
	}

	/**
	 * Apply replacements to a challenge.
	 * 
	 * @param challenge
	 *            the challenge to apply replacement to
	 * @param preferred
	 *            candidates of choice
	 * @param nonPreferred
	 *            candidates of second preference
	 * @param fallback
	 *            collection from which the picked name is also removed
	 * @param nameRE
	 *            name regex
	 * @param theyRE
	 *            they regex
	 * @param theirRE
	 *            their regex
	 * @param themRE
	 *            them regex
	 * @param theRE
	 *            the regex
	 */
	private void replaceNames(Challenge challenge, ArrayList<String> preferred,
			ArrayList<String> nonPreferred, ArrayList<String> fallback,
			String nameRE, String theyRE, String theirRE, String themRE,
			String theRE) {
		String playerName = null;

		// replace possessive
		Pattern p = Pattern.compile(nameRE + "'s", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(challenge.text);
		if (m.find()) {
			playerName = pickName(preferred, nonPreferred, fallback);
			if (playerName != null) {
				String copy = playerName;
				copy += playerName.endsWith("s")
						? "'"
						: "'s";
				challenge.text = m.replaceAll(Matcher.quoteReplacement(copy));
			}
		}

		// replace name
		m = Pattern.compile(nameRE, Pattern.CASE_INSENSITIVE).matcher(
				challenge.text);
		if (m.find()) {
			if (playerName == null) {
				// may already be initialized
				playerName = pickName(preferred, nonPreferred,
						fallback);
			}
			if (playerName != null) {
				challenge.text = m.replaceAll(Matcher.quoteReplacement(playerName));
			}
		}

		// Pronouns follow the gender of the name just inserted. If no name was picked, because the
		// placeholder was absent or the lists were empty, pronoun placeholders are left as they
		// are.
		if (playerName != null) {
			// apply to pronouns
			int gender = PlayerStore.instance.getPlayer(playerName).gender;

			// subject
			replacePronoun(gender, challenge, theyRE, R.string.theyFemale,
					R.string.theyMale);

			// possessive
			replacePronoun(gender, challenge, theirRE, R.string.theirFemale,
					R.string.theirMale);

			// object
			replacePronoun(gender, challenge, themRE, R.string.themFemale,
					R.string.themMale);

			// gender
			replacePronoun(gender, challenge, theRE, R.string.theFemale,
					R.string.theMale);
		}
	}

	private void replacePronoun(int gender, Challenge challenge,
			String pronounRE, int femaleResId, int maleResId) {
		String pronoun = getResources().getString(
				gender == Player.FEMALE
						? femaleResId
						: maleResId);
		// A pronoun right after ". " or "! " starts a sentence, so its first letter is
		// upper-cased. Group 1 puts the punctuation and whitespace back. The second pass then
		// fills the remaining lower-case occurrences.
		Pattern p = Pattern
				.compile("([\\.!]\\s)" + pronounRE, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(challenge.text);

		if (m.find()) {
			String prefix = m.group(1);
			
			// capitalize
			String subjectCapitalized = pronoun.toUpperCase().charAt(0) + pronoun.substring(1); 
			challenge.text = m.replaceAll(prefix + subjectCapitalized);
		}

		// lowercase pronoun
		m = Pattern.compile(pronounRE, Pattern.CASE_INSENSITIVE).matcher(
				challenge.text);
		if (m.find()) {
			challenge.text = m.replaceAll(pronoun);
		}
	}

	/**
	 * Selects a random name from the preferred candidates, else from the
	 * non-preferred ones.
	 * 
	 * @param preferred
	 *            candidates of choice
	 * @param nonPreferred
	 *            candidates of second preference
	 * @param fallback
	 *            collection from which the picked name is also removed
	 * @return the picked name, or null if there are no candidates
	 */
	private String pickName(ArrayList<String> preferred,
			ArrayList<String> nonPreferred, ArrayList<String> fallback) {
		String playerName = null;
		int index = 0;
		Random random = new Random();

		// Empty lists on both sides return null. The pick is removed by index from its own list
		// and by value from fallback.
		if (preferred.size() > 0) {
			index = random.nextInt(preferred.size());
			playerName = preferred.get(index);

			// trim from upstream collections
			preferred.remove(index);
			fallback.remove(playerName);
		} else if (nonPreferred.size() > 0) {
			index = random.nextInt(nonPreferred.size());
			playerName = nonPreferred.get(index);

			// trim from upstream collections
			nonPreferred.remove(index);
			fallback.remove(playerName);
		}

		return playerName;
	}

	/**
	 * Compiles a set of candidate names based on the current player's gender.
	 * 
	 * @param preferred
	 *            candidates of the opposite gender
	 * @param nonPreferred
	 *            candidates of the same gender
	 * @param fallback
	 *            all candidates
	 */
	private void collectCandidates(ArrayList<String> preferred,
			ArrayList<String> nonPreferred, ArrayList<String> fallback) {
		// get candidate players
		ArrayList<Player> candidates = candidatePlayers();

		// prioritize player names of the opposite gender,
		// discard self as target of challenge
		for (Player candidate : candidates) {
			// The current player is skipped here too, since the partners list is not filtered.
			if (!candidate.equals(player)) {
				// add to candidate collection
				fallback.add(candidate.name);
				if (player.gender != candidate.gender) {
					preferred.add(candidate.name);
				} else {
					nonPreferred.add(candidate.name);
				}
			}
		}
	}

	/**
	 * Event handler executed when "Done" button is pressed.
	 */
	protected void finishWithScore() {
		finishChallenge(true);
	}

	/**
	 * Finishes a challenge.
	 * 
	 * @param isDone
	 *            true if user completed the challenge
	 */
	protected void finishChallenge(boolean isDone) {
		// stop reading aloud if user hits done before TTS engine
		// has a chance to finish
		if (app.ttsState == TtsHelper.State.IS_READY
				&& app.tts.isSpeaking()) {
			app.tts.stop();
		}

		// A preview only closes. It records no score, completion or stats.
		if (isPreview) {
			finish();
		} else {
			if (isDone && app.keepScore) {
				// keeping score
				Intent intent = new Intent(this, ScorePerformance.class);
				intent.putExtra("com.melnobex.library.truthordare.NAME", player.name);
				// Truth versus dare is decided by the type of the fallback challenge, not by the
				// challenge on screen.
				intent.putExtra("com.melnobex.library.truthordare.IS_TRUTH", findFallbackChallenge() instanceof TruthChallenge);
				intent.putExtra("com.melnobex.library.truthordare.CHALLENGE_DESC", challenge.text);
				startActivityForResult(intent,
						AWARD_VICTORY_REQ_CODE);
			} else {
				finishAndReturn();
			}

			// update challenge stats unless excluded
			if (!challenge.skipStats) {
				// update challenge stats
				if (isDone) {
					// Stats are queued even while ScorePerformance is still open. A forfeit is
					// recorded as a skip.
					new UpdateStatsTask().execute((int) challenge.id, TrackEvent.TRACK_PLAY.ordinal());
				} else {
					new UpdateStatsTask().execute((int) challenge.id,  TrackEvent.TRACK_SKIP.ordinal());
				}
			}
		}
	}

	private void finishAndReturn() {
		// update score
		scoreText.setText(String.valueOf(player.getScore()));

		player.completeChallenge(challenge);
		GameStats.getInstance().incrementChallengesPlayed();

		// set result code
		int resultCode = app.getResultCode();
		setResult(resultCode);

		// Result codes 13 to 15 open the round-over scoreboard when score is kept. Its reply,
		// request 11, then closes this screen.
		switch (resultCode) {
		case 13:
		case 14:
		case 15:
			if (app.keepScore) {
				Intent intent = new Intent(this, Scoreboard.class);
				intent.putExtra("com.mangobid.library.truthordare.IS_ROUND_OVER", true);
				startActivityForResult(intent, 11);
			} else {
				finish();
			}
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is treated as completing the challenge, not as a forfeit.
		finishWithScore();
		Analytics.getInstance().trackEvent(this, "BackPressed");
	}

	/**
	 * Event handler executed when "Change Challenge" button is clicked.
	 * 
	 * @param v
	 *            the view to which this event handler is bound
	 */
	public void changeChallengeClicked(View v) {
		// -1 means no limit. Every call to pickChallenge counts, including the first one when
		// refreshView has to pick. With a limit of 4 and such a first pick, only 3 changes are
		// allowed. Once the limit is reached, the button is hidden.
		if (refreshLimit == -1 || refreshCount < refreshLimit) {
			// stop timer
			if (isTimerRunning()) {
				chronoState = TimerState.Stopped;
				chronoTimer.cancel();
				chronoText.setVisibility(View.GONE);
				setTimerRunning(false);
			}

			// deduct points if playing for points
			if (app.keepScore) {
				player.deductPoints(1);
			}
			scoreText.setText(String.valueOf(player.getScore()));

			// track skip
			if (!challenge.skipStats) {
				new UpdateStatsTask().execute((int) challenge.id, TrackEvent.TRACK_SKIP.ordinal());
			}

			// pick another challenge
			pickChallenge(true);
			Analytics.getInstance().trackEvent(this,
					"ChangeChallengePressed");
		} else {
			// play disabled sound
			SoundEffects.instance.play(SoundEffects.instance.disabledSound);
			
			// disable change challenge
			changeChallengeLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Event handler executed when timer button is pressed.
	 * 
	 * @param v
	 *            the view to which this event handler is bound
	 */
	public void btnTimerClicked(View v) {
		// The toggle flips first, so the branch below acts on the new state.
		toggleTimer();
		if (isTimerRunning()) {
			chronoState = TimerState.Started;
			chronoText.setText("");
			chronoText.setVisibility(View.VISIBLE);
			chronoTimer.start();

			Analytics.getInstance().trackEvent(this, "TimerTurnedOn");
		} else {
			chronoState = TimerState.Stopped;
			chronoTimer.cancel();
			chronoText.setVisibility(View.GONE);

			Analytics.getInstance().trackEvent(this, "TimerTurnedOff");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Scoreboard opened from the score label. Only result 16 is passed on and closes this
		// screen. Any other result stays on the challenge.
		case 8:
			switch (resultCode) {
			case 16:
				setResult(16);
				finish();
				break;
			}
			break;
		// ScorePerformance is only started for a completed, scored challenge. Its return completes
		// the challenge regardless of its result code.
		case AWARD_VICTORY_REQ_CODE:
			finishAndReturn();
			break;
		// Result 16 is passed on, and the screen closes whatever the result.
		case 11:
			switch (resultCode) {
			case 16:
				setResult(16);
				break;
			}

			finish();
			break;

		case CAMERA_REQ_CODE:
			// photoFile is kept in a field so the result can add it to the gallery. Nothing
			// happens on cancel or when no file was created.
			if (resultCode == RESULT_OK && photoFile != null) {
				MediaStorage.getInstance().addToGallery(this,photoFile.getAbsolutePath());
				Rewards.getInstance().grantReward(this, "reward_pic_snapped", R.string.rewardPicSnapped);
			}

			break;
		}
	}

	/**
	 * Event handler executed when user presses "Snap a pic" button.
	 * 
	 * @param v
	 *            the view to which this event handler is bound
	 */
	public void btnCameraClicked(View v) {
		Analytics.getInstance().trackEvent(this,
				"CameraBtnPressed");

		if (!MediaStorage.getInstance().isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
			Toast toast = app.makeToast(this,
					R.string.errorCantStartCamera, Toast.LENGTH_SHORT);
			toast.show();
			Utils.instance.log("melnobex.truthordare", "No camera activity available");
		} else if (!MediaStorage.getInstance().isExternalStorageMounted()) {
			Toast toast = app.makeToast(this,
					R.string.errorExternalStorageUnmounted, Toast.LENGTH_SHORT);
			toast.show();
			Utils.instance.log("melnobex.truthordare", "SD card not mounted");
		} else {
			Intent snapPicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			try {
				String appName = getResources().getString(R.string.app_name);
				photoFile = MediaStorage.getInstance().createImageFile(appName);
			} catch (IOException e) {
				Toast toast = app.makeToast(this,
						R.string.errorCantStartCamera, Toast.LENGTH_SHORT);
				toast.show();
				Utils.instance.log("melnobex.truthordare", e.getMessage());
				return;
			}

			if (photoFile != null) {
				snapPicIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));

				snapPicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivityForResult(snapPicIntent, CAMERA_REQ_CODE);
			} else {
				Toast toast = app.makeToast(this,
						R.string.errorCantStartCamera, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	public void setTimerOnIcon(int iconId) {
		timerOnIcon = iconId;
	}

	public void setTimerOffIcon(int iconId) {
		timerOffIcon = iconId;
	}

	/**
	 * Updates timer icon based on current status.
	 */
	private void updateTimerIcon() {
		if (timerRunning) {
			timerButton.setImageResource(R.drawable.ic_time);
		} else {
			timerButton.setImageResource(R.drawable.ic_time_gl);
		}
	}

	/**
	 * Reverses timer toggle.
	 */
	public void toggleTimer() {
		timerRunning = !timerRunning;
		updateTimerIcon();
	}

	/**
	 * Sets timer toggle.
	 */
	public void setTimerRunning(boolean timerState) {
		// The icon is redrawn only when the state actually changes.
		if (timerRunning != timerState) {
			timerRunning = timerState;
			updateTimerIcon();
		}
	}

	/**
	 * Returns timer status.
	 */
	public boolean isTimerRunning() {
		return timerRunning;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		photoFile = null;
	}

	// no view of this screen hands its clicks to the activity itself
	@Override
	public void onClick(View v) {
	}

	protected abstract void prepare();

	protected abstract void loadViews();

	protected abstract boolean markUsed(Challenge challenge);

	protected abstract Challenge findChallenge();

	protected abstract Challenge findFallbackChallenge();

	protected abstract Challenge buildChallenge();
	
	// helper class to record skip and plays without blocking UI thread
	private class UpdateStatsTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			return recordStat(params);
		}
		
		protected Void recordStat(Integer... params) {
			int challengeId = params[0];
			
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ChallengeStats");
			query.whereEqualTo("challengeId", challengeId);
			ParseObject challengeStats;
			try {
				// When no ChallengeStats row matches, or the query fails, nothing is recorded.
				// Save failures below are ignored as well.
				challengeStats = query.getFirst();
			} catch (ParseException pex) {
				return null;
			}

			// params[1] is a TrackEvent ordinal and params[0] the challenge id cast to int.
			// Callers must pass both, in that order.
			switch(TrackEvent.values()[params[1]]) {
			case TRACK_PLAY:
				// The counter name is the language prefix plus the event, e.g. "deNumPlays" or
				// "enNumSkips".
				challengeStats.increment(languageCode() + "NumPlays");
				break;
			case TRACK_SKIP:
				challengeStats.increment(languageCode() + "NumSkips");
				break;
			}

			try {
				challengeStats.save();
			} catch (ParseException pex) {
			}

			return null;
		}
		
		/**
		 * Based on language code configured, parses out prefix used in 
		 * ChallengeStats records.
		 */
		private String languageCode() {
			String localeCode = app.getResources().getString(R.string.language);
			// Any code not listed maps to "en". "es-rES" is the only entry whose prefix differs
			// from the code.
			String prefix = "en";
			if (localeCode.equals("de")) {
				prefix = "de";
			} else if (localeCode.equals("fr")) {
				prefix = "fr";
			} else if (localeCode.equals("es-rES")) {
				prefix = "es";
			} else if (localeCode.equals("it")) {
				prefix = "it";
			} else if (localeCode.equals("ko")) {
				prefix = "ko";
			} else if (localeCode.equals("zh")) {
				prefix = "zh";
			}
			
			return prefix;
		}
	}
}
