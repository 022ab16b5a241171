/*
 * Drives Engine through its view under Robolectric with native graphics, so textures load real
 * images and drawing produces real pixels. Each test builds sprites, hotspots or a game loop on a
 * fresh Engine over a started Activity. It then either dispatches touches to the view and records
 * what the listener reports, or renders the view into a bitmap. The rendered pixels are compared
 * with pixels read from the textures' own bitmaps.
 */
package com.pelmerel.myEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.pelmerel.DunSpin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	private Engine engine;

	@Before
	public void setUp() {
		// A new Engine per test keeps sprites, hotspots and listeners from carrying over between
		// tests.
		engine = new Engine(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void touchReportsTheTopHotspotUnderItAndItsPointsInGameSpace() {
		Sprite under = new Sprite(100, 100, new Texture("images/item1.png", 1, 1));
		Sprite over = new Sprite(120, 120, new Texture("images/item2.png", 1, 1));
		Hotspot overSpot = new Hotspot(over);
		Hotspot underSpot = new Hotspot(under);
		// over sits on layer 1, above under on the default layer; the test expects over's hotspot
		// where the touch lands on over.
		engine.addSprite(over, 1);
		engine.addSprite(under);
		engine.addHotspot(underSpot);
		engine.addHotspot(overSpot);
		final List<Object> events = new ArrayList<Object>();
		engine.setTouchListener(new Engine.TouchListener() {
			public void onHotspotTouched(Hotspot hotspot) { events.add(hotspot); }
			public void onTouchDown(float x, float y) { events.add("down " + x + "," + y); }
			public void onTouchMove(float x, float y) { events.add("move " + x + "," + y); }
			public void onTouchUp(float x, float y) { events.add("up " + x + "," + y); }
		});

		// At 960x640 the view halves every touch into game space: (260, 260) becomes (130, 130),
		// the point the listener receives.
		engine.getView().layout(0, 0, 960, 640); // twice the game's 480x320
		touch(MotionEvent.ACTION_DOWN, 260, 260);
		touch(MotionEvent.ACTION_MOVE, 210, 210);
		touch(MotionEvent.ACTION_UP, 210, 210);
		touch(MotionEvent.ACTION_DOWN, 210, 210);
		touch(MotionEvent.ACTION_DOWN, 600, 600);
		// Only a down touch reports a hotspot, and it comes before onTouchDown; moves and ups
		// report coordinates alone, and the down at (300, 300) finds no hotspot and gives only its
		// coordinates.
		assertEquals(Arrays.<Object>asList(overSpot, "down 130.0,130.0", "move 105.0,105.0", "up 105.0,105.0",
				underSpot, "down 105.0,105.0", "down 300.0,300.0"), events);
	}

	@Test
	public void drawsTheBackgroundThenTheLayersInOrder() {
		Texture background = new Texture("images/bg_playing.png", 1, 1);
		Texture star = new Texture("images/star.png", 1, 1);
		Texture food = new Texture("images/food1.png", 2, 1);
		Texture item = new Texture("images/item1.png", 1, 1);
		engine.setBackground(new Background(background));
		engine.addSprite(new Sprite(110, 110, star), 2);
		Sprite middle = new Sprite(100, 100, food);
		middle.setTileIndex(2);
		engine.addSprite(middle, 1);
		engine.addSprite(new Sprite(90, 90, item));

		Bitmap shown = draw();
		// (50, 50) lies above and left of every sprite, so only the background shows there.
		assertEquals(background.getBitmap().getPixel(50, 50), shown.getPixel(50, 50));
		assertEquals(item.getBitmap().getPixel(5, 5), shown.getPixel(95, 95));
		// (130, 115) is (30, 15) from the food sprite's corner at (100, 100); the test expects the
		// source pixel 45 further right in the texture, where tile 2 is read from.
		assertEquals(food.getBitmap().getPixel(45 + 30, 15), shown.getPixel(130, 115));
		// The star on layer 2 is drawn last, so its pixel, 6 in from its corner, is what shows at
		// (116, 116).
		assertEquals(star.getBitmap().getPixel(6, 6), shown.getPixel(116, 116));
	}

	@Test
	public void aTurnedSpriteTurnsAboutItsCornerWhenDrawnAndTouched() {
		// a help screen's first letter: a 10x16 'T' at (280, 320), turned by -90
		Texture letters = new Texture("images/letters.png", 13, 2);
		Sprite letter = new Sprite(280, 320, letters);
		letter.setRotation(-90);
		letter.setTileIndex(20);
		engine.addSprite(letter);

		Bitmap shown = draw();
		Rect tile = letters.getTileRect(20);
		for (int u = 0; u < 10; u++) {
			for (int v = 0; v < 16; v++) {
				// A -90 turn about the corner (280, 320) sends tile pixel (u, v) to (280 + v, 319
				// - u), so columns run up from row 319 and rows run right; u = 9, v = 15 lands at
				// (295, 310).
				assertEquals(letters.getBitmap().getPixel(tile.left + u, tile.top + v), shown.getPixel(280 + v, 319 - u));
			}
		}
		// Hit tests follow the turned shape: (295, 311) is v = 15, u = 8, inside the tile, while
		// (285, 322) lies below the corner row and misses.
		assertTrue(letter.contains(295, 311));
		assertFalse(letter.contains(285, 322));
	}

	@Test
	public void frameRunsTheLoopAndTheModifiersAndDropsRemovedSprites() {
		// A one-cell array lets the anonymous Runnable change the counter.
		final int[] loops = {0};
		engine.setGameLoop(new Runnable() {
			public void run() { loops[0]++; }
		});
		Texture star = new Texture("images/star.png", 1, 1);
		Sprite spinning = new Sprite(0, 0, star);
		// The assertion below expects DunSpin(30) to add 30 to rotation each frame, giving 60
		// after two runFrame calls.
		spinning.addModifier(new DunSpin(30));
		engine.addSprite(spinning);
		Sprite removed = new Sprite(200, 200, star);
		engine.addSprite(removed, 2);

		// Marked before any frame runs, the sprite is gone after runFrame, leaving the new
		// bitmap's zero pixel at (206, 206).
		removed.markForRemoval();
		engine.runFrame();
		engine.runFrame();
		assertEquals(2, loops[0]);
		assertEquals(60, spinning.rotation, 0);
		assertEquals(0, draw().getPixel(206, 206));

		// added again, as an item's cool-down cover is, it stays
		engine.addSprite(removed, 2);
		// After being added again, the sprite is kept through the next frame and drawn at layer 2,
		// 6 in from its corner at (200, 200).
		engine.runFrame();
		assertEquals(star.getBitmap().getPixel(6, 6), draw().getPixel(206, 206));
	}

	private void touch(int action, float x, float y) {
		// Event time and down time are both 0; the event goes through the view's
		// dispatchTouchEvent, so the view's scaling to game space applies.
		engine.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private Bitmap draw() {
		// Laid out at the game's own 480x320, the view draws without scaling, and pixels that
		// nothing covers keep the 0 of the new ARGB_8888 bitmap.
		engine.getView().layout(0, 0, 480, 320);
		Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		engine.getView().draw(new Canvas(bitmap));
		return bitmap;
	}
}
