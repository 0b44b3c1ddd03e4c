/*
 * A truth challenge, with the category string that ChallengeStore uses for truth rows.
 */
package com.melnobex.library.truthordare;

public class TruthChallenge extends Challenge {
	public TruthChallenge(long id, String text) {
		super(id, text);
	}

	/**
	 * The category under which the database keeps truths.
	 */
	public static String getCategory() {
		return "truth";
	}
}
