/*
 * Runs one play session: it stacks a background layer, a game layer and a UI group layer on the
 * root, sends pointer input to the active game or to the overlays, and drives each mode (puzzle,
 * time attack, endless, shared level) through its own start, level-end and game-end handlers.
 * Control flows from loadGameView to a mode handler that shows a GameUI title screen, whose onEnd
 * calls initLevel to install the next Game and start it, directly or after a tutorial. GameState
 * calls back into onLevelEnd and onGameEnd, which dispatch to the mode's end handlers. GameState's
 * enableRender and enablePointer flags gate drawing, updating and input throughout, while
 * gameCache and gameNext carry a next level generated ahead of time.
 */
package com.lanrenex.core.views;

import com.lanrenex.core.Cell;
import com.lanrenex.core.Cell.UserSelect;
import com.lanrenex.core.View;
import com.lanrenex.core.game.Game;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.game.GameState.GameMode;
import com.lanrenex.core.game.GameState.GameType;
import com.lanrenex.core.game.GameState.State;
import com.lanrenex.core.game.LevelNameGenerator;
import com.lanrenex.core.game.PieGame;
import com.lanrenex.core.game.RectGame;
import com.lanrenex.core.game.TriGame;
import com.lanrenex.core.tutorial.TutorialBase;
import com.lanrenex.core.tutorial.Tutorial_1;
import com.lanrenex.core.tutorial.Tutorial_2;
import com.lanrenex.core.tutorial.Tutorial_3;
import com.lanrenex.core.uiassets.Button;
import com.lanrenex.core.uiassets.EndlessLabel;
import com.lanrenex.core.uiassets.EndlessModeFinishLabel;
import com.lanrenex.core.uiassets.GameParticles;
import com.lanrenex.core.uiassets.SharedLevelFinishLabel;
import com.lanrenex.core.uiassets.SharedLevelLabel;
import com.lanrenex.core.uiassets.SoundButton;
import com.lanrenex.core.uiassets.TimeAttackFinishLabel;
import com.lanrenex.core.uiassets.TimeLabel;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.views.BackgroundView.PrimitiveType;

import playn.core.GroupLayer;
import playn.core.ImmediateLayer;
import playn.core.Json;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.Surface;
import playn.core.util.Callback;

public class GameView extends View {

	/**
	 * The layer renderers and the pointer listener read this field on every call, so assigning a
	 * new Game in initLevel switches what is drawn and what gets input without registering
	 * anything again.
	 */
	public Game activeView = new Game(this, null);
	public GameState gameState;
	/**
	 * Static, so every GameView shares one particle system; init resets it through
	 * particles.init() each time a view starts.
	 */
	public static GameParticles particles = new GameParticles();
	
	// INTERNAL VARIABLES 
	
	private Cell parent;
	/**
	 * Alpha from the last paint call, kept here because the immediate-layer renderers receive only
	 * a Surface and read it from this field.
	 */
	private float frameAlpha;
	/**
	 * Group layer for buttons, labels and overlays, added last in init so it draws above the game;
	 * initMainMenu clears and refills it.
	 */
	private GroupLayer uiLayer;
	private BackgroundView bgView;
	/**
	 * Level being generated ahead of time; update calls generate() on it every frame while it is
	 * non-null.
	 */
	private Game gameCache = null;
	/**
	 * The previous cache, handed over by initCacheLevel; initLevel takes it as the next activeView
	 * instead of building a new game.
	 */
	private Game gameNext = null;
	private Button backButton, pauseButton;
	private TutorialBase tutorial;

	//BOT PLAY
	boolean botPlay = false;
	
	// LABELS
	
	private TimeLabel timeLabel;
	private EndlessLabel endlessLabel;
	private SharedLevelLabel sharedLevelLabel;
	
	private GameUI gameUI;
	/**
	 * Lets the anonymous callbacks below pass this view, since inside them "this" is the callback
	 * object.
	 */
	final GameView self = this;
	
	public GameView(Cell parent, GameState.GameMode gameMode, Json.Array data,
			int level, int levelPack) {
		
		this.parent = parent;
		// The anonymous GameState routes level end and game end to this view's per-mode handlers;
		// onTimeWarning uses timeLabel, which initMainMenu creates only in TIME_ATTACK mode.
		this.gameState = new GameState(this, gameMode, data, level, levelPack) {

			@Override
			public void onLevelEnd() {
				loadLevelEndView();
			}

			@Override
			public void onGameEnd() {
				loadGameEndView();
			}

			@Override
			public void onTimeWarning(int missingSeconds) {
				timeLabel.warning(missingSeconds);
			}

		};

	}

	@Override
	public boolean backButtonPressed () {
		// The state check runs later through PlayN.invokeLater rather than inside the back-key
		// callback; in PLAY it opens the pause UI, and in PAUSE the open pause UI is closed with
		// RESUME as the follow-up action.
		PlayN.invokeLater(new Runnable() {
			public void run () {
				if (gameState.getState() == GameState.State.PLAY) {
					doAction(UserSelect.PAUSE);
				} else if (gameState.getState() == GameState.State.PAUSE && gameUI != null){
					gameUI.dropOut(0, UserSelect.RESUME);
				}
			}
		});
    	return false;
    }
	
	@Override
	public void init() {
		int bgColor;
		
		// Puzzle packs 0 to 3 get their own colors and any other pack gets puzzleModeColor;
		// SHARED_LEVEL falls to the default. initLevel repeats this mapping, so both places must
		// change together.
		switch (gameState.gameMode) {
		case PUZZLE:
			
			switch (gameState.levelPack) {
			case 0:
				bgColor = pack1ViewColor;
				break;
			case 1:
				bgColor = pack2ViewColor;
				break;
			case 2:
				bgColor = pack3ViewColor;
				break;
			case 3:
				bgColor = pack4ViewColor;
				break;
			default:
				bgColor = puzzleModeColor;
				break;
				
			}
			
			break;
		
		case TIME_ATTACK:
			bgColor = timeAttackColor;
			break;
			
		case ENDLESS:
			bgColor = endlessColor;
			break;
		
		default:
			bgColor = puzzleModeColor;
			break;
		}

		
		// Math.random() is below 1, so the cast gives 0, 1 or 2, picking one of the first three
		// primitive types; initLevel later replaces this background with a SQUARE one.
		BackgroundView.PrimitiveType bgPrimitive = BackgroundView.PrimitiveType.values()[(int)(Math.random() * 3)];
		parent.setColor(bgColor);
		bgView = new BackgroundView(bgPrimitive, bgColor);
		
		// Layers are added in the order background, game, UI, which fixes their draw order; each
		// renderer draws nothing while gameState.enableRender is false.
		ImmediateLayer bgLayer = PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
			@Override
			public void render(Surface surface) {
				if (gameState.enableRender) {
					bgView.paint(surface, frameAlpha);
				}
			}
		});
		PlayN.graphics().rootLayer().add(bgLayer);
		
		particles.init();
		
		ImmediateLayer gameLayer = PlayN.graphics()
				.createImmediateLayer(
						new ImmediateLayer.Renderer() {

							@Override
							public void render(Surface surface) {
								if (gameState.enableRender) {
									activeView.paint(surface, frameAlpha);
								}
							}
						});
		
		PlayN.graphics().rootLayer().add(gameLayer);
		
		uiLayer = PlayN.graphics().createGroupLayer();
		
		PlayN.graphics().rootLayer().add(uiLayer);
		
		// While enablePointer is true every event goes to the active game; otherwise only
		// pointer-end events reach the overlays (gameUI, tutorial), and start and drag events are
		// dropped.
		PlayN.pointer().setListener(new Pointer.Adapter() {
			@Override
			public void onPointerStart(Pointer.Event event) {
				if (gameState.enablePointer) {
					activeView.onPointerStart(event);
				}
			}

			@Override
			public void onPointerEnd(Pointer.Event event) {
				if (gameState.enablePointer) {
					activeView.onPointerEnd(event);
				} else {
					if (gameUI != null) {
						gameUI.onPointerEnd(event);
					}
					if (tutorial != null) {
						tutorial.onPointerEnd(event);
					}
				}
			}

			@Override
			public void onPointerDrag(Pointer.Event event) {
				if (gameState.enablePointer) {
					activeView.onPointerDrag(event);
				}
			}
		});
		
		// First load is a full reset with no level advance.
		loadGameView(true, false);
		
	}

	@Override
	public void paint(float alpha) {
		// Stored before anything else so the immediate layers use this frame's alpha.
		frameAlpha = alpha;
		
		if (gameUI != null) {
			gameUI.paint(alpha);
		}
		
		if (gameState.enableRender) {
			particles.paint(alpha);
		}
		
		if (tutorial != null) {
			tutorial.paint(alpha);
		}
	}

	@Override
	public void update(int delta) {
		
		// State is updated before the game so changes made there take effect in the same frame.
		gameState.update();
		
		if (gameState.enableRender) {
			activeView.update(delta);
			particles.update(delta);
			bgView.update(delta);
		}
		
		if (gameUI != null) {
			gameUI.update(delta);
		}
		
		// Generation of the cached level runs once per frame here, spreading its cost over play
		// time.
		if (gameCache != null) {
			gameCache.generate();
		}
	}
	
	@Override
	public void shutdown() {
		GroupLayer root = PlayN.graphics().rootLayer();
		
		// Layer.destroy removes the layer from its parent, so the root shrinks each pass and the
		// loop ends once every child is destroyed.
		while (root.size() > 0) {
			Layer l = root.get(0);
			l.destroy();
		}
		root.clear();
	}
	
	/**
	 * Wall-clock bounds of a system pause, used to add the paused span to gameState.pauseTime.
	 */
	private long systemPauseStartTime, systemPauseEndTime;
	
	@Override
	public void onPause() {
		// The start is always recorded, but onResume counts the span only if the game ended up in
		// PAUSE; pausing at 1000 ms and resuming at 4500 ms adds 3500 ms.
		systemPauseStartTime = System.currentTimeMillis();
		if (gameState.getState() == GameState.State.PLAY) {
			gameState.setState(GameState.State.PAUSE);
			// Same pause overlay that doAction builds for PAUSE; it opens only if the game was in
			// PLAY.
			gameUI = new GameUI(this, gameState, uiLayer) {
				
				@Override
				public void onEnd() {
					
				}
			};
			gameUI.create(GameUI.ViewType.PAUSE);
		}
	}

	@Override
	public void onResume() {
		if (gameState.getState() == GameState.State.PAUSE) {
			systemPauseEndTime = System.currentTimeMillis();
			gameState.pauseTime += (systemPauseEndTime - systemPauseStartTime);
			
		}
	}
	
	public void setTimeLabel (String str) {
		if (timeLabel != null)
			timeLabel.setText(str);
	}
	
	/**
	 * Actions not handled here are forwarded to the parent cell. RESTART_GAME drops both cached
	 * levels and sets nextLevel to 1 before a full reset; RESTART retries the current level with
	 * loadGameView(false, false); NEXT advances with loadGameView(false, true).
	 */
	public void doAction(UserSelect action) {
		switch (action) {
		case MAINPAGE:
			SoundLoader.musicStop();
			SoundLoader.musicPlay("ambient");
			parent.activateMainMenu(UserSelect.MAINPAGE);
			break;
			
		case PUZZLE_MODE:
			parent.activateMainMenu(UserSelect.PUZZLE_MODE);
			break;
			
		case LEVELSPAGE:
			activateLevelView();
			break;
			
		case RESTART_GAME:
			// Each branch that loads a level nulls gameUI first, so the old overlay stops being
			// painted, updated and given pointer events.
			gameUI = null;
			gameCache = null;
			gameNext = null;
			gameState.nextLevel = 1;
			loadGameView(true, false);
			break;
			
		case RESTART:
			gameUI = null;
			gameState.setState(GameState.State.RESTART_LEVEL);
			loadGameView(false, false);
			break;
			
		case NEXT:
			gameUI = null;
			loadGameView(false, true);
			break;
			
		case RESUME:
			gameUI = null;
			// The HUD is rebuilt at once, but play resumes only after the 0.4 s timeout.
			initMainMenu();
			TimerUtils.addTimeoutFunc(0.4f, new TimerUtils.TimerFunction() {

				@Override
				public void end() {
					gameState.setState(GameState.State.PLAY);
				}
			});
			break;
		case PAUSE:
			if (gameState.getState() == GameState.State.PLAY) {
				gameState.setState(GameState.State.PAUSE);
				gameUI = new GameUI(this, gameState, uiLayer) {
					
					@Override
					public void onEnd() {
						
					}
				};
				gameUI.create(GameUI.ViewType.PAUSE);
			}
			break;
		default:
			parent.doAction(action);
			break;
		}
		
	}
	
	public void activateLevelView() {
		parent.activateView(new LevelView(
				parent, gameState.levelPack, gameState.level), true);
	}

	/**
	 * Besides clearing the parent's easing timers, this restores the background's primitives.
	 */
	public void clearEasingTimers() {
		parent.clearEasingTimers();
		bgView.restorePrimitives();
	}
	
	private void initMainMenu () {
		
		uiLayer.clear();
		
		// Buttons take 80% of the menu height with the rest split as margins; a 100-pixel menu
		// gives 80-pixel buttons with 10-pixel margins.
		int size = (int)View.getMenuHeight();
		float buttonSize = size * 0.8f;
		float buttonMargin = (size - buttonSize) / 2;
		

		// PUZZLE GAME MODE HAS BACK BUTTON
		if (gameState.gameMode == GameMode.PUZZLE) {
			
			backButton = new Button (
					Resources.mbgImage,
					Resources.mfgImage,
					buttonMargin,
					buttonMargin,
					buttonSize,
					buttonSize) {

				@Override
				public void click() {
					doAction(UserSelect.LEVELSPAGE);
				}
			};
			backButton.create(uiLayer, "\uf00a", black);
			backButton.dropIn(0, 0.6f);
			backButton.setInteractive(true);
		}

		// Pause sits at the right edge; the sound button goes one button and margin to its left.
		pauseButton = new Button (
				Resources.mbgImage,
				Resources.mfgImage,
				PlayN.graphics().width() - buttonSize - buttonMargin,
				buttonMargin,
				buttonSize,
				buttonSize) {

			@Override
			public void click() {
				doAction(UserSelect.PAUSE);
			}
		};
		
		pauseButton.create(uiLayer, "\uf04c", red);
		pauseButton.dropIn(0, 0.6f);
		pauseButton.setInteractive(true);
		
		
		SoundButton soundButton = new SoundButton (
				Resources.mbgImage,
				Resources.mfgImage,
				PlayN.graphics().width() - 2 * buttonSize - 2 * buttonMargin,
				buttonMargin,
				buttonSize,
				buttonSize);
		
		soundButton.create(uiLayer,  red);
		soundButton.dropIn(0, 0.6f);
		soundButton.setInteractive(true);
		

		if (gameState.gameMode == GameMode.TIME_ATTACK) {
			// Each mode label starts at x = 0 and spans 60% of the screen width.
			timeLabel = new TimeLabel(
					uiLayer,
					0,
					buttonMargin,
					PlayN.graphics().width() * 1.2f / 2,
					buttonSize);
			timeLabel.create("\uf017", " ");
		}
		else if (gameState.gameMode == GameMode.ENDLESS) {
			endlessLabel = new EndlessLabel(
					uiLayer,
					0,
					buttonMargin,
					PlayN.graphics().width() * 1.2f / 2,
					buttonSize);
			endlessLabel.create(Resources.image("inf"), "Level " + (gameState.level + 1));
		}
		
		else if (gameState.gameMode == GameMode.SHARED_LEVEL) {
			sharedLevelLabel = new SharedLevelLabel(
					uiLayer,
					0,
					buttonMargin,
					PlayN.graphics().width() * 1.2f / 2,
					buttonSize);
			sharedLevelLabel.create(Resources.image("inf"), "#" + gameState.sharedPackString);
		}
	}
	
	/**
	 * reset = start over, loadNextLevel = advance, and both false = retry the current level; each
	 * mode handler reads the pair its own way.
	 */
	private void loadGameView(final boolean reset, final boolean loadNextLevel) {
		switch (gameState.gameMode) {
		case PUZZLE:
			puzzleModeGameView(reset, loadNextLevel);
			break;
		case TIME_ATTACK:
			timeAttackGameView(reset, loadNextLevel);
			break;
		case ENDLESS:
			endlessModeGameView(reset, loadNextLevel);
			break;
		case SHARED_LEVEL:
			sharedLevelGameView(reset, loadNextLevel);
			break;
		default:
			break;
		}
	}
	
	private void loadLevelEndView () {
		switch (gameState.gameMode) {
		case PUZZLE:
			puzzleModeLevelEndView();
			break;
		case TIME_ATTACK:
			timeAttackLevelEndView();
			break;
		case ENDLESS:
			endlessModeLevelEndView();
			break;
		case SHARED_LEVEL:
			sharedLevelLevelEndView();
			break;
		default:
			break;
		}
	}
	
	private void loadGameEndView () {
		switch (gameState.gameMode) {
		case PUZZLE:
			puzzleModeGameEndView();
			break;
		case TIME_ATTACK:
			timeAttackGameEndView();
			break;
		case ENDLESS:
			endlessModeGameEndView();
			break;
		case SHARED_LEVEL:
			sharedLevelGameEndView();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * When true, initLevel forces a RECT game and the endless and shared-level handlers skip
	 * initCacheLevel.
	 */
	private boolean SEARCHING_LVL = false; 
	
	/**
	 * Shifts the cache one step: the level generated so far becomes gameNext and a new cache of
	 * the type for gameState.nextLevel starts generating. On the first call gameCache is null, so
	 * gameNext becomes null and initLevel builds a fresh game.
	 */
	private void initCacheLevel() {
		gameNext = gameCache;
		GameType st = GameState.getNextGameType(gameState.nextLevel);
		if (st == GameType.RECT) {
			gameCache = new RectGame(this, gameState);
		} else if (st == GameType.PIE) {
			gameCache = new PieGame(this, gameState);
		} else if (st == GameType.TRI) {
			gameCache = new TriGame(this, gameState);
		}
		gameCache.generateInit();
	}
	

	private void initLevel(boolean reset, boolean loadNextLevel) {
		initLevel(reset, loadNextLevel, 0);
	}
	
	/**
	 * A pack of 0 leaves the game's packCache unset; any other value is stored on the new
	 * activeView.
	 */
	private void initLevel(boolean reset, boolean loadNextLevel, long pack) {

		// A pre-generated level is preferred; otherwise a game is built from gameState.gameType.
		if (gameNext != null) {
			activeView = gameNext;
		} else {
			if (SEARCHING_LVL) {
				gameState.gameType = GameType.RECT;
			}
			if (gameState.gameType == GameState.GameType.RECT) {
				activeView = new RectGame(this, gameState);
			} else if (gameState.gameType == GameState.GameType.PIE) {
				activeView = new PieGame(this, gameState);
			} else if (gameState.gameType == GameState.GameType.TRI) {
				activeView = new TriGame(this, gameState);
			}
		}
		
		if (pack != 0) {
			activeView.packCache = pack;
		}
		
		int bgColor;
		
		switch (gameState.gameMode) {
		case PUZZLE:
			
			switch (gameState.levelPack) {
			case 0:
				bgColor = pack1ViewColor;
				break;
			case 1:
				bgColor = pack2ViewColor;
				break;
			case 2:
				bgColor = pack3ViewColor;
				break;
			case 3:
				bgColor = pack4ViewColor;
				break;
			default:
				bgColor = puzzleModeColor;
				break;
			}
			
			break;
		
		case TIME_ATTACK:
			bgColor = timeAttackColor;
			break;
			
		case ENDLESS:
			bgColor = endlessColor;
			break;
		
		default:
			bgColor = puzzleModeColor;
			break;
		}
		
		parent.setColor(bgColor);
		// The background is rebuilt for each level with SQUARE primitives and animated in.
		bgView = new BackgroundView(PrimitiveType.SQUARE, bgColor);
		bgView.init();
		bgView.dropIn(0, 0.2f);
		
		// Puzzle pack 0 shows tutorial 1, 2 or 3 before levels 0, 10 and 20, but only on reset or
		// advance, so retrying skips it. The tutorial's onEnd builds the HUD and starts the game,
		// which the else branches do at once.
		if (gameState.gameMode == GameMode.PUZZLE && (reset || loadNextLevel)) {
			if (gameState.level == 0 && gameState.levelPack == 0) {
				SoundLoader.musicPlay("tutorial", false);
				tutorial = new Tutorial_1() {
					
					@Override
					public void onEnd() {
						// The tutorial must be shut down and cleared before the HUD is built,
						// since pointer-end events keep going to it while it is non-null.
						tutorial.shutdown();
						tutorial = null;
						initMainMenu();
						activeView.init();
						SoundLoader.musicPlay("pack1");
					}
				};
				tutorial.init();
			} else if (gameState.level == 10 && gameState.levelPack == 0) {
				SoundLoader.musicPlay("tutorial", false);
				tutorial = new Tutorial_2() {
					
					@Override
					public void onEnd() {
						tutorial.shutdown();
						tutorial = null;
						initMainMenu();
						activeView.init();
						SoundLoader.musicPlay("pack1");
					}
				};
				tutorial.init();
			} else if (gameState.level == 20 && gameState.levelPack == 0) {
				SoundLoader.musicPlay("tutorial", false);
				tutorial = new Tutorial_3() {
					
					@Override
					public void onEnd() {
						tutorial.shutdown();
						tutorial = null;
						initMainMenu();
						activeView.init();
						SoundLoader.musicPlay("pack1");
					}
				};
				tutorial.init();
			} else {
				initMainMenu();
				activeView.init();
			}
		} else {
			initMainMenu();
			activeView.init();
		}
	}
	
	/*
	 * GAME VIEW FOR PUZZLE MODE
	 */
	
	private void puzzleModeGameView(final boolean reset, final boolean loadNextLevel) {

		// State is initialized and named before the title overlay, which reads them.
		gameState.init(reset, loadNextLevel, botPlay);
		LevelNameGenerator.generateRandomName(gameState);
		
		gameUI = new GameUI(this, gameState, uiLayer) {

			@Override
			public void onEnd() {
				// The level is installed before the state becomes LEVEL_LOADING, so the new
				// activeView is in place when the state changes.
				initLevel(reset, loadNextLevel);
				gameState.setState(State.LEVEL_LOADING);
			}
		};
		
		
		gameUI.create(GameUI.ViewType.TITLE);
	}
	
	/*
	 * LEVEL END VIEW FOR PUZZLE MODE
	 */
	
	private void puzzleModeLevelEndView () {
		// The END overlay and GAME_OVER_FINISHED state wait until the game's end animation reports
		// success.
		activeView.endAnimation(new Callback<Void>() {

			@Override
			public void onSuccess(Void result) {
				
				gameState.setState(State.GAME_OVER_FINISHED);
				
				gameUI = new GameUI(self, gameState, uiLayer) {
					
					@Override
					public void onEnd() {
					}
				};
				
				gameUI.create(GameUI.ViewType.END);
			
			}

			@Override
			public void onFailure(Throwable cause) {
				
			}
		});
	}
	
	/*
	 * GAME END VIEW FOR PUZZLE MODE
	 */
	
	private void puzzleModeGameEndView () {
		
		// When packEndFirst is set, the pack-end label plays instead of the game's end animation,
		// and the PACK_END overlay follows when the label ends.
		if (gameState.packEndFirst) {
			final TimeAttackFinishLabel finishLabel = new TimeAttackFinishLabel(self, gameState, uiLayer) {
				
				@Override
				public void onEnd() {
					gameState.setState(State.GAME_OVER_FINISHED);
					
					gameUI = new GameUI(self, gameState, uiLayer) {
						
						@Override
						public void onEnd() {
						}
					};
					
					gameUI.create(GameUI.ViewType.PACK_END);
				}
			};
			finishLabel.createPackEnd();
		} else {
			activeView.endAnimation(new Callback<Void>() {
				
				@Override
				public void onSuccess(Void result) {
					
					gameState.setState(State.GAME_OVER_FINISHED);
					
					gameUI = new GameUI(self, gameState, uiLayer) {
						
						@Override
						public void onEnd() {
						}
					};
					
					gameUI.create(GameUI.ViewType.PACK_END);
				
				}
							
				@Override
				public void onFailure(Throwable cause) {
					
				}
			});

		}
		
	}
	
	/*
	 * GAME VIEW FOR TIME ATTACK MODE
	 */
	
	private void timeAttackGameView(final boolean reset, final boolean loadNextLevel) {
		
		// Arriving here after a finished level, a finish label is shown before the next title. In
		// both branches initCacheLevel runs first, so the next cache is generating while the label
		// and title are on screen.
		if (gameState.getState() == State.LEVEL_FINISHED) {
			initCacheLevel();
			final TimeAttackFinishLabel finishLabel = new TimeAttackFinishLabel(self, gameState, uiLayer) {
				
				@Override
				public void onEnd() {
					gameState.init(reset, loadNextLevel, botPlay);
					LevelNameGenerator.generateRandomName(gameState);
					
					gameUI = new GameUI(self, gameState, uiLayer) {

						@Override
						public void onEnd() {
							gameUI = null;
							initLevel(reset, loadNextLevel);
							gameState.setState(State.LEVEL_LOADING);
						}
					};
					
					gameUI.create(GameUI.ViewType.TITLE);
				}
			};
			finishLabel.createLevelEnd();
		} else {
			initCacheLevel();
			gameState.init(reset, loadNextLevel, botPlay);
			LevelNameGenerator.generateRandomName(gameState);
			
			gameUI = new GameUI(self, gameState, uiLayer) {

				@Override
				public void onEnd() {
					gameUI = null;
					initLevel(reset, loadNextLevel);
					gameState.setState(State.LEVEL_LOADING);
				}
			};
			
			gameUI.create(GameUI.ViewType.TITLE);
		}
		
	}

	
	/*
	 * LEVEL END VIEW FOR TIME ATTACK MODE 
	 */
	
	private void timeAttackLevelEndView () {
		// Time attack has no level-end screen; it goes straight to the next level.
		loadGameView(false, true);
	}
	

	/*
	 * GAME END VIEW FOR TIME ATTACK MODE 
	 */
	
	private void timeAttackGameEndView () {
		
		// Dropping both caches stops the per-frame generation in update once time is up.
		gameCache = null;
		gameNext = null;
		
		final TimeAttackFinishLabel finishLabel = new TimeAttackFinishLabel(self, gameState, uiLayer) {
			
			@Override
			public void onEnd() {
				gameState.setState(State.GAME_OVER_FINISHED);
				
				gameUI = new GameUI(self, gameState, uiLayer) {
					
					@Override
					public void onEnd() {
					}
				};
				
				gameUI.create(GameUI.ViewType.END);
			}
		};
		finishLabel.createTimeUp();
	}
	
	/*
	 * GAME VIEW FOR ENDLESS MODE
	 */
	
	private void endlessModeGameView(final boolean reset, final boolean loadNextLevel) {
		
		// Reset or advance initializes state and, unless SEARCHING_LVL is set, moves the cache; a
		// retry resets the current game in place instead.
		if (reset || loadNextLevel) {
			gameState.init(reset, loadNextLevel, botPlay);
			
			if (!SEARCHING_LVL) {
				initCacheLevel();
			}
		} else {
			activeView.reset();
			// The level starts again with no moves and no pause time of the try before.
			gameState.usedMovesLevel = 0;
			gameState.pauseTimeDeltaLevel = 0;
		}
		
		LevelNameGenerator.generateRandomName(gameState);
		
		gameUI = new GameUI(this, gameState,uiLayer) {
			
			@Override
			public void onEnd() {
				gameUI = null;
				gameState.setState(State.LEVEL_LOADING);
				
				// Only a reset passes the endless pack from GameData; an advance passes 0 so
				// packCache is left as is, and a retry rebuilds the HUD and restarts the same
				// game.
				if (reset || loadNextLevel) {
					if (reset) {
						initLevel(reset, loadNextLevel, GameData.getEndlessPack());
					} else {
						initLevel(reset, loadNextLevel);
					}
				} else {
					initMainMenu();
					activeView.init();
				}
			}
		};
		
		gameUI.create(GameUI.ViewType.TITLE_WITH_STORY);
	}
	

	
	/*
	 * LEVEL END VIEW FOR ENDLESS MODE 
	 */
	
	private void endlessModeLevelEndView () {
		
		// After its level-end label, endless mode always advances to the next level.
		EndlessModeFinishLabel finishLabel = new EndlessModeFinishLabel(self, gameState, uiLayer) {
			
			@Override
			public void onEnd() {
				loadGameView(false, true);
			}
		};
		
		finishLabel.createLevelEnd();
	}
	

	/*
	 * GAME END VIEW FOR ENDLESS MODE 
	 */
	
	private void endlessModeGameEndView () {
		
	}

	
	/*
	 * GAME VIEW FOR SHARED LEVEL MODE
	 */
	
	private void sharedLevelGameView(final boolean reset, final boolean loadNextLevel) {
		
		// Same flow as endless mode, except reset and advance both pass gameState.sharedLevelPack
		// and the title has no story.
		if (reset || loadNextLevel) {
			gameState.init(reset, loadNextLevel, botPlay);
			
			if (!SEARCHING_LVL) {
				initCacheLevel();
			}
		} else {
			activeView.reset();
			// The level starts again with no moves and no pause time of the try before.
			gameState.usedMovesLevel = 0;
			gameState.pauseTimeDeltaLevel = 0;
		}
		
		LevelNameGenerator.generateRandomName(gameState);
		
		gameUI = new GameUI(this, gameState,uiLayer) {
			
			@Override
			public void onEnd() {
				gameUI = null;
				gameState.setState(State.LEVEL_LOADING);
				
				if (reset || loadNextLevel) {
					initLevel(reset, loadNextLevel, gameState.sharedLevelPack);
				} else {
					initMainMenu();
					activeView.init();
				}
			}
		};
		
		gameUI.create(GameUI.ViewType.TITLE);
	}
	

	
	/*
	 * LEVEL END VIEW FOR SHARED LEVEL MODE 
	 */
	
	private void sharedLevelLevelEndView () {
		// A shared level ends the session: the finish label leads to GAME_OVER_FINISHED and the
		// END overlay.
		final SharedLevelFinishLabel finishLabel = new SharedLevelFinishLabel(self, gameState, uiLayer) {
			
			@Override
			public void onEnd() {
				gameState.setState(State.GAME_OVER_FINISHED);
				
				gameUI = new GameUI(self, gameState, uiLayer) {
					
					@Override
					public void onEnd() {
					}
				};
				
				gameUI.create(GameUI.ViewType.END);
			}
		};
		finishLabel.createLevelEnd();
	}
	

	/*
	 * GAME END VIEW FOR SHARED LEVEL MODE 
	 */
	
	private void sharedLevelGameEndView () {
		// Game end builds the same label and END overlay as level end.
		final SharedLevelFinishLabel finishLabel = new SharedLevelFinishLabel(self, gameState, uiLayer) {
			
			@Override
			public void onEnd() {
				gameState.setState(State.GAME_OVER_FINISHED);
				
				gameUI = new GameUI(self, gameState, uiLayer) {
					
					@Override
					public void onEnd() {
					}
				};
				
				gameUI.create(GameUI.ViewType.END);
			}
		};
		finishLabel.createLevelEnd();
	}
}
