/*
 * Draws and animates one tinted shape made from a 256-pixel pattern tile at (x, y), rotated by r
 * and sized by s times an animated scale. Each animation registers an EasingUtils timeout whose
 * update computes nextScale per step and whose paint blends prevScale and nextScale by alpha into
 * scale, which drawPrimitives then reads. The busy flag starts true, so animate does nothing until
 * a dropIn or dropOut timeout has ended.
 */
package com.lanrenex.core.game.entities;

import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.Resources;

import playn.core.Image;
import playn.core.InternalTransform;
import playn.core.Pattern;
import playn.core.PlayN;
import playn.core.Surface;

public class Primitive {
	public float posx,posy;
	public float disx,disy;
	public float x,y;
	public float xpos,ypos;
	public float r;
	public float s;
	public boolean dead;
	
	public float startScale;
	public float endScale;
	public float scale = 0;
	private EasingUtils.EaseTimeout animation;
	/**
	 * Type 0, 1 and 2 pick the rectangle, circle and pie patterns.
	 */
	public Primitive(int color, int type) {
		this.color = color;
		if(type == 0) {
			pattern = Resources.primRectPattern;
		} else if(type == 1) {
			pattern = Resources.primCircPattern;
		} else if(type == 2) {
			pattern = Resources.primPiePattern;
		}
	}
	
	private Image.Region subImage;
	
	public void updatePrimitives(int delta) {
		
	}

	
	public void scatterPrimitives() {
		float kx = posx;
		float ky = posy - PlayN.graphics().height()/2.0f;
		
		// The spread grows with the square of the distance from the left edge and the vertical
		// centre: posx 300 adds 300*300/300 = 300 plus up to 250 at random.
		disx = (float) (PlayN.graphics().width()+(kx*kx/(300.0f)+Math.random()*250)); 
		disy = (float) (ky*ky/(100.0f)+Math.random()*50-25); 
		x = posx;
		y = posy;		
	}
	
	private boolean busy = true;
	float nextScale;
	float prevScale;
	/**
	 * Grows the scale from startScale toward endScale over half a second, starting after delay.
	 */
	public void dropIn(float delay) {
		
		if(animation != null) {
			EasingUtils.remove(animation);
			animation = null;
		}
		busy =true;
		nextScale= startScale;
		prevScale = nextScale;
		
		EasingUtils.addTimeoutFunc(delay, 0.5f, EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {
			
			@Override
			public void update(float ease) {
				prevScale = nextScale;
				nextScale = endScale*ease;
				
			}
			
			@Override
			public void end() {
				scale = endScale;
				busy = false;
			}
			
			@Override
			public void paint(float alpha) {
				scale = nextScale*alpha+prevScale*(1-alpha);
			}
		});

	}
	public void clearTimeouts() {
		EasingUtils.clear();
	}
	public void dropOut(float delay) {

		if(animation != null) {
			EasingUtils.remove(animation);
			animation = null;
		}
		
		busy =true;
		prevScale = scale;
		
		EasingUtils.addTimeoutFunc(delay, 0.5f, EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {

			@Override
			public void update(float ease) {
				prevScale = nextScale;

				nextScale= 1-ease;
				// dead becomes true once ease passes 0.9.
				if(nextScale<0.1f) {
					dead = true;
				
				}
				
			}

			@Override
			public void end() {
				scale = 0;
				busy = false;
				
			}

			@Override
			public void paint(float alpha) {
				scale = nextScale*alpha+prevScale*(1-alpha);
				
			}});

	}
	
	public void drawPrimitives(Surface surface) {
		// Dividing by 254 makes the 256 tile about s pixels wide at full scale: s 127 and scale 1
		// give w 0.5, a 128-pixel shape, and the -128 shift centres it on (x, y).
		float w = (scale*s / (256.0f - 2));
		
		
		//0
		surface.save();
		surface.translate(x,y);
		surface.rotate(r);
		//1
		surface.save();
		surface.scale(w,w);
		surface.translate(-128,-128);
		surface.setFillPattern(pattern);
		surface.setTint(color);
		surface.fillRect(0,0,256,256);
		surface.restore();
		surface.restore();	
		
		
	}
	
	private Pattern pattern;
	private int color;
	
	InternalTransform ts0 = PlayN.graphics().ctx().createTransform();
	InternalTransform ts1 = PlayN.graphics().ctx().createTransform();

	public void animate() 
	{
		// The pulse's handle is kept in animation so that dropIn and dropOut can remove it before
		// they start.
		if(!busy){ 
			busy = true;
			
			animation = EasingUtils.addTimeoutFunc(0, 1.0f, EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {
				@Override
				public void update(float ease) {
					prevScale = nextScale;
					// Dips from 1 to 0.7 at mid-animation and back to 1: ease 0.5 gives 1 - 1*0.3.
					nextScale = 1.0f-(1.0f-Math.abs((ease-0.5f)*2))*0.3f;
				}
	
				@Override
				public void end() {
					scale = 1.0f;
					busy =false;
					animation = null;
				}
	
				@Override
				public void paint(float alpha) {
					scale = nextScale*alpha+prevScale*(1.0f-alpha);
				}
			});
		}
	}
}
