/*
 * Stand-in for the utility library's analytics service (no registry serves it): each call
 * writes a log line with what it was given, under the tag "Analytics".
 */
package com.utils.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {
	private static final String TAG = "Analytics";
	private static final Analytics instance = new Analytics();

	public static Analytics getInstance() {
		return instance;
	}

	public void logEvent(Context context, String name) {
		Log.i(TAG, "event " + name);
	}

	public void logEventValue(Context context, String name, int value) {
		Log.i(TAG, "event " + name + " value " + value);
	}

	public void logEventLabel(Context context, String name, String label, int value) {
		Log.i(TAG, "event " + name + " label " + label + " value " + value);
	}

	public void trackEvent(Context context, String name) {
		Log.i(TAG, "track " + name);
	}

	public void trackCategoryEvent(String category, String action, String label, int value) {
		Log.i(TAG, "track " + category + "/" + action + " label " + label + " value " + value);
	}
}
