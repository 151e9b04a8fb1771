/*
 * Runs a puzzle of rectangles laid on a grid of vertical and horizontal rays. A packed long is
 * expanded by RectLevelGenerator into JSON rects, and createRectangles turns those into RectEntity
 * objects whose corners are shared Intersection objects over shared Ray2 lines, so moving one ray
 * affects every rect touching it. A level comes from a stored pack in puzzle mode, from packCache
 * filled by generateInit then generate, or from inline generation; levelProduced then lays out the
 * rays, scrambles them and animates the entities in. Pointer events select rects, move their rays
 * and count moves, and the perfect checks drive sounds and end animations.
 */
package com.lanrenex.core.game;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.entities.RectEntity;
import com.lanrenex.core.util.Intersection;
import com.lanrenex.core.util.Ray2;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.views.GameView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import playn.core.Json;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.Surface;
import playn.core.util.Callback;

public class RectGame  extends Game {
	
	// game data
	private boolean gamePerfect;
	/**
	 * Kept in creation order, which sets animation stagger and decides which entity gets the
	 * completion callback.
	 */
	public List<RectEntity> rects;
	/**
	 * raysV is indexed by column and raysH by row; a grid of n cells along an axis needs n+1 rays.
	 */
	private List<Ray2> raysV, raysH;
	/**
	 * These starting values are replaced by initViewSize before any level loads.
	 */
	public float rectSize, rectStep, rectMargin;
	/**
	 * One Intersection per distinct ray pair, so rects sharing a corner share the same object.
	 */
	private List<Intersection> intersections;
	/**
	 * The rect last selected under the pointer; set to null when a drag leaves every rect.
	 */
	private RectEntity prevTouched;
	
	// level generator data
	private Random prCache;
	
	/**
	 * screen is the game area and view is the grid's bounds, centred in screen when a level is
	 * laid out.
	 */
	private Rect view, screen;
	/**
	 * Counts generation attempts across all generate calls since generateInit; used only for the
	 * debug log.
	 */
	private int generateIter;
	
	private LevelOptions opCache;
	
	public RectGame(GameView parent, GameState state)
	{
		super(parent, state);
		
		raysV = new ArrayList<Ray2>(0);
		raysH = new ArrayList<Ray2>(0);
		intersections = new ArrayList<Intersection>(0);
		rects = new ArrayList<RectEntity>(0);
		rectSize = 100;
		rectStep = 10;
		rectMargin = 1;
		view = new Rect(0, 0, 0, 0);
		
		prCache = new Random((long) (Math.random() * 99999999));
		
		gamePerfect = false;
		
		// init view size for a 3x4 grid
		initViewSize(3, 4);
		
		
	}
	
	public void reset()
	{
		raysV.clear();
		raysH.clear();
		intersections.clear();
		rects.clear();
		gamePerfect = false;
	}
	
	// ------------------------------ POINTER EVENTS ------------------------
	public void onPointerStart(Pointer.Event event)
	{
		for (RectEntity r : rects)
		{
			// Only the first rect containing the point is selected, because the loop breaks.
			if (r.contains(event.x(), event.y()))
			{
				prevTouched = r;
				r.selected(true);
				Cell.systemFeature.vibrate();
				break;
			}
		}
	}
	public void onPointerEnd(Pointer.Event event)
	{
		if (botActive) return;
		
		for (RectEntity r : rects)
		{
			if (r.contains(event.x(), event.y()))
			{	
				// The return value of moveRays is ignored, so usedMovesLevel grows on every
				// release over a rect.
				r.moveRays(false);
				
				// if solved fade out movables
				if (!gamePerfect)
				{
					r.selectedOut();	
				} else {
					r.pressAnimation(0f);
				}
				
				// increment used moves
				gameState.usedMovesLevel++;
				
				return;
			}
			// Rects before the hit one are deselected; if no rect contains the point, all of them
			// are.
			r.selected(false);
		}
	}
	public void onPointerDrag(Pointer.Event event)
	{
		boolean containsTouch = false;
		for (RectEntity r : rects)
		{
			if (r.contains(event.x(), event.y()))
			{
				containsTouch = true;
				if (r != prevTouched)
				{
					if (prevTouched != null) prevTouched.selected(false);
					r.selected(true);
					
					prevTouched = r;
				}
			}
		}
		// The pointer is over no rect, so every selection is cleared and the next rect entered is
		// selected afresh.
		if (!containsTouch)
		{
			for (RectEntity r : rects)
			{
				r.selected(false);
			}
			prevTouched = null;
		}
	}
	
	// ------------------------------ LOADING ----------------------
	public String getLevelName()
	{
		return (gameState.gameMode == GameState.GameMode.PUZZLE) ? "level.json" : null;
	}
	public boolean isPerfect() {
		
		// The loop has no break, so isPerfect is called on every entity; levelProduced relies on
		// this to set their perfect states. An empty list returns true.
		boolean result = true;
		for (RectEntity r : rects)
		{
			if (!r.isPerfect())
			{
				result = false;
			}
		}
		
		return result;
	}
	
	// return true if move started, or false if no movable rays
	public boolean moveEntity(int i)
	{
		return rects.get(i).moveRays(true);
	}
	public int getEntitiesSize()
	{
		return rects.size();
	}
	
	// ---------------------------------------------------- UPDATE -----------------------------------------------
	public void paint(Surface surface, float alpha)
	{
		// paint draws nothing until levelProduced sets loaded. The three passes put all shadows
		// under all bodies and all movables above them.
		if (!loaded) return;
		
		for (RectEntity r : rects)
		{
			r.paintShadow(surface, alpha);
		}
		
		for (RectEntity r : rects)
		{
			r.paint(surface, alpha);
		}
		
		for (RectEntity r : rects)
		{
			r.paintMovables(surface, alpha);
		}
	}
	
	public void updateIntersections()
	{
		for (Intersection intersection : intersections)
		{
			intersection.update();
		}
	}
	
	public void updateNextIntersections()
	{
		for (Intersection intersection : intersections)
		{
			intersection.updateNext();
		}
	}
	
	public void saveRectsState()
	{
		for (RectEntity r : rects)
		{
			r.saveState();
		}
	}
	
	public boolean rectsValid()
	{
		// The next intersections are refreshed before any entity is asked. The &= keeps calling
		// isValid on every rect after a failure.
		updateNextIntersections();
		
		boolean result = true;
		for (RectEntity r : rects)
		{
			result &= r.isValid();
		}
		
		return result;
	}
	
	public void showLastInvalid()
	{
		for (RectEntity r : rects)
		{
			r.flashInvalid();
		}
	}
	
	public void loadLevel(Json.Array lvlArr, int level)
	{	
		raysV.clear();
		raysH.clear();
		intersections.clear();
		
		Generator.setGrid(3, 4);
		
		// new level
		Json.Array rectArr = null;
		if (lvlArr != null)
		{
			Json.Object countedObj = lvlArr.getObject(level);
			long pack = countedObj.getLong("pack");
			
			packed = pack;
			
			countedObj = RectLevelGenerator.generate(packed);
			rectArr = countedObj.getArray("rects");
			
			raysV.clear();
			raysH.clear();
			intersections.clear();
			
			createRectangles(rectArr);
			
			levelProduced(pack);
			
		} else {
			long seed = 0L;
			
			LevelOptions op = getLevelOptions(gameState.level, GameState.GameType.RECT);
			
			// Caps at 12 rects, difficulty 99 and movable option 2; lower values pass unchanged.
			if (op.count >= 12) op.count = 12;
			if (op.difficulty >= 99) op.difficulty = 99;
			if (op.movableOption >= 2) op.movableOption = 2;
			
			// A nonzero packCache means generate already found a usable pack, so its rects are
			// built without generating again.
			if (packCache != 0)
			{
				Json.Object countedObjCache = RectLevelGenerator.generate(packCache);
				
				if (countedObjCache != null)
				{
					packed = packCache;
					
					rectArr = countedObjCache.getArray("rects");
					
					createRectangles(rectArr);
				}
				
				levelProduced(packCache);
			} else {
				// level generation
				levelGenerationThread(op);
			}
			
			// init bot game
			initBot(op.count, op.difficulty, op.movableOption, seed);
		}

	}
	
	public void generateInit()
	{
		// Takes its options from nextLevel, so the pack is ready before that level is loaded.
		opCache = getLevelOptions(gameState.nextLevel, GameState.GameType.RECT);
		
		// clamp the level options
		if (opCache.count >= 12) opCache.count = 12;
		if (opCache.difficulty >= 99) opCache.difficulty = 99;
		if (opCache.movableOption >= 2) opCache.movableOption = 2;
		
		// Zero marks "no pack ready"; generate stops early whenever packCache is nonzero.
		packCache = 0;
		prCache = new Random((long) (Math.random() * 99999999));
		
		
		Generator.setGrid(3, 4);
		
		generateIter = 0;
	}
	
	// generates the next level in steps, giving up early when the frame takes too long
	public void generate()
	{	
		if (packCache != 0) return;
		
		// generate new level
		boolean validLevel = false;
		
		int iterCount = 1000;
		long packTmp = 0;
		while (!validLevel)
		{
			// Once the frame has run over 10 ms, each attempt decrements iterCount. Traced from
			// 1000, the check fails at values 1000 down to 0 and stops at -1, so 1001 further
			// attempts run before returning with packCache still 0. The next call starts over.
			if (PlayN.tick() - Cell.updateStart > 10)
			{
				if (iterCount-- < 0)
				{
					return;
				}
			}
			// Each attempt packs the clamped options with a fresh seed; generate returns null for
			// a pack that makes no usable level.
			packTmp = RectLevelGenerator.pack(opCache.count, opCache.difficulty, opCache.movableOption, prCache.nextLong());

			if (RectLevelGenerator.generate(packTmp) != null)
			{
				validLevel = true;
			}
			
			generateIter++;
		}
		
		PlayN.log().debug("next level ready rect " + packTmp + ", iterations " + generateIter);
		
		packCache = packTmp;
	}
	
	public void clearAnimations()
	{
		// clear animations
		parent.clearEasingTimers();
	}
	
	public void restoreRaysToNext()
	{
		for (Ray2 r : raysH)
		{
			r.restoreToNext();
		}
		for (Ray2 r : raysV)
		{
			r.restoreToNext();
		}
	}
	
	public void fadeInPerfectEntities(boolean instant)
	{
		// perfect becomes true if any rect just changed into its perfect state; perfectAll
		// requires every rect to be perfect.
		boolean perfect = false;
		boolean perfectAll = true;
		for (RectEntity p : rects)
		{
			perfect |= (p.perfectState) & (p.stateChanged);
			perfectAll &= p.perfectState;
		}
		
		if (perfectAll)
		{
			// This flag makes onPointerEnd play a press animation instead of selectedOut.
			gamePerfect = true;
			
			SoundLoader.soundPlay("finish", true);
			
			for (RectEntity r : rects)
			{	
				r.flashPerfect(0, instant);
			}
			return;
		}
		
		if (perfect)
		{
			SoundLoader.soundPlay("success-low", true);
		}
		
		
		for (RectEntity r : rects)
		{	
			r.fadeInPerfect(0.3f, instant);
		}
	}
	
	public void endAnimation(final Callback<Void> callback)
	{
		// Waits for the chained follow animation to finish, then 0.5 s more, before calling back.
		rectsFollowAnimation(new Callback<Void>()
		{
			public void onSuccess(Void result)
			{
				TimerUtils.addTimeoutFunc(0.5f, new TimerUtils.TimerFunction() {
					public void end() {
						callback.onSuccess(null);
					}	
				});
			}
			public void onFailure(Throwable cause) {}
		});
	}
	
	// generates random levels until a valid one is found
	private void levelGenerationThread(LevelOptions op)
	{
		boolean validLevel = false;
		
	    Json.Object countedObj;
	    Json.Array rectArr;
	    
		// The loop has no attempt limit and runs on the caller; the winning seed is stored in
		// gameState.seed.
		while (!validLevel)
		{
			gameState.seed = prCache.nextLong();
			
			packed = RectLevelGenerator.pack(op.count, op.difficulty, op.movableOption, gameState.seed);
			countedObj = RectLevelGenerator.generate(packed);

			if (countedObj != null)
			{
				rectArr = countedObj.getArray("rects");
				raysV.clear();
				raysH.clear();
				intersections.clear();
				
				createRectangles(rectArr);
				
				validLevel = true;
			}
		}
		
		PlayN.log().debug("generated rect " + packed);
		levelProduced(packed);
	}
		
	
	private void levelProduced(final long packed)
	{
		// Layout runs later on PlayN's loop, and loaded is set only at its end, so paint skips
		// drawing until then.
		PlayN.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				// set coordinates for rays
				view = new Rect(0, 0, rectSize * (raysV.size() - 1), rectSize * (raysH.size() - 1));
				view.moveCenter(screen.center());

				// update rays w.r.t. new co-ordinates
				for (int i = 0; i < raysV.size(); i ++)
				{
					raysV.get(i).setPos(i * rectSize + view.x1, view.y1);
				}
				for (int i = 0; i < raysH.size(); i ++)
				{
					raysH.get(i).setPos(view.x1, i * rectSize + view.y1);
				}
				
				// shuffle the rects using the level seed
				randomiseRects(Generator.unpackSeed(packed));
				
				// save the state as next to recognise the level perfect move
				updateNextIntersections();
				restoreRaysToNext();
				updateIntersections();
				saveRectsState();
				
				// init entities
				for (RectEntity r : rects)
				{
					r.init();
				}
				
				// init perfect states for animations
				isPerfect();
				
				// [ANIMATION] with a timer, do animations
				showEntities(false);
				TimerUtils.addTimeoutFunc(0.5f, new TimerUtils.TimerFunction() {
					public void end()
					{
						showEntities(true);
						
						// Both branches call startLevel once, through the callback that only the
						// last entity receives.
						if (Math.random() < 0.5)
						{
							popUpEntities(new Callback<Void>() {
							@Override
							public void onSuccess(Void result) {
								gameState.startLevel();
							}
							@Override
							public void onFailure(Throwable cause) {}
							});
						} else {
							dropInEntities(new Callback<Void>() {
							@Override
							public void onSuccess(Void result) {
								gameState.startLevel();
							}
							@Override
							public void onFailure(Throwable cause) {}
							});	
						}
						
						
					}		
				});
				
				// loading finished
				loaded = true;
			}
		});
	}
	
	private void showEntities(boolean show)
	{
		for (RectEntity p : rects)
		{
			p.show(show);
		}
	}
	
	private void popUpEntities(final Callback<Void> callback)
	{
		// Rect i starts at i*0.1 s and begins its perfect fade 0.6 s later. With 5 rects the last
		// starts at 0.4 s and carries the callback.
		for (int i = 0; i < rects.size(); i++)
		{
			if (i == rects.size() - 1)
			{
				rects.get(i).popUp(i * 0.1f, callback);
			} else {
				rects.get(i).popUp(i * 0.1f, null);
			}
			rects.get(i).fadeInPerfect(i * 0.1f + 0.6f, false);
		}
	}
	
	private void dropInEntities(final Callback<Void> callback)
	{
		for (int i = 0; i < rects.size(); i++)
		{
			if (i == rects.size() - 1)
			{
				rects.get(i).dropIn(i * 0.1f, callback);
			} else {
				rects.get(i).dropIn(i * 0.1f, null);
			}
			rects.get(i).fadeInPerfect(i * 0.1f + 0.6f, false);
		}
	}

	private void randomiseRects(long seed)
	{	
        updateIntersections();
		updateNextIntersections();
		
		for (RectEntity r : rects)
		{
			// Every rect uses the same seed for its ray moves.
			r.moveRaysRandom(seed);
		}
		
		// If the scramble leaves the level solved, a new seed is drawn from Random(seed), so a
		// given pack still reshuffles the same way.
		if (isPerfect())
		{
			Random pr = new Random(seed);
			randomiseRects(pr.nextInt());
		}

	}
	
	private boolean createRectangles(Json.Array rectArr)
	{
		rects.clear();
		
		int i, j;
		
		boolean ret = false;
		for (int ind = 0; ind < rectArr.length(); ind++)
		{
			Json.Object rectObj = rectArr.getObject(ind);
			Json.Array movableRaysObj = rectObj.getArray("move");
			
			// i and j give the rect's top-left cell. Its corners are the intersections at rays (i,
			// j) and (i+1, j+1).
			i = rectObj.getInt("i");
			j = rectObj.getInt("j");
			
			Intersection i0 = getIntersection(getRayV(i),     getRayH(j));
			Intersection i1 = getIntersection(getRayV(i + 1), getRayH(j + 1));

			RectEntity entity = new RectEntity(this, i0, i1); 
			
	        // An entry without exactly four movable values stops parsing and keeps the rects built
	        // so far. Both callers ignore the result.
	        if (movableRaysObj.length() != 4)
	        {
	        	ret = false;
	        	break;
	        } else {
	        	// The four values are given in order top, right, bottom, left. The bottom and left
	        	// amounts are negated, and the third argument is that side's index.
	        	entity.addMovableRay(getRayH(j), movableRaysObj.getInt(0), 0, movableRaysObj.getInt(0));
	        	entity.addMovableRay(getRayV(i + 1), movableRaysObj.getInt(1), 1, movableRaysObj.getInt(1));
	        	entity.addMovableRay(getRayH(j + 1), -movableRaysObj.getInt(2), 2, movableRaysObj.getInt(2));
	        	entity.addMovableRay(getRayV(i), -movableRaysObj.getInt(3), 3, movableRaysObj.getInt(3));         				        	
	        	ret = true;
	        }
		
			entity.setColor(rectObj.getInt("color"));
			
			rects.add(entity);  
		}
		return ret;
	}
	
	private Ray2 getRayH(int ind)
	{
		// Missing horizontal rays are added up to ind at y = i*rectSize. Asking for row 5 on an
		// empty list creates rows 0 to 5.
		if (ind >= raysH.size())
		{
			for (int i = raysH.size(); i <= ind; i++)
			{
				raysH.add(new Ray2(0, i * rectSize, 1, 0));
			}	
		}
		return raysH.get(ind);
	}
	private Ray2 getRayV(int ind)
	{
		if (ind >= raysV.size())
		{
			for (int i = raysV.size(); i <= ind; i++)
			{
				raysV.add(new Ray2(i * rectSize, 0, 0, 1));
			}	
		}
		return raysV.get(ind);
	}
	
	private Intersection getIntersection(Ray2 r1, Ray2 r2)
	{
		// The search compares by reference, ignores ray order and is linear in the number of
		// intersections.
		for (int i = 0; i < intersections.size(); i++)
		{
			if (((intersections.get(i).r1 == r1) && (intersections.get(i).r2 == r2)) || 
				((intersections.get(i).r1 == r2) && (intersections.get(i).r2 == r1)))
			{
				return intersections.get(i);
			}
		}
		
		Intersection newIntersection = new Intersection(r1, r2);
		intersections.add(newIntersection);
		
		return newIntersection;
	}
	
	
	private void initViewSize(float cols, float rows)
	{
		screen = getGameArea(cols, rows);
		
		// Example: a screen width of 300 over 3 columns gives rectSize 100, rectStep 50 and
		// rectMargin 3.125.
		rectSize = screen.w / cols;
		rectStep = rectSize / 2;
		rectMargin = rectStep / 16;
	}
	
	private void rectsFollowAnimation(final Callback<Void> callback)
	{
		List<RectEntity> lastRects = new ArrayList<RectEntity>(0);
		
		int totalRects = rects.size();
		int groups = 1;
		// Up to 3 rects form one group, 4 to 8 rects form two groups, and more than 8 form three.
		if (totalRects > 8)
		{
			groups = 3;
		} else if (totalRects > 3)
		{
			groups = 2;
		}
		
		// Example: 10 rects give 3 groups of 3 with 1 left over.
		int rectsInGroup = (int) Math.floor((totalRects - 1) / groups);
		int rectsLeftOver = totalRects - (rectsInGroup * groups);
		
		int rectInd = 0;
		int i, group;
		for (group = 0; group < groups; group++)
		{
			// Within a group each rect follows the next at i*0.3 s. The group's last rect joins
			// lastRects instead.
			for (i = 0; i < rectsInGroup; i++)
			{
				if (i == rectsInGroup - 1)
				{
					lastRects.add(rects.get(rectInd));
				} else {
					final RectEntity next = rects.get(rectInd + 1);
					rects.get(rectInd).followAnimation(i * 0.3f, next, null);
				}
				
				rectInd++;
			}
		}
		
		// With 10 rects this adds rect 9, after 2, 5 and 8 from the groups.
		for (i = totalRects - rectsLeftOver; i < totalRects; i++)
		{
			lastRects.add(rects.get(i));
		}
		
		for (i = 0; i < lastRects.size(); i++)
		{
			if (i == lastRects.size() - 1)
			{
				// The delays continue past the groups. For lastRects [2,5,8,9] they are 0.6, 0.9,
				// 1.2 and 1.5 s, and only rect 9 gets the callback.
				lastRects.get(i).followAnimation((i + rectsInGroup - 1) * 0.3f, null, callback);
			} else {
				final RectEntity next = lastRects.get(i + 1);
				lastRects.get(i).followAnimation((i + rectsInGroup - 1) * 0.3f, next, null);
			}
		}
	}
	
	
}
