/*
 * Tests Item1 with three foods on the stick: it acts only when its cool-down is zero, and
 * Logic.checkStepDown lowers the cool-down by one for each cleared row.
 */
package com.pelmerel.gameObjects;

import static org.junit.Assert.assertEquals;

import com.pelmerel.MainActivity;
import com.pelmerel.gamelogic.GameParameters;
import com.pelmerel.gamelogic.Logic;
import com.pelmerel.myEngine.Sprite;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemTest {

	@Test
	public void anItemIsUsedOnlyWhenCooledDownAndCoolsOneStepPerClearedRow() {
		// Only created, not set up; checkStepDown takes the activity.
		MainActivity mainac = Robolectric.buildActivity(MainActivity.class).get();
		Arrays.fill(GameParameters.dropFoods, null);
		// Clears the drop slots and resets game values, so nothing from earlier tests counts.
		Logic.resetInitValues();
		Stick stick = new Stick();
		stick.setSprite(new Sprite(null));
		GameParameters.stick = stick;
		for (int type = 0; type < 3; type++) {
			Food food = new Food();
			food.type = type;
			food.setSprite(new Sprite(null));
			stick.addFood(food);
		}
		Item1 item = new Item1(null, null);
		GameParameters.item1 = item;
		GameParameters.item2 = new Item2(null, null);
		GameParameters.item3 = new Item3(null, null);

		// Use takes the top food, type 2, off the stick into the first drop slot and sets the
		// cool-down to 3.
		item.use();
		assertEquals(2, stick.currentFoodNum);
		assertEquals(2, GameParameters.dropFoods[0].type);
		assertEquals(3, item.getCoolDownCount());
		// Still cooling down, a second use takes nothing.
		item.use();
		assertEquals(2, stick.currentFoodNum);

		// two rows cleared: columns 5 and 6 empty
		for (int i = 0; i < GameParameters.foodCubes.length; i++) {
			// With six cells a column, cells 30 to 41 are columns 5 and 6, so the cool-down goes
			// from 3 to 1.
			GameParameters.foodCubes[i] = i >= 6 && i < 30 ? new Food() : null;
		}
		Logic.checkStepDown(mainac);
		assertEquals(1, item.getCoolDownCount());
		item.use();
		assertEquals(2, stick.currentFoodNum);

		// Cell 30 fills column 5 again, leaving only column 6 empty: the cool-down goes from 1 to
		// 0, and the next use takes one more food.
		GameParameters.foodCubes[30] = new Food(); // one row cleared
		Logic.checkStepDown(mainac);
		assertEquals(0, item.getCoolDownCount());
		item.use();
		assertEquals(1, stick.currentFoodNum);
	}
}
