/*
 * A tappable item with a cooldown counter and an overlay sprite. The constructor calls the
 * overridable init, where subclasses set itemX and initCDNum before positioning sprites and
 * building touchSpot. use starts the cooldown only when it is 0, then updateUI adds or removes the
 * overlay when flagged.
 */
package com.pelmerel.gameObjects;

import com.pelmerel.gamelogic.Logic;
import com.pelmerel.myEngine.Engine;
import com.pelmerel.myEngine.Hotspot;
import com.pelmerel.myEngine.Sprite;
import com.pelmerel.myEngine.Texture;

public class Item extends UIObject {
	protected final int itemY = 272;
	protected int initCDNum = 0;
	protected int itemX = 0;
	public Hotspot touchSpot;
	private int coolDownCount = 0;
	private boolean isNeedUIUpdate = false;
	private Sprite cdSprite;

	public Item(Texture texture,Texture cdTexture) {
		super();
		setSprite(new Sprite(texture));
		cdSprite=new Sprite(cdTexture);
		init();
	}

	void init() {
		setCoordinate();
	}

	public int getCoolDownCount() {
		return coolDownCount;
	}

	public void setCoolDownCount(int coolDownCount) {
		this.coolDownCount = coolDownCount;
	}

	void setCoordinate() {
		getSprite().setXY(itemX, itemY);
		getCdSprite().setXY(itemX, itemY);
		touchSpot = new Hotspot(getSprite());
	}


	/**
	 * Setting isNeedUIUpdate lets the next updateUI show the cooldown overlay.
	 */
	public void use() {
		if (coolDownCount == 0) {
			coolDownCount = initCDNum;
			isNeedUIUpdate=true;
			Logic.setItemSound();
			useItem();
		}
	}
	protected void useItem(){
		
	}
	public void updateUI(Engine engine) {
		if (isNeedUIUpdate) {
			isNeedUIUpdate=false;
			if (coolDownCount == 0) {
				getCdSprite().markForRemoval();
			} else {
				engine.addSprite(getCdSprite(),1);
			}
		}
	}

	/**
	 * Reaching 0 flags removal of the overlay; further calls clamp the count at 0.
	 */
	public void coolDown_1() {
		this.coolDownCount--;
		if(coolDownCount==0){
			isNeedUIUpdate=true;
		}else if(coolDownCount<0){
			coolDownCount=0;
		}
	}

	public Sprite getCdSprite() {
		return cdSprite;
	}

	public void setCdSprite(Sprite cdSprite) {
		this.cdSprite = cdSprite;
	}

	/**
	 * Forces updateUI to re-check the count, e.g. after setCoolDownCount.
	 */
	public void resetUIUpdate() {
		isNeedUIUpdate=true;
	}
	
}
