package com.pelmerel.db;

/**
 * One line of the high score table: who and how many points.
 */
public class HighRecord {
	private String name;
	private int score;

	/**
	 * Both fields are only ever written through set.
	 */
	public HighRecord(String name, int score) {
		set(name, score);
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}

	public void set(String name, int score) {
		this.name = name;
		this.score = score;
	}
}
