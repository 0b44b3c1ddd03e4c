/*
 * Lets the group award points after a truth or dare has been performed. onCreate finds the player
 * named in the intent, fills the prompt texts with that player's and the next player's names, and
 * builds a ScoreDialog preset to 3 that reports through scoreListener. The award, whether chosen
 * in the dialog or taken on back, adds to the player's score only while the application keeps
 * score, then plays the score sound, logs and closes the screen.
 */
package com.melnobex.library.truthordare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.melnobex.library.tracking.ActivityTracker;
import com.mangoes.truthordare.R;
import com.utils.analytics.Analytics;
import com.utils.goods.StoreFront;

public class ScorePerformance extends BaseActivity {

	public Player player;
	private boolean isTruth;
	public TruthOrDareApplication app;
	private ScoreDialog scoreDialog;
	private Handler handler;

	/**
	 * Single exit path for this screen: the dialog calls it with the chosen score and
	 * onBackPressed calls it with the dialog's current one, and both cases end in finish.
	 */
	private ScoreDialog.ScoreListener scoreListener = new ScoreDialog.ScoreListener() {

		@Override
		public void onScoreAwarded(int score) {
			// With score keeping off, the sound and log still run but the score is not changed.
			if (app.keepScore) {
				player.addScore(score);
			}
			SoundEffects.instance.playWithValue(SoundEffects.instance.scoreSound, score);
			Analytics.getInstance().logEventLabel(ScorePerformance.this, "ScoreAwarded", String.valueOf(score), score);
			finish();
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scoreperformance);
		
		this.app = (TruthOrDareApplication) getApplication();
		this.handler = new Handler();

		Intent intent = getIntent();
		String name = intent.getStringExtra("com.melnobex.library.truthordare.NAME");
		this.player = PlayerStore.instance.getPlayer(name);
		// Defaults to false when the caller sends no flag.
		this.isTruth = intent.getBooleanExtra("com.melnobex.library.truthordare.IS_TRUTH", false);

		TextView anotherPlayer = (TextView)findViewById(R.id.txtAnotherPlayer);
		String anotherPlayerString = getResources().getString(R.string.txtScore0);
		// Uses the player who follows the current one in PlayerStore order to fill the txtScore0
		// text.
		anotherPlayerString = String.format(anotherPlayerString, PlayerStore.instance.getNextPlayer(this.player).name);
		anotherPlayer.setText(anotherPlayerString);

		TextView scoreMsg = (TextView)findViewById(R.id.txtScoreMsg);
		String scoreMsgString = getResources().getString(R.string.txtScore2);
		scoreMsgString = String.format(scoreMsgString, this.player.name);
		scoreMsg.setText(scoreMsgString);

		String performanceString = getResources().getString(R.string.txtScore3);
		TextView performance = (TextView)findViewById(R.id.performance);
		performance.setText(performanceString);

		this.scoreDialog = new ScoreDialog(this, this.app.scoreOptions, this.scoreListener);
		// Preset score, which is also what back awards if the user never changes it.
		this.scoreDialog.setScore(3);
		
		ActivityTracker.getInstance().trackActivity(this);
		
		applyPlayerTheme(this.player.gender);
	}

	public void btnStoreClicked(View view) {
		Intent intent = new Intent(this, StoreFront.class);
		intent.putExtra("com.utils.goods.StoreFront.PARAM_IS_FREE_COINS_ONLY", false);
		// app.isNewUser(20) decides the store's new-user flag.
		intent.putExtra("com.utils.goods.StoreFront.PARAM_IS_NEW_USERS", app.isNewUser(20));
		startActivity(intent);
		Analytics.getInstance().logEvent(this, "StorePressed");
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; back awards the dialog's current score, and the
		// listener's finish closes the screen.
		this.scoreListener.onScoreAwarded(this.scoreDialog.getScore());
		Analytics.getInstance().logEvent(this, "BackPressed");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
