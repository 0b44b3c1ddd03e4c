/*
 * The callback BottleView uses to report that a spin has ended.
 */
package com.melnobex.library.truthordare;

public interface SpinListener {
	/**
	 * Called on the UI thread once the bottle has stopped.
	 */
	void onSpinFinished();
}
