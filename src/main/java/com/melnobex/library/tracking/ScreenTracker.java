/*
 * Records screen views by sending each to Analytics as one event whose name is "Screen/" followed
 * by the screen name.
 */
package com.melnobex.library.tracking;

import android.app.Activity;

import com.utils.analytics.Analytics;

/**
 * Records screen views through Analytics.
 */
public class ScreenTracker {
	private static final ScreenTracker instance = new ScreenTracker();

	public static ScreenTracker getInstance() {
		return instance;
	}

	public void trackScreen(Activity activity, String screenName) {
		// A screen name of "Main" becomes the event "Screen/Main".
		Analytics.getInstance().trackEvent(activity, "Screen/" + screenName);
	}
}
