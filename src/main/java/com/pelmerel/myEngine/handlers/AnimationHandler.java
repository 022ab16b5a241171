/*
 * Sprite-finished and loop-end animation callbacks with empty bodies, for subclasses to override.
 */
package com.pelmerel.myEngine.handlers;

import com.pelmerel.myEngine.Sprite;

public class AnimationHandler {
	public void finished(Sprite s) {}
	public void endOfLoop(int loop) {}
}
