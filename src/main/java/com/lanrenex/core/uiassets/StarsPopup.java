package com.lanrenex.core.uiassets;

import com.lanrenex.core.Cell;
import com.lanrenex.core.View;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.game.LevelNameGenerator;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.FrameClock;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.RotateXShader;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;
import playn.core.util.Callback;

import tripleplay.particle.Emitter;
import tripleplay.particle.Generator;
import tripleplay.particle.Particles;
import tripleplay.particle.effect.Alpha;
import tripleplay.particle.effect.Drag;
import tripleplay.particle.effect.Gravity;
import tripleplay.particle.effect.Move;
import tripleplay.particle.init.Color;
import tripleplay.particle.init.Lifespan;
import tripleplay.particle.init.Transform;
import tripleplay.particle.init.Velocity;
import tripleplay.util.Interpolator;
import tripleplay.util.Randoms;

/**
 * Puzzle level end: stars gained followed by the level end text.
 *  - Animate star drops
 *  - Animate star folds
 *  - Animate level end text
 */
public abstract class StarsPopup {
	
	/* PRIVATE VARIABLES */
	private GroupLayer layer;
	private int stars;
	private CanvasImage image;
	/**
	 * One layer per star, in left-to-right order; dropIn and foldStars walk this list through the
	 * shared index.
	 */
	private List<Layer> starLayers = new ArrayList<Layer>(0);

	// Index of the star currently being animated.
	protected int index = 0;
	
	private GameState state;
	private String text2;
	private List<Layer> letterLayers = new ArrayList<Layer>(0);
	private int letterIndex = 0;
	/**
	 * Used both as the emitter's particle capacity and as the impulse size in dropInLayer, so
	 * every drop fills the whole emitter.
	 */
	private int particlesCount = 20;
	
	private RotateXShader shader;
	private RotateXShader shaderLetter;
	
	private Emitter explode1;
	
	/**
	 * Drives particle painting; the clock must advance in update before paint uses it, or the
	 * particles stand still.
	 */
	FrameClock clock = new FrameClock(Cell.UPDATE_RATE);
	
    // Position and size
	protected int x;
	protected int y;
	protected int w;
	protected int h;
    
    /* PUBLIC CONSTRUCTOR */
	public StarsPopup (float x, float y, float w, float h) {
		
		// Initialize constructor values
		this.x = (int) x;
		this.y = (int) y;
		this.w = (int) w;
		this.h = (int) h;
		
		// Created here rather than in create so update and paint can run before create without a
		// null reference.
		parts = new Particles();
	}
	
	public void update(int delta) {
		clock.update(delta);
	}
	
	// Particles
	private Particles parts;
	
	/**
	 * Update graphical renders by step.
	 * @param {Number} alpha	Interpolation fraction between updates.
	 */
	public void paint(float alpha) {
		clock.paint(alpha);
		parts.paint(clock);
	}

	/**
	 * Creates the popup layers and the particle emitter.
	 * @param {LGroup} parent			Parent group used to render the whole congrats popup.
	 * @param {GameState} state			Game state used to generate the level end text
	 * @param {Number} stars			Number of stars gained
	 */
	public void create (GroupLayer parent, GameState state, int stars) {
		// Store stars and game state
		this.stars = stars;
		this.state = state;
		
		// Star resource & store reference of it
		layer = PlayN.graphics().createGroupLayer();
		image = Resources.starImage;
		
		// Calculate details about star position offset
		float starsMargin = View.menuGrid / 5.0f;
		// Total row width is every star image plus one margin between each pair, so the row can be
		// centred. With 3 stars 40 px wide and a 10 px margin: 2*10 + 3*40 = 140.
		float totalWidth = ((stars - 1) * starsMargin) + image.width() * stars;
		
		// Create add a star for each point.
		for (int i = 0; i < stars; i++) {
			// Create star
			ImageLayer l = PlayN.graphics().createImageLayer(image);
			l.setOrigin((int) (image.width() / 2), (int) (image.height() / 2));
			// Starts at the row's left edge (-totalWidth/2), steps by width plus margin per star,
			// adds half a width because the origin is centred, then shifts by w/2 into the group's
			// frame.
			l.setTranslation((int) (-totalWidth / 2 + (i * (image.width() + starsMargin)) + image.width() / 2 + w/2), h / 2);
			l.setAlpha(0);
			layer.add(l);
			
			// Add it to list to animate it later
			starLayers.add(l);
		}
		
		// Set group layer origins
		layer.setOrigin(w / 2, h / 2);
		layer.setTranslation(x, y);
		parent.add(layer);

		// Initialize shader to apply to the fold effects etc.
		shader = new RotateXShader(
				PlayN.graphics().ctx(), 
				0, 
				(y + image.height() / 2) / PlayN.graphics().height(), 
				1);
		
		
		// Particle radius follows the grid size but never drops below 1 px, so the dot image is
		// never empty.
		float radius = Math.round(Math.max(View.menuGrid / 30.0f, 1.0f));
		final CanvasImage pImage = PlayN.graphics().createImage(2*radius, 2*radius);
		pImage.canvas().setFillColor(0xFFFFFFFF);
		pImage.canvas().fillCircle(radius, radius, radius);
		Randoms rando = Randoms.with(new Random());
		
		// The emitter is added to the root layer rather than this group, so its translation is in
		// screen coordinates; dropInLayer converts star positions to match.
		explode1 = createEmitter(parts, rando, pImage, View.white, 0.95f);
		explode1.layer.setDepth(1);
		
		PlayN.graphics().rootLayer().add(explode1.layer);
	}
	
	protected Emitter createEmitter (Particles parts, Randoms rando, final CanvasImage image, final int color, float drag) {
		Emitter explode = parts.createEmitter(particlesCount, image);
		explode.initters.add(Lifespan.random(rando, 0.1f, .3f));
		explode.initters.add(Color.constant(color));
		explode.initters.add(Transform.layer(explode.layer));
		explode.initters.add(Velocity.randomNormal(rando, 0, View.getUnit()*30));
		explode.initters.add(Velocity.increment(0,10));
		explode.effectors.add(Alpha.byAge(Interpolator.LINEAR));
		explode.effectors.add(new Gravity(50));
		explode.effectors.add(new Drag(drag));
		explode.effectors.add(new Move());
		return explode;
	}

	/**
	 * Drops the star in the scene with a bounce
	 * @param {Number} 	delay		The time to wait before the drop animation gets triggered.
	 * 								Useful for merging multiple events.
	 */
	public void dropIn (float delay) {
		TimerUtils.addTimeoutFunc(delay, new TimerUtils.TimerFunction(){
			@Override
			public void end() {
				// Needs at least one star; with stars equal to 0, starLayers.get(0) throws when
				// the timer fires.
				dropInLayer(starLayers.get(index), new Callback<Void>() {

					@Override
					public void onSuccess(Void result) {

						// Advance index; when no stars are left, fold them and show the end text
						index++;
						// The same index is reused by foldStars, so it must be reset to 0 before
						// folding starts.
						if (index < starLayers.size()) {
							dropIn(0);
						} else {
							// Reset index
							index = 0;
							// Start animation
							foldStars(.5f);
							// The text delay grows with the star count so the text comes after the
							// folds; each fold is scheduled one after another.
							startTextAnimationVer2(.8f + .2f*stars);
						}
					}

					@Override
					public void onFailure(Throwable cause) {
					}});
				
			}});
	}

	/**
	 * Drops this layer in the scene with a bounce.
	 * Near the end of the drop it emits particles and plays the drop sound.
	 * @param {Layer} 		target			Layer where this animation is applied.
	 * @param {Callback} 	callback 		Function triggered after drop ends
	 */
	protected void dropInLayer(final Layer target, final Callback<Void> callback) {
		// Declare easing functions
		EasingUtils.EasingFunction f = new EasingUtils.EasingFunction(){
			// Scale starts at 5 and eases down to 1: at ease 0 the value is (1-0)*4+1 = 5, at ease
			// 1 it is 1.
			private float prevVal    = 5;
			private float nextVal	 = 5;
			
			boolean isEmitted = false;
			
			@Override
			public void update (float ease) {
				prevVal = nextVal;
				nextVal = ((1 - ease) * 4 + 1);
				
				// Particles and sound fire once, at 70% of the drop, so the burst matches the star
				// landing rather than its start.
				if (!isEmitted && ease > 0.7f) {
					isEmitted = true;
					// Converts the star's group position to screen space: the group's origin is
					// centred, so x - w/2 and y - h/2 are its left and top edges.
					explode1.layer.setTranslation(x - w/2 + target.tx(), y - h/2 + target.ty());
					explode1.generator = Generator.impulse(particlesCount);
					SoundLoader.soundPlay("stardrop", true);
				}
			}

			@Override
			public void end() {
				target.setScale(1);
				// The callback runs before onStarDrop, so the next drop is already scheduled when
				// subclasses react.
				callback.onSuccess(null);
				onStarDrop();
			}

			@Override
			public void paint(float fraction) {
				target.setScale(nextVal * fraction + prevVal * (1-fraction));
			}};
		
		EasingUtils.EasingFunction g = new EasingUtils.EasingFunction(){
			private float prevVal    = 0;
			private float nextVal	 = 0;
			
			@Override
			public void update (float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}

			@Override
			public void end() {
				target.setAlpha(1);
			}

			@Override
			public void paint(float fraction) {
				target.setAlpha(nextVal * fraction + prevVal * (1-fraction));
			}};

		// Apply easing functions
		EasingUtils.addTimeoutFunc(0, 0.50f, EasingUtils.EasingCurve.EASE_IN_OUT, f);
		// Alpha reaches full within 0.1 s while the scale keeps easing for 0.5 s.
		EasingUtils.addTimeoutFunc(0, 0.10f, EasingUtils.EasingCurve.LINEAR, g);
	}

	/**
	 * Fold the stars
	 * @param {Number} 	delay		The time to wait before the Fold animation gets triggered.
	 * 								Useful for merging multiple events.
	 */
	private void foldStars(float delay) {
		TimerUtils.addTimeoutFunc(delay, new TimerUtils.TimerFunction(){
			@Override
			public void end() {
				foldLayer(starLayers.get(index), new Callback<Void>() {

					@Override
					public void onSuccess(Void result) {

						// Advance index and fold the next star if any are left
						index++;
						if (index < starLayers.size()) {
							foldStars(0);
						}
					}

					@Override
					public void onFailure(Throwable cause) {
					}});
				
			}});
	}

	/**
	 * Folds this layer to the 90 degree making it look disapear.
	 * It also removes shader when finished to prevent performance issues.
	 * @param {Layer} 		target		Layer where this animation is applied.
	 * @param {Callback} 	callback 	Function triggered after fold ends
	 */
	protected void foldLayer(final Layer target, final Callback<Void> callback) {
		// Declare easing functions
		EasingUtils.EasingFunction f = new EasingUtils.EasingFunction(){
			private float prevVal	= 0;
			private float nextVal	= 0;

			@Override
			public void update (float ease) {
				this.prevVal = this.nextVal;
				this.nextVal = (float) (Math.PI / 2) * ease;
			}

			@Override
			public void end() {
				// All stars share one shader, so a fold only looks right while a single star is
				// folding at a time, which the sequential foldStars keeps.
				shader.angle = (float) (Math.PI / 2) ;
				
				// The shader is removed and alpha set to 0, so the star stays hidden at its last
				// (90 degree) fold.
				target.setShader(null);
				target.setAlpha(0);
				
				callback.onSuccess(null);
			}

			@Override
			public void paint(float fraction) {
				shader.angle = nextVal * fraction + prevVal * (1-fraction);
			}};
			
		// Apply easing functions
		EasingUtils.addTimeoutFunc (0, .1f, EasingUtils.EasingCurve.LINEAR, f);
		
		// Apply shader
		target.setShader(shader);
		// Angle reset after attaching, since the previous fold left the shared shader at 90
		// degrees.
		shader.angle = 0;
	}

	/**
	 * Gets the width in pixels of a text
	 * @param {String} text				Text we are calculating the width of.
	 * @param {String} baseFont			Font family
	 * @param {Font.Style} style		Style of the font
	 * @param {Number} titleFontSize	Size of the font
	 * @returns {int} width 			Width in pixels of the text if it was to be printed.
	 */
	private int getTitleWidth(String text, String baseFont, Font.Style style, int titleFontSize) {
		int width = 0;
		Font font = PlayN.graphics().createFont(baseFont, style, titleFontSize);

		for (int i = 0; i < text.length(); i++) {
			TextLayout layout = PlayN.graphics().layoutText(
					String.valueOf(text.charAt(i)), new TextFormat().withFont(font));

			// Width is summed per character, so kerning between characters is not counted.
			width += layout.width();

			// Add extra spacing for every white space in the string
			if (String.valueOf(text.charAt(i)).matches(".*\\s+.*")){
				width += View.menuGrid / 8.0f;
			}
		}

		return width;
	}

	/**
	 * Creates a text layer with the given font size & string.
	 * @param {String} text			Text to render.
	 * @param {Number} fontSize		Size of the font
	 * @param {String} fontName		Font family
	 * @returns {ImageLayer} txtLayer	Centered image layer containing the text.
	 */
	private ImageLayer createTextLayer (String text, int fontSize, String fontName) {
		ImageLayer txtLayer;
		
		// Obtain the font based on the fontName and constraints
		Font font = PlayN.graphics().createFont(fontName, Font.Style.PLAIN, fontSize);
		TextLayout layout = PlayN.graphics().layoutText(text, new TextFormat().withFont(font));
		
		// Rounded up so the canvas never clips the last partial pixel of the text.
		final float lw = (float) Math.ceil(layout.width());
		final float lh = (float) Math.ceil(layout.height());
		
		final CanvasImage textImage = PlayN.graphics().createImage(lw, lh);
		textImage.canvas().setFillColor(View.white);
		textImage.canvas().fillText(layout, 0, 0);
		
		txtLayer = PlayN.graphics().createImageLayer(textImage);
		txtLayer.setOrigin((int)(lw/2), (int)(lh/2));
		return txtLayer;
	}
	
	/**
	 * Creates the level end text layer and starts its animation.
	 * @param {Number} 	delay	The time to wait before the text animation start.
	 * 							Useful for merging multiple events.
	 */
	private void startTextAnimationVer2(float delay) {
		String text = LevelNameGenerator.generatePuzzleEnd(state);
		
		ImageLayer letterLayer = createTextLayer(text, View.middleFontSize, View.titleFont);
		letterLayer.setTranslation(w/2, h/2);
		letterLayer.setAlpha(0);
		this.layer.add(letterLayer);
		
		flashTextAnimationVer2(letterLayer, delay);
	}
	
	/**
	 * Creates and schedules the flash text animation.
	 * @param {Layer} 	letterLayer		Layer where this animation is applied.
	 * @param {Number} 	delay			The time to wait before the text animation start.
	 * 									Useful for merging multiple events.
	 */
	protected void flashTextAnimationVer2 (final ImageLayer letterLayer, float delay) {
		// Declare easing functions
		EasingUtils.EasingFunction f = new EasingUtils.EasingFunction(){
			private float prevVal	= 0.7f;
			private float nextVal	= 0.7f;
			
			@Override
			public void update (float ease) {
				prevVal = nextVal;
				// Scale grows from 0.7 to 1 on an elastic curve, giving an overshoot wobble.
				nextVal = 0.7f + (0.3f * ease);
			}

			@Override
			public void end() {
				// The whole popup group is scaled, not just the text layer.
				layer.setScale(1);
				onEnd();
			}

			@Override
			public void paint(float fraction) {
				layer.setScale(nextVal * fraction + prevVal * (1-fraction));
			}};
		
		// Apply easing functions
		EasingUtils.addTimeoutFunc(delay, 0.70f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC, f);
		
		// Uses the same delay as the scale easing so the text appears and sounds play as the
		// wobble starts.
		TimerUtils.addTimeoutFunc(delay, new TimerUtils.TimerFunction(){
			@Override
			public void end() {
				letterLayer.setAlpha(1);
				SoundLoader.soundPlay("wobble", false);
				SoundLoader.soundPlay(LevelNameGenerator.getStarsVo(), false);
			}});
	}
	
	/**
	 * Creates and schedules the flash text animation.
	 * @param {Number} 	delay			The time to wait before the text animation start.
	 * 									Useful for merging multiple events.
	 */
	protected void flashTextAnimation (float delay) {
		// Declare easing functions
		EasingUtils.EasingFunction f = new EasingUtils.EasingFunction(){
			private float prevVal	= 0.7f;
			private float nextVal	= 0.7f;
		
			@Override
			public void update (float ease) {
				prevVal = nextVal;
				nextVal = 0.7f + (0.3f * ease);
			}

			@Override
			public void end() {
				layer.setScale(1);
				onEnd();
			}

			@Override
			public void paint(float fraction) {
				layer.setScale(nextVal * fraction + prevVal * (1-fraction));
			}};
	
		// Apply easing functions
		EasingUtils.addTimeoutFunc(delay, 0.70f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC, f);
	}

	/**
	 * Unfolds the given layer after a delay.
	 * @param {Number} 	delay		The time to wait before the Unfold animation gets triggered.
	 * 								Useful for merging multiple events.
	 * @param {Layer} 	target		Layer where this animation is applied.
	 */
	@SuppressWarnings("unused")
	private void unFoldTextLetters(float delay, final Layer target) {
		TimerUtils.addTimeoutFunc(delay, new TimerUtils.TimerFunction(){
			@Override
			public void end() {
				unFoldLayer(target);
			}});
	}

	/**
	 * Unfolds from the 90 degree making it look appear from the back.
	 * It also removes shader when finished to prevent performance issues.
	 * @param {Layer} 	target		Layer where this animation is applied.
	 */
	protected void unFoldLayer(final Layer target) {
		// Declare easing functions
		EasingUtils.EasingFunction f = new EasingUtils.EasingFunction(){
			private float prevVal	= (float) -(Math.PI / 2);
			private float nextVal	= (float) -(Math.PI / 2);

			@Override
			public void update (float ease) {
				prevVal = nextVal;
				nextVal = (1 - ease) * (float) -(Math.PI / 2);
			}

			@Override
			public void end() {
				// Uses shaderLetter, which is never assigned in this class, so this path needs it
				// set before use.
				shaderLetter.angle = 0;
				target.setShader(null);
			}

			@Override
			public void paint(float fraction) {
				shaderLetter.angle = nextVal * fraction + prevVal * (1-fraction);
			}};

		// Apply easing functions
		EasingUtils.addTimeoutFunc (0, .1f, EasingUtils.EasingCurve.LINEAR, f);
		
		// Apply shader
		target.setShader(shaderLetter);
		target.setAlpha(1);
		shaderLetter.angle = (float) -(Math.PI / 2);
	}

	/**
	 * Drops out this popup in specified direction
	 * Used to remove it from the scene, it doesn't trigger actual removal
	 */
	public void dropOut (int direction, float speed) {
		// Depending on direction, chose the layer pos used to set the delay
		float delayFactor = 0.0f;
		switch(direction) {
			case 0:
				// Direction 0 uses the vertical position and 1 the horizontal; 2 and 3 invert
				// them, so popups nearer the leaving edge start sooner or later accordingly.
				delayFactor = layer.ty() / PlayN.graphics().height();
				break;
			case 1:
				delayFactor = layer.tx() / PlayN.graphics().width();
				break;
			case 2:
				delayFactor = 1.0f - layer.tx() / PlayN.graphics().width();
				break;
			case 3:
				delayFactor = 1.0f - layer.ty() / PlayN.graphics().height();
				break;
		}
		
		// Declare easing functions
		EasingUtils.EasingFunction f = new EasingUtils.EasingFunction(){
			private float prevScale	= 1;
			private float nextScale	= 1;
			
			@Override
			public void update (float ease) {
				prevScale = nextScale;
				nextScale = (1-ease);
			}

			@Override
			public void end() {
				layer.setScale(0);
			}

			@Override
			public void paint(float fraction) {
				layer.setScale(nextScale * fraction + prevScale * (1-fraction));
			}};
		
		// Apply easing functions
		EasingUtils.addTimeoutFunc(delayFactor * speed + (float) Math.random() * 0.1f, 0.5f, EasingUtils.EasingCurve.EASE_IN_OUT, f);
		
	}

	/**
	 * Triggered when an individual star drop is completed.
	 */
	public abstract void onStarDrop();
	
	/**
	 * Triggered when the level end text animation is completed.
	 */
	public abstract void onEnd();
}
