/*
 * Tracks the current dirtiness level, starting at 1, and raises it one step at a time up to 5.
 */
package com.melnobex.library.truthordare;

/**
 * How daring the challenges are: a level from 1 to 5.
 */
public class Dirtiness {
	private static final int MAX_LEVEL = 5;
	private int level = 1;

	public int getLevel() {
		return level;
	}

	/**
	 * Raises the level by one. At the top it goes back to 1 when wrap is set, else it stays.
	 */
	public void escalateDirtiness(boolean wrap) {
		// From 4 the level goes to 5; at 5 it becomes 1 with wrap, and stays 5 without.
		if (level < MAX_LEVEL) {
			level++;
		} else if (wrap) {
			level = 1;
		}
	}
}
