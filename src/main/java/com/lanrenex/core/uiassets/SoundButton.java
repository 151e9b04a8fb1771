/*
 * A button that steps through four audio settings stored in GameData and shows an icon for the
 * current one. create builds the background, the foreground group and the icon, then registers the
 * listener. Each click stores the next setting and rebuilds the icon from the stored flags, so the
 * icon follows what GameData returns.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.game.GameData;

import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;

public class SoundButton extends Button {
    private int fontSize;
    private int iconColor;

    public SoundButton(Image bgImage, Image fgImage, float x, float y, float w, float h) {
        super(bgImage, fgImage, x, y, w, h);
    }
    
    public void create(GroupLayer parent, int iconColor) {
        // fontSize and iconColor must be set before updateSoundState below, which builds the icon
        // from them.
        fontSize = (int)(h/2.5f);
        this.iconColor = iconColor;

        this.layer = PlayN.graphics().createGroupLayer();

        bgLayer = createImageLayer(bgImage);
        bgLayer.setTranslation(w/2, h/2);
        this.layer.add(bgLayer);
        
        // The foreground group must exist before updateSoundState, which adds the icon to it.
        fgGroupLayer = PlayN.graphics().createGroupLayer();
        fgLayer = createImageLayer(fgImage);
        fgLayer.setTranslation(w/2, h/2);
        fgGroupLayer.add(fgLayer);
       
        // add icon
        updateSoundState();
        
        // Placing both origin and translation at the center makes any scale applied to these
        // groups pivot around the button's middle.
        fgGroupLayer.setOrigin(w/2, h/2);
        fgGroupLayer.setTranslation(w/2, h/2);
        this.layer.add(fgGroupLayer);
        
        this.layer.setOrigin(w/2, h/2);
        this.layer.setTranslation(x+w/2, y+h/2);
        
        parent.add(this.layer);
        
        addListener();
    }

    @Override
    public void click() {
        // Cycle order is all off, then sounds only, then music only, then both, then all off
        // again; each branch tests the currently stored flags and stores the next state.
        if (!GameData.isSoundOn() && !GameData.isMusicOn()) {
            GameData.storeMusicOn(false);
            GameData.storeSoundOn(true);
        } else if (!GameData.isMusicOn()) {
            GameData.storeMusicOn(true);
            GameData.storeSoundOn(false);
        } else if (!GameData.isSoundOn()) {
            GameData.storeMusicOn(true);
            GameData.storeSoundOn(true);
        } else {
            GameData.storeSoundOn(false);
            GameData.storeMusicOn(false);
        }
       
        updateSoundState();
    }
    
    /**
     * Updates the sound state icon from the stored settings.
     */
    private void updateSoundState() {
        // The old icon is destroyed first so that only one icon sits in the foreground group.
        if (iconLayer != null) {
            iconLayer.destroy();
            iconLayer = null;
        }
        if (!GameData.isSoundOn() && !GameData.isMusicOn() ) {
            // no sound
            iconLayer = createIconLayer("\uf026", iconColor, fontSize);
        } else if (!GameData.isMusicOn()) {
            // plays sounds, no music
            iconLayer = createMusicOffIcon(iconColor, fontSize);
        } else if (!GameData.isSoundOn()) {
            // plays music, no sounds
            iconLayer = createIconLayer("\uf001", iconColor, fontSize);
        } else {
            // full sound
            iconLayer = createIconLayer("\uf028", iconColor, fontSize);
        }
        iconLayer.setTranslation(w/2, h/2);
        fgGroupLayer.add(iconLayer);
    }
    
    private Layer createMusicOffIcon(int iconColor, int fontSize) {
        // text
        Font font = PlayN.graphics().createFont(View.iconFont, Font.Style.PLAIN, fontSize);
        TextLayout layout = PlayN.graphics().layoutText("\uf001", new TextFormat().withFont(font));
        float lw = (float)Math.ceil(layout.width());
        float lh = (float)Math.ceil(layout.height());
        
        CanvasImage textImage = PlayN.graphics().createImage(lw, lh);
        // Starts from a transparent canvas so the erase pass below leaves real gaps.
        textImage.canvas().clear();
        textImage.canvas().setFillColor(iconColor);
	    textImage.canvas().fillText(layout, 0, 0);
	    
	    // cut a diagonal gap through the note, then draw a thinner strike line in it
	    textImage.canvas().setCompositeOperation(Canvas.Composite.DST_OUT);
	    textImage.canvas().save();
	    textImage.canvas().translate(lw/2, lh/2);
        textImage.canvas().save();
	    textImage.canvas().rotate(-0.9599311f);
	    float rw = Math.max(0.2f*lw, 3);
	    float rh = 2*lh;
        textImage.canvas().fillRect(-rw/2, -rh/2, rw, rh);
        // Both restores undo the rotate and translate, so the second pass starts from the
        // untransformed canvas.
        textImage.canvas().restore();
        textImage.canvas().restore();

        textImage.canvas().setCompositeOperation(Canvas.Composite.SRC_OVER);
        textImage.canvas().save();
        textImage.canvas().translate(lw/2, lh/2);
        textImage.canvas().save();
        textImage.canvas().rotate(-0.9599311f);
        rw = Math.max(0.1f*lw, 1);
        rh = lh;
        textImage.canvas().fillRect(-rw/2, -rh/2, rw, rh);
        textImage.canvas().restore();
        textImage.canvas().restore();
	    
	    ImageLayer iconLayer = PlayN.graphics().createImageLayer(textImage);
        // The extra buttonEmboss/2 on the origin draws the icon that much higher than the button
        // center.
        iconLayer.setOrigin((int)(lw/2), (int)(lh/2+View.buttonEmboss/2));
        return iconLayer;
    }
}
