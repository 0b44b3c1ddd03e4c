/*
 * Adds one button per score option to the screen's scoreButtons container. Pressing a button
 * stores that value and then reports it to the listener.
 */
package com.melnobex.library.truthordare;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mangoes.truthordare.R;

/**
 * The score buttons, one for each option, in the screen's scoreButtons container.
 */
public class ScoreDialog {
	public interface ScoreListener {
		void onScoreAwarded(int score);
	}

	private int score;

	/**
	 * The activity must already have a layout with a LinearLayout scoreButtons; building a second
	 * ScoreDialog adds a second set of buttons.
	 */
	public ScoreDialog(Activity activity, int[] scoreOptions, final ScoreListener listener) {
		LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.scoreButtons);
		for (final int option : scoreOptions) {
			Button button = new Button(activity);
			button.setText(String.valueOf(option));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before the listener runs, so getScore already returns the pressed value
					// inside the callback.
					setScore(option);
					// The listener is called without a null check, so it must not be null.
					listener.onScoreAwarded(option);
				}
			});
			buttons.addView(button);
		}
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
