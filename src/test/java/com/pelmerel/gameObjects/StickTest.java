/*
 * Checks how a Stick eliminates runs of alike food and where it puts food, under Robolectric; each
 * test starts from a cleared dropFoods array, level 3, score zero and a stick at its default
 * location.
 */
package com.pelmerel.gameObjects;

import static org.junit.Assert.assertEquals;

import com.pelmerel.gamelogic.GameParameters;
import com.pelmerel.myEngine.Sprite;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickTest {
	private Stick stick;

	@Before
	public void setUp() {
		// dropFoods is static and shared between tests, so it is cleared here; the first test
		// reads slots 0 and 3 of it.
		Arrays.fill(GameParameters.dropFoods, null);
		GameParameters.gLevel = 3;
		GameParameters.gScore = 0;
		stick = new Stick();
		stick.setSprite(new Sprite(null));
		stick.setDefaultLocation();
	}

	private void put(int... types) {
		for (int type : types) {
			Food food = new Food();
			food.type = type;
			food.setSprite(new Sprite(null));
			stick.addFood(food);
		}
	}

	private String types() {
		StringBuilder sb = new StringBuilder();
		// Reads only up to currentFoodNum, so slots left behind in stickFoods after an elimination
		// are not shown: put(3, 1, 1, 1, 1, 2) then checkEliminate gives "32".
		for (int i = 0; i < stick.currentFoodNum; i++) {
			sb.append(stick.stickFoods[i].type);
		}
		return sb.toString();
	}

	@Test
	public void aRunOfThreeOrMoreAlikeIsEliminatedAndScored() {
		put(3, 1, 1, 1, 1, 2);
		stick.checkEliminate();

		assertEquals("32", types());
		assertEquals(2, stick.currentFoodNum);
		// Logic.calScore: (4 - 2) * level 3
		assertEquals(6, GameParameters.gScore);
		// The four removed 1s are expected in dropFoods slots 0 to 3, marked as eliminating.
		assertEquals(Food.FoodStatus.ELIMINATING, GameParameters.dropFoods[0].status);
		assertEquals(1, GameParameters.dropFoods[3].type);
	}

	@Test
	public void aFoodBeyondTheMaximumRidesTheStick() {
		put(0, 1, 3, 2, 2, 2); // one over five: the three alike on top wait to be eliminated
		stick.setXY(300, 70);
		// The sixth food, index 5, sits 30 right of and 25 above the stick's position: (330, 45)
		// for (300, 70).
		assertEquals(300 + 30, stick.stickFoods[5].getX());
		assertEquals(70 - 25, stick.stickFoods[5].getY());
	}

	@Test
	public void alikeFoodsSplitByAnotherTypeStay() {
		put(1, 1, 2, 1);
		stick.checkEliminate();

		// Three 1s split by a 2 form no run of three, so nothing moves and no score is added.
		assertEquals("1121", types());
		assertEquals(0, GameParameters.gScore);
	}
}
