/*
 * Runs MainActivity under Robolectric with the engine's own frame thread stopped, so each test
 * advances the game frame by frame and idles the main looper after each frame. Touches are given
 * in the game's 480x320 space and scaled to the view's pixel size. Results are read from the
 * static GameParameters, which outlive one activity, and from pixels drawn from the view. setUp
 * resets those statics and launches a new activity, and a test may call it again to act as a
 * restart.
 */
package com.pelmerel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvedex.social.PPYSocialActivity;
import com.pelmerel.db.HighRecord;
import com.pelmerel.gameObjects.Food;
import com.pelmerel.gameObjects.Stick;
import com.pelmerel.gamelogic.GameParameters;
import com.pelmerel.gamelogic.GameParameters.GameStatus;
import com.pelmerel.myEngine.Sprite;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land")
public class MainActivityTest {
	/**
	 * Kept so a test can drive the lifecycle, as the restore test does to destroy the activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// The host's media player has to be told what the sound files hold.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// a new process: the game's statics start afresh
		GameParameters.bePlaying = false;
		// Sound back on, since the setting test turns it off.
		GameParameters.beSoundOn = true;
		GameParameters.stick = null;
		launch();
	}

	private void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		activity.engine.stop(); // the test runs the frames itself
		// One frame so the first screen has run before a test touches it.
		frames(1);
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			activity.engine.runFrame();
			// Idling runs whatever the frame posted to the main looper before the next frame.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A touch at a point of the game's 480x320 space. */
	private void touch(int action, float x, float y) {
		View view = activity.engine.getView();
		// Scaling example: on a view 960 by 640 pixels, game point (245, 110) is sent as (490,
		// 220).
		MotionEvent event = MotionEvent.obtain(0, 0, action, x * view.getWidth() / 480, y * view.getHeight() / 320, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A frame follows each half, so press and release reach the game in separate frames.
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	private void tap(Sprite button) {
		// Ten pixels in from the sprite's top-left corner, so the tap lands inside the button.
		tap(button.getX() + 10, button.getY() + 10);
	}

	private int[] boardTypes() {
		int[] types = new int[GameParameters.foodCubes.length];
		for (int i = 0; i < types.length; i++) {
			// -1 marks an empty cell, so two boards compare by food types alone.
			types[i] = GameParameters.foodCubes[i] == null ? -1 : GameParameters.foodCubes[i].type;
		}
		return types;
	}

	/** The colour the screen shows at the sprite's place. */
	private int shownAt(Sprite sprite) {
		View view = activity.engine.getView();
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		// Samples five pixels inside the sprite's top-left corner, then scales that point to view
		// pixels.
		int x = (int) sprite.getX() + 5, y = (int) sprite.getY() + 5;
		return shown.getPixel(x * view.getWidth() / 480, y * view.getHeight() / 320);
	}

	/** Every opaque pixel of the sprite's image shows on the screen, so nothing lies over it. */
	private void assertShownWhole(Sprite sprite, String image) throws Exception {
		View view = activity.engine.getView();
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		InputStream in = activity.getAssets().open("images/" + image);
		Bitmap expected = BitmapFactory.decodeStream(in);
		in.close();
		for (int u = 0; u < expected.getWidth(); u++) {
			for (int v = 0; v < expected.getHeight(); v++) {
				// Only fully opaque pixels are checked; partly transparent ones blend with what
				// lies beneath.
				if (expected.getPixel(u, v) >>> 24 == 0xff) {
					int x = (int) sprite.getX() + u, y = (int) sprite.getY() + v;
					assertEquals(image + " at " + u + "," + v, expected.getPixel(u, v),
							shown.getPixel(x * view.getWidth() / 480, y * view.getHeight() / 320));
				}
			}
		}
	}

	/**
	 * Depth-first search of the view tree; returns the first EditText found, or null when there is
	 * none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theStartMenuShowsItsButtons() throws Exception {
		// Images are paired by index with the buttons below.
		String[] images = { "bt_start.png", "bt_scores.png", "bt_help.png", "bt_setting.png" };
		Sprite[] buttons = { activity.gameStartBTSprite, activity.viewScoreBTSprite, activity.instructionBTSprite,
				activity.settingBTSprite };
		for (int i = 0; i < buttons.length; i++) {
			assertShownWhole(buttons[i], images[i]);
		}
	}

	@Test
	public void playLaysOutTheBoardAndATappedFoodIsTakenByTheStick() {
		tap(activity.gameStartBTSprite);
		frames(1);
		assertEquals(GameStatus.PLAYING, GameParameters.gameStatus);
		for (int i = 0; i < GameParameters.foodCubes.length; i++) {
			Food food = GameParameters.foodCubes[i];
			// Only cells 6 to 41 hold food after the start, each at its foodXY place; cell 5 and
			// cell 42, for example, stay empty.
			assertEquals("cell " + i, i >= 6 && i < 42, food != null);
			if (food != null) {
				assertEquals(GameParameters.foodXY[i][0], food.getX());
				assertEquals(GameParameters.foodXY[i][1], food.getY());
			}
		}
		Stick stick = GameParameters.stick;
		assertEquals(355, stick.getX());
		assertEquals(135, stick.getY());

		frames(16); // taps count only 400 ms after play starts
		Food tapped = GameParameters.foodCubes[6 * 6 + 2]; // column 6, row 2
		// The point (245, 110) lies 20 pixels inside the place starting at (225, 90), that of cell
		// 38.
		tap(225 + 20, 90 + 20);
		// Waits at most 60 frames for the stick to take the food, so a failure ends instead of
		// hanging.
		for (int i = 0; i < 60 && stick.currentFoodNum == 0; i++) {
			frames(1);
		}
		assertEquals(1, stick.currentFoodNum);
		// The tapped food object itself moves onto the stick and its cell empties.
		assertSame(tapped, stick.stickFoods[0]);
		assertNull(GameParameters.foodCubes[6 * 6 + 2]);

		// held at the lower edge of the stick's area, the stick pierces the last row
		for (int i = 0; i < 60 && stick.status != Stick.StickStatus.STAY; i++) {
			frames(1);
		}
		Food last = GameParameters.foodCubes[6 * 6 + 5];
		// Held down, not tapped, until the stick takes a second food or 60 frames pass.
		touch(MotionEvent.ACTION_DOWN, 400, 269);
		for (int i = 0; i < 60 && stick.currentFoodNum == 1; i++) {
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, 400, 269);
		// Cell 41 is the last row of column 6, so the held point took that food.
		assertSame(last, stick.stickFoods[1]);
	}

	@Test
	public void pauseThenResumeKeepsTheBoardAndTheItemCoversAndRetryResetsIt() {
		tap(activity.gameStartBTSprite);
		frames(1);
		Sprite item = GameParameters.item3.getSprite();
		// Colour at the item while ready, compared later with its cooling colour.
		int ready = shownAt(item);
		tap(item); // cooling down: its cover shows
		frames(30); // the foods it cleared fly off
		int cooling = shownAt(item);
		assertNotEquals(ready, cooling);
		// A copy of the board, and a score of 8, must both come through pause and resume
		// unchanged.
		Food[] board = GameParameters.foodCubes.clone();
		GameParameters.gScore = 8;

		tap(activity.playMenuSprite);
		assertEquals(GameStatus.PAUSE, GameParameters.gameStatus);
		frames(1);
		tap(activity.resumeBTSprite);
		frames(1);
		assertEquals(GameStatus.PLAYING, GameParameters.gameStatus);
		assertArrayEquals(board, GameParameters.foodCubes);
		assertEquals(8, GameParameters.gScore);
		assertEquals(cooling, shownAt(item));

		tap(activity.playMenuSprite);
		frames(1);
		tap(activity.retryBTSprite);
		frames(1);
		assertEquals(GameStatus.PLAYING, GameParameters.gameStatus);
		// Retry lays a new board, so cell 6 holds a different food object and the score is back at
		// 0.
		assertNotSame(board[6], GameParameters.foodCubes[6]);
		assertEquals(0, GameParameters.gScore);
	}

	@Test
	public void anOverflowingStickEndsTheGameAndAHighScoreLeavesANameOnTheScores() {
		tap(activity.gameStartBTSprite);
		frames(1);
		for (int i = 0; i < 6; i++) { // one more than the stick holds, no three alike
			Food food = new Food();
			// Types alternate 0, 1, 0, 1, 0, 1 over the six foods.
			food.type = i % 2;
			food.setSprite(new Sprite(activity.foodTextures[food.type]));
			GameParameters.stick.addFood(food);
		}
		// The score is set before the frame that ends the game, so 42 is the score recorded.
		GameParameters.gScore = 42;
		frames(1);
		assertEquals(GameStatus.GAMEOVER, GameParameters.gameStatus);

		// The game-over frame has opened a dialog asking for a name.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		findEditText(dialog.getWindow().getDecorView()).setText("Anna");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frames(1);

		// Back to the start menu, then on to the scores screen to read the first record.
		tap(activity.exitBTSprite);
		frames(1);
		tap(activity.viewScoreBTSprite);
		frames(1);
		assertEquals(GameStatus.VIEW_SCORE, GameParameters.gameStatus);
		HighRecord first = activity.highScores.getRecords()[0];
		assertEquals("Anna", first.getName());
		assertEquals(42, first.getScore());
	}

	@Test
	public void aTapOnRetryAfterGameOverIsNotTakenAsATapOnAFood() {
		tap(activity.gameStartBTSprite);
		frames(16); // past the 400 ms after the start
		for (int i = 0; i < 6; i++) { // game over
			Food food = new Food();
			food.type = i % 2;
			food.setSprite(new Sprite(activity.foodTextures[food.type]));
			GameParameters.stick.addFood(food);
		}
		frames(1);
		assertEquals(GameStatus.GAMEOVER, GameParameters.gameStatus);
		frames(1); // its screen is laid out

		float x = activity.retryBTSprite.getX() + 10, y = activity.retryBTSprite.getY() + 10; // over a food's place
		// A press held three frames, then released, then 40 frames for any stick movement to show.
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3); // a finger stays down some frames
		touch(MotionEvent.ACTION_UP, x, y);
		frames(40);
		assertEquals(GameStatus.PLAYING, GameParameters.gameStatus);
		// The restarted game's stick is empty, so the press did not also take a food.
		assertEquals(0, GameParameters.stick.currentFoodNum);
	}

	@Test
	public void theInstructionsGoOneToFiveAndBackToTheMenuAndLeaveAPausedGameAsItWas() {
		tap(activity.gameStartBTSprite);
		frames(1);
		tap(activity.playMenuSprite);
		frames(1);
		tap(activity.exitBTSprite);
		frames(1);
		tap(activity.instructionBTSprite);
		// The five help pages in the order the next button walks them.
		GameStatus[] pages = { GameStatus.instruction1, GameStatus.instruction2, GameStatus.instruction3,
				GameStatus.instruction4, GameStatus.instruction5 };
		for (GameStatus page : pages) {
			frames(1);
			assertEquals(page, GameParameters.gameStatus);
			tap(activity.nextBTSprite);
		}
		// Next on the fifth page returns to the start menu.
		assertEquals(GameStatus.STARTMENU, GameParameters.gameStatus);

		frames(1);
		tap(activity.instructionBTSprite);
		for (int i = 0; i < 3; i++) { // to instruction3, whose demo stick moves
			frames(1);
			tap(activity.nextBTSprite);
		}
		// The back key leaves a help page straight for the start menu.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(GameStatus.STARTMENU, GameParameters.gameStatus);

		frames(1);
		tap(activity.gameStartBTSprite);
		// Start goes back to the paused game; after 20 frames its stick must still be at the start
		// place and empty, untouched by the demo stick.
		frames(20);
		Stick stick = GameParameters.stick;
		assertEquals(355, stick.getX());
		assertEquals(135, stick.getY());
		assertEquals(0, stick.currentFoodNum);
	}

	@Test
	public void helpScreensTwoAndThreeLeaveTheNextButtonAndTheScoreLabelUncovered() throws Exception {
		tap(activity.instructionBTSprite);
		frames(1);
		tap(activity.nextBTSprite);
		frames(1);
		// On help page two the score label and the next button must both be fully visible.
		assertShownWhole(activity.scoreLabelSprite, "lb_score.png");
		assertShownWhole(activity.nextBTSprite, "bt_next.png");
		tap(activity.nextBTSprite);
		frames(1);
		assertShownWhole(activity.nextBTSprite, "bt_next.png");
	}

	@Test
	public void theGlobalScoresButtonOpensTheSocialLeaderboard() {
		tap(activity.viewScoreBTSprite);
		frames(1);
		tap(activity.globalScoreBTSprite);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PPYSocialActivity.class.getName(), started.getComponent().getClassName());
		// The leaderboard is chosen through the "target_url" extra.
		assertEquals("static_leaderboard", started.getStringExtra("target_url"));
	}

	@Test
	public void theSettingDialogTurnsTheSoundOff() {
		tap(activity.settingBTSprite);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the button's click handler run.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GameParameters.beSoundOn);

		// A food sound is asked for while sound is off; the frame must clear the request without
		// playing.
		GameParameters.beFoodSound = true;
		frames(1);
		assertFalse(activity.foodSound.isPlaying());
		assertFalse(GameParameters.beFoodSound);
	}

	@Test
	public void aStoppedSoundPlaysAgain() {
		// a call in a state the player does not allow throws, as on a device
		shadowOf(activity.foodSound.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		GameParameters.beFoodSound = true;
		frames(1);
		assertTrue(activity.foodSound.isPlaying());

		// Android's player cannot start again from the stopped state without a new prepare, and
		// with the emulated behaviour that call throws, so the second play shows the sound is made
		// ready again.
		activity.foodSound.stop();
		GameParameters.beFoodSound = true;
		frames(1);
		assertTrue(activity.foodSound.isPlaying());
	}

	@Test
	public void aGameLeftWhilePlayingIsRestoredOnTheNextStart() {
		tap(activity.gameStartBTSprite);
		frames(1);
		GameParameters.gScore = 9;
		GameParameters.gLevel = 3;
		int[] types = boardTypes();
		// Leaves the activity mid-game through the rest of its lifecycle.
		controller.pause().stop().destroy();

		GameParameters.gScore = 0;
		GameParameters.gLevel = 1;
		// The statics are wiped as a new process would have them, so restored values can only come
		// from saved data.
		Arrays.fill(GameParameters.foodCubes, null);
		// Relaunches, which also resets the other statics and builds a new activity.
		setUp();
		tap(activity.gameStartBTSprite);
		frames(1);
		// The same food types in the same cells, score 9 and level 3 must come back.
		assertArrayEquals(types, boardTypes());
		assertEquals(9, GameParameters.gScore);
		assertEquals(3, GameParameters.gLevel);
	}
}
