/*
 * A line through point along a unit-length dir, moved sideways in the same two-phase way as
 * CirclePoint. moveNextBy sets a target, moveBy offsets from the previous target, and
 * restoreToNext or restoreNext commit or cancel the move.
 */
package com.lanrenex.core.util;

public class Ray2 {
	public Vec2 point = new Vec2(0,0);
	private Vec2 pointPrev = new Vec2(0,0), pointNext = new Vec2(0,0);
	public Vec2 dir;
	
	public Ray2(float x, float y, float dx, float dy){
		setPos(x, y);
		dir = new Vec2(dx, dy);
		dir.normalizeLocal();
		
	}
	
	public void setPos(float x, float y){
		point.x = x;
		point.y = y;
		point.cloneTo(pointPrev);
		point.cloneTo(pointNext);
	}
	
	public void intersection(Ray2 r, Vec2 result){
		// a is how far along the unit-length dir the crossing lies from point.
		float a = r.point.subCross(point, r.dir)/dir.cross(r.dir);
		result.x = point.x + dir.x*a;
		result.y = point.y + dir.y*a;
	}
	
	public void nextIntersection(Ray2 r, Vec2 result){
		float a = r.pointNext.subCross(pointNext, r.dir)/dir.cross(r.dir);
		result.x = pointNext.x + dir.x*a;
		result.y = pointNext.y + dir.y*a;
	}
	
	public void moveNextBy(float step){
		pointNext.cloneTo(pointPrev);
		// Shifts perpendicular to dir, by (dir.y, −dir.x) for each unit of step.
		pointNext.x += dir.y*step;
		pointNext.y += -dir.x*step;
	}
	
	public void moveBy(float step){
		point.x = pointPrev.x + dir.y * step;
		point.y = pointPrev.y - dir.x * step;
	}
	
	public void restoreToNext(){
		pointNext.cloneTo(point);
	}
	
	public void restoreNext(){
		pointPrev.cloneTo(pointNext);
	}
}
