/*
 * Holds the identity and text of a single truth or dare, with the flags the game reads when it
 * plays or counts it.
 */
package com.melnobex.library.truthordare;

public class Challenge {
	// 0 when the challenge is not from the database
	public long id;
	public String text;
	/**
	 * Shown code never sets this field.
	 */
	public String virtualGood;
	// true when plays and skips are not counted on the server
	public boolean skipStats;

	public Challenge(long id, String text) {
		this.id = id;
		this.text = text;
	}
}
