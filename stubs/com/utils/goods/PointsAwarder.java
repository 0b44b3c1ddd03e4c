/*
 * Stand-in for the service that awards points for the store's free offers (no registry serves
 * it). It awards nothing on its own: only award(), called by a test, grants points, and the
 * listener handed to it hears of them.
 */
package com.utils.goods;

import android.content.Context;

public class PointsAwarder {
	public interface Listener {
		void onAwarded(int pointsTotal);

		void onFailed(String message);
	}

	private static Listener listener;

	public static void setListener(Listener awardListener) {
		listener = awardListener;
	}

	public static void award(Context context, int points) {
		AwardState state = AwardState.getInstance(context);
		state.addPoints(points);
		if (listener != null) {
			listener.onAwarded(state.getPoints());
		}
	}
}
