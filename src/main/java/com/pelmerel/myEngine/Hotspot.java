package com.pelmerel.myEngine;

/**
 * The touch area of a sprite: wherever the sprite stands, as it is turned.
 */
public class Hotspot {
	private Sprite sprite;

	public Hotspot(Sprite sprite) {
		this.sprite = sprite;
	}

	/**
	 * The engine reads this to hit-test touches, so the area always follows the sprite.
	 */
	Sprite getSprite() {
		return sprite;
	}
}
