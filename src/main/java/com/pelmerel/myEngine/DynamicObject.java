package com.pelmerel.myEngine;

/**
 * Where a scene object stands and how it is turned and scaled: its top-left corner in the game's
 * 480x320 space, a rotation (degrees) taken about that corner and a scale taken about its centre.
 */
public class DynamicObject {
	protected float x;
	protected float y;
	/**
	 * Degrees, turning clockwise on screen as Canvas.rotate does. Scale 1 draws the tile at its
	 * own size, and 0.5 at half.
	 */
	protected float rotation = 0;
	protected float scale = 1;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void moveX(float dx) {
		this.x += dx;
	}

	public void moveY(float dy) {
		this.y += dy;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
}
