package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.SoundLoader;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;

public abstract class StatButton extends Button {
	
	// Icon colors
	protected int statColor;
	protected int statActiveColor;
	private EasingUtils.EaseTimeout animation;
	
	// PUBLIC CONSTRUCTOR
	public StatButton(Image bgImage, Image fgImage, float x, float y, float w, float h) {
		super(bgImage, fgImage, x, y, w, h);
	}
	
	/**
	 * Creates the icon parsed to string allowing customization
	 * of icon font, color and size. Its origin is set to its center.
	 * @param {String} 	icon 			Parsed string.
	 * @param {Number} 	iconColor 		IRGB Hexadecimal Value.
	 * @param {Number} 	fontSize 		Integer value referring to the font size.
	 * @returns {ImageLayer} iconLayer 	Image Layer containing the icon as its layer.
	 */
	@Override
	protected Layer createIconLayer(String icon, int iconColor, int fontSize) {
		// The icon is drawn as text in the icon font, so each icon is a single glyph string.
		final Font font = 	PlayN.graphics().createFont		(View.iconFont, Font.Style.PLAIN, (int) fontSize);
		final TextLayout layout = PlayN.graphics().layoutText		(icon, new TextFormat().withFont(font));
		// Canvas size is truncated to whole pixels, which may trim a fraction of the glyph edge.
		final CanvasImage textImage = PlayN.graphics().createImage((int) layout.width(), (int) layout.height());
		
		textImage.canvas().clear();
		textImage.canvas().setFillColor(iconColor);
		textImage.canvas().fillText(layout, 0, 0);
		
		final ImageLayer iconLayer = PlayN.graphics().createImageLayer(textImage);
		iconLayer.setOrigin(
				(int) (layout.width() / 2), 
				(int) (layout.height() / 2));
		
		return iconLayer;
	}
	
	/**
	 * Creates the button in the parent layer and applies the
	 * inactive stat color and alpha.
	 * @param {Layer} 		parent 			Layer where the button is going to be added
	 * @param {String} 		icon 			Parsed string value.
	 * @param {Number} 		iconColor 		Integer Hexadecimal value. (RGB)
	 */
	@Override
	public void create (GroupLayer parent, String icon, int iconColor) {
		// Run implementation of the super function
		super.create(parent, icon, iconColor);
		
		// Reset icon colors 
		iconLayer.setTint(statColor);
		// Inactive state: 0.7 alpha; setActive and the press animations switch between 0.7 and 1.
		bgLayer.setAlpha(0.7f);
		fgLayer.setAlpha(0.7f);
	}
	
	/**
	 * Changes the color of the icon layer, the fgLayer alpha and
	 * sets transform scale of the fgLayer group for the press down animation.
	 */
	@Override
	protected void pointerStartAnimation () {
		iconLayer.setTint(statColor);
		fgLayer.setAlpha(0.7f);
		// Scale drops to 0.8 on press; pointerEndAnimation eases it back from the same 0.8.
		fgGroupLayer.setScale(0.8f);
	}

	/**
	 * Changes the color of the icon layer, the fgLayer alpha and
	 * animates the scale of the fgLayer group for the press up animation.
	 */
	@Override
	protected void pointerEndAnimation () {
		iconLayer.setTint(statActiveColor);
		fgLayer.setAlpha(1);
		
		// The handle is kept so setActive can cancel a running bounce before forcing the scale to
		// 1.
		animation = EasingUtils.addTimeoutFunc(0, 0.5f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction(){
			private float prevScale = .8f;
			private float nextScale = .8f;

			@Override
			public void update (float ease) {
				prevScale = nextScale;
				nextScale = (.8f + .2f * ease);
			}

			@Override
			public void end() {
				fgGroupLayer.setScale(1);
			}

			@Override
			public void paint(float fraction) {
				fgGroupLayer.setScale(nextScale * fraction + prevScale * (1-fraction));
			}});
	}
	
	@Override
	protected void playSound() {
		SoundLoader.soundPlay("btn", false);
	}
	
	public void setActive(boolean value) {
		// Cancels the press bounce first, otherwise its later paints would override the scale set
		// here.
		EasingUtils.remove(animation);
		
		fgGroupLayer.setScale(1);
		if (value) {
			iconLayer.setTint(statActiveColor);
			fgLayer.setAlpha(1);
		} else {
			iconLayer.setTint(statColor);
			fgLayer.setAlpha(0.7f);
		}
	}
	
	/**
	 * Updates color values.
	 * @param {Number} 	statColor 			Inactive icon color integer hexadecimal RGB.
	 * @param {Number} 	statActiveColor 	Active icon color integer hexadecimal RGB.
	 */
	public void setColors (int statColor, int statActiveColor) {
		this.statColor = statColor;
		this.statActiveColor = statActiveColor;
	}
}
