/*
 * Draws a DunNumber through the engine's view and compares the pixels with a scene built by hand
 * from single digit sprites, so the test checks where each digit goes and which tile draws it.
 */
package com.pelmerel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelmerel.myEngine.Engine;
import com.pelmerel.myEngine.Sprite;
import com.pelmerel.myEngine.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DunNumberTest {

	@Test
	public void showsTheDigitsOfTheNumberAndDropsTheOldOnes() {
		Engine engine = new Engine(Robolectric.buildActivity(Activity.class).setup().get());
		Texture digits = new Texture("images/digits.png", 12, 1);
		DunNumber number = new DunNumber(engine, digits, 100, 50, 10, 8);
		Bitmap blank = draw(engine);
		number.update(9999);
		// Two updates before one frame: the screen must show the digits of 407 alone, with nothing
		// of 9999 left.
		number.update(407);
		engine.runFrame();
		Bitmap shown = draw(engine);

		// what 407 looks like: 7, 0 and 4 from y=50 on, each turned, digit d being tile d+3
		engine.clearSceneAndAllHotspot();
		// For 407 the digits 7, 0 and 4 give tiles 10, 3 and 7, placed at y 50, 60 and 70.
		int[] tiles = {10, 3, 7};
		for (int i = 0; i < tiles.length; i++) {
			Sprite digit = new Sprite(100, 50 + 10 * i, digits);
			digit.setRotation(-90);
			digit.setTileIndex(tiles[i]);
			engine.addSprite(digit, 1);
		}
		// The number must draw something, and exactly what the hand-built scene draws.
		assertFalse(shown.sameAs(blank));
		assertTrue(shown.sameAs(draw(engine)));
	}

	private static Bitmap draw(Engine engine) {
		// Layout gives the view its 480 by 320 size before it draws.
		engine.getView().layout(0, 0, 480, 320);
		Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		engine.getView().draw(new Canvas(bitmap));
		return bitmap;
	}
}
