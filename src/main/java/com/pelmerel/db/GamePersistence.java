/*
 * Holds one saved game snapshot as plain integer fields; level stays -1 until set, which hasValues
 * reports as empty.
 */
package com.pelmerel.db;

public class GamePersistence {
	public int[] stickFoodType=new int[10];
	public int[] foodType=new int[48];
	public int foodTypeNum;
	public int stickY;
	public int stickCurrentNum;
	public int stickMaxNum;
	public int item1CoolDown;
	public int item2CoolDown;
	public int item3CoolDown;
	public int score;
	public int level=-1;
	public boolean hasValues(){
		return level!=-1;
	}
}
