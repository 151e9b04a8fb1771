/*
 * An axis-aligned rectangle kept both as corners (x1, y1, x2, y2) and as a size (w, h). It is used
 * for overlap tests, moving, scaling, and clamping against a bounding or world rectangle. Most
 * mutators rebuild x2 and y2 from x1 plus the size, or w and h from the corners.
 */
package com.lanrenex.core.util;

import playn.core.PlayN;

public class  Rect {
	public float x1, y1, x2, y2;
	public float w, h;
	
	// 사각형 생성
	public Rect(float x, float y, float w, float h)
	{
		this.x1 = x;
		this.y1 = y;
		this.x2 = x+w;
		this.y2 = y+h;
		this.w = w;
		this.h = h;
	}
	
	// 사각형의 교차 계산
	public boolean intersects(Rect r){
		// Edges that only touch count as overlapping, while both contains methods use strict
		// comparisons.
		return Math.max(x1, r.x1) <= Math.min(x2, r.x2) &&
			   Math.max(y1, r.y1) <= Math.min(y2, r.y2);
	}
	
	// 사각형에 점이 있는지 확인하는 함수
	public boolean contains(Vec2 p){
		return p.x > x1 && p.x < x2 &&
			   p.y > y1 && p.y < y2;
	}
	
	// 주어진 사각형이 완전히 포함되는지 확인
	public boolean contains(Rect r){
		return r.x1 > x1 && r.x2 < x2 &&
			   r.y1 > y1 && r.y2 < y2;
	}
	
	// 중심 이동
	public void moveCenter(Vec2 p){
		x1 = p.x - w/2;
		y1 = p.y - h/2;
		x2 = x1+w;
		y2 = y1+h;
	}
	
	// 중심 흭득
	public Vec2 getCenter(){
		return new Vec2(x1+w/2, y1+h/2);
	}
	
	// 두 물체 간 거리
	public Vec2 distance(Rect r){
		return getCenter().sub(r.getCenter());
	}
	
	// clone
	public void cloneTo(Rect dest){
		dest.x1 = x1;
		dest.y1 = y1;
		dest.x2 = x2;
		dest.y2 = y2;
		dest.w = w;
		dest.h = h;
	}
	
	public Vec2 topLeft(){
		return new Vec2(x1,y1);
	}
	
	// 이동
	public void moveBy(Vec2 v){
		x1 += v.x;
		y1 += v.y;
		x2 += v.x;
		y2 += v.y;
	}
	
	// 이동
	public void moveTo(Vec2 v){
		x1 = v.x;
		y1 = v.y;
		x2 = x1+w;
		y2 = y1+h;
	}
	
	// 교차
	public Vec2 intersect(Rect r){
		// Per axis, how far r sticks out past this rectangle. An overshoot past the far edge takes
		// priority; otherwise the result is the zero or negative overshoot past the near edge. For
		// example, with this at 0..10, r at 8..12 gives x 2, and r at −3..5 gives −3.
		float x = Math.max(0, r.x2-x2);
		float d2 = Math.min(r.x1-x1, 0);
		x = x==0 ? d2 : x;
		float y = Math.max(0, r.y2-y2);
		float d1 = Math.min(r.y1-y1, 0);
		y = y==0 ? d1 : y;
		return new Vec2(x,y);
	}
	
	// 사각형 크기 확대 혹은 축소
	public void mulLocal(float f){
		// Scales about the center: x1 0, w 10 and f 2 give x1 −5, w 20 and x2 15.
		x1 -= (f-1)*w/2;
		y1 -= (f-1)*h/2;
		w *= f;
		h *= f;
		x2 = x1+w;
		y2 = y1+h;
	}
	
	public void mulLocal(float fw, float fh){
		x1 -= (fw-1)*w/2;
		y1 -= (fh-1)*h/2;
		w *= fw;
		h *= fh;
		x2 = x1+w;
		y2 = y1+h;
	}
	
	public void debug(){
		PlayN.log().debug("x1:"+x1+" y1:"+y1+" x2:"+x2+" y2:"+y2);
	}
	
	public Vec2 movableBy(Rect worldRect, Vec2 dist){
		
		// Zeroes each axis of dist whose move would push an edge past the world bounds. The passed
		// vector itself is changed and returned.
		if((x2+dist.x > worldRect.x2) || (x1+dist.x < worldRect.x1)){
			dist.x = 0;
		}

		if((y2+dist.y > worldRect.y2) || (y1+dist.y < worldRect.y1)){
			dist.y = 0;
		}

		return dist;
	}
	
	public void follow(Rect followRect, Rect boundingRect){
		// Edges are copied from followRect only on the axes where it lies strictly inside
		// boundingRect. w and h are left as they are.
		if(followRect.x1 > boundingRect.x1 &&
			followRect.x2 < boundingRect.x2){
			x1 = followRect.x1;
			x2 = followRect.x2;
		}
		
		if(followRect.y1 > boundingRect.y1 &&
			followRect.y2 < boundingRect.y2){
			y1 = followRect.y1;
			y2 = followRect.y2;
		}
	}
	
	public void followLimited(Rect followRect, Rect boundingRect){
		// When followRect crosses a bound, this rectangle is pinned against that edge and keeps
		// its size.
		if(followRect.x1 < boundingRect.x1){
			x1 = boundingRect.x1;
			x2 = x1 + w;
		}
		else if(followRect.x2 > boundingRect.x2){
			x2 = boundingRect.x2;
			x1 = x2 - w;
		}
		
		if(followRect.y1 < boundingRect.y1){
			y1 = boundingRect.y1;
			y2 = y1 + h;
		}
		else if(followRect.y2 > boundingRect.y2){
			y2 = boundingRect.y2;
			y1 = y2 - h;
		}
	}
	
	public void expand(float x, float y, float _w, float _h){
		if(x < x1)
			x1 = x;
		if(y < y1)
			y1 = y;
		if(x + _w > x2)
			x2 = x + _w;
		if(y + _h > y2)
			y2 = y + _h;
		
		w = x2-x1;
		h = y2-y1;
	}
	
	public void expand(Rect b){
		if(b.x1 < x1)
			x1 = b.x1;
		if(b.y1 < y1)
			y1 = b.y1;
		if(b.x2 > x2)
			x2 = b.x2;
		if(b.y2 > y2)
			y2 = b.y2;
		
		w = x2-x1;
		h = y2-y1;
	}
	
	public void clip(float cx1, float cy1, float cx2, float cy2){
		if(x1 < cx1)
			x1 = cx1;
		if(y1 < cy1)
			y1 = cy1;
		if(x2 > cx2)
			x2 = cx2;
		if(y2 > cy2)
			y2 = cy2;
		w = x2-x1;
		h = y2-y1;
	}
	
	public Rect cloneRect(){
		return new Rect(x1,y1,w,h);
	}
	
	public Vec2 center(){
		return new Vec2(x1+w*0.5f,y1+h*0.5f);
	}
}
