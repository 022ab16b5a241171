/*
 * Builds demo scenes for the instruction pages from its own food grid and stick, kept apart from
 * the game's. s1 must run first: it creates the stick that s2, s3 and s5 reuse, and it fills grid
 * slots 6 to 41, which s2 reads, with a matching column at 27, 33 and 39. s2 marks that column for
 * elimination, s3 loads the stick with six foods, and s5 lays out a faded random grid.
 */
package com.pelmerel.instruction;

import com.pelmerel.MainActivity;
import com.pelmerel.gameObjects.Food;
import com.pelmerel.gameObjects.Stick;
import com.pelmerel.gamelogic.GameParameters;
import com.pelmerel.gamelogic.Logic;
import com.pelmerel.myEngine.Engine;
import com.pelmerel.myEngine.Sprite;

public class Script {

	/**
	 * Indexed like GameParameters.foodXY; only slots 6 to 41 are ever filled, so slots 0 to 5 stay
	 * null.
	 */
	private Food[] foodCubesTemp = new Food[42];
	private Stick stickTemp;

	private MainActivity mainActivity;
	private Engine engine;
	
	public Script(MainActivity _mainActivity){
		mainActivity = _mainActivity;
		engine = mainActivity.engine;
		
	}
	
	public void s1(){
		for (int i = 6; i < 42; i++) {
			// type is 0 to foodTypeNum - 1.
			int type = (int) (Math.random() * GameParameters.foodTypeNum);
			if(i == 39 || i ==33 || i == 27){
				//a column of matching foods
				type = 1 ;
			}
			Food food = new Food();

			food.type = type;
			food.status = Food.FoodStatus.STAY_IN_AREA;
			foodCubesTemp[i] = food;
			Sprite foodsprite = new Sprite(GameParameters.foodXY[i][0],
					GameParameters.foodXY[i][1], mainActivity.foodTextures[type]);
			foodCubesTemp[i].setSprite(foodsprite);
			mainActivity.engine.addSprite(foodsprite);
		}

		stickTemp = new Stick();
		stickTemp.setSprite(new Sprite(mainActivity.stickTexture)); //its own: the game's stick keeps its place
		stickTemp.setDefaultLocation();
		mainActivity.engine.addSprite(stickTemp.getSprite());

		// The faded slot 27 marks the food the player would tap, and the stick is aimed at it with
		// the same +22 offset that s2 uses again.
		foodCubesTemp[27].getSprite().setAlpha(0.3f);
		stickTemp.stickThisFood(foodCubesTemp[27].getX() + 22, foodCubesTemp[27].getY() + 22);

		
	}
	public void s1_move(){		
		stickTemp.instruction1();
	}
	
	public void s2(){
		for(int i = 6 ; i < 42 ; i++){
			Sprite sprite = foodCubesTemp[i].getSprite();
			if(i == 39 || i ==33 || i == 27){
				//the matching column stays opaque
				sprite.setAlpha(1f);
			}
			else{
				sprite.setAlpha(0.8f);
			}
			mainActivity.engine.addSprite(sprite);
		}
		//pierce those 3 foods
		stickTemp.setXY(foodCubesTemp[27].getX() + 22, foodCubesTemp[27].getY() + 22);

		mainActivity.engine.addSprite(stickTemp.getSprite());
		// The column's foods are flagged ELIMINATING and queued in Logic's static drop array,
		// which is state held outside this class.
		foodCubesTemp[39].status = Food.FoodStatus.ELIMINATING;
		foodCubesTemp[33].status = Food.FoodStatus.ELIMINATING;
		foodCubesTemp[27].status = Food.FoodStatus.ELIMINATING;

		Logic.putInDropFoodArray(foodCubesTemp[39]);
		Logic.putInDropFoodArray(foodCubesTemp[33]);
		Logic.putInDropFoodArray(foodCubesTemp[27]);
	}
	public void s2_move(){
		stickTemp.instruction2();
	}
	
	public void s3(){
		for (int i = 0; i < 6; i++) {
			Food food = new Food();

			food.type = i;
			food.status = Food.FoodStatus.STAY_IN_STICK;

			Sprite foodsprite = new Sprite(mainActivity.foodTextures[i]);
			food.setSprite(foodsprite);
			engine.addSprite(foodsprite);
			stickTemp.addFood(food);
		}
		// Six foods with a maximum of six leaves the stick exactly full, the limit the s3 text
		// describes.
		stickTemp.setMaxFoodNum(6);
		stickTemp.setXY(170, 80);
		mainActivity.engine.addSprite(stickTemp.getSprite());
		stickTemp.foodMoveWithStick();
	}
	/**
	 * Uses the stickTemp created in s1; if s1 has not run, it is null here.
	 */
	public void s5(){
		for (int i = 6; i < 42; i++) {
			int type = (int) (Math.random() * GameParameters.foodTypeNum);
			Food food = new Food();

			food.type = type;
			food.status = Food.FoodStatus.STAY_IN_AREA;
			foodCubesTemp[i] = food;
			Sprite foodsprite = new Sprite(GameParameters.foodXY[i][0],
					GameParameters.foodXY[i][1], mainActivity.foodTextures[type]);
			foodsprite.setAlpha(0.2f);
			foodCubesTemp[i].setSprite(foodsprite);
			mainActivity.engine.addSprite(foodsprite);
		}
		stickTemp.setDefaultLocation();
		mainActivity.engine.addSprite(stickTemp.getSprite());
	}
}
