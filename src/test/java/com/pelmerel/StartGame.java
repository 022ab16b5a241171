package com.pelmerel;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game under Robolectric, its host: MainActivity is set up as Android starts it, runs
 * on its own frame thread for a while, and what its screen shows then is written to a PNG.
 * Not one of the tests (its name does not end in Test); run it as the README says:
 *
 *   mvn test -Dtest=StartGame [-Dstart.png=FILE] [-Dstart.seconds=N] [-Dstart.taps="x,y x,y ..."]
 *
 * start.taps are points of the game's 480x320 space, tapped one a second before the last wait.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h640dp-land")
public class StartGame {

	@Test
	public void start() throws Exception {
		// The host's media player has to be told what the sound files hold.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// The engine is not stopped here, so the game keeps running frames on its own thread.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View view = controller.get().engine.getView();

		String taps = System.getProperty("start.taps", "").trim();
		// An empty property gives no taps; otherwise the taps are split on whitespace, each one
		// written as "x,y".
		for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
			// A second passes before each tap, so the screen has time to settle.
			run(1000);
			String[] xy = tap.split(",");
			// The view is not 480x320 here, so game points are scaled to its pixels.
			float x = Float.parseFloat(xy[0]) * view.getWidth() / 480;
			float y = Float.parseFloat(xy[1]) * view.getHeight() / 320;
			touch(view, MotionEvent.ACTION_DOWN, x, y);
			// Held for 100 ms, so the frame thread sees the finger down.
			run(100);
			touch(view, MotionEvent.ACTION_UP, x, y);
		}
		// Defaults to 2 seconds; fractions are allowed.
		run((long) (Double.parseDouble(System.getProperty("start.seconds", "2")) * 1000));
		controller.pause();

		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
		// The PNG's folder is made if it does not exist yet.
		png.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		try {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("The screen is in " + png);
	}

	private static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Lets the game's own frame thread run, while the main thread handles what it is sent. */
	private static void run(long ms) throws InterruptedException {
		// Real time passes by sleeping, and the main looper's clock is moved on by the same 28 ms
		// each step; the last step may run past ms.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			Thread.sleep(28);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(28));
		}
	}
}
