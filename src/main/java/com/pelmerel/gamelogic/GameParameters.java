/*
 * Holds the game's global settings and mutable state as static fields, which Logic and the UI code
 * read and change directly. The static block fills the fixed pixel layout of the 8-by-6 food grid
 * once, when the class loads. init() puts the screen-status fields back to the start menu.
 * Logic.resetInitValues resets the per-game counters such as level and score.
 */
package com.pelmerel.gamelogic;

import android.graphics.Point;
import android.view.Menu;

import com.pelmerel.gameObjects.Food;
import com.pelmerel.gameObjects.Item1;
import com.pelmerel.gameObjects.Item2;
import com.pelmerel.gameObjects.Item3;
import com.pelmerel.gameObjects.StarEffect;
import com.pelmerel.gameObjects.Stick;
import com.pelmerel.myEngine.Hotspot;

public class GameParameters {
//  ================================= PlayingEntry ================================== 
	public enum PlayingEntry { RETRY, RESUME, OTHER }

//  ================================= Define ================================== 
	//  ======= Game Setting ==================
	public static final int fps_ms				= 28;  
	/**
	 * Level thresholds. When a level-up carries gLevel from below an entry to at or above it,
	 * Logic.levelUp adds one food type. Starting from 4 types, the three entries can lift
	 * foodTypeNum to 7, which equals maxFoodTypeNum.
	 */
	public static final int[] foodAddLevel		= { 15, 50, 85 };
	/**
	 * Same crossing rule as foodAddLevel, but each crossing upgrades the stick's food capacity
	 * instead.
	 */
	public static final int[] stickNumAddLevel	= { 25, 60, 108 };
	
	//  ======= Game Origin Layout Parameters ==========
	public static int[][] foodXY	= new int[8*6][2];	//需要初始化
	
	//  ======= External resources ========================
	public static final int atlasNum			= 4;			//纹理图集的数量
	public static final int maxStarNum 			= 16;
	
	//  ============== handler msg type ==============
	public static final int MSGID_GAMEOVER 			= 0;
	/**
	 * These ids and MSGID_GAMEOVER above are posted to the activity's handler. Logic sends the
	 * game-over, food-added and stick-capacity ids.
	 */
	public static final int MSGID_TOAST_FOODADD		= 1;
	public static final int MSGID_TOAST_STICKNUMADD = 2;
	public static final int MSGID_TOAST_INVALIDITEM	= 3;
	public static final int MSGID_SETTING 			= 4;
	
	//  ============== dialog & settype ==============
	public static final int DIALOG_LEAVENAME_ID 	= 10;
	public static final int DIALOG_ENDCONFIRM_ID	= 11;
	public static final int DIALOG_SETTING_ID 		= 12;
	public static final int DIALOG_AUTHOR_ID 		= 13;
	
	//  ============== options menu ==============
	public static final int MENU_SETTING			= Menu.FIRST;
	public static final int MENU_AUTHOR				= MENU_SETTING + 1;
	
	//  ============== Game Static Status ============
	public static int gLevel			= 1;
	public static int gScore			= 0;
	public static int storeScore;
	public static int needAddRow		= 0;		//指示下一行是否需要添加
	/**
	 * Food types in play. New foods take a random type in [0, foodTypeNum), and that type also
	 * indexes the activity's food textures.
	 */
	public static int foodTypeNum		= 4;
	public static int rowAdded			= 0;
	/**
	 * Logic ignores grid touches during the first 400 ms after this time.
	 */
	public static long playStartTime;
	public static boolean bePlaying		= false;

	public static float soundVolume		= 1.0f;
	
	//游戏设置
	public static boolean beSoundOn		= true;
	public static boolean beEliminateSound;
	public static boolean beFoodSound;
	public static boolean beGameoverSound;
	public static boolean beItemSound;
	public static boolean beBGSoundOn;
	
	////////////////////////// Start Menu Status //////////////////////////
	public enum GameStatus { MENU_SOUND_ON, STARTMENU, GAMEOVER, PAUSE, PLAYING, VIEW_SCORE, MENU_RESUME, MEANINGLESS ,
							instruction1,instruction2,instruction3,instruction4,instruction5}
	public static GameStatus gameStatus 	= GameStatus.STARTMENU;	
	public static GameStatus previousGameStatus = GameStatus.MEANINGLESS;
	public static PlayingEntry playingEntry = PlayingEntry.OTHER;
		
	//  ============== Main Elements Status ==================
	//Hotspot
	public static Hotspot touchHotspot;
	public static boolean isTouchDown	= false;
	public static boolean isTouchMove	= false;
	public static Point touchDownPoint	= new Point();
	public static Point touchMovePoint	= new Point();
	
	//foods
	public static Food[] foodCubes			= new Food[8*6];
	public static final int maxFoodTypeNum	= 7;
	
	//formal drop
	public static Food[] dropFoods			= new Food[20];
	
	//stick
	public static Stick stick;
	
	//items
	public static Item1 item1;
	public static Item2 item2;
	public static Item3 item3;
	
	//starEffect
	public static boolean showStarEffect	= false;
	public static StarEffect[] starEffectArray = new StarEffect[maxStarNum*2];
	
	
//////////////////////// ============= Persistence Field ============= /////////////////////////
	public static String GAMESTATUSKEY = "GAMESTATUSKEY";
	
////////////////////////////////
	//一旦初始化，不可中途改变
	static{
		// Row i maps to x = 45*i - 45 and column j to y = 45*j. So cell 13 (row 2, column 1) sits
		// at (45, 45), and row 0 starts at x = -45.
		int movex = -45,movey = 0;
		for(int i=0;i<8;i++) {
			for(int j=0;j<6;j++)
			{
				foodXY[i*6+j][0] = i*45 + movex;
				foodXY[i*6+j][1] = j*45 + movey;
			}
		}
	}
	
	/**
	 * Touches only screen status and background sound; score, level and food types are reset by
	 * Logic.resetInitValues.
	 */
	public static void init() {
		gameStatus		= GameStatus.STARTMENU;
		previousGameStatus = GameStatus.MEANINGLESS;
		playingEntry	= PlayingEntry.OTHER;
		beBGSoundOn		= false;
	}
	
}
