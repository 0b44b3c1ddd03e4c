/*
 * Shows the standings between rounds and at the end of a game. onCreate reads from the intent
 * whether a round just ended and whether to offer continuing, works out game over from the
 * application's round number against a round limit based on player count, and fills the round
 * texts, the score list and the leader banner. The list rows come from a copy of the players
 * sorted by score, while the leader comes from findLeader, which returns null on any tie for the
 * top score. At game over it also counts the win and the completed game, grants a reward and then
 * shows either a share popup or an interstitial ad. The buttons and back finish the screen with
 * result codes that tell the caller how to go on.
 */
package com.melnobex.library.truthordare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnobex.library.tracking.ActivityTracker;
import com.melnobex.library.truthordare.store.PurchaseSync;
import com.mangoes.truthordare.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.utils.analytics.Analytics;
import com.utils.utils.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Scoreboard extends BaseActivity implements MoPubInterstitial.InterstitialAdListener {
	private TruthOrDareApplication application;
	private ListView scoresList;
	private ScoreboardAdapter adapter;
	private Button newGameButton;
	private Button continueButton;
	private ImageView gameOverImage;
	private TextView roundOverText;
	private TextView leaderText;
	private TextView secondLeaderText;
	private LinearLayout leaderLayout;
	private TextView roundNumberText;
	private ImageView drawerIcon;

	/**
	 * Read from the intent at creation; when true the continue button restarts the round count
	 * instead of ending or just closing.
	 */
	private boolean showContinue;
	private boolean gameOver;
	private boolean roundOver;
	/**
	 * Players sorted by descending score; the list adapter reads rows from here by position.
	 */
	private ArrayList<Player> sortedPlayers;
	private Handler handler;
	private MoPubInterstitial interstitial;
	
	private View.OnClickListener drawerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(Scoreboard.this, ViralPopup.class);
			Scoreboard.this.startActivity(i);
			
			// Marks the popup as shown so showAfterRound will not offer it again while
			// ViralPopup.shouldShow reports it as already seen.
			ViralPopup.markShown();
			
			Analytics.getInstance().logEvent(Scoreboard.this, "DrawerIconPressed");
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scoreboard);

		this.application = (TruthOrDareApplication)this.getApplication();
		this.handler = new Handler();

		Intent intent = getIntent();
		this.roundOver = intent.getBooleanExtra("com.mangobid.library.truthordare.IS_ROUND_OVER", false);
		// The round limit depends on the current player count; see maxRounds.
		this.gameOver = Scoreboard.isGameOver(this.application);

		TextView title = (TextView)findViewById(R.id.txtScoreboardTitle);
		Utils.setFont(this, title, R.string.font);

		this.gameOverImage = (ImageView)findViewById(R.id.imgGameOver);

		this.roundOverText = (TextView)findViewById(R.id.txtIsRoundOver);
		String roundMsg = getResources().getString(R.string.txtIsRoundOver);
		// The "*" placeholder in the text becomes the raw round number.
		roundMsg = roundMsg.replace("*", String.valueOf(this.application.roundNumber));
		this.roundOverText.setText(roundMsg);
		this.roundOverText.setVisibility(this.roundOver? View.VISIBLE : View.GONE);

		this.newGameButton = (Button)findViewById(R.id.btnStartNewGame);
		setupNewGameButton();
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		this.newGameButton.setVisibility(this.roundOver || this.gameOver? View.INVISIBLE : View.VISIBLE);

		this.continueButton = (Button)findViewById(R.id.btnContinue);
		setupContinueButton();

		// Read after setupContinueButton, but the click handler reads the field only when clicked,
		// so it is set by then.
		this.showContinue = intent.getBooleanExtra("com.mangobid.library.truthordare.SHOW_CONTINUE_GAME", false);

		this.drawerIcon = (ImageView)findViewById(R.id.btnDrawerIcon);
		this.drawerIcon.setOnClickListener(drawerClickListener);
		
		// The adapter data is only the player names in store order; getView draws each row from
		// sortedPlayers at the same position, so the names list mainly sets the row count.
		ArrayList<String> players = new ArrayList<String>(PlayerStore.instance.getPlayerNames());
		this.scoresList = (ListView) findViewById(R.id.lstScores);
		this.adapter = new ScoreboardAdapter(this, players);
		this.scoresList.setAdapter(this.adapter);

		this.roundNumberText = (TextView)findViewById(R.id.txtRoundNumber);
		String roundNumber = getResources().getString(R.string.txtRoundNumber);
		// The text shows the next round as one-based, out of the round limit: with roundNumber 2
		// and four players it shows 3 and 7.
		roundNumber = roundNumber.replace("*0", String.valueOf(application.roundNumber + 1));
		roundNumber = roundNumber.replace("*1", String.valueOf(maxRounds(PlayerStore.instance.getPlayerCount())));
		this.roundNumberText.setText(roundNumber);

		// Runs in onCreate, so sortedPlayers is filled before the list's first layout asks the
		// adapter for rows.
		sortScores();

		this.leaderText = (TextView)findViewById(R.id.txtLeader);
		this.secondLeaderText = (TextView)findViewById(R.id.txtLeader2);
		this.secondLeaderText.setVisibility(View.VISIBLE);

		this.leaderLayout = (LinearLayout) findViewById(R.id.leaderLayout);

		// Null means either no players or two or more players sharing the top score; both fall
		// back to the girl background.
		Player leader = findLeader(this.application);
		if (leader != null) {
			if (leader.gender == Player.MALE) {
				leaderLayout.setBackgroundResource(R.drawable.win_boy);
			} else {
				leaderLayout.setBackgroundResource(R.drawable.win_girl);
			}
		} else {
			leaderLayout.setBackgroundResource(R.drawable.win_girl);
		}

		// Before the game ends the banner shows the leader as leading, or the tied text with the
		// second line hidden.
		if (!this.gameOver) {
			if (leader != null) {
				String leadingStr = getResources().getString(R.string.txtLeaderLeading);
				this.leaderText.setText(leader.name);
				this.secondLeaderText.setText(leadingStr);
			} else {
				// no-one is winning at this point, because all the scores are
				// the same
				this.leaderText.setText(getResources().getString(R.string.txtLeaderTied));
				this.secondLeaderText.setVisibility(View.GONE);
			}
		} else {
			// game is over
			if (leader != null) {
				String wonStr = getResources().getString(R.string.txtLeaderWon);
				this.leaderText.setText(leader.name);
				this.secondLeaderText.setText(wonStr);
				SoundEffects.instance.play(SoundEffects.instance.winSound);
				// The win count goes up by one each time this block runs for a game-over
				// scoreboard.
				leader.winCount++;
				if (leader.winCount == 1) {
					String winMsg = getResources().getString(R.string.txtWonPass1);
					winMsg = winMsg.replace("*", leader.name);
				} else {
					String winMsg = getResources().getString(R.string.txtWonPass2);
					winMsg = winMsg.replace("*0", leader.name);
					winMsg = winMsg.replace("*1", String.valueOf(leader.winCount));
				}
				
			} else {
				// TIE GAME
				SoundEffects.instance.play(SoundEffects.instance.tieSound);
				this.gameOverImage.setImageResource(R.drawable.tie_hart);
				this.leaderText.setText(getResources().getString(R.string.txtLeaderTiedOver));
				this.leaderText.setBackgroundResource(R.drawable.scoreboard);
			}
			// Completed games are counted whether the game ended in a win or a tie.
			this.application.gamesCompleted++;

			this.gameOverImage.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
			findViewById(R.id.layRound).setVisibility(View.GONE);
			// The reward is requested on every completed game under the same key.
			Rewards.getInstance().grantReward(this, "reward_game_completed", R.string.msgRewardFirstGameCompleted);
			Analytics.getInstance().logEventValue(this, "GameCompleted", 1);
		}

		ActivityTracker.getInstance().trackActivity(this);
		refreshState();
		
		// Runs last, after the texts and sounds are set up, since it may open another screen on
		// top of this one.
		showAfterRound(this.roundOver, this.gameOver);
	}

	/**
	 * At game over the share popup takes precedence; only when it is not due, and the application
	 * allows ads, is an interstitial created and loaded, to be shown from onInterstitialLoaded.
	 */
	private void showAfterRound(boolean roundOver, boolean gameOver) {
		if (gameOver) {
			if (ViralPopup.shouldShow()) {
				Intent intent = new Intent(this, ViralPopup.class);
				startActivity(intent);
				ViralPopup.markShown();
			} else {
				if (application.shouldShowAds()) {
					this.interstitial = new MoPubInterstitial(this, getString(R.string.mopub_interstitial_id));
					interstitial.setInterstitialAdListener(this);
					interstitial.load();
				}
			}
			
		} else if (roundOver){
			if (application.shouldShowAds()) {
			}
		}
	}

	/**
	 * Copies the store's players so sorting leaves the store's order untouched. The comparator
	 * puts higher scores first; Collections.sort is stable, so equal scores keep store order, for
	 * example scores 2, 5, 2 become 5, 2, 2.
	 */
	private void sortScores() {
		this.sortedPlayers = new ArrayList<Player>(PlayerStore.instance.getPlayers());
		Collections.sort(this.sortedPlayers, new Comparator<Player>() {

			public int compare(Player a, Player b) {
				return compareScores(a, b);
			}

			public int compareScores(Player a, Player b) {
				int aScore = a.getScore();
				int bScore = b.getScore();
				if (aScore < bScore) {
					return 1;
				} else if (aScore > bScore) {
					return -1;
				} else {
					return 0;
				}
			}

		});
	}

	/**
	 * Renders scoreboard rows, reusing a recycled row when the list offers one.
	 */
	class ScoreboardAdapter extends ArrayAdapter<String> {
		Context context;

		ScoreboardAdapter(Activity activity, ArrayList<String> data) {
			super(activity, R.layout.scoreboard_listitem, data);
			this.context = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout view = (RelativeLayout)convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (RelativeLayout)inflater.inflate(R.layout.scoreboard_listitem, Scoreboard.this.scoresList, false);
			}

			TextView name = (TextView)view.findViewById(R.id.txtName);
			TextView score = (TextView)view.findViewById(R.id.txtScore);
			ImageView thumbnail = (ImageView)view.findViewById(R.id.imgThumbnail);
			// A position past the end of sortedPlayers leaves the row as it came in.
			if (position < Scoreboard.this.sortedPlayers.size()) {
				Player player = sortedPlayers.get(position);
				name.setText(player.name);
				score.setText(String.valueOf(player.getScore()));
				// The leader is looked up again for each row; the win highlight is set or cleared
				// only when there is a single leader.
				Player leader = Scoreboard.findLeader(Scoreboard.this.application);
				if (leader != null) {
					if (player == leader) {
						score.setBackgroundResource(R.drawable.win_score);
					} else {
						score.setBackgroundResource(R.color.transparent);
					}
				}
				if (player.thumbnail != null) {
					thumbnail.setImageBitmap(player.thumbnail);
				} else {
					thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.img_default_thumbail));
				}
				// Clears any click listener left on a reused row, so rows do not react to taps.
				view.setOnClickListener(null);
			} // endif for array list boundaries check
			return view;
		}
	}

	private void setupNewGameButton() {
		this.newGameButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Clears every player's score before result 16 is returned to the caller.
				Scoreboard.resetScores(Scoreboard.this.application);
				Analytics.getInstance().logEvent(Scoreboard.this, "StartNewGamePressed");
				setResult(16);
				finish();
			}

		});
	}

	private void setupContinueButton() {
		this.continueButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Checked in order: continue offer first, then game over, then a plain close.
				// Continuing sets roundNumber back to 0 and returns 17; game over calls endGame
				// and returns 18.
				if (Scoreboard.this.showContinue) {	
					Scoreboard.this.application.roundNumber = 0;
					Analytics.getInstance().logEvent(Scoreboard.this, "ContinueCurrentGamePressed");
					setResult(17);
				} else if (Scoreboard.this.gameOver) {
					application.endGame();
					Analytics.getInstance().logEvent(Scoreboard.this, "GameOver/OKPressed");
					setResult(18);
				} else {
					Analytics.getInstance().logEvent(Scoreboard.this, "OKPressed");
					setResult(RESULT_OK);
				}
				finish();
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 2 with result code 1 triggers a purchase sync; every other result is
		// ignored.
		switch(requestCode) {
			case 2:
				switch(resultCode) {
					case 1:
						Utils.log("appstudio.truthordare", "User purchased virtual goods. Doing sync");
						PurchaseSync.sync(this.application);
						break;
				}
				break;
		}
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();

	}

	public void onStart() {
		super.onStart();

	}

	public void onStop() {
		super.onStop();

	}

	public void onBackPressed() {
		// Back goes through the continue button, so it gets the same result codes and side
		// effects. The click comes first: the result must be set before the screen finishes.
		this.continueButton.performClick();
		super.onBackPressed();
		Analytics.getInstance().logEvent(this, "BackPressed");
	}

	public void onDestroy() {
		super.onDestroy();
		// The interstitial exists only if one was loaded at game over, so it is released only
		// then.
		if (interstitial != null) {
			interstitial.destroy();
		}
	}

	/**
	 * Resets the score of each player in PlayerStore.
	 */
	public static void resetScores(TruthOrDareApplication application) {
		for (Player player : PlayerStore.instance.getPlayers()) {
			player.resetScore();
		}
	}

	/**
	 * Returns true at the first non-zero score; an empty store gives false.
	 */
	public static boolean hasAnyScore(TruthOrDareApplication application) {
		for (Player player : PlayerStore.instance.getPlayers()) {
			if (player.getScore() != 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isGameOver(TruthOrDareApplication application) {
		int maxRounds = maxRounds(PlayerStore.instance.getPlayerCount());
		// roundNumber is compared with the limit, so with four players the game is over once
		// roundNumber reaches 7.
		return (application.roundNumber) >= maxRounds;
	}

	/**
	 * One to three players get 10 rounds; any other count, zero included, gets 7.
	 */
	private static int maxRounds(int numberOfPlayers) {
		int maxRounds = 7;
		switch (numberOfPlayers) {
			case 3:
			case 2:
			case 1:
				maxRounds = 10;
				break;
		}
		return maxRounds;
	}

	/**
	 * Returns the one player holding the highest score, or null when the store is empty or the top
	 * score is shared.
	 */
	public static Player findLeader(TruthOrDareApplication application) {
		if (PlayerStore.instance.isEmpty()) {
			return null;
		}
		// A throwaway player at Integer.MIN_VALUE makes the first real player become leader unless
		// that player also has Integer.MIN_VALUE.
		Player leader = new Player("dummy", Player.DEFAULT_GENDER);
		leader.setScore(Integer.MIN_VALUE);
		// Cleared whenever a new higher score is found, so only ties at the current top count.
		// Scores 5, 3, 3 give the 5; 3, 5, 5 give null; 3, 3, 5 give the 5.
		boolean tie = false;
		for (Player p : PlayerStore.instance.getPlayers()) {
			if (p.getScore() > leader.getScore()) {
				tie = false;
				leader = p;
			} else if (p.getScore() == leader.getScore()) {
				tie = true;
			}
		}
		return tie? null : leader;
		
	}

	/**
	 * The ad callbacks here are no-ops; only onInterstitialLoaded acts.
	 */
	@Override
	public void onInterstitialClicked(MoPubInterstitial ad) {
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial ad) {
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode errorCode) {
	}

	/**
	 * Loading is asynchronous, so this callback is where the ad requested in showAfterRound gets
	 * shown.
	 */
	@Override
	public void onInterstitialLoaded(MoPubInterstitial ad) {
		// After loading is finished, show the interstitial.
		this.interstitial.show();
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial ad) {
	}

	@Override
	public void onInterstitialFinished(MoPubInterstitial interstitial) {
	}

}
