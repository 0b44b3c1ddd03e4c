/*
 * Runs one round of turn selection: picks the next player, optionally plays a bottle spin before
 * revealing the name, then opens the truth-or-dare picker and starts a new turn when it returns.
 * startTurn chooses the player through pickPlayer and either shows the name directly or drives
 * setState to SPINNING. When the spin ends, the bottle fades and showPlayerTurn steps back to
 * STOPPED and reveals the name. The current player, the spin state, the bottle view and its spin
 * thread are shared across these steps, and the picked flags on the stored players are shared with
 * every turn. The first creation per application object also sends a one-time snapshot of settings
 * to analytics.
 */
package com.melnobex.library.truthordare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnobex.library.truthordare.prefs.PreferencesManager;
import com.mangoes.truthordare.R;
import com.utils.analytics.AnalyticsTracker;
import com.utils.goods.PurchaseStore;
import com.utils.utils.common.AppUtils;

import java.util.ArrayList;
import java.util.Random;

public class SelectRandomName extends BaseActivity
{
	/**
	 * Player for the current turn, set by startTurn and read by the Go listener, setState and
	 * showPlayerTurn; it stays null when fewer than two players exist.
	 */
	private Player              player;
	private Random              random;
	private TextView            nameText;
	private TextView            turnText;
	private TextView            leaderText;
	private Button              goButton;
	private ImageView           thumbnail;
	private BottleView bottleView;
	private BottleView.SpinWheelThread spinThread;
	private CheckBox            spinBottleCheckBox;
	/**
	 * Starts at STOPPED, so the first spin builds a fresh bottle view and thread before attaching
	 * them.
	 */
	private SpinState           state = SpinState.STOPPED;
	/**
	 * Incremented once per successfully started turn and reported as a count when the activity is
	 * destroyed.
	 */
	public int                  spinCount;
	private TruthOrDareApplication application;

	@Override
	public void onCreate(final Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.selectrandomname);
		application = (TruthOrDareApplication)getApplication();


		thumbnail = (ImageView)findViewById(R.id.imgThumbnail);
		nameText  = (TextView)findViewById(R.id.txtPlayerName);
		turnText  = (TextView)findViewById(R.id.txtItsYourTurn);
		leaderText = (TextView)findViewById(R.id.txtCurrentLeader);
		// The leader label only appears when scores are kept; it still gets text and a click
		// handler otherwise.
		leaderText.setVisibility(application.keepScore ? View.VISIBLE : View.GONE);
		goButton  = (Button)findViewById(R.id.btnGo);
		goButton.setOnClickListener(goClickListener);
		spinBottleCheckBox  = (CheckBox)findViewById(R.id.chkSpinBottle);
		// Set before the listener is attached, so restoring the saved value does not trigger a
		// preferences save.
		spinBottleCheckBox.setChecked(application.spinBottle);
		spinBottleCheckBox.setOnCheckedChangeListener(spinChangeListener);

		random = new Random();

		// With fewer than two players this only shows the error dialog, and the leader text is
		// still filled in below.
		startTurn();
		showCurrentLeader();
		leaderText.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent scoreboardActivity = new Intent(SelectRandomName.this, Scoreboard.class);
				// Request code 8 is matched in onActivityResult, where result 16 from the
				// scoreboard also closes this screen.
				startActivityForResult(scoreboardActivity, 8);
				AnalyticsTracker.getInstance().logEvent(SelectRandomName.this, "CurrentLeaderPressed");
			}
		});
		
		logSettings(application);
	}
	
	private CompoundButton.OnCheckedChangeListener spinChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The new value is read at the next startTurn, so a spin already running is
			// unaffected.
			application.spinBottle = isChecked;
			PreferencesManager.getInstance().savePreferences();
		}
	};

	private View.OnClickListener goClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent nextActivity = new Intent(SelectRandomName.this, PickTruthOrDare.class);
			nextActivity.putExtra("name", player.name);
			startActivityForResult(nextActivity, 7);
			// Marking happens only when Go is pressed, which is what lets pickPlayer skip this
			// player on later turns.
			markPlayerPicked(player);
			// Prebuilds the bottle for the next turn: from STOPPED this creates the view and
			// thread, and from SPINNING it passes through STOPPED first.
			setState(SpinState.CREATED);
		}
	};

	private void startTurn()
	{
		// Fewer than two players shows an error whose OK button, or back, closes this screen; no
		// player is chosen in that case.
		if(PlayerStore.instance.getPlayerCount() < 2)
		{
			showNoPlayersError();
		}
		else
		{
			// Hidden until showPlayerTurn finds a thumbnail for the new player.
			thumbnail.setVisibility(View.INVISIBLE);
			SoundEffects.instance.play(SoundEffects.instance.turnSound);
			showCurrentLeader();
			// Chosen before any spin because setState hands player.name to the spin thread.
			player = pickPlayer(random);
			nameText.setVisibility(View.GONE);
			turnText.setVisibility(View.GONE);
			if(application.spinBottle)
			{
				// From STOPPED this runs STOPPED, CREATED, SPINNING; after Go the state is already
				// CREATED, so only the attach step runs.
				setState(SpinState.SPINNING);
			}
			else
			{
				showPlayerTurn();
			}
			spinCount++;
		}
	}

	// Steps through STOPPED -> CREATED -> SPINNING -> STOPPED until the requested state is reached
	private void setState(SpinState newState)
	{
		// Each call advances one step and recurses until the target is reached. For example,
		// asking for STOPPED while CREATED goes CREATED, SPINNING, STOPPED, so the view is
		// attached and then removed on the way.
		if(state != newState)
		{
			switch(state)
			{
				case STOPPED:
					// The bottle is drawn above the window with a transparent surface, so the
					// layout shows through around it.
					bottleView = new BottleView(this, R.style.bottle_view);
					bottleView.setVisibility(View.VISIBLE);
					bottleView.setBackgroundColor(Color.TRANSPARENT);
					bottleView.setZOrderOnTop(true);
					bottleView.getHolder().setFormat(PixelFormat.TRANSPARENT);
					spinThread = bottleView.createSpinThread();
					spinThread.setSpinSteps(PlayerStore.instance.getSpinSteps());
					spinThread.setPlayerName(player.name);
					spinThread.setSpinListener(new SpinListener()
					{
						@Override
						public void onSpinFinished()
						{
							// When the spin finishes, the fade-out runs and its end reveals the
							// player.
							fadeOutBottle();
						}
					});
					state = SpinState.CREATED;
					break;
				case CREATED:
					// The bottle may have been created for the previous turn's player.
					spinThread.setPlayerName(player.name);
					spinThread.setSpeed(1);
					((RelativeLayout)findViewById(R.id.bottle_layout)).addView(bottleView);
					state = SpinState.SPINNING;
					break;
				case SPINNING:
					// The thread is interrupted only if it is still running. Removing every child
					// of bottle_layout detaches the bottle view.
					if(spinThread.isAlive())
					{
						spinThread.interrupt();
					}
					bottleView.setVisibility(View.GONE);
					((RelativeLayout)findViewById(R.id.bottle_layout)).removeAllViews();
					state = SpinState.STOPPED;
					break;
			}
			setState(newState);
		}
	}

	private void fadeOutBottle()
	{
		// Fades from fully opaque to invisible over 800 ms. The end callback calls showPlayerTurn,
		// which stops the spin and removes the view.
		Animation fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(800);
		fadeOutAnimation.setRepeatMode(Animation.REVERSE);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				showPlayerTurn();
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		bottleView.startAnimation(fadeOutAnimation);
	}

	private void showPlayerTurn()
	{
		// Stopping first removes the bottle before the name appears; if the state is already
		// STOPPED, nothing happens.
		setState(SpinState.STOPPED);

		nameText.setText(player.name);

		turnText.setTypeface(FontLoader.load(this));
		turnText.setText(getResources().getString(R.string.itsYourTurn));
		nameText.setVisibility(View.VISIBLE);
		turnText.setVisibility(View.VISIBLE);
		// Players without a thumbnail leave the image hidden as startTurn set it.
		if(player.thumbnail != null)
		{
			thumbnail.setImageBitmap(player.thumbnail);
			thumbnail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the first unpicked player in store order unless random turns are on and more than
	 * two remain. For example, with A picked and B and C left, B is chosen even with random turns;
	 * with four left, nextInt(4) picks index 0 to 3. When every player is picked, the flags are
	 * cleared and the second call sees all players as unpicked.
	 */
	public Player pickPlayer(Random rand)
	{
		Player nextPlayer;
		ArrayList<Player> unpickedPlayers = new ArrayList<Player>();

		for (Player p : PlayerStore.instance.getPlayers())
		{
			if(!p.picked)
			{
				unpickedPlayers.add(p);
			}
		}

		if (unpickedPlayers.isEmpty())
		{
			clearPickedPlayers();
			nextPlayer = pickPlayer(rand);
		}
		else
		{
			if (!application.randomTurns || unpickedPlayers.size() <= 2)
			{
				nextPlayer = unpickedPlayers.get(0);
			}
			else
			{
				nextPlayer = unpickedPlayers.get(rand.nextInt(unpickedPlayers.size()));
			}
		}

		return nextPlayer;
	}

	/**
	 * Resets every stored player so that a new round of turns can begin.
	 */
	public void clearPickedPlayers()
	{
		for (Player p : PlayerStore.instance.getPlayers())
		{
		    p.picked = false;
		}
	}

	private void markPlayerPicked(Player player)
	{
	    player.picked = true;
	}

	private void showCurrentLeader()
	{
		// A null leader shows the tied text instead of a name.
		Player leader = Scoreboard.findLeader(application);
		if(leader != null)
		{
			leaderText.setText(leader.name);
		}
		else
		{
			leaderText.setText(getResources().getString(R.string.txtCurrentLeaderTied));
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// For request 7, result 16 closes the screen and result 15 plays the result sound; any
		// other result starts the next turn silently. For request 8, only result 16 has an effect.
		switch(requestCode)
		{
			case 7:
				if(resultCode == 16)
				{
					finish();
					break;
				}
				switch(resultCode)
				{
					case 15:
						SoundEffects.instance.play(SoundEffects.instance.resultSound);
						break;
				}
				startTurn();
				break;
			case 8:
				switch(resultCode)
				{
					case 16:
						finish();
						break;
				}
				break;
		}
		// The leader is refreshed only when the screen stays open, since scores may have changed
		// in the child screen.
		if(!isFinishing())
		{
			showCurrentLeader();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pausing mid-spin skips the rest of the animation and shows the name at once, which also
		// stops the thread and removes the view.
		if(state == SpinState.SPINNING)
		{
			showPlayerTurn();
		}
	}

	@Override
	public void onDestroy()
	{
		AnalyticsTracker.getInstance().logCount(this, "NumSpins", spinCount);
		super.onDestroy();
	}

	/**
	 * STOPPED means no bottle exists, CREATED means the view and thread are built but not yet in
	 * the layout, and SPINNING means the view is attached.
	 */
	private enum SpinState
	{
		STOPPED,
		CREATED,
		SPINNING
	}
	/**
	 * Shown when fewer than two players exist; it logs an analytics event each time it appears.
	 */
	private void showNoPlayersError()
	{
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(resources.getString(R.string.errorNameLostTitle));
		builder.setMessage(resources.getString(R.string.errorNameLost));
		// OK closes this screen, so no turn is ever started from this state.
		builder.setPositiveButton(resources.getString(R.string.dlgEmailErrorOk), new DialogInterface.OnClickListener()
		 {
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		 });
		// Dismissing the error with back closes this screen as OK does; no player was chosen.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		 {
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		 });
		builder.create();
		builder.show();
		AnalyticsTracker.getInstance().logEvent(this, "PromptCheckNames");
	}

	private void logSettings(TruthOrDareApplication application)
	{
		// The flag lives on the application object and is set only at the end, so later screens
		// skip this block once it has completed.
		if (!application.settingsLogged)
		{
			AnalyticsTracker.getInstance().logSetting("Settings", "NumPlayers", String.valueOf(PlayerStore.instance.getPlayerCount()), 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "Sound", application.soundOn ? "On" : "Off", 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "RandomTurns", application.randomTurns ? "On" : "Off", 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "MyChallengesOnly", application.myChallengesOnly ? "On" : "Off", 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "IsDareChangeAllowed", application.changeChallengeEnabled ? "On" : "Off", 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "IsKeepingScore", application.keepScore ? "On" : "Off", 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "IsSpinBottle", application.spinBottle ? "On" : "Off", 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "IsCleanOn", application.cleanOn ? "On" : "Off", 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "IsDirtyOn", application.dirtyOn ? "On" : "Off", 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "IsSuperDirtyOn", application.superDirtyOn ? "On" : "Off", 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "NumDaresPerLevel", String.valueOf(application.daresPerLevel), 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "AutoTruthThreshold", String.valueOf(application.autoTruthThreshold), 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "AppVersion", AppUtils.getVersionName(this), 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "DBVersion", String.valueOf(24), 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "IsPushEnabled", application.pushEnabled ? "On" : "Off", 0);
			AnalyticsTracker.getInstance().logSetting("Settings", "IsSpeakingEnabled", application.ttsEnabled ? "On" : "Off", 0);

			// Custom and modified counts pass the number both as text and as the numeric value;
			// the other settings pass 0.
			int customTruthCount = application.challengeStore.countCustom(TruthChallenge.getCategory());
			int customDareCount = application.challengeStore.countCustom(DareChallenge.getCategory());
			AnalyticsTracker.getInstance().logSetting("Settings", "CustomTruthsCount", String.valueOf(customTruthCount), customTruthCount);
			AnalyticsTracker.getInstance().logSetting("Settings", "CustomDaresCount", String.valueOf(customDareCount), customDareCount);

			int modifiedTruthCount = application.challengeStore.countModified(TruthChallenge.getCategory());
			int modifiedDareCount = application.challengeStore.countModified(DareChallenge.getCategory());
			AnalyticsTracker.getInstance().logSetting("Settings", "ModifiedTruthsCount", String.valueOf(modifiedTruthCount), modifiedTruthCount);
			AnalyticsTracker.getInstance().logSetting("Settings", "ModifiedDaresCount", String.valueOf(modifiedDareCount), modifiedDareCount);

			String mode;
			// Mode 1 and mode 2 have names; every other value is logged as Off.
			switch (application.chooseMode)
			{
				case 1:
					mode = "AllTruths";
					break;
				case 2:
					mode = "AllDares";
					break;
				default:
					mode = "Off";
					break;
			}

			AnalyticsTracker.getInstance().logSetting("Settings", "Mode1", mode, 0);

			int osVersion = AppUtils.getSdkVersion();
			// An SDK version of 0 is reported as Unknown.
			AnalyticsTracker.getInstance().logSetting("Settings", "OSVersion", osVersion!= 0 ? String.valueOf(osVersion) : "Unknown", 0);

			String densityString = "Unknown";
			// If the density lookup throws an exception, the density stays Unknown and an error is
			// logged instead.
			try
			{
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				densityString = String.valueOf(displayMetrics.density);
			}
			catch(Exception e)
			{
				AppUtils.logError("melnobex.truthordare", "Unable to get screen density");
			}
			AnalyticsTracker.getInstance().logSetting("Settings", "ScreenDensity", densityString, 0);

			int numPurchases = PurchaseStore.instance.getPurchases().length;

			AnalyticsTracker.getInstance().logSetting("Settings", "NumPurchases", String.valueOf(numPurchases), numPurchases);

			int numMales = 0, numFemales = 0;
			// Any gender other than MALE is counted as female.
			for(Player player: PlayerStore.instance.getPlayers())
			{
				if(player.gender == Player.MALE)
				{
					numMales++;
				}
				else
				{
					numFemales++;
				}
			}
			AnalyticsTracker.getInstance().logSetting("Settings", "NumMales", String.valueOf(numMales), numMales);
			AnalyticsTracker.getInstance().logSetting("Settings", "NumFemales", String.valueOf(numFemales), numFemales);

			application.settingsLogged = true;
		}
	}
}
