/*
 * Plays a scripted tutorial animation on a panel once a finger image has loaded: the panel pops
 * in, timed words appear, a black hole opens and pulls the words in, then a dot appears and a
 * finger taps twice while the panel's height collapses to zero. Every motion is an EasingFunction
 * whose update keeps the last two eased values and whose paint blends them by the frame fraction a
 * into a field that paint reads. Each stage starts the next from its end callback or from a
 * TimerUtils timeout: startAnimation, textAnim1, suckInAnim and closeHole, textAnim2, showTap,
 * then onEnd.
 */
package com.lanrenex.core.tutorial;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.EasingUtils.EasingCurve;
import com.lanrenex.core.util.EasingUtils.EasingFunction;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.TimerUtils.TimerFunction;

import playn.core.AssetWatcher;
import playn.core.CanvasImage;
import playn.core.Image;
import playn.core.PlayN;
import playn.core.Surface;

public class Tutorial_2 extends TutorialBase
{
	/**
	 * Set only by the asset watcher's done callback; until then both paint methods draw nothing,
	 * so the finger image is never drawn before it loads.
	 */
	protected boolean loaded = false;
	
	/**
	 * Scale last applied to the layer by the opening pop-in; it ends at 1.
	 */
	protected float scale = 0;
	
	private Image finger;
	private CanvasImage holeImage;
	private CanvasImage dotImage;
	
	/**
	 * Finger size, centre position, rotation in radians and extra scale, all read by paint;
	 * showTap changes position and angle, and tapSrinkAnim changes fs.
	 */
	private float fw;
	private float fh;
	private float fx;
	private float fy;
	private float fAngle = 0;
	private float fs = 1;
	
	/**
	 * Scale factors for the hole and dot images; both start at 0 so neither is visible until its
	 * ease-in runs.
	 */
	private float holeScale = 0;
	protected float dotScale = 0;
	
	@Override
	public void init()
	{
		super.init();
		
		// The layer starts collapsed so the elastic ease in startAnimation can grow it from
		// nothing.
		layer.setScale(0);
		
		// The finger is square at 70% of the width, e.g. 350x350 when w is 500.
		fw = w * 0.7f;
		fh = fw;
		fx = w * 0.7f;
		// A centre at -fh puts the whole image above the top edge (it spans -1.5fh to -0.5fh), so
		// the finger is hidden until showTap slides it in.
		fy = -fh;
		fAngle = (float)(-Math.PI * 20 / 180);
		
		AssetWatcher assetWatcher = new AssetWatcher(new AssetWatcher.Listener()
		{	
			@Override
			public void done()
			{
				// The sequence starts only after the finger image is ready, so every later stage
				// can assume it has loaded.
				loaded = true;
				startAnimation();
			}
			
			@Override
			public void error(Throwable e)
			{
			}
		});
		
		finger = PlayN.assets().getImage("images/finger.png");
		assetWatcher.add(finger);
		assetWatcher.start();
		
		createImageAssets();
	}
	
	@Override
	protected void paintShadow(Surface surface, float alpha)
	{
		if (loaded)
		{
			// Fills the whole w by h area with 0x33 alpha black; because h shrinks during the tap,
			// the shadow shrinks along with it.
			surface.clear();
			surface.setFillColor(0x33000000);
			surface.fillRect(0, 0, w, h);
		}
	}
	
	@Override
	protected void paint(Surface surface, float alpha)
	{
		if (loaded)
		{
			surface.clear();
			
			surface.setFillColor(View.white);
			surface.fillRect(0, 0, w, h);
			
			surface.save();
			{
				// The hole is centred at (0.5w, 0.7h), the same point suckInAnim moves the words
				// to, so both must change together.
				surface.translate(w * .5f, h * 0.7f);
				
				// hole
				surface.save();
				{
					surface.scale(holeScale, holeScale);
					surface.drawImageCentered(holeImage, 0, 0);
				}
				surface.restore();
			}
			surface.restore();
			
			// images
			for (TutorialImage e : images)
			{
				surface.save();
				{
					// Translating before rotating and scaling makes each text image turn and
					// shrink about its own centre.
					surface.translate(e.x, e.y);
					
					surface.save();
					{
						surface.rotate(e.angle);
						surface.scale(e.scale, e.scale);
						surface.drawImageCentered(e.image, 0, 0);
					}
					surface.restore();
				}
				surface.restore();
			}
			
			surface.save();
			{
				// dot
				surface.translate(w * .5f, h - dotImage.width() * 1.3f);
				
				surface.save();
				{
					surface.scale(dotScale, dotScale);
					surface.drawImageCentered(dotImage, 0, 0);
				}
				surface.restore();
			}
			surface.restore();
			
			surface.save();
			{
				// Drawn last so the finger appears over the text, dot and hole.
				surface.translate(fx, fy);
				
				surface.save();
				{
					surface.rotate(fAngle);
					surface.scale(fs, fs);
					// Drawing at minus half the size centres the finger on (fx, fy), so rotation
					// and tap scaling pivot on its centre.
					surface.drawImage(finger, -fw/2, -fh/2, fw, fh);
				}
				surface.restore();
			}
			surface.restore();
		}
	}
	
	private void createImageAssets()
	{
		// dot
		float d = (float)Math.round(w * 0.04f);
		// A 1-pixel margin on each side keeps the anti-aliased circle edge from being clipped,
		// e.g. a 42x42 image with its centre at (21, 21).
		dotImage = PlayN.graphics().createImage(d * 2 + 2, d * 2 + 2);
		dotImage.canvas().setFillColor(0xFF000000);
		dotImage.canvas().fillCircle(d + 1, d + 1, d);
		
		// hole
		d = (float)Math.round(w * 0.27f);
		holeImage = PlayN.graphics().createImage(d * 2, d * 2);
		holeImage.canvas().setFillColor(0xFF000000);
		holeImage.canvas().fillCircle(d, d, d);
	}
	
	private void startAnimation()
	{
		// An elastic ease-out overshoots past 1 before settling, so the layer bounces as it
		// appears over 0.9 seconds.
		EasingUtils.addTimeoutFunc(0, 0.9f, EasingCurve.EASE_OUT_ELASTIC, new EasingFunction()
		{
			private float prevVal = 0;
			private float nextVal = 0;

			@Override
			public void update(float ease)
			{
				// Keeping the previous value lets paint interpolate between the last two steps
				// instead of jumping at each update.
				prevVal = nextVal;
				nextVal = ease;
			}

			@Override
			public void end()
			{
				// Pins the scale at exactly 1 in case the last blended value stopped short, then
				// starts the first lines of text.
				scale = 1;
				layer.setScale(scale);
				
				textAnim1();
			}
			
			@Override
			public void paint(float a)
			{
				// Linear blend by the frame fraction a, e.g. prevVal 0.8, nextVal 1.1, a 0.5 gives
				// 0.95.
				scale = nextVal * a + prevVal * (1 - a);
				layer.setScale(scale);
			}
		});
	}

	private void textAnim1()
	{
		float dialTime = 0.2f;
		float textTime = 0.1f;
		
		// First line
		float start = 0.1f;
		float end = start + 2.2f;
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.3f, w * 0.15f, 10, createTextImage("Let me", baseSize, baseFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.65f, w * 0.2f, -5, createTextImage("tell you", baseSize, baseFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.3f, w * 0.3f, 3, createTextImage("about", baseSize, baseFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.65f, w * 0.33f, -5, createTextImage("black", boldSize, boldFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.5f, w * 0.45f, 5, createTextImage("holes", boldSize, boldFont));
		
		// The hole starts opening at 2.8, just as the last word of the first line ends.
		showBlackHole(end);
		
		// Second line
		start = end;
		end = start + 1.8f;
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.3f, w * 0.15f, 10, createTextImage("Black", boldSize, boldFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.65f, w * 0.15f, -5, createTextImage("holes", baseSize, baseFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.65f, w * 0.27f, -5, createTextImage("are", baseSize, baseFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.5f, w * 0.4f, 3, createTextImage("dangerous", boldSize, boldFont));
		
		// A larger "dangerous" runs from 5.0 to 5.6, straight after the four words of the second
		// line, which end at 4.7 to 5.0.
		start = end;
		end = start + 0.6f;
		showText(start, end, w * 0.5f, w * 0.3f, 0, createTextImage("dangerous", (int)(boldSize * 1.5f), boldFont));
		
		// Third line
		start = end;
		end = start + 2.8f;
		
		start += 0.2f;
		end += 0.2f;
		showText(start, end, w * 0.5f, w * 0.15f, -3, createTextImage("They suck in", boldSize, boldFont));
		
		start += 0.2f;
		end += 0.2f;
		showText(start, end, w * 0.65f, w * 0.26f, 5, createTextImage("everything", baseSize, baseFont));
		
		start += 0.2f;
		end += 0.2f;
		showText(start, end, w * 0.4f, w * 0.35f, -5, createTextImage("that is", baseSize, baseFont));
		
		start += 0.2f;
		end += 0.2f;
		showText(start, end, w * 0.6f, w * 0.45f, -3, createTextImage("nearby", boldSize, boldFont));
		
		// The third line's words end at 8.6 to 9.2, so the suck-in starts at 9.2 - 1.3 = 7.9,
		// while the words are still shown.
		TimerUtils.addTimeoutFunc(end - 1.3f, new TimerFunction()
		{
			@Override
			public void end()
			{
				// Both calls run at the same moment; the hole closes 1.5 seconds later, after the
				// staggered suck-in of the first few images has ended.
				suckInAnim();
				closeHole(1.5f);
			}
		});
	}
	
	private void showBlackHole(float delay)
	{
		EasingUtils.addTimeoutFunc(delay, 0.5f, EasingCurve.EASE_IN_OUT, new EasingFunction()
		{
			private float prevVal = 0;
			private float nextVal = 0;
				
			@Override
			public void update(float ease)
			{
				prevVal = nextVal;
				nextVal = ease;
			}
				
			@Override
			public void end()
			{
				holeScale = 1.0f;
			}
				
			@Override
			public void paint(float a)
			{
				holeScale = nextVal * a + prevVal * (1 - a);
			}
		});
	}
	
	private void suckInAnim()
	{
		// Each image starts 0.2 after the previous one, moves to the hole over 0.4, and shrinks
		// linearly during the final 0.2 of its move, so it reaches zero size as it arrives.
		float delay = 0f;
		float anim1 = 0.4f;
		float aniDelay2 = 0.2f;
		float anim2 = 0.2f;
		
		for (final TutorialImage e : images)
		{
			// Center in
			EasingUtils.addTimeoutFunc(delay, anim1, EasingCurve.EASE_IN, new EasingFunction()
			{
				private float prevVal = 0;
				private float nextVal = 0;
					
				// Start values are captured when the function is built, so the move runs from
				// wherever the image was when the suck-in began.
				private float sx = e.x;
				private float sy = e.y;
				private float ex = w * 0.5f;
				private float ey = h * 0.7f;
				private float sAngle = e.angle;
				// Adds a random extra turn of up to pi radians, so each word spins by a different
				// amount on its way in.
				private float rotate = (float)(Math.PI * Math.random());
					
				@Override
				public void update(float ease)
				{
					prevVal = nextVal;
					nextVal = ease;
				}
					
				@Override
				public void end()
				{
					e.x = ex;
					e.y = ey;
				}
					
				@Override
				public void paint(float a)
				{
					float val = nextVal * a + prevVal * (1 - a);
						
					e.angle = sAngle + rotate * val;
					e.x = sx + (ex - sx) * val;
					e.y = sy + (ey - sy) * val; 
				}
			});
			
			// The scale-out lasts 0.2 and starts 0.2 after the move, so for the first image it
			// runs from 0.2 to 0.4, ending with the move.
			EasingUtils.addTimeoutFunc(delay + aniDelay2, anim2, EasingCurve.LINEAR, new EasingFunction()
			{
				private float prevVal = 0;
				private float nextVal = 0;
					
				@Override
				public void update(float ease)
				{
					prevVal = nextVal;
					nextVal = ease;
				}
					
				@Override
				public void end()
				{
					e.scale = 0;
				}
				
				@Override
				public void paint(float a)
				{
					float val = nextVal * a + prevVal * (1 - a);
					e.scale = 1 - val; 
				}
			});
			
			// For example, the third image moves from 0.4 to 0.8 and shrinks from 0.6 to 0.8.
			delay += 0.2f;
		}
	}
	
	private void closeHole(float delay)
	{
		// An ease-in makes the hole shrink slowly at first and then snap shut over 0.3 seconds.
		EasingUtils.addTimeoutFunc(delay, 0.3f, EasingCurve.EASE_IN, new EasingFunction()
		{
			private float prevVal = 0;
			private float nextVal = 0;
				
			@Override
			public void update(float ease)
			{
				prevVal = nextVal;
				nextVal = ease;
			}
				
			@Override
			public void end()
			{
				holeScale = 0;
				
				// The second block of text waits for the hole to close fully.
				textAnim2();
			}
				
			@Override
			public void paint(float a)
			{
				// Inverted ease, so holeScale runs from 1 down to 0.
				holeScale = 1 - (nextVal * a + prevVal * (1 - a));
			}
		});
	}
	
	private void textAnim2()
	{
		float dialTime = 0.2f;
		float textTime = 0.1f;
		
		// Fourth line
		float start = 0.1f;
		float end = start + 2.7f;
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.25f, w * 0.15f, 10, createTextImage("On the", baseSize, baseFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.65f, w * 0.15f, -5, createTextImage("other hand", baseSize, baseFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.3f, w * 0.3f, 3, createTextImage("black", boldSize, boldFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.65f, w * 0.3f, -5, createTextImage("dots", boldSize, boldFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.3f, w * 0.45f, 5, createTextImage("are", baseSize, baseFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.6f, w * 0.45f, -5, createTextImage("peaceful", baseSize, baseFont));
		
		// The dot appears at 3.4 - 1.7 = 1.7, during the line about dots.
		showDot(end - 1.7f);
		
		// Fifth line
		start = end;
		end = start + 0.6f;
		// "but" is drawn at double bold size from 3.4 to 4.0.
		showText(start, end, w * 0.5f, w * 0.3f, 0, createTextImage("but", boldSize * 2, boldFont));
		
		// Sixth line
		start = end;
		end = start + 1.8f;
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.25f, w * 0.15f, 5, createTextImage("if a dot is", baseSize, baseFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.6f, w * 0.25f, -3, createTextImage("placed near", baseSize, baseFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.6f, w * 0.37f, -5, createTextImage("an edge", boldSize, boldFont));
		
		// Seventh line
		start = end;
		end = start + 1.8f;
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.27f, w * 0.15f, 10, createTextImage("it will", baseSize, baseFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.65f, w * 0.15f, -5, createTextImage("suck it", boldSize, boldFont));
		
		start += dialTime;
		end += textTime;
		showText(start, end, w * 0.5f, w * 0.32f, 3, createTextImage("in", (int)(boldSize * 1.5f), boldFont));
		
		// The seventh line's words end at 8.0, 8.1 and 8.2, so the tap starts at 8.2 - 0.8 = 7.4.
		TimerUtils.addTimeoutFunc(end - 0.8f, new TimerFunction()
		{
			@Override
			public void end()
			{
				showTap();
			}
		});
	}
	
	private void showDot(float delay)
	{
		EasingUtils.addTimeoutFunc(delay, 0.3f, EasingCurve.EASE_IN, new EasingFunction()
		{
			private float prevVal = 0;
			private float nextVal = 0;
				
			@Override
			public void update(float ease)
			{
				prevVal = nextVal;
				nextVal = ease;
			}
				
			@Override
			public void end()
			{
				dotScale = 1.0f;
			}
				
			@Override
			public void paint(float a)
			{
				dotScale = nextVal * a + prevVal * (1 - a);
			}
		});
	}
	
	private void showTap()
	{
		EasingUtils.addTimeoutFunc(0, 0.8f, EasingCurve.EASE_IN, new EasingFunction()
		{
			private float prevVal = 0;
			private float nextVal = 0;
				
			// Starts from the off-screen position set in init and ends at (0.8w, 0.4h); ey is
			// captured before tapSrinkAnim starts changing h.
			private float sx = fx;
			private float sy = fy;
			private float ex = w * .8f;
			private float ey = h * .4f;
				
			@Override
			public void update(float ease)
			{
				prevVal = nextVal;
				nextVal = ease;
			}
				
			@Override
			public void end()
			{
				fx = ex;
				fy = ey;
				
				// The finger's angle eases from 0 to -10 degrees as it slides in; this pins the
				// final value.
				fAngle = (float)(-10 * Math.PI / 180);
			}
				
			@Override
			public void paint(float a)
			{
				float val = nextVal * a + prevVal * (1 - a);
				fx = sx + (ex - sx) * val;
				fy = sy + (ey - sy) * val;
				fAngle = (float)(-10 * val * Math.PI / 180);
			}
		});
		
		// Both calls read h now, so the first collapses h to half and the second from that same
		// half to 0; presses start at 1.1 and 2.3, after the 0.8-second slide-in.
		tapSrinkAnim(1.1f, h, h/2f);
		tapSrinkAnim(2.3f, h/2f, 0);
		
		// By 3.5 the second collapse (2.4 to 3.2) has finished; the finger is hidden by zero scale
		// before onEnd.
		TimerUtils.addTimeoutFunc(3.5f, new TimerFunction()
		{
			@Override
			public void end()
			{
				fs = 0;
				
				onEnd();
			}
		});
	}
	
	private void tapSrinkAnim(float delay, final float startH, final float endH)
	{
		// Press: the finger shrinks to 90% over 0.1 seconds.
		EasingUtils.addTimeoutFunc(delay, 0.1f, EasingCurve.LINEAR, new EasingFunction()
		{
			private float prevVal = 0;
			private float nextVal = 0;
				
			@Override
			public void update(float ease)
			{
				prevVal = nextVal;
				nextVal = ease;
			}
				
			@Override
			public void end()
			{
				fs = 0.9f;
			}
				
			@Override
			public void paint(float a)
			{
				float val = nextVal * a + prevVal * (1 - a);
				fs = 1.0f - 0.1f * val;
			}
		});
		
		// Release: it grows back from 90% to full size over the next 0.1 seconds.
		EasingUtils.addTimeoutFunc(delay + 0.1f, 0.1f, EasingCurve.LINEAR, new EasingFunction()
		{
			private float prevVal = 0;
			private float nextVal = 0;
				
			@Override
			public void update(float ease)
			{
				prevVal = nextVal;
				nextVal = ease;
			}
				
			@Override
			public void end()
			{
				fs = 1.0f;
			}
			
			@Override
			public void paint(float a)
			{
				float val = nextVal * a + prevVal * (1 - a);
				fs = 0.9f + 0.1f * val;
			}
		});
		
		// Starts with the release and changes the shared height h over 0.8 seconds with an elastic
		// ease; paint, paintShadow and the dot position all follow it.
		EasingUtils.addTimeoutFunc(delay + 0.1f, 0.8f, EasingCurve.EASE_OUT_ELASTIC, new EasingFunction()
		{
			private float prevVal = 0;
			private float nextVal = 0;
				
			@Override
			public void update(float ease)
			{
				prevVal = nextVal;
				nextVal = ease;
			}
				
			@Override
			public void end()
			{
				h = endH;
			}
				
			@Override
			public void paint(float a)
			{
				float val = nextVal * a + prevVal * (1 - a);
				// Blend from startH to endH, e.g. startH 800, endH 400, val 0.5 gives 600; the
				// elastic curve can overshoot below endH before settling.
				h = startH * (1-val) + endH * val;
			}
		});
	}
}
