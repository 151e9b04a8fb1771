/*
 * Base game logic hosted by a GameView and driven by a shared GameState. init loads the state's
 * current level through the loadLevel hook. update refreshes the time-attack countdown label and,
 * when bot testing is on, plays random moves through the overridable moveEntity, getEntitiesSize
 * and isPerfect hooks. loadNextLevel then ends the level on the shared state. getLevelOptions
 * derives entity count, difficulty and movable option from the level number for each mode.
 */
package com.lanrenex.core.game;

import com.lanrenex.core.View;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.views.GameView;

import playn.core.Json;
import playn.core.Pointer;
import playn.core.Surface;
import playn.core.util.Callback;

/**
 * Blueprint for games managed by GameView.
 */
public class Game extends View{
	
	//Level and pack to play
	public long packed;
	public long packCache = 0;
	//Need loading at start
	public boolean loaded = false;
	
	/**
	 * View hosting this game.
	 */
	protected GameView parent;
	
	//Reference to game state
	protected GameState gameState;
	/**
	 * Fields stay 0 for any game mode other than TIME_ATTACK or ENDLESS, because getLevelOptions
	 * has no other case.
	 */
	public class LevelOptions{
		int
		count = 0,
		difficulty = 0,
		movableOption = 0;
	}
	
	//Bot
	protected PlayerBot 
	bot;
	protected boolean 
	botActive;
	
	public Game(GameView parent, GameState gameState){
		this.parent = parent;
		this.gameState = gameState;
	}
	
	public void init(){
		//Use game state to load game
		loaded = false;
		loadLevel(gameState.lvlArr, gameState.level);
	}
	
	public String getLevelName(){
		return null;
	}
	
	/**
	 * Loads the given level; subclasses provide the loading.
	 * @param level
	 */
	public void loadLevel(Json.Array lvlArr, int level){
	}
	
	/**
	 * Stuff needed on any load.
	 */
	public void loadNextLevel(){
		
		//Bot testing, print state
		if(botActive){
			bot.printStats();
			bot = null;
		}
		
		gameState.endLevel();
	}
	
	/**
	 * Sets up the player bot for the level when bot testing is active.
	 */
	protected void initBot(int quantity, int difficulty, int movementOption, long seed){
		// botActive is re-read from the game state on every call, so a bot is built only when
		// testing is enabled there.
		botActive = gameState.botActive;
		if(botActive){
			bot = null;
			bot = new PlayerBot(GameState.GameType.PIE, seed);
			bot.entityCount = quantity;
			bot.difficulty = difficulty;
			bot.movableOption = movementOption;
		}
	}
	
	protected LevelOptions getLevelOptions(int lvl, GameState.GameType type){
		LevelOptions op = new LevelOptions();
		switch(gameState.gameMode){
			case TIME_ATTACK:
				//Puzzle quantity
				int lvlCountReference = 3;
				int lvlCountBaseStep = 10;
				// Example for level 25: count is 25/10+3 = 5, difficulty is max(30, 20) = 30, and
				// movable is |(int)(sin(0.625)*3)| = |(int)1.75| = 1.
				op.count = lvl/lvlCountBaseStep + lvlCountReference;
				//Difficulty.
				op.difficulty = Math.max(30, (int)(lvl * 0.8));
				op.difficulty = Math.min(50, op.difficulty);
				//Movable option
				op.movableOption = (int) (Math.sin(lvl * 0.025) * 3);
				// The absolute value folds the negative half of the sine wave onto the positive
				// one.
				op.movableOption = Math.abs(op.movableOption);
				if(type == GameState.GameType.PIE && op.count > 8){
					op.count = 8;
				}
				break;
			case ENDLESS:
				//Puzzle quantity
				lvlCountReference = 4;
				lvlCountBaseStep = 60;
				// Example for level 120: count is 120/60+4 = 6 and difficulty is 50+30 = 80, with
				// no upper cap in this mode.
				op.count = lvl/lvlCountBaseStep + lvlCountReference;
				//Difficulty.
				op.difficulty = 50 + (lvl/4);
				//Movable option
				op.movableOption = (int) (Math.sin(lvl * 0.04) * 3);
				op.movableOption = Math.abs(op.movableOption);
				break;
		}

		return op;
	}
	
	public void paint(Surface surface, float alpha){
	}		
	
	private int prevSec;

	public void update(int delta){
		if(gameState != null){
			switch(gameState.gameMode){
				case TIME_ATTACK:
					if(gameState.enableRender){
						// The label is rewritten only when gameTimeLeft crosses a multiple of 100,
						// not on every update.
						int sec = (int)(gameState.gameTimeLeft/100);
						if(prevSec != sec){
							parent.setTimeLabel(TimerUtils.millisToMinsSecs(gameState.gameTimeLeft));
							prevSec = sec;
						}
					}
					break;
				default:
					break;
			}
			
			
			//apply bot movement if active
			if(botActive && bot != null){
				// Up to botNumIterations bot moves run per update, stopping early once the level
				// is perfect.
				for(int iters = 0; iters < GameState.botNumIterations; iters++){
					// loadNextLevel clears bot when the level ends inside this loop, so later
					// iterations must stop.
					if(bot == null){
						break;
					}
					if(bot.moveCount < bot.maxMoves){
						bot.increaseMoves();
						
						//select random tile
						int i = -1;
						if(bot.prevMoveInvalid){
							// After a failed move, the index is re-rolled until it differs from
							// the failed one.
							while(i == bot.prevMoveIndex || i == -1){
								i = (int) (Math.random() * getEntitiesSize());
							}
						}
						else{
							i = (int) (Math.random() * (getEntitiesSize()));
						}
						bot.prevMoveIndex = i; 
						boolean succeeded = moveEntity(i);				
						bot.prevMoveInvalid = !succeeded;
					}
					else{
						// Reaching maxMoves ends the level; loadNextLevel prints the bot's stats
						// and drops it.
						loadNextLevel();
					}
					if(isPerfect()){
						break;
					}
				}
			}
		}
	}
	public boolean isPerfect(){
		return true;
	}
	public boolean moveEntity(int i) {
		return true;
	}
	public int getEntitiesSize() {
		return 0;
	}
	
	public void preFinished() {
		gameState.setState(GameState.State.LEVEL_PRE_FINISHED);
	}

	/*****************************
	 * Pointer input *
	 *******************************/
	public void onPointerStart(Pointer.Event event){


	}

	public void onPointerEnd(Pointer.Event event){

	}

	public void onPointerDrag(Pointer.Event event){

	}

	public void generate(){
	}
	

	public void generateInit(){}


	/**
	 * The base version has no animation and calls the callback at once, on the caller's thread.
	 */
	public void endAnimation(Callback<Void> callback) {
		if(callback != null){
			callback.onSuccess(null);
		}
	}

	public void reset() {
		
	}
	
	
}
