/*
 * Holds the single shared roster, rebuilt whenever a game starts. Screens look players up by name,
 * step through turns with wrap-around, and read the list directly.
 */
package com.melnobex.library.truthordare;

import java.util.ArrayList;
import java.util.List;

/**
 * The roster of players, in the order they take turns.
 */
public class PlayerStore {
	public static final PlayerStore instance = new PlayerStore();

	/**
	 * getPlayers hands out this very list, so changes made through it change the roster.
	 */
	private final List<Player> players = new ArrayList<Player>();

	/**
	 * Replaces the roster. A missing gender is taken as the default one.
	 */
	public void setPlayers(String[] names, int[] genders) {
		players.clear();
		// Null names leave the roster empty; a gender array shorter than names gives the remaining
		// players the default gender.
		for (int i = 0; names != null && i < names.length; i++) {
			int gender = genders != null && i < genders.length ? genders[i] : Player.DEFAULT_GENDER;
			players.add(new Player(names[i], gender));
		}
	}

	public Player getPlayer(String name) {
		for (Player player : players) {
			// With duplicate names the earliest player wins; an unknown name gives null.
			if (player.name.equals(name)) {
				return player;
			}
		}
		return null;
	}

	/**
	 * The player after the given one in roster order, wrapping round to the first.
	 */
	public Player getNextPlayer(Player player) {
		// A player not on the roster has index −1, so the first player is returned; on an empty
		// roster the modulo by zero throws ArithmeticException.
		return players.get((players.indexOf(player) + 1) % players.size());
	}

	public List<String> getPlayerNames() {
		List<String> names = new ArrayList<String>();
		for (Player player : players) {
			names.add(player.name);
		}
		return names;
	}

	public int getPlayerCount() {
		return players.size();
	}

	public List<Player> getPlayers() {
		return players;
	}

	public boolean isEmpty() {
		return players.isEmpty();
	}

	/**
	 * One spin of the bottle passes every player three times.
	 */
	public int getSpinSteps() {
		// Four players give 12 steps, which BottleView draws as 48 frames.
		return 3 * players.size();
	}
}
