package com.pelmerel.myEngine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One tile of a texture drawn at a place of the scene, the size of the tile, turned about its (x, y)
 * corner, scaled about its centre and faded by its alpha. Its modifiers and its tile animation run
 * once per frame.
 */
public class Sprite extends DynamicObject {
	private Texture texture;
	/**
	 * Tiles count from 1, so this starts on the texture's first tile.
	 */
	private int tileIndex = 1;
	private float alpha = 1;
	private ArrayList<SpriteModifier> modifiers = new ArrayList<SpriteModifier>();
	private int[] animationTiles;
	private int animationMsPerFrame;
	/**
	 * Below 0 means not started. The first update after animateCustom takes that frame's time.
	 */
	private long animationStart = -1;
	private boolean markedForRemoval = false;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public Sprite(Texture texture) {
		this(0, 0, texture);
	}

	public Sprite(float x, float y, Texture texture) {
		this.x = x;
		this.y = y;
		this.texture = texture;
	}

	int getWidth() {
		return texture.getTileWidth();
	}

	int getHeight() {
		return texture.getTileHeight();
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/** 1 is the first tile of the texture. */
	public void setTileIndex(int tileIndex) {
		this.tileIndex = tileIndex;
	}

	/** Shows the given tiles one after the other, msPerFrame each, over and over. */
	public void animateCustom(int[] tiles, int msPerFrame) {
		animationTiles = tiles;
		animationMsPerFrame = msPerFrame;
		animationStart = -1;
	}

	public void addModifier(SpriteModifier modifier) {
		modifiers.add(modifier);
	}

	/** The engine takes the sprite out of its scene on the next frame. */
	public void markForRemoval() {
		markedForRemoval = true;
	}

	boolean isMarkedForRemoval() {
		return markedForRemoval;
	}

	void unmarkForRemoval() {
		markedForRemoval = false;
	}

	void update(long now) {
		Iterator<SpriteModifier> it = modifiers.iterator();
		while (it.hasNext()) {
			SpriteModifier modifier = it.next();
			modifier.onUpdate(this);
			if (modifier.isFinished()) {
				// Dropped in the frame it finishes, right after its last onUpdate.
				it.remove();
			}
		}
		// A null or empty tile list leaves tileIndex as it is.
		if (animationTiles != null && animationTiles.length > 0) {
			if (animationStart < 0) {
				animationStart = now;
			}
			// With 100 ms per frame and 3 tiles, 250 ms in gives 2 % 3 = 2, the third tile.
			int frame = (int) (((now - animationStart) / animationMsPerFrame) % animationTiles.length);
			tileIndex = animationTiles[frame];
		}
	}

	/** Whether the point (game space) lies on the sprite as it is turned and scaled. */
	boolean contains(float px, float py) {
		// Turns the point back by the rotation about (x, y), then measures from the centre and
		// undoes the scale. For an unturned 40x20 tile at (100, 50) with scale 1, the point (130,
		// 55) gives lx 10 and ly -5, so it is inside.
		double r = Math.toRadians(-rotation);
		float dx = px - x;
		float dy = py - y;
		float lx = ((float) (dx * Math.cos(r) - dy * Math.sin(r)) - getWidth() / 2f) / scale;
		float ly = ((float) (dx * Math.sin(r) + dy * Math.cos(r)) - getHeight() / 2f) / scale;
		return Math.abs(lx) <= getWidth() / 2f && Math.abs(ly) <= getHeight() / 2f;
	}

	void draw(Canvas canvas) {
		if (texture.getBitmap() == null) {
			return;
		}
		float cx = x + getWidth() / 2f;
		float cy = y + getHeight() / 2f;
		canvas.save();
		// Rotating before scaling makes the scale work about the centre of the turned tile, as
		// contains assumes.
		canvas.rotate(rotation, x, y);
		canvas.scale(scale, scale, cx, cy);
		// Maps 0..1 to 0..255, so 0.5 gives 128.
		paint.setAlpha(Math.round(alpha * 255));
		canvas.drawBitmap(texture.getBitmap(), texture.getTileRect(tileIndex),
				new RectF(x, y, x + getWidth(), y + getHeight()), paint);
		canvas.restore();
	}
}
