package com.pelmerel.gamelogic;

import android.os.Message;

import com.pelmerel.DunText2;
import com.pelmerel.MainActivity;
import com.pelmerel.db.GamePersistence;
import com.pelmerel.gameObjects.Stick;
import com.pelmerel.instruction.InstructionStr;
import com.pelmerel.instruction.Script;
import com.pelmerel.myEngine.Engine;
import com.jalvedex.social.PPYSocial;

/**
 * Drives the per-frame game loop as a state machine over GameParameters.gameStatus. State entry
 * builds the scene once; input, AI, animation and sound then run every tick for the current state.
 */
public class Game {
	private Engine engine; //the engine that draws the sprites and holds the hotspots
	private MainActivity mainActivity; //the activity that owns the sprites, sounds and handler


	/**
	 * Set when leaving the gameover screen by exit or retry, so the first PLAYING tick after that
	 * skips collision, step-down and game over checks. Cleared by updateAI after one skipped tick.
	 */
	private boolean stopAI = false; //when the game restarts or exits, skip one AI tick to avoid unwanted results
	private long previousTime = 0; //time of the previous frame, used for the frame rate control
	/**
	 * Only the first entry into PLAYING reads the saved session; later entries rely on
	 * playingEntry alone.
	 */
	private boolean beFirstTimeNeedRestore = true; //on the first game start, check whether a previous session needs to be restored
	private Script instructionScript = null; //scripted demo actions used by the instruction screens
	
	
	public Game(MainActivity mainActivity){
		this.mainActivity = mainActivity;
		this.engine = mainActivity.engine;
	}
	
	/**
	 * this method control the main game loop, the update order of all the game info
	 */
	public void gameLoop(){
		fpsControl(); //control the fps
		updateState();  //update the game state, use GameParameters.gameStatus to control the state
		updateInput(); //interpret the finger touches, run first, get state ready for others
		updateAI(); //update the ai logic, the core logic in a game
		updatePhysics(); //the physic is not used in current project
		updateAnimations(); //the animation of dropping and moving foods and the star effect
		updateSound(); //play the sounds requested during this frame
		updateVideo(); //do not use the video, just keep the process
	}
	
	/**
	 * control the game loop to about 35 Frame Per Second (FPS)
	 */
	private void fpsControl(){
		long nowTime = System.currentTimeMillis();
		long interval = nowTime - previousTime;
		if(interval < GameParameters.fps_ms){
			try {
				Thread.sleep(GameParameters.fps_ms - interval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Read the clock again after the sleep, so the next interval is measured from the end of
		// this frame's wait.
		previousTime = System.currentTimeMillis();
	}
	
	/**
	 * each game tick, check current state, if state changed, initiate next state.
	 * the class GameParameters keeps the GameStatus, all other modules can access it.
	 */
	private void updateState(){
		if(GameParameters.previousGameStatus != GameParameters.gameStatus){
			engine.clearSceneAndAllHotspot(); 
			switch(GameParameters.gameStatus){
			case STARTMENU:
				gameStartState();
				break;
			case PAUSE:
				gamePauseState();
				break;
			case PLAYING:
				gamePlayingState();
				break;	
			case GAMEOVER:
				gameoverState();
				break;			
			case instruction1:
				instruction1State();
				break;
			case instruction2:
				instruction2State();
				break;
			case instruction3:
				instruction3State();
				break;
			case instruction4:
				instruction4State();
				break;
			case instruction5:
				instruction5State();
				break;
			case VIEW_SCORE:
				viewScoreState();
				break;
			}
			// Recorded after setup so the same state is not rebuilt on the next tick.
			GameParameters.previousGameStatus = GameParameters.gameStatus;
		}
	}

	/**
	 * menu state, normally appear when the game launch, or click some menu button
	 */
	private void gameStartState(){
		engine.setBackground(mainActivity.startBackground);
		engine.addSprite(mainActivity.gameStartBTSprite);
		engine.addHotspot(mainActivity.gameStartSpot);
		engine.addSprite(mainActivity.viewScoreBTSprite);
		engine.addHotspot(mainActivity.viewScoreSpot);
		engine.addSprite(mainActivity.instructionBTSprite);
		engine.addHotspot(mainActivity.instructionSpot);
		engine.addSprite(mainActivity.settingBTSprite);
		engine.addHotspot(mainActivity.settingSpot);
	}	
	
	/**
	 * when user start playing, initial all the sprite and UI parameter.
	 */
	private void gamePlayingState(){
		engine.setBackground(mainActivity.playingBackground); 
		GameParameters.bePlaying = true;
		// A saved session forces RESUME, which skips the reset below, so the restored sprites are
		// kept. The saved data is removed after reading so it is applied only once.
		if(beFirstTimeNeedRestore ){ //first time enter, check whether a previous session was saved
			GamePersistence gamePersistence = mainActivity.gamePersistenceDB.get();
			if(gamePersistence.hasValues()){
				Logic.setPersistenceAndInitSprite(gamePersistence, mainActivity);
				mainActivity.gamePersistenceDB.removeAll(); //after read, clear the saved values
				GameParameters.playingEntry = GameParameters.PlayingEntry.RESUME;
			}
			beFirstTimeNeedRestore = false;
		}
		// RESUME is consumed here and turned into OTHER, so a later entry that has not set RESUME
		// again starts a new game.
		if(GameParameters.playingEntry == GameParameters.PlayingEntry.RESUME){ //if previous game is paused, do not reset the sprites
			GameParameters.playingEntry = GameParameters.PlayingEntry.OTHER;		
			GameParameters.item1.resetUIUpdate(); //the cleared scene lost the cool-down covers
			GameParameters.item2.resetUIUpdate();
			GameParameters.item3.resetUIUpdate();
		}else{ //if is a new game start or restart, need reset the sprite
			Logic.resetInitValues();
			Logic.initCube( mainActivity);
			Logic.initStick(mainActivity);
			Logic.initItems(mainActivity);	
		}
		// Runs on both paths, because the scene was cleared when the state changed and the kept or
		// newly made objects must be added again.
		Logic.addStickFoodsItemsSpritesSpots(mainActivity.engine);
		
		engine.addSprite(mainActivity.playMenuSprite, 1); //need to keep all the UI in the same layer.
		engine.addHotspot(mainActivity.playMenuSpot);
		
		engine.addSprite(mainActivity.levelLabelSprite, 1);
		engine.addSprite(mainActivity.maxlabelSprite, 1);
		engine.addSprite(mainActivity.nowLabelSprite, 1);
		
		engine.addSprite(mainActivity.scoreLabelSprite, 1);
		
		mainActivity.levelText.reset();
		mainActivity.maxNumText.reset();
		mainActivity.scoreText.reset();
		mainActivity.nowNumText.reset();
	}

	
	/**
	 * pause page interface
	 */
	private void gamePauseState(){
		engine.setBackground(mainActivity.menuBackground);		
		engine.addSprite(mainActivity.pauseLabelSprite);	
		
		engine.addSprite(mainActivity.exitBTSprite);
		engine.addHotspot(mainActivity.exitSpot);
		engine.addSprite(mainActivity.resumeBTSprite);
		engine.addHotspot(mainActivity.resumeSpot);
		engine.addSprite(mainActivity.retryBTSprite);
		engine.addHotspot(mainActivity.retrySpot);
	}
	
	/**
	 * gameover page interface
	 */
	private void gameoverState(){
		GameParameters.bePlaying = false;
		engine.setBackground(mainActivity.menuBackground);
		engine.addSprite(mainActivity.gameoverLabelSprite);
		engine.addSprite(mainActivity.retryBTSprite);
		engine.addHotspot(mainActivity.retrySpot);
		engine.addSprite(mainActivity.exitBTSprite);
		engine.addHotspot(mainActivity.exitSpot);
	}
	
	/**
	 * view local high score, include global high score button
	 */
	private void viewScoreState(){
		engine.setBackground(mainActivity.viewScoreBackground);
		engine.addSprite(mainActivity.backBTSprite);
		engine.addHotspot(mainActivity.backSpot);
		engine.addSprite(mainActivity.globalScoreBTSprite);
		engine.addHotspot(mainActivity.globalScoreSpot);
		Logic.showNameAndScore(mainActivity);
	}
	
	/**
	 * common setup of the instruction screens, used in instruction1~5
	 * @param texStr the instruction text
	 * @param x the text x position
	 * @param y the text y position
	 */
	private void instructionState(String texStr, int x, int y){ 
		engine.setBackground(mainActivity.playingBackground);
		engine.addSprite(mainActivity.nextBTSprite);
		engine.addHotspot(mainActivity.nextSpot);
		DunText2 text = new DunText2( engine, mainActivity.letterTexture, x, y, 10, texStr);
		text.show();	
	}	
	
	/**
	 * first instruction screen
	 */
	private void instruction1State(){
		// Only instruction1 creates the script; instruction2, 3 and 5 call it without a null
		// check, so they rely on the flow always passing through instruction1 first.
		instructionScript = new Script(mainActivity); //create the script that runs the demo actions
		instructionState(InstructionStr.s1, 280, 320);
		instructionScript.s1();
	}
	
	/**
	 * introduce the game score
	 */
	private void instruction2State(){
		instructionState(InstructionStr.s2, 330, 320);
		engine.addSprite(mainActivity.scoreLabelSprite);
		instructionScript.s2();
		
		mainActivity.scoreText.reset();
		mainActivity.scoreText.update(12);
		mainActivity.scoreLabelSprite.setY(30 + 2*12); //beside the two digits, as Logic.updateNums puts it
	}
	
	/**
	 * introduce the current number, max number, level
	 */
	private void instruction3State(){
		instructionState(InstructionStr.s3, 150, 320);		
		instructionScript.s3();
		
		engine.addSprite(mainActivity.levelLabelSprite);
		engine.addSprite(mainActivity.maxlabelSprite);
		engine.addSprite(mainActivity.nowLabelSprite);
		
		mainActivity.levelText.reset();
		mainActivity.levelText.update(15);
		mainActivity.nowNumText.reset();
		mainActivity.nowNumText.update(6);
		mainActivity.maxNumText.reset();
		mainActivity.maxNumText.update(5);
	}
	
	/**
	 * introduce 3 items
	 */
	private void instruction4State(){
		instructionState(InstructionStr.s4, 100, 260);
	
		Logic.instruction_items(mainActivity);

		DunText2 item1Instru = new DunText2(engine, mainActivity.letterTexture, 150, 270, 10, InstructionStr.s4_1);
		item1Instru.show();
		
		DunText2 item2Instru = new DunText2(engine, mainActivity.letterTexture, 200, 270, 10, InstructionStr.s4_2);
		item2Instru.show();
		
		DunText2 item3Instru = new DunText2(engine, mainActivity.letterTexture, 250, 270, 10, InstructionStr.s4_3);
		// Unlike the other two item texts, this one is drawn in layer 2.
		item3Instru.showInLayer(2);		
	}
	
	/**
	 * how to play demo
	 */
	private void instruction5State(){
		instructionState(InstructionStr.s5, 220, 298);
		instructionScript.s5();
	}
	
	
	/**
	 * handle the touch event information of the current state
	 */
	private void updateInput(){
		switch(GameParameters.gameStatus){
		case STARTMENU:
			gameStartInput();
			break;
		case GAMEOVER:
			gameoverInput();
			break;
		case PAUSE :
			gamePauseInput();
			break;
		case PLAYING:
			gamePlayingInput();
			break;
		case VIEW_SCORE:
			viewScoreInput();
			break;
		case instruction1:
			instruction1Input();
			break;
		case instruction2:
			instruction2Input();
			break;	
		case instruction3:
			instruction3Input();
			break;	
		case instruction4:
			instruction4Input();
			break;		
		case instruction5:
			instruction5Input();
			break;					
		}
	}
	
	//button: gameStart, viewScore, instruction, setting
	private void gameStartInput(){
		if(GameParameters.touchHotspot != null){
			if (GameParameters.touchHotspot.equals(mainActivity.gameStartSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.PLAYING;
				GameParameters.playStartTime = System.currentTimeMillis();
			}else if (GameParameters.touchHotspot.equals(mainActivity.viewScoreSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.VIEW_SCORE;			
			}else if (GameParameters.touchHotspot.equals(mainActivity.instructionSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.instruction1;					
			}else if (GameParameters.touchHotspot.equals(mainActivity.settingSpot)){
				// MSGID_SETTING is handled by mainActivityHandler, on the activity's thread.
				Message msg = Message.obtain(mainActivity.mainActivityHandler, GameParameters.MSGID_SETTING);
				mainActivity.mainActivityHandler.sendMessage(msg);
			}
			GameParameters.touchHotspot = null;
		}
	}
	
	/**
	 * touch handling during playing
	 */
	private void gamePlayingInput(){
		if(GameParameters.touchHotspot != null){
			if (GameParameters.touchHotspot.equals(mainActivity.playMenuSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.PAUSE;
			}else if (GameParameters.touchHotspot.equals(GameParameters.item1.touchSpot)){
				// Items 1 and 2 are used only while the stick holds food; otherwise MSGID_TOAST_INVALIDITEM
				// goes to the activity handler. Item 3 has no such condition.
				if(GameParameters.stick.hasFood()){
					GameParameters.item1.use();
				}else{
					Message msg = Message.obtain(mainActivity.mainActivityHandler, GameParameters.MSGID_TOAST_INVALIDITEM);
					mainActivity.mainActivityHandler.sendMessage(msg);
				}
			}else if (GameParameters.touchHotspot.equals(GameParameters.item2.touchSpot)){
				if(GameParameters.stick.hasFood()){
					GameParameters.item2.use();
				}else{
					Message msg = Message.obtain(mainActivity.mainActivityHandler, GameParameters.MSGID_TOAST_INVALIDITEM);
					mainActivity.mainActivityHandler.sendMessage(msg);
				}
			}else if (GameParameters.touchHotspot.equals(GameParameters.item3.touchSpot)){
				GameParameters.item3.use();
			}
			GameParameters.touchHotspot = null;
		}
		
		// Continuous touch state goes to the stick and the food area every playing frame, even
		// when no hotspot was touched.
		GameParameters.stick.updateInput(GameParameters.isTouchDown, GameParameters.isTouchMove, 
				GameParameters.touchDownPoint, GameParameters.touchMovePoint);
		Logic.updateFoodAeraInput(GameParameters.isTouchDown, GameParameters.isTouchMove, 
				GameParameters.touchDownPoint, GameParameters.touchMovePoint);
		GameParameters.stick.updateIntelligentModeInput();
	}
	
	private void gamePauseInput(){
		if(GameParameters.touchHotspot != null){
			if (GameParameters.touchHotspot.equals(mainActivity.exitSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.STARTMENU;
				// Exit from pause sets RESUME, so the next start from the menu goes on with the
				// paused game and does not reset it.
				GameParameters.playingEntry = GameParameters.PlayingEntry.RESUME;		
			}else if (GameParameters.touchHotspot.equals(mainActivity.resumeSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.PLAYING;
				GameParameters.playingEntry = GameParameters.PlayingEntry.RESUME;
				GameParameters.playStartTime = System.currentTimeMillis();
			}else if (GameParameters.touchHotspot.equals(mainActivity.retrySpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.PLAYING;
				GameParameters.playingEntry = GameParameters.PlayingEntry.RETRY;
				GameParameters.playStartTime = System.currentTimeMillis();
			}
			GameParameters.touchHotspot = null;
		}
	}
	
	private void gameoverInput(){
		if(GameParameters.touchHotspot != null){
			if (GameParameters.touchHotspot.equals(mainActivity.exitSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.STARTMENU;
				// Exit from gameover sets OTHER, so the next start from the menu resets the board.
				GameParameters.playingEntry = GameParameters.PlayingEntry.OTHER;
				stopAI = true;
			}else if (GameParameters.touchHotspot.equals(mainActivity.retrySpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.PLAYING;
				GameParameters.playingEntry = GameParameters.PlayingEntry.RETRY;
				GameParameters.playStartTime = System.currentTimeMillis();
				stopAI = true;
			}
			GameParameters.touchHotspot = null;
		}
	}
	
	/**
	 * back to the menu, or show the papaya global score
	 */
	private void viewScoreInput(){
		if(GameParameters.touchHotspot != null){
			if (GameParameters.touchHotspot.equals(mainActivity.backSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.STARTMENU;
			}else if (GameParameters.touchHotspot.equals(mainActivity.globalScoreSpot)){
				PPYSocial.showSocial(mainActivity, 5);
			}
			GameParameters.touchHotspot = null;			
		}		
	} 
	
	private void instruction1Input(){
		if(GameParameters.touchHotspot != null){
			if (GameParameters.touchHotspot.equals(mainActivity.nextSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.instruction2;
			}
			GameParameters.touchHotspot = null;
		} 		
	}
	
	private void instruction2Input(){
		if(GameParameters.touchHotspot != null){
			if (GameParameters.touchHotspot.equals(mainActivity.nextSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.instruction3;
			}
			GameParameters.touchHotspot = null;
		} 		
	}
	
	private void instruction3Input(){
		if(GameParameters.touchHotspot != null){
			if (GameParameters.touchHotspot.equals(mainActivity.nextSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.instruction4;
			}
			GameParameters.touchHotspot = null;
		} 		
	}	
	
	private void instruction4Input(){
		if(GameParameters.touchHotspot != null){
			if (GameParameters.touchHotspot.equals(mainActivity.nextSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.instruction5;
			}
			GameParameters.touchHotspot = null;
		} 		
	}		
	
	private void instruction5Input(){
		if(GameParameters.touchHotspot != null){
			if (GameParameters.touchHotspot.equals(mainActivity.nextSpot)){
				GameParameters.gameStatus = GameParameters.GameStatus.STARTMENU;
				instructionScript=null;
			}
			GameParameters.touchHotspot = null;
		} 		
	}	
	
	private void updateAI(){
		// In PLAYING, GameParameters.stick must be set, and item1 to item3 must be non-null,
		// before any game logic runs here.
		if(GameParameters.gameStatus == GameParameters.GameStatus.PLAYING && GameParameters.stick != null){ 
			if(stopAI){ //skip one tick after leaving the gameover screen
				stopAI = false;
			}else{				
				Logic.checkCollision();
				GameParameters.stick.checkEliminate();
				
				if(GameParameters.showStarEffect){
					Logic.starEffect(GameParameters.stick.getX(), GameParameters.stick.getY(), mainActivity);
					GameParameters.showStarEffect = false;
				}				
				
				if(GameParameters.stick.status == Stick.StickStatus.STAY){ 
					// Only checked while the stick is in the STAY status; otherwise rowAdded keeps
					// its earlier value.
					GameParameters.rowAdded = Logic.checkStepDown(mainActivity); //number of rows to add this tick
				}
				Logic.updateNums(mainActivity); 
				
				// Each pending row is added one by one, and rowAdded is counted down to 0, so the
				// rows are used up within this tick.
				if (GameParameters.rowAdded != 0){
					while(GameParameters.rowAdded > 0){
						oneRowAdded();
						GameParameters.rowAdded--;
					}
				}
				// Runs after the new rows are added, so game over is judged on the board that has
				// just moved down.
				Logic.checkGameOver(mainActivity);
				
				GameParameters.item1.updateUI(mainActivity.engine);
				GameParameters.item2.updateUI(mainActivity.engine);
				GameParameters.item3.updateUI(mainActivity.engine);
			}
		}else if(GameParameters.gameStatus == GameParameters.GameStatus.instruction1){
			if (instructionScript != null){
				instructionScript.s1_move();
			}
		}else if(GameParameters.gameStatus == GameParameters.GameStatus.instruction2){
			if (instructionScript != null){
				instructionScript.s2_move();
			}
		}
	}
	
	/**
	 * when a row step down, create a new top row and move all foods down
	 */
	private void oneRowAdded(){
		// The new top row is created before everything moves down, so it is moved down with the
		// rest.
		Logic.createLine0Foods(mainActivity);
		Logic.allFoodsMoveDown();
	}
	
	
	private void updatePhysics(){
	}
	
	private void updateAnimations(){
		// Animations also run in instruction2, so its scripted demo shows food moving.
		if( GameParameters.gameStatus == GameParameters.GameStatus.PLAYING 
				|| GameParameters.gameStatus == GameParameters.GameStatus.instruction2){
			//this method controls the food drop and move down
			Logic.updateDropFoods();
			Logic.updateMovingDownFoods();
			Logic.updateStarEffect();
		}
	}
	
	/**
	 * Each sound flag makes its sound play at most once and is then cleared. When sound is off the
	 * flags are still cleared, so sounds asked for while muted do not play later once sound is
	 * turned back on.
	 */
	private void updateSound(){
		// sound flags are set by the logic and consumed once per frame
		if(GameParameters.beSoundOn){
			if(!GameParameters.beBGSoundOn){
				GameParameters.beBGSoundOn = true;
			}
			if(GameParameters.beEliminateSound){
				mainActivity.eliminateSound.play();
				GameParameters.beEliminateSound = false;
			}
			if(GameParameters.beFoodSound){
				mainActivity.foodSound.play();
				GameParameters.beFoodSound = false;
			}
			if(GameParameters.beGameoverSound){
				mainActivity.gameoverSound.play();
				GameParameters.beGameoverSound = false;
			}
			if(GameParameters.beItemSound){
				mainActivity.itemSound.play();
				GameParameters.beItemSound = false;
			}

		}else{
			GameParameters.beEliminateSound = false;
			GameParameters.beFoodSound = false;
			GameParameters.beGameoverSound = false;
			GameParameters.beItemSound = false;
		}
	}
	private void updateVideo(){
	}	
	
	/**
	 * True only for the score and instruction screens, the states that can go straight back to the
	 * start menu.
	 */
	public boolean beQualifiedToMenu(){
		return  (GameParameters.gameStatus == GameParameters.GameStatus.VIEW_SCORE ||
				GameParameters.gameStatus == GameParameters.GameStatus.instruction1 ||
				GameParameters.gameStatus == GameParameters.GameStatus.instruction2 ||
				GameParameters.gameStatus == GameParameters.GameStatus.instruction3 ||
				GameParameters.gameStatus == GameParameters.GameStatus.instruction4 ||
				GameParameters.gameStatus == GameParameters.GameStatus.instruction5);
	}

	
	/**
	 * Only sets the status; updateState rebuilds the menu scene on the next tick.
	 */
	public void backToMenu(){
		GameParameters.gameStatus = GameParameters.GameStatus.STARTMENU;
	}
	
}
