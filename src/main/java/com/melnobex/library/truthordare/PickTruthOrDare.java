/*
 * Shows the current player's choice screen: it fills in the player's name, thumbnail, score and
 * the dirtiness level kept on the application object, then lets them press a truth or dare image.
 * onCreate picks one of three image sets from the application's chooseMode and, when that mode
 * allows both, from any choice the player's reward level forces; loadBitmap serves each image
 * through a shared cache. onTouch swaps in a pressed image on touch-down and, on release over a
 * coloured pixel, starts the truth or dare screen through startWithExtras. That screen's result
 * comes back in onActivityResult and is passed straight on to this screen's caller.
 */
package com.melnobex.library.truthordare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnobex.library.tracking.ActivityTracker;
import com.melnobex.library.utils.BitmapCache;
import com.mangoes.truthordare.R;
import com.utils.analytics.Analytics;
import com.utils.utils.common.Utils;

public class PickTruthOrDare extends BaseActivity implements View.OnTouchListener {
	private TextView nameView;
	private String name;
	private ImageView yinYangView;

	/**
	 * The unpressed image currently in use; onTouch reads its pixels to decide what was hit and
	 * puts it back after every press.
	 */
	private Bitmap yinYangBitmap;

	private TextView scoreView;
	/**
	 * Set when a touch-down lands inside the image bounds, so a release outside the bounds knows
	 * whether the pressed image must be undone.
	 */
	private boolean touched;
	private TextView dirtinessView;

	/**
	 * Pressed image for the black half; in the truth-only set it is never loaded and stays null.
	 */
	private Bitmap blackPressedBitmap;

	/**
	 * Pressed image for the red half; in the dare-only set it is never loaded and stays null.
	 */
	private Bitmap redPressedBitmap;

	private TruthOrDareApplication application;

	private ImageView thumbnailView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picktruthordare);
		
		this.application = (TruthOrDareApplication) getApplication();

		this.nameView = (TextView)findViewById(R.id.txtName);
		// The player name passed by the caller is the key for every PlayerStore lookup here and is
		// handed on to the next screen.
		this.name = this.getIntent().getStringExtra("name");
		this.nameView.setText(name);
		Utils.setFont(application, this.nameView, R.string.font);

		Player player = PlayerStore.instance.getPlayer(this.name);
		this.thumbnailView = (ImageView)findViewById(R.id.imgThumbnail);
		// The thumbnail view is made visible only when the player has a picture.
		if (player.thumbnail != null) {
			this.thumbnailView.setImageBitmap(player.thumbnail);
			this.thumbnailView.setVisibility(View.VISIBLE);
		}
		this.scoreView = (TextView)findViewById(R.id.txtScore);
		this.scoreView.setText(String.valueOf(player.getScore()));

		this.dirtinessView = (TextView)findViewById(R.id.dirtiness);
		this.dirtinessView.setText(getString(R.string.dlgSetDirtinessTitle) + " " + application.getDirtiness().getLevel());

		applyPlayerTheme(player.gender);

		this.yinYangView = (ImageView) findViewById(R.id.yinYangImageView);
		// The application's chooseMode is tested before the forced choice, so a fixed mode always
		// wins; forcedChoice itself returns 0 unless chooseMode is 0. For example, chooseMode 0
		// with every forced choice set to dare gives 2 and the dare-only images.
		int forcedChoice = forcedChoice();
		// 2 = dare only, 1 = truth only, otherwise both
		if (application.chooseMode == 2 || forcedChoice == 2) {
			this.yinYangBitmap = loadBitmap(R.drawable.dare);
			this.yinYangView.setImageBitmap(this.yinYangBitmap);
			this.yinYangView.setOnTouchListener(this);

			this.blackPressedBitmap = loadBitmap(R.drawable.dare_gl);
		} else if (application.chooseMode == 1 || forcedChoice == 1) {
			this.yinYangBitmap = loadBitmap(R.drawable.truth);
			this.yinYangView.setImageBitmap(this.yinYangBitmap);
			this.yinYangView.setOnTouchListener(this);

			this.redPressedBitmap = loadBitmap(R.drawable.truth_gl);
		} else {
			// Both halves can be chosen, so both pressed images are loaded.
			this.yinYangBitmap = loadBitmap(R.drawable.ic_yin_yang);
			this.yinYangView.setImageBitmap(this.yinYangBitmap);
			this.yinYangView.setOnTouchListener(this);

			this.blackPressedBitmap = loadBitmap(R.drawable.ic_yin_yang_truth);
			this.redPressedBitmap = loadBitmap(R.drawable.ic_yin_yang_dare);
		}
		
		ActivityTracker.getInstance().trackActivity(this);
	}

	/**
	 * Returns the image for a resource id from the app-wide BitmapCache, decoding and caching it
	 * on the first request so later screens reuse the same Bitmap. Width and height both come from
	 * the same dimension, so the decoded image is requested as a square.
	 */
	private Bitmap loadBitmap(int resourceId) {
		Bitmap bitmap = BitmapCache.getInstance().get(resourceId);
		if (bitmap == null) {
			int width = (int)getResources().getDimension(R.dimen.yinYangWithHeight);
			int height = (int)getResources().getDimension(R.dimen.yinYangWithHeight);
			bitmap = Utils.decodeScaledBitmap(getResources(), resourceId, width, height);
			BitmapCache.getInstance().put(resourceId, bitmap);
		}
		return bitmap;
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
	public void onStart() {
		super.onStart();
	}

	/**
	 * Raises the shared dirtiness level, refreshes the label with the new level, clears the
	 * application's dirtinessPromptCount and logs the new level.
	 */
	public void escalateDirtiness(View view) {
		this.application.getDirtiness().escalateDirtiness(true);
		this.dirtinessView.setText(getString(R.string.dlgSetDirtinessTitle) + " " + this.application.getDirtiness().getLevel());

		this.application.dirtinessPromptCount = 0;
		Analytics.getInstance().logEventValue(this, "DirtinessEdited", this.application.getDirtiness().getLevel());
	}

	/**
	 * Adds the dirtiness level and player name as extras, then starts the target for a result with
	 * request code 6, which onActivityResult matches.
	 */
	private void startWithExtras(Intent intent) {
		intent.putExtra("dirtiness", this.application.getDirtiness().getLevel());
		intent.putExtra("name", this.name);
		startActivityForResult(intent, 6);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 6:
				// Whatever result code the truth or dare screen returned is passed on unchanged,
				// and this screen closes so its caller sees it.
				setResult(resultCode);
				finish();
				break;
		}
	}

	/**
	 * Returns 2 when every forced choice for the player's reward level is dare, 1 when every one
	 * is truth, and 0 when none are forced, they are mixed, or chooseMode is not 0. An empty array
	 * passes the dare test first and so gives 2.
	 */
	private int forcedChoice() {
		int ret = 0;
		if (this.application.chooseMode == 0 && this.application.rewardLevel != 0) {
			int rewardLevel = this.application.rewardLevel;
			Player player = PlayerStore.instance.getPlayer(this.name);
			Integer[] forcedChoices = player.getForcedChoices(rewardLevel);
			if (forcedChoices != null) {
				if (allEqual(forcedChoices, Player.CHOICE_DARE)) {
					ret = 2;
					Analytics.getInstance().logEvent(this, "ForcedDare");
				} else if (allEqual(forcedChoices, Player.CHOICE_TRUTH)) {
					ret = 1;
					Analytics.getInstance().logEvent(this, "ForcedTruth");
				}
			}
		}
		return ret;
	}

	/**
	 * True when every entry equals valueToCheck; an empty array gives true. Each Integer is
	 * unboxed as it is compared.
	 */
	private boolean allEqual(Integer[] values, int valueToCheck) {
		for (int value : values) {
			if (value != valueToCheck) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Returning true for every event consumes the gesture, which keeps the release event coming to
	 * this listener after the touch-down.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int touchX = (int)event.getX();
				int touchY = (int)event.getY();
				
				// Bitmap.getPixel throws for coordinates outside the bitmap, so the touch is
				// checked against the image size before any pixel is read.
				boolean isInBounds = touchX >= 0 & touchY >= 0 
						    & touchY < yinYangBitmap.getHeight() 
						  & touchX < yinYangBitmap.getWidth();
				if (isInBounds) {
					touched = true;
					// A pixel value of 0 is fully transparent, so only touches on the drawn symbol
					// change the image; the pixel's colour then chooses the red or black pressed
					// image.
					if (yinYangBitmap.getPixel(touchX, touchY) != 0) {
						if (yinYangBitmap.getPixel(touchX, touchY) == getResources().getColor(R.color.yin_yang_red)) {
							this.yinYangView.setImageBitmap(redPressedBitmap);
						} else if (yinYangBitmap.getPixel(touchX, touchY) == getResources().getColor(R.color.yin_yang_black)) {
							this.yinYangView.setImageBitmap(blackPressedBitmap);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				int[] viewLocation = { 0, 0 };
				v.getLocationInWindow(viewLocation);
				touchX = (int)event.getX();
				touchY = (int)event.getY();

				// The release is judged on its own position: a release over a different half than
				// the touch-down opens that half's screen.
				boolean isInBoundsUp = touchX >= 0 & touchY >= 0 
					    & touchY < yinYangBitmap.getHeight() 
					  & touchX < yinYangBitmap.getWidth();
				if (isInBoundsUp) {
					if (yinYangBitmap.getPixel(touchX, touchY) == 0) {
						// user needs to press inside the yin/yang symbol only
						this.yinYangView.setImageBitmap(yinYangBitmap);
					} else {
						// The unpressed image is restored before the next screen opens, so it is
						// already correct when the user comes back.
						if (yinYangBitmap.getPixel(touchX, touchY) == getResources().getColor(R.color.yin_yang_red)) {
							this.yinYangView.setImageBitmap(yinYangBitmap);
							Intent i = new Intent(this, ShowTruth.class);
							startWithExtras(i);
							Analytics.getInstance().logEvent(this, "TruthPressed");
						} else if (yinYangBitmap.getPixel(touchX, touchY) == getResources().getColor(R.color.yin_yang_black)) {
							this.yinYangView.setImageBitmap(yinYangBitmap);
							Intent i = new Intent(this, ShowDare.class);
							startWithExtras(i);
							Analytics.getInstance().logEvent(this, "DarePressed");
						}
					}
				} else {
					// A release outside the bounds after an in-bounds press undoes the pressed
					// look without opening anything.
					if (touched) {
						this.yinYangView.setImageBitmap(yinYangBitmap);
						touched = false;
					}
				}
				break;
		}
		
		
		return true;
	}

}
