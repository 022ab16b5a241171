/*
 * Sets up the game in a fixed order: static settings and the social layer first, then the engine
 * and its view, then every texture, sprite, number and sound, then the stores, and only then the
 * Game, which receives this activity once all of those exist. The engine's frame thread calls
 * game.gameLoop each frame, while touches arrive on the UI thread and are written into static
 * GameParameters fields for that loop to read on a later frame. Lifecycle methods start and stop
 * the frame thread and save or drop an unfinished game, and the back key, menu and handler
 * messages open dialogs whose buttons change GameParameters or the score table.
 */
package com.pelmerel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvedex.social.PPYSocial;
import com.pelmerel.db.GamePersistenceDB;
import com.pelmerel.db.HighScores;
import com.pelmerel.db.HighScoresDB;
import com.pelmerel.gamelogic.Game;
import com.pelmerel.gamelogic.GameParameters;
import com.pelmerel.gamelogic.Logic;
import com.pelmerel.myEngine.Background;
import com.pelmerel.myEngine.Engine;
import com.pelmerel.myEngine.Hotspot;
import com.pelmerel.myEngine.Sprite;
import com.pelmerel.myEngine.Texture;

/**
 * The game's start: builds the engine and everything the game draws, plays and stores, hands the
 * engine's frames to the game's loop and its touches to GameParameters, and shows the dialogs,
 * toasts and menu the game asks for through mainActivityHandler.
 */
public class MainActivity extends Activity implements Engine.TouchListener {
	/** The game's key for the social layer. */
	public static final String SOCIAL_API_KEY = "pelmerel-game";

	/**
	 * Public so other game classes can reach the scene through this activity; its constructor also
	 * makes this activity the one Engine.getActivity returns.
	 */
	public Engine engine;
	private Game game;

	//textures
	public Texture[] foodTextures = new Texture[GameParameters.maxFoodTypeNum];
	public Texture letterTexture, numberTexture, starTexture;
	public Texture item1Texture, item2Texture, item3Texture, itemCDTexture;
	public Texture stickTexture; //the instructions' own stick

	//backgrounds
	public Background startBackground, playingBackground, menuBackground, viewScoreBackground;

	//sprites and their hotspots
	public Sprite stickSprite;
	public Sprite gameStartBTSprite, viewScoreBTSprite, instructionBTSprite, settingBTSprite;
	public Hotspot gameStartSpot, viewScoreSpot, instructionSpot, settingSpot;
	public Sprite resumeBTSprite, retryBTSprite, exitBTSprite;
	public Hotspot resumeSpot, retrySpot, exitSpot;
	public Sprite backBTSprite, globalScoreBTSprite, nextBTSprite, playMenuSprite;
	public Hotspot backSpot, globalScoreSpot, nextSpot, playMenuSpot;
	public Sprite pauseLabelSprite, gameoverLabelSprite;
	public Sprite levelLabelSprite, maxlabelSprite, nowLabelSprite, scoreLabelSprite;

	//numbers
	public DunNumber levelText, maxNumText, nowNumText, scoreText;

	//sounds
	public DunMediaPlayer eliminateSound, foodSound, gameoverSound, itemSound;

	//storage
	public HighScoresDB highScoresDB;
	public HighScores highScores;
	public GamePersistenceDB gamePersistenceDB;

	private EditText nameEdit;

	/**
	 * Bound to the main looper, so code on the engine's frame thread can send a message here and
	 * have toasts and dialogs, which need the UI thread, made there; a message id with no case
	 * below is ignored.
	 */
	public Handler mainActivityHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case GameParameters.MSGID_GAMEOVER:
				// showDialog builds each dialog once through onCreateDialog and shows the same one
				// later, and onPrepareDialog runs before every showing.
				showDialog(GameParameters.DIALOG_LEAVENAME_ID);
				break;
			case GameParameters.MSGID_TOAST_FOODADD:
				Toast.makeText(MainActivity.this, "A new food joins the game", Toast.LENGTH_SHORT).show();
				break;
			case GameParameters.MSGID_TOAST_STICKNUMADD:
				Toast.makeText(MainActivity.this, "The stick holds one more food", Toast.LENGTH_SHORT).show();
				break;
			case GameParameters.MSGID_TOAST_INVALIDITEM:
				Toast.makeText(MainActivity.this, "This item needs food on the stick", Toast.LENGTH_SHORT).show();
				break;
			case GameParameters.MSGID_SETTING:
				showDialog(GameParameters.DIALOG_SETTING_ID);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static settings are readied before the engine and game objects made below.
		GameParameters.init();
		PPYSocial.initWithConfig(this, new PPYSocial.Config() {
			public String getApiKey() {
				return SOCIAL_API_KEY;
			}
		});

		// The engine's view fills the screen; createTexts needs this engine, so the engine must
		// exist before it runs.
		engine = new Engine(this);
		setContentView(engine.getView());
		loadTextures();
		createSprites();
		createTexts();
		createSounds();

		highScoresDB = new HighScoresDB(this);
		highScores = new HighScores();
		gamePersistenceDB = new GamePersistenceDB(this);

		// Created last, once every texture, sprite, sound and store it may reach through this
		// activity exists.
		game = new Game(this);
		// This runs on the engine's frame thread, not the UI thread, so anything the loop shows
		// the user goes through mainActivityHandler.
		engine.setGameLoop(new Runnable() {
			public void run() {
				game.gameLoop();
			}
		});
		engine.setTouchListener(this);
	}

	private void loadTextures() {
		for(int i=0;i<foodTextures.length;i++){
			// Food images are numbered from 1: index 0 loads food1.png and index 2 loads
			// food3.png.
			foodTextures[i] = new Texture("images/food" + (i+1) + ".png", 2, 1);
		}
		letterTexture = new Texture("images/letters.png", 13, 2);
		numberTexture = new Texture("images/digits.png", 12, 1);
		starTexture = new Texture("images/star.png", 1, 1);
		item1Texture = new Texture("images/item1.png", 1, 1);
		item2Texture = new Texture("images/item2.png", 1, 1);
		item3Texture = new Texture("images/item3.png", 1, 1);
		itemCDTexture = new Texture("images/item_cd.png", 1, 1);

		startBackground = new Background(new Texture("images/bg_start.png", 1, 1));
		playingBackground = new Background(new Texture("images/bg_playing.png", 1, 1));
		menuBackground = new Background(new Texture("images/bg_menu.png", 1, 1));
		viewScoreBackground = new Background(new Texture("images/bg_scores.png", 1, 1));
	}

	private Sprite sprite(float x, float y, String image) {
		// Each call loads its own texture, so two sprites made from one image do not share it.
		return new Sprite(x, y, new Texture("images/" + image, 1, 1));
	}

	/**
	 * The game space is 480x320 and is held turned: x runs down the player's screen and y from
	 * right to left, so the pictures carry their words turned and the game's texts turn by -90.
	 */
	private void createSprites() {
		stickTexture = new Texture("images/stick.png", 1, 1);
		stickSprite = new Sprite(0, 0, stickTexture);

		// The four start-menu buttons share y 60 and sit 65 apart in x, so in the turned space
		// they stand one under another down the screen.
		gameStartBTSprite = sprite(170, 60, "bt_start.png");
		viewScoreBTSprite = sprite(235, 60, "bt_scores.png");
		instructionBTSprite = sprite(300, 60, "bt_help.png");
		settingBTSprite = sprite(365, 60, "bt_setting.png");
		gameStartSpot = new Hotspot(gameStartBTSprite);
		viewScoreSpot = new Hotspot(viewScoreBTSprite);
		instructionSpot = new Hotspot(instructionBTSprite);
		settingSpot = new Hotspot(settingBTSprite);

		// Both labels share (60, 40), above the three buttons, which run 70 apart from x 170 to
		// 310.
		pauseLabelSprite = sprite(60, 40, "lb_pause.png");
		gameoverLabelSprite = sprite(60, 40, "lb_gameover.png");
		resumeBTSprite = sprite(170, 60, "bt_resume.png");
		retryBTSprite = sprite(240, 60, "bt_retry.png");
		exitBTSprite = sprite(310, 60, "bt_exit.png");
		resumeSpot = new Hotspot(resumeBTSprite);
		retrySpot = new Hotspot(retryBTSprite);
		exitSpot = new Hotspot(exitBTSprite);

		backBTSprite = sprite(410, 170, "bt_back.png");
		globalScoreBTSprite = sprite(410, 10, "bt_global.png");
		nextBTSprite = sprite(420, 190, "bt_next.png");
		playMenuSprite = sprite(425, 270, "bt_playmenu.png");
		backSpot = new Hotspot(backBTSprite);
		globalScoreSpot = new Hotspot(globalScoreBTSprite);
		nextSpot = new Hotspot(nextBTSprite);
		playMenuSpot = new Hotspot(playMenuSprite);

		// The three left labels sit 38 apart at x 4, 42 and 80; createTexts puts each number 15
		// further in x and at y 289.
		levelLabelSprite = sprite(4, 270, "lb_level.png");
		maxlabelSprite = sprite(42, 270, "lb_max.png");
		nowLabelSprite = sprite(80, 270, "lb_now.png");
		scoreLabelSprite = sprite(453, 42, "lb_score.png");
	}

	private void createTexts() {
		// A turned digit at (x, y) covers x..x+16 and y-10..y: each number runs on from y along its
		// label's side, and the score's last digit ends 3 short of its label, which Logic.updateNums
		// keeps 12 a digit beyond y 30.
		levelText = new DunNumber(engine, numberTexture, 19, 289, 11, 3);
		maxNumText = new DunNumber(engine, numberTexture, 57, 289, 11, 2);
		nowNumText = new DunNumber(engine, numberTexture, 95, 289, 11, 2);
		scoreText = new DunNumber(engine, numberTexture, 452, 39, 12, 6);
	}

	private void createSounds() {
		eliminateSound = new DunMediaPlayer("sounds/eliminate.wav", false);
		foodSound = new DunMediaPlayer("sounds/food.wav", false);
		gameoverSound = new DunMediaPlayer("sounds/gameover.wav", false);
		itemSound = new DunMediaPlayer("sounds/item.wav", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Frames run only while the activity is in the foreground: started here, stopped in
		// onPause.
		engine.start();
	}

	@Override
	protected void onPause() {
		// stop waits for the frame thread to end before super.onPause, so no game loop frame is
		// still running when onStop later saves the game.
		engine.stop();
		super.onPause();
	}

	/**
	 * A game left while playing is saved, and Game restores it on the next start.
	 */
	@Override
	protected void onStop() {
		if(GameParameters.bePlaying){
			gamePersistenceDB.save(Logic.getPersistence());
		}
		super.onStop();
	}

	/**
	 * Back in this same activity, the game in memory goes on, so the copy saved at onStop is not
	 * restored later over a newer game.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(GameParameters.bePlaying){
			gamePersistenceDB.removeAll();
		}
	}

	//  ================================= Touches ==================================
	public void onHotspotTouched(Hotspot hotspot) {
		// The field is not cleared here, so after a press on no hotspot it still holds the last
		// one touched; Engine calls this before onTouchDown for the same press.
		GameParameters.touchHotspot = hotspot;
	}

	public void onTouchDown(float x, float y) {
		// The point already is in the 480x320 game space and is cut to whole units: 123.9 becomes
		// 123.
		GameParameters.touchDownPoint.set((int) x, (int) y);
		GameParameters.isTouchDown = true;
	}

	public void onTouchMove(float x, float y) {
		GameParameters.touchMovePoint.set((int) x, (int) y);
		GameParameters.isTouchMove = true;
	}

	public void onTouchUp(float x, float y) {
		// The release point itself is not stored, so the loop keeps only the last down and move
		// points.
		GameParameters.isTouchDown = false;
		GameParameters.isTouchMove = false;
	}

	//  ================================= Keys and menu ==================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checked in this order: a return to the menu when the game allows it, then playing turns
		// to paused, then the start menu asks to quit; any other state gets the default back
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(game.beQualifiedToMenu()){
				game.backToMenu();
				return true;
			}else if(GameParameters.gameStatus == GameParameters.GameStatus.PLAYING){
				GameParameters.gameStatus = GameParameters.GameStatus.PAUSE;
				return true;
			}else if(GameParameters.gameStatus == GameParameters.GameStatus.STARTMENU){
				showDialog(GameParameters.DIALOG_ENDCONFIRM_ID);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These ids are the ones onOptionsItemSelected switches on.
		menu.add(0, GameParameters.MENU_SETTING, 0, "Setting");
		menu.add(0, GameParameters.MENU_AUTHOR, 0, "Author");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case GameParameters.MENU_SETTING:
			showDialog(GameParameters.DIALOG_SETTING_ID);
			return true;
		case GameParameters.MENU_AUTHOR:
			showDialog(GameParameters.DIALOG_AUTHOR_ID);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//  ================================= Dialogs ==================================
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id){
		case GameParameters.DIALOG_LEAVENAME_ID:
			// Made only when the dialog is first built; the field keeps it so the OK handler and
			// onPrepareDialog reach the same box.
			nameEdit = new EditText(this);
			nameEdit.setSingleLine(true);
			// Not cancelable, so back cannot close it and it ends only through OK, which stores
			// the score.
			return new AlertDialog.Builder(this)
				.setTitle("New high score")
				.setMessage("Leave your name")
				.setView(nameEdit)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The score is read when OK is pressed, not when the dialog opened; an
						// empty name is passed on as it is.
						highScores.addScore(GameParameters.storeScore, nameEdit.getText().toString());
						highScores.setDB(highScoresDB);
					}
				})
				.create();
		case GameParameters.DIALOG_ENDCONFIRM_ID:
			return new AlertDialog.Builder(this)
				.setTitle("Quit")
				.setMessage("Leave the game?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Yes ends the activity; No only closes the dialog.
						finish();
					}
				})
				.setNegativeButton("No", null)
				.create();
		case GameParameters.DIALOG_SETTING_ID:
			return new AlertDialog.Builder(this)
				.setTitle("Setting")
				.setMessage("Sound")
				.setPositiveButton("On", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The choice only sets the static flag; nothing is written to storage
						// here.
						GameParameters.beSoundOn = true;
					}
				})
				.setNegativeButton("Off", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GameParameters.beSoundOn = false;
					}
				})
				.create();
		case GameParameters.DIALOG_AUTHOR_ID:
			return new AlertDialog.Builder(this)
				.setTitle("Author")
				.setMessage("Pelmerel, a food-on-a-stick puzzle, by the Pelmerel team.")
				.setPositiveButton("OK", null)
				.create();
		}
		// Any other id gets the Activity's default answer.
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Runs before every showing, the first included, so each new high score starts with an
		// empty name box.
		if(id == GameParameters.DIALOG_LEAVENAME_ID){
			nameEdit.setText("");
		}
	}
}
