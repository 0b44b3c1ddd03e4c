/*
 * Draws a spinning bottle on a SurfaceView from a background thread. A caller gets the thread from
 * createSpinThread, configures its steps, player name, speed and listener, and the thread starts
 * once the surface exists. Each frame locks the surface's canvas, draws the rotated bottle and
 * posts it. On the last frame the player's name appears under the bottle, and the listener then
 * runs on the UI thread. Destroying the surface interrupts the thread, which ends the spin without
 * calling the listener.
 */
package com.melnobex.library.truthordare;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A bottle that spins and slows down, then shows whose turn it is. Its thread starts when the
 * surface is created.
 */
public class BottleView extends SurfaceView implements SurfaceHolder.Callback {
	// pause between two frames at speed 1, growing as the bottle slows down
	private static final long FRAME_MS = 10;
	/**
	 * Frames drawn for each spin step, so 12 steps give 48 frames plus the final one.
	 */
	private static final int FRAMES_PER_STEP = 4;

	private final Paint bottlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The latest thread from createSpinThread, read by the surface callbacks to start or stop it.
	 */
	private SpinWheelThread thread;

	public BottleView(Context context, int style) {
		super(context);
		// The indices of this attribute array are the indices read below: 0 text size, 1 text
		// colour, 2 bottle colour.
		TypedArray a = context.obtainStyledAttributes(style, new int[] {
				android.R.attr.textSize, android.R.attr.textColor, android.R.attr.colorForeground});
		textPaint.setTextSize(a.getDimension(0, 24));
		textPaint.setColor(a.getColor(1, 0xFF000000));
		textPaint.setTextAlign(Paint.Align.CENTER);
		bottlePaint.setColor(a.getColor(2, 0xFF2E7D32));
		a.recycle();
		// Registers for surface events; without this surfaceCreated never runs and the thread is
		// never started.
		getHolder().addCallback(this);
	}

	/**
	 * Call this before the surface is created, since only surfaceCreated starts the thread; a
	 * thread made after that is left unstarted here.
	 */
	public SpinWheelThread createSpinThread() {
		thread = new SpinWheelThread();
		return thread;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The NEW check keeps an already started or finished thread from being started again,
		// which Thread.start would reject.
		if (thread != null && thread.getState() == Thread.State.NEW) {
			thread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (thread != null) {
			// The interrupt surfaces as an InterruptedException in sleep, ending run before the
			// listener is called.
			thread.interrupt();
		}
	}

	/**
	 * Runs one spin. The setters must be called before the thread starts, because run reads the
	 * fields only while it runs.
	 */
	public class SpinWheelThread extends Thread {
		private int spinSteps;
		private String playerName;
		private SpinListener spinListener;
		private int speed = 1;

		public void setSpinSteps(int spinSteps) {
			this.spinSteps = spinSteps;
		}

		public void setPlayerName(String playerName) {
			this.playerName = playerName;
		}

		public void setSpinListener(SpinListener spinListener) {
			this.spinListener = spinListener;
		}

		public void setSpeed(int speed) {
			// Speeds below 1, including 0 and negatives, become 1, which keeps the sleep division
			// below positive.
			this.speed = Math.max(1, speed);
		}

		@Override
		public void run() {
			// With 12 steps, frames is 48; at frame 24 the angle is 1080 × (1 − 0.5²) = 810
			// degrees, and at frame 48 it is 1080, three full turns.
			int frames = spinSteps * FRAMES_PER_STEP;
			try {
				for (int frame = 0; frame <= frames; frame++) {
					// each frame turns less than the one before, so the bottle slows to a stop
					float angle = 360f * 3 * (1 - (float) Math.pow(1 - frame / (float) frames, 2));
					// Only the final frame passes the name, so it shows once the bottle has
					// stopped.
					draw(angle, frame == frames ? playerName : null);
					// The integer part 4 × frame / frames grows from 0 to 4, so the pause rises
					// from 10 to 50 ms; at frame 24 of 48 it is 30 ms, or 15 ms at speed 2.
					sleep(FRAME_MS * (1 + 4 * frame / Math.max(1, frames)) / speed);
				}
			} catch (InterruptedException e) {
				// An interrupted spin returns here, so the listener is not told.
				return;
			}
			// post queues the listener on the view's UI thread, since run is on a background
			// thread.
			post(new Runnable() {
				@Override
				public void run() {
					if (spinListener != null) {
						spinListener.onSpinFinished();
					}
				}
			});
		}

		private void draw(float angle, String name) {
			SurfaceHolder holder = getHolder();
			Canvas canvas = holder.lockCanvas();
			// lockCanvas yields null when the surface is not available, and this frame is then
			// skipped.
			if (canvas == null) {
				return;
			}
			try {
				// Clears the last frame to transparent before drawing, so the old bottle does not
				// show through.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
				// Bottle length is 60 % of the half of the smaller side; on a 400 × 800 surface
				// that gives 120 pixels.
				float length = Math.min(cx, cy) * 0.6f;
				canvas.save();
				canvas.rotate(angle, cx, cy);
				// The body is a quarter of the length wide and centred on the pivot; the next
				// rectangle is the narrower neck above it.
				canvas.drawRect(cx - length / 8, cy - length / 2, cx + length / 8, cy + length / 2, bottlePaint);
				canvas.drawRect(cx - length / 20, cy - length, cx + length / 20, cy - length / 2, bottlePaint);
				canvas.restore();
				if (name != null) {
					// The name sits one text height below the bottle's reach from the centre, so
					// the spinning bottle does not cover it.
					canvas.drawText(name, cx, cy + length + textPaint.getTextSize(), textPaint);
				}
			} finally {
				// In a finally block so the canvas is always posted and unlocked, even if a draw
				// call throws.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
