/*
 * Holds one player's name, gender, picture and score, and the history of truth-or-dare choices
 * from finished challenges. The last few choices can be read back.
 */
package com.melnobex.library.truthordare;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Player {
	/**
	 * The gender constants are boxed Integers; comparing one with an int field unboxes it, so ==
	 * compares values.
	 */
	public static final Integer MALE = 1;
	public static final Integer FEMALE = 2;
	public static final Integer DEFAULT_GENDER = MALE;
	public static final int CHOICE_TRUTH = 1;
	public static final int CHOICE_DARE = 2;

	public String name;
	public int gender;
	public Bitmap thumbnail;
	// picked this round
	public boolean picked;
	/**
	 * Shown code never reads or writes this count.
	 */
	public int winCount;
	// the only players named from dirtiness 4 on
	public ArrayList<Player> partners = new ArrayList<Player>();

	private int score;
	/**
	 * Shown code only stores this; nothing here reads it.
	 */
	private Challenge currentChallenge;
	/**
	 * Grows by one on every completeChallenge and is never cleared here, so it covers the whole
	 * session.
	 */
	private final List<Integer> choices = new ArrayList<Integer>();

	public Player(String name, int gender) {
		this.name = name;
		this.gender = gender;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void addScore(int points) {
		score += points;
	}

	public void deductPoints(int points) {
		score -= points;
	}

	public void resetScore() {
		score = 0;
	}

	public void setCurrentChallenge(Challenge challenge) {
		currentChallenge = challenge;
	}

	/**
	 * Records the choice of a finished challenge.
	 */
	public void completeChallenge(Challenge challenge) {
		// Anything not a TruthChallenge, including a plain Challenge, counts as a dare.
		choices.add(challenge instanceof TruthChallenge ? CHOICE_TRUTH : CHOICE_DARE);
	}

	/**
	 * The last n choices, or null while the player has made fewer.
	 */
	public Integer[] getForcedChoices(int n) {
		if (choices.size() < n) {
			return null;
		}
		// With choices [1, 2, 2] and n = 2 this returns [2, 2]; toArray copies, so later choices
		// do not change the returned array.
		return choices.subList(choices.size() - n, choices.size()).toArray(new Integer[n]);
	}
}
