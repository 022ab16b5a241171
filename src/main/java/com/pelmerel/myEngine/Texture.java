package com.pelmerel.myEngine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * A PNG from the assets cut into a grid of columns x rows tiles of equal size. Tiles are counted
 * from 1, row by row from the top left.
 */
public class Texture {
	private Bitmap bitmap;
	private int columns;
	private int tileWidth;
	private int tileHeight;

	public Texture(String assetPath, int columns, int rows) {
		this.columns = columns;
		// As with the sounds, a missing file is only logged; its sprites then draw nothing.
		try {
			// Needs an engine built first, since the assets come from its activity.
			InputStream in = Engine.getActivity().getAssets().open(assetPath);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Debug.w("cannot find texture file " + assetPath);
		}
		if (bitmap != null) {
			// Tiles take whole pixels: a 131-pixel image in 2 columns gives 65, and its last pixel
			// is never drawn. Without a bitmap, both sizes stay 0.
			tileWidth = bitmap.getWidth() / columns;
			tileHeight = bitmap.getHeight() / rows;
		}
	}

	Bitmap getBitmap() {
		return bitmap;
	}

	int getTileWidth() {
		return tileWidth;
	}

	int getTileHeight() {
		return tileHeight;
	}

	/** The part of the image that holds the given 1-based tile. */
	Rect getTileRect(int tileIndex) {
		// With 13 columns, tile 15 is column 1, row 1, which is the second tile of the second row.
		int column = (tileIndex - 1) % columns;
		int row = (tileIndex - 1) / columns;
		return new Rect(column * tileWidth, row * tileHeight, (column + 1) * tileWidth, (row + 1) * tileHeight);
	}
}
