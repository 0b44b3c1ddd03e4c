/*
 * Stand-in for the utility library's analytics tracker (no registry serves it): it hands each
 * call on to the Analytics stand-in, which logs it.
 */
package com.utils.analytics;

import android.content.Context;

public class AnalyticsTracker {
	private static final AnalyticsTracker instance = new AnalyticsTracker();

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public void logEvent(Context context, String name) {
		Analytics.getInstance().logEvent(context, name);
	}

	public void logCount(Context context, String name, int count) {
		Analytics.getInstance().logEventValue(context, name, count);
	}

	public void logSetting(String category, String name, String value, int count) {
		Analytics.getInstance().trackCategoryEvent(category, name, value, count);
	}
}
