package com.pelmerel.myEngine;

/**
 * Changes a sprite a little on every frame; the engine calls onUpdate once per frame until the
 * modifier calls finish().
 */
public abstract class SpriteModifier {
	private boolean finished = false;

	public abstract void onUpdate(DynamicObject sprite);

	/**
	 * The sprite drops the modifier as soon as the onUpdate that calls this returns.
	 */
	protected void finish() {
		finished = true;
	}

	boolean isFinished() {
		return finished;
	}
}
