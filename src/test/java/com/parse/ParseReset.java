/*
 * Called from GameTest.tearDown, it nulls Parse.eventuallyQueue and resets both plugin registries,
 * so the next test sets Parse up again.
 */
package com.parse;

/**
 * Clears the Parse client's static state, which outlives a test in Robolectric's sandbox.
 */
public final class ParseReset {
	public static void reset() {
		Parse.eventuallyQueue = null;
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
