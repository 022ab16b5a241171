/*
 * Base holding Y step and X drift values; curseDropping is empty here.
 */
package com.pelmerel.gameObjects;

public class DroppingUIObject extends UIObject {
	int dropingY=5;
	int dropingX=0;
	public void curseDropping(){
	}
}
