/*
 * Item placed at x 200 whose use calls Logic.useItem2, then blocks reuse for 8 cooldown steps.
 */
package com.pelmerel.gameObjects;

import com.pelmerel.gamelogic.Logic;
import com.pelmerel.myEngine.Texture;

public class Item2 extends Item {
	public Item2(Texture texture,Texture cdTexture) {
		super(texture,cdTexture);
	}
	@Override
	void init() {
		itemX = 200;
		initCDNum = 8;
		super.init();
	}
	@Override
	protected void useItem(){
		Logic.useItem2();
		super.useItem();
	}
}
