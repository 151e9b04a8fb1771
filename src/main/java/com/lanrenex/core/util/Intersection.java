/*
 * Caches where two rays cross, for both their current and next positions. Call update or
 * updateNext again after the rays move.
 */
package com.lanrenex.core.util;

public class Intersection {
	public Vec2 point = new Vec2(0,0), pointNext = new Vec2(0,0);
	public Ray2 r1, r2;
	
	public Intersection(Ray2 r1, Ray2 r2){
		this.r1 = r1;
		this.r2 = r2;
		update();
		updateNext();
	}
	
	public void update(){
		r1.intersection(r2, point);
	}
	
	public void updateNext(){
		r1.nextIntersection(r2, pointNext);
	}
}
