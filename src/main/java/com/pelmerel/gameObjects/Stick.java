/*
 * Models a skewer that travels along x, carrying a stack of Food objects and eliminating runs of
 * matching food. A per-frame state machine moves it through four states. STAY waits; ATTACHING
 * slides y toward a target row at x = pullLimit; PUSH steps x down toward pierceLimit; PULL steps
 * x back up to pullLimit and returns to STAY. It is driven either by touches through updateInput
 * or, after stickThisFood sets a target, by updateIntelligentModeInput. Each move calls
 * foodMoveWithStick so carried foods follow, and PULL steps arm the flag that lets checkEliminate
 * run once.
 */
package com.pelmerel.gameObjects;

import android.graphics.Point;

import com.pelmerel.DunsResonateOnce;
import com.pelmerel.gamelogic.GameParameters;
import com.pelmerel.gamelogic.Logic;

public class Stick extends UIObject {

	public static enum StickStatus {
		PULL, STAY, ATTACHING, PUSH
	}
	
	public static enum MoveDirection{
		vertical_up,vertical_down,horizontal,unknown
	}
	
	private boolean beIntelligentMode;
	private int intelliX, intelliY;
	
	private final int initMaxFoodNum = 5;
	private int maxFoodNum;
	public int currentFoodNum;
	
	private final int pierceSpeed = 8;
	private final int pullSpeed = 50;
	private final int attchSpeed = 15;
	private final int foodVolume = 10;
	
	private final int pierceLimit = 10;
	public final int pullLimit = 355;
	private final int leftLimit = 0;
	private final int rightLimit = 270;
	private final int upLimit = 270;
	private final int belowLimit = 480;
		
	public StickStatus status;
	
	/**
	 * Foods in stacking order: index 0 is the first added and currentFoodNum-1 the latest; slots
	 * at or above currentFoodNum are kept null. Holds foodVolume (10) entries.
	 */
	public Food[] stickFoods = new Food[10];
	
	public Food intelliFood = null;
	
	/**
	 * Gate for checkEliminate; set on each PULL step or by adjustNeedCheckEliminate, cleared after
	 * a check runs.
	 */
	private boolean needCheckElminiate = true;
	
	public Stick() {
		super();
		init();	
	}
	
	public void init(){
		for (int i = 0; i < foodVolume; i++)
			stickFoods[i] = null;
		maxFoodNum = initMaxFoodNum;
		currentFoodNum = 0;
		status = StickStatus.STAY;
	}
	
	public void setDefaultLocation(){
		setXY(pullLimit, 135);
	}
	
	public int getMaxFoodNum(){
		return maxFoodNum;
	}
	
	public void setMaxFoodNum(int newNum){
		maxFoodNum = newNum;
	}

	public void maxFoodNumUpgrade(){
		maxFoodNum++;
	}
	
	public void updateInput(boolean isTouchDown, boolean isTouchMove, 
							Point touchDownPoint, Point touchMovePoint){
		// Touches outside the stick area are ignored only while in STAY; once the stick is moving,
		// touch state drives it wherever the touch is.
		if(!beInStickAera(touchDownPoint) && status == StickStatus.STAY) return;
		if(beIntelligentMode) return;
		switch(status){
		case STAY:
			updateStay(isTouchDown, isTouchMove);
			break;
		case ATTACHING:
			updateAttch(isTouchDown, isTouchMove, touchDownPoint);
			break;
		case PUSH:
			updatePush(isTouchDown, isTouchMove);
			break;
		case PULL:
			needCheckElminiate = true;
			moveDown();
			break;
		default:
			break;
		}
	}
	
	public void updateIntelligentModeInput(){
		if(!beIntelligentMode) return;
		switch(status){
		case STAY:
			status = StickStatus.ATTACHING;
			break;
		case ATTACHING:
			attchTo(intelliY);
			break;
		case PUSH:
			moveUp();
			// Pushes until x reaches the target column, snapping exactly to intelliX before
			// pulling back.
			if(getX() <= intelliX){
				setX(intelliX);
				status = StickStatus.PULL;
			}
			break;
		case PULL:
			needCheckElminiate = true;
			pullIntelliUpdate();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Same steps as the intelligent update, except PULL does nothing here and it runs regardless
	 * of beIntelligentMode; instruction2 supplies the pull step.
	 */
	public void instruction1(){
		switch(status){
		case STAY:
			status = StickStatus.ATTACHING;
			break;
		case ATTACHING:
			attchTo(intelliY);
			break;
		case PUSH:
			moveUp();
			if(getX() <= intelliX){
				setX(intelliX);
				status = StickStatus.PULL;
			}
			break;
		case PULL:
			break;
		default:
			break;
		}
	}
	
	public void instruction2(){
		pullIntelliUpdate();
	}
	
	private void pullIntelliUpdate(){
		int x_ = (int)getSprite().getX()+pullSpeed;
		// Reaching pullLimit ends the cycle and also leaves intelligent mode, so touch input is
		// accepted again.
		if(x_ > pullLimit){
			x_ = pullLimit;
			status = StickStatus.STAY;
			beIntelligentMode = false;
		}
		getSprite().setX(x_);
		
		foodMoveWithStick();
	}
	
	/**
	 * Accepts touches with y strictly between 0 and 270 and x strictly between 270 and 480.
	 */
	public boolean beInStickAera(Point touchDownPoint){
		return touchDownPoint.y < upLimit && touchDownPoint.y > leftLimit
				&& touchDownPoint.x > rightLimit && touchDownPoint.x < belowLimit;
	}
	
	
	private void updatePush(boolean isTouchDown, boolean isTouchMove){
		if (!isTouchDown && !isTouchMove)
			status = StickStatus.PULL;
		else
			moveUp();
	}
	
	private void updateStay(boolean isTouchDown, boolean isTouchMove){
		if (isTouchDown || isTouchMove)
			status = StickStatus.ATTACHING;
	}
	
	@Override
	public void setXY(int x,int y){
		super.setXY(x, y);
		foodMoveWithStick();
	}
	
	private void updateAttch(boolean isTouchDown, boolean isTouchMove, Point touchPoint){
		if(isTouchDown || isTouchMove)
			attchTo(touchPoint.y);
	}
	
	private void attchTo(int yLoc_real){
		// Target is 3 below the given y, approached in steps of 15 clamped to the target; e.g.
		// from y 135 toward 203 it passes 150, 165, 180, 195, 203, and the next call switches to
		// PUSH.
		int yLoc = yLoc_real+3;
		if(getY() == yLoc){
			status = StickStatus.PUSH;
			return;
		}
		int tempY;
		if (getY() > yLoc) {
			tempY = getY() - attchSpeed;
			tempY = tempY < yLoc ? yLoc : tempY;
		} else {
			tempY = getY() + attchSpeed;
			tempY = tempY > yLoc ? yLoc : tempY;
		}
		setXY(pullLimit, tempY);
		
	}
	
	private void moveDown(){
		int x_ = (int)getSprite().getX()+pullSpeed;
		if(x_ > pullLimit){
			x_ = pullLimit;
			status = StickStatus.STAY;
		}
		getSprite().setX(x_);
		
		foodMoveWithStick();
	}
	
	private void moveUp(){
		int tempX = (int)getSprite().getX()-pierceSpeed;
		if (tempX < pierceLimit)
			tempX = pierceLimit;
		getSprite().setX(tempX);
		
		foodMoveWithStick();
	}
	
	
	public void foodMoveWithStick(){
		for(int i=0;i<currentFoodNum;++i){
			if(stickFoods[i] != null){
				stickFoods[i].setY(getY()-25);
				// The latest food sits nearest the tip at x+30, earlier ones 45 further along;
				// with 3 foods and x=100, index 2 is at 130 and index 0 at 220.
				stickFoods[i].setX(getX()+(currentFoodNum-i-1)*45+30);
			}
		}
	}
	
	public void addFood(Food food){
		currentFoodNum++;
		food.status = Food.FoodStatus.STAY_IN_STICK;
		stickFoods[currentFoodNum-1] = food;
		food.getSprite().addModifier(new DunsResonateOnce(150,1.0f,1.5f));
	}
	
	/**
	 * Pops the latest food and repositions the rest; returns null when the stick is empty.
	 */
	public Food removeFood(){
		
		Food food = null;
		if(currentFoodNum > 0){
			food = stickFoods[currentFoodNum-1];
			stickFoods[currentFoodNum-1] = null;
			--currentFoodNum;
			foodMoveWithStick();
		}
		return food;
	}
	
	public boolean hasFood(){
		return currentFoodNum>0;
	}
	
	public void checkEliminate(){
		if(!needCheckElminiate) return;
		
		// Scans from the top food down, restarting the count at each type change, and eliminates
		// only the first run of three or more it meets. sameNum = -1 stops the post-loop check
		// from eliminating a second time. E.g. types A,B,B,B: the B run from index 3 to 1 is
		// removed when A breaks it. A run that reaches index 0 is handled after the loop.
		if (currentFoodNum >= 3) {
			int lastOne = currentFoodNum - 1;

			int formerType = stickFoods[lastOne].type;
			
			int sameNum = 1;
			
			int beginIndex = lastOne;
			for (int i = lastOne - 1; i >= 0; --i) {
				int nextType = stickFoods[i].type;
				if (formerType == nextType) {
					++sameNum;
				} else {
					if (sameNum >= 3) {
						eliminateFoods(beginIndex, sameNum);
						sameNum = -1;
						break;
					} else {
						sameNum = 1;
						formerType = nextType;
						beginIndex = i;
					}
				}
			}
			if (sameNum >= 3) {
				eliminateFoods(beginIndex, sameNum);
			}
		}
		needCheckElminiate = false;
	}
	
	private void eliminateFoods(int beginIndex, int sameNum){
		// beginIndex is the run's highest index and endIndex its lowest.
		int endIndex = beginIndex - sameNum + 1;
		for(int i=beginIndex;i>=endIndex;--i){
			stickFoods[i].status = Food.FoodStatus.ELIMINATING;
			Logic.putInDropFoodArray(stickFoods[i]);
			stickFoods[i] = null;
		}
		// shift the foods above the removed run down to close the gap
		for (int i = endIndex; i < foodVolume - sameNum; ++i) {
			stickFoods[i] = stickFoods[i + sameNum];
		}
		// Clears the slots vacated by the shift so entries past currentFoodNum stay null.
		for (int i = foodVolume - sameNum; i < foodVolume; ++i)
			stickFoods[i] = null;
		
		currentFoodNum -= sameNum;
		
		// Reports the star effect, the score for sameNum foods and the sound through shared game
		// state.
		GameParameters.showStarEffect = true;
		Logic.calScore(sameNum);
		Logic.setEliminateSound();
	}
	
	public void adjustNeedCheckEliminate(){
		if(currentFoodNum<3) return;
		// Re-arms the check only when the top two foods differ in type.
		if(stickFoods[currentFoodNum-1].type != stickFoods[currentFoodNum-2].type){
			needCheckElminiate = true;
		}
	}
	
	public void stickThisFood(int x, int y){
		// Stores the target column and row; updateInput ignores touches until the pull completes
		// or resetIntelligentMode runs.
		beIntelligentMode = true;
		intelliX = x;
		intelliY = y;
	}
	
	public void resetIntelligentMode(){
		beIntelligentMode = false;
		// Restores full opacity on the targeted food, if one was set.
		if(intelliFood != null)
			intelliFood.getSprite().setAlpha(1.0f);
	}

}
