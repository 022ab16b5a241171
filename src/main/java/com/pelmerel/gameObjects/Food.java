/*
 * Moves a food piece either by accelerating drift or in 15-pixel steps to an X target 45 further
 * on.
 */
package com.pelmerel.gameObjects;

public class Food extends DroppingUIObject {
	public int type;
	public FoodStatus status;
	private final int stepDownSpeed=15;
	public static enum FoodStatus{
		STAY_IN_AREA,STAY_IN_STICK,MOVING_DOWN,ELIMINATING;
	}
	private int destinationX;
	/**
	 * dropingY ends in 5..14 or -15..-6, never zero; e.g. 12 gives dropingX 2.
	 */
	public Food(){
		dropingY=(int)(Math.random()*20)-10;
		if(dropingY>=0){
			dropingY+=5;
		}else{
			dropingY-=5;
		}
		dropingX=Math.abs(dropingY/5);
	}
	@Override
	public void curseDropping() {
		getSprite().moveY(dropingY);
		dropingX+=Math.abs(dropingY/5);
		getSprite().moveX(dropingX);
	}
	public void setMoveDown(){
		if(status==FoodStatus.STAY_IN_AREA){
			status=FoodStatus.MOVING_DOWN;
			destinationX=getX()+45;
		}else if(status==FoodStatus.MOVING_DOWN){
			destinationX+=45;
		}
		
	}
	/**
	 * E.g. target 45 from 0: x hits 60, then snaps to 45.
	 */
	public void moveDownAnimation(){
		moveX(stepDownSpeed);
		if(getX()>destinationX){
			setX(destinationX);
			status=FoodStatus.STAY_IN_AREA;
		}
	}
}
