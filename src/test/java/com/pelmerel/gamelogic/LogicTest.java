/*
 * Tests how Logic.checkStepDown counts cleared rows and raises the level, with boards written
 * straight into the static GameParameters.foodCubes. A Robolectric MainActivity supplies the
 * handler that receives the toast messages. setUp gives GameParameters a fresh stick and three
 * items built with null arguments before calling Logic.resetInitValues. The test then relies on
 * that reset to start the level at 1.
 */
package com.pelmerel.gamelogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmerel.MainActivity;
import com.pelmerel.gameObjects.Food;
import com.pelmerel.gameObjects.Item1;
import com.pelmerel.gameObjects.Item2;
import com.pelmerel.gameObjects.Item3;
import com.pelmerel.gameObjects.Stick;
import com.pelmerel.myEngine.Sprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogicTest {
	private MainActivity mainac;

	@Before
	public void setUp() {
		mainac = Robolectric.buildActivity(MainActivity.class).get();
		GameParameters.stick = new Stick();
		GameParameters.stick.setSprite(new Sprite(null));
		GameParameters.item1 = new Item1(null, null);
		GameParameters.item2 = new Item2(null, null);
		GameParameters.item3 = new Item3(null, null);
		Logic.resetInitValues();
	}

	/** Fills the visible columns 1..columns and leaves the others empty. */
	static void board(int columns) {
		for (int i = 0; i < GameParameters.foodCubes.length; i++) {
			// Column c holds indices 6c to 6c+5, so indices 0 to 5 are left empty; board(6) fills
			// 6 to 41, and board(4) fills 6 to 29 and leaves 30 to 41 null.
			GameParameters.foodCubes[i] = i >= 6 && i < 6 * (columns + 1) ? new Food() : null;
		}
	}

	@Test
	public void clearedRowsRaiseTheLevelAndAddFoodTypesAndStickRoomAtTheirLevels() {
		board(6);
		// A full board clears nothing, and the level stays at the 1 left by resetInitValues.
		assertEquals(0, Logic.checkStepDown(mainac));
		assertEquals(1, GameParameters.gLevel);

		GameParameters.gLevel = 13;
		board(4);
		// Two empty columns count as two cleared rows and add two levels, 13 to 15; crossing those
		// levels posts the food-type toast but not the stick-room one.
		assertEquals(2, Logic.checkStepDown(mainac));
		assertEquals(15, GameParameters.gLevel);
		assertEquals(5, GameParameters.foodTypeNum);
		assertEquals(5, GameParameters.stick.getMaxFoodNum());
		assertTrue(mainac.mainActivityHandler.hasMessages(GameParameters.MSGID_TOAST_FOODADD));
		assertFalse(mainac.mainActivityHandler.hasMessages(GameParameters.MSGID_TOAST_STICKNUMADD));

		GameParameters.gLevel = 24;
		board(5);
		// One empty column moves the level from 24 to 25, which raises stick room to six without
		// adding a food type.
		assertEquals(1, Logic.checkStepDown(mainac));
		assertEquals(25, GameParameters.gLevel);
		assertEquals(5, GameParameters.foodTypeNum);
		assertEquals(6, GameParameters.stick.getMaxFoodNum());
		assertTrue(mainac.mainActivityHandler.hasMessages(GameParameters.MSGID_TOAST_STICKNUMADD));
	}
}
