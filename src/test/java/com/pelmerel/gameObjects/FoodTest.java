/*
 * Moves a Food with moveDownAnimation after two setMoveDown calls and checks where it stops and
 * how many frames it takes.
 */
package com.pelmerel.gameObjects;

import static org.junit.Assert.assertEquals;

import com.pelmerel.myEngine.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoodTest {

	@Test
	public void movingDownStopsOnItsTarget() {
		Food food = new Food();
		food.setSprite(new Sprite(0, 90, null));
		food.status = Food.FoodStatus.STAY_IN_AREA;
		food.setMoveDown();
		food.setMoveDown(); // a second row while still moving: the target goes one more step
		int frames = 0;
		while (food.status == Food.FoodStatus.MOVING_DOWN) {
			food.moveDownAnimation();
			frames++;
		}
		assertEquals(90, food.getX());
		assertEquals(90, food.getY());
		// Starting at (0, 90), the food ends at (90, 90) after seven frames.
		assertEquals(7, frames);
	}
}
