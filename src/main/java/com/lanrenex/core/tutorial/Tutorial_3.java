/*
 * Plays a scripted tutorial scene: the layer pops in with an elastic scale, timed captions appear,
 * a blue ground line rises while a clipped polygon slides in from the right, two speech bubbles
 * and a red triangle grow, then the layer slides down out of view and onEnd is called. init builds
 * the shapes and loads the bubble image, and the loader starts the chain. From there each tween's
 * end, or a timer, schedules the next stage. The easing callbacks write the fields that paint
 * reads every frame, and paint draws nothing until loading has finished.
 */
package com.lanrenex.core.tutorial;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.EasingUtils.EasingCurve;
import com.lanrenex.core.util.TimerUtils;

import playn.core.AssetWatcher;
import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Image;
import playn.core.Path;
import playn.core.PlayN;
import playn.core.Surface;

public class Tutorial_3 extends TutorialBase {
	
	/**
	 * Set only in the asset listener after the bubble regions and sizes are computed, so paint
	 * never touches null regions.
	 */
	private boolean loaded = false;
	/**
	 * Takes the top 80% of bubble.png; bubble_sm takes a strip at the bottom-left. Example: a
	 * 100x100 image gives rows 0–80 here and a 20x20 region at (0,80).
	 */
	private Image.Region bubble;
	private Image.Region bubble_sm;
	/**
	 * Drawn sizes of the bubbles: the large one is half the width wide, the small one 15%, and
	 * each height keeps the region's aspect ratio.
	 */
	private float bw;
	private float bh;
	private float bsw;
	private float bsh;
	/**
	 * Scale factors written by the showBubble and showTriangle tweens. They start at 0, so the
	 * bubbles and triangle are invisible until shown.
	 */
	private float bsx = 0;
	private float bsy = 0;
	private float bsmx = 0;
	private float bsmy = 0;
	private float ts = 0;
	@Override
	public void init () {
		super.init();
		// Hidden until startAnimation grows the layer to scale 1.
		layer.setScale(0);
		final Image image = PlayN.assets().getImage("images/bubble.png");
		AssetWatcher assetWatcher = new AssetWatcher(new AssetWatcher.Listener() {
            public void done () {
            	bubble = image.subImage(0, 0, image.width(), image.height() * 0.8f);
            	bubble_sm = image.subImage(0, image.height() * 0.8f, image.width() * 0.19999999f, image.height() * 0.19999999f);
            	bw = w * 0.5f;
            	// Example: w=400 gives bw=200, and a 100x80 region then gives bh=160.
            	bh = bw * bubble.height() / bubble.width();
            	bsw = w * 0.15f;
            	bsh = bsw * bubble_sm.height() / bubble_sm.width();
            	
            	loaded = true;
            	// The animation starts only after the sizes exist. error is empty, so a failed
            	// load leaves the scene blank and nothing runs.
            	startAnimation();
            }
            public void error (Throwable e) {}
        });
		createImageAssets();
		// px starts off screen to the right and gy below the bottom edge, so the polygon and
		// ground line are hidden until showPolygon moves them.
		px = w * 2.0f;
		gy = h * 1.1f;
		assetWatcher.add(image);
		assetWatcher.start();
	}
	
	@Override
    protected void paint (Surface surface, float alpha) {
		if(!loaded) return;
		surface.clear();
		surface.setFillColor(View.white);
		surface.fillRect(0, 0, w, h);
		
		//bubble
		surface.save();
		// Translate to the anchor, then scale, and draw at minus half size so the image is centred
		// and grows from its middle.
		surface.translate(w * 0.7f, h * 0.45f);
		surface.save();
		surface.scale(bsx, bsy);
		surface.drawImage(bubble, -bw / 2, -bh / 2, bw, bh);
		surface.restore();
		surface.restore();
		
		//bubble_sm
		surface.save();
		surface.translate(w * 0.5f, h * 0.6f);
		surface.save();
		surface.scale(bsmx, bsmy);
		surface.drawImage(bubble_sm, -bsw / 2, -bsh / 2, bsw, bsh);
		surface.restore();
		surface.restore();
		
		//triangle
		surface.save();
		surface.translate(w * 0.67f, h * 0.42f);
		surface.save();
		surface.scale(ts, ts);
		surface.drawImageCentered(triangle, 0, 0);
		surface.restore();
		surface.restore();
		
		// Each entry is drawn rotated and scaled about its own centre at (x, y).
		for(TutorialImage e : images) {
			surface.save();
			surface.translate(e.x, e.y);
			surface.save();
			surface.rotate(e.angle);
			surface.scale(e.scale, e.scale);
			surface.drawImageCentered(e.image, 0, 0);
			surface.restore();
			surface.restore();
		}
		
		surface.setFillColor(View.blue);
		surface.fillRect(0, gy, w, 2);
		
		//flying polygon
		surface.save();
		surface.translate(px, h * 0.9f);
		surface.save();
		// The offset puts the polygon's bottom centre at (px, 0.9h), so it rests on the ground
		// line once gy reaches 0.9h.
		surface.drawImage(polygon, -polygon.width() / 2, -polygon.height());
		surface.restore();
		surface.restore();
	}
	
	
	/*
	 * create image Assets
	 */
	private CanvasImage polygon;
	private CanvasImage triangle;
	private void createImageAssets() {
		//polygon
		float d = Math.round(w * 0.5f);
		polygon = PlayN.graphics().createImage(d, d);
		Path path = polygon.canvas().createPath();
		path.moveTo(0, d);
		path.lineTo(d, d);
		// An equilateral triangle's height is sqrt(0.75)·d, so top is the apex y. Example: d=200
		// gives a height of about 173.2 and top of about 26.8.
		float top = (float)(d - Math.sqrt(0.75D) * d);
		path.lineTo(d / 2, top);
		path.close();
		
		polygon.canvas().setFillColor(View.blue);
		polygon.canvas().fillPath(path);
		// DST_OUT makes the following fills erase pixels instead of painting them, cutting holes
		// in the triangle.
		polygon.canvas().setCompositeOperation(Canvas.Composite.DST_OUT);
		float s = d / 2;
		// Erases a square of side d/2 centred on the apex, cutting off the tip.
		polygon.canvas().fillRect(d / 2 - s / 2, top - s / 2, s, s);
		polygon.canvas().save();
		// The rotated square is centred on the bottom-right corner (d,d), clipping that corner
		// too.
		polygon.canvas().translate(d, d);
		polygon.canvas().save();
		// 30 degrees in radians
		polygon.canvas().rotate(0.5235988f);
		polygon.canvas().fillRect(-s / 2, -s / 2, s, s);
		polygon.canvas().restore();
		polygon.canvas().restore();
		
		//triangle
		d = Math.round(w * 0.2f);
		triangle = PlayN.graphics().createImage(d, d);
		path = triangle.canvas().createPath();
		path.moveTo(0, d);
		path.lineTo(d, d);
		top = (float)(d - Math.sqrt(0.75D) * d);
		path.lineTo(d / 2, top);
		path.close();
		
		triangle.canvas().setFillColor(View.red);
		triangle.canvas().fillPath(path);
		
	}
	
	/*
	 * startAnimation
	 */
	private void startAnimation() {
		// Layer scale tween over 0.9 s with elastic easing. Its end starts the captions.
		EasingUtils.addTimeoutFunc(0, 0.9f, EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {
			
			private float prevVal = 0, nextVal = 0;
			@Override
			public void update(float ease) {
				// Keeps the last two ease samples so paint can blend them by the frame alpha.
				prevVal = nextVal;
				nextVal = ease;
			}
			
			@Override
			public void end() {
				// Forces the exact final value, since the last blended frame may not land on 1.
				layer.setScale(1);
				textAnim1();
			}
			
			@Override
			public void paint(float alpha) {
				// Example: prev 0.4, next 0.6 and alpha 0.5 give a scale of 0.5.
				float val = nextVal * alpha + prevVal * (1 - alpha);
				layer.setScale(val);
			}
		});
	}
	
	/*
	 * text animation 1 part
	 */
	private void textAnim1() {
		// s and e are a time cursor. Each caption starts 0.2 later and ends 0.1 later than the one
		// before. Example: the first caption runs 0.3–3.0 and the second 0.5–3.1.
		float s = 0.1f;
		float e = s + 2.8f;
		float space = 0.2f;
		float space2 = 0.1f;
		s += space;
		e += space2;
		showText(s, e, w / 2, 0.2f * w, 0, createTextImage("Introducing", boldSize, boldFont));
		s += space;
		e += space2;
		showText(s, e, w / 2, 0.35f * w, 0, createTextImage("a polygon", (int)(boldSize * 1.5f), boldFont));
		// Starts 1.8 before the first group ends: e=3.1 gives a delay of 1.3.
		showPolygon(e - 1.8f);
		
		// Each group starts where the previous one ended.
		s = e;
		e = s + 2.6f;
		s += space;
		e += space2;
		showText(s, e, w * 0.35f, 0.15f * w, 5, createTextImage("Everyone", baseSize, baseFont));
		s += space;
		e += space2;
		showText(s, e, w * 0.7f, 0.2f * w, -3, createTextImage("loves", baseSize, baseFont));
		s += space;
		e += space2;
		showText(s, e, w * 0.35f, w * 0.31f, -5, createTextImage("polygons,", boldSize, boldFont));
		s += space;
		e += space2;
		showText(s, e, w * 0.63f, w * 0.42f, 3, createTextImage("but for", boldSize, boldFont));
		s += space;
		e += space2;
		showText(s, e, w * 0.5f, w * 0.55f, -5, createTextImage("some reason", baseSize, baseFont));
		
		s = e;
		e = s + 2.5f;
		s += space;
		// In this group and the next, the end advances by 0.2 per caption instead of 0.1.
		e += space;
		showText(s, e, w * 0.3f, 0.15f * w, -3, createTextImage("the only", boldSize, boldFont));
		s += space;
		e += space;
		showText(s, e, w * 0.7f, 0.2f * w, 5, createTextImage("thing", baseSize, baseFont));
		s += space;
		e += space;
		showText(s, e, w * 0.37f, w * 0.32f, -5, createTextImage("this polygon", boldSize, boldFont));
		s += space;
		e += space;
		showText(s, e, w * 0.6f, w * 0.43f, -3, createTextImage("is dreaming of is", baseSize, baseFont));
		
		s = e;
		e = s + 2.8f;
		s += space;
		e += space;
		showText(s, e, w * 0.3f, 0.15f * w, -3, createTextImage("\"how cool", baseSize, baseFont));
		s += space;
		e += space;
		showText(s, e, w * 0.75f, 0.15f * w, 5, createTextImage("it is to be", baseSize, baseFont));
		s += space;
		e += space;
		showText(s, e, w * 0.3f, 0.3f * w, -10, createTextImage("a triangle\"", boldSize, boldFont));
		// The groups end at about 3.1, 6.2, 9.5 and 12.9, so the bubbles start near 10.6 and the
		// triangle near 11.2.
		TimerUtils.addTimeoutFunc(e - 2.3f, new TimerUtils.TimerFunction() {
			@Override
			public void end() { showBubble(); }
		});
		
		
		TimerUtils.addTimeoutFunc(e - 1.7f, new TimerUtils.TimerFunction() {
			@Override
			public void end() { showTriangle(); }
		});
		
	}
	/*
	 * flying Polygon
	 */
	private float px;
	private float gy;
	private void showPolygon(float delay) {
		// The ground line rises over 0.3 s. The polygon starts sliding 0.2 later and moves over
		// 0.7 s.
		EasingUtils.addTimeoutFunc(delay, 0.3f, EasingCurve.EASE_IN, new EasingUtils.EasingFunction() {
			
			private float prevVal = 0, nextVal = 0;
			// The start and end values are captured when showPolygon runs, not when the delay
			// elapses.
			private float sy = gy;
			private float ey = h * 0.9f;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			
			@Override
			public void end() {
				// Snaps to the exact target after the last blended frame.
				gy = ey;
			}
			
			@Override
			public void paint(float alpha) {
				float val = nextVal * alpha + prevVal * (1 - alpha);
				gy = sy + (ey - sy) * val;
			}
		});
		EasingUtils.addTimeoutFunc(delay + 0.2f, 0.7f, EasingCurve.EASE_IN, new EasingUtils.EasingFunction() {
			
			private float prevVal = 0, nextVal = 0;
			private float sx = px;
			private float ex = w * 0.3f;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			
			@Override
			public void end() {
				px = ex;
			}
			
			@Override
			public void paint(float alpha) {
				float val = nextVal * alpha + prevVal * (1 - alpha);
				px = sx + (ex- sx) * val;
			}
		});
	}
	
	private void showBubble() {
		// The small bubble stretches vertically first, then horizontally 0.1 later, with short
		// ease-in tweens.
		EasingUtils.addTimeoutFunc(0, 0.2f, EasingCurve.EASE_IN, new EasingUtils.EasingFunction() {
			
			private float prevVal = 0, nextVal = 0;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			
			@Override
			public void end() {
				bsmy = 1.0f;
			}
			
			@Override
			public void paint(float alpha) {
				bsmy = nextVal * alpha + prevVal * (1 - alpha);
			}
		});
		
		EasingUtils.addTimeoutFunc(0.1f, 0.2f, EasingCurve.EASE_IN, new EasingUtils.EasingFunction() {
			
			private float prevVal = 0, nextVal = 0;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			
			@Override
			public void end() {
				bsmx = 1.0f;
			}
			
			@Override
			public void paint(float alpha) {
				bsmx = nextVal * alpha + prevVal * (1 - alpha);
			}
		});
		
		// The large bubble uses elastic tweens, with y lagging x by 0.1 for a wobble.
		EasingUtils.addTimeoutFunc(0f, 0.7f, EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {
			
			private float prevVal = 0, nextVal = 0;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			
			@Override
			public void end() {
				bsx = 1.0f;
			}
			
			@Override
			public void paint(float alpha) {
				bsx = nextVal * alpha + prevVal * (1 - alpha);
			}
		});
		
		EasingUtils.addTimeoutFunc(0.1f, 0.7f, EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {
			
			private float prevVal = 0, nextVal = 0;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			
			@Override
			public void end() {
				bsy = 1.0f;
			}
			
			@Override
			public void paint(float alpha) {
				bsy = nextVal * alpha + prevVal * (1 - alpha);
			}
		});
	}
	private void showTriangle() {
		EasingUtils.addTimeoutFunc(0.1f, 0.7f, EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {
			
			private float prevVal = 0, nextVal = 0;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			
			@Override
			public void end() {
				// endAnimation is chained here, so the exit waits for the triangle to finish.
				ts = 1.0f;
				endAnimation();
			}
			
			@Override
			public void paint(float alpha) {
				ts = nextVal * alpha + prevVal * (1 - alpha);
			}
		});
	}
	
	/*
	 * end Animation
	 */
	private void endAnimation() {
		EasingUtils.addTimeoutFunc(0.5f, 0.9f, EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {
			
			private float prevVal = 0, nextVal = 0;
			// Start offset is read at construction. The end is 1.5 screen heights down, which
			// moves the layer fully out of view.
			private float sy = layer.ty();
			private float ey = PlayN.graphics().height() * 1.5f;
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			
			@Override
			public void end() {
				layer.setTy(ey);
				// onEnd runs only after the layer has reached its final offset.
				onEnd();
			}
			
			@Override
			public void paint(float alpha) {
				float val = nextVal * alpha + prevVal * (1 - alpha);
				layer.setTy(sy + (ey - sy) * val);
			}
		});
	}
}
