/*
 * Builds the level-select screen for one level pack. init picks a colour and background primitive
 * by pack, lays the background out with pageEven and opens a LevelUI on page prevLevel/10. It then
 * adds an immediate layer that paints the background and a group layer for the UI to the root
 * layer. paint only stores the frame alpha that the renderer reads at draw time, while update
 * advances the background animation. The back button returns to the puzzle-mode menu, loadLevel
 * hands over to a puzzle-mode GameView, and shutdown destroys every root-layer child.
 */
package com.lanrenex.core.views;

import com.lanrenex.core.Cell;
import com.lanrenex.core.View;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.GameState;

import playn.core.GroupLayer;
import playn.core.ImmediateLayer;
import playn.core.Json;
import playn.core.PlayN;
import playn.core.Surface;

public class LevelView extends View {
	
	private BackgroundView bgView;
	private LevelUI levelUI;
	
	// paging parameters
	private float frameAlpha;
	protected float viewTransitionAlpha;
	private float currentEvenPage = 0;
	private float currentOddPage = -2;
	public int levelPack = 0;
	public int prevLevel = 0;
	//pre-defined page layouts
	public int[] pageEven;
	public int[] pageOdd;
	private Cell parent;
	
	public LevelView(Cell parent, int pack, int prevLevel) {
		super();
		this.parent = parent;
		this.levelPack = pack;
		this.prevLevel = prevLevel;
		pageEven = new int[] {
				0, 0, 0, 0, 0, 0, 0,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
		};
		pageOdd = new int[] {
				0, 0, 0, 0, 0, 0, 0,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,
		};
	}
	
	public boolean backButtonPressed() {
		
		// Deferred with invokeLater so the timers are cleared and the view is swapped on a later
		// game-thread tick rather than inside this call.
		PlayN.invokeLater(new Runnable() {
			public void run() {
				parent.clearEasingTimers();
				parent.clearTimers();
				loadChapterView();
			}
		});
		
	    return false;
	}
	
	@Override
	public void init() {
		
		int color; BackgroundView.PrimitiveType bgType;
		
		// Pack index picks the colour and background pair; any index outside 0 to 3 falls back to
		// the first pack's pair.
		switch (levelPack) {
		case 0: color = pack1ViewColor; bgType = pack1ViewBg; break;
		case 1: color = pack2ViewColor; bgType = pack2ViewBg; break;
		case 2: color = pack3ViewColor; bgType = pack3ViewBg; break;
		case 3: color = pack4ViewColor; bgType = pack4ViewBg; break;
		default: color = pack1ViewColor; bgType = pack1ViewBg; break;
		}
		
		GroupLayer main = PlayN.graphics().createGroupLayer();
		
		parent.setColor(color);
		
		//background element
		bgView = new BackgroundView(bgType, color);
		bgView.setLayout(this.pageEven);
		bgView.init();
		bgView.dropIn(0, 0.6f);
		
		// Integer division, so prevLevel 23 opens page 2 and prevLevel 9 opens page 0.
		int initPage = prevLevel/10; //start to correct page as divided by 10 levels
		
		//UI elements	
		levelUI = new LevelUI(this, main, GameData.getPackData(levelPack), initPage);
		levelUI.init();
		
		// Renders each frame using the stored frameAlpha; it is added to the root before main, so
		// the UI layer sits above the background.
		ImmediateLayer mainLayer = PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
			public void render(Surface surface) {
				bgView.paint(surface, frameAlpha);
			}
		});
		PlayN.graphics().rootLayer().add(mainLayer);		
		PlayN.graphics().rootLayer().add(main);
	}

	public void update(int delta) {
		if (bgView != null)
			bgView.update(delta);
	}

	public void paint(float alpha) {
		frameAlpha = alpha;
	}

	public void shutdown() {
	    GroupLayer root = PlayN.graphics().rootLayer();
	    while (root.size() > 0) root.get(0).destroy();
	    root.clear();
	    
	}
	
	public void loadLevel(Json.Array lvlArr, int index) {
		//create this to launch game
		parent.activateView( new GameView(parent, GameState.GameMode.PUZZLE, lvlArr, index, levelPack), true );
	}
	
	public void loadChapterView() {
		parent.activateMainMenu(Cell.UserSelect.PUZZLE_MODE);
	}
	
	public void loadMainView() {
		parent.activateMainMenu(Cell.UserSelect.MAINPAGE);
	}

}
