/*
 * Saves a GamePersistence through GamePersistenceDB on Robolectric's application context and reads
 * it back, checking each field that was set and both arrays.
 */
package com.pelmerel.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamePersistenceDBTest {

	@Test
	public void saveThenGetGivesBackTheGame() {
		GamePersistenceDB db = new GamePersistenceDB(RuntimeEnvironment.getApplication());
		// A new database holds no saved game yet.
		assertFalse(db.get().hasValues());

		GamePersistence saved = new GamePersistence();
		saved.level = 4;
		saved.score = 1234;
		saved.stickY = 200;
		saved.stickCurrentNum = 3;
		saved.stickMaxNum = 6;
		saved.foodTypeNum = 5;
		saved.item2CoolDown = 2;
		saved.stickFoodType[0] = 3;
		saved.stickFoodType[2] = 1;
		// Single entries, including index 47 of the board array, check that the arrays are stored
		// position by position.
		saved.foodType[47] = 4;
		db.save(saved);

		GamePersistence got = db.get();
		assertTrue(got.hasValues());
		assertEquals(4, got.level);
		assertEquals(1234, got.score);
		assertEquals(200, got.stickY);
		assertEquals(3, got.stickCurrentNum);
		assertEquals(6, got.stickMaxNum);
		assertEquals(5, got.foodTypeNum);
		assertEquals(2, got.item2CoolDown);
		assertArrayEquals(saved.stickFoodType, got.stickFoodType);
		assertArrayEquals(saved.foodType, got.foodType);
	}
}
