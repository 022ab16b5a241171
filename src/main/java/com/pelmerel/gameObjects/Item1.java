/*
 * Item placed at x 150 whose use calls Logic.useItem1, then blocks reuse for 3 cooldown steps.
 */
package com.pelmerel.gameObjects;

import com.pelmerel.gamelogic.Logic;
import com.pelmerel.myEngine.Texture;

public class Item1 extends Item {
	public Item1(Texture texture,Texture cdTexture) {
		super(texture,cdTexture);
	}
	@Override
	void init() {
		itemX = 150;
		initCDNum = 3;
		super.init();
	}
	@Override
	protected void useItem(){
		Logic.useItem1();
		super.useItem();
	}
}
