/*
 * A sprite modifier that rotates its sprite by a fixed increment on each update and wraps the
 * angle with % 360.
 */
package com.pelmerel;

import com.pelmerel.myEngine.DynamicObject;
import com.pelmerel.myEngine.Sprite;
import com.pelmerel.myEngine.SpriteModifier;

import javax.microedition.khronos.opengles.GL10;

public class DunSpin extends SpriteModifier {
    private float _increment;
    private float _angle;
    
    public DunSpin(final float increment){
    	_increment = increment;
    	_angle = 0;
    }
    
	public void onDraw(Sprite sprite, GL10 gl) {
	}

	@Override
	public void onUpdate(DynamicObject sprite) {
		_angle += _increment;
		// Java's % keeps the sign, so a negative increment wraps within (-360, 0].
		_angle %= 360;
		sprite.setRotation(_angle);
	}

}
