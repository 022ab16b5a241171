/*
 * Accelerometer change and shake callbacks with empty bodies, for subclasses to override.
 */
package com.pelmerel.myEngine.handlers;

public class AccelerometerHandler {
	public void onChanged(float x, float y, float z) {
	}

	public void onShake(float force) {
	}
}
