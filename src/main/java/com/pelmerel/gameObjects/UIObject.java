package com.pelmerel.gameObjects;

import com.pelmerel.myEngine.Sprite;

/**
 * A game object shown by one sprite; its place is the sprite's, in whole game units.
 */
public class UIObject {
	private Sprite sprite;

	public Sprite getSprite() {
		return sprite;
	}

	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}

	/**
	 * The fraction is dropped: a sprite at x 12.7 reports 12. A sprite must be set before any of
	 * these calls.
	 */
	public int getX() {
		return (int) sprite.getX();
	}

	public int getY() {
		return (int) sprite.getY();
	}

	public void setX(int x) {
		sprite.setX(x);
	}

	public void setY(int y) {
		sprite.setY(y);
	}

	public void setXY(int x, int y) {
		sprite.setXY(x, y);
	}

	public void moveX(int dx) {
		sprite.moveX(dx);
	}
}
