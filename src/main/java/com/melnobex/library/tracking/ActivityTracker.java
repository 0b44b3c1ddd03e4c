/*
 * Records a view of an activity's screen by passing the activity and its local class name to
 * ScreenTracker.
 */
package com.melnobex.library.tracking;

import android.app.Activity;

/**
 * Records a view of an activity's screen, named after its class.
 */
public class ActivityTracker {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final ActivityTracker instance = new ActivityTracker();

	public static ActivityTracker getInstance() {
		return instance;
	}

	public void trackActivity(Activity activity) {
		ScreenTracker.getInstance().trackScreen(activity, activity.getLocalClassName());
	}
}
