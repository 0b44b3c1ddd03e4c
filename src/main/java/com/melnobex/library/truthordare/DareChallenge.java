/*
 * A dare challenge, with the category string that ChallengeStore uses for dare rows.
 */
package com.melnobex.library.truthordare;

public class DareChallenge extends Challenge {
	public DareChallenge(long id, String text) {
		super(id, text);
	}

	/**
	 * The category under which the database keeps dares.
	 */
	public static String getCategory() {
		return "dare";
	}
}
