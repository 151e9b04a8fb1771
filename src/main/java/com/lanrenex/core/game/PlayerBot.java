/*
 * Holds the settings and move count of one automated play-through and prints whether it finished
 * within maxMoves.
 */
package com.lanrenex.core.game;

public class PlayerBot {
	public GameState.GameType gameType;
	public long levelSeed;
	public int entityCount;
	public int difficulty;
	public int movableOption;
	public int moveCount;
	/**
	 * printStats reports any run that reaches this many moves as failed.
	 */
	public int maxMoves = 10000000;
	public int prevMoveIndex;
	public boolean prevMoveInvalid;
	
	public PlayerBot(GameState.GameType gameType, long seed) {
		reset(gameType, seed);
	}
	/**
	 * Starts a fresh run for a new type and seed; entity count, difficulty and movable option go
	 * back to 0 and prevMoveIndex to -1.
	 */
	public void reset(GameState.GameType gameType, long seed) {
		moveCount = 0;
		this.gameType = gameType;
		this.levelSeed = seed;
		entityCount = 0;
		difficulty = 0;
		movableOption = 0;
		prevMoveIndex = -1;
		prevMoveInvalid = false;
	}
	public void increaseMoves() {
		this.moveCount++;
	}
	public void printStats() {
		if (moveCount < maxMoves) {
			System.out.println("PlayerBot solved type:"+gameType+", seed:"+levelSeed+", entityCount:"+entityCount+", difficulty:"+difficulty+", movableOption:"+movableOption+" moves:"+moveCount);
		} else {
			System.out.println("-> PlayerBot FAILED type:"+gameType+", seed:"+levelSeed+", entityCount:"+entityCount+", difficulty:"+difficulty+", movableOption:"+movableOption+" moves:"+moveCount);
		}
	}
}
