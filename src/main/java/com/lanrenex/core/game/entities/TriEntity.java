/*
 * Models one playable triangle whose three corners are intersections of rays, each corner
 * optionally cut off by a pair of secondary intersection points, giving up to six drawn vertices.
 * updatePoints fills xys from the current points, and updateSegments measures the side and corner
 * segments from the next points. isValid and isPerfect judge a trial layout from those
 * measurements. moveRays and moveQuick shift the entity's movable rays by one step, roll back any
 * move that makes the game's triangles invalid, then snap or animate the accepted rays.
 * paintShadow must run before paint and paintMovables each frame, because it computes the
 * interpolated vertices those two draw.
 */
package com.lanrenex.core.game.entities;

import com.lanrenex.core.View;
import com.lanrenex.core.game.TriGame;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.Intersection;
import com.lanrenex.core.util.Ray2;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.TriangleIntersection;
import com.lanrenex.core.util.Vec2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import playn.core.InternalTransform;
import playn.core.PlayN;
import playn.core.Surface;

/**
 * Keeps two copies of its geometry: the current points (ps, sps) used for drawing, and the next
 * points (psNext, spsNext) used to test a trial move before it is accepted.
 */
public class TriEntity extends Entity {

	
	/**
	 * A ray that borders this triangle and can be stepped by dir times the game's step size; id
	 * picks which side its handle is drawn on.
	 */
	private class Movable {
		public float dir = 0.0f;
		public Ray2 ray;
		public int id;
		public int color;
		
		public Vec2 offset;
		/**
		 * positive above zero gives opaque white, anything else opaque black; even flips the
		 * handle's offset direction.
		 */
		public Movable(Ray2 ray,float dir,int id,int positive,int even) {
			super();
			this.ray = ray;
			this.dir = dir;
			this.id = id;
			
			if(positive > 0){
				this.color = 0xFFFFFFFF;
			}else {
				this.color = 0xFF000000;
			}
			this.offset = new Vec2(0,0);
			// For example, id 0 with even = 1 gives (-1.732, 1), normalized to about (-0.866,
			// 0.5), pointing the handle away from that side.
			switch (id) {
			case 0:
				offset = new Vec2(-(float)Math.sqrt(3)*even,even);
				break;
			case 1:
				offset = new Vec2(0,-even);
				break;
			case 2:
				offset = new Vec2((float)Math.sqrt(3)*even,even);
				break;

			default:
				break;
			}
			offset.normalizeLocal();
		}
		
		
	}
	
	private TriGame game;
	/**
	 * Set to 1 for even triangles and -1 for odd ones, then handed to the base class through
	 * getRotIndex.
	 */
	private int rotIndex;
	
	
	
	private List<Movable> movableRays = new ArrayList<Movable>(0);
	/**
	 * Corner points in order 0, 1, 2, while sps holds two cut points per corner slot, at indices
	 * 0-1, 2-3 and 4-5.
	 */
	private List<Vec2> ps = new ArrayList<Vec2>(0);
	private List<Vec2> sps = new ArrayList<Vec2>(0);
	
	private List<Vec2> psNext = new ArrayList<Vec2>(0);
	private List<Vec2> spsNext = new ArrayList<Vec2>(0);

	private int invalidSegment;
	
	/**
	 * Six vertices (x, y pairs) in drawing order: corner at point 1, corner at point 2, corner at
	 * point 0, each as two points.
	 */
	private float[] xys;
	/**
	 * Vertex snapshot from the last saveState; paintShadow blends from it toward xys.
	 */
	private float[] xysPrev;
	/**
	 * Four triangles: three corner triangles (0,1,2), (2,3,4), (4,5,0) and the inner triangle
	 * (0,2,4).
	 */
	private int[] indices;
	
	/**
	 * Even slots hold subSqrtLength of each cut-off corner and odd slots the sides between
	 * corners, all measured from the next points.
	 */
	private float[] segments = new float[6];
	private float[] xysMargin = new float[12];
	private float margin;
	
	/**
	 * Average of the six next-state vertices; a corner that is not cut counts twice.
	 */
	private Vec2 center = new Vec2(0,0);
	
	private float sideSizeSqrt;
	private float minSegmentSizeSqrt;
	
	/**
	 * A null TriangleIntersection means that corner is not cut, so its corner point is stored
	 * twice as the cut pair.
	 */
	public TriEntity(TriGame game,Intersection i1,Intersection i2,Intersection i3,
			TriangleIntersection si1,TriangleIntersection si2,TriangleIntersection si3,boolean even) {
		super();
		this.game=game;
		if (even){
			rotIndex = 1;
		}
		else {
			rotIndex = -1;
		}
		psNext.add(i1.pointNext);
		psNext.add(i2.pointNext);
		psNext.add(i3.pointNext);
		if(si1!=null){
			spsNext.add(si1.i1.pointNext);
			spsNext.add(si1.i2.pointNext);
		}
		else {
			spsNext.add(i1.pointNext);
			spsNext.add(i1.pointNext);
		}
		if(si2!=null){
			spsNext.add(si2.i1.pointNext);
			spsNext.add(si2.i2.pointNext);
		}
		else {
			spsNext.add(i2.pointNext);
			spsNext.add(i2.pointNext);
		}
		if(si3!=null){
			spsNext.add(si3.i1.pointNext);
			spsNext.add(si3.i2.pointNext);
		}
		else {
			spsNext.add(i3.pointNext);
			spsNext.add(i3.pointNext);
		}

		ps.add(i1.point);
		ps.add(i2.point);
		ps.add(i3.point);
		if(si1!=null){
			sps.add(si1.i1.point);
			sps.add(si1.i2.point);
		}
		else {
			sps.add(i1.point);
			sps.add(i1.point);
		}
		if(si2!=null){
			sps.add(si2.i1.point);
			sps.add(si2.i2.point);
		}
		else {
			sps.add(i2.point);
			sps.add(i2.point);
		}
		if(si3!=null){
			sps.add(si3.i1.point);
			sps.add(si3.i2.point);
		}
		else {
			sps.add(i3.point);
			sps.add(i3.point);
		}


		xys = new float[2*6];
		xysPrev = new float[2*6];
		indices = new int[12];
		int i = 0;
		indices[i++] = 0;
		indices[i++] = 1;
		indices[i++] = 2;

		indices[i++] = 2;
		indices[i++] = 3;
		indices[i++] = 4;

		indices[i++] = 4;
		indices[i++] = 5;
		indices[i++] = 0;

		indices[i++] = 0;
		indices[i++] = 2;
		indices[i++] = 4;

		
		// Both thresholds are rounded so they can be compared with rounded segment values in
		// isValid and isPerfect.
		sideSizeSqrt = (Math.round(game.triSize*game.triSize));
		minSegmentSizeSqrt = (Math.round(game.triStep*game.triStep)) ;
		margin = game.triStep/5.0f;

		// xys has not been filled yet, so this only copies its initial values into xysPrev.
		saveState();
	}
	
	
	
	
	
	
	/**
	 * Clears the perfect and changed flags after taking a snapshot, so the next isPerfect call can
	 * report a fresh change.
	 */
	public void init() {
		saveState();
		perfectState=false;
		stateChanged=false;
		
	}
	
	public void initBorder(boolean even) {
		
		
		// Unit vectors at 60, 120 and 0 degrees, scaled to length 10 below.
		Vec2 i1 = new Vec2(1, (float)Math.sqrt(3));
		Vec2 i2 = new Vec2(-1, (float)Math.sqrt(3));
		Vec2 i3 = new Vec2(1, 0);
		i1.normalizeLocal();
		i2.normalizeLocal();
		i3.normalizeLocal();
		Vec2 p1 = i1.mul(10.0f);
		Vec2 p2 = i2.mul(10.0f);
		Vec2 p3 = i3.mul(10.0f);
		// With p1 = (5, 8.66), p2 = (-5, 8.66) and p3 = (10, 0), even gives corner offsets (-15,
		// -8.66), (15, -8.66) and (0, 17.32); odd negates them.
		if (even) {
			xysMargin[0] = -p3.x - p1.x;
			xysMargin[1] = -p3.y - p1.y;
			xysMargin[4] = p3.x - p2.x;
			xysMargin[5] = p3.y - p2.y;
			xysMargin[8] = p1.x + p2.x;
			xysMargin[9] = p1.y + p2.y;
			
		}
		else {
			xysMargin[0] = p3.x + p1.x;
			xysMargin[1] = p3.y + p1.y;
			xysMargin[4] = -p3.x + p2.x;
			xysMargin[5] = -p3.y + p2.y;
			xysMargin[8] = -p1.x - p2.x;
			xysMargin[9] = -p1.y - p2.y;
		}

		// Each corner's two vertices get the same offset, matching the paired layout of xys.
		xysMargin[2] = xysMargin[0];
		xysMargin[3] = xysMargin[1];
		xysMargin[6] = xysMargin[4];
		xysMargin[7] = xysMargin[5];
		xysMargin[10] = xysMargin[8];
		xysMargin[11] = xysMargin[9];
		
	}
	
	private float[] xysInter= new float[12];
	/**
	 * Transforms are created once per entity from the PlayN graphics context.
	 */
	InternalTransform shadowTransform= PlayN.graphics().ctx().createTransform(); 
	InternalTransform shadowCenterTransform= PlayN.graphics().ctx().createTransform(); 
	InternalTransform shadowRotateTransform= PlayN.graphics().ctx().createTransform(); 
	InternalTransform paintTransform= PlayN.graphics().ctx().createTransform(); 
	InternalTransform paintRotateTransform= PlayN.graphics().ctx().createTransform(); 
	InternalTransform moveTransform= PlayN.graphics().ctx().createTransform(); 
	InternalTransform moveRotateTransform= PlayN.graphics().ctx().createTransform(); 
	InternalTransform movableTransform= PlayN.graphics().ctx().createTransform(); 
		public void paintShadow(Surface surface,float alpha) {
			if(show){
				updatePoints();
				// Linear blend, so alpha 0.25 gives a quarter of the way from the saved vertices
				// to the current ones.
				for(int i =0;i<xys.length;i++){
					xysInter[i] = (xys[i]*alpha + xysPrev[i]*(1.0f-alpha));
				}
				surface.save();
				// The shadow is drawn shifted left and down by shadowMargin, under the same scale
				// and rotation as the body.
				surface.translate(-shadowMargin,shadowMargin);
				surface.save();
				// Translating to the center, scaling and rotating, then translating back makes the
				// scale and rotation pivot on the triangle's center.
				surface.translate(center.x+transVec.x,  center.y+transVec.y);
				surface.scale(scale, scale);
				surface.rotate(rotate);				
				surface.save();
				surface.translate(-center.x,  -center.y);
				surface.fillTriangles(xysInter, indices);
				surface.restore();
				surface.restore();
				surface.restore();
			}
					
			
		}
		
		/**
		 * Draws xysInter as left by the latest paintShadow call, without refreshing the points
		 * itself.
		 */
		public void paint(Surface surface,float alpha) {
			if(show){
				surface.save();
				surface.translate(center.x+transVec.x,  center.y+transVec.y);
				surface.scale(scale, scale);
				surface.rotate(rotate);	
				surface.save();
				surface.translate(-center.x,  -center.y);
				// A perfect triangle gets a second, tinted pass with the stripe pattern over the
				// flat fill.
				if (perfectState) {
					surface.setTint(0xFFFFFFFF);
					surface.setFillColor(activeColor);
					surface.fillTriangles(xysInter, indices);
					surface.setFillPattern(Resources.stripePattern);
					surface.setTint(hColorAlpha);
					surface.fillTriangles(xysInter, indices);
				}
				else {
					surface.setTint(0xFFFFFFFF);
					surface.setFillColor(activeColor);
					surface.fillTriangles(xysInter, indices);
				}
				surface.restore();
				surface.restore();
			}
			
		}


		/**
		 * Handles follow scale but not rotation, and the handle scale multiplies the drawing
		 * position as well as the image.
		 */
		public void paintMovables(Surface surface) {
			if(show){
			surface.save();
			surface.translate(center.x+transVec.x,  center.y+transVec.y);
			surface.scale(scale, scale);
			surface.save();
			surface.translate(-center.x,  -center.y);
			for(Movable m : movableRays){
				surface.setTint(m.color);
				float x= 0,y=0;
				
				// midpoint of the side the ray belongs to
				switch (m.id) {
				case 0:
					 // Side 0 joins vertex 5, the last cut point of corner 0, to vertex 0, the
					 // first cut point of corner 1. Ids 1 and 2 use vertices 1-2 and 3-4.
					 x = xysInter[10] +(xysInter[0]-xysInter[10])/2.0f;
					 y = xysInter[11] +(xysInter[1]-xysInter[11])/2.0f;
					break;
				case 1:
					 x = xysInter[4] +(xysInter[2]-xysInter[4])/2.0f;
					 y = xysInter[5] +(xysInter[3]-xysInter[5])/2.0f;
					break;
				case 2:
					 x = xysInter[8] +(xysInter[6]-xysInter[8])/2.0f;
					 y = xysInter[9]+(xysInter[7]-xysInter[9])/2.0f;
					break;

				default:
					break;
				
				}
				surface.save();
				surface.scale(movableScale, movableScale);

				// The handle is pushed off the side midpoint by its unit offset times margin,
				// which is one fifth of the game step.
				surface.drawImageCentered(Resources.sideImage, m.offset.x*margin +x,m.offset.y*margin + y);
				surface.restore();
			}
			surface.restore();
			surface.restore();
			}
		}
		
	// Even segments are the cut-off corners, odd segments the sides between them.
	public void updateSegments(){

			Vec2 fp;
			Vec2 p;
			Vec2 p1;
			Vec2 p2;
			Vec2 pp;
			
			// Center is accumulated over all six vertices and divided by six at the end.
			center.x = 0;
			center.y = 0;
			// The corner at point 1 counts as cut when its first cut point lies closer to point 0
			// than point 1 does. An uncut corner uses point 1 for both ends and gets a zero-length
			// segment.
			if(psNext.get(0).subSqrtLength(psNext.get(1)) 
					> psNext.get(0).subSqrtLength(spsNext.get(2))) {
				fp = spsNext.get(2);
				p = spsNext.get(3);
				segments[0] = p.subSqrtLength(fp);
				center.x += fp.x;
				center.y += fp.y;
				center.x += p.x;
				center.y += p.y;
				
			}
			else {
				fp = psNext.get(1);
				p = psNext.get(1);
				segments[0] = 0;
				center.x += 2*p.x;
				center.y += 2*p.y;
			}
			
			// p still holds the end of the previous corner, so segments[1] is the side running
			// from corner 1 into corner 2.
			if(psNext.get(1).subSqrtLength(psNext.get(2))> 
			psNext.get(1).subSqrtLength(spsNext.get(4))){
				pp = spsNext.get(4);
				segments[1] = p.subSqrtLength(pp);
				p1 = spsNext.get(5);
				segments[2] = p1.subSqrtLength(pp);
				center.x += pp.x;
				center.y += pp.y;
				center.x += p1.x;
				center.y += p1.y;
			}
			else {
				pp = psNext.get(2);
				segments[1] = p.subSqrtLength(pp);
				p1 = psNext.get(2);
				segments[2] = 0;
				center.x += 2*p1.x;
				center.y += 2*p1.y;
			}
			
			if(psNext.get(2).subSqrtLength(psNext.get(0))> 
			psNext.get(2).subSqrtLength(spsNext.get(0))){
				pp = spsNext.get(0);
				segments[3] = p1.subSqrtLength(pp);
				p2 = spsNext.get(1);
				segments[4] = p2.subSqrtLength(pp);
				center.x += pp.x;
				center.y += pp.y;
				center.x += p2.x;
				center.y += p2.y;
			}
			else {
				pp = psNext.get(0);
				segments[3] = p1.subSqrtLength(pp);
				p2 = psNext.get(0);
				segments[4] = 0;
				center.x += 2*p2.x;
				center.y += 2*p2.y;
			}
			
			// The last side closes the loop back to fp, the first vertex of corner 1.
			segments[5] = p2.subSqrtLength(fp);
									
			center.x = center.x/6.0f;
			center.y = center.y/6.0f;
	}


	
	/**
	 * Uses the same cut test as updateSegments but on the current points. When a corner has no
	 * cut, its duplicated point makes the condition false, because the two distances are equal.
	 */
	public void updatePoints(){
		

			int i1;
	
			int i = 0;
			if(ps.get(0).subSqrtLength(ps.get(1)) 
			> ps.get(0).subSqrtLength(sps.get(2))) {
				 i1 = 2;
				xys[i++] = sps.get(i1).x;
				xys[i++] = sps.get(i1).y;
				xys[i++] = sps.get(i1+1).x;
				xys[i++] = sps.get(i1+1).y;

				
			}
			else {
				xys[i++] = ps.get(1).x;
				xys[i++] = ps.get(1).y;
				xys[i++] = ps.get(1).x;
				xys[i++] = ps.get(1).y;

			}
			
			if(ps.get(1).subSqrtLength(ps.get(2))> 
			ps.get(1).subSqrtLength(sps.get(4))){
				i1 = 4;
				xys[i++] = sps.get(i1).x;
				xys[i++] = sps.get(i1).y;
				xys[i++] = sps.get(i1+1).x;
				xys[i++] = sps.get(i1+1).y;
				

			}
			else {
				xys[i++] = ps.get(2).x;
				xys[i++] = ps.get(2).y;
				xys[i++] = ps.get(2).x;
				xys[i++] = ps.get(2).y;

			}
			
			if(ps.get(2).subSqrtLength(ps.get(0))> 
			ps.get(2).subSqrtLength(sps.get(0))){
			i1 = 0;
			xys[i++] = sps.get(i1).x;
			xys[i++] = sps.get(i1).y;
			xys[i++] = sps.get(i1+1).x;
			xys[i++] = sps.get(i1+1).y;
				
			}
			else {
				xys[i++] = ps.get(0).x;
				xys[i++] = ps.get(0).y;
				xys[i++] = ps.get(0).x;
				xys[i++] = ps.get(0).y;
			}
			
									

	}


	/**
	 * Also clears the inherited invalid flag.
	 */
	public void saveState() {
		invalid=false;
		for(int i =0;i<xys.length;i++){
			xysPrev[i]=xys[i];
		}
	}
		/**
		 * Fails when any side measures below the squared minimum step after rounding. It stops at
		 * the first short side and marks the triangle invalid.
		 */
		public boolean isValid() {
			boolean valid = true;
			
			updateSegments();
			for(int i=1;i<segments.length;i+=2){
				if(Math.round(segments[i]) < minSegmentSizeSqrt){
					invalid=true;
					valid=false;
					break;
				}
				
			}

			return valid;
		}
		/**
		 * Perfect means every side rounds to the full triangle size and every corner segment
		 * rounds to zero, so the next points form an uncut triangle of full size.
		 */
		public boolean isPerfect() {
			boolean perfect = true;
			boolean lastState = perfectState;
			perfectState = true;
			updateSegments();
			for(int i=1;i<segments.length;i+=2){
				if(Math.round(segments[i])!=sideSizeSqrt)
					{
						perfect = false;
						perfectState = false;
						break;
					};
				
			}
			for(int i=0;i<segments.length;i+=2){
				if(Math.round(segments[i])!=0)
					{
						perfect = false;
						perfectState = false;
						break;
					};
				
			}
			
			// True only on the call where the triangle turns perfect, not while it stays perfect.
			stateChanged=!lastState&perfectState;
		return perfect;
	}
		
	public Rect getBoundingBox() {
		updatePoints();
		Rect r = null;
		// i takes the values 0, 2 and 4, so the box is built from vertices 0, 2 and 4, the first
		// vertex of each corner.
		for(int i = 0;i<xys.length/2;i+=2){
			if(r!=null){
				r.expand(xys[i*2], xys[i*2+1], 0,0);
			}
			else r = new Rect(xys[i*2], xys[i*2+1], 0,0);
		}
		r.center();
		return r;
	}
		
	/**
	 * Even-odd crossing test against the three uncut corner points; each edge crossed to the right
	 * of x toggles the result.
	 */
	public boolean contains(float x,float y) {
		boolean c=false;
		int i=0,j=0;
	for(i=0, j=ps.size()-1; i < ps.size(); j=i++) {
		// This only counts edges that straddle y, which also keeps the division below from using a
		// zero height.
		if (((ps.get(i).y>y) != (ps.get(j).y>y))){
			float f = (ps.get(j).x-ps.get(i).x) * (y-ps.get(i).y) / (ps.get(j).y-ps.get(i).y) + ps.get(i).x;
			
			if (x < f) {
				if(c==false){
					c = true;
				}
				else {
					c=false;
				}
			}
			
		}
	}

	return c;
	}
	
	
	public void addMovableRay(Ray2 r, float step,int id,int positive,int even) {
		// A zero step would never move the ray, so such rays are not kept.
		if(step!=0){
			movableRays.add(new Movable(r, step, id, positive,even));
		}
	}


	/**
	 * Returns true when at least one ray moved. Otherwise it shows the last invalid state and,
	 * unless instant, plays the stopper sound.
	 */
	public boolean moveRays(boolean instant) {
		boolean active=false;
		game.clearAnimations();
		
		for(TriEntity tri : game.tris){
			tri.resetHighColor();
		}
		// Next positions are reset first, so each trial starts from the committed layout.
		game.restoreRaysToNext();
		List<Movable> raysToAnimate = new ArrayList<TriEntity.Movable>(0);
		for(Movable m : movableRays){
			// Each ray is tried on its own; a move that leaves any game triangle invalid is undone
			// for that ray only.
			m.ray.moveNextBy(m.dir*game.triStep);
			if(!game.trisValid()) {
				m.ray.restoreNext();
			}
			else {

				raysToAnimate.add(m);
			}

			// Next intersections are refreshed after every ray, so later rays are tested against
			// earlier accepted moves.
			game.updateNextIntersections();
		}
		if(raysToAnimate.isEmpty()){
			game.showLastInvalid();
			game.updateIntersections();
			game.saveTrisState();
			game.updateTris();
			game.saveTrisState();
			if(!instant)
			SoundLoader.soundPlay("stopper", false);
		}
		else {
			// Instant mode skips animation. A perfect result schedules the next level with a zero
			// timeout; otherwise the accepted rays are snapped to their next positions.
			if(instant) {
				if(game.isPerfect()){
					game.preFinished();
					TimerUtils.addTimeoutFunc(0, new TimerUtils.TimerFunction() {
					
					@Override
					public void end() {
						game.loadNextLevel();
					}
				});
				}else {
					for(Movable m : raysToAnimate){
						m.ray.restoreToNext();
					}
					game.updateIntersections();
					game.updateTris();
					game.saveTrisState();
				}
			}
			else {
				// The elastic animation ends the level when the accepted moves solve the puzzle;
				// otherwise the shorter move animation runs.
				SoundLoader.soundPlay("pop0", false);
				if(game.isPerfect()){
					game.preFinished();
					endLevelAnimation(raysToAnimate,instant);
				}
				else {
					endMoveAnimation(raysToAnimate,instant);
				}
				
			}
			active=true;
		}

		return active;
	}



	




	/**
	 * Each frame offsets every accepted ray by ease times its step and recomputes intersections.
	 * Particles drop once, the first time ease passes 0.7. At the end the rays snap to their next
	 * positions and the next level loads.
	 */
	private void endLevelAnimation(final List<Movable> raysToAnimate,boolean quick) {
		game.fadeInPerfectEntities(quick);
		EasingUtils.addTimeoutFunc(0, quick?0:1.2f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC_V2, new EasingUtils.EasingFunction() {
			
			private boolean particlesDropped = false;
			@Override
			public void update(float ease) {
				for(Movable m : raysToAnimate){
					m.ray.moveBy(m.dir*game.triStep*ease);
				}
				game.saveTrisState();
				game.updateIntersections();
				if(!particlesDropped && ease>0.7f){
					particlesDropped=true;
					dropParticles();
				}
			}
			
			@Override
			public void paint(float ease) {
			}
			
			@Override
			public void end() {
			for(Movable m : raysToAnimate){
				m.ray.restoreToNext();
			}
			game.updateIntersections();
			game.updateTris();
			game.saveTrisState();
			game.loadNextLevel();
			}
		});
	}
	/**
	 * Same as endLevelAnimation but shorter, on a different elastic curve, and it does not load a
	 * new level at the end.
	 */
	private void endMoveAnimation(final List<Movable> raysToAnimate,boolean quick) {
		game.fadeInPerfectEntities(quick);
		EasingUtils.addTimeoutFunc(0, quick?0:0.6f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {
			
			private boolean particlesDropped = false;
			@Override
			public void update(float ease) {
				for(Movable m : raysToAnimate){
					m.ray.moveBy(m.dir*game.triStep*ease);
				}
				game.saveTrisState();
				game.updateIntersections();
				if(!particlesDropped && ease>0.7f){
					particlesDropped=true;
					dropParticles();
				}
			}
			
			@Override
			public void paint(float ease) {
			}
			
			@Override
			public void end() {
			for(Movable m : raysToAnimate){
				m.ray.restoreToNext();
			}
			game.updateIntersections();
			game.updateTris();
			game.saveTrisState();
			}
		});
	}
	
	/**
	 * The same seed always gives the same moves: one or two rounds, each moving every ray with
	 * even chance, with invalid moves undone.
	 */
	public void moveRaysRandom(long seed) {
		Random rand = new Random(seed);
		int moves = rand.nextInt(2)+1;
			for(int i =0;i<moves;i++) {
				for(Movable m : movableRays){
				if(rand.nextBoolean()){
					m.ray.moveNextBy(m.dir*game.triStep);
						if(!game.trisValid()) {
							m.ray.restoreNext();
						}
					}
				}
			}
		
	}
	/**
	 * Pieces drop in from one screen height below.
	 */
	@Override
	protected Vec2 getDropInVector() {
		return new Vec2(0,PlayN.graphics().height());
	}
	/**
	 * center is relative to the game's bounding box, so its origin is added to get game
	 * coordinates.
	 */
	@Override
	protected Vec2 getCenter() {
		return new Vec2(center.x + game.boundingBox.x1,center.y + game.boundingBox.y1);
	}
	@Override 
	protected Rect getParticleRect() {
		float nx = center.x + game.boundingBox.x1;
		float ny = center.y + game.boundingBox.y1;
		return new Rect(nx, ny+0.5f*View.getUnit(), 0.5f*View.getUnit(), 0.5f*View.getUnit());
	}
	/**
	 * Passes the orientation chosen in the constructor: 1 for even triangles, -1 for odd ones.
	 */
	@Override
	protected int getRotIndex() {
		return rotIndex;
	}
	/**
	 * Reused across moveQuick calls and cleared at the start of each.
	 */
	List<Movable> raysToMove = new ArrayList<Movable>(0);
	/**
	 * Runs the same trial as moveRays, but with no sound, animation or perfect check; accepted
	 * rays snap to their next positions at once.
	 */
	public void moveQuick() {
		game.restoreRaysToNext();
		raysToMove.clear();
		for(Movable m : movableRays){
			m.ray.moveNextBy(m.dir*game.triStep);
			if(!game.trisValid()) {
				m.ray.restoreNext();
			}
			else {
				raysToMove.add(m);
			}
			game.updateNextIntersections();
		}
		if(raysToMove.isEmpty()){
			game.updateIntersections();
			game.saveTrisState();
			game.updateTris();
			game.saveTrisState();
		}else {
			for(Movable m : raysToMove) {
				m.ray.restoreToNext();
			}
			game.updateIntersections();
			game.updateTris();
			game.saveTrisState();
		}
	}
	
}
