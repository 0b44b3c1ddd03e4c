/*
 * Stand-in for the utility library's Utils object (no registry serves it). Fonts and logging are
 * handed on to the static helpers in com.utils.utils.common.Utils.
 */
package com.utils.utils;

import android.content.Context;
import android.widget.TextView;

public class Utils {
	public static final Utils instance = new Utils();

	public void log(String tag, String msg) {
		com.utils.utils.common.Utils.log(tag, msg);
	}

	public void setFont(Context context, TextView view, int stringId) {
		com.utils.utils.common.Utils.setFont(context, view, stringId);
	}

	public boolean contains(int[] values, int value) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The index of the value in the array, or -1; null is allowed.
	 */
	public int lookup(String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
