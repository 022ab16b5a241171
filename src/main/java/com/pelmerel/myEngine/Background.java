package com.pelmerel.myEngine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws nothing in GL; drawFrame is a no-op hook. On the engine's Canvas a background with a
 * texture stretches it over the whole 480x320 game space.
 */
public class Background {
	private Texture texture;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public Background() {
	}

	public Background(Texture texture) {
		this.texture = texture;
	}

	void draw(Canvas canvas) {
		if (texture != null && texture.getBitmap() != null) {
			canvas.drawBitmap(texture.getBitmap(), (Rect) null, new RectF(0, 0, Engine.WIDTH, Engine.HEIGHT), paint);
		}
	}

	public void drawFrame(GL10 gl) {
	}
}
