/*
 * Runs a puzzle of triangles on a triangular grid. The grid is built from three families of
 * straight lines (horizontal, rising, falling), each cached by integer index, so triangles that
 * share a line or a crossing hold the same Ray2 and Intersection objects. A level is a packed
 * long: it is read from a level list, taken from a prefetched packCache, or generated from options
 * plus a seed. TriLevelGenerator turns it into triangle JSON, createTris builds the entities, and
 * levelProduced then centres, scrambles and animates them in on a later frame. Pointer handlers
 * highlight the triangle under the finger and move its rays on release, and isPerfect ANDs every
 * triangle's state.
 */
package com.lanrenex.core.game;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.entities.TriEntity;
import com.lanrenex.core.util.Intersection;
import com.lanrenex.core.util.Ray2;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.TriangleIntersection;
import com.lanrenex.core.util.Vec2;
import com.lanrenex.core.views.GameView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import playn.core.InternalTransform;
import playn.core.Json;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.Surface;
import playn.core.util.Callback;

public class TriGame extends Game {
	/**
	 * One cached Ray2 per grid line and index: raysR holds lines of slope √3, raysL slope −√3,
	 * raysH horizontal lines, filled lazily by the getRay methods below.
	 */
	HashMap<Integer,Ray2> raysR = new HashMap<>();
	HashMap<Integer,Ray2> raysL = new HashMap<>();
	HashMap<Integer,Ray2> raysH = new HashMap<>();
	/**
	 * Every crossing made through getIntersection, one per unordered ray pair; the update methods
	 * walk this list.
	 */
	private List<Intersection> intersections = new ArrayList<>(0);
	
	public List<TriEntity> tris = new ArrayList<>(0);
	
	/**
	 * Both sizes are replaced by initViewSize from the screen area; triStep ends up as a quarter
	 * of triSize.
	 */
	public float triSize = 200;
	public float triStep = 60;
	/**
	 * Union of all triangle bounds, moved to the screen centre in levelProduced; paint translates
	 * by its x1,y1 and pointer hits subtract them.
	 */
	public Rect boundingBox = new Rect(0,0,0,0);
	
	private Random prCache = new Random((long)(Math.random()*99999999));
	/**
	 * When set, the prefetched level is checked for solvability by random moves in checkLevel;
	 * cacheBotCheckIter counts those moves across frames.
	 */
	private boolean cacheBotCheck = false;
	private int cacheBotCheckIter = 0;
	private int generateIter;
	private Rect screen;
	private LevelOptions opCache;
	private TriEntity prevTouched;
	
	InternalTransform saveTransform = PlayN.graphics().ctx().createTransform();
	/**
	 * Set once every triangle is perfect; release then plays a press animation instead of the
	 * selection-out effect.
	 */
	private boolean gamePerfect = false;
	
	public TriGame(GameView parent, GameState state) {
		super(parent, state);
		// Sizes the grid for 3 columns and 4 rows of triangles.
		initViewSize(3, 4);
	}
	@Override
	public void reset() {
		raysH.clear();
		raysL.clear();
		raysR.clear();
		intersections.clear();
		tris.clear();
		gamePerfect = false;
	}
	@Override
	public void onPointerStart(Pointer.Event event) {
		// Hit test in grid coordinates, matching the translation used in paint; only the first
		// triangle that contains the point is selected.
		for (TriEntity t : tris) {
			if (t.contains(event.x()-boundingBox.x1,event.y()-boundingBox.y1)) {
				prevTouched = t;
				t.selected(true);
				Cell.systemFeature.vibrate();
				break;
			}
		}
	}
	@Override
	public void onPointerEnd(Pointer.Event event) {
		// While the bot plays, releases are ignored.
		if (!botActive) {
			// Triangles listed before the hit one are deselected; the loop breaks on the hit, so
			// later ones keep their state, and a release outside every triangle deselects them
			// all. Each release on a triangle counts one used move.
			for (TriEntity t : tris) {
				if (t.contains(event.x()-boundingBox.x1,event.y()-boundingBox.y1)) {
					t.moveRays(false);
					if (!gamePerfect) {
						t.selectedOut();
					} else {
						t.pressAnimation(0);
					}
					gameState.usedMovesLevel++;
					break;
				} else {
					t.selected(false);
				}
			}
		}
	}
	
	@Override
	public void onPointerDrag(Pointer.Event event) {
		// If the finger leaves every triangle, all highlights are cleared and prevTouched is
		// dropped, so re-entering one selects it afresh.
		boolean containsTouch = false;
		for (TriEntity t : tris) {
			if (t.contains(event.x()-boundingBox.x1,event.y()-boundingBox.y1)) {
				if (t != prevTouched) {
					if (prevTouched != null) prevTouched.selected(false);
					t.selected(true);
					prevTouched = t;
				}
				containsTouch = true;
			}
		}
		if (!containsTouch) {
			for (TriEntity t : tris) {
				t.selected(false);
			}
			prevTouched = null;
		}
	}
	@Override
	public String getLevelName() {
		return gameState.gameMode == GameState.GameMode.PUZZLE? "level.json": null;
	}
	@Override
	public boolean isPerfect() {
		// With no triangles the result is true.
		boolean result = true;
		for (TriEntity t : tris) {
			result &= t.isPerfect();
		}
		return result;
	}
	@Override
	public boolean moveEntity(int i) {
		return tris.get(i).moveRays(true);
	}
	@Override
	public int getEntitiesSize() {
		return tris.size();
	}
	@Override
	public void paint(Surface surface, float alpha) {		
		if (loaded) {
			surface.save();
			surface.translate(boundingBox.x1, boundingBox.y1);
			
			surface.setFillColor(0x33000000);
			for (TriEntity t : tris) {
				t.paintShadow(surface, alpha);
			}
			for (TriEntity t : tris) {
				t.paint(surface, alpha);
			}
			for (TriEntity t : tris) {
				t.paintMovables(surface);
			}
			
			surface.restore();	
		}
	}
	
	public void updateIntersections() {
		for (Intersection intersection : intersections) {
			intersection.update();
		}
	}
	
	public void updateNextIntersections() {
		for (Intersection intersection : intersections) {
			intersection.updateNext();
		}
	}
	
	public void updateTris() {
		for (TriEntity t : tris) {
			t.updatePoints();
		}
	}
	
	public void saveTrisState() {
		for (TriEntity t : tris) {
			t.saveState();
		}
	}
	
	/**
	 * Next positions of all crossings are computed first, so isValid sees the state a move would
	 * produce.
	 */
	public boolean trisValid() {
		updateNextIntersections();
		boolean result = true;
		for (TriEntity t : tris) {
			result &= t.isValid();
		}
		return result;
	}
	
	public void showLastInvalid() {
		for (TriEntity t : tris) {
			t.flashInvalid();
		}
	}
	
	public void clearAnimations() {
		parent.clearEasingTimers();
	}
	
	@Override
	public void loadLevel(Json.Array lvlArr, int level) {
		raysH.clear();
		raysL.clear();
		raysR.clear();
		intersections.clear();
		tris.clear();
		
		Generator.setGrid(3, 4);
		
		packed = 0;
		
		Json.Array triArr;
		if (lvlArr!=null) {
			// The level entry stores only the packed long; the triangles are regenerated from it.
			packed = lvlArr.getObject(level).getLong("pack");
			
			triArr = TriLevelGenerator.generate(packed).getArray("tris");
			
			raysH.clear();
			raysL.clear();
			raysR.clear();
			intersections.clear();
			
			createTris(triArr);
			levelProduced(packed);
		} else {
			long seed = 0;
			LevelOptions op = getLevelOptions(gameState.level,GameState.GameType.TRI);
			// Options are clamped to at most 12 triangles, difficulty 99 and movable option 2.
			if (op.count>=12) op.count = 12;
			if (op.difficulty>=99) op.difficulty = 99;
			if (op.movableOption>=2) op.movableOption = 2;
			// A level prefetched by generate() is used when present; otherwise one is generated
			// synchronously here.
			if (packCache!=0) {
				Json.Object levelObj = TriLevelGenerator.generate(packCache);
				if (levelObj!=null) {
					packed = packCache;
					triArr = levelObj.getArray("tris");
					createTris(triArr);
				}
				levelProduced(packCache);
			} else {
				levelGenerationThread(op);
			}
			initBot(op.count, op.difficulty, op.movableOption, seed);
		}
	}
	
	@Override
	public void generateInit(){
		cacheBotCheck = false;
		opCache = getLevelOptions(gameState.nextLevel,GameState.GameType.TRI);
		if (opCache.count>=12) opCache.count = 12;
		if (opCache.difficulty>=99) opCache.difficulty = 99;
		if (opCache.movableOption>=2) opCache.movableOption = 2;
		if (opCache.count<6) cacheBotCheck = true;
		
		packCache = 0;
		prCache = new Random((long)(Math.random()*99999999));
		
		Generator.setGrid(3, 4);
		generateIter = 0;
	}
	@Override
	public void generate() {
		// Once a level is cached, further calls only continue the solvability check if it is still
		// pending.
		if (packCache!=0) {
			if (cacheBotCheck) checkLevel();
		} else {
			boolean validLevel = false;
			
			raysH.clear();
			raysL.clear();
			raysR.clear();
			intersections.clear();
			tris.clear();
			
			int iterCount = 1000;
			
			long packTmp = 0;
			while (!validLevel) {
				// Work is spread over frames: once more than 10 ticks have passed since the update
				// began, about a thousand more attempts are allowed before returning with
				// packCache still 0, so the next call starts a fresh search.
				if ((int)(PlayN.tick())-Cell.updateStart>10) {
					if (iterCount--<0) return;
				}
				packTmp = TriLevelGenerator.pack(opCache.count, opCache.difficulty,opCache.movableOption,prCache.nextLong());
				
				Json.Object levelObj = TriLevelGenerator.generate(packTmp);
				if (levelObj!=null) {
					// For small levels the triangles are built and scrambled exactly as
					// levelProduced would, so checkLevel can try to solve the same position.
					if (cacheBotCheck) {
						cacheBotCheckIter = 0;
						Json.Array triArr = levelObj.getArray("tris");
						
						createTris(triArr);
						randomiseTris(Generator.unpackSeed(packTmp),10000);
						restoreRaysToNext();
						updateIntersections();
						updateTris();
						saveTrisState();
						for (TriEntity t : tris) {
							t.init();
						}
						isPerfect();
					}
					validLevel = true;
				}
				generateIter++;
			}
			// packCache becomes non-zero only after the generator has returned a level.
			packCache = packTmp;
			PlayN.log().debug("next level ready tri "+packCache+" iterations "+generateIter);
		}
	}
	
	public void fadeInPerfectEntities(boolean instant) {
		// perfect is true if any triangle is perfect and changed state; perfectAll only if every
		// triangle is perfect, which plays the finish sound and flashes all of them.
		boolean perfectAll = true;
		boolean perfect = false;
		for (TriEntity p : tris) {
			perfect |= p.perfectState & p.stateChanged;
			perfectAll &= p.perfectState;
		}
		if (perfectAll) {
			gamePerfect = true;
			SoundLoader.soundPlay("finish",true);
			for (TriEntity entity : tris) {
				entity.flashPerfect(0, instant);
			}
		} else {
			if (perfect) SoundLoader.soundPlay("success-low",true);
			for (TriEntity entity : tris) {
				entity.fadeInPerfect(0.3f, instant);
			}
		}
	}
	
	/**
	 * Applies restoreToNext to every cached ray of all three families.
	 */
	public void restoreRaysToNext() {
		Iterator<Map.Entry<Integer, Ray2>> it = raysR.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Ray2> pairs = it.next();
			pairs.getValue().restoreToNext();
		}
		it = raysL.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Ray2> pairs = it.next();
			pairs.getValue().restoreToNext();
		}
		it = raysH.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Ray2> pairs = it.next();
			pairs.getValue().restoreToNext();
		}
	}
	
	@Override
	public void endAnimation(final Callback<Void> callback) {
		rectsFollowAnimation(new Callback<Void>() {
			@Override public void onFailure(Throwable err) {}
			@Override
			public void onSuccess(Void result) {
				TimerUtils.addTimeoutFunc(0.5f, new TimerUtils.TimerFunction() {
					@Override
					public void end() {
						callback.onSuccess(null);
					}
				});
			}
		});
	}
	
	private void checkLevel() {
		// Makes quick random moves until all triangles are perfect, with the same per-frame budget
		// as generate. After more than 10000 moves in total, the level is discarded by zeroing
		// packCache and generateIter, so the next generate() call searches again.
		boolean solved = false;
		
		int iterCount = 1000;
		while (!solved) {
			if ((int)(PlayN.tick())-Cell.updateStart>10) {
				if (iterCount--<0) return;
			}
			int i = (int) (Math.random()*getEntitiesSize());
			tris.get(i).moveQuick();
			solved = isPerfect();
			if (cacheBotCheckIter>10000) {
				PlayN.log().debug("Invalid level");
				packCache = 0;
				generateIter = 0;
				return;
			}
			cacheBotCheckIter++;
		}
		PlayN.log().debug("Valid level, iterations "+cacheBotCheckIter);
		cacheBotCheck = false;
	}
	
	private void levelGenerationThread(final LevelOptions op){
		// Loops until the generator returns a level; the chosen seed is kept in gameState.seed.
		boolean validLevel = false;
		
		
		while (!validLevel) {
			gameState.seed = prCache.nextLong();
			packed = TriLevelGenerator.pack(op.count,op.difficulty,op.movableOption,gameState.seed);
			Json.Object levelObj = TriLevelGenerator.generate(packed);
			if (levelObj!=null) {
				Json.Array triArr = levelObj.getArray("tris");
				raysH.clear();
				raysL.clear();
				raysR.clear();
				intersections.clear();
				createTris(triArr);
				validLevel = true;
			}
		}
		
		PlayN.log().debug("generated tri "+packed);
		levelProduced(packed);
	}
	
	private void levelProduced(final long packed) {
		// Deferred with invokeLater so the layout runs on a later frame; tris.get(0) requires at
		// least one triangle.
		PlayN.invokeLater(new Runnable(){
			public void run() {
				boundingBox = tris.get(0).getBoundingBox();
				for (TriEntity t : tris) boundingBox.expand(t.getBoundingBox());
				
				// The screen centre is shifted by the box origin before moveCenter, so the box
				// keeps its own coordinate frame while its offset centres the grid.
				Vec2 center = screen.center();
				
				center.x -= boundingBox.x1;
				center.y -= boundingBox.y1;
				boundingBox.moveCenter(center);
				
				// Scrambling uses the seed stored in the pack, so the same level always starts
				// from the same position. If every round stays solved, nothing is shown and loaded
				// stays false.
				if (randomiseTris(Generator.unpackSeed(packed),10000)) {
					restoreRaysToNext();
					updateIntersections();
					updateTris();
					saveTrisState();
					
					for (TriEntity t : tris) t.init();
					isPerfect();
					
					// Triangles are hidden, then shown 0.5 s later with a pop-up or drop-in picked
					// at random; the level starts only when the last triangle's animation calls
					// back.
					showEntities(false);
					TimerUtils.addTimeoutFunc(0.5f, new TimerUtils.TimerFunction() {
						@Override
						public void end() {
							showEntities(true);
							if (Math.random()<0.5) {
								popUpEntities(new Callback<Void>(){
									@Override public void onFailure(Throwable err) {}
									@Override public void onSuccess(Void result) {
										gameState.startLevel();
									}
								});
							} else {
								dropInEntities(new Callback<Void>(){
									@Override public void onFailure(Throwable err) {}
									@Override public void onSuccess(Void result) {
										gameState.startLevel();
									}
								});
							}
						}
					});
					
					loaded = true;
				}
			}
		});
	}
	private void showEntities(boolean show) {
		for (TriEntity p : tris) {
			p.show(show);
		}
	}
	/**
	 * Each triangle starts 0.1 s after the previous one and only the last passes the callback; its
	 * perfect fade starts 0.6 s after its pop. With 5 triangles the last pops at 0.4 s and fades
	 * at 1.0 s.
	 */
	private void popUpEntities(Callback<Void> callback) {
		for (int i=0;i<tris.size();i++) {
			if (i==tris.size()-1) {
				tris.get(i).popUp(i*0.1f,callback);
			} else {
				tris.get(i).popUp(i*0.1f,null);
			}
			tris.get(i).fadeInPerfect(i*0.1f+0.6f, false);
		}
	}
	
	private void dropInEntities(Callback<Void> callback) {
		for (int i=0;i<tris.size();i++) {
			if (i==tris.size()-1) {
				tris.get(i).dropIn(i*0.1f,callback);
			} else {
				tris.get(i).dropIn(i*0.1f,null);
			}
			tris.get(i).fadeInPerfect(i*0.1f+0.6f, false);
		}
	}
	
	/**
	 * Each round refreshes all crossings, then moves every triangle's rays randomly from a Random
	 * seeded with seed. It returns true as soon as the grid is not solved, or false after count
	 * rounds that all stay solved.
	 */
	private boolean randomiseTris(long seed, int count){
		Random pr = new Random(seed);
		while (count>0) {
			updateIntersections();
			updateNextIntersections();
			for (TriEntity t : tris) {
				t.moveRaysRandom(pr.nextInt());
			}
			if (!isPerfect()) return true;
			count--;
		}
		return false;
	}
	
	private void createTris(Json.Array triArr) {
		for (int k = 0; k < triArr.length(); k++) {
			TriEntity tri;
			Json.Object triObj = triArr.getObject(k);
			
			Json.Array movableRaysObj = triObj.getArray("move");
			
			int i = triObj.getInt("i");
			int j = triObj.getInt("j");
			int color = triObj.getInt("color");
			
			// Even i+j is an upward triangle: corners from line L (i+j)/2, line R (i-j)/2 and
			// horizontal j+1; i=2, j=0 gives L1, R1, H1. Odd i+j uses L (i+j+1)/2, R (i-j-1)/2 and
			// H j; i=1, j=0 gives L1, R0, H0.
			if ((i+j)%2==0) {
				Intersection i1 = getIntersection(getRayL((((j+i)/2))),getRayR((((i-j)/2))));
				Intersection i2 = getIntersection(getRayR((((i-j)/2))),getRayH(j+1));
				Intersection i3 = getIntersection(getRayH(j+1),getRayL((((j+i)/2))));
				
				// Each TriangleIntersection pairs a side's two rays with the next parallel line
				// beyond the opposite corner, giving the two points where that line cuts them.
				TriangleIntersection ti1 = getTriangleIntersection(getRayL((((j+i)/2))),getRayR((((i-j)/2))),getRayH(j));
				TriangleIntersection ti2 = getTriangleIntersection(getRayR((((i-j)/2))),getRayH(j+1),getRayL((((j+i)/2))+1));
				TriangleIntersection ti3 = getTriangleIntersection(getRayH(j+1),getRayL((((j+i)/2))),getRayR((((i-j)/2))-1));
				
				tri = new TriEntity(this,i1,i2,i3,ti1,ti2,ti3,true);
				tri.addMovableRay(getRayR((((i-j)/2))),movableRaysObj.getInt(0),0,movableRaysObj.getInt(0),1);
				tri.addMovableRay(getRayH(j+1),movableRaysObj.getInt(1),1,movableRaysObj.getInt(1),1);
				tri.addMovableRay(getRayL((((j+i)/2))),movableRaysObj.getInt(2),2,movableRaysObj.getInt(2),1);
			} else {
				Intersection i1 = getIntersection(getRayL((((j+i+1)/2))),getRayR((((i-j-1)/2))));
				Intersection i2 = getIntersection(getRayR((((i-j-1)/2))),getRayH(j));
				Intersection i3 = getIntersection(getRayH(j),getRayL((((j+i+1)/2))));
				
				TriangleIntersection ti1 = getTriangleIntersection(getRayL((((j+i+1)/2))),getRayR((((i-j-1)/2))),getRayH(j+1));
				TriangleIntersection ti2 = getTriangleIntersection(getRayR((((i-j-1)/2))),getRayH(j),getRayL((((j+i+1)/2)-1)));
				TriangleIntersection ti3 = getTriangleIntersection(getRayH(j),getRayL((((j+i+1)/2))),getRayR((((i-j-1)/2)+1)));
				
				tri = new TriEntity(this,i1,i2,i3,ti1,ti2,ti3,false);
				// Downward triangles add the same three movable rays with negated offsets and
				// direction −1.
				tri.addMovableRay(getRayR((((i-j-1)/2))),-movableRaysObj.getInt(0),0,movableRaysObj.getInt(0),-1);
				tri.addMovableRay(getRayH(j),-movableRaysObj.getInt(1),1,movableRaysObj.getInt(1),-1);
				tri.addMovableRay(getRayL((((j+i+1)/2))),-movableRaysObj.getInt(2),2,movableRaysObj.getInt(2),-1);	
			}
			
			tri.initBorder((i+j)%2==0);
			tri.setColor(color);
			tris.add(tri);
		}
	}
	
	private TriangleIntersection getTriangleIntersection(Ray2 r1,Ray2 r2,Ray2 sectionR){
		if (sectionR!=null) {
			return new TriangleIntersection(getIntersection(r1,sectionR),getIntersection(r2,sectionR));
		}
		return null;
	}
	
	/**
	 * Linear search that matches a pair in either order, so each pair of rays has exactly one
	 * shared Intersection.
	 */
	private Intersection getIntersection(Ray2 r1,Ray2 r2) {
		for (int i=0;i<intersections.size();i++) {
			if ((intersections.get(i).r1==r1&&intersections.get(i).r2==r2)||(intersections.get(i).r1==r2&&intersections.get(i).r2==r1)){
				return intersections.get(i);	
			}
		}
		Intersection newIntersection = new Intersection(r1,r2);
		intersections.add(newIntersection);
		return newIntersection;
	}
	
	private Ray2 getRayH(int ind) {
		if (!raysH.containsKey(ind)) {
			float triHeight = (float) (Math.sqrt(triSize*triSize*3)/2);
			raysH.put(ind,new Ray2(0,ind*triHeight,-1,0));
		}
		return raysH.get(ind);
	}
	/**
	 * Line ind of this family passes through (ind × triSize, 0) with direction (1, √3), i.e. at
	 * 60°.
	 */
	private Ray2 getRayR(int ind) {
		if (!raysR.containsKey(ind)) {
			raysR.put(ind,new Ray2(ind*triSize,0,1,(float)Math.sqrt(3)));
		}
		return raysR.get(ind);
	}
	/**
	 * Same as the R family but with direction (1, −√3), mirroring it.
	 */
	private Ray2 getRayL(int ind) {
		if (!raysL.containsKey(ind)) {
			raysL.put(ind,new Ray2(ind*triSize,0,1,-(float)Math.sqrt(3)));
		}
		return raysL.get(ind);
	}
	
	private void initViewSize(float cols,float rows) {
		screen = getGameArea(cols,rows);
		
		// Width sets the triangle side first (3 columns give w/2); if 4 rows of that height
		// overflow, height decides instead. For w=h=600: side 300, 4×259.8 > 600, so height 150
		// and side round(173.2)=173.
		triSize = Math.round(screen.w/(cols-1));
		float triHeight = (float) (Math.sqrt(3)/2*triSize);
		if ((triHeight*rows) > screen.h) {
			triHeight = screen.h/rows;
			triSize = Math.round(2*triHeight/Math.sqrt(3));
		}
		triStep = triSize/4f;
	}
	
	private void rectsFollowAnimation(Callback<Void> callback) {
		List<TriEntity> lastTris = new ArrayList<>(0);
		
		int totalTris = tris.size();
		// More than 8 triangles make 3 chains, 4 to 8 make 2, otherwise one.
		int groups = 1;
		if (totalTris>8) groups = 3;
		else if (totalTris>3) groups = 2;
		
		// Within each group, triangles follow the next one at 0.3 s steps. The group's last
		// triangle, plus the leftovers, form a final chain that starts at (trisInGroup−1)×0.3 s
		// and alone carries the callback. For 10 triangles, 3 per group, the final chain is
		// 2,5,8,9 at 0.6, 0.9, 1.2 and 1.5 s.
		int trisInGroup = (int)Math.floor((totalTris-1)/groups);
		int trisLeftOver = totalTris-trisInGroup*groups;
		TriEntity next;
		int triInd = 0;
		for (int a=0;a<groups;a++) {
			for (int i=0;i<trisInGroup;i++) {
				if (i==trisInGroup-1) {
					lastTris.add(tris.get(triInd));
				} else {
					next = tris.get(triInd+1);
					tris.get(triInd).followAnimation(i*0.3f, next, null);
				}
				triInd++;
			}
		}
		for (int i=totalTris-trisLeftOver;i<totalTris;i++) {
			lastTris.add(tris.get(i));
		}
		for (int i=0;i<lastTris.size();i++) {
			if (i==lastTris.size()-1) {
				lastTris.get(i).followAnimation((i+trisInGroup-1)*0.3f, null, callback);
			} else {
				next = lastTris.get(i+1);
				lastTris.get(i).followAnimation((i+trisInGroup-1)*0.3f, next, null);
			}
		}
	}
}
