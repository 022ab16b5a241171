package com.pelmerel.myEngine;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws nothing; drawFrame is a no-op hook.
 */
public class Background {
	public void drawFrame(GL10 gl) {
	}
}
