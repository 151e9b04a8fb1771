/*
 * Plays a timed tutorial on a PlayN surface. A half-width blue rectangle slides in and captions
 * come and go. A white dot and ring markers appear, a finger image taps, and the rectangle grows
 * into a square before the layer shrinks away. init sets up the geometry and waits for the finger
 * image; its done() starts a chain in which each step schedules the next from an end() callback or
 * a timer, ending in onEnd(). The easing callbacks only write fields (scale, tutRect's position,
 * perfectRect, dotScale and the finger's position, angle and size), and paint reads those fields
 * every frame, so timing and drawing meet only through them.
 */
package com.lanrenex.core.tutorial;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.Vec2;

import playn.core.AssetWatcher;
import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Color;
import playn.core.Image;
import playn.core.PlayN;
import playn.core.Surface;

public class Tutorial_1 extends TutorialBase {
	
	/**
	 * Set only by the asset listener once the finger image is ready. paint draws nothing until
	 * then, and startAnimation is called only from done(), so a load error leaves the tutorial
	 * unstarted.
	 */
	protected boolean loaded = false;
	
	protected float alpha = 0.f;
	/**
	 * Eased progress of the intro and outro: startAnimation sets the layer scale to it, and
	 * endAnimation sets the layer scale to 1 minus it.
	 */
	protected float scale = 0.f;
	
	private CanvasImage positionImage;
	private CanvasImage dotImage;
	
	private Rect tutRect;
	/**
	 * Fraction of tutRect's width that paint fills: 0.5 gives a shape half as wide as it is tall,
	 * and expandRect eases it to 1. The dot's position is derived from it, so the dot rides the
	 * growing right edge.
	 */
	private float perfectRect = 0.5f;
	/**
	 * Dot size factor, 0 until showDot eases it to 1.
	 */
	protected float dotScale=0.f;
	
	private Image finger;
	/**
	 * Centre and drawn size of the finger image; init parks it below the screen at y = h + 2 * fh.
	 */
	private float fx, fy, fw, fh;
	/**
	 * fAngle is in radians; fs is the press scale that dips to 0.9 during the tap.
	 */
	private float fAngle = 0.f;
	private float fs = 1.f;
	
	@Override
	public void init() {
		super.init();
		
		// Kept at scale 0 until startAnimation grows it after the image loads.
		layer.setScale(0.f);
		// paint treats x1 and y1 as the centre. Both sides are taken from w rather than h, which
		// is why the shape becomes square once perfectRect reaches 1.
		tutRect = new Rect(-w * .5f, h * .7f, w * .4f, w  * .4f);
		
		fw = w * 0.7f;
		fh = fw;
		fx = w * 0.7f;
		fy = h + fh * 2.f;
		
		AssetWatcher assetWatcher = new AssetWatcher(new AssetWatcher.Listener() {

			@Override
			public void done() {
				loaded = true;
				startAnimation();
			}

			@Override
			public void error(Throwable e) {}
			
		});
		// The image is registered before start(), so done() waits for it.
		finger = PlayN.assets().getImage("images/finger.png");
	    assetWatcher.add(finger);
	    assetWatcher.start();
		
		// Reads tutRect, so it has to run after the rectangle is built; it does not wait for the
		// finger image.
		createImageAssets();
	}
	
	@Override
	protected void paint(Surface surface, float alpha) {
		if(!loaded) return;
		
		// Every frame is drawn from scratch in order (background, blue shape, caption images, dot,
		// finger), so later draws sit on top of earlier ones.
		surface.clear();
		
		surface.setFillColor(View.white);
		surface.fillRect(0, 0, w, h);
		
		surface.setFillColor(View.blue);
		// The left edge is the centre minus half the width, and only perfectRect of the width is
		// filled: with tutRect.w at 160, the bar is 80 wide and 160 tall.
		surface.fillRect(tutRect.x1-tutRect.w/2.f, tutRect.y1-tutRect.h/2.f, tutRect.w * perfectRect, tutRect.h);
		// A two-pixel line across the whole width along the rectangle's bottom edge.
		surface.fillRect(0, tutRect.y1 + tutRect.h / 2.f, w, 2);
		
		// images is inherited. Each entry is drawn centred at its position and rotated by its own
		// angle, and save/restore keeps one entry's transform out of the next.
		for(TutorialImage tutImage : images) {
			surface.save();
			surface.translate(tutImage.x, tutImage.y);
			
			surface.save();
			surface.rotate(tutImage.angle);
			surface.drawImageCentered(tutImage.image, 0, 0);
			surface.restore();
			
			surface.restore();
		}
		
		surface.save();
		// The dot sits 7% of tutRect's width inside the filled part's right edge, vertically
		// centred. With perfectRect at 0.5 that is x1 - 0.07 * tutRect.w, the same spot
		// showPositions marks on the right edge.
		surface.translate(tutRect.x1-tutRect.w/2.f+tutRect.w * perfectRect - tutRect.w * 0.07f, tutRect.y1);
		surface.save();
		// At dotScale 0 the dot has no size, which hides it until showDot runs.
		surface.scale(dotScale, dotScale);
		surface.drawImageCentered(dotImage, 0, 0);
		surface.restore();
		surface.restore();
		
		surface.save();
		surface.translate(fx, fy);
		
		surface.save();
		surface.rotate(fAngle);
		surface.scale(fs, fs);
		// Drawn centred on (fx, fy), rotated by fAngle and then scaled by fs about that centre.
		surface.drawImage(finger, -fw/2.f, -fh/2.f, fw, fh);
		surface.restore();
		
		surface.restore();
	}
	
	private void createImageAssets() {
		// ring marking a dot position on an edge
		float r = Math.round(tutRect.w * 0.05f);
		positionImage = PlayN.graphics().createImage(r * 2.f + 2.f, r * 2.f + 2.f);
		positionImage.canvas().setFillColor(Color.withAlpha(View.black, 200));
	    positionImage.canvas().fillCircle(r + 1.f, r + 1.f, r);
	    positionImage.canvas().setCompositeOperation(Canvas.Composite.DST_OUT);
	    positionImage.canvas().fillCircle(r + 1.f, r + 1.f, r * 0.9f);
	    
		// The dot reuses r: round(8 * 0.7) = 6 gives a 12-pixel white disc.
		r = Math.round(r * 0.7f);
		dotImage = PlayN.graphics().createImage(r * 2.f, r * 2.f);
	    dotImage.canvas().setFillColor(0xFFFFFFFF);
	    dotImage.canvas().fillCircle(r, r, r);
	}
	
	private void startAnimation() {
		// Grows the layer elastically from 0 to 1 over 0.9, with no delay. Like every easing
		// function here, update keeps the last two eased values and paint blends them by pct: prev
		// 0.4, next 0.8 and pct 0.25 give 0.5.
		EasingUtils.addTimeoutFunc(0.f, 0.9f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {

			private float prevVal = 0.f;
			private float nextVal = 0.f;
			
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal= ease;
			}

			@Override
			public void end() {
				// end() writes the exact final value, because the blended value can stop short of
				// 1 or overshoot it. Only then does it start the next step.
				scale = 1.f;
				layer.setScale(scale);
				
				animSeq1();
			}

			@Override
			public void paint(float pct) {
				scale = nextVal * pct + prevVal * (1.f - pct);
				layer.setScale(scale);
			}
		});
	}
	
	private void animSeq1() {
		
		// Starts 0.1 after the grow ends and slides the rectangle right over 0.5.
		EasingUtils.addTimeoutFunc(0.1f, 0.5f, EasingUtils.EasingCurve.EASE_IN, new EasingUtils.EasingFunction() {

			private float prevVal = 0.f;
			private float nextVal = 0.f;
			
			// dx is read once, when this function is built, so the target is always dx + w,
			// whatever tutRect does meanwhile.
			private float dx = tutRect.x1;
			private float dist = w;
			
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal= ease;
			}

			@Override
			public void end() {
				scale = 1.f;
				
				textAnim1();
			}

			@Override
			public void paint(float pct) {
				float val = nextVal * pct + prevVal * (1.f - pct);
				
				tutRect.moveTo(new Vec2(dx + dist * val, tutRect.y1));
			}
		});
	}
	
	private void textAnim1() {
		// Within a group, each word's start d0 steps by 0.2 and its end d1 by 0.1, so words arrive
		// one by one and leave in the same order; each new group starts at the previous d1.
		// Traced: 0.3–2.0, 0.5–2.1 and 0.7–2.2, then the second group runs from 2.4–4.5 up to
		// 3.0–4.8.
		float d0 = 0.1f;
		float d1 = d0 + 1.8f;
		d0 += 0.2f;	d1 += 0.1f;
		
		showText(d0, d1, w * 0.3f, 0.2f * w, 10.f, createTextImage("This", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.5f, 0.25f * w, -10.f, createTextImage("is a", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.5f, w * 0.4f, -10.f, createTextImage("rectangle", boldSize, boldFont));
		
		d0 = d1; d1 = d0 + 2.2f;
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.3f, 0.1f * w, -10.f, createTextImage("Rectangles", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.65f, 0.1f * w, 10.f, createTextImage("are", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.45f, 0.25f * w, -10.f, createTextImage("NOT", boldSize, boldFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.6f, w * 0.35f, -10.f, createTextImage("squares", baseSize, baseFont));
		
		d0 = d1; d1 = d0 + 3.f;
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.5f, 0.1f * w, -3.f, createTextImage("It is a well known", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.23f, 0.25f * w, -5.f, createTextImage("fact", boldSize, boldFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.65f, 0.25f * w, 5.f, createTextImage("that every", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.5f, w * 0.4f, 5.f, createTextImage("rectangle", boldSize, boldFont));
		
		d0 = d1; d1 = d0 + 1.7f;
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.3f, 0.1f * w, 5.f, createTextImage("wants", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.6f, 0.1f * w, -5.f, createTextImage("to be", boldSize, boldFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.5f, 0.25f * w, 0.f, createTextImage("a square", baseSize, baseFont));
		
		// No stagger here: "square" at 1.5 times bold size shows from 10.2 to 10.6, then at double
		// size from 10.6 to 11.2.
		d0 = d1; d1 = d0 + 0.4f;
		showText(d0, d1, w * 0.5f, w * 0.3f, 5.f, createTextImage("square", (int)(boldSize * 1.5f), boldFont));
		
		d0 = d1; d1 = d0 + 0.6f;
		showText(d0, d1, w * 0.5f, w * 0.3f, 0.f, createTextImage("square", boldSize * 2, boldFont));
		
		// Fires 1.3 after the last end time, at 12.5.
		TimerUtils.addTimeoutFunc(d1 + 1.3f, new TimerUtils.TimerFunction() {
			@Override
			public void end() {
				textAnim2();
			}
		});
	}
	
	private void textAnim2() {
		// The dot grows at once, while the first captions are still waiting.
		showDot(0.f);
		
		float d0 = 0.5f;
		float d1 = d0 + 1.7f;
		
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.3f, 0.2f * w, 10.f, createTextImage("Here", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.48f, w * 0.17f, 5.f, createTextImage("is a", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.72f, 0.2f * w, -10.f, createTextImage("white", boldSize, boldFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.65f, w * 0.35f, 5.f, createTextImage("dot", baseSize, baseFont));
		
		d0 = d1; d1 = d0 + 2.3f;
		
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.2f, 0.1f * w, -5.f, createTextImage("Dots", boldSize, boldFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.48f, w * 0.17f, 5.f, createTextImage("bring", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.70f, w * 0.26f, -10.f, createTextImage("balance", boldSize, boldFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.6f, w * 0.4f, -5.f, createTextImage("to the world", baseSize, baseFont));
		
		d0 = d1; d1 = d0 + 0.6f;
		
		showText(d0, d1, w * 0.5f, w * 0.3f, 0.f, createTextImage("balance", boldSize * 2, boldFont));
		
		d0 = d1; d1 = d0 + 4.5f;
		
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.18f, 0.1f * w, -5.f, createTextImage("Dots", boldSize, boldFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.45f, w * 0.17f, 5.f, createTextImage("can be", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.8f, 0.1f * w, -10.f, createTextImage("attached", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.35f, w * 0.3f, -5.f, createTextImage("to all", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.7f, w * 0.3f, 5.f, createTextImage("edges", boldSize, boldFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.65f, w * 0.45f, -5.f, createTextImage("of rectangles", baseSize, baseFont));
		
		// Fires at 11.0 - 2 = 9.0, while the last group (ending 10.5 to 11.0) is still shown, so
		// the rings appear alongside those words.
		TimerUtils.addTimeoutFunc(d1 - 2.f, new TimerUtils.TimerFunction() {
			@Override
			public void end() {
				showPositions();
			}
		});
	}
	
	private void showDot(float delay) {
		EasingUtils.addTimeoutFunc(delay, 0.2f, EasingUtils.EasingCurve.EASE_IN, new EasingUtils.EasingFunction() {

			private float prevVal = 0.f;
			private float nextVal = 0.f;
			
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal= ease;
			}

			@Override
			public void end() {
				dotScale = 1.f;
			}

			@Override
			public void paint(float pct) {
				dotScale = nextVal * pct + prevVal * (1.f - pct);
			}
		});
	}
	
	private void showPositions() {
		// Rings mark the four edge midpoints of the filled half, inset by offset. Top and bottom
		// sit at x1 - w/4, the middle of the half-width fill; left sits at the left edge plus
		// offset; right sits at x1 - offset, where the fill ends while perfectRect is 0.5.
		float offset = tutRect.w * 0.07f;
		float d0 = 0.f;
		float d1 = d0 + 3.f;
		// Rings come 0.4 apart: 0.4–3.1, 0.8–3.2, 1.2–3.3 and 1.6–3.4, so textAnim3 follows at
		// 3.4.
		d0 += 0.4f;	d1 += 0.1f;
		showText(d0, d1, tutRect.x1 - tutRect.w/4.f, tutRect.y1 - tutRect.h/2.f + offset, 0.f, positionImage);
		d0 += 0.4f;	d1 += 0.1f;
		showText(d0, d1, tutRect.x1 - tutRect.w/2.f + offset, tutRect.y1, 0.f, positionImage);
		d0 += 0.4f;	d1 += 0.1f;
		showText(d0, d1, tutRect.x1 - tutRect.w/4.f, tutRect.y1 + tutRect.h/2.f - offset, 0.f, positionImage);
		d0 += 0.4f;	d1 += 0.1f;
		showText(d0, d1, tutRect.x1 - offset, tutRect.y1, 0.f, positionImage);
		
		TimerUtils.addTimeoutFunc(d1, new TimerUtils.TimerFunction() {
			@Override
			public void end() {
				textAnim3();
			}
		});
	}
	
	private void textAnim3() {
		float d0 = 0.f;
		float d1 = d0 + 2.f;
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.2f, 0.1f * w, 10.f, createTextImage("When", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.58f, w * 0.12f, -5.f, createTextImage("you tap", boldSize, boldFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.3f, w * 0.25f, -10.f, createTextImage("on a", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.6f, w * 0.33f, -5.f, createTextImage("rectangle", boldSize, boldFont));
		
		d0 = d1; d1 = d0 + 3.2f;
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.2f, 0.1f * w, 10.f, createTextImage("edges", boldSize, boldFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.48f, w * 0.1f, 5.f, createTextImage("with", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.38f, w * 0.27f, -10.f, createTextImage("white dots", boldSize, boldFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.7f, w * 0.3f, -10.f, createTextImage("will", baseSize, baseFont));
		d0 += 0.2f;	d1 += 0.1f;
		showText(d0, d1, w * 0.6f, w * 0.4f, 5.f, createTextImage("expand", boldSize, boldFont));
		
		// d1 is 6.1 here, the last caption's end time.
		TimerUtils.addTimeoutFunc(d1, new TimerUtils.TimerFunction() {
			@Override
			public void end() {
				showTap();
			}
		});
	}
	
	private void showTap() {
		// Four eased steps and one timer are scheduled together, each by its delay: move in over 0
		// to 0.8, press from 1.0 to 1.1, release from 1.1 to 1.2, move off from 1.3 to 1.9. The
		// rectangle starts expanding at 1.1.
		EasingUtils.addTimeoutFunc(0.f, 0.8f, EasingUtils.EasingCurve.EASE_IN, new EasingUtils.EasingFunction() {

			private float prevVal = 0.f;
			private float nextVal = 0.f;
			
			// Starts wherever the finger is when this function is built, which on this run is
			// init's below-screen spot.
			private float sx = fx, sy = fy;
			private float ex = w * 0.5f, ey = h * 0.9f;
			
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal= ease;
			}

			@Override
			public void end() {
				fx = ex;
				fy = ey;
				// -10 degrees in radians, about -0.175. The move-off step never touches the angle,
				// so the finger leaves still tilted.
				fAngle = (float)(-10.0 * Math.PI / 180.0);
			}

			@Override
			public void paint(float pct) {
				float val = nextVal * pct + prevVal * (1.f - pct);
				
				fx = sx + (ex - sx) * val;
				fy = sy + (ey - sy) * val;
				fAngle = (float)(-10.f * val * Math.PI / 180.0);
			}
		});
		
		EasingUtils.addTimeoutFunc(1.f, 0.1f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {

			private float prevVal = 0.f;
			private float nextVal = 0.f;
			
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal= ease;
			}

			@Override
			public void end() {
				fs = 0.9f;
			}

			@Override
			public void paint(float pct) {
				float val = nextVal * pct + prevVal * (1.f - pct);
				
				// Scale goes from 1 down to 0.9 for the press.
				fs = 1.f - 0.1f * val;
			}
		});
		
		EasingUtils.addTimeoutFunc(1.1f, 0.1f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {

			private float prevVal = 0.f;
			private float nextVal = 0.f;
			
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal= ease;
			}

			@Override
			public void end() {
				fs = 1.f;
			}

			@Override
			public void paint(float pct) {
				float val = nextVal * pct + prevVal * (1.f - pct);
				
				// Scale goes from 0.9 back to 1 on release.
				fs = 0.9f + 0.1f * val;
			}
		});
		
		EasingUtils.addTimeoutFunc(1.3f, 0.6f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {

			private float prevVal = 0.f;
			private float nextVal = 0.f;
			
			// Starts from the fixed tap point rather than the current fx and fy, which matches
			// where the first step ended.
			private float sx = w * 0.5f, sy = h * 0.9f;
			// Ends at init's below-screen height, but at x = w/2 instead of 0.7w.
			private float ex = w * 0.5f, ey = h + fh * 2.f;
			
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal= ease;
			}

			@Override
			public void end() {
				fx = ex;
				fy = ey;
			}

			@Override
			public void paint(float pct) {
				float val = nextVal * pct + prevVal * (1.f - pct);
				
				fx = sx + (ex - sx) * val;
				fy = sy + (ey - sy) * val;
			}
		});
		
		// 1.1 lines up with the release, so the shape grows as the finger lifts.
		TimerUtils.addTimeoutFunc(1.1f, new TimerUtils.TimerFunction() {
			@Override
			public void end() {
				expandRect();
			}
		});
	}
	
	private void expandRect() {
		// Elastic over 1.1: perfectRect = 0.5 + 0.5 * val runs from 0.5 to 1, so the fill goes
		// from half the side to the full side. An overshoot in val briefly makes it wider than it
		// is tall.
		EasingUtils.addTimeoutFunc(0.f, 1.1f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {

			private float prevVal = 0.f;
			private float nextVal = 0.f;
			
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal= ease;
			}

			@Override
			public void end() {
				perfectRect = 1.f;
			}

			@Override
			public void paint(float pct) {
				float val = nextVal * pct + prevVal * (1.f - pct);
				
				perfectRect = 0.5f * val + 0.5f;
			}
		});
		
		// Uses the same 1.1 as the expansion, so the closing words start as it settles.
		TimerUtils.addTimeoutFunc(1.1f, new TimerUtils.TimerFunction() {
			@Override
			public void end() {
				textAnim4();
			}
		});
	}
	
	private void textAnim4() {
		float d0 = 0.f;
		// Three words back to back with 0.1 gaps (0–0.7, 0.8–1.3, 1.4–2.2), each larger than the
		// last; endAnimation follows at 2.3.
		float d1 = d0 + 0.7f;
		showText(d0, d1, w * 0.5f, w * 0.3f, 5.f, createTextImage("balance", boldSize, boldFont));
		
		d0 = d1 + 0.1f; d1 = d0 + 0.5f;
		showText(d0, d1, w * 0.5f, w * 0.33f, -5.f, createTextImage("equality", (int)(boldSize * 1.2f), boldFont));
		
		d0 = d1 + 0.1f; d1 = d0 + 0.8f;
		showText(d0, d1, w * 0.5f, w * 0.35f, 0.f, createTextImage("be square", (int)(boldSize * 1.4f), boldFont));
	
		TimerUtils.addTimeoutFunc(d1 + 0.1f, new TimerUtils.TimerFunction() {
			@Override
			public void end() {
				endAnimation();
			}
		});
	}
	
	
	private void endAnimation() {
		// Shrinks the layer with the same curve and span as the intro. Here scale holds the eased
		// progress, not the layer's scale.
		EasingUtils.addTimeoutFunc(0.f, 0.9f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {

			private float prevVal = 0.f;
			private float nextVal = 0.f;
			
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal= ease;
			}

			@Override
			public void end() {
				scale = 0.f;
				layer.setScale(scale);
				
				onEnd();
			}

			@Override
			public void paint(float pct) {
				scale = nextVal * pct + prevVal * (1.f - pct);
				// The eased value runs from 0 to 1, so the layer shrinks from full size to zero; an
				// overshoot past 1 keeps it at zero. end() then sets the scale to 0 before onEnd().
				layer.setScale(Math.max(0.f, 1.f - scale));
			}
		});
	}
}
