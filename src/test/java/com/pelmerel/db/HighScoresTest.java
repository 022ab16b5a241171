/*
 * Checks how HighScores ranks scores when its ten-entry table overflows, and a round trip of the
 * table through HighScoresDB.
 */
package com.pelmerel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {

	@Test
	public void addScoreKeepsRankOrderAndDropsTheTenthWhenFull() {
		HighScores scores = new HighScores();
		for (int i = 1; i <= 10; i++) {
			scores.addScore(i * 10, "p" + i);
		}
		// With scores 10 to 100 held, 55 ranks sixth: 100, 90, 80, 70, 60, 55, 50, 40, 30, 20, and
		// 10 falls off.
		scores.addScore(55, "new");

		HighRecord[] r = scores.getRecords();
		assertEquals(100, r[0].getScore());
		assertEquals("p6", r[4].getName());
		assertEquals("new", r[5].getName());
		assertEquals(55, r[5].getScore());
		assertEquals("p5", r[6].getName());
		assertEquals(20, r[9].getScore());
	}

	@Test
	public void setDBThenGetDBGivesBackTheTable() {
		HighScores scores = new HighScores();
		scores.addScore(30, "ann");
		scores.addScore(70, "bob");
		HighScoresDB db = new HighScoresDB(RuntimeEnvironment.getApplication());
		scores.setDB(db);

		HighScores read = new HighScores();
		// A second HighScores reads back the table the first one wrote.
		read.getDB(db);
		HighRecord[] r = read.getRecords();
		assertEquals("bob", r[0].getName());
		assertEquals(70, r[0].getScore());
		assertEquals("ann", r[1].getName());
		assertEquals(30, r[1].getScore());
		// Only two scores were saved, so the slots from 2 on stay null.
		assertNull(r[2]);
	}
}
