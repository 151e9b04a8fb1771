/*
 * Draws a speech-bubble label (a left-pointing arrow plus a rectangle with centered text) into one
 * canvas image, then reveals it strip by strip with a Y-axis rotation shader, as if paper were
 * being unfolded. create builds a full copy (bgLayer) and `division` vertical strip layers plus
 * one darker back-side strip, all starting transparent. unfoldAnimation steps through the strips
 * using the shared `index` and the single shared `shader`, then calls liftLayerAnimation, which
 * separates the strips from a dark shadow and ramps up a bobbing motion that update and paint
 * apply each frame. create must run before any animation method or dropOut, because those use
 * `layer` and the strip list directly.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.EasingUtils.EasingCurve;
import com.lanrenex.core.util.EasingUtils.EasingFunction;
import com.lanrenex.core.util.MyColor;
import com.lanrenex.core.util.RotateYShader;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.TimerUtils.TimerFunction;

import java.util.ArrayList;
import java.util.List;

import playn.core.CanvasImage;
import playn.core.Color;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.Path;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;
import playn.core.util.Callback;

public class SharePopup {

	private GroupLayer fgLayer;
	private ImageLayer bgLayer;
	private ImageLayer backSideLayer;
	private GroupLayer layer;
	private CanvasImage image;
	private int division = 3;
	private List<Layer> layers = new ArrayList<Layer>(0);
	private RotateYShader shader;
	private int layerW;
	private int index = 0;
	private float duration = 0.2f;
	/**
	 * Current and previous vertical bob offsets; paint blends between them so the motion stays
	 * smooth between fixed-step updates.
	 */
	private float yFloat;
	private float yFloatPrev;
	/**
	 * Bob amplitude multiplier: 0 keeps the popup still; liftLayerAnimation ramps it to 1.
	 */
	private float floatFactor = 0;
	private double time;
	
	/**
	 * Center point of the popup in parent coordinates, set by create; paint adds the bob offset to
	 * yy.
	 */
	float xx;
	float yy;
	
	protected int x, y, w, h;
	
	public SharePopup(float x, float y, float w, float h) {
		this.x = (int) x; this.y = (int) y; this.w = (int) w; this.h = (int) h;
	}

	public void paint(float a) {
		if(layer != null) {
			// Blends the last two update values by the paint fraction a, e.g. yFloat 4, yFloatPrev
			// 2, a 0.25 gives 2.5.
			float val = yFloat * a + yFloatPrev * (1 - a);
			layer.setTranslation(xx, yy + val);
		}
	}

	public void update(int delta) {
		// With delta 16 ms the phase advances 0.096 rad, so one full bob cycle takes about 1047
		// ms; the amplitude is menuGrid/20 scaled by floatFactor.
		time += delta * 0.006;
		yFloatPrev = yFloat;
		yFloat = (float) (Math.cos(time) * (View.menuGrid / 20.0f) * floatFactor);
	}

	public void create(GroupLayer parent, String text, int bgColor, int txtColor) {

		this.layer = PlayN.graphics().createGroupLayer();
		
		image = PlayN.graphics().createImage(w, h);
		
		// The arrow width is 1/20 of the width (integer division, so w 200 gives 10) and its
		// height is 1.4 times that; the rectangle starts one pixel left of the arrow's base so no
		// seam shows between them.
		float arrowW = w / 20;
		float arrowH = arrowW * 1.4f;
		image.canvas().setFillColor(bgColor);
		Path path = image.canvas().createPath();
		path.moveTo(arrowW, (h - arrowH) / 2.f);
		path.lineTo(arrowW, (h + arrowH) / 2.f);
		path.lineTo(0, h/2.f);
		path.close();
		image.canvas().fillPath(path);		
		
		image.canvas().fillRect(arrowW - 1, 0, w, h);
		Font font = PlayN.graphics().createFont(View.baseBoldFont, Font.Style.PLAIN, (int)(h / 2.5f));
		TextLayout layout = PlayN.graphics().layoutText(text, new TextFormat().withFont(font));
		image.canvas().setFillColor(txtColor);
		// Centers the text in the area to the right of the arrow, not in the full width.
		image.canvas().fillText(layout, (int) ((w-arrowW-layout.width()) / 2.f + arrowW), (int) ((h-layout.height())/2.f));
		
		bgLayer = PlayN.graphics().createImageLayer(image);
		bgLayer.setAlpha(0.0f);
		this.layer.add(bgLayer);
		fgLayer = PlayN.graphics().createGroupLayer();
		this.layer.add(fgLayer);
	
		// Integer strip width; with w 200 and 3 strips each is 66 px, so any remainder pixels at
		// the right edge are never shown by a strip.
		layerW = w / division;
		for(int i=0; i<division; i++) {			
			ImageLayer subLayer = PlayN.graphics().createImageLayer(image.subImage(layerW*i, 0, layerW, h));
			subLayer.setAlpha(0.0f);
			fgLayer.add(subLayer);
			layers.add(subLayer);
		}
	
		// the back side of a strip is the background color darkened
		CanvasImage backSide = PlayN.graphics().createImage(layerW, h);
		float[] hsbvals = new float[3];
		// Reduces brightness by 0.3 in HSB space, clamped at 0, so the back of a folding strip
		// reads as a shaded version of the face.
		MyColor.rgbToHsb((bgColor >> 16) & 0xFF, (bgColor >> 8) & 0xFF, bgColor & 0xFF, hsbvals);
		hsbvals[2] = Math.max(hsbvals[2] - .3f, 0);
		MyColor.rgbFromHsb(hsbvals[0], hsbvals[1], hsbvals[2]);
		backSide.canvas().setFillColor(MyColor.rgbFromHsb(hsbvals[0], hsbvals[1], hsbvals[2]));
		backSide.canvas().fillRect(0, 0, layerW, h);
		backSideLayer = PlayN.graphics().createImageLayer(backSide);
		backSideLayer.setAlpha(0.0f);
		fgLayer.add(backSideLayer);
	
		// One shader is shared by every fold step; eyeX is the hinge position normalized to the
		// screen width, and each step rewrites it before animating.
		shader = new RotateYShader(PlayN.graphics().ctx(), (float)x/PlayN.graphics().width(), 0, 1);
		
		// The origin is at the center so that dropOut's scale shrinks the popup toward its middle.
		layer.setOrigin((int)(w / 2.f), (int)(h / 2.f));
		xx = x + w / 2.f;
		yy = y + h / 2.f;
		layer.setTranslation(xx, yy);
		parent.add(layer);
	}
	
	/**
	 * Each step unfolds the strip at `index` and then re-enters with zero delay until every strip
	 * is shown, after which it resets `index` to 0 and starts the lift. Because `index` is a
	 * field, only one unfold sequence may run at a time.
	 */
	public void unfoldAnimation(float delay) {
		TimerUtils.addTimeoutFunc(delay, new TimerFunction() {
			public void end() {				
				unfoldLayerAnimation(SharePopup.this.layers.get(index), index*(w / division), 0, new Callback<Void>() {
					public void onSuccess(Void result) {
						index++;
						if(index < layers.size()) unfoldAnimation(0);
						else {
							liftLayerAnimation(.5f);
							index = 0;
						}
					}
					public void onFailure(Throwable cause) {}
				});
			}
		});
	}

	protected void unfoldLayerAnimation(final Layer layer, final float eyeX, final float eyeY, final Callback<Void> callback) {

		// The branch is chosen by strip position. With division 3: index 0 takes this branch,
		// index 1 takes the unfoldBackAnimationHalf branch, and index 2 takes the last branch. The
		// plain unfoldBackAnimation middle branch only runs when there are more than three strips.
		if(index == 0) {
			// The hinge is the strip's left edge in screen terms; the back side turns from edge-on
			// (PI/2) to flat over half the step duration before the strip face appears.
			shader.eyeX = (float)(x+eyeX)/PlayN.graphics().width();
			EasingUtils.addTimeoutFunc(0, duration/2, EasingCurve.LINEAR, new EasingFunction() {
				private float prevAng = (float) (Math.PI/2);
				private float nextAng = (float) (Math.PI/2);
				public void update(float ease) {
					this.prevAng = this.nextAng;
					this.nextAng = (float) ((1-ease)*Math.PI)/2;
				}
				public void end() {
					SharePopup.this.shader.angle = 0;
					layer.setAlpha(1);
					layer.setTranslation(eyeX, eyeY);	
					unfoldBackAnimation(eyeX, eyeY, callback);
				}
				public void paint(float a) {
					SharePopup.this.shader.angle = this.nextAng * a + this.prevAng * (1-a);
				}
			});
			backSideLayer.setAlpha(1);
			backSideLayer.setTranslation(eyeX, eyeY);
			backSideLayer.setShader(shader);
			shader.angle = (float) (Math.PI/2);
		}
		else if(index < layers.size()-2) {
			layer.setAlpha(1);
			layer.setTranslation(eyeX, eyeY);
			unfoldBackAnimation(eyeX, eyeY, callback);
		}
		else if(index < layers.size()-1) {
			layer.setAlpha(1);
			layer.setTranslation(eyeX, eyeY);
			unfoldBackAnimationHalf(eyeX, eyeY, callback);
		}
		else {
			// The final strip turns its own face from PI/2 to flat about its left edge instead of
			// using the back-side layer, and then it drops the shader.
			shader.eyeX = (float)(x+eyeX)/PlayN.graphics().width();
			EasingUtils.addTimeoutFunc(0, duration/2, EasingCurve.LINEAR, new EasingFunction() {
				private float prevAng = (float) (Math.PI/2);
				private float nextAng = (float) (Math.PI/2);
				public void update(float ease) {
					this.prevAng = this.nextAng;
					this.nextAng = (float) ((1-ease)*Math.PI)/2;
				}
				public void end() {
					SharePopup.this.shader.angle = 0;
					layer.setShader(null);
					layer.setTranslation(eyeX, eyeY);
					callback.onSuccess(null);
				}
				public void paint(float a) {
					SharePopup.this.shader.angle = this.nextAng * a + this.prevAng * (1-a);
				}
			});
			layer.setAlpha(1);
			layer.setTranslation(eyeX, eyeY);
			layer.setShader(shader);
			shader.angle = (float) (Math.PI/2);
		}
	}
	
	protected void unfoldBackAnimationHalf(final float eyeX, final float eyeY, final Callback<Void> callback) {
		// The hinge sits at the right edge of the current strip. The back side starts at PI,
		// folded over onto the current strip, and stops at PI/2, edge-on. That matches the start
		// angle of the last strip, which takes over from there; the back side is then hidden.
		shader.eyeX = (float)(x+eyeX+layerW)/PlayN.graphics().width();
		EasingUtils.addTimeoutFunc(0, duration/2, EasingCurve.LINEAR, new EasingFunction() {
			private float prevAng = (float) (Math.PI);
			private float nextAng = (float) (Math.PI);
			public void update(float ease) {
				this.prevAng = this.nextAng;
				this.nextAng = (float) (Math.PI - (ease*Math.PI)/2);
			}
			public void end() {
				SharePopup.this.shader.angle = (float) (Math.PI/2);
				backSideLayer.setShader(null);
				backSideLayer.setAlpha(0.f);
				callback.onSuccess(null);
			}
			public void paint(float a) {
				SharePopup.this.shader.angle = this.nextAng * a + this.prevAng * (1-a);
			}
		});
		backSideLayer.setAlpha(1);
		backSideLayer.setTranslation(layerW+eyeX, eyeY);
		backSideLayer.setShader(shader);
		shader.angle = (float) (Math.PI);
	}
	
	protected void unfoldBackAnimation(final float eyeX, final float eyeY, final Callback<Void> callback) {
		// This is a full fold from PI to 0 about the current strip's right edge, leaving the flat
		// back side lying over the next slot until the next strip covers it.
		shader.eyeX = (float)(x+eyeX+layerW)/PlayN.graphics().width();
		EasingUtils.addTimeoutFunc(0, duration, EasingCurve.LINEAR, new EasingFunction() {
			private float prevAng = (float) (Math.PI);
			private float nextAng = (float) (Math.PI);
			public void update(float ease) {
				this.prevAng = this.nextAng;
				this.nextAng = (float) ((1-ease)*Math.PI);
			}
			public void end() {
				SharePopup.this.shader.angle = 0f;
				backSideLayer.setShader(null);
				backSideLayer.setTranslation(eyeX+layerW, eyeY);
				callback.onSuccess(null);
			}
			public void paint(float a) {
				SharePopup.this.shader.angle = this.nextAng * a + this.prevAng * (1-a);
			}
		});
		backSideLayer.setAlpha(1);
		backSideLayer.setTranslation(layerW+eyeX, eyeY);
		backSideLayer.setShader(shader);
		shader.angle = (float) (Math.PI);
	}

	protected void liftLayerAnimation(float delay) {
		
		// This runs an elastic 0.8 s lift. The strips move up and to the right while the full
		// image moves down and to the left, each by half of liftX and liftY. The full image's tint
		// darkens to an alpha of 0.7 × 255 = 178, so it acts as a drop shadow.
		EasingUtils.addTimeoutFunc(delay, 0.8f, EasingCurve.EASE_OUT_ELASTIC, new EasingFunction() {
			private float prevVal = 0f;
			private float nextVal = 0f;
			private float originalX = fgLayer.tx();
			private float originalY = fgLayer.ty();
			private float liftX = View.menuGrid/20.0f;
			private float liftY = View.menuGrid/12.0f;
			public void update(float ease) {
				this.prevVal = this.nextVal;
				this.nextVal = ease;
			}
			public void end() {
				fgLayer.setTranslation((int)(originalX + liftX / 2), (int)(originalY - liftY / 2));
				bgLayer.setTranslation((int)(originalX - liftX / 2), (int)(originalY + liftY / 2));
				bgLayer.setAlpha(0.5f);
				bgLayer.setTint(Color.withAlpha(0x000000, 178));
			}
			public void paint(float a) {
				float val = this.nextVal * a + this.prevVal * (1-a);
				fgLayer.setTranslation(originalX + liftX * val / 2, originalY - liftY * val / 2);
				bgLayer.setTranslation(originalX - liftX * val / 2, originalY + liftY * val / 2);
				bgLayer.setTint(Color.withAlpha(0x000000, (int)(0xff * 0.7f * val)));
			}
		});
		
		// Starting 0.3 s after the lift begins, floatFactor ramps linearly from 0 to 1 over 1 s,
		// so the bobbing in update fades in.
		EasingUtils.addTimeoutFunc(delay+0.3f, 1, EasingCurve.LINEAR, new EasingFunction() {
			private float prevAng = 0;
			private float nextAng = 0;
			public void update(float ease) {
				this.prevAng = this.nextAng;
				this.nextAng = ease;
			}
			public void end() {
				floatFactor = 1;
			}
			public void paint(float a) {
				SharePopup.this.floatFactor = this.nextAng * a + this.prevAng * (1-a);
			}
		});
	}
	
	public void dropOut(int direction, float speed) {
		float delayFactor = 0;
		// Sets the delay by screen position so popups leave in a sweep. For example, with
		// direction 0, ty 300, height 600 and speed 1, the delay is 0.5 s plus a random 0 to 0.1
		// s. Directions 0 and 1 make the top and left go first, and 2 and 3 make the right and
		// bottom go first. Any other value gives no positional delay.
		switch(direction) {
		case 0: delayFactor = layer.ty() / PlayN.graphics().height(); break;
		case 1: delayFactor = layer.tx() / PlayN.graphics().width(); break;
		case 2: delayFactor = 1 - layer.tx() / PlayN.graphics().width(); break;
		case 3: delayFactor = 1 - layer.ty() / PlayN.graphics().height(); break;
		}
				
		EasingUtils.addTimeoutFunc((float)Math.random()*0.1f + delayFactor*speed, 0.5f, EasingCurve.EASE_IN_OUT, new EasingFunction() {
			private float prevScale = 1;
			private float nextScale = 1;
			public void update(float ease) {
				this.prevScale = this.nextScale;
				this.nextScale = 1 - ease;
			}
			public void end() {
				layer.setScale(0);
			}
			public void paint(float a) {
				layer.setScale(this.nextScale * a + this.prevScale * (1-a));
			}
		});
		
	}
}
