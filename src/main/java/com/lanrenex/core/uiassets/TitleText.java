/*
 * Builds a text label inside its own group layer, attaches it to a parent group, and animates it
 * in and out through EasingUtils tweens. create must run before popIn or fadeOut, because both
 * tween the layer that create makes. The label starts invisible at alpha 0. popIn grows it from
 * 90% to full scale while it fades in, and fadeOut reverses that. Each animation lasts 0.1 after
 * the given delay.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;

public class TitleText {
	
	public GroupLayer main, layer;
	public TextLayout layout;
	private int color;
	
	int id;
	int side;
	
	private float x, y, w, h;
	
	public TitleText(GroupLayer main,float x,float y,float w,float h){
		this.main = main;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	
	
	// 텍스트 레이어 생성 함수 생성
	private Layer createTextLayer(String text, float w, float h, int paperHeight){
      // The text is laid out once in the title font at size paperHeight, and the layout is kept in
      // the public field.
      Font font = PlayN.graphics().createFont(View.titleFont, Font.Style.PLAIN, paperHeight);
      layout = PlayN.graphics().layoutText(text,
      new TextFormat().withFont(font));

      // Sizes are rounded up so the canvas covers fractional text extents. The origin at half
      // height makes the layer's position refer to the text's vertical middle.
      float lw = (float) Math.ceil(layout.width());
      float lh = (float) Math.ceil(layout.height());
      CanvasImage textImage = PlayN.graphics().createImage(lw, lh);
      textImage.canvas().setFillColor(0xffecf0f1);
      textImage.canvas().fillText(layout, 0, 0);
      ImageLayer textLayer = PlayN.graphics().createImageLayer(textImage);
      textLayer.setOrigin(0, (int) (lh/2));
      return textLayer;

	}
	
	public void create(String text, int paperHeight){
		layer = PlayN.graphics().createGroupLayer();
		
		Layer textLayer = createTextLayer(text, w, h, paperHeight);

		// Because the origin is at the text's middle, shifting down by h/2 centers the text
		// vertically in a box of height h, with its left edge at x.
		textLayer.setTranslation(0, (int)(h/2));
	
		layer.add(textLayer);
		layer.setTranslation((int)x, (int)y);
		layer.setScale(1);
		layer.setAlpha(0);
    	main.add(layer);
	}
	
	// 보여주거나 사라질 때 콜백 함수
	public void popIn(float delay){
		EasingUtils.addTimeoutFunc(delay, .10f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
			
			private float prevValue = 0f;
			private float value = 0;

			@Override
			public void update(float ease) {
				prevValue = value;
				value = ease;
			}
			
			@Override
			public void end() {
				// end runs once the clock has passed the tween's end time, which can come after an
				// update below 1, so the final state is set exactly here.
				layer.setScale(1);
				layer.setAlpha(1);
			}
			
			@Override
			public void paint(float alpha) {
				// Blends the last two eased values by the frame alpha. At val .5 the label is at
				// scale .95 and half opaque.
				float val = value*alpha + prevValue*(1-alpha);
				layer.setScale(.9f + .1f*val);
				layer.setAlpha(val);
			}
		});
	}
	
	public void fadeOut(float delay){
		EasingUtils.addTimeoutFunc(delay, .10f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {
			
			private float prevValue = 0f;
			private float value = 0;

			@Override
			public void update(float ease) {
				prevValue = value;
				value = ease;
			}
			
			@Override
			public void end() {
				// Leaves the label hidden at 90% scale, which is the state popIn starts from.
				layer.setScale(.9f);
				layer.setAlpha(0);
			}
			
			@Override
			public void paint(float alpha) {
				float val = value*alpha + prevValue*(1-alpha);
				layer.setScale(1 - .1f*val);
				layer.setAlpha(1 - val);
			}
		});
	}
	
	public void click(){}
	public void reshapeMenu(int side){}


	public void setColor(int color) {
		this.color = color;
	}
}
