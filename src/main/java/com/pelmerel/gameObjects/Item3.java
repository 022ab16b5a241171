/*
 * Item placed at x 250 whose use calls Logic.useItem3, then blocks reuse for 5 cooldown steps.
 */
package com.pelmerel.gameObjects;

import com.pelmerel.gamelogic.Logic;
import com.pelmerel.myEngine.Texture;

public class Item3 extends Item {

	public Item3(Texture texture,Texture cdTexture) {
		super(texture,cdTexture);
	}

	@Override
	void init() {
		itemX = 250;
		initCDNum = 5;
		super.init();
	}
	@Override
	protected void useItem(){
		Logic.useItem3();
		super.useItem();
	}
}
