/*
 * Builds a share popup whose background, text and two icon buttons animate in, and whose buttons
 * call the subclass's twitterShare or facebookShare. create builds the layers with the background
 * rectangle collapsed and the text and buttons scaled to zero. The group stays non-interactive
 * until dropIn's second animation finishes. dropIn grows the background from its vertical center
 * and then springs the text and buttons into view. dropOut disables input and fades the whole
 * group out.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.EasingUtils.EasingCurve;
import com.lanrenex.core.util.EasingUtils.EasingFunction;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.TimerUtils.TimerFunction;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.ImmediateLayer;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.Pointer.Event;
import playn.core.Surface;
import playn.core.TextFormat;
import playn.core.TextLayout;

public abstract class SharePopupV2 {

	private GroupLayer layer;
	private ImageLayer txtLayer;
	private ImageLayer btn1Layer;
	private ImageLayer btn2Layer;
	
	protected int x, y, w, h;
	/**
	 * This is the rectangle the background renderer draws each frame; dropIn animates its height
	 * and top edge.
	 */
	private Rect endRect;

	public SharePopupV2(float x, float y, float w, float h) {
		this.x = (int) x; this.y = (int) y; this.w = (int) w; this.h = (int) h;
		
		this.endRect = new Rect(0, 0, w, 0);
	}
	
	/**
	 * Returns a square of side round(menuGrid × 0.7) (for example, 56 for menuGrid 80) with a
	 * rounded fill in iconColor and the glyph centered on it. Its origin is at the center, so
	 * press and pop scaling stay centered.
	 */
	protected ImageLayer createIconLayer(String icon, int iconColor, int fontSize) {
		Font font = PlayN.graphics().createFont(View.iconFont, Font.Style.PLAIN, fontSize);
		TextLayout layout = PlayN.graphics().layoutText(icon, new TextFormat().withFont(font));
		float lw = (float) Math.ceil(layout.width());
		float lh = (float) Math.ceil(layout.height());
		float size = Math.round(View.menuGrid * 0.7f);
		
		CanvasImage textImage = PlayN.graphics().createImage(size, size);
		textImage.canvas().clear();
		textImage.canvas().setFillColor(iconColor);
		textImage.canvas().fillRoundRect(0, 0, size, size, View.buttonRadius);
		textImage.canvas().setFillColor(View.blue);
		textImage.canvas().fillText(layout, (size-lw)/2, (size-lh)/2);
		
		ImageLayer iconLayer = PlayN.graphics().createImageLayer(textImage);
		iconLayer.setOrigin((int)(size/2), (int)(size/2));
		
		return iconLayer;
	}

	public void create(GroupLayer parent, String text, final int bgColor, int txtColor) {

		this.layer = PlayN.graphics().createGroupLayer();
		
		// background grows from the vertical center as endRect is animated in dropIn
		this.layer.add(
				PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
					public void render(Surface surface) {
						surface.setFillColor(bgColor);
						surface.fillRect(SharePopupV2.this.endRect.x1, SharePopupV2.this.endRect.y1, SharePopupV2.this.endRect.w, SharePopupV2.this.endRect.h);
					}
				})
			);
		
		Font font = PlayN.graphics().createFont(View.baseLightFont, Font.Style.PLAIN, (int)(h / 2.5f));
		TextLayout layout = PlayN.graphics().layoutText(text, new TextFormat().withFont(font));
		float lw = (float) Math.ceil(layout.width());
		float lh = (float) Math.ceil(layout.height());
		// The text gets 70% of the width and each 15% margin is iw. With w 400, the text is
		// centered at x 160 and the first button at x 300, and the second button is 1.1
		// button-widths further right.
		float tw = this.w * 0.7f;
		float iw = (this.w - tw) / 2f;
		
		CanvasImage image = PlayN.graphics().createImage(lw, lh);
		image.canvas().setFillColor(txtColor);
		image.canvas().fillText(layout, 0, 0);
		
		this.txtLayer = PlayN.graphics().createImageLayer(image);
		this.txtLayer.setOrigin(lw/2, lh/2);
		this.txtLayer.setTranslation(tw/2+this.w*0.05f, this.h/2);
		// The text and buttons start at zero scale, so nothing shows until dropIn.
		this.txtLayer.setScale(0);
		this.layer.add(this.txtLayer);
		
		this.btn1Layer = createIconLayer("\uf099", View.white, (int)(h / 2.5f));
		this.btn1Layer.setTranslation((int)(this.w-2*iw+this.w*0.05f), (int)(this.h/2.f));
		this.layer.add(btn1Layer);
		this.btn2Layer = createIconLayer("\uf09a", View.white, (int)(h / 2.5f));
		this.btn2Layer.setTranslation((int)(this.w-2*iw+btn2Layer.width()*1.1f+this.w*0.05f), (int)(this.h/2.f));
		this.layer.add(btn2Layer);
		
		btn1Layer.setScale(0);
		btn2Layer.setScale(0);
		
		layer.setOrigin((int)(w / 2.f), (int)(h / 2.f));
		layer.setTranslation((int)(x + w / 2.f), (int)(y + h / 2.f));
		parent.add(layer);
		
		btn1Layer.addListener(new Pointer.Listener() {
			// Only a release that follows a press on this button triggers a share, and a cancel
			// just restores the scale.
			private boolean pointerStart = false;
			public void onPointerStart(Event event) {
				pointerStart = true;
				btn1Layer.setScale(0.7f);
			}
			public void onPointerEnd(Event event) {
				if(pointerStart) {
					pointerStart = false;
					buttonUnpressAnim(btn1Layer);
					SoundLoader.soundPlay("click", false);
					twitterShare();
				}
			}
			public void onPointerDrag(Event event) {}
			public void onPointerCancel(Event event) {
				if(pointerStart) {
					pointerStart = false;
					buttonUnpressAnim(btn1Layer);
				}
			}
		});
		btn2Layer.addListener(new Pointer.Listener() {
			private boolean pointerStart = false;
			public void onPointerStart(Event event) {
				pointerStart = true;
				btn2Layer.setScale(0.7f);
			}
			public void onPointerEnd(Event event) {
				if(pointerStart) {
					pointerStart = false;
					buttonUnpressAnim(btn2Layer);
					SoundLoader.soundPlay("click", false);
					facebookShare();
				}
			}
			public void onPointerDrag(Event event) {}
			public void onPointerCancel(Event event) {
				if(pointerStart) {
					pointerStart = false;
					buttonUnpressAnim(btn2Layer);
				}
			}
		});
		// The popup stays non-interactive until dropIn finishes, so the buttons cannot be pressed
		// while hidden or springing in.
		layer.setInteractive(false);
		
	}
	
	protected void buttonUnpressAnim (final ImageLayer imageLayer) {
		// Springs the scale from the 0.7 pressed size back to 1 with an elastic curve over 0.6 s.
		EasingUtils.addTimeoutFunc(0, 0.6f, EasingCurve.EASE_OUT_ELASTIC, new EasingFunction() {
			private float prevVal = 0.7f;
			private float nextVal = 0.7f;
			public void update(float ease) {
				this.prevVal = this.nextVal;
				this.nextVal = 0.3f * ease + 0.7f;
			}
			public void end() {
				imageLayer.setScale(1);
			}
			public void paint(float a) {
				imageLayer.setScale(this.nextVal * a + this.prevVal * (1-a));
			}
		});
	}
	
	public void dropIn(float delay) {
		EasingUtils.addTimeoutFunc(delay, 0.8f, EasingCurve.EASE_OUT_ELASTIC_V2, new EasingFunction() {
			private float prevVal = 0f;
			private float nextVal = 0f;
			public void update(float ease) {
				this.prevVal = this.nextVal;
				this.nextVal = ease;
			}
			public void end() {
				SharePopupV2.this.endRect.h = SharePopupV2.this.h;
				SharePopupV2.this.endRect.y1 = 0;
			}
			public void paint(float a) {
				float val = this.nextVal * a + this.prevVal * (1-a);
				// Keeps the background vertically centered while it grows. For example, with h 100
				// and val 0.4 the height is 40 and the top is at 30. The elastic curve may briefly
				// push the height past h.
				SharePopupV2.this.endRect.h = SharePopupV2.this.h * val;
				SharePopupV2.this.endRect.y1 = (SharePopupV2.this.h - SharePopupV2.this.endRect.h) / 2;
			}
		});
		
		// Starting 0.2 s after the background begins growing, the text stretches open vertically
		// and the buttons horizontally. Input is enabled only once this finishes.
		EasingUtils.addTimeoutFunc(delay+0.2f, 0.6f, EasingCurve.EASE_OUT_ELASTIC, new EasingFunction() {
			private float prevVal = 0;
			private float nextVal = 0;
			public void update(float ease) {
				this.prevVal = this.nextVal;
				this.nextVal = ease;
			}
			public void end() {
				txtLayer.setScale(1);
				btn1Layer.setScale(1);
				btn2Layer.setScale(1);
				layer.setInteractive(true);
			}
			public void paint(float a) {
				float val = this.nextVal * a + this.prevVal * (1-a);
				txtLayer.setScale(1, val);
				btn1Layer.setScale(val, 1);
				btn2Layer.setScale(val, 1);
			};
		});
		
		TimerUtils.addTimeoutFunc(delay + 0.3f, new TimerFunction() {
			public void end() {
				SoundLoader.soundPlay("timebonus", false);
			}
		});
	}
	
	public abstract void twitterShare();
	public abstract void facebookShare();
	
	public void dropOut(int direction, float speed) {
		// Input is turned off first so a button cannot fire during the 0.2 s fade to zero alpha.
		layer.setInteractive(false);
		
		EasingUtils.addTimeoutFunc(0, 0.2f, EasingCurve.LINEAR, new EasingFunction() {
			private float prevScale = 0;
			private float nextScale = 0;
			public void update(float ease) {
				this.prevScale = this.nextScale;
				this.nextScale = ease;
			}
			public void end() {
				layer.setAlpha(0);
			}
			public void paint(float a) {
				float val = this.nextScale * a + this.prevScale * (1-a);
				layer.setAlpha(1 - val);
			}
		});
				
	}
	
}
