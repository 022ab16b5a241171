/*
 * Terminal-velocity callbacks for each axis, with empty bodies for subclasses to override.
 */
package com.pelmerel.myEngine.handlers;

public class DynamicsHandler {
	public void reachedTerminalVelocityX() {}
	public void reachedTerminalVelocityY() {}
}
