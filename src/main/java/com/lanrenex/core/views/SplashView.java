/*
 * Shows a splash: a full-screen fill whose opacity follows the alpha field, with a logo and a
 * studio name over it. init adds the fill layer and loads the logo through an AssetWatcher. Once
 * it is loaded, assetsLoaded waits, plays the sting sound and calls startAnimation, which fades in
 * the fill over three seconds and the logo and text over one second after a half-second delay.
 * endAnimation waits until four seconds have passed since startAnimation, then blends the fill
 * towards mainViewColor, fades the logo and text out and calls onEnd.
 */
package com.lanrenex.core.views;

import static playn.core.PlayN.*;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.MyColor;
import com.lanrenex.core.util.TimerUtils;

import playn.core.AssetWatcher;
import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.ImmediateLayer;
import playn.core.Sound;
import playn.core.Surface;
import playn.core.TextFormat;
import playn.core.TextLayout;

public class SplashView extends View {
	/**
	 * Opacity of the full-screen fill, set by the easing callbacks and read by the renderer;
	 * starting at 0 keeps the fill invisible at first.
	 */
	protected float alpha = 0;
	
	private Sound sound;
	private Image logo;
	private ImageLayer presentsLayer;
	private ImageLayer studioLayer;
    private ImageLayer logoLayer;

    /**
     * Fill colour; endAnimation blends it towards mainViewColor from whatever value it holds at
     * that call.
     */
    private int activeColor = 0xFFdad4b8;
    /**
     * tick() value in milliseconds taken when startAnimation runs; endAnimation measures elapsed
     * time from it.
     */
    private int started;
	
	@Override
	public void init() {
		ImmediateLayer.Renderer renderer;
		renderer = new ImmediateLayer.Renderer() {
			
			@Override
			public void render(Surface surf) {
				surf.setAlpha(alpha);
		        surf.setFillColor(activeColor);
		        surf.fillRect(0, 0, graphics().width(), graphics().height());
			}
		};
		
		ImmediateLayer mainLayer = graphics().createImmediateLayer(renderer);
	    graphics().rootLayer().add(mainLayer);

        // start loading assets
        AssetWatcher assetWatcher = new AssetWatcher(new AssetWatcher.Listener() {
            @Override
            public void done() {
                assetsLoaded();
            }
            
            @Override
            public void error(Throwable e) {}
        });

        logo = assets().getImage("images/hy.png");
        sound = assets().getSound("sound/music/company_ident_sting");

        // Only the logo is added to the watcher, so done fires once that image is ready.
        assetWatcher.add(logo);

        assetWatcher.start();
	}

    /**
     * Renders the message once into a canvas sized to the text's rounded-up bounds, with the
     * origin at its centre so setTranslation places the text's centre.
     */
    private ImageLayer createTextLayer (String message, int size, int color, String fontName) {
        Font font = graphics().createFont(fontName, Font.Style.PLAIN, size);
        TextLayout layout = graphics().layoutText(
                message, new TextFormat().withFont(font));
        float lw = (float)Math.ceil(layout.width());
        float lh = (float)Math.ceil(layout.height());

        CanvasImage textImage = graphics().createImage(lw, lh);
        textImage.canvas().setFillColor(color);
        textImage.canvas().fillText(layout, 0, 0);

        ImageLayer txtLayer = graphics().createImageLayer(textImage);
        txtLayer.setOrigin((int) (lw/2), (int) (lh/2));

        return txtLayer;
    }
    
	private void assetsLoaded() {
        TimerUtils.addTimeoutFunc(2, new TimerUtils.TimerFunction() {
        	@Override
            public void end() {
                sound.play();
                startAnimation();
            }
        });
    }
	
	private void startAnimation() {
        // Recorded first so endAnimation's four-second minimum counts from here.
        started = tick();
        onReady();
        
        //Studio name
    	studioLayer = createTextLayer("HYPERSPACE YARD", graphics().width()/12, 0xFF351a04, titleFont);
    	studioLayer.setTranslation(graphics().width()/2f, graphics().height()/2f);
    	studioLayer.setAlpha(0);
    	graphics().rootLayer().add(studioLayer);
    	
    	logoLayer = graphics().createImageLayer(logo);
        logoLayer.setAlpha(0);
        // Scales the logo so its drawn width is a sixth of the screen: a 300 pixel logo on a 900
        // pixel screen gets 150/300 = 0.5.
        logoLayer.setScale((graphics().width()/6f)/logo.width());
        logoLayer.setOrigin(logo.width()/2, logo.height()/2);
        // The text origin is centred, so tx plus half its width is the text's right edge; the logo
        // sits a thirtieth of the text width past it, raised by a tenth.
        logoLayer.setTranslation(studioLayer.tx()+studioLayer.width()/2 + studioLayer.width()/30,
        		  studioLayer.ty()-studioLayer.width()/10);
        graphics().rootLayer().add(logoLayer);
    	
    	//Animate transitions    	
        EasingUtils.addTimeoutFunc(0,3,EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
    		// Keeps the last two eased values so paint can blend them by the frame alpha: with
    		// prevVal 0.4, nextVal 0.5 and a 0.5, alpha becomes 0.45.
    		private float prevVal = 0;
    		private float nextVal = 0;
    		
    		@Override
    		public void update(float ease) {
    			prevVal = nextVal;
    			nextVal = ease;
    		}
    		
    		@Override
    		public void paint(float a) {
    			alpha = nextVal*a + prevVal*(1-a);
    		}
    		
    		@Override
    		public void end() {
    	        // Forces the final value so the fill ends fully opaque whatever the last
    	        // interpolated frame was.
    	        alpha = 1;
    		}
    	}); 
    	
    	EasingUtils.addTimeoutFunc(0.5f,1,EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {
    		private float prevVal = 0;
    		private float nextVal = 0;
    		
    		@Override
    		public void update(float ease) {
    			prevVal = nextVal;
    			nextVal = ease;
    		}
    		
    		@Override
    		public void paint(float a) {
    			float val = nextVal*a + prevVal*(1-a);
    			logoLayer.setAlpha(val);
    			studioLayer.setAlpha(val);
    		}
    		
    		@Override
    		public void end() {
    			logoLayer.setAlpha(1);
    			studioLayer.setAlpha(1);
    		}
    	});       
    }
	
    public void endAnimation() {
    	// Time left until four seconds after startAnimation: with 1500 ms elapsed the fade waits
    	// 2.5 seconds, and past four seconds it clamps to 0. Needs startAnimation to have run,
    	// since it sets started and both layers.
    	float delay = 4 - (tick()-started)/1000f;
    	if(delay < 0) delay = 0;
    	
    	EasingUtils.addTimeoutFunc(delay,0.5f,EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
    		float prevVal = 0;
    		float nextVal = 0;
    		// Captured when this object is built, so the blend runs from the fill colour at that
    		// moment.
    		int startColor = activeColor;
    		
    		@Override
    		public void end() {
    			// The colour blend lasts 0.5 against the 0.3 text fade, so onEnd fires after the
    			// text is gone.
    			activeColor = mainViewColor; 
    			onEnd();
    		}
    		
    		@Override
    		public void update(float ease) {
    			prevVal = nextVal;
    			nextVal = ease;
    		}
    		
    		@Override
    		public void paint(float a) {
    			float val = nextVal*a + prevVal*(1-a);
    			activeColor = MyColor.mix(startColor, mainViewColor, val);
    		}
    	});
    	
    	EasingUtils.addTimeoutFunc(delay,0.3f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
    		// Starts at 1 and stores 1 minus ease, so this runs the fade-in values backwards, from
    		// opaque to hidden.
    		private float prevVal = 1;
    		private float nextVal = 1;
    		
    		@Override
    		public void update(float ease) {
    			prevVal = nextVal;
    			nextVal = 1-ease;
    		}
    		
    		@Override
    		public void paint(float a) {
    			float val = nextVal*a + prevVal*(1-a);
    			logoLayer.setAlpha(val);
    			studioLayer.setAlpha(val);
    		}
    		
    		@Override
    		public void end() {
    			logoLayer.setAlpha(0);
    			studioLayer.setAlpha(0);
    		}
    	});
    }
	
    /**
     * Empty hook called as startAnimation begins; onEnd below is called when the colour blend
     * finishes.
     */
    public void onReady() {
    	
    }
    
    public void onEnd() {
    	
    }
	
	@Override
	public void paint(float alpha) {
		
	}
	
	@Override
	public void update(int delta) {
		
	}
}
