/*
 * Draws a fixed-size time readout on `main`: a black bar with a white icon on its left and a text
 * image. The text is drawn in two fonts, bold for most of the string and regular for its last two
 * characters. `create` must run first. `setText` then repaints the text image in place, and
 * `warning` flashes the bar red before easing it back to black and playing a sound picked by the
 * seconds passed in.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.EasingUtils.EasingCurve;
import com.lanrenex.core.util.EasingUtils.EasingFunction;
import com.lanrenex.core.util.SoundLoader;

import playn.core.CanvasImage;
import playn.core.Color;
import playn.core.Font;
import playn.core.Font.Style;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;

public class TimeLabel {
	private GroupLayer layer;
	private Layer bgLayer;
	private CanvasImage textImage;
	private Layer textLayer;
	private int x, y, w, h;
	private TextFormat textFormat, textFormatSecondary;
	private GroupLayer main;
	
	public TimeLabel(GroupLayer main, float x, float y, float w, float h) {
		this.x = (int)x;
		this.y = (int)y;
		this.w = (int)w;
		this.h = (int)h;
		this.main = main;
	}

	private Layer createBackgroundLayer() {
		CanvasImage bgImage = PlayN.graphics().createImage(w, h);
		// The background is white so the layer tint alone sets its visible colour, which lets
		// `warning` recolour it without redrawing.
		bgImage.canvas().setFillColor(0xFFFFFFFF);
		bgImage.canvas().fillRect(0, 0, w, h);
		ImageLayer bgLayer = PlayN.graphics().createImageLayer(bgImage);
		return bgLayer;
	}

	private Layer createIconLayer(String icon) {
		Font font = PlayN.graphics().createFont(View.iconFont, Style.PLAIN, (int)(h/2f));
		TextLayout layout = PlayN.graphics().layoutText(icon, new TextFormat().withFont(font));
		float lw = (float)Math.ceil(layout.width()); 
		float lh = (float)Math.ceil(layout.height());
		CanvasImage textImage = PlayN.graphics().createImage(lw, lh);
		textImage.canvas().clear();
		textImage.canvas().setFillColor(View.white);
		textImage.canvas().fillText(layout, 0, 0);
		ImageLayer iconLayer = PlayN.graphics().createImageLayer(textImage);
		iconLayer.setOrigin((int)(lw/2f), (int)(lh/2f));
		return iconLayer;
	}
	
	public void create(String icon, String text) {
		layer = PlayN.graphics().createGroupLayer();
		bgLayer = createBackgroundLayer();
		bgLayer.setTint(View.black);
		layer.add(bgLayer);
		
		//Icon
		Layer iconLayer = createIconLayer(icon);
		// Centres the icon in an h-by-h square at the left end. For example, with h 60 it sits at
		// (30, 30).
		iconLayer.setTranslation(h/2, h/2);
		layer.add(iconLayer);
		
		Font font = PlayN.graphics().createFont(View.baseBoldFont, Style.PLAIN, (int)(h/2.5f));
		textFormat = new TextFormat().withFont(font);
		font = PlayN.graphics().createFont(View.baseFont, Style.PLAIN, (int)(h/2.5f));
		textFormatSecondary = new TextFormat().withFont(font);
		// The canvas is sized once for this sample width, so later strings wider than it are
		// clipped by the canvas bounds.
		TextLayout layout = PlayN.graphics().layoutText("000:00.0", textFormat);
		float lw = (float)Math.ceil(layout.width());
		float lh = (float)Math.ceil(layout.height());
		textImage = PlayN.graphics().createImage(lw, lh);
		textImage.canvas().setFillColor(View.white);
		textImage.canvas().fillText(layout, 0, 0);
		textLayer = PlayN.graphics().createImageLayer(textImage);
		textLayer.setOrigin((int)(lw/2f), (int)(lh/2f));
		// Centres the text right of the bar's middle to clear the icon. With w 300 and h 60 that
		// is x 170.
		textLayer.setTranslation(w/2+h/3, (int)(h/2f));
		layer.add(textLayer);
		
		layer.setTranslation(x, y);
		main.add(layer);
	}
	
	public void setText(String text) {
		if (textLayer != null) {
			// Needs at least two characters, or `substring` throws. For example, "01:23.4" splits
			// into "01:23" in bold and ".4" in regular.
			String first = text.substring(0, text.length()-2);
			String second = text.substring(text.length()-2);
			
			TextLayout layout = PlayN.graphics().layoutText(first, textFormat);
			textImage.canvas().clear();
			textImage.canvas().setFillColor(View.white);
			textImage.canvas().fillText(layout, 0, 0);
			
			float width = layout.width();
			
			layout = PlayN.graphics().layoutText(second, textFormatSecondary);
			// The secondary part starts where the bold part's measured width ends, so both parts
			// read as one string.
			textImage.canvas().fillText(layout, width, 0);
		}
	}
	
	public void warning(int secs) {	
		EasingFunction backFunc = new EasingFunction() {
			private float prevVal, nextVal;
			// Channel values of red, used at ease 0, and of black, used at ease 1.
			int 
				rt = Color.red(View.red),
				gt = Color.green(View.red),
				bt = Color.blue(View.red),
				rs = Color.red(View.black),
				gs = Color.green(View.black),
				bs = Color.blue(View.black);
			
			@Override
			public void end() {
				bgLayer.setTint(View.black);
			}
			@Override
			public void update(float ease) {
				prevVal = nextVal;
				nextVal = ease;
			}
			@Override
			public void paint(float progress) {
				float ease = nextVal*progress + prevVal*(1-progress);
				
				// Blends each channel linearly. At an ease of 0.5 each channel is the midpoint of
				// red and black.
				int r = (int)(rt*(1-ease) + rs*ease);
				int g = (int)(gt*(1-ease) + gs*ease);
				int b = (int)(bt*(1-ease) + bs*ease);
				bgLayer.setTint(Color.argb(255, r, g, b));
			}
		};
		EasingUtils.addTimeoutFunc(0f, 0.5f, EasingCurve.EASE_OUT, backFunc);
		// The sound name depends on `secs`, so only values that have a matching "ta_" sound are
		// heard.
		SoundLoader.soundPlay("ta_"+secs, false);
	}
}
