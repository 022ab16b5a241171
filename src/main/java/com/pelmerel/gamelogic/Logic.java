/*
 * Static game-rule routines that read and change the shared state in GameParameters: the 8-row,
 * 6-column food grid, the stick, the three items, and the falling-food and star arrays. Setup
 * builds grid foods, the stick and items; addStickFoodsItemsSpritesSpots then registers their
 * sprites and item hotspots with the engine, so it must run after those objects exist. During
 * play, a grid touch marks a target food and checkCollision moves foods from the stick's column
 * onto the stick. checkStepDown and levelUp turn emptied bottom rows into levels, and calScore and
 * updateNums update the score and its display. getPersistence and setPersistenceAndInitSprite save
 * and rebuild the board through GamePersistence, using -1 for empty slots.
 */
package com.pelmerel.gamelogic;

import static com.pelmerel.gamelogic.GameParameters.MSGID_GAMEOVER;
import static com.pelmerel.gamelogic.GameParameters.MSGID_TOAST_FOODADD;
import static com.pelmerel.gamelogic.GameParameters.MSGID_TOAST_STICKNUMADD;
import static com.pelmerel.gamelogic.GameParameters.foodAddLevel;
import static com.pelmerel.gamelogic.GameParameters.stickNumAddLevel;

import android.graphics.Point;
import android.os.Message;

import com.pelmerel.DunNumber;
import com.pelmerel.DunSpin;
import com.pelmerel.DunText2;
import com.pelmerel.MainActivity;
import com.pelmerel.db.GamePersistence;
import com.pelmerel.db.HighRecord;
import com.pelmerel.gameObjects.Food;
import com.pelmerel.gameObjects.Food.FoodStatus;
import com.pelmerel.gameObjects.Item1;
import com.pelmerel.gameObjects.Item2;
import com.pelmerel.gameObjects.Item3;
import com.pelmerel.gameObjects.StarEffect;
import com.pelmerel.gameObjects.Stick;
import com.pelmerel.gamelogic.GameParameters.GameStatus;
import com.pelmerel.myEngine.Engine;
import com.pelmerel.myEngine.Sprite;
import com.jalvedex.social.PPYSocial;

public class Logic {
	
////////////////////////// 	Main Logic Method  //////////////////////////////////////

	//检测是否死掉了、
	public static void checkGameOver(MainActivity mainac) {
		// The game ends when the stick holds two or more foods above its capacity. With exactly
		// one extra, play goes on only if the last three foods share a type. For example, capacity
		// 5 with 6 foods compares slots 5, 4 and 3.
		if(GameParameters.stick.currentFoodNum >= 
				GameParameters.stick.getMaxFoodNum()+2) {
			gameover(mainac);
		}else if(GameParameters.stick.currentFoodNum > 
				GameParameters.stick.getMaxFoodNum())	{
			if(GameParameters.stick.stickFoods[GameParameters.stick.currentFoodNum-1].type != 
					GameParameters.stick.stickFoods[GameParameters.stick.currentFoodNum-2].type ||
					GameParameters.stick.stickFoods[GameParameters.stick.currentFoodNum-3].type != 
					GameParameters.stick.stickFoods[GameParameters.stick.currentFoodNum-2].type )
				gameover(mainac);
		}
	}
	
	/**
	 * Submits the score, raises the game-over sound flag and switches state. Only a score the
	 * high-score table accepts is kept in storeScore and signalled to the activity with
	 * MSGID_GAMEOVER.
	 */
	private static void gameover(MainActivity mainac) {
		PPYSocial.setScore(GameParameters.gScore);
		GameParameters.beGameoverSound = true;
		GameParameters.gameStatus = GameStatus.GAMEOVER;
		//保存分数逻辑
		mainac.highScoresDB.open();
		mainac.highScores.getDB(mainac.highScoresDB);
		if( mainac.highScores.isHighRecord(GameParameters.gScore) ) {
			GameParameters.storeScore = GameParameters.gScore;
			//direct to leave new name dialog
			Message msg = Message.obtain(mainac.mainActivityHandler, MSGID_GAMEOVER);
			mainac.mainActivityHandler.sendMessage(msg);
		}
	}

	public static void initCube(MainActivity mainac) {
		// Row 0 (indices 0-5) and row 7 (42-47) start empty. Rows 1 to 6 each get a random type in
		// [0, foodTypeNum), placed at its foodXY cell. No sprite is registered with the engine
		// here.
		for(int i=0;i<6;i++)
			GameParameters.foodCubes[i] = null;
		for(int i=6;i<6*7;i++)
		{
			//控制种类数目
			int type = (int) (Math.random()*GameParameters.foodTypeNum);
			
			Food sampleFood = new Food();
			sampleFood.type = type;
			sampleFood.status = FoodStatus.STAY_IN_AREA;
			GameParameters.foodCubes[i] = sampleFood;
			Sprite sprite = new Sprite(
					GameParameters.foodXY[i][0],
					GameParameters.foodXY[i][1],
					mainac.foodTextures[ type ]);
			//set into food
			GameParameters.foodCubes[i].setSprite(sprite);
		}
		for(int i=6*7;i<8*6;i++)
			GameParameters.foodCubes[i] = null;
	}
	
	public static void initStick(MainActivity mainac) {
		GameParameters.stick = new Stick();
		GameParameters.stick.setSprite(mainac.stickSprite);
		GameParameters.stick.setDefaultLocation();
	}
	
	public static void initItems(MainActivity mainac) {
		GameParameters.item1 = new Item1(
				mainac.item1Texture, 
				mainac.itemCDTexture);
		GameParameters.item2 = new Item2(
				mainac.item2Texture,
				mainac.itemCDTexture);
		GameParameters.item3 = new Item3(
				mainac.item3Texture,
				mainac.itemCDTexture);
	}
	
	/**
	 * Registers every current sprite and each item hotspot with the engine. Grid foods also get a
	 * random idle animation from getAnimationArray; stick foods do not. The stick and all three
	 * items must already exist.
	 */
	public static void addStickFoodsItemsSpritesSpots(Engine engine) {
		for(int i=0;i<GameParameters.foodCubes.length;i++) {
			if(GameParameters.foodCubes[i]!=null) {
				Sprite sprite = GameParameters.foodCubes[i].getSprite();
				engine.addSprite(sprite);
				sprite.animateCustom(getAnimationArray(), 200);
			}
		}
		for(int i=0;i<GameParameters.stick.stickFoods.length;i++) {
			if(GameParameters.stick.stickFoods[i]!=null) 
				engine.addSprite(GameParameters.stick.stickFoods[i].getSprite());
		}
		
		engine.addSprite(GameParameters.stick.getSprite());
		
		addItemsSprites(engine);
		
		engine.addHotspot(GameParameters.item1.touchSpot);
		engine.addHotspot(GameParameters.item2.touchSpot);
		engine.addHotspot(GameParameters.item3.touchSpot);
	}
	
	/**
	 * Advances only eliminating foods. Once one passes Engine.WIDTH, its sprite is marked for
	 * removal and its slot is freed for putInDropFoodArray.
	 */
	public static void updateDropFoods() {
		for(int i=0;i<GameParameters.dropFoods.length;i++) {
			if(GameParameters.dropFoods[i]!=null && 
					GameParameters.dropFoods[i].status == FoodStatus.ELIMINATING) {
				GameParameters.dropFoods[i].curseDropping();
				if(GameParameters.dropFoods[i].getX() > Engine.WIDTH) {
					GameParameters.dropFoods[i].getSprite().markForRemoval();
					GameParameters.dropFoods[i] = null;
				}
			}
		}
	}
	
	public static void addItemsSprites(Engine engine) {
		engine.addSprite(GameParameters.item1.getSprite());
		engine.addSprite(GameParameters.item2.getSprite());
		engine.addSprite(GameParameters.item3.getSprite());
	}
	
	/**
	 * Builds a 20-frame sequence of frame 2 with a run of three frame 1s after a random index, so
	 * grid sprites blink out of step. For example, begin_next 4 sets frames 5, 6 and 7 to 1. Near
	 * the end the run is cut short: 17 sets only 18 and 19, and 19 sets none.
	 */
	private static int[] getAnimationArray() {
		int times = 20;
		int lasttime = 3;
		int[] frames = new int[times];
		int begin_next = (int)(Math.random()*times);
		for(int i=0;i<times;i++) {
			if(i>begin_next && i<=begin_next+lasttime)
				frames[i] = 1;
			else frames[i] = 2;
		}
		return frames;
	}
	
	public static void checkCollision() {
		// A touch at the last row's edge puts the stick up to 3 below it; it still takes that row.
		int column = getColumn( GameParameters.stick.getY() );
		 
		// Scans the stick's column from row 7 up to row 1 and takes every food whose x is above
		// the stick's x minus 35. Each taken food gets back the full alpha that selection lowered
		// to 0.3. For example, with the stick at x 200 and foods at their cells (x = 45*row - 45),
		// rows 7, 6 and 5 (x 270, 225, 180) are taken, bottom row first.
		for(int i=7;i>=1;i--) {
			if( GameParameters.foodCubes[i*6+column] != null &&
					GameParameters.stick.getX()-35 < GameParameters.foodCubes[i*6+column].getX() ) {
				GameParameters.beFoodSound = true;
				GameParameters.foodCubes[i*6+column].getSprite().setAlpha(1.0f);
				GameParameters.stick.addFood(GameParameters.foodCubes[i*6+column]);
				GameParameters.foodCubes[i*6+column] = null;
				GameParameters.stick.adjustNeedCheckEliminate();
				continue;
			}
		}
	}
	
	/**
	 * Maps a y pixel to a column in 45-pixel bands closed at the top: 1-45 gives 0, 46-90 gives 1,
	 * anything above 225 gives 5, and 0 or less also gives 0.
	 */
	private static int getColumn(int y) {
		int column = 0;
		
		if(y>0 && y<=45) column = 0;
		else if(y>45 && y<=90) column = 1;
		else if(y>90 && y<=135) column = 2;
		else if(y>135 && y<=180) column = 3;
		else if(y>180 && y<=225) column = 4;
		else if(y>225) column = 5;
		
		return column;
	}
	
	/**
	 * Stores the food in the first of the 20 slots that is empty. An eliminating food also gets a
	 * spin of 5 to 24. When every slot is taken, the food is not stored and gets no spin.
	 */
	public static void putInDropFoodArray(Food food) {
		int i = 0;
		for(i=0;i<GameParameters.dropFoods.length;i++) {
			if(GameParameters.dropFoods[i]==null) {
				GameParameters.dropFoods[i] = food;
				if(food.status == FoodStatus.ELIMINATING) {
					int angle = (5+(int)(Math.random()*20));
					food.getSprite().addModifier(new DunSpin(angle));
				}
				break;
			}
		}
	}
	
	/**
	 * Uses the same first-free-slot rule for stars; with no free slot, the effect is not tracked.
	 */
	public static void putInStarEffectArray(StarEffect se) {
		for(int i=0;i<GameParameters.starEffectArray.length;i++) {
			if(GameParameters.starEffectArray[i]==null) {
				GameParameters.starEffectArray[i] = se;
				break;
			}
		}
	}
	
	//检查是否能下降  检查消除导致的下降 并返回下降的行数用于计分
	public static int checkStepDown(MainActivity mainac) {
		boolean findNo0 = false;
		int rowLevelCheckout = 0;
		// Counts empty rows upward from row 7, stops at the first row holding a food, then
		// subtracts one. For example, rows 7, 6 and 5 empty with row 4 occupied counts 3, so 2
		// levels are gained and returned. No empty bottom row gives -1, which is clamped to 0 with
		// no level-up.
		for(int i=7;i>=1;i--) {
			findNo0 = true;
			for(int j=0;j<6;j++) {
				if(GameParameters.foodCubes[i*6+j] != null) {
					findNo0 = false; break;
				}
			}
			if(findNo0) rowLevelCheckout++;
			else break;
		}
		rowLevelCheckout -= 1;	//下标0的是行数为0的，不算消除
		if(rowLevelCheckout < 0) rowLevelCheckout = 0;
		else if(rowLevelCheckout != 0) {
			levelUp(rowLevelCheckout,mainac);
		}
		return rowLevelCheckout;
	}

	/**
	 * Each threshold list applies at most one step per call. The first entry that gLevel crosses
	 * when raised by rowLevelCheckout is applied and announced, and then the loop stops. For
	 * example, gLevel 14 with 2 rows reaches 16 and crosses 15, so one food type is added.
	 */
	private static void levelUp(int rowLevelCheckout,MainActivity mainac) {
		boolean nowAdd;

		//非线性增长
		for(int i=0;i<foodAddLevel.length;i++) {
			nowAdd = false;
			if(GameParameters.gLevel < foodAddLevel[i] && GameParameters.gLevel+rowLevelCheckout >= foodAddLevel[i]) {
				GameParameters.foodTypeNum += 1;
				nowAdd = true;
			}
			if(nowAdd) {
				Message msg = Message.obtain(mainac.mainActivityHandler, MSGID_TOAST_FOODADD);
				mainac.mainActivityHandler.sendMessage(msg);
				break;
			}
		}
		for(int i=0;i<stickNumAddLevel.length;i++) {
			nowAdd = false;
			if(GameParameters.gLevel < stickNumAddLevel[i] && GameParameters.gLevel+rowLevelCheckout >= stickNumAddLevel[i]) {
				GameParameters.stick.maxFoodNumUpgrade();
				nowAdd = true;
			}
			if(nowAdd) {
				Message msg = Message.obtain(mainac.mainActivityHandler, MSGID_TOAST_STICKNUMADD);
				mainac.mainActivityHandler.sendMessage(msg);
				break;
			}
		}
		
		// The level is raised only after both threshold checks, which compare against the old
		// level. Every item then cools down one step per row gained.
		GameParameters.gLevel += rowLevelCheckout;
		for(int i=0;i<rowLevelCheckout;i++) {
			//道具cool down
			GameParameters.item1.coolDown_1();
			GameParameters.item2.coolDown_1();
			GameParameters.item3.coolDown_1();
		}
	}
	
	/**
	 * A combo scores (count - 2) times the current level; for example, 5 foods at level 3 adds 9.
	 */
	public static void calScore(int stepCheckout) {
		int calScore = stepCheckout - 2;	//两连击不加分
		calScore *= GameParameters.gLevel;
		GameParameters.gScore += calScore;
	}
	
	public static void updateNums(MainActivity mainac) {
		mainac.maxNumText.update(GameParameters.stick.getMaxFoodNum());
		mainac.nowNumText.update(GameParameters.stick.currentFoodNum);
		mainac.levelText.update(GameParameters.gLevel);
		mainac.scoreText.update(GameParameters.gScore);
		// Moves the score label 12 pixels per digit beyond 30; for example, score 123 gives y 66.
		mainac.scoreLabelSprite.setY(0+30 + getBits(GameParameters.gScore)*12);
	}
	
	/**
	 * Fills row 0 with random foods as initCube does for rows 1-6, but animates each sprite and
	 * registers it with the engine at once.
	 */
	public static void createLine0Foods(MainActivity mainac) {
		for(int i=0;i<6;i++)
		{
			//控制种类数目
			int type = (int) (Math.random()*GameParameters.foodTypeNum);
			
			Food sampleFood = new Food();
			sampleFood.type = type;
			sampleFood.status = FoodStatus.STAY_IN_AREA;
			GameParameters.foodCubes[i] = sampleFood;
			Sprite sprite = new Sprite(
					GameParameters.foodXY[i][0],
					GameParameters.foodXY[i][1],
					mainac.foodTextures[ type ]);
			sprite.animateCustom(getAnimationArray(), 200);
			//set into food
			GameParameters.foodCubes[i].setSprite(sprite);
			mainac.engine.addSprite(sprite);
		}
	}
	
	public static void allFoodsMoveDown() {
		// Copies each row into the next one down, working from row 7 upward so that each row is
		// read before it is overwritten; row 6's foods replace row 7's. Only occupied source cells
		// are copied and marked for the move-down animation.
		for(int i=7;i>0;i--)
		{
			for(int j=5;j>=0;j--)
			{
				if( GameParameters.foodCubes[i*6+j-6] != null ) {
					GameParameters.foodCubes[i*6+j] = GameParameters.foodCubes[i*6+j-6];
					GameParameters.foodCubes[i*6+j].setMoveDown();
				}
			}
		}
		//clear top row
		for(int i=0;i<6;i++)
			GameParameters.foodCubes[i] = null;
	}
	
	public static void updateMovingDownFoods() {
		// Starts at index 6, so row 0 foods are never animated here.
		for(int i=6;i<8*6;i++) {
			if( GameParameters.foodCubes[i] != null && 
					GameParameters.foodCubes[i].status == FoodStatus.MOVING_DOWN) {
				GameParameters.foodCubes[i].moveDownAnimation();
			}
		}
	}
	
	public static void starEffect(int x, int y,MainActivity mainac) {
		// Spawns 0 to 15 stars at (x, y). Each is added to the engine with the extra argument 2
		// and tracked in starEffectArray.
		int showNum = (int) (Math.random()*GameParameters.maxStarNum);
		Sprite[] stars= new Sprite[showNum];
		StarEffect[] starEffects = new StarEffect[showNum];
		for(int i=0;i<showNum;i++) {
			stars[i] = new Sprite(x, y, mainac.starTexture);
			starEffects[i] = new StarEffect();
			mainac.engine.addSprite(stars[i],2);
			starEffects[i].setSprite(stars[i]);
			putInStarEffectArray(starEffects[i]);
		}
	}
	
	/**
	 * Applies the same off-screen removal as updateDropFoods to every tracked star.
	 */
	public static void updateStarEffect() {
		for(int i=0;i<GameParameters.starEffectArray.length;i++) {
			if(GameParameters.starEffectArray[i] != null) {
				GameParameters.starEffectArray[i].curseDropping();
				if(GameParameters.starEffectArray[i].getX() > Engine.WIDTH) {
					GameParameters.starEffectArray[i].getSprite().markForRemoval();
					GameParameters.starEffectArray[i] = null;
				}
			}
		}
	}
	
	/**
	 * Takes one food off the stick through removeFood and sends it falling with a spin.
	 */
	public static void useItem1() {
		Food food = GameParameters.stick.removeFood();
		food.status = FoodStatus.ELIMINATING;
		//put into sprite drop array
		putInDropFoodArray(food);
	}
	
	public static void useItem2() {
		// Drops every food on the stick, decrementing currentFoodNum once per food and leaving
		// every slot null.
		for(int i=0;i<GameParameters.stick.stickFoods.length;i++) {
			if(GameParameters.stick.stickFoods[i]!=null) {
				GameParameters.stick.stickFoods[i].status = FoodStatus.ELIMINATING;
				//put into sprite drop array
				putInDropFoodArray(GameParameters.stick.stickFoods[i]);
				GameParameters.stick.stickFoods[i] = null;
				GameParameters.stick.currentFoodNum--;
			}
		}
	}
	
	public static void useItem3() {
		// Runs from index 41 down to 36, which clears row 6 of the grid and sends its foods
		// falling.
		for(int i=42-1;i>42-6-1;i--) {
			if(GameParameters.foodCubes[i]!=null) {
				GameParameters.foodCubes[i].status = FoodStatus.ELIMINATING;
				//put into sprite drop array
				putInDropFoodArray(GameParameters.foodCubes[i]);
				GameParameters.foodCubes[i] = null;
			}
		}
	}

	public static void setEliminateSound() {
		GameParameters.beEliminateSound = true;
	}
	
	public static void setItemSound() {
		GameParameters.beItemSound = true;
	}
	
	/**
	 * Clears the sound flags and per-game counters. Stick capacity, items and the grid are not
	 * touched here.
	 */
	public static void resetInitValues() {
		GameParameters.beEliminateSound = false;
		GameParameters.beFoodSound = false;
		GameParameters.beGameoverSound = false;
		GameParameters.beItemSound = false;
		
		GameParameters.gLevel 			= 1;
		GameParameters.gScore 			= 0;
		GameParameters.needAddRow 		= 0;				//指示下一行是否需要添加
		GameParameters.foodTypeNum 		= 4;
		GameParameters.rowAdded			= 0;
	}
	
	public static void showNameAndScore(MainActivity mainac) {
		mainac.highScoresDB.open();
		mainac.highScores.getDB(mainac.highScoresDB);
		HighRecord[] records = mainac.highScores.getRecords();
		
		// Draws up to 10 records, skipping null entries. Record i is drawn at x 100 + 30*i, with
		// its name at y 275 and its score at y 65.
		for(int i=0;i<10;i++) {
			if(records[i]!=null) {
				DunText2 nameText = new DunText2(mainac.engine, mainac.letterTexture, 
						100+i*30+2, 2+273, 10, records[i].getName());
				nameText.show(10);
				DunNumber scoreNumber = new DunNumber(mainac.engine, mainac.numberTexture, 100+i*30-2, 2+63, 10, 8);
				scoreNumber.update(records[i].getScore());
			}
		}
	}
	
///////////////////////////////////// 持久化 Logic Method //////////////////////////////////////////
	
	public static GamePersistence getPersistence() {
		// Snapshots the state, writing -1 for every empty stick slot or grid cell; only the first
		// 10 stick slots are stored. The stick and the items must exist.
		GamePersistence gp = new GamePersistence();
		
		for(int i=0;i<10;i++) {
			if(GameParameters.stick.stickFoods[i] != null)
				gp.stickFoodType[i] = GameParameters.stick.stickFoods[i].type;
			else 
				gp.stickFoodType[i] = -1;
		}
		for(int i=0;i<8*6;i++)
		{
			if(GameParameters.foodCubes[i] != null) 
				gp.foodType[i] = GameParameters.foodCubes[i].type;
			else 
				gp.foodType[i] = -1; 
		}
		gp.foodTypeNum = GameParameters.foodTypeNum;
		gp.stickY = GameParameters.stick.getY();
		
		gp.item1CoolDown = GameParameters.item1.getCoolDownCount();
		gp.item2CoolDown = GameParameters.item2.getCoolDownCount();
		gp.item3CoolDown = GameParameters.item3.getCoolDownCount();
		
		gp.level = GameParameters.gLevel;
		gp.score = GameParameters.gScore;
		gp.stickCurrentNum = GameParameters.stick.currentFoodNum;
		gp.stickMaxNum = GameParameters.stick.getMaxFoodNum();
		
		return gp;
	}
	
	public static void setPersistenceAndInitSprite(GamePersistence gp,MainActivity mainac) {
		//初始化stick
		GameParameters.stick = new Stick();
		GameParameters.stick.currentFoodNum = gp.stickCurrentNum;
		GameParameters.stick.setMaxFoodNum(gp.stickMaxNum);
		Sprite sprite = mainac.stickSprite;
		GameParameters.stick.setSprite(sprite);
		// Places the stick at its pullLimit on x and at the saved y.
		GameParameters.stick.setXY(GameParameters.stick.pullLimit, gp.stickY);
		
		//stick 上的实体食物
		for(int i=0;i<10;i++) {
			if(gp.stickFoodType[i] != -1) {
				Food food =  new Food();
				food.type = gp.stickFoodType[i];
				food.status = FoodStatus.STAY_IN_STICK;
				sprite = new Sprite(mainac.foodTextures[food.type]);
				food.setSprite(sprite);
				GameParameters.stick.stickFoods[i] = food;
			}else
				GameParameters.stick.stickFoods[i] = null;
		}
		GameParameters.stick.foodMoveWithStick();
		
		
		for(int i=0;i<8*6;i++) {
			if(gp.foodType[i] != -1) {
				Food food =  new Food();
				food.type = gp.foodType[i];
				food.status = Food.FoodStatus.STAY_IN_AREA;
				sprite = new Sprite(
						GameParameters.foodXY[i][0],
						GameParameters.foodXY[i][1],
						mainac.foodTextures[ food.type ]);
				food.setSprite(sprite);
				GameParameters.foodCubes[i] = food;
			}else
				GameParameters.foodCubes[i] = null;
		}
		
		///////////////////////////////items
		initItems(mainac);
		// initItems created fresh items, so the saved cooldown counts are set on the new objects
		// before resetUIUpdate.
		GameParameters.item1.setCoolDownCount(gp.item1CoolDown);
		GameParameters.item2.setCoolDownCount(gp.item2CoolDown);
		GameParameters.item3.setCoolDownCount(gp.item3CoolDown);
		GameParameters.item1.resetUIUpdate();
		GameParameters.item2.resetUIUpdate();
		GameParameters.item3.resetUIUpdate();
		
		////////////////////////////resume gLevel  and gScore
		GameParameters.gLevel 			= gp.level;
		GameParameters.gScore 			= gp.score;
		GameParameters.foodTypeNum 		= gp.foodTypeNum;
	}
	
//////////////////////// writeableIntelliMode Method //////////////////////////////////////

	public static void updateFoodAeraInput(boolean isTouchDown,boolean isTouchMove,Point touchDownPoint,Point touchMovePoint) {
		// Any touch-down cancels the stick's intelligent mode, even one outside the grid.
		if(isTouchDown) {
			GameParameters.stick.resetIntelligentMode();
		}
		//把只有棒子里的范围内的点击设为有效
		if(		isTouchDown && touchDownPoint.x < 270 && touchDownPoint.y < 270 &&
					System.currentTimeMillis() - GameParameters.playStartTime > 400) {
			//取得对应下标的food
			int index = getFoodIndex(touchDownPoint.x,touchDownPoint.y);
			// A food is selected only by a touch inside the 270-by-270 grid area more than 400 ms
			// after play starts. The selected food is dimmed to 0.3 alpha until checkCollision
			// takes it. The stick aims at the food's centre, 22 pixels into its 45-pixel cell.
			if(GameParameters.foodCubes[index]!=null) {
				GameParameters.stick.intelliFood = GameParameters.foodCubes[index];
				GameParameters.stick.intelliFood.getSprite().setAlpha(0.3f);
				GameParameters.stick.stickThisFood(
						GameParameters.foodCubes[index].getX()+22,
						GameParameters.foodCubes[index].getY()+22);
			}
		}
	}

	/**
	 * Touch y picks the column and touch x the row, offset by one because row r starts at x = 45*r
	 * - 45. For example, (100, 50) gives row 3, column 1, index 19, whose cell starts at (90, 45).
	 * Values outside 0-269 leave the row or column at 0, and row 7 cannot be reached.
	 */
	private static int getFoodIndex(int x,int y) {
		int i,col = 0,row = 0;
		for(i=0;i<6;i++) {
			if(y>=i*45 && y<(i+1)*45) {
				col = i; break;
			}
		}
		for(i=0;i<6;i++) {
			if(x>=i*45 && x<(i+1)*45) {
				row = i+1; break;
			}
		}
		return row*6+col;  //矩阵表示
	}

	/**
	 * Returns the digit count for non-negative scores, capped at 6; negative values give 1.
	 */
	private static int getBits(int num) {
		if(num < 10) return 1;
		if(num < 100) return 2;
		if(num < 1000) return 3;
		if(num < 10000) return 4;
		if(num < 100000) return 5;
		return 6;
	}
	
	/**
	 * Builds throwaway items only to show their sprites. They are not stored in GameParameters and
	 * get no hotspots.
	 */
	public static void instruction_items(MainActivity mainac) {
		Item1 item1Temp = new Item1(
				mainac.item1Texture, 
				mainac.itemCDTexture);
		Item2 item2Temp = new Item2(
				mainac.item2Texture,
				mainac.itemCDTexture);
		Item3 item3Temp = new Item3(
				mainac.item3Texture,
				mainac.itemCDTexture);
		mainac.engine.addSprite(item1Temp.getSprite());
		mainac.engine.addSprite(item2Temp.getSprite());
		mainac.engine.addSprite(item3Temp.getSprite());
	}
}
