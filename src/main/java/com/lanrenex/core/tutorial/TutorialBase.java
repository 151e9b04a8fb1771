/*
 * Provides a base view for tutorial screens. init builds a centred card, 80% by 70% of the screen,
 * with a translucent shadow surface behind it, a skip button below, and font sizes scaled to the
 * card width. Each frame, paint hands the shadow and card surfaces to the paintShadow and paint
 * hooks for subclasses to draw on. showText uses timers to add a TutorialImage to the shared
 * images deque and later remove it. A pointer release inside the card pops the skip button into
 * view.
 */
package com.lanrenex.core.tutorial;

import com.lanrenex.core.View;
import com.lanrenex.core.uiassets.Button;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.Vec2;

import java.util.ArrayDeque;
import java.util.Deque;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.Surface;
import playn.core.SurfaceImage;
import playn.core.TextFormat;
import playn.core.TextLayout;

public class TutorialBase extends View {

	private SurfaceImage surfImage, shadowImage;
	protected GroupLayer layer;
	private GroupLayer mainLayer;
	private ImageLayer  shadowLayer;
	
	protected float w, h;
	protected int baseSize, boldSize;
	protected String baseFont, boldFont;
	
	private Button skipButton;
	
	protected class TutorialImage {
		public float scale = 1;
		public float x, y;
		public float angle;
		public Image image;
		public TutorialImage(float _x, float _y, float _a, Image _i) {
			x = _x; y = _y; angle = _a; image = _i;
		}
	}
	
	protected Deque<TutorialImage> images = new ArrayDeque<TutorialImage>();
	
	@Override
	public void init() {
		
		// create surface image
		surfImage = PlayN.graphics().createSurface(
				PlayN.graphics().width() * 0.8f, PlayN.graphics().height() * 0.7f);
		ImageLayer surfLayer = PlayN.graphics().createImageLayer(surfImage);
		
		shadowImage = PlayN.graphics().createSurface(
				PlayN.graphics().width() * 0.8f, PlayN.graphics().height() * 0.7f);
		shadowLayer = PlayN.graphics().createImageLayer(shadowImage);
		// Both offsets use the card width, so the shadow shifts equally right and down; a 640-wide
		// card gives a 32 px offset.
		shadowLayer.setTranslation(shadowLayer.width() * 0.05f, shadowLayer.width() * 0.05f);
		shadowImage.surface().setFillColor(0x33000000);
		shadowImage.surface().fillRect(0, 0, shadowLayer.width(), shadowLayer.height());
		
		layer = PlayN.graphics().createGroupLayer();
		// With the origin at the card centre, the translation below centres the card on screen,
		// and any scaling pivots about that centre.
		layer.setOrigin(surfImage.width() / 2, surfImage.height() / 2);
		layer.setTranslation(PlayN.graphics().width() / 2f, PlayN.graphics().height() / 2f);
		layer.add(shadowLayer); layer.add(surfLayer);
		
		mainLayer = PlayN.graphics().createGroupLayer();
		mainLayer.add(layer);
		
		// create skip button
		int unit = (int)getMenuHeight();
		float size = unit * 0.8f;
		float margin = (unit - size) / 2;
		
		Image mbgImage = Resources.mbgImageWide;
		Image mfgImage = Resources.mfgImageWide;
		
		// The button is twice as wide as it is tall and centred horizontally. With a menu height
		// of 50, size is 40 and margin is 5, giving an 80 by 40 button 5 px above the bottom edge.
		float bx = (PlayN.graphics().width() - size * 2) / 2;
		float by = PlayN.graphics().height() - size - margin;
		
		skipButton = new Button(mbgImage, mfgImage, bx, by, size * 2, size) {
			@Override
			public void click() {
				// Clearing pending easings and timers first stops queued showText callbacks from
				// firing after the tutorial ends.
				EasingUtils.clear();
				TimerUtils.clear();
				onEnd();
			}
		};
		skipButton.create(mainLayer, "\uf051", red);
		// The button starts invisible at scale 0 until onPointerEnd pops it up.
		skipButton.setScale(0);
		
		PlayN.graphics().rootLayer().add(mainLayer);
		
		// initialize fonts
		w = surfImage.width();
		h = surfImage.height();
		// Text scales with the card: a 640-wide card gives baseSize 64 and boldSize 83.
		baseSize = (int)(w * .1f);
		baseFont = baseLightFont;
		boldSize = (int)(baseSize * 1.3f);
		boldFont = baseBoldFont;
	
	}
	
	public void onEnd() {}

	@Override
	public void paint(float alpha) {
		paintShadow(shadowImage.surface(), alpha);
		paint(surfImage.surface(), alpha);
	}

	@Override
	public void update(int delta) { }

	@Override
	public void shutdown() {
		// The null check lets shutdown run more than once without destroying the layers twice.
		if (mainLayer != null) {
			mainLayer.destroy();
			mainLayer = null;
		}
	}
	
	protected void paintShadow(Surface surface, float alpha) { }
	protected void paint(Surface surface, float alpha) { }
	
	protected void showText(float i, float t, float x, float y, float deg, Image image) {
		// The angle is converted from degrees to radians.
		final TutorialImage entity = new TutorialImage(x, y, (float)(deg * Math.PI / 180), image);
		// Both timers capture the same entity instance, so the removal matches the exact object
		// that was added.
		TimerUtils.addTimeoutFunc(i, new TimerUtils.TimerFunction() {
			@Override
			public void end() {
				images.add(entity);
			}
		});
		TimerUtils.addTimeoutFunc(t, new TimerUtils.TimerFunction() {
			@Override
			public void end() {
				images.remove(entity);
			}
		});
	}
	
	protected Image createTextImage(String text, int size, String font) {
		Font f = PlayN.graphics().createFont(font, Font.Style.PLAIN, size);
		TextLayout layout = PlayN.graphics().layoutText(text, new TextFormat().withFont(f));
		// Rounding up keeps the canvas large enough that no glyph pixels are clipped.
		float w = (float)Math.ceil(layout.width());
		float h = (float)Math.ceil(layout.height());
		
		CanvasImage img = PlayN.graphics().createImage(w, h);
		img.canvas().setFillColor(red);
		img.canvas().fillText(layout, 0, 0);
		return img;
	}
	
	public void onPointerEnd(Pointer.Event event) {
		// The hit area is a w by h rect centred on the screen, matching the card's unscaled
		// position.
		Rect e = new Rect(0, 0, w, h);
		e.moveCenter(new Vec2(PlayN.graphics().width() / 2f, PlayN.graphics().height() / 2f));
		if (e.contains(new Vec2(event.x(), event.y())))
			skipButton.popUp(0, 0.5f);
	}

}
