package com.lanrenex.core;

import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.Vec2;
import com.lanrenex.core.views.BackgroundView;

import playn.core.Font;
import playn.core.ImmediateLayer;
import playn.core.Platform;
import playn.core.PlayN;
import playn.core.Surface;
import playn.core.TextFormat;
import playn.core.TextLayout;

/**
 * Base class for views. Subclasses override the lifecycle methods they need.
 * Has static accessibility to constants and functions to deal with views.
 */
public class View{

	public static float
	buttonW;
	public static float
	buttonH;
	public static float 
	buttonEmboss;
	public static float
	buttonRadius;
	

	
	public static float bgTexSize = 256f;
	
	/**
	 * Menu grid and font size units.
	 */
	public static int
	menuGridYCount = 7,
	menuGridXCount = 7,
	menuFontSize,
	titleFontSize,
	middleFontSize,
	bigFontSize,
	storyFontSize;
	public static float 
	menuGrid,
	menuGridTopMargin = 0;
	
	
	public static boolean
	wideView;
	
	
	/**
	 * Constants of layout.
	 */
	public static String
	titleFont = "GnuolaneRg-Regular",
	baseFont = "Roboto-Thin",
	baseBoldFont = "Roboto-Bold",
	baseLightFont = "Roboto-Light",
	iconFont = "FontAwesome";
	
	/**
	 * App Colors.
	 */
	public static int
	red = 0xffe95b36,
	blue = 0xff58c2d7,
	yellow = 0xfff8ca3d,
	black = 0xff021026,
	white = 0xfff3f2e3,
	buttonBaseColor = white,
	buttonShadowColor = black,
	buttonTextColor = black,
	buttonLockedTextColor = 0xffc9c9b7,
	mainViewColor = 0xff2c3e50,
	optionsViewColor = mainViewColor,
	packsViewColor = mainViewColor,
	creditsViewColor = mainViewColor,
	pack1ViewColor = packsViewColor,
	pack2ViewColor = 0xff7a2c18,
	pack3ViewColor = 0xff0a5244,
	pack4ViewColor = 0xff313838,
	pauseViewColor = mainViewColor,
	puzzleModeColor = mainViewColor,
	timeAttackColor = 0xff45502c,
	endlessColor = 0xff43303b,
	pButtonColor = 0xff215890,
	taButtonColor = 0xff86ae2c,
	emButtonColor = 0xffb93481,
	opButtonColor = black,
	soundButtonColor = 0xff2ecc71,
	musicButtonColor = 0xff1abc9c,
	vibraButtonColor = 0xff2ecc71,
	creditsButtonColor = 0xff333333,
	introButtonColor = 0xff215890,
	matriButtonColor = 0xffd23f1a,
	gradButtonColor = 0xff06b08f,
	retireButtonColor = black;
	
	
	/**
	 * Background styles per view. Permutations just to have some diversity.
	 */
	public static BackgroundView.PrimitiveType
	mainViewBg = BackgroundView.PrimitiveType.HYBRID,
	optionsViewBg = BackgroundView.PrimitiveType.CIRCLE,
	packsViewBg = BackgroundView.PrimitiveType.CIRCLE,
	creditsViewBg = BackgroundView.PrimitiveType.SQUARE,
	pack1ViewBg = BackgroundView.PrimitiveType.SQUARE,
	pack2ViewBg = BackgroundView.PrimitiveType.CIRCLE,
	pack3ViewBg = BackgroundView.PrimitiveType.HYBRID,
	pack4ViewBg = BackgroundView.PrimitiveType.SQUARE,
	pauseViewBg = BackgroundView.PrimitiveType.CIRCLE;
	
	/**
	 * Stats labels.
	 */
	public static String 
	statEmpty = "[empty]",
	statPuzzleScore = "Score: ",
	statPuzzleScoreBest = "Record: ",
	statPuzzleTime = "Time: ",
	statPuzzleTimeBest = "Time record: ",
	statPuzzleTimeTarget = "Time target: ",
	statPuzzleMoves = "Moves: ",
	statPuzzleMovesBest = "Moves record: ",
	statPuzzleMovesTarget = "Moves target: ",
	
	statTimeAttackScore = "Score: ",
	statTimeAttackScoreBest = "High score: ",
	statTimeAttackTime = "Time: ",
	statTimeAttackTimeAvg = "Average time/level: ",
	statTimeAttackMoves = "Moves: ",
	statTimeAttackMovesAvg = "Average moves/level: ",
	statTimeAttackLevel = "Level reached: ",
	statTimeAttackLevelBest = "Level reached record: ",
	
	statEndlessTime = "Time: ",
	statEndlessTimeAvg = "Average time/level: ",
	statEndlessMoves = "Moves: ",
	statEndlessMovesAvg = "Average moves/level: ",
	statEndlessLevel = "Level reached: ", 
	
	statSharedLevelTime = "Your time: ",
	statSharedLevelMoves = "Your moves: ",
	statOriginalLevelTime = "time: ",
	statOriginalLevelMoves = "moves: "
	;
	
	/**
	 * Rendering stuff.
	 */
	private ImmediateLayer immLayer = null;
	
	/**
	 * Init parameters.
	 */
	public void init(){
		immLayer = PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
			public void render (Surface surface){}
		});
		PlayN.graphics().rootLayer().add(immLayer);
	}
	
	/**
	 * Shutdown parameters.
	 */
	public void shutdown(){
		if(immLayer != null){
			immLayer.destroy();
			immLayer = null;
		} 
	}
	
	
	/**
	 * Update cycle. 
	 * @param delta  Timmer delta.
	 */
	public void update(int delta){
		
	}
	
	
	/**
	 * Paint cycle
	 * @param alpha  Alpha to interpolate between frames.
	 */
	public void paint(float alpha){

	}
	

	/**
	 * Stuff to do on pause.
	 */
	public void onPause(){
		
	}
	
	/**
	 * Stuff to do on resume.
	 */
	public void onResume(){
		
	}
	
	/**
	 * General purpouse; Gets gameshape, but scaled to fit screen completly. If it is possible, some margin is added so border entities still draw.
	 */
	public static Rect getGameArea(float cols, float lines){
		// Ratio of height to width of the game grid; used to size the area so it keeps the grid's
		// shape at any screen size.
		float coordAspectRatio = lines/cols;
		float menuHeight = getMenuHeight();
		Rect rectView = new Rect(0, menuHeight, PlayN.graphics().width(),
				PlayN.graphics().height()-menuHeight);
		
		Vec2 center = rectView.center();
		
		//Hardcode a margin depending on screen resolution
		float 
		hwRatio = 0.95f,
		whRatio = 0.95f;
		// On a 768x1024 iOS screen and on tall Android screens wider than 900 px, the margin is
		// shrunk a further 10%, so the area is 0.855 of the view instead of 0.95.
		if(PlayN.graphics().width() == 768 && PlayN.graphics().height() == 1024
				&& PlayN.platformType() == Platform.Type.IOS){
			whRatio *= 0.9f;
			hwRatio *= 0.9f;
		}
		else if(PlayN.platformType() == Platform.Type.ANDROID && PlayN.graphics().width() > 900
				&& (float)PlayN.graphics().height()/PlayN.graphics().width() > 1.5){
			whRatio *= 0.9f;
			hwRatio *= 0.9f;
		}
		
		// Shrinks the view to leave a margin so entities on the border still draw inside the
		// screen.
		rectView.mulLocal(hwRatio, whRatio);
		
		//Make the game area as big as possible and move it to center
		float
		proposedH = rectView.h,
		proposedW = proposedH / coordAspectRatio;
		
		// Fitting by height gave an area wider than the view, so fit by width instead; e.g. ratio
		// 2 with a 600 px wide view gives a height of 1200.
		if(proposedW > rectView.w){
			proposedW = rectView.w;
			proposedH = rectView.w * coordAspectRatio;
		}
		rectView = new Rect(0, 0, proposedW, proposedH);
		
		// Center was taken before scaling, so the shrunk area stays centered in the space below
		// the menu.
		rectView.moveCenter(center);
		return rectView;
	}
	
	
	/**
	 * Updates menu grid, button sizes and font sizes.
	 */
	public static void initUnits(){
		float menuHeight = getMenuHeight();
		// Start by splitting the width into menuGridXCount - 1 cells; with 720 px and 7 columns,
		// each cell is 120 px.
		menuGridXCount = 7;
		menuGrid = PlayN.graphics().width() / (menuGridXCount - 1f);
		float menuGridHeight = menuGrid * (menuGridYCount + 1);
		
		// Enough height for the grid: the layout is tall, so one column is dropped.
		if(menuGridHeight < PlayN.graphics().height() - menuHeight){
			menuGridTopMargin = (int)(menuHeight*1.3f);
			wideView = false;
			menuGridXCount--;
			float newGridHeight = menuGrid*(menuGridYCount + 4) - menuHeight;
			// If the grid plus four extra rows still fits, the top margin becomes two cells.
			if(newGridHeight < PlayN.graphics().height()){
				menuGridTopMargin = menuGrid * 2;
			}
		}
		else{
			menuGridTopMargin = (menuHeight*1.3f);
			// Not tall enough: the cells are narrowed to width / menuGridXCount so the grid fits
			// the height.
			menuGrid = (float)PlayN.graphics().width() / menuGridXCount;
			wideView = true;
		}
		
		float
		w = 3 * menuGrid - menuGrid/20f,
		h = 1 * menuGrid - menuGrid/20f;
		// Each font size is the largest size, at most the given start size, whose sample text fits
		// the given width. The start size comes from the cell height.
		menuFontSize = getFontSize((w - h * 0.5f) * 0.8f, titleFont, "Endless Mode", (int)(h/1.4f), Font.Style.PLAIN);

		w = (int)(5.5f * (menuGrid - 2*menuGrid/20f));
		h = 1 * menuGrid - menuGrid/20f;
		titleFontSize = getFontSize(w, titleFont, "DIVISION CELL", (int)(h/1.1f), Font.Style.PLAIN);
		
		w = (int)(5.5f * (menuGrid - 2*menuGrid/20f));
		middleFontSize = getFontSize(w, baseFont, "Transparent Tesselation", (int)(h/1.1f), Font.Style.PLAIN);
		
		bigFontSize = getFontSize(PlayN.graphics().width(), titleFont, "Transparent Tesselation", (int)(h*1.5f), Font.Style.PLAIN);
		storyFontSize = getFontSize(w, baseBoldFont, "   would you believe the things in this world   ", (int)(h/1.1f), Font.Style.BOLD);
		
		
		// Buttons are three cells wide and one cell high, less a small gap, rounded to whole
		// pixels.
		buttonW = Math.round(3f * menuGrid);
		buttonH = Math.round(1f * menuGrid - menuGrid/30f);
		buttonEmboss = buttonH * 0.05f;
		buttonRadius =  buttonH * 0.15f;
	}
	
	/**
	 * Requests for an allowed fontsize. Recursive.
	 * @param w Width bound
	 */
	public static int getFontSize(float w, String fontName, String string, int fontSize, Font.Style style){
		// Tries the size and steps down one point at a time until the text fits, so deep recursion
		// is possible when the start size is much too large. No lower bound is checked.
		Font font = PlayN.graphics().createFont(fontName,style,  fontSize);
		TextLayout layout = PlayN.graphics().layoutText(string,
				new TextFormat().withFont(font));
		if(layout.width() > w ){
			return getFontSize(w, fontName, string, fontSize-1, style);
		}
		else {
			return fontSize;
		}
	}
	
	/**
	 * Returns menuHeight, our basic measurement unit.
	 */
	public static float getMenuHeight(){
		// Rounded to whole pixels; e.g. a unit of 26.666668 gives 93.
		return Math.round(getUnit()*3.5f);
	}
	public static float getUnit(){
		float baseRatio = 26.666668f;
		if(PlayN.graphics().height() == 1024 && PlayN.graphics().width() == 768 && PlayN.platformType() == Platform.Type.IOS){
			return baseRatio;
		}
		else if(PlayN.platformType() == Platform.Type.ANDROID && PlayN.graphics().height() > 900){
			// The unit grows linearly with screen height, 7 per 500 px above 1280; e.g. at height
			// 1780 on Android over 900 px it is 33.666668 + 7 = 40.666668.
			return 33.666668f + ((1280f-PlayN.graphics().height())/500f) * -7f;
		}
		else if(PlayN.platformType() == Platform.Type.ANDROID && PlayN.graphics().height() > 700){
			return baseRatio + ((1280f-PlayN.graphics().height())/500f) * -7f;
		}
		else if(PlayN.platformType() == Platform.Type.ANDROID && PlayN.graphics().height() > 400){
			return baseRatio + ((1280f-PlayN.graphics().height())/500f) * -7f;
		}
		else return baseRatio + ((1280f-PlayN.graphics().height())/500f) * -7f;
	}
	
	
	
	/**
	 * Returns whereever the back key has succesfully been processed.
	 * By default always returns true
	 */
	public boolean backButtonPressed(){
		// True means the back key was handled; subclasses return false to let it pass on.
		return true;
	}
}
