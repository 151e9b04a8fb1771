/*
 * Runs the pie puzzle, a ring of pie slices whose edge rays sit on circle points shared between
 * neighbours. Each level is built from one packed long that PieLevelGenerator decodes. loadLevel
 * takes that number from level JSON, from a seed already found by generateInit and repeated
 * generate calls, or from a search run on the spot. createPies turns the decoded JSON into
 * PieEntity objects, and levelProduced scrambles, hides and animates them on a later frame before
 * starting the level. Pointer handlers select the slice under the finger and call moveRays on
 * release, and paint draws in layered passes.
 */
package com.lanrenex.core.game;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.entities.PieEntity;
import com.lanrenex.core.util.CirclePoint;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.Vec2;
import com.lanrenex.core.views.GameView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import playn.core.Json;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.Surface;
import playn.core.util.Callback;

public class PieGame extends Game {
	
	/**
	 * Ring points indexed by position and created on demand by getCirclePoint; neighbouring pies
	 * receive the same CirclePoint object for the edge they share.
	 */
	private List<CirclePoint> points = new ArrayList<CirclePoint>(0);
	public List<PieEntity> pies = new ArrayList<PieEntity>(0);
	
	/**
	 * Set in the constructor to the game area's width divided by 2.5; ring points are placed at
	 * 1.2 times this radius.
	 */
	public float pieRadius = 0;
	public float pieStep = (float) (Math.PI*2/20);
	/**
	 * Angle between adjacent ring positions, 2π divided by the pie count of the last createPies
	 * call; 6 pies give π/3.
	 */
	public float pieAngle = 0;
	
	/**
	 * Supplies candidate seeds to both the on-the-spot search and the incremental generate();
	 * generateInit replaces it with a freshly seeded one.
	 */
	private Random prCache = new Random((long)(Math.random()*99999999));
	/**
	 * Pie last selected by a touch start or drag, so a drag changes the selection only when the
	 * finger crosses into a different pie.
	 */
	private PieEntity prevTouched;
	/**
	 * Set by fadeInPerfectEntities once every pie is perfect; onPointerEnd then plays
	 * pressAnimation instead of selectedOut, and reset clears it.
	 */
	private boolean gamePerfect = false;
	
	private Rect screen = getGameArea(3, 4);
	
	private LevelOptions opCache;
	private int generateIter;
	
	
	public PieGame (GameView parent, GameState state) {
		super(parent, state);
		
		pieRadius = screen.w/2.5f;
	}
	@Override
	public void reset() {
		points.clear();
		pies.clear();
		gamePerfect = false;
	}
	@Override
	public void onPointerStart(Pointer.Event event) {
		// Only the first pie containing the point is selected, with one vibration per hit.
		for(PieEntity piece : pies) {
			if (piece.contains(event.x(), event.y())) {
				prevTouched = piece;
				piece.selected(true);
				
				Cell.systemFeature.vibrate();
				return;
			}
		}
	}
	@Override
	public void onPointerEnd(Pointer.Event event) {
		// Releases are ignored while the bot plays, so they neither move rays nor add to
		// usedMovesLevel.
		if (botActive) return;
		// Pies before the one under the finger are deselected; the first pie containing the point
		// gets the move and the loop stops there.
		for(PieEntity piece : pies) {
			if (piece.contains(event.x(), event.y())) {
				piece.moveRays(false);
				if (!gamePerfect) {
					piece.selectedOut();
				} else {
					piece.pressAnimation(0);
				}
				gameState.usedMovesLevel++;
				return;
			}
			piece.selected(false);
		}
	}
	@Override
	public void onPointerDrag(Pointer.Event event) {
		boolean containsTouch = false;
		for(PieEntity piece : pies) {
			if (piece.contains(event.x(), event.y())) {
				if (piece != prevTouched) {
					if (prevTouched != null) prevTouched.selected(false);
					piece.selected(true);
					prevTouched = piece;
				}
				
				containsTouch = true;
			}
		}
		// With the finger over no pie, every selection is cleared and prevTouched reset, so
		// re-entering a pie selects it again.
		if (!containsTouch) {
			for(PieEntity piece : pies) piece.selected(false);
			prevTouched = null;
		}
	}
	
	@Override
	public String getLevelName() {
		if (gameState.gameMode == GameState.GameMode.PUZZLE)
			return "level.json";
		return null;
	}
	@Override
	public boolean isPerfect() {
		boolean result = true;
		// Every pie's isPerfect runs with no early exit; an empty list gives true.
		for(PieEntity p : pies) if (!p.isPerfect()) result = false;
		return result;
	}
	@Override
	public boolean moveEntity(int i) {
		return pies.get(i).moveRays(true);
	}
	@Override
	public int getEntitiesSize() {
		return pies.size();
	}
	@Override
	public void paint(Surface surface, float alpha) {
		// Nothing is drawn until levelProduced's deferred task has set loaded.
		if (!loaded) return;
		
		// Separate full passes keep every shadow beneath all pie bodies and every movable ray
		// above them.
		for(PieEntity p : pies) p.paintShadow(surface, alpha);
		for(PieEntity p : pies) p.paint(surface, alpha);
		for(PieEntity p : pies) p.paintMovables(surface, alpha);
	}
	public void savePiesState() {
		for(PieEntity p : pies) p.saveState();
	}
	@Override
	public void loadLevel(Json.Array lvlArr, int level) {
		points.clear();
		pies.clear();
		Generator.setGrid(3, 4);
		
		Json.Array pieArr = null;
		
		// A stored level holds only its packed value under "pack"; the pie layout is decoded from
		// that number by PieLevelGenerator.generate.
		if (lvlArr != null) {
			packed = lvlArr.getObject(level).getLong("pack");
			pieArr = PieLevelGenerator.generate(packed).getArray("pies");
			
			points.clear();
			createPies(pieArr);
			
			levelProduced(packed);
		} else {
			long seed = 0;
			LevelOptions op = getLevelOptions(gameState.level, GameState.GameType.PIE);
			// Clamped to at most 6 pies, difficulty 99 and movable option 2, the same limits
			// generateInit applies to the precomputed level.
			if (op.count >= 6) op.count = 6;
			if (op.difficulty >= 99) op.difficulty = 99;
			if (op.movableOption >= 2) op.movableOption = 2;
			
			// A non-zero packCache means generate() already found an accepted seed; otherwise the
			// search runs here on the calling thread.
			if (packCache != 0) {
				Json.Object levelObj = PieLevelGenerator.generate(packCache);
				if (levelObj != null) {
					packed = packCache;
					pieArr = levelObj.getArray("pies");
					
					createPies(pieArr);
				}
				if (pieArr != null) levelProduced(packCache);
			} else {
				levelGenerationThread(op);
			}
			
			initBot(op.count, op.difficulty, op.movableOption, seed);
		}
	}
	@Override
	public void generateInit() {
		opCache = getLevelOptions(gameState.nextLevel, GameState.GameType.PIE);
		
		if (opCache.count >= 6) opCache.count = 6;
		if (opCache.difficulty >= 99) opCache.difficulty = 99;
		if (opCache.movableOption >= 2) opCache.movableOption = 2;
		
		packCache = 0;
		prCache = new Random((long)(Math.random()*99999999));
		Generator.setGrid(3, 4);
		
		
		generateIter = 0;
	}
	@Override
	public void generate() {
		// The next level is already found; later calls do nothing until generateInit sets
		// packCache back to 0.
		if (packCache != 0) return;
		
		long packTmp = 0;
		boolean validLevel = false;
		
		int iterCount = 1000;
		while(!validLevel) {
			// Once more than 10 ticks have passed since Cell.updateStart, each attempt uses up the
			// budget of 1000. When it runs out, the method returns with packCache still 0, and the
			// next call resumes the search.
			if (PlayN.tick() - Cell.updateStart > 10) {
				if (iterCount-- < 0) return;
			}
			
			packTmp = PieLevelGenerator.pack(opCache.count, opCache.difficulty, opCache.movableOption, prCache.nextLong());
			// A pack is accepted only when generate returns non-null, meaning every movable edge
			// meets a matching edge on its neighbour.
			if (PieLevelGenerator.generate(packTmp) != null) validLevel = true;
			generateIter ++;
		}
		
		PlayN.log().debug("next level ready pie "+packTmp+", iterations "+generateIter);
		packCache = packTmp;
	}
    public void fadeInPerfectEntities(boolean instant) {
    	boolean perfectAll = true;
    	boolean perfect = false;
    	for(PieEntity p : pies) {
    		// perfect becomes true if any pie is perfect and has changed state, which plays the
    		// lower success sound; perfectAll needs every pie perfect.
    		perfect |= p.perfectState & p.stateChanged;
    		perfectAll &= p.perfectState;
    	}
    	if (perfectAll) {
    		SoundLoader.soundPlay("finish", true);
    		gamePerfect = true;
    		for(PieEntity entity : pies) entity.flashPerfect(0, instant);
    	} else {
    		if (perfect) SoundLoader.soundPlay("success-low", true);
    		
	    	for(PieEntity entity : pies) entity.fadeInPerfect(0.3f, instant);
    	}
    }
	public void clearAnimations() {
		parent.clearEasingTimers();
	}
	public void restoreRaysToNext() {
		for(CirclePoint p : points) p.restoreToNext();
	}
	public boolean piesValid() {
		boolean result = true;
		// &= lets every pie's isValid run; an empty list counts as valid.
		for(PieEntity p : pies) result &= p.isValid();
		return result;
	}
	public void showLastInvalid() {
		for(PieEntity p : pies) p.flashInvalid();
	}
	@Override
	public void endAnimation(Callback<Void> callback) {
		callback.onSuccess(null);
	}
	
	private void showEntities(boolean show) {
		for(PieEntity p : pies) p.show(show);
	}
	private void popUpEntities(final Callback<Void> callback) {
		for(int i = 0; i < pies.size(); i++) {
			// Starts are staggered by 0.1 per index, and only the last pie, the one that starts
			// latest, carries the callback, so with no pies it is never called. Each pie's perfect
			// highlight fades in 0.6 after its own start.
			if (i == pies.size()-1) pies.get(i).popUp(i*0.1f, callback);
			else pies.get(i).popUp(i*0.1f, null);
			
			pies.get(i).fadeInPerfect(i*0.1f+0.6f, false);
		}
	}
	private void dropInEntities(final Callback<Void> callback) {
		for(int i = 0; i < pies.size(); i++) {
			if (i == pies.size()-1) pies.get(i).dropIn(i*0.1f, callback);
			else pies.get(i).dropIn(i*0.1f, null);
			
			pies.get(i).fadeInPerfect(i*0.1f+0.6f, false);
		}
	}
	
	/**
	 * Runs synchronously, drawing seeds until generate accepts one; gameState.seed is overwritten
	 * on every attempt, so afterwards it holds the accepted seed.
	 */
	private void levelGenerationThread(LevelOptions op) {
		Json.Object levelObj = null;
		Json.Array pieArr = null;
		boolean validLevel = false;
		
		while(!validLevel) {
			gameState.seed = prCache.nextLong();
			packed = Generator.pack(op.count, op.difficulty, op.movableOption, gameState.seed);
			levelObj = PieLevelGenerator.generate(packed);
			if (levelObj != null) {
				pieArr = levelObj.getArray("pies");
				
				// Points are cleared before building, so the ring is rebuilt for the accepted pie
				// count.
				points.clear();
				createPies(pieArr);
				
				validLevel = true;
			}
		}
		
		PlayN.log().debug("generated pie "+packed);
		levelProduced(packed);
	}
	private void levelProduced(final long packed) {
		// Deferred to a later PlayN frame, so scrambling, state saving and the entry animation
		// happen on the game loop after loadLevel returns.
		PlayN.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Rays are scrambled from the seed packed into the level and restored before
				// savePiesState records them and initPies runs.
				randomisePies(Generator.unpackSeed(packed));
				restoreRaysToNext();
				
				savePiesState();
				initPies();
				isPerfect();
				
				// Pies stay hidden for 0.5 before one of two entry animations, chosen by coin
				// flip, plays; its callback starts the level.
				showEntities(false);
				TimerUtils.addTimeoutFunc(0.5f, new TimerUtils.TimerFunction() {
					@Override
					public void end() {
						showEntities(true);
						if (Math.random() < 0.5) {
							popUpEntities(new Callback<Void>() {
								public void onSuccess (Void result) {
									gameState.startLevel();
								}
								public void onFailure (Throwable cause) {}
							});
						} else {
							dropInEntities(new Callback<Void>() {
								public void onSuccess (Void result) {
									gameState.startLevel();
								}
								public void onFailure (Throwable cause) {}
							});
						}
					}
				});
				
				// Set immediately rather than after the timeout, so paint runs while the pies are
				// still hidden.
				loaded = true;
			}
		});
	}
	private void initPies() {
		for(PieEntity p : pies) p.init();
	}
	private void randomisePies(long seed) {
		for(PieEntity p : pies) p.moveRaysRandom(seed);
		
		// A scramble that leaves every pie perfect is redone with a seed drawn from the old one,
		// repeating until the start is unsolved.
		if (isPerfect()) {
			Random pr = new Random(seed);
			randomisePies(pr.nextInt());
		}
	}
	private boolean createPies(Json.Array pieArr) {
		PieEntity entity;
		Vec2 offset = screen.center();
		
		pieAngle = (float)(Math.PI*2/pieArr.length());
		for(int pieIndex = 0; pieIndex < pieArr.length(); pieIndex++) {
			Json.Object pieObj = pieArr.getObject(pieIndex);
			Json.Array movableRaysObj = pieObj.getArray("move");
			
			int pointIndex = pieObj.getInt("i");
			// A pie at position i spans points i and i+1, wrapping at the end: with 4 pies,
			// position 3 uses points 3 and 0, and it shares point 0 with the pie at position 0.
			int nextPointIndex = (pointIndex+1)%pieArr.length();
			CirclePoint p1 = getCirclePoint(pointIndex, pieAngle);
			CirclePoint p2 = getCirclePoint(nextPointIndex, pieAngle);
			
			entity = new PieEntity(this, p1, p2);
			
			// A "move" entry without exactly two values ends creation with false, and pies added
			// so far stay in the list.
			if (movableRaysObj.length() != 2) return false;
			
			// The edge on p1 passes the negated move value as its second argument, while the edge
			// on p2 passes it unchanged; the last argument is the raw value for both.
			entity.addMovableRay(p1, -movableRaysObj.getInt(0), 0, movableRaysObj.getInt(0));
			entity.addMovableRay(p2, movableRaysObj.getInt(1), 1, movableRaysObj.getInt(1));
			
			entity.setColor(pieObj.getInt("color"));
			
			entity.setOffset(offset);
			
			pies.add(entity);
		}
		
		return true;
	}
	private CirclePoint getCirclePoint(int ind, float angle) {
		// Appends points up to ind, each at i*angle and radius 1.2*pieRadius. With angle π/2,
		// asking for index 3 on an empty list creates four points, the last at 3π/2.
		if (ind >= points.size()) {
			for(int i = points.size(); i <= ind; i++) {
				points.add(new CirclePoint(i*angle, pieRadius*1.2f));
			}
		}
		return points.get(ind);
	}
	private void pieFollowAnimation(final Callback<Void> callback) {
		List<PieEntity> lastPies = new ArrayList<PieEntity>(0);
		int totalPies = pies.size();
		int groups = 1;
		
		if (totalPies > 8) groups = 3;
		else if (totalPies > 3) groups = 2;
		
		int piesInGroup = (int)Math.floor((totalPies-1)/groups);
		int piesLeftOver = totalPies - piesInGroup*groups;
		
		int pieInd = 0;
		for(int group = 0; group < groups; group++) {
			for(int i = 0; i < piesInGroup; i++) {
				if (i == piesInGroup-1) {
					lastPies.add(pies.get(pieInd));
				} else {
					PieEntity next = pies.get(pieInd+1);
					pies.get(pieInd).followAnimation(i*0.3f, next, null);
				}
				pieInd++;
			}
		}
		
		for(int i = totalPies - piesLeftOver; i < totalPies; i++) lastPies.add(pies.get(i));
		
		for(int i = 0; i < lastPies.size(); i++) {
			if (i == lastPies.size()-1) {
				lastPies.get(i).followAnimation((i+piesInGroup-1)*0.3f, null, callback);
			} else {
				PieEntity next = lastPies.get(i+1);
				lastPies.get(i).followAnimation((i+piesInGroup-1)*0.3f, next, null);
			}
		}
		
	}
}
