/*
 * Runs one play session as a state machine: it keeps the clocks, score and level progress, and
 * sends each phase to the handler for the current game mode (puzzle, time attack, endless or
 * shared level). Callers use init, then startLevel, then update once per frame, then endLevel;
 * each init either restarts the whole game or moves on to the next level. Pause time is added up
 * in pauseTimeDeltaGame and pauseTimeDeltaLevel, so gameTime and levelTime leave it out.
 * Subclasses get onLevelEnd, onGameEnd and onTimeWarning, and the mode handlers call these after
 * they set the state. CREDITS_MODE has no handler, so only the shared steps run for it.
 */
package com.lanrenex.core.game;

import com.lanrenex.core.Achievements;
import com.lanrenex.core.Cell;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.views.GameView;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import playn.core.Json;
import playn.core.PlayN;

public abstract class GameState {
	
	public static enum State {
		INIT, PAUSE, RESTART_LEVEL, PLAY, SHOWING_LEVEL_STATS, LEVEL_LOADING,
		LEVEL_PRE_FINISHED, LEVEL_FINISHED, GAME_OVER, GAME_OVER_FINISHED, SHOWING_TUTORIAL
	}
	public static enum GameMode {PUZZLE, TIME_ATTACK, ENDLESS, CREDITS_MODE, SHARED_LEVEL}
	public static enum GameType {RECT, TRI, PIE}
	
	public static int botNumIterations = 1000000;
	public static long timeAttackTotalTime = 40000;
	

	/**
	 * Changed only through setState, which also sets the render and pointer flags and keeps the
	 * pause bookkeeping right.
	 */
	private State state;

	public long score;

	// time and moves for puzzle mode
	public long timeToBeat;
	public int movesToBeat;

	// time and moves for time attack mode
	public long gameTimeLeft;
	public int timeAttackComboCounter;
	/**
	 * Counts time-attack warning steps so that triggerWarning can fire one callback per second in
	 * the last five seconds.
	 */
	private int warningCounter;

	private int startingLevel;
	public int level, nextLevel;
	public int levelPack;
	public long gameStartTime, levelStartTime;
	// for stopping the time in pause
	public long pauseTime; // time that the game has been in pause (updated
							// every frame that it is in pause)
	public long pauseTimeDeltaGame; // precomputed pause value for work time of
									// the game (gameTime)
	public long pauseTimeDeltaLevel; // precomputed pause value for work time of
										// the level (levelTime), which is
										// restarted on each level
	public long pauseStartTime;

	// play time, PAUSE EXCLUDED, INCLUDED RESTARTED LEVELS
	public long gameTime;
	// play time, PAUSE EXCLUDED, INCLUDED RESTARTED LEVELS
	public long gameTimeInGame;
	// for computing delta time in gameTime
	public long gameTimePrev;
	// for computing delta time in gameTime
	public long gameTimeDelta;
	// play time, time EXCLUDED for each RESTART
	public long levelTime;
	// from points and moves used
	public long levelScore;

	public long usedMovesGame;
	// used moves from the beginning of level
	public int usedMovesLevel;

	public long seed;
	public long storySeed;
	public long sharedLevelPack;

	public String sharedPackString;
	public String sharedBy;
	public int sharedMoves;
	public long sharedTime;

	public GameMode gameMode;
	public GameType gameType;
	
	public boolean newHighScore;
	public int stars;
	
	public int bonusSec;
	public int levelBonusSec;
	
	public Json.Array lvlArr;
	public boolean enableRender;
	public boolean enablePointer;
	
	public boolean botActive;
	public boolean packEndFirst;

	private GameView gameView;

	/**
	 * Cycles the type by level index: 0 gives PIE, 1 gives RECT, 2 gives TRI, 3 gives PIE again.
	 */
	public static GameType getNextGameType(int levelInd) {
		int t = levelInd % 3;
		return t == 0 ? GameType.PIE : (t == 1 ? GameType.RECT : GameType.TRI);
	}

	public GameState(GameView gameView_, GameMode gameMode_, Json.Array lvlArr_,
			int startingLevel_, int levelPack_) {
		// Defaults are set first and the constructor arguments then overwrite the matching fields,
		// so lvlArr ends up as the argument.
		startingLevel = 0;
		level = 0;
		nextLevel = 1;
		storySeed = -1;
		timeAttackComboCounter = 0;
		sharedPackString = null;
		sharedBy = null;
		sharedMoves = 0;
		sharedTime = 0;
		packEndFirst = false;
		lvlArr = null;

		enableRender = false;
		enablePointer = false;
		
		newHighScore = false;
		stars = 0;
		warningCounter = 0;
		
		bonusSec = 0;
		levelBonusSec = 0;

		gameView = gameView_;
		gameMode = gameMode_;
		lvlArr = lvlArr_;
		startingLevel = startingLevel_;
		levelPack = levelPack_;
	}
	
	public void init(boolean restartGame, boolean loaded) {
		init(restartGame, loaded, false);
	}

	public void init(boolean restartGame, boolean loaded, boolean botPlay) {
		System.out.println("GameState: init()");
		setState(State.INIT);
		botActive = botPlay;
		usedMovesLevel = 0;
		newHighScore = false;
		stars = 0;

		// Copied from GameData only while it still holds the -1 sentinel, so later inits keep the
		// first value.
		if (storySeed == -1)
			storySeed = GameData.storySeed;

		// A full restart clears the score and every clock and puts level back at startingLevel.
		// gameTimeLeft refills to timeAttackTotalTime, which is 40000 ms by default.
		if (restartGame) { // regular game initialization, starting from startingLevel
			score = 0;

			level = startingLevel;
			nextLevel = startingLevel + 1;

			// pause times
			pauseTime = 0;
			pauseTimeDeltaGame = 0;
			pauseTimeDeltaLevel = 0;
			pauseStartTime = 0;

			// time zeros
			gameTimeInGame = 0;
			gameTime = 0;
			gameStartTime = 0;
			gameTimePrev = 0;
			
			gameTimeLeft = GameState.timeAttackTotalTime;
			timeAttackComboCounter = 0;
			usedMovesGame = 0;
		} else {
			// When loaded is true the game advances one level; otherwise the same level replays,
			// and only the level pause offset is cleared.
			if (loaded) { // level advanced
				pauseTimeDeltaLevel = 0;
				level++;
				nextLevel = level + 1;
			} else { // game restarted
				pauseTimeDeltaLevel = 0;
			}
		}

		switch (gameMode) {
		case PUZZLE:
			puzzleStateInit();
			break;
		case TIME_ATTACK:
			timeAttackStateInit();
			break;
		case ENDLESS:
			endlessStateInit();
			break;
		case SHARED_LEVEL:
			sharedLevelStateInit();
			break;
		}
	}

	public State getState() {
		return state;
	}

	public void setState(State state_) {
		State prevState = state;
		state = state_;
		switch (state) {
		// The start of a pause is recorded only when leaving PLAY, so pausing twice does not move
		// the mark.
		case PAUSE:
			if (prevState == State.PLAY)
				pauseStartTime = PlayN.tick();
			enableRender = false;
			enablePointer = false;
			break;
		case PLAY:
			// Folds the finished pause into both offsets. Resetting gameTimePrev keeps the next
			// frame's delta from covering the pause: a pause from tick 10000 to 13000 adds 3000 to
			// each offset.
			if (prevState == State.PAUSE) {
				pauseTimeDeltaGame += pauseTime;
				pauseTimeDeltaLevel += pauseTime;
				pauseTime = 0;
				gameTimePrev = gameTime;
			}
			enableRender = true;
			enablePointer = true;
			break;
		case SHOWING_LEVEL_STATS:
			enableRender = true;
			enablePointer = false;
			break;
		case LEVEL_LOADING:
			enableRender = true;
			enablePointer = false;
			break;
		case LEVEL_PRE_FINISHED:
			enableRender = true;
			enablePointer = false;
			break;
		case LEVEL_FINISHED:
			enableRender = true;
			enablePointer = false;
			break;
		case GAME_OVER:
			enableRender = true;
			enablePointer = false;
			break;
		// This state, INIT, RESTART_LEVEL and SHOWING_TUTORIAL all end with both rendering and
		// input off.
		case GAME_OVER_FINISHED:
			enableRender = false;
			enablePointer = false;
		default:
			enableRender = false;
			enablePointer = false;
			break;
		}
	}

	public void randomizeSeed() {
		// Gives a random seed from 0 to 99999998, used by the modes that generate their levels.
		seed = (long) (Math.random() * 99999999);
	}

	public void startLevel() {
		System.out.println("GameState: startLevel()");
		levelStartTime = PlayN.tick();
		// Set to the gameTime that update would compute at this moment, so the first delta of the
		// level covers only time since the level started.
		gameTimePrev = levelStartTime - gameStartTime - pauseTimeDeltaGame;

		switch (gameMode) {
		case PUZZLE:
			puzzleStateStart();
			break;
		case TIME_ATTACK:
			timeAttackStateStart();
			break;
		case ENDLESS:
			endlessStateStart();
			break;
		case SHARED_LEVEL:
			sharedLevelStateStart();
			break;
		}
		setState(State.PLAY);
	}

	public void endLevel() {
		System.out.println("GameState: endLevel()");
		usedMovesGame += usedMovesLevel;
		switch (gameMode) {
		case PUZZLE:
			puzzleStateEnd();
			break;
		case TIME_ATTACK:
			timeAttackStateEnd();
			break;
		case ENDLESS:
			endlessStateEnd();
			break;
		case SHARED_LEVEL:
			sharedLevelStateEnd();
			break;
		}
	}

	/**
	 * While paused only pauseTime grows; in PLAY the game clock, its per-frame delta, the summed
	 * in-game time and the level clock are updated before the mode logic reads them.
	 */
	public void update() {
		if (state == State.PAUSE) {
			pauseTime = PlayN.tick() - pauseStartTime;
		} else if (state == State.PLAY) {
			gameTime = PlayN.tick() - gameStartTime - pauseTimeDeltaGame;
			gameTimeDelta = gameTime - gameTimePrev;
			gameTimeInGame += gameTimeDelta;
			gameTimePrev = gameTime;

			levelTime = PlayN.tick() - levelStartTime - pauseTimeDeltaLevel;

			switch (gameMode) {
			case PUZZLE:
				puzzleStateLogic();
				break;
			case TIME_ATTACK:
				timeAttackStateLogic();
				break;
			case ENDLESS:
				endlessStateLogic();
				break;
			case SHARED_LEVEL:
				sharedLevelStateLogic();
				break;
			}
		}
	}

	private long levelScore() {
		// Time bonus counts down 1 ms per ms and move bonus falls 250 per move, each stopping at
		// zero. For example, 25000 ms and 12 moves give 15000 + 7000 = 22000.
		long timeBonus = 40000 - levelTime;
		if (timeBonus < 0)
			timeBonus = 0;
		long moveBonus = 10000 - (usedMovesLevel * 250);
		if (moveBonus < 0)
			moveBonus = 0;
		return timeBonus + moveBonus;
	}

	private void puzzleStateInit() {
		Json.Object lvlObj = lvlArr.getObject(level);
		// The stored type index follows the enum order RECT, TRI, PIE, and the stored move target
		// is doubled.
		gameType = GameType.values()[lvlObj.getInt("type")];
		movesToBeat = lvlObj.getInt("moves") * 2;
		timeToBeat = lvlObj.getLong("time");
		seed = Generator.unpackSeed(lvlObj.getLong("pack"));
	}

	private void puzzleStateStart() {
		Json.Object lvlObj = lvlArr.getObject(level);
		seed = Generator.unpackSeed(lvlObj.getLong("pack"));

		stars = 0;
	}

	private void puzzleStateLogic() {
	}

	private void puzzleStateEnd() {
		long puzzleModeScorePrev = GameData.getPuzzleModeScore();

		boolean packEnd = false;
		Json.Object lvlObj = lvlArr.getObject(level);
		long time = lvlObj.getLong("time");
		GameData.PackData packData = GameData.getPackData(levelPack);
		GameData.LevelData levelData;
		GameData.LevelData nextLevelData = packData.levels.get(level + 1);
		// Unlocks the next level if the pack has one. Otherwise this was the last level, so the
		// pack is finished and the next pack, if any, is unlocked.
		if (nextLevelData != null) {
			nextLevelData.locked = false;
			packData.levels.put(level + 1, nextLevelData);
		} else {
			packEnd = true;
			packData.finished = true;
			levelData = packData.levels.get(level);
			// packEndFirst is true when the last level had no stars before this run.
			if (levelData.stars > 0)
				packEndFirst = false;
			else
				packEndFirst = true;

			GameData.PackData nextPackData = GameData
					.getPackData(levelPack + 1);
			if (nextPackData != null) {
				nextPackData.locked = false;
				GameData.storePackData(levelPack + 1, nextPackData);
			}
		}

		levelScore = levelScore();
		levelData = packData.levels.get(level);
		levelData.finished = true;
		// One star for finishing, one for staying within movesToBeat and one for beating the
		// level's time. With movesToBeat 20, 9 moves earn the move star and the perfectionist
		// achievement, because 9 is less than 20 / 2.
		stars = 1;
		if (usedMovesLevel <= movesToBeat) {
			if (usedMovesLevel < movesToBeat / 2)
				Cell.achievements.reportAchievement(
						Achievements.achPerfectionist, null);
			stars++;
		}

		if (levelTime <= time)
			stars++;

		// Runs only on a new three-star result. The pack count adds one for this level, whose
		// stored stars are still below 3, and pack 3 counts 20 fewer levels. With a divisor of 30,
		// 15 completed gives 50 percent, using integer division.
		if (stars == 3 && levelData.stars < stars) {
			int completed = 0;
			Map.Entry<Integer, GameData.LevelData> en;
			GameData.LevelData ld;
			Iterator<Map.Entry<Integer, GameData.LevelData>> it = packData.levels
					.entrySet().iterator();
			while (it.hasNext()) {
				en = it.next();
				ld = en.getValue();
				if (ld != null && ld.stars == 3)
					completed++;
			}
			completed++;

			int percent = (completed * 100)
					/ (GameData.levelsPerPackCount - ((levelPack == 3) ? 20
							: 0));

			Cell.achievements.reportAchievement(Achievements.achPack[levelPack],
					percent, null);

			// completed all the packs achievement
			if (percent == 100) {
				// Recounts three-star levels over every pack, adding one again for this level, and
				// reports full completion when the total reaches the level count with the same
				// pack-3 reduction.
				completed = 0;
				int levelIndex;
				GameData.PackData pd;
				GameData.LevelData ldd;
				for (int i = 0; i < GameData.packsCount; i++) {
					pd = GameData.getPackData(i);
					for (levelIndex = 0; levelIndex < GameData.levelsPerPackCount; levelIndex++) {
						ldd = pd.levels.get(levelIndex);
						if (ldd != null && ldd != null && ldd.stars == 3)
							completed++;
					}
				}
				completed++;

				int packsCount = GameData.packsCount;

				if (completed >= GameData.levelsPerPackCount * packsCount
						- ((levelPack == 3) ? 20 : 0))
					Cell.achievements.reportAchievement(
							Achievements.achCompletion, null);
			}
		}

		// Score, stars, moves and time are all replaced together from this run when either the
		// score or the stars improve.
		if (levelScore > levelData.score || levelData.stars < stars) {
			newHighScore = true;

			levelData.score = levelScore;
			levelData.stars = stars;
			levelData.moves = usedMovesLevel;
			levelData.time = levelTime;
		}

		packData.levels.put(level, levelData);

		GameData.storePackData(levelPack, packData);
		
		// Compared with the total read before storing, so the leaderboard hears only of an
		// increase.
		long puzzleModeScore = GameData.getPuzzleModeScore();
		if (puzzleModeScore > puzzleModeScorePrev)
			Cell.achievements.reportPuzzleModeScore(puzzleModeScore, null);

		if (packEnd) {
			setState(State.GAME_OVER);
			onGameEnd();
		} else {
			setState(State.LEVEL_FINISHED);
			onLevelEnd();
		}
	}

	private void timeAttackStateInit() {
		randomizeSeed();
		gameType = getNextGameType(level);

		if (gameTimeLeft < 5000) {
			// When under 5000 ms remain at level start, the counter starts at the number of update
			// steps already spent in the warning window, keeping the second marks in
			// triggerWarning in line.
			warningCounter = (int) Math.ceil((5000 - gameTimeLeft) / Cell.UPDATE_RATE);
		} else {
			warningCounter = 0;
		}
	}

	private void timeAttackStateStart() {
	}

	private void timeAttackStateLogic() {
		gameTimeLeft -= gameTimeDelta;

		// Checked every frame against summed in-game time, at 15 and 25 minutes.
		if (gameTimeInGame > 15 * 60 * 1000)
			Cell.achievements
					.reportAchievement(Achievements.achPlayHalfHour, null);
		if (gameTimeInGame > 25 * 60 * 1000)
			Cell.achievements.reportAchievement(Achievements.achPlayHour, null);

		if (gameTimeLeft <= 5000 && gameTimeLeft > 0)
			triggerWarning();
		else if (gameTimeLeft <= 0) { // time over, so trigger the game end
			// Stores score and level only when they beat the saved score. The third such
			// improvement unlocks an achievement.
			if (GameData.getTimeAttackScore() < score) {
				GameData.storeTimeAttackScore(score);
				GameData.storeTimeAttackLevel(level);
				newHighScore = true;
				
				Cell.achievements.reportTimeAttackScore(score, null);
				
				GameData.AchData achData = GameData.getAchData();
				achData.timeAttackScoreImproves++;
				if (achData.timeAttackScoreImproves == 3)
					Cell.achievements.reportAchievement(
							Achievements.achThreeImproves, null);
				GameData.storeAchData(achData);
			}
			// The moves of the unfinished level are added to the game total here.
			usedMovesGame += usedMovesLevel;
			setState(State.GAME_OVER);
			nextLevel = 1;
			onGameEnd();
		}
	}

	private void triggerWarning() {
		// Each call counts one step, and the callback fires at counts 0, 1000/UPDATE_RATE and so
		// on, which gives warnings 0 to 4.
		if (warningCounter == 0) {
			onTimeWarning(0);
		} else if (warningCounter == 1000 / Cell.UPDATE_RATE) {
			onTimeWarning(1);
		} else if (warningCounter == 2000 / Cell.UPDATE_RATE) {
			onTimeWarning(2);
		} else if (warningCounter == 3000 / Cell.UPDATE_RATE) {
			onTimeWarning(3);
		} else if (warningCounter == 4000 / Cell.UPDATE_RATE) {
			onTimeWarning(4);
		}
		warningCounter++;
	}

	private void timeAttackStateEnd() {
		score += levelScore();
		// The move limit for the time bonus is level / 12 + 3, kept between 4 and 10. Level 0
		// gives 4, level 30 gives 5 and level 100 gives 10.
		int timeBonusLimit = level / 12 + 3;
		timeBonusLimit = timeBonusLimit < 4 ? 4 : timeBonusLimit;
		timeBonusLimit = timeBonusLimit > 10 ? 10 : timeBonusLimit;

		if (gameMode == GameMode.TIME_ATTACK) {
			// Every tenth level (indices 9, 19, ...) adds half its number in seconds, so level 9
			// adds 5. Any other level clears that bonus.
			if ((level + 1) % 10 == 0)
				levelBonusSec += (level + 1) / 2;
			else
				levelBonusSec = 0;

			if (usedMovesLevel < timeBonusLimit) {
				// The quick-solve bonus grows with the combo: 5, 7, 9, then at most 10 seconds.
				bonusSec = Math.min(5 + 2 * timeAttackComboCounter, 10);
			} else
				bonusSec = 0;

			if (levelBonusSec != 0 || bonusSec != 0) {
				// Adds the seconds after a 1.3 s delay. The combo grows inside the callback and
				// bonusSec is read when it runs, while a level with no bonus breaks the combo at
				// once.
				TimerUtils.addTimeoutFunc(1.3f, new TimerUtils.TimerFunction() {
					@Override
					public void end() {
						timeAttackComboCounter++;

						if (timeAttackComboCounter == 3)
							Cell.achievements.reportAchievement(
									Achievements.achTimeBonus_1, null);
						if (timeAttackComboCounter == 10)
							Cell.achievements.reportAchievement(
									Achievements.achTimeBonus_2, null);

						gameTimeLeft += bonusSec * 1000;
						gameTimeLeft += levelBonusSec * 1000;
					}
				});
			} else
				timeAttackComboCounter = 0;
		}

		setState(State.LEVEL_FINISHED);
		// Gives the value that init will give nextLevel after it advances level.
		nextLevel = level + 2;
		onLevelEnd();
	}

	private void endlessStateInit() {
		randomizeSeed();
		gameType = getNextGameType(level);
	}

	private void endlessStateStart() {
		// Saves the current level and the active view's packed state, so an endless run can be
		// resumed, and reports level + 1 as the endless score.
		GameData.storeEndlessLevel(level, gameView.activeView.packed);

		Cell.achievements.reportEndlessScore(level + 1, null);
	}

	private void endlessStateLogic() {

	}

	private void endlessStateEnd() {
		setState(State.LEVEL_FINISHED);
		nextLevel = level + 2;
		onLevelEnd();
	}

	private void sharedLevelStateInit() {
		String query = Cell.levelShareQuery;
		PlayN.log().debug("query: '" + query + "'");
		// The query holds a leading character followed by four slash-separated fields: pack
		// string, URL-encoded sharer name, move count and time. Any parse error stops the parsing,
		// and the fields already set keep their values.
		String queryClean = query.substring(1, query.length());
		String[] querySplit = queryClean.split("/");
		try {
			sharedPackString = querySplit[0];
			sharedBy = URLDecoder.decode(querySplit[1], "UTF-8");
			sharedMoves = Integer.parseInt(querySplit[2]);
			sharedTime = Long.parseLong(querySplit[3]);
			PlayN.log().debug("sharedPackString: '" + sharedPackString + "'");
			PlayN.log().debug("sharedBy: '" + sharedBy + "'");
			PlayN.log().debug("sharedMoves: '" + sharedMoves + "'");
			PlayN.log().debug("sharedTime: '" + sharedTime + "'");
		} catch (Exception e) {
		}

		// A missing pack string ends the game at once.
		if (sharedPackString == null) {
			setState(State.GAME_OVER);
			onGameEnd();
		} else {
			sharedLevelPack = Long.parseLong(sharedPackString.substring(1,
					sharedPackString.length()));
			seed = Generator.unpackSeed(sharedLevelPack);
			// first digit of the pack string encodes the game type
			int gameTypeCode = Character.digit(sharedPackString.charAt(0), 10);
			// A type digit other than 0, 1 or 2 leaves gameType unchanged. The rest of the string
			// is parsed as the pack number that gives the seed.
			if (gameTypeCode == 0)
				gameType = GameType.RECT;
			else if (gameTypeCode == 1)
				gameType = GameType.TRI;
			else if (gameTypeCode == 2)
				gameType = GameType.PIE;
		}
	}

	private void sharedLevelStateStart() {
	}

	private void sharedLevelStateLogic() {
	}

	private void sharedLevelStateEnd() {
		// A shared link holds one level, so finishing it ends the game.
		setState(State.GAME_OVER);
		onGameEnd();
	}

	public abstract void onGameEnd();

	public abstract void onLevelEnd();

	/**
	 * Receives the warning index from 0 to 4, one for each of the last five seconds.
	 */
	public abstract void onTimeWarning(int wc);
}
