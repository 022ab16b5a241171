/*
 * A star whose Y step is 2..21 or -22..-3 and whose X drift starts at 0..-29, growing by
 * |dropingY/2| each call.
 */
package com.pelmerel.gameObjects;

public class StarEffect extends DroppingUIObject {
	public StarEffect(){
		dropingY=(int)(Math.random()*40)-20;
		if(dropingY>=0){
			dropingY+=2;
		}else{
			dropingY-=2;
		}
		dropingX=-(int)(Math.random()*30);
	}
	@Override
	public void curseDropping() {
		getSprite().moveY(dropingY);
		dropingX+=Math.abs(dropingY/2);
		getSprite().moveX(dropingX);
	}		
}
