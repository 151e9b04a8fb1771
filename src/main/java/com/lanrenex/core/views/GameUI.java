package com.lanrenex.core.views;

import com.lanrenex.core.Cell;
import com.lanrenex.core.View;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.game.LevelNameGenerator;
import com.lanrenex.core.game.StoryGenerator;
import com.lanrenex.core.uiassets.Button;
import com.lanrenex.core.uiassets.SharePopupV2;
import com.lanrenex.core.uiassets.StarsPopup;
import com.lanrenex.core.uiassets.StatButton;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.TimerUtils;

import java.util.ArrayList;
import java.util.List;

import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.ImmediateLayer;
import playn.core.Layer;
import playn.core.Platform;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.Surface;
import playn.core.TextFormat;
import playn.core.TextLayout;

/**
 * Subclasses supply only onEnd(). It runs when a screen fades out without a menu choice, for
 * example when a title screen times out or is tapped away.
 */
public abstract class GameUI {

	/**
	 * Title, subtitle, rule and story layers. dropIn() scales them up and dropOut() scales them
	 * down, each with a delay worked out from its vertical position.
	 */
	private List<Layer> textLayers = new ArrayList<Layer>(0);
	/**
	 * Layers of the sliding puzzle result rows. dropOut() hides them at once with
	 * dropOutTextQuick().
	 */
	private List<Layer> statsLayers = new ArrayList<Layer>(0);
	/**
	 * Stat buttons of the current screen. Clicking one deactivates all the others, so at most one
	 * reads as selected.
	 */
	private List<StatButton> statButtons = new ArrayList<StatButton>(0);
	private List<StatButton> shareButtons = new ArrayList<StatButton>(0);
	private List<Button> menuButtons = new ArrayList<Button>(0);
	/**
	 * Target-star images, in the order dropInTextRight() creates them: Solved row, Moves row, Time
	 * row. processStarDrop() lights them by these indices.
	 */
	private List<ImageLayer> starsLayers = new ArrayList<ImageLayer>(0);
	/**
	 * When true, the overlay renderer draws the black stat band. Only the stat-field setup sets
	 * it, and destroy() clears it.
	 */
	private boolean statFieldVisible = false;
	/**
	 * True only while a title screen is up, so onPointerEnd() dismisses title screens and nothing
	 * else.
	 */
	private boolean isTitleView = false;
	private boolean isStoryView = false;
	
	private GroupLayer layer;
	private int color;
	/**
	 * Alpha that the overlay renderer applies to the colour fill and the background. dropIn()
	 * eases it from 0 to 1 and dropOut() eases it back to 0.
	 */
	protected float opacity;
	/**
	 * Assigned by every screen builder before the deferred block in create() calls
	 * bgView.dropIn(), and read by the overlay renderer on each frame.
	 */
	public BackgroundView bgView;
	
	
	private StarsPopup starsPopup;
	/**
	 * The one menu button that gets update() and paint() every frame. Each builder points it at
	 * the rightmost or primary bottom button.
	 */
	private Button animatedButton;
	
	/**
	 * Centre and size of the black stat band. Only the width is animated: it grows from 0 to the
	 * screen width in dropIn() and shrinks back in dropOut().
	 */
	private int statFieldX;
	private float statFieldY;
	private float statFieldWidth;
	private float statFieldHeight;
	private Layer statFieldLayer;
	private SharePopupV2 sharePopupV2;
	
	// Movie indices played per animation step; the last entry is the exit movie
	private int mascotAnimIndex = 0;
	/**
	 * Index into Cell.mascotMovie of the movie now playing. getCurrentMovie() derives it from
	 * animType and mascotAnimIndex.
	 */
	private int currentMovie = 0;
	/**
	 * One mascot sequence per animType. Position 0 plays first, positions 1 to 7 then loop because
	 * mascotLogic() wraps 7 back to 1, and position 8 plays only after dropOutMascot() sets the
	 * index to 8.
	 */
	private int[] mascotAnimIdle = {11, 4, 4, 4, 4, 4, 4, 4, 12};
	
	/**
	 * Sequence used when animType is 1.
	 */
	private int[] mascotAnimBad = {11, 1, 6, 8, 2, 7, 6, 8, 12};
	
	/**
	 * Sequence used when animType is 2.
	 */
	private int[] mascotAnimNeutral = {11, 9, 2, 0, 7, 4, 5, 0, 12};
	
	/**
	 * Sequence used when animType is 3.
	 */
	private int[] mascotAnimGood = {11, 3, 5, 2, 9, 7, 4, 9, 12};
	
	/**
	 * Sequence used when animType is 4, which the share callbacks set. mascotLogic() turns it back
	 * into type 0 once the loop wraps.
	 */
	private int[] mascotAnimShare = {2, 2, 2, 2, 2, 2, 2, 2, 12};
	/**
	 * -1 until getCurrentMovie() assigns a type. The switch's default branch then returns the
	 * first entry of the idle table.
	 */
	private int animType = -1;
	/**
	 * Set only by a title screen with a story. create() and dropOut() scale it in and out only
	 * when it is non-null.
	 */
	private ImageLayer bubbleLayer = null;

	/**
	 * Any pointer release on a title screen starts an immediate exit with no selection, so onEnd()
	 * runs after the fade instead of waiting for the timed dropOut.
	 */
	public void onPointerEnd(Pointer.Event event) {
		if (isTitleView) dropOut(0,null);
	}

	/**
	 * Picks the mascot sequence type from the game state, places the mascot on its first
	 * appearance, and returns the movie index for the current step. Pause uses type 0, endless
	 * mode uses the story generator's value plus one, and a puzzle with stars uses the star count.
	 * Types 4 (share) survives the pause and puzzle branches but not the endless one. Example: a
	 * puzzle ending with 2 stars at step 3 gives animType 2 and returns mascotAnimNeutral[3],
	 * which is 0.
	 */
	public int getCurrentMovie() {
		if (gameState.getState() == GameState.State.PAUSE) {
			if (animType != 4)
				animType = 0;
			// Only on the first visible frame: every movie layer is moved to the mascot anchor and
			// scaled to 0, so dropInMascot() can grow them from nothing.
			if (!mascotVisible) {
				Cell.movieX = View.menuGrid * 0.5f;
				Cell.movieY = View.menuGridTopMargin + View.menuGrid * 4.75f;
				for (int i = 0; i < Cell.movieCount; i++) {
					Cell.mascotMovie[i].layer().setTranslation(Cell.movieX, Cell.movieY);
					Cell.mascotMovie[i].layer().setScale(0);
				}
				
			}
			mascotVisible = true;
		}
		else if (gameState.gameMode == GameState.GameMode.ENDLESS) {
			// Shifted by one, so a generator value of 0 selects table 1 and the idle table 0 is
			// never chosen in endless mode.
			animType = StoryGenerator.getAnimType(gameState) + 1;
			if (!mascotVisible) {
				Cell.movieX = View.menuGrid * 0.5f * 1.2f;
				Cell.movieY = View.menuGridTopMargin + View.menuGrid * 5f;
				for (int i = 0; i < Cell.movieCount; i++) {
					Cell.mascotMovie[i].layer().setTranslation(Cell.movieX, Cell.movieY);
					Cell.mascotMovie[i].layer().setScale(0);
				}
			}
			mascotVisible = true;
		}
		else if (gameState.gameMode == GameState.GameMode.PUZZLE && gameState.stars > 0) {
			if (animType != 4)
				animType = gameState.stars;
			if (!mascotVisible) {
				Cell.movieX = View.menuGrid * 0.5f * 1.6f;
				Cell.movieY = View.menuGridTopMargin + View.menuGrid * 3.4f;
				for (int i = 0; i < Cell.movieCount; i++) {
					Cell.mascotMovie[i].layer().setTranslation(Cell.movieX, Cell.movieY);
					Cell.mascotMovie[i].layer().setScale(0);
				}
			}
			mascotVisible = true;
		}
		else if (mascotAnimIndex != 8) {
			mascotVisible = false;
			mascotAnimIndex = 0;
		}

		switch (animType) {
		case 0: return mascotAnimIdle[mascotAnimIndex];
		case 1: return mascotAnimBad[mascotAnimIndex];
		case 2: return mascotAnimNeutral[mascotAnimIndex];
		case 3: return mascotAnimGood[mascotAnimIndex];
		case 4: return mascotAnimShare[mascotAnimIndex];
		default: return mascotAnimIdle[0];
		}
	}
	
	/**
	 * Advances the mascot one frame. It is called from paint() only while Cell.mascotMovie exists.
	 * On the first visible pass it attaches the current movie's layer to main. When a movie nears
	 * its end it detaches it, moves to the next step and attaches the next movie. Example: step 7
	 * ends, the index becomes 8, which is over 7, so it wraps to 1. Step 8 is reached only through
	 * dropOutMascot(), and when it ends the mascot is hidden and reset.
	 */
	public void mascotLogic() {
		if (mascotVisible) {
			currentMovie = getCurrentMovie();
			if (Cell.mascotMovie[mascotAnimIndex] == null) {
				return;
			}
			// mascotInit stops the layer being added again every frame. destroy() clears it, so
			// the next screen re-attaches its movie to the freshly cleared main.
			if (!mascotInit) {
				if (!main.destroyed()) {
					final Layer m = Cell.mascotMovie[currentMovie].layer();
					main.add(m);
				}
				mascotInit = true;
			}
			if (mascotInit) {
				
				// A movie counts as finished 10 position units before its symbol's duration, then
				// rewinds to 0 so it can be reused later.
				if (Cell.mascotMovie[currentMovie].position() >= Cell.mascotMovie[currentMovie].symbol().duration - 10) {
					Cell.mascotMovie[currentMovie].setPosition(0);
					for (int i = 0; i < Cell.movieCount; i++) {
						// Errors from removal are swallowed, so a layer that is not attached to
						// main does not stop the step advance.
						try { main.remove(Cell.mascotMovie[currentMovie].layer()); }
						catch (Exception e) { }					
					}
					if (mascotAnimIndex == 8) {
						mascotVisible = false;
						mascotAnimIndex = 0;
						return;
					}
					else {
						mascotAnimIndex++;
						if (mascotAnimIndex > 7) {
							mascotAnimIndex = 1;
							if (animType == 4) animType = 0;
						}
					}
					// The index changed, so the movie is looked up again, rewound and attached
					// before it is painted below.
					currentMovie = getCurrentMovie();
					Layer m = Cell.mascotMovie[currentMovie].layer();
					Cell.mascotMovie[currentMovie].setPosition(0);
					main.add(m);
				}
				// "lag" the animation
				Cell.mascotMovie[currentMovie].paint(lastdelta * 0.5f);
			}
		}
	}
	
	/**
	 * Paint-time work: interpolated rendering of the stars popup and the highlighted button, then
	 * the mascot step. mascotLogic() uses the delta that update() stored.
	 */
	public void paint(float alpha) {
		if (starsPopup != null) starsPopup.paint(alpha);
		if (animatedButton != null) animatedButton.paint(alpha);
		if (Cell.mascotMovie != null) {
			mascotLogic();
		}
	};
	
	private float lastdelta;
	/**
	 * Keeps the last tick's delta, because mascotLogic() runs from paint() and has no delta of its
	 * own.
	 */
	public void update(int delta) {
		lastdelta = delta;
		if (starsPopup != null) starsPopup.update(delta);
		if (animatedButton != null) animatedButton.update(delta);
	};
	
	
	/**
	 * Tears down the current screen. It destroys the group layer and clears the button and text
	 * lists. main.clear() also detaches any mascot movie, which is why mascotInit is reset so
	 * mascotLogic() re-adds it. It runs at the start of each deferred build and at the end of each
	 * dropOut fade.
	 */
	public void destroy() {
		if (layer != null) {
			layer.destroy();
			layer = null;
		}
		statButtons.clear();
		menuButtons.clear();
		textLayers.clear();	
		main.clear();
		mascotInit = false;
		statFieldVisible = false;
	}
	/**
	 * The initial getCurrentMovie() call also sets animType and, in a matching state, places and
	 * shows the mascot, before any screen is built.
	 */
	public GameUI(GameView gameView, GameState gameState, GroupLayer main) {
		this.gameView = gameView;
		this.gameState = gameState;
		this.main = main;
		lastdelta = 0;
		mascotInit = false;
		mascotAnimIndex = 0;
		mascotVisible = false;
		currentMovie = getCurrentMovie();
		
	}
	/**
	 * Number of star drops processStarDrop() has handled for the current stars popup. The puzzle
	 * end screen resets it to 0.
	 */
	int starDropCounter = 0;
	
	private GameState gameState;
	private GroupLayer main;
	private GameView gameView;
	private boolean mascotInit ;
	private boolean mascotVisible;

	
	/**
	 * Screen kinds create() accepts. Each mode builder handles only some of them and ignores the
	 * rest.
	 */
	public static enum ViewType {
		TITLE,
		TITLE_WITH_STORY,
		PAUSE,	
		END,
		PACK_END
	}
	
	/**
	 * Images from createAssets() are built at once so that they exist before the deferred build
	 * that uses them. The build runs later through PlayN.invokeLater. Its order matters: destroy()
	 * must come before the new group layer is made because it destroys the old one, the builder
	 * must run before main.add so the finished layer goes in whole, and bgView must have been
	 * assigned by the builder before bgView.dropIn().
	 */
	public void create(final ViewType viewType) {
		
		createAssets();
		
		PlayN.invokeLater(new Runnable() {
			public void run() {
				
				// Destroy the previous view
				
				destroy();

				
				// Reset some variables
				animatedButton = null;
				// Cleared here because only createTitleView() sets it back to true.
				isTitleView = false;
				
				layer = PlayN.graphics().createGroupLayer();
				
				// Create the specific view
				switch (gameState.gameMode) {
					// Puzzle colour depends on the level pack: packs 0 to 3 get their own colour
					// and any other pack falls back to the puzzle mode colour.
					case PUZZLE:
						switch (gameState.levelPack) {
						case 0: color = View.pack1ViewColor; break;
						case 1: color = View.pack2ViewColor; break;
						case 2: color = View.pack3ViewColor; break;
						case 3: color = View.pack4ViewColor; break;
						default: color = View.puzzleModeColor;	break;
						}
						createPuzzleView(viewType);
					break;
					case TIME_ATTACK: color = View.timeAttackColor; createTimeAttackView(viewType);
					break;
					case ENDLESS: color = View.endlessColor; createEndlessView(viewType);
					break;
					case SHARED_LEVEL: color = View.puzzleModeColor; createSharedLevelView(viewType);
					break;
					default:
					break;
				}
				
				// Add all to the renderer immediately
				main.add(layer);
				
				bgView.dropIn(0, 0.3f);
				if (bubbleLayer != null)
					dropInBubble(bubbleLayer, 0.8f);
				// The bubble gets a 0.8 s delay so it grows after the background has started
				// dropping in.
				dropIn();
			}
		});	
	}
	
	/**
	 * Title screen: a background with a fixed 7-by-7 layout, a title, a subtitle built from the
	 * level name generator, a rule image and, with a story, a speech bubble with story text. It
	 * schedules its own exit: dropOut after 2 s without a story, or 16 s with one, with no
	 * selection, so onEnd() follows. A tap ends it sooner through onPointerEnd().
	 */
	private void createTitleView(boolean withStory) {
		bgView = new BackgroundView(View.pauseViewBg, color);
		// Each layout is 49 values read seven per row. Without a story, rows 4 to 7 are set; with
		// a story, only rows 4 and 7.
		if (!withStory)
			bgView.setLayout(new int[]{
					0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0,
					1, 1, 1, 1, 1, 1, 1,
					1, 1, 1, 1, 1, 1, 1,
					1, 1, 1, 1, 1, 1, 1,
					1, 1, 1, 1, 1, 1, 1});
		else
			bgView.setLayout(new int[]{
					0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0,
					1, 1, 1, 1, 1, 1, 1,
					0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0,
					1, 1, 1, 1, 1, 1, 1});
		bgView.init();
		opacity = 0;
		ImmediateLayer bgOverlay = createImmediateLayer();
		layer.add(bgOverlay);

		
		// Draw ui according to the current state of the game
		// Title layer
		/// title
		int x = PlayN.graphics().width() / 2;
		// Text rows sit at half-grid steps below the top margin: title at 0.5, subtitle at 1.5,
		// rule at 2.2 grid units.
		int y = (int) (View.menuGridTopMargin + View.menuGrid * 0.5f);
		ImageLayer titleLayer = createTextLayer(LevelNameGenerator.getTitle(), x, y,
				View.middleFontSize, View.white, View.baseFont);
		layer.add(titleLayer);
		textLayers.add(titleLayer);
		
		/// subtitle
		y = (int) (View.menuGridTopMargin + View.menuGrid * 1.5f);
		titleLayer = createTextLayer(LevelNameGenerator.getKind() + " " + LevelNameGenerator.getObject(), x, y,
				View.bigFontSize, View.white, View.titleFont);
		layer.add(titleLayer);
		textLayers.add(titleLayer);
		
		// title line
		y = (int) (View.menuGridTopMargin + View.menuGrid * 2.2f);
		ImageLayer titleLineLayer = PlayN.graphics().createImageLayer(titleLine);
		titleLineLayer.setOrigin(titleLineLayer.width() / 2, titleLineLayer.height() / 2);
		titleLineLayer.setTranslation(x, y);
		// Starts at scale 0 and is added to textLayers, so dropIn() scales it up together with the
		// text.
		titleLineLayer.setScale(0);
		layer.add(titleLineLayer);
		textLayers.add(titleLineLayer);
		
		if (withStory) {
			// The bubble is centred half a grid cell right of screen centre. Example: width 600
			// and grid 100 give x = 350.
			x = (int) ((PlayN.graphics().width() + View.menuGrid) / 2f);
			y = (int) (View.menuGridTopMargin + View.menuGrid * 5f);
			
			ImageLayer speachBubbleLayer = PlayN.graphics().createImageLayer(Resources.image("speachbubble"));
			speachBubbleLayer.setOrigin(speachBubbleLayer.width() / 2, speachBubbleLayer.height() / 2);
			// Starts invisible. create() scales it up through dropInBubble() with a 0.8 s delay.
			speachBubbleLayer.setScale(0);
			speachBubbleLayer.setTranslation(x, y);
			bubbleLayer = speachBubbleLayer;
			layer.add(speachBubbleLayer);
			
			// The story text sits a sixteenth of a grid cell further right than the bubble centre.
			// Example: grid 100 moves it by 6 px after the int cast.
			x = (int) (x + View.menuGrid / 16f);
			y = (int) (View.menuGridTopMargin + View.menuGrid * 5f);
			ImageLayer storyTextLayer = createTextLayer(StoryGenerator.getTitleStory(gameState),
					x, y, View.storyFontSize, View.black, View.baseBoldFont);
			layer.add(storyTextLayer);
			textLayers.add(storyTextLayer);
			
			dropOut(16, null);
		}
		else
			dropOut(2, null);
		isTitleView = true;

	}
	
	/**
	 * Puzzle mode handles every view type except the story title. An unmatched type leaves the
	 * group layer empty.
	 */
	private void createPuzzleView(ViewType viewType) {

		switch (viewType) {
			case TITLE:
				createTitleView(false);				
			break;
			case PAUSE:
				createPuzzlePauseView();
			break;
			case END:
				createPuzzleEndView(false);
			break;
			case PACK_END:
				createPuzzleEndView(true);
			break;
			default:
			break;
		}
		
		
	}

	/**
	 * Time attack has no pack-end screen. An unhandled type builds nothing.
	 */
	private void createTimeAttackView(ViewType viewType) {
		
		switch (viewType) {
			case TITLE:
				createTitleView(false);				
			break;
			case PAUSE:
				createTimeAttackPauseView();
			break;
			case END:
				createTimeAttackEndView();
			break;
			default:
			break;
		}
		
	}
	
	/**
	 * Endless mode only builds a story title and a pause screen. For any other type the group
	 * layer stays empty.
	 */
	private void createEndlessView(ViewType viewType) {
		
		switch (viewType) {
			case TITLE_WITH_STORY:
				createTitleView(true);				
			break;
			case PAUSE:
				createEndlessPauseView();
			break;
			default:
			break;
		}
		
	}
	
	/**
	 * Shared levels use the plain title, pause and end screens.
	 */
	private void createSharedLevelView(ViewType viewType) {
		
		switch (viewType) {
			case TITLE:
				createTitleView(false);
			break;
			case PAUSE:
				createSharedLevelPauseView();
			break;
			case END:
				createSharedLevelEndView();
			break;
			default:
			break;
		}
		
	}
	
	/**
	 * Puzzle pause screen. Up to four stat buttons show the score, the time and moves against
	 * saved bests when the level was finished before, plus a target button, with the first one
	 * active. Leaderboard and achievement buttons go at the top, and levels, restart and resume
	 * buttons along the bottom. It ends with the share popup, fed the saved best moves and time
	 * when they exist.
	 */
	private void createPuzzlePauseView() {
		
		// Create the background with the selected color
		bgView = new BackgroundView(View.pauseViewBg, color);
		bgView.setLayout(new int[]{
				0, 0, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1});
		bgView.init();
		opacity = 0;
		ImmediateLayer bgOverlay = createImmediateLayer();
		layer.add(bgOverlay);
		createStatFieldLayer();
		
		int x = PlayN.graphics().width() / 2;
		int y = (int) (View.menuGridTopMargin + View.menuGrid * 0.5f);
		Layer pausedLayer = createTitleLayer("Paused", x , y);
		layer.add(pausedLayer);
		textLayers.add(pausedLayer);
		
		boolean completedBefore = false;
		GameData.LevelData ld = null;
		// completedBefore needs both a saved pack entry and a level entry marked finished.
		// Otherwise every best value shows View.statEmpty.
		GameData.PackData pd = GameData.getPackData(gameState.levelPack);
		if (pd != null) {
			ld = pd.levels.get(gameState.level);
			if (ld != null && ld.finished == true) {
				completedBefore = true;
			}
		}

		// Stat buttons sit in one row a grid unit below the top margin, at columns 1 to 4 nudged
		// right by a sixtieth of a grid. Example: grid 120 puts the second one at x = 242.
		y = (int) (View.menuGridTopMargin + 1f * View.menuGrid);
		if (completedBefore) {
			// Create score stat button
			createStatButton(
					(int) (1f * View.menuGrid + View.menuGrid / 60f),
					y,  "\uf080",  View.statPuzzleScoreBest + ld.score, null, true);
			
			// Create time stat button
			createStatButton((int) (2f * View.menuGrid + View.menuGrid / 60f),
					y,  "\uf017",  View.statPuzzleTime + TimerUtils.millisToMinsSecsMillis(gameState.levelTime),
					View.statPuzzleTimeBest + TimerUtils.millisToMinsSecsMillis(ld.time), false);
			
			// Create moves stat button
			createStatButton((int) (3f * View.menuGrid + View.menuGrid / 60f),
					y,  "\uf0a6",  View.statPuzzleMoves + gameState.usedMovesLevel,
					View.statPuzzleMovesBest + ld.moves, false);
	
		} else {
			// Create score stat button
			createStatButton((int) (1f * View.menuGrid + View.menuGrid / 60f),
					y,  "\uf080",  View.statPuzzleScoreBest + View.statEmpty, null, true);
			
			// Create time stat button
			createStatButton((int) (2f * View.menuGrid + View.menuGrid / 60f),
					y,  "\uf017",  View.statPuzzleTime + TimerUtils.millisToMinsSecsMillis(gameState.levelTime),
					View.statPuzzleTimeBest + View.statEmpty, false);
			
			// Create moves stat button
			createStatButton((int) (3f * View.menuGrid + View.menuGrid / 60f),
					y,  "\uf0a6",  View.statPuzzleMoves + gameState.usedMovesLevel,
					View.statPuzzleMovesBest + View.statEmpty, false);
		}
		
		// Create target stats button
		createStatButton((int) (4f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf05d",  View.statPuzzleTimeTarget + TimerUtils.millisToMinsSecsMillis(gameState.timeToBeat),
				View.statPuzzleMovesTarget + gameState.movesToBeat, false);
		
		
		// Create the menu buttons;

		final int unit = (int) View.getMenuHeight();
		// Square buttons take 80% of the menu height and the remaining 20% is split equally above
		// and below. Example: a height of 100 gives size 80 and margin 10.
		final float menuButtonSize = unit * 0.8f ;
		final float menuButtonMargin = (unit - menuButtonSize) / 2;
		
		// Create score board button
		if (PlayN.platformType() != Platform.Type.IOS) {
			Button scoreButton = new Button(Resources.mbgImage, Resources.mfgImage,
					menuButtonMargin, menuButtonMargin,
					menuButtonSize, menuButtonSize)
			{ @Override public void click() { Cell.achievements.showPuzzleModeLeaderboard(); }	};
			scoreButton.create(layer, Resources.image("glg") , -1);
			scoreButton.dropIn(0, 0.6f);
			menuButtons.add(scoreButton);
	
	
			// Create achievements button
			Button achievementsButton = new Button(Resources.mbgImage, Resources.mfgImage,	menuButtonMargin * 2 + menuButtonSize,
					menuButtonMargin, menuButtonSize, menuButtonSize)
				{ @Override public void click() { Cell.achievements.showAchievements(); }	};
			achievementsButton.create(layer, Resources.image("gag") ,-1);
			achievementsButton.dropIn(0, 0.6f);
			menuButtons.add(achievementsButton);
		} else {
			Button scoreButton = new Button(Resources.mbgImage, Resources.mfgImage,	menuButtonMargin,
					menuButtonMargin, menuButtonSize, menuButtonSize)
				{ @Override public void click() { Cell.achievements.showAchievements(); }	};
			scoreButton.create(layer, "\uf091", View.black);
			scoreButton.dropIn(0, 0.6f);
			menuButtons.add(scoreButton);

		}

		// Create levels button
		Button optionsButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,	menuButtonMargin,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.LEVELSPAGE);
				} };
		optionsButton.create(layer, "\uf00a" , View.black);
		optionsButton.dropIn(0, 0.6f);
		menuButtons.add(optionsButton);
		
		// Create navigation button
		Button navButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,(PlayN.graphics().width() - menuButtonSize*2) / 2,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() { 
				GameUI.this.dropOut(0, Cell.UserSelect.RESTART);
				} };
		navButton.create(layer, "\uf0e2" , View.black);
		navButton.dropIn(0, 0.6f);
		menuButtons.add(navButton);
		
		// Create nav button
		navButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,
				PlayN.graphics().width() - menuButtonSize*2 - menuButtonMargin,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() { 
				GameUI.this.dropOut(0, Cell.UserSelect.RESUME);
				} };
		// The resume glyph is drawn red at size / 1.7. Example: size 80 gives font size 47.
		navButton.create(layer, "\uf01d" , View.red, (int)(menuButtonSize/1.7f));
		navButton.dropIn(0, 0.6f);
		menuButtons.add(navButton);
		// The resume button is the one that gets per-frame update() and paint().
		animatedButton = navButton;
		
		// A share message mentions beating a score only when moves is above 0, so a level never
		// finished passes 0, 0.
		if (completedBefore)
			createShareUI( 0.7f, ld.moves, (int) ld.time);
		else
			createShareUI( 0.7f, 0,0);

			
	}

	/**
	 * Puzzle level-end screen. A stars popup drops in first. Its onStarDrop hook lights target
	 * stars and its onEnd hook adds the share popup. Result rows with sliding text show this run
	 * against the saved level record. The bottom row ends with next level, or with the pack menu
	 * when packDone is true. The stat band here is taller (2.5 grid) and higher (centre at 3 grid)
	 * than the pause screens' band.
	 */
	private void createPuzzleEndView(boolean packDone) {
		
		// Create the background with the selected color
		bgView = new BackgroundView(View.pauseViewBg, color);
		bgView.setLayout(new int[]{
				0, 0, 0, 0, 0, 0, 0,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1});
		bgView.init();
		opacity = 0;
		ImmediateLayer bgOverlay = createImmediateLayer();
		layer.add(bgOverlay);
		createStatFieldLayer(PlayN.graphics().width() / 2f,
				View.menuGridTopMargin + 3f * View.menuGrid,
				PlayN.graphics().width(), View.menuGrid * 2.5f);
		

		// Create the stars popup

		int x = PlayN.graphics().width() / 2;
		int y = (int) (View.menuGridTopMargin + View.menuGrid * 0.5f);
				
		GameData.LevelData ld = null;
		GameData.PackData pd = GameData.getPackData(gameState.levelPack);
		if (pd != null) {
			ld = pd.levels.get(gameState.level);
		}

		
		// With no saved record, the share popup falls back to this run's moves and time. Final
		// copies are made because the anonymous popup class captures them.
		int tempMoves = ld != null ? ld.moves : gameState.usedMovesLevel;
		long tempTime = ld != null ? ld.time : gameState.levelTime;
		
		final int capturedMoves = tempMoves;
		final long capturedTime = tempTime;
		
		// A new popup counts its drops from the first star, over the rows built for it below.
		starDropCounter = 0;
		starsLayers.clear();
		starsPopup = new StarsPopup(x, y, PlayN.graphics().width(), View.menuGrid) {
			@Override public void onEnd() {
				createShareUI(0.2f, capturedMoves, (int) capturedTime);
			};
			
			@Override
			public void onStarDrop() {
				processStarDrop();
			}
		};
		// gameState.stars tells the popup how many stars to award. It calls onStarDrop once per
		// dropped star and onEnd when it finishes.
		starsPopup.create(layer, gameState, gameState.stars);
		starsPopup.dropIn(1);
		

		y = (int) (View.menuGridTopMargin + 1f * View.menuGrid);
		// Without a saved level record no result rows or target stars are built, so starsLayers
		// stays empty.
		if (ld != null) {
			createPuzzleStatText(gameState, ld);
		}
		
		// Create the menu buttons;
		final int unit = (int) View.getMenuHeight();
		final float menuButtonSize = unit * 0.8f ;
		final float menuButtonMargin = (unit - menuButtonSize) / 2;
		
		// Create score board button
		if (PlayN.platformType() != Platform.Type.IOS) {
			Button scoreButton = new Button(Resources.mbgImage, Resources.mfgImage,
					menuButtonMargin, menuButtonMargin,
					menuButtonSize, menuButtonSize)
			{ @Override public void click() { Cell.achievements.showPuzzleModeLeaderboard(); }	};
			scoreButton.create(layer, Resources.image("glg") , -1);
			scoreButton.dropIn(0, 0.6f);
			menuButtons.add(scoreButton);
	
	
			// Create achievements button
			Button achievementsButton = new Button(Resources.mbgImage, Resources.mfgImage,	menuButtonMargin * 2 + menuButtonSize,
					menuButtonMargin, menuButtonSize, menuButtonSize)
				{ @Override public void click() { Cell.achievements.showAchievements(); }	};
			achievementsButton.create(layer, Resources.image("gag") ,-1);
			achievementsButton.dropIn(0, 0.6f);
			menuButtons.add(achievementsButton);
		} else {
			Button scoreButton = new Button(Resources.mbgImage, Resources.mfgImage,	menuButtonMargin,
					menuButtonMargin, menuButtonSize, menuButtonSize)
				{ @Override public void click() { Cell.achievements.showAchievements(); }	};
			scoreButton.create(layer, "\uf091", View.black);
			scoreButton.dropIn(0, 0.6f);
			menuButtons.add(scoreButton);

		}

		// Create levels button
		Button optionsButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,	menuButtonMargin,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.LEVELSPAGE);
				} };
		optionsButton.create(layer, "\uf00a" , View.black);
		optionsButton.dropIn(0, 0.6f);
		menuButtons.add(optionsButton);
		
		// Create restart button
		Button navButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,(PlayN.graphics().width() - menuButtonSize*2) / 2,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.RESTART);
				} };
		navButton.create(layer, "\uf0e2" , View.black);
		navButton.dropIn(0, 0.6f);
		menuButtons.add(navButton);
		
		
		// The right-hand button's action and glyph depend on packDone: the pack menu when the pack
		// is done, otherwise the next level.
		if (packDone) { // Create pack menu button
			navButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,
					PlayN.graphics().width() - menuButtonSize*2 - menuButtonMargin,
					PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
					menuButtonSize * 2, menuButtonSize)
				{ @Override public void click() { 
					GameUI.this.dropOut(0, Cell.UserSelect.PUZZLE_MODE);
					} };
			navButton.create(layer, "\uf14c" , View.red, (int)(menuButtonSize/1.7f));
		} else {
			navButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,
					PlayN.graphics().width() - menuButtonSize*2 - menuButtonMargin,
					PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
					menuButtonSize * 2, menuButtonSize)
				{ @Override public void click() { 
					GameUI.this.dropOut(0, Cell.UserSelect.NEXT);
					} };
			navButton.create(layer, "\uf054" , View.red, (int)(menuButtonSize/1.7f));
		}
		
		navButton.dropIn(0, 0.6f);
		menuButtons.add(navButton);
		animatedButton = navButton;
	}

	/**
	 * Lights target stars as the popup drops each star, keyed by drop order. Drop 0 lights the
	 * Solved star. Drop 1 lights the Moves star when fewer moves than the target were used, and
	 * the Time star otherwise. Drop 2 lights all three. Example: 12 moves against a target of 15
	 * lights index 1 on the second drop. Later drops only advance the counter.
	 */
	protected void processStarDrop() {
		if (starDropCounter == 0)
			starsLayers.get(0).setAlpha(1f);
		else if (starDropCounter == 1)
			if (gameState.usedMovesLevel < gameState.movesToBeat)
				starsLayers.get(1).setAlpha(1f);
			else
				starsLayers.get(2).setAlpha(1f);
			
		else if (starDropCounter == 2) {
			for (ImageLayer l : starsLayers)
				l.setAlpha(1f);
		}
		starDropCounter++;

	}
	
	

	/**
	 * Four result rows, half a grid apart from 2.25 grid units down: score against best, solved,
	 * moves against target, time against target. Each row pairs a left half and a right half that
	 * slide in from opposite edges with the same delay, staggered by 0.2 s per row. The last three
	 * rows get a target star on the right.
	 */
	private void createPuzzleStatText(GameState gs, GameData.LevelData ld) {
		int x = PlayN.graphics().width() / 2;
		int y = (int) (View.menuGridTopMargin + 2.25 * View.menuGrid);
		dropInTextLeft(0.1f, x, y, View.statPuzzleScore ,  gs.levelScore + "", false);
		dropInTextRight(0.1f, x, y, View.statPuzzleScoreBest, ld.score + "", false);
		
		y = (int) (y + 0.5f * View.menuGrid);
		dropInTextLeft(0.3f, x, y, "Solved", null, false);
		dropInTextRight(0.3f, x, y, null, null, true);
		
		y = (int) (y + 0.5f * View.menuGrid);
		dropInTextLeft(0.5f, x, y, View.statPuzzleMoves, null, false);
		dropInTextRight(0.5f, x, y, null, gs.usedMovesLevel + " / " + gs.movesToBeat, true);
		
		y = (int) (y + 0.5f * View.menuGrid);
		dropInTextLeft(0.7f, x, y, View.statPuzzleTime, null, false);
		dropInTextRight(0.7f, x, y, null, TimerUtils.millisToMinsSecsMillis(gs.levelTime)
			+ " / " + TimerUtils.millisToMinsSecsMillis(gs.timeToBeat), true);
		
	}
	
	/**
	 * Left half of a result row: a red label, optionally followed by a smaller white value. Its
	 * origin is set so the content ends just left of the translation point, and
	 * dropInPuzzleStatsText() slides that point from x = 0 to mid-screen. Example: label 100 px,
	 * value 40 px and margin 5 give the label origin 150 and the value origin 45, so the label
	 * spans −150 to −50 and the value −45 to −5 around the centre.
	 */
	private void dropInTextLeft(float delay, int x, int y, String text, String currentBest, boolean drawStar) {
		
		int fontSize = (int) (View.middleFontSize * 0.9f);
		int smallFont = (int)(View.middleFontSize * 0.7f);
		float fontMargin = View.menuGrid * 0.1f;
		
		ImageLayer textLayer, starTextLayer;
		if (text != null && currentBest != null) {
			textLayer = createTextLayer(text, x, y,	fontSize	, View.red, View.baseFont);
			starTextLayer = createTextLayer(currentBest, x, y,	smallFont , View.white, View.baseBoldFont);
			
			textLayer.setOrigin(textLayer.width() + starTextLayer.width() + fontMargin*2,  textLayer.height() / 2);
			starTextLayer.setOrigin(starTextLayer.width() + fontMargin,  starTextLayer.height() / 2);
			
			// Only x is reset to the left edge, the animation's start. ty keeps the row's y from
			// createTextLayer().
			textLayer.setTranslation(0, textLayer.ty());
			starTextLayer.setTranslation(0, starTextLayer.ty());
			
			textLayer.setScale(1);
			starTextLayer.setScale(1);
			
			layer.add(textLayer);
			layer.add(starTextLayer);
			dropInPuzzleStatsText(delay, textLayer, starTextLayer, false);

		} else if (currentBest == null) {
			textLayer = createTextLayer(text, x, y,	fontSize	, View.red, View.baseFont);
			textLayer.setOrigin(textLayer.width() + fontMargin,  textLayer.height() / 2);
			textLayer.setTranslation(0, textLayer.ty());
			textLayer.setScale(1);
			layer.add(textLayer);
			dropInPuzzleStatsText(delay, textLayer, null, false);			
		} else if (text == null) {
			starTextLayer = createTextLayer(currentBest, x, y,	smallFont , View.white, View.baseBoldFont);
			starTextLayer.setOrigin(starTextLayer.width() + fontMargin,  starTextLayer.height() / 2);
			starTextLayer.setTranslation(0, starTextLayer.ty());
			starTextLayer.setScale(1);
			
			layer.add(starTextLayer);
			dropInPuzzleStatsText(delay, null, starTextLayer, false);
			
		}
	}
	/**
	 * Right half of a result row: an optional dimmed target star, then a label and value or a
	 * value alone, all placed right of the translation point by negative origins. The point slides
	 * from the right edge to mid-screen. lw adds up the margin and the star width so the value
	 * starts after the star. Example: margin 5 and star 30 give lw 35, so the value origin is −40.
	 */
	private void dropInTextRight(float delay, int x, int y, String text, String currentBest, boolean drawStar) {
				
		int fontSize = (int) (View.middleFontSize * 0.9f);
		int smallFont = (int)(View.middleFontSize * 0.7f);
		float fontMargin = View.menuGrid * 0.1f;
		
		float lw = fontMargin;
		ImageLayer textLayer, starTextLayer;
		
		if (drawStar) {
			textLayer = PlayN.graphics().createImageLayer(targetStarImage);
			textLayer.setOrigin(-lw,  textLayer.height() / 2);
			lw += textLayer.width();
			textLayer.setTranslation(PlayN.graphics().width(), y);
			// Stars start at 30% alpha. processStarDrop() later raises them to full alpha as the
			// popup awards stars.
			textLayer.setAlpha(0.3f);
			textLayer.setScale(1);
			
			layer.add(textLayer);
			dropInPuzzleStatsText(delay, textLayer, null, true);
			starsLayers.add(textLayer);
		}
		
		if (text != null && currentBest != null) {
			textLayer = createTextLayer(text, x, y,	fontSize	, View.red, View.baseFont);
			starTextLayer = createTextLayer(currentBest, x, y,	smallFont , View.white, View.baseBoldFont);
	
			// With a label, the value starts after the label width plus two margins. This branch
			// does not make room for the star.
			textLayer.setOrigin(-fontMargin,  textLayer.height() / 2);
			starTextLayer.setOrigin(-(fontMargin*2 + textLayer.width()),  starTextLayer.height() / 2);
	
			textLayer.setTranslation(PlayN.graphics().width(), textLayer.ty());
			starTextLayer.setTranslation(PlayN.graphics().width(), starTextLayer.ty());

			textLayer.setScale(1);
			starTextLayer.setScale(1);
			layer.add(textLayer);
			layer.add(starTextLayer);
			dropInPuzzleStatsText(delay, textLayer, starTextLayer, true);

		} else if (text == null && currentBest != null) {
			starTextLayer = createTextLayer(currentBest, x, y,	smallFont , View.white, View.baseBoldFont);
	
			starTextLayer.setOrigin(-(lw + fontMargin),  starTextLayer.height() / 2);
			starTextLayer.setTranslation(PlayN.graphics().width(), starTextLayer.ty());
			starTextLayer.setScale(1);
			
			layer.add(starTextLayer);			
			dropInPuzzleStatsText(delay, null, starTextLayer, true);
			
		}
	}
	/**
	 * Slides one or two layers to mid-screen over 0.3 s after the given delay. The easing reports
	 * progress through update(), paint() blends the last two updates with its own fraction for
	 * smooth frames between ticks, and end() snaps to the exact centre. Offset runs from 0 to
	 * width/2, so from the left x = offset and from the right x = width − offset. Both stop at
	 * width/2. The layers are also recorded in statsLayers so dropOut() can hide them.
	 */
	private void dropInPuzzleStatsText(final float delay, final ImageLayer l, final ImageLayer l2, final boolean fromRight) {
		final float direction = fromRight ? -1 : 1;
		final float width = fromRight ? PlayN.graphics().width() : 0;
		EasingUtils.addTimeoutFunc(delay, 0.3f, EasingUtils.EasingCurve.EASE_IN_OUT,  new EasingUtils.EasingFunction() {
			private float prevX = 0, nextX = 0;
			@Override public void update(float ease) { prevX = nextX; nextX = PlayN.graphics().width() * ease / 2; }
			@Override public void end() { 
				float offset = PlayN.graphics().width() / 2f;
				if (l != null) {
					l.setTranslation(offset, l.ty());
				}
				if (l2 != null) {
					l2.setTranslation(offset, l2.ty());
				}
			}
			@Override public void paint(float ease) { 
				float offset = nextX * ease + prevX * (1 - ease);
				if (l != null) {
					l.setTranslation(width + direction * offset, l.ty());
				}
				if (l2 != null) {
					l2.setTranslation(width + direction * offset, l2.ty());
				}
			}
		});
		if (l != null) statsLayers.add(l);
		if (l2 != null) statsLayers.add(l2);
		
	}

	/**
	 * Time attack pause: score and stage against stored bests, the leaderboard button (a glyph on
	 * iOS, an image elsewhere), achievements off iOS, then main menu, restart game and resume
	 * along the bottom. Stages are shown one-based because the level index starts at 0.
	 */
	private void createTimeAttackPauseView() {
		// Create the background with the selected color
		bgView = new BackgroundView(View.pauseViewBg, color);
		bgView.setLayout(new int[]{
				0, 0, 0, 0, 0, 0, 0,
				1, 0, 0, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1});
		bgView.init();
		opacity = 0;
		ImmediateLayer bgOverlay = createImmediateLayer();
		layer.add(bgOverlay);
		createStatFieldLayer();
		
		int x = PlayN.graphics().width() / 2;
		int y = (int) (View.menuGridTopMargin + View.menuGrid * 0.5f);
		Layer pausedLayer = createTitleLayer("Paused", x , y);
		
		layer.add(pausedLayer);
		textLayers.add(pausedLayer);
		
		// Create score stat button

		y = (int) (View.menuGridTopMargin + 1f * View.menuGrid);
		createStatButton((int) (1f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf080",  View.statTimeAttackScore + gameState.score,
				View.statTimeAttackScoreBest + GameData.getTimeAttackScore(), true);

		// Create stage stat button
		createStatButton((int) (2f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf148",  View.statTimeAttackLevel + (gameState.level + 1),
				View.statTimeAttackLevelBest + (GameData.getTimeAttackLevel() + 1), false);
		

		// Create the menu buttons;

		final int unit = (int) View.getMenuHeight();
		final float menuButtonSize = unit * 0.8f ;
		final float menuButtonMargin = (unit - menuButtonSize) / 2;
		
		// Create score board button
		Button scoreButton = new Button(Resources.mbgImage, Resources.mfgImage,
				menuButtonMargin, menuButtonMargin,
				menuButtonSize, menuButtonSize)
		{ @Override public void click() { Cell.achievements.showTimeAttackLeaderboard(); }	};
		
		// iOS gets a glyph label, other platforms an image. On both, the button opens the
		// time-attack leaderboard.
		if (PlayN.platformType() == Platform.Type.IOS)
			scoreButton.create(layer, "\uf091" , View.black);
		else
			scoreButton.create(layer, Resources.image("glg") ,-1);
		
		scoreButton.dropIn(0, 0.6f);
		menuButtons.add(scoreButton);

		// Create achievements button
		if (PlayN.platformType() != Platform.Type.IOS) {
			Button achievementsButton = new Button(Resources.mbgImage, Resources.mfgImage,	menuButtonMargin * 2 + menuButtonSize,
					menuButtonMargin, menuButtonSize, menuButtonSize)
				{ @Override public void click() { Cell.achievements.showAchievements(); }	};
			achievementsButton.create(layer, Resources.image("gag") , -1);
			achievementsButton.dropIn(0, 0.6f);
			menuButtons.add(achievementsButton);
		}
		
		// Create main menu button
		Button optionsButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,	menuButtonMargin,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.MAINPAGE);
				} };
		optionsButton.create(layer, "\uf015" , View.black);
		optionsButton.dropIn(0, 0.6f);
		menuButtons.add(optionsButton);
		
		// Create navigation button
		Button navButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,(PlayN.graphics().width() - menuButtonSize*2) / 2,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() { 
				GameUI.this.dropOut(0, Cell.UserSelect.RESTART_GAME);
				} };
		navButton.create(layer, "\uf0e2" , View.black);
		navButton.dropIn(0, 0.6f);
		menuButtons.add(navButton);
		
		// Create nav button
		navButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,
				PlayN.graphics().width() - menuButtonSize*2 - menuButtonMargin,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() { 
				GameUI.this.dropOut(0, Cell.UserSelect.RESUME);
				} };
		navButton.create(layer, "\uf01d" , View.red, (int)(menuButtonSize/1.7f));
		navButton.dropIn(0, 0.6f);
		menuButtons.add(navButton);
		animatedButton = navButton;
		
		// Passes 0 moves, so the share text uses the non-score message.
		createShareUI( 0.7f, 0, 0);
	}
	/**
	 * Time attack end: a generated title, and four stat buttons for score, total time, total moves
	 * and stage. Time and moves also show averages per stage, dividing totals by level + 1.
	 * Example: 90000 ms over level 2 averages 30000 ms, and 17 moves average 5 by integer
	 * division. This screen adds no share popup, and the restart button is the highlighted one.
	 */
	private void createTimeAttackEndView() {
		
		// Create the background with the selected color
		bgView = new BackgroundView(View.pauseViewBg, color);
		bgView.setLayout(new int[]{
				0, 0, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1});
		bgView.init();
		opacity = 0;
		ImmediateLayer bgOverlay = createImmediateLayer();
		layer.add(bgOverlay);
		createStatFieldLayer();

		int x = PlayN.graphics().width() / 2;
		int y = (int) (View.menuGridTopMargin + View.menuGrid * 0.5f);
		Layer pausedLayer = createTitleLayer(
				LevelNameGenerator.generateTimeAttackEnd(gameState)
				, x , y);
		layer.add(pausedLayer);
		textLayers.add(pausedLayer);
		
		// Create score stat button

		y = (int) (View.menuGridTopMargin + 1f * View.menuGrid);
		createStatButton((int) (1f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf080",  View.statTimeAttackScore + gameState.score,
				View.statTimeAttackScoreBest + GameData.getTimeAttackScore(), true);

		// Create time stat button
		createStatButton((int) (2f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf017",  View.statTimeAttackTime + TimerUtils.millisToMinsSecsMillis(gameState.gameTimeInGame),
				View.statTimeAttackTimeAvg + TimerUtils.millisToMinsSecsMillis(gameState.gameTimeInGame / (gameState.level + 1)), false);

		// Create moves stat button
		createStatButton((int) (3f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf0a6",  View.statTimeAttackMoves + gameState.usedMovesGame,
				View.statTimeAttackMovesAvg + (gameState.usedMovesGame / (gameState.level + 1)), false);
		
		// Create stage stat button
		createStatButton((int) (4f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf148",  View.statTimeAttackLevel + (gameState.level + 1),
				View.statTimeAttackLevelBest + (GameData.getTimeAttackLevel() + 1), false);
		

		// Create the menu buttons;

		final int unit = (int) View.getMenuHeight();
		final float menuButtonSize = unit * 0.8f ;
		final float menuButtonMargin = (unit - menuButtonSize) / 2;
		
		// Create score board button
		Button scoreButton = new Button(Resources.mbgImage, Resources.mfgImage,
				menuButtonMargin, menuButtonMargin,
				menuButtonSize, menuButtonSize)
		{ @Override public void click() { Cell.achievements.showTimeAttackLeaderboard(); }	};
		if (PlayN.platformType() == Platform.Type.IOS)
			scoreButton.create(layer, "\uf091" , View.black);
		else
			scoreButton.create(layer, Resources.image("glg"),-1);
		scoreButton.dropIn(0, 0.6f);
		menuButtons.add(scoreButton);


		// Create achievements button
		if (PlayN.platformType() != Platform.Type.IOS) {
			Button achievementsButton = new Button(Resources.mbgImage, Resources.mfgImage,	menuButtonMargin * 2 + menuButtonSize,
					menuButtonMargin, menuButtonSize, menuButtonSize)
				{ @Override public void click() { Cell.achievements.showAchievements(); }	};
			achievementsButton.create(layer, Resources.image("gag"), -1);
			achievementsButton.dropIn(0, 0.6f);
			menuButtons.add(achievementsButton);
		}
		
		// Create main menu button
		Button optionsButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,	menuButtonMargin,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.MAINPAGE);
				} };
		optionsButton.create(layer, "\uf015" , View.black);
		optionsButton.dropIn(0, 0.6f);
		menuButtons.add(optionsButton);
		
		// Create navigation button
		Button navButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,(PlayN.graphics().width() - menuButtonSize*2) / 2,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() { 
				GameUI.this.dropOut(0, Cell.UserSelect.RESTART_GAME);
				} };
		navButton.create(layer, "\uf0e2" , View.red, (int)(menuButtonSize/1.7f));
		navButton.dropIn(0, 0.6f);
		menuButtons.add(navButton);
		
		
		

		animatedButton = navButton;
	}	
	
	/**
	 * Endless pause: the stage alone as the active stat, then time and moves, both with per-stage
	 * averages computed as on the time-attack end screen. The bottom row has main menu, restart
	 * and resume.
	 */
	private void createEndlessPauseView() {

		// Create the background with the selected color
		bgView = new BackgroundView(View.pauseViewBg, color);
		bgView.setLayout(new int[]{
				0, 0, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1});
		bgView.init();
		opacity = 0;
		ImmediateLayer bgOverlay = createImmediateLayer();
		layer.add(bgOverlay);
		createStatFieldLayer();
		
		int x = PlayN.graphics().width() / 2;
		int y = (int) (View.menuGridTopMargin + View.menuGrid * 0.5f);
		Layer pausedLayer = createTitleLayer("Paused", x , y);
		
		layer.add(pausedLayer);
		textLayers.add(pausedLayer);
		
		// Create stage stat button
		y = (int) (View.menuGridTopMargin + 1f * View.menuGrid);
		createStatButton((int) (1f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf148",  View.statEndlessLevel + (gameState.level + 1), null, true);
		
		// Create time stat button
		createStatButton((int) (2f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf017",  View.statEndlessTime + TimerUtils.millisToMinsSecsMillis(gameState.gameTimeInGame),
				View.statEndlessTimeAvg + TimerUtils.millisToMinsSecsMillis(gameState.gameTimeInGame / (gameState.level + 1)), false);

		// Create moves stat button
		createStatButton((int) (3f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf0a6",  View.statEndlessMoves + gameState.usedMovesGame,
				View.statEndlessMovesAvg + (gameState.usedMovesGame / (gameState.level + 1)), false);
		

		// Create the menu buttons;

		final int unit = (int) View.getMenuHeight();
		final float menuButtonSize = unit * 0.8f ;
		final float menuButtonMargin = (unit - menuButtonSize) / 2;
		
		// Create score board button
		Button scoreButton = new Button(Resources.mbgImage, Resources.mfgImage,
				menuButtonMargin, menuButtonMargin,
				menuButtonSize, menuButtonSize)
		{ @Override public void click() { Cell.achievements.showEndlessLeaderboard(); }	};
		if (PlayN.platformType() == Platform.Type.IOS)
			scoreButton.create(layer, "\uf091" , View.black);
		else
			scoreButton.create(layer, Resources.image("glg"), -1);
		
		scoreButton.dropIn(0, 0.6f);
		menuButtons.add(scoreButton);

		if (PlayN.platformType() != Platform.Type.IOS) {
			// Create achievements button
			Button achievementsButton = new Button(Resources.mbgImage, Resources.mfgImage,	menuButtonMargin * 2 + menuButtonSize,
					menuButtonMargin, menuButtonSize, menuButtonSize)
				{ @Override public void click() { Cell.achievements.showAchievements(); }	};
			achievementsButton.create(layer, Resources.image("gag") , -1);
			achievementsButton.dropIn(0, 0.6f);
			menuButtons.add(achievementsButton);
		}
		
		// Create main menu button
		Button mainMenuButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,	menuButtonMargin,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.MAINPAGE);
				} };
		mainMenuButton.create(layer, "\uf015" , View.black);
		mainMenuButton.dropIn(0, 0.6f);
		menuButtons.add(mainMenuButton);
		
		// Create restart menu button
		Button nextButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,(PlayN.graphics().width() - menuButtonSize*2) / 2,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.RESTART);
				} };
		nextButton.create(layer, "\uf0e2" , View.black);
		nextButton.dropIn(0, 0.6f);
		menuButtons.add(nextButton);
		
		// Create resume menu button
		nextButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,
				PlayN.graphics().width() - menuButtonSize*2 - menuButtonMargin,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.RESUME);
				} };
		nextButton.create(layer, "\uf01d" , View.red, (int)(menuButtonSize/1.7f));
		nextButton.dropIn(0, 0.6f);
		menuButtons.add(nextButton);

		animatedButton = nextButton;
		
		createShareUI( 0.7f, 0, 0);

	}
	
	/**
	 * Shared-level pause: only the time and moves buttons, in columns 2 and 3, with no bottom text
	 * and no leaderboard or achievement buttons. The share popup is not offered here.
	 */
	private void createSharedLevelPauseView() {

		// Create the background with the selected color
		bgView = new BackgroundView(View.pauseViewBg, color);
		bgView.setLayout(new int[]{
				0, 0, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1});
		bgView.init();
		opacity = 0;
		ImmediateLayer bgOverlay = createImmediateLayer();
		layer.add(bgOverlay);
		createStatFieldLayer();

		int x = PlayN.graphics().width() / 2;
		int y = (int) (View.menuGridTopMargin + View.menuGrid * 0.5f);
		Layer textLayer = createTitleLayer("Paused", x , y);
		layer.add(textLayer);
		textLayers.add(textLayer);
				
		// Create time stat button
		y = (int) (View.menuGridTopMargin + 1f * View.menuGrid);
		createStatButton((int) (2f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf017",  View.statSharedLevelTime + TimerUtils.millisToMinsSecsMillis(gameState.gameTimeInGame), null, true);
		
		// Create moves stat button
		createStatButton((int) (3f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf0a6",  View.statSharedLevelMoves + (gameState.usedMovesGame), null, false);
		

		// Create the menu buttons;

		final int unit = (int) View.getMenuHeight();
		final float menuButtonSize = unit * 0.8f ;
		final float menuButtonMargin = (unit - menuButtonSize) / 2;
		
	
		// Create main menu button
		Button mainMenuButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,	menuButtonMargin,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.MAINPAGE);
				} };
		mainMenuButton.create(layer, "\uf015" , View.black);
		mainMenuButton.dropIn(0, 0.6f);
		menuButtons.add(mainMenuButton);
		
		// Create restart menu button
		Button nextButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,(PlayN.graphics().width() - menuButtonSize*2) / 2,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.RESTART);
				} };
		nextButton.create(layer, "\uf0e2" , View.black);
		nextButton.dropIn(0, 0.6f);
		menuButtons.add(nextButton);
		
		// Create resume button
		nextButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,
				PlayN.graphics().width() - menuButtonSize*2 - menuButtonMargin,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.RESUME);
				} };
		nextButton.create(layer, "\uf01d" , View.red, (int)(menuButtonSize/1.7f));
		nextButton.dropIn(0, 0.6f);
		menuButtons.add(nextButton);

		animatedButton = nextButton;
	}
	/**
	 * Shared-level end: compares this run with the sharer's time and moves to pick the headline.
	 * Each stat shows this run on top and the sharer's value below, prefixed with the sharer's
	 * name. The share popup appears only when at least one value improved.
	 */
	private void createSharedLevelEndView() {
		
		// Create the background with the selected color
		bgView = new BackgroundView(View.pauseViewBg, color);
		bgView.setLayout(new int[]{
				0, 0, 0, 0, 0, 0, 0,
				1, 1, 0, 0, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1});
		bgView.init();
		opacity = 0;
		ImmediateLayer bgOverlay = createImmediateLayer();
		layer.add(bgOverlay);
		createStatFieldLayer();

		int x = PlayN.graphics().width() / 2;
		int y = (int) (View.menuGridTopMargin + View.menuGrid * 0.5f);
		
		boolean betterTime = false, betterMoves = false;
		// Only strictly lower counts as better. Equal time or moves leaves the flag false, so a
		// tie on both gives the neutral message and no share popup.
		if (gameState.gameTimeInGame < gameState.sharedTime) betterTime = true;
		if (gameState.usedMovesGame < gameState.sharedMoves) betterMoves = true;

		String msg;
		if (betterTime && !betterMoves) msg = "You were faster!";
		else if (!betterTime && betterMoves) msg = "You used less moves!";
		else if (betterTime && betterMoves) msg = "Improved time and moves!";
		else msg = "Share and enjoy!";
		
		Layer textLayer = createTitleLayer(msg , x , y);
		layer.add(textLayer);
		textLayers.add(textLayer);
				
		// Create time stat button
		y = (int) (View.menuGridTopMargin + 1f * View.menuGrid);
		createStatButton((int) (2f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf017",  View.statSharedLevelTime + TimerUtils.millisToMinsSecsMillis(gameState.gameTimeInGame) ,
				gameState.sharedBy + "'s " + View.statOriginalLevelTime + TimerUtils.millisToMinsSecsMillis(gameState.sharedTime), true);
		
		// Create moves stat button
		createStatButton((int) (3f * View.menuGrid + View.menuGrid / 60f),
				y,  "\uf0a6",  View.statSharedLevelMoves + (gameState.usedMovesLevel),
				gameState.sharedBy + "'s " + View.statOriginalLevelMoves + (gameState.sharedMoves), false);
		

		// Create the menu buttons;

		final int unit = (int) View.getMenuHeight();
		final float menuButtonSize = unit * 0.8f ;
		final float menuButtonMargin = (unit - menuButtonSize) / 2;
		
		// Create main menu button
		Button mainMenuButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,	menuButtonMargin,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.MAINPAGE);
				} };
		mainMenuButton.create(layer, "\uf015" , View.black);
		mainMenuButton.dropIn(0, 0.6f);
		menuButtons.add(mainMenuButton);
		
		// Create restart menu button
		Button nextButton = new Button(Resources.mbgImageWide, Resources.mfgImageWide,(PlayN.graphics().width() - menuButtonSize*2) / 2,
				PlayN.graphics().height() - menuButtonSize - menuButtonMargin,
				menuButtonSize * 2, menuButtonSize)
			{ @Override public void click() {
				GameUI.this.dropOut(0, Cell.UserSelect.RESTART_GAME);
				} };
		nextButton.create(layer, "\uf0e2" , View.red, (int)(menuButtonSize/1.7f));
		nextButton.dropIn(0, 0.6f);
		menuButtons.add(nextButton);
		
		

		animatedButton = nextButton;
		
		if (betterMoves || betterTime)
			createShareUI( 0.7f, gameState.usedMovesLevel, (int) gameState.gameTimeInGame);

	}
	
	
	/**
	 * Makes the full-screen overlay that paints the mode colour and the background at the current
	 * opacity, then the stat band. statFieldWidth is reset to 0 so the band starts invisible until
	 * dropIn() widens it. Because the renderer reads fields every frame, easings only have to
	 * change opacity and statFieldWidth.
	 */
	private ImmediateLayer createImmediateLayer() {
		statFieldWidth = 0;
				
		ImmediateLayer bgOverlay = PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
			
			@Override
			public void render(Surface surface) {

				// save/restore limits the alpha to the colour fill and background. The stat band
				// below is drawn after restore, so it does not fade with opacity.
				surface.save();				

				surface.setAlpha(opacity);
				
				surface.setFillColor(color);
				surface.fillRect(0, 0,PlayN.graphics().width(), PlayN.graphics().height());
				
				bgView.paint(surface, 1);
				
				surface.restore();
				
				if (statFieldVisible) {
					surface.setFillColor(View.black);
					// The band is centred on (statFieldX, statFieldY). Example: a width of 300 at
					// x 300 fills from 150 to 450.
					surface.fillRect(
							statFieldX - statFieldWidth / 2f,
							statFieldY - statFieldHeight / 2f,
							statFieldWidth, statFieldHeight );
				}
				
			}
		});
		
        return bgOverlay;
	}	
	
	/**
	 * Renders a string once into a canvas image sized to its rounded-up layout, and returns a
	 * layer centred on (x, y). It starts at scale 0, so callers either animate it in or set scale
	 * 1 themselves.
	 */
	private ImageLayer createTextLayer(String string, int x, int y, int fontSize, int color, String fontName) {
	    Font font = PlayN.graphics().createFont(fontName, Font.Style.PLAIN, fontSize); 
	    TextLayout titleLayout = PlayN.graphics().layoutText(string, new TextFormat().withFont(font));
        float lw = (float) Math.ceil(titleLayout.width());
        float lh = (float) Math.ceil(titleLayout.height());
        CanvasImage txtImg = PlayN.graphics().createImage(lw, lh);
        txtImg.canvas().setFillColor(color);
        txtImg.canvas().fillText(titleLayout, 0, 0);
        
        ImageLayer txtLayer = PlayN.graphics().createImageLayer(txtImg);
		txtLayer.setOrigin((int) (lw/2), (int) (lh/2));
		txtLayer.setTranslation(x, y);
		txtLayer.setScale(0);	
		
		return txtLayer;
		
	}
	
	/**
	 * Titles share one size, colour and the title font.
	 */
	private ImageLayer createTitleLayer(String titleText, int x, int y) {
		
		return createTextLayer(titleText, x, y, View.middleFontSize, View.white, View.titleFont);
	}

	
	/**
	 * Default band for pause and end screens: full width, 1.5 grid units tall, centred 3.5 grid
	 * units below the top margin.
	 */
	private void createStatFieldLayer() {
		createStatFieldLayer(PlayN.graphics().width() / 2f,
				View.menuGridTopMargin + 3.5f * View.menuGrid,
				PlayN.graphics().width(), View.menuGrid * 1.5f );		
	}
	
	/**
	 * Stores the centre and height and turns the band on. The width is left to the dropIn() and
	 * dropOut() easings.
	 */
	private void createStatFieldLayer(float translationX, float translationY, float width, float height) {
		statFieldX = (int) translationX;
		statFieldY = translationY;
		statFieldHeight = height;
		statFieldVisible = true;
	}
	
	/**
	 * Builds one round stat button in the current group layer. A click deactivates every other
	 * stat button and swaps the shared two-line text to this button's strings with a fade-out then
	 * slide-in. With initialActive the button starts selected and its text layers are created
	 * without animation. dropIn() slides them in 0.3 s later.
	 */
	private StatButton createStatButton(int translationX, int translationY, String iconText, final String topStats, final String bottomStats, boolean initialActive) {
		StatButton scoreButton = new StatButton(statBgImage, statFgImage,
				translationX, translationY,
				View.menuGrid, View.menuGrid) {
			@Override
			public void click() {
				for (StatButton b : statButtons) {
					if (b != this)
						b.setActive(false);
				}
				changeStatsText(topStats, bottomStats, true);
			}

		};
		scoreButton.setColors(0xFF7F8C8D, View.black);
		scoreButton.create(layer, iconText, -1);
		scoreButton.dropIn(0, 0.6f);
		statButtons.add(scoreButton);
		if (initialActive) {
			scoreButton.setActive(true);
			changeStatsText(topStats, bottomStats, false);
		}
		return scoreButton;

	}

	/**
	 * The two text lines under the stat buttons, shared by every stat button of the screen. They
	 * are null when no text has been made yet or after a fade-out destroyed them.
	 */
	private Layer statTopTextLayer, statBottomTextLayer;
	/**
	 * When text already exists and drop is true, it starts a fade-out whose end() calls back here
	 * with the new strings; with drop false, existing text is left as is. When no text exists, it
	 * creates the top line at 3.25 grid and, if bottomStats is given, the bottom line at 3.75
	 * grid. Both start at alpha 0 and drop in only when drop is true. Flow of a click: fade out,
	 * destroy, null the fields, re-enter here, create, slide in.
	 */
	private void changeStatsText(final String topStats, final String bottomStats, boolean drop) {
		int fontSize = (int) (View.middleFontSize * 0.7f);
		// first drop previous stats out
		if (statTopTextLayer != null) {
			if (drop)
				dropInStatsText(false, topStats, bottomStats);

		} else {
			// create the new stats and drop them in
			int x = PlayN.graphics().width() / 2;
			int y = (int) (View.menuGridTopMargin + 3.25 * View.menuGrid);
			// The top line is 1.3 times the bottom line's size. Example: a middle font of 40 gives
			// 36 on top and 28 below.
			statTopTextLayer = createTextLayer(topStats, x, y, (int) (fontSize * 1.3f), View.red, View.baseFont);
			statTopTextLayer.setScale(1);
			statTopTextLayer.setAlpha(0);
			layer.add(statTopTextLayer);
			
			if (bottomStats != null) {
				y = (int) (View.menuGridTopMargin + 3.75 * View.menuGrid);
				statBottomTextLayer = createTextLayer(bottomStats, x, y, fontSize, View.red, View.baseBoldFont);
				statBottomTextLayer.setScale(1);
				statBottomTextLayer.setAlpha(0);
				layer.add(statBottomTextLayer);
			}
			if (drop)
				dropInStatsText(true, null, null);
		}
	}

	/**
	 * With init, it makes both lines visible and slides them over 0.3 s from opposite edges to the
	 * centre: the top line from the right (x = width − offset) and the bottom one from the left (x
	 * = offset). Without init, it fades both over 0.2 s, destroys them, nulls the fields, and, if
	 * new strings were passed, builds the replacement through changeStatsText(). dropOut() passes
	 * no strings, so nothing is rebuilt.
	 */
	private void dropInStatsText(boolean init, final String topStats, final String bottomStats) {
		
		if (init) {
			EasingUtils.addTimeoutFunc(0, 0.3f, EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {
				private float prevX = 0, nextX = 0;

				@Override
				public void update(float ease) {
					prevX = nextX;
					nextX = PlayN.graphics().width() * ease / 2;
				}

				@Override
				public void end() {
					float offset = PlayN.graphics().width() / 2f;
					if (statTopTextLayer != null)
							statTopTextLayer.setTranslation(offset, statTopTextLayer.ty());
					if (statBottomTextLayer != null)
						statBottomTextLayer.setTranslation(offset, statBottomTextLayer.ty());
				}

				@Override
				public void paint(float ease) {
					{
						float offset = nextX * ease + prevX * (1 - ease);
						if (statTopTextLayer != null)
							statTopTextLayer.setTranslation(PlayN.graphics().width() - offset, statTopTextLayer.ty());
						if (statBottomTextLayer != null)
							statBottomTextLayer.setTranslation(offset, statBottomTextLayer.ty());
					}
				}
			});
			// Alpha jumps to 1 at once. Only the position is eased.
			if (statTopTextLayer != null)
				statTopTextLayer.setAlpha(1);
			if (statBottomTextLayer != null)
				statBottomTextLayer.setAlpha(1);
		} else {
			EasingUtils.addTimeoutFunc(0, 0.2f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
				private float prevAlpha = 1, nextAlpha = 1;

				@Override
				public void update(float ease) {
					prevAlpha = nextAlpha;
					nextAlpha = 1 - ease;
				}

				@Override
				public void end() {
					if (statTopTextLayer != null) {
						statTopTextLayer.setAlpha(0);
						statTopTextLayer.destroy();
						statTopTextLayer = null;
					}
					if (statBottomTextLayer != null) {
						statBottomTextLayer.setAlpha(0);
						statBottomTextLayer.destroy();
						statBottomTextLayer = null;
					}
					if (topStats != null)
						changeStatsText(topStats, bottomStats, true);
				}

				@Override
				public void paint(float ease) {
					{
						float alpha = nextAlpha * ease + prevAlpha * (1 - ease);
						if (statTopTextLayer != null)
							statTopTextLayer.setAlpha(alpha);
						if (statBottomTextLayer != null)
							statBottomTextLayer.setAlpha(alpha);
					}
				}
			});
		} 
		
	}


	
	/**
	 * Adds the share popup under the stat band and wires its two share callbacks, which switch the
	 * mascot to the share sequence and then post the message and link with the given moves and
	 * time. y = top + 3.5 grid + 0.1 grid + 0.75 grid. Example: top 50 and grid 100 give y = 485.
	 */
	private void createShareUI(float delay, final int moves, final int time) {
		
		float y = View.menuGridTopMargin + 3.5f * View.menuGrid + View.menuGrid * 0.1f;
		final float y2 = View.menuGrid * 1.5f/2f;
		y += y2;

		

		// The link is built from the game type's ordinal followed by the active view's packed
		// value.
		final String shareUrl = "http://puzzle.example/#" + gameView.gameState.gameType.ordinal() + gameView.activeView.packed;
		String shareMsgTmp = "Can you solve a #divisioncell puzzle? ";
		// moves > 0 picks the challenge ending, so callers that pass 0 get the other message.
		if (moves > 0)
			shareMsgTmp += "Try to beat my score!";
		else 
			shareMsgTmp += "Create harmony in equality!";
		final String shareMsg = shareMsgTmp;
		
		sharePopupV2 = new SharePopupV2(0, y,
				PlayN.graphics().width(), View.menuGrid) {
			
			@Override
			public void twitterShare() {
				// Before posting, the mascot switches to the share sequence (animType 4) from its
				// first step, replacing the movie shown in main, if one is shown there.
				try { main.remove(Cell.mascotMovie[currentMovie].layer()); } catch (Exception e) { }
                mascotAnimIndex = 0;
                animType = 4;
                currentMovie = getCurrentMovie();
                final Layer m = Cell.mascotMovie[currentMovie].layer();
                if (!m.destroyed()) main.add(m);
				Cell.socialShare.postTwitter(shareMsg, shareUrl, moves, time);
			}
			
			// Same mascot switch as the other callback, followed by the other posting call.
			@Override
			public void facebookShare() {
				try { main.remove(Cell.mascotMovie[currentMovie].layer()); } catch (Exception e) { }
                mascotAnimIndex = 0;
                animType = 4;
                currentMovie = getCurrentMovie();
                final Layer m = Cell.mascotMovie[currentMovie].layer();
                if (!m.destroyed()) main.add(m);
				Cell.socialShare.postFacebook(shareMsg, shareUrl, moves, time);
			}
		};
		sharePopupV2.create(layer, "Share this level", View.blue, View.white);
		sharePopupV2.dropIn(delay);

	}

	/**
	 * Grows the bubble from 0 to menuGrid·(menuGridXCount − 1)/512 over 0.3 s after the delay.
	 * Example: grid 100 and 7 columns give 600/512 ≈ 1.17. Easing and painting work as in
	 * dropInPuzzleStatsText().
	 */
	private void dropInBubble(final Layer l, float delay) {
		EasingUtils.addTimeoutFunc(delay, 0.3f , EasingUtils.EasingCurve.EASE_OUT, new EasingUtils.EasingFunction() {
			private float prevScale = 0, nextScale = 0, targetScale = View.menuGrid * (View.menuGridXCount - 1) / 512f;
			@Override public void update(float ease) { prevScale = nextScale; nextScale = targetScale * ease; }
			@Override public void end() { l.setScale(targetScale); }
			@Override public void paint(float ease) { l.setScale(nextScale * ease + prevScale * (1 - ease)); }
		});
	}
	/**
	 * Reverse of dropInBubble(): shrinks from the same target scale to 0, ending exactly at 0.
	 */
	private void dropOutBubble(final Layer l, float delay) {

		EasingUtils.addTimeoutFunc(delay, 0.3f , EasingUtils.EasingCurve.EASE_OUT, new EasingUtils.EasingFunction() {
			private float targetScale = View.menuGrid * (View.menuGridXCount - 1) / 512f;
			private float prevScale = targetScale, nextScale = targetScale;
			@Override public void update(float ease) { prevScale = nextScale; nextScale = targetScale * (1 - ease); }
			@Override public void end() { l.setScale(0); }
			@Override public void paint(float ease) { l.setScale(nextScale * ease + prevScale * (1 - ease)); }
		});
	}
	/**
	 * Scales a layer from 0 to 1 over 0.5 s, ending exactly at 1.
	 */
	private void dropInText(final Layer l, float delay) {
		EasingUtils.addTimeoutFunc(delay, 0.5f , EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {
			private float prevScale = 0, nextScale = 0;
			@Override public void update(float ease) { prevScale = nextScale; nextScale = ease; }
			@Override public void end() { l.setScale(1); }
			@Override public void paint(float ease) { l.setScale(nextScale * ease + prevScale * (1 - ease)); }
		});
	}
	/**
	 * Scales a layer from 1 to 0 over 0.5 s, ending exactly at 0.
	 */
	private void dropOutText(final Layer l, float delay) {

		EasingUtils.addTimeoutFunc(delay, 0.5f , EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {
			private float prevScale = 1, nextScale = 1;
			@Override public void update(float ease) { prevScale = nextScale; nextScale = 1 - ease; }
			@Override public void end() { l.setScale(0); }
			@Override public void paint(float ease) { l.setScale(nextScale * ease + prevScale * (1 - ease)); }
		});
	}
	
	/**
	 * Puts every mascot movie at the anchor that getCurrentMovie() chose, rewinds to step 0, and
	 * grows the scale from 0 to menuGrid/256·1.2 over 0.2 s. Example: grid 128 gives a target of
	 * 0.6. Every movie is moved and scaled together, so whichever one mascotLogic() attaches later
	 * shows at the same place and size.
	 */
	private void dropInMascot(float delay) {
		for (int i = 0; i < Cell.movieCount; i++) {
            try { main.remove(Cell.mascotMovie[currentMovie].layer());
            } catch (Exception e) { }           
		}
		
		final float scaleTarget = View.menuGrid / 256f * 1.2f;

		for (int i = 0; i < Cell.movieCount; i++) {
			Cell.mascotMovie[i].layer().setTranslation(Cell.movieX, Cell.movieY);
			Cell.mascotMovie[i].layer().setScale(scaleTarget);
		}
		
        mascotAnimIndex = 0;
        currentMovie = 12;
        Cell.mascotMovie[currentMovie].layer();
        Cell.mascotMovie[currentMovie].setPosition(0);
        
		// Each frame re-applies the translation too, together with the blended scale.
		EasingUtils.addTimeoutFunc(delay, 0.2f, EasingUtils.EasingCurve.EASE_OUT, new EasingUtils.EasingFunction() {
			private float prevScale = 0, nextScale = 0;
			
			@Override
			public void update(float ease) {
				prevScale = nextScale;
				nextScale = scaleTarget * ease;
			}

			@Override
			public void end() {
				for (int i = 0; i < Cell.movieCount; i++) {
					Cell.mascotMovie[i].layer().setTranslation(Cell.movieX, Cell.movieY);
					Cell.mascotMovie[i].layer().setScale(scaleTarget);
				}				
			}

			@Override
			public void paint(float ease) {
				for (int i = 0; i < Cell.movieCount; i++) {
					Cell.mascotMovie[i].layer().setTranslation(Cell.movieX, Cell.movieY);
					Cell.mascotMovie[i].layer().setScale(nextScale * ease + prevScale * (1 - ease));
				}	
			}
			
		});
	}
	/**
	 * Setting the index to 8 means that, when the exit movie attached here finishes, mascotLogic()
	 * hides the mascot and resets the index to 0 instead of looping. At the end of the easing
	 * every movie layer is scaled to 0.
	 */
	private void dropOutMascot(float delay) {
        mascotAnimIndex = 8;
		for (int i = 0; i < Cell.movieCount; i++) {
            try { main.remove(Cell.mascotMovie[currentMovie].layer());
            } catch (Exception e) { }           
		}
		
        currentMovie = 12;
        final Layer m = Cell.mascotMovie[currentMovie].layer();
        Cell.mascotMovie[currentMovie].setPosition(0);
        main.add(m);
        
		EasingUtils.addTimeoutFunc(delay, 0.3f, EasingUtils.EasingCurve.EASE_OUT, new EasingUtils.EasingFunction() {
			private float prevScale = View.menuGrid / 256f * 1.2f, nextScale = View.menuGrid / 256f * 1.2f, scaleTarget = 1f;
			
			@Override
			public void update(float ease) {
				prevScale = nextScale;
				nextScale = scaleTarget * (1 - ease);
			}

			@Override
			public void end() {
				for (int i = 0; i < Cell.movieCount; i++) {
					Cell.mascotMovie[i].layer().setTranslation(Cell.movieX, Cell.movieY);
					Cell.mascotMovie[i].layer().setScale(0);
				}	
				for (int i = 0; i < Cell.movieCount; i++) {
	                try { main.remove(Cell.mascotMovie[currentMovie].layer());
	                } catch (Exception e) { }           
				}
			}

			@Override
			public void paint(float ease) {
				for (int i = 0; i < Cell.movieCount; i++) {
				}	
			}
			
		});
	}

	
	/**
	 * Schedules the entrance of the built screen. The mascot grows in if visible. Text layers
	 * scale in after 0.2 s plus up to 0.1 s of random delay plus 0.6 times their y divided by the
	 * screen width. Example: y 300 on a 600-wide screen starts between 0.5 and 0.6 s. The stat
	 * band widens over 0.7 s, and any existing stats text slides in at 0.3 s. The overlay opacity
	 * rises to 1 over 0.1 s.
	 */
	private void dropIn() {
		if (mascotVisible)
			dropInMascot(0);
		float delayFactor;
		float yFactor;
		for (Layer l : textLayers) {
			yFactor = l.ty() / PlayN.graphics().width();
			delayFactor = yFactor;
			dropInText(l, 0.2f + (float) Math.random() * 0.1f + 0.6f * delayFactor);
		}

			
		// Slides the stats text in only when changeStatsText() already created it, which happens
		// when a stat button started active.
		if (statFieldVisible) {
			EasingUtils.addTimeoutFunc(0, 0.7f, EasingUtils.EasingCurve.EASE_IN_OUT,  new EasingUtils.EasingFunction() {
				private float prevVal = 0, currentVal = 0;
				@Override public void update(float ease) { prevVal = currentVal; currentVal = PlayN.graphics().width() * ease; }
				@Override public void end() { statFieldWidth = PlayN.graphics().width(); }
				@Override public void paint(float ease) { statFieldWidth = currentVal * ease + prevVal * (1 - ease); }
			});
			if (statTopTextLayer != null || statBottomTextLayer != null)
				TimerUtils.addTimeoutFunc(0.3f, new TimerUtils.TimerFunction() {
					@Override
					public void end() {
						dropInStatsText(true, null, null);
					}
				});
		}
			
		
		EasingUtils.addTimeoutFunc(0, 0.1f, EasingUtils.EasingCurve.LINEAR,  new EasingUtils.EasingFunction() {
			private float prevOpacity = 0, currentOpacity = 0;
			@Override public void update(float ease) { prevOpacity = currentOpacity; currentOpacity = ease; }
			@Override public void end() { opacity =  1; }
			@Override public void paint(float ease) { opacity =  currentOpacity * ease + prevOpacity * (1 - ease); }
		});
		
		// Fades statFieldLayer in from 0.5 s on, only when that field holds a layer.
		if (statFieldLayer != null)	EasingUtils.addTimeoutFunc(0.5f, 0.3f, EasingUtils.EasingCurve.LINEAR,  new EasingUtils.EasingFunction() {
			private float prevOpacity = 0, currentOpacity = 0;
			@Override public void update(float ease) { prevOpacity = currentOpacity; currentOpacity = ease; }
			@Override public void end() { statFieldLayer.setAlpha(1);	}
			@Override public void paint(float ease) { statFieldLayer.setAlpha(currentOpacity * ease + prevOpacity * (1 - ease));	}
		});
		
	}
	
	/**
	 * Leaves the current screen. The pending EasingUtils and TimerUtils work is cleared before the
	 * exit is scheduled. At spawnTime the exit animations of all parts start. From spawnTime + 0.3
	 * s the overlay fades over 0.3 s, and when the fade ends destroy() runs and then either the
	 * chosen action goes to gameView or, with a null select, onEnd() runs. Example: a story
	 * title's dropOut(16, null) starts the exits at 16 s and calls onEnd() at about 16.6 s.
	 */
	public void dropOut(float spawnTime, final Cell.UserSelect select) {
		EasingUtils.clear();
		TimerUtils.clear();
		EasingUtils.addTimeoutFunc(spawnTime + 0.3f, 0.3f, EasingUtils.EasingCurve.LINEAR,  new EasingUtils.EasingFunction() {
			private float prevOpacity = 1, currentOpacity = 1;
			@Override public void update(float ease) { prevOpacity = currentOpacity; currentOpacity = 1 - ease; }
			@Override public void end() {
				// destroy() runs before the action or onEnd(), so whatever they build next starts
				// from an emptied main.
				destroy();
				if (select != null)
					gameView.doAction(select);
				else
					onEnd();
			}
			@Override public void paint(float ease) { 
				opacity =  currentOpacity * ease + prevOpacity * (1 - ease); 
				if (statFieldLayer != null)
					statFieldLayer.setAlpha(opacity);
			}
		});
		TimerUtils.addTimeoutFunc(spawnTime,new TimerUtils.TimerFunction() {
			
			@Override
			public void end() {
				
				// Cleared here so a tap during the exit cannot start a second dropOut().
				isTitleView = false;
				bgView.dropOut(3, 0.3f);
				
				if (mascotVisible)
					dropOutMascot(0);
				
				if (bubbleLayer != null) 
					dropOutBubble(bubbleLayer, 0.2f);
				
				float delayFactor;
				float yFactor;
				for (Layer l : textLayers) {
					yFactor = l.ty() / PlayN.graphics().width();
					// The order is inverted from dropIn(): lower text, with a larger y, gets a
					// smaller delay and leaves first. Example: y 300 on width 600 gives 0.25 to
					// 0.35 s.
					delayFactor = 1 - yFactor;
					dropOutText(l, (float) Math.random() * 0.1f + delayFactor * 0.5f);
				}
				for (Button b : menuButtons) {
					b.dropOut(3, 0.3f);
				}
				for (StatButton b : statButtons) {
					b.dropOut(3, 0.3f);
				}
				for (StatButton b : shareButtons) {
					b.dropOut(3, 0.3f);
				}
				
				if (sharePopupV2 != null)
					sharePopupV2.dropOut(3, 0.5f);
					
				// Shrinks the band to 0 over 0.3 s. Stats text is faded out with no replacement
				// strings, so nothing is rebuilt.
				if (statFieldVisible) {
					EasingUtils.addTimeoutFunc(0, 0.3f, EasingUtils.EasingCurve.EASE_IN,  new EasingUtils.EasingFunction() {
						private float prevVal = PlayN.graphics().width(), currentVal = PlayN.graphics().width();
						@Override public void update(float ease) { prevVal = currentVal; currentVal = PlayN.graphics().width() * (1 - ease); }
						@Override public void end() { statFieldWidth = 0; }
						@Override public void paint(float ease) { statFieldWidth = currentVal * ease + prevVal * (1 - ease); }
					});
					if (statTopTextLayer != null || statBottomTextLayer != null)
					dropInStatsText(false, null, null);
				}
				
				for (Layer l : statsLayers) {
					dropOutTextQuick(l);
				}
				
				if (starsPopup != null)
					starsPopup.dropOut(3, 0.3f);
				
			}
		});
	}
	
	/**
	 * Hides a result-row layer at once instead of animating it. It is protected, so subclasses can
	 * change it.
	 */
	protected void dropOutTextQuick(Layer l) {
		l.setAlpha(0);		
	}

	/**
	 * Called after the exit fade when dropOut() had no selection, for example when a title screen
	 * times out or is tapped away.
	 */
	public abstract void onEnd();

	private CanvasImage statBgImage;
	private CanvasImage statFgImage;
	private CanvasImage titleLine;
	private CanvasImage targetStarImage;
	/**
	 * Draws the images the builders reuse; create() calls it before every build. The stat button
	 * background is a ring: a circle of the full radius with an inner circle of 0.9 radius cut out
	 * by DST_OUT. The foreground is a white disc of 0.8 radius. Example: grid 100 gives radius
	 * round(47.5) = 48, a 98×98 image, a ring about 4.8 px thick and a disc radius of 38.4.
	 */
	private void createAssets() {

		float radius = Math.round((View.menuGrid - View.menuGrid/20f)/2f);
		statBgImage = PlayN.graphics().createImage(radius * 2 + 2, radius * 2 + 2);
        statBgImage.canvas().setFillColor(-1);
        statBgImage.canvas().fillCircle(1+radius, 1+radius, radius);
        statBgImage.canvas().setCompositeOperation(Canvas.Composite.DST_OUT);
        statBgImage.canvas().fillCircle(1+radius, 1+radius, radius * 0.9f);

		statFgImage = PlayN.graphics().createImage(radius * 2 + 2, radius * 2 + 2);
        statFgImage.canvas().setFillColor(View.white);
        statFgImage.canvas().fillCircle(1+radius, 1+radius, radius * 0.8f);
        
        // The title rule is half the screen wide and a third of a grid tall. It has two white
        // bars, each (lineW − lineH)/2 long, leaving a lineH-wide gap in the middle for a centred
        // icon-font glyph. Example: width 600 and grid 100 give lineW 300, lineH 33, two bars of
        // 133.5 px and a bar thickness of 3.33 px.
        float lineW = Math.round(PlayN.graphics().width() / 2);
        float lineH = Math.round(View.menuGrid / 3f);
        float lineHeight = Math.max(View.menuGrid/30f, 1);
        titleLine = PlayN.graphics().createImage(lineW, lineH);
        titleLine.canvas().setFillColor(View.white);
        titleLine.canvas().fillRect(0, (lineH - lineHeight) / 2f, (lineW - lineH) / 2f, lineHeight);
        titleLine.canvas().fillRect((lineW + lineH) / 2f, (lineH - lineHeight) / 2f, (lineW - lineH) / 2f, lineHeight);
        
        Font f = PlayN.graphics().createFont(View.iconFont, Font.Style.PLAIN, (int)(lineH / 1.5f)); 
        TextLayout l = PlayN.graphics().layoutText("\uf005", new TextFormat().withFont(f));
        titleLine.canvas().fillText(l, (lineW - l.width()) / 2f, (lineH- l.height()) / 2f);

        // create target star texture
		int fontSize = (int) (View.middleFontSize * 0.9f);
		f = PlayN.graphics().createFont(View.baseFont, Font.Style.PLAIN, fontSize); 
		l = PlayN.graphics().layoutText("[   ]", new TextFormat().withFont(f));
        float lw = (float) Math.ceil(l.width());
        float lh = (float) Math.ceil(l.height());
        targetStarImage = PlayN.graphics().createImage(lw, lh);
        targetStarImage.canvas().setFillColor(View.red);
        targetStarImage.canvas().fillText(l, 0, 0);
		f = PlayN.graphics().createFont(View.iconFont, Font.Style.PLAIN, (int)(fontSize * 0.7f)); 
        l = PlayN.graphics().layoutText("\uf005", new TextFormat().withFont(f));
        targetStarImage.canvas().setFillColor(View.white);
        targetStarImage.canvas().fillText(l, (lw - l.width()) / 2f, (lh- l.height()) / 2f);

	}
}
