/*
 * Builds a fixed-size bar inside the given parent: a background tinted black, an icon scaled to
 * two-thirds of the bar height at its left end, and white text centered slightly right of the
 * middle. All parts are placed in the group's local coordinates, and the group is moved to (x, y)
 * once at the end.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;

/**
 * Label with an icon and a text on a black bar.
 */
public class SharedLevelLabel {
    
    private int x;
    private int y;
    private int w;
    private int h;
    
    private GroupLayer layer;
    private Layer bgLayer;
    private Layer textLayer;
    
    private GroupLayer main;
    
    private TextFormat textFormat;
    private CanvasImage textImage;

    public SharedLevelLabel(GroupLayer main, float x, float y, float w, float h) {
        // Position and size are truncated to ints, so later halves such as h/2 use integer
        // division; an h of 61 gives 30.
        this.x = (int)x;
        this.y = (int)y;
        this.w = (int)w;
        this.h = (int)h;
        this.main = main;
    }
    
    private Layer createBackgroundLayer() {
        CanvasImage bgImage = PlayN.graphics().createImage(w, h);
        // The image is filled once with a single color; create sets the visible bar color through
        // setTint.
        bgImage.canvas().setFillColor(-1);
        bgImage.canvas().fillRect(0, 0, w, h);
       
        ImageLayer bgLayer = PlayN.graphics().createImageLayer(bgImage);
        return bgLayer;
    }
   
    public void create(Image icon, String text) {
        layer = PlayN.graphics().createGroupLayer();
        
        bgLayer = createBackgroundLayer();
        bgLayer.setTint(View.black);
        layer.add(bgLayer);
        
        ImageLayer iconLayer = PlayN.graphics().createImageLayer(icon);
        // Scales the icon width to two-thirds of h; for an h of 60 and an icon 90 wide, the scale
        // is 0.444 and the icon is drawn 40 px wide.
        iconLayer.setScale(h/1.5f/icon.width());
        // Both origin coordinates use the width, so the icon's center lands at (h/2, h/2) for a
        // square icon.
        iconLayer.setOrigin((int)(icon.width()/2), (int)(icon.width()/2));
        iconLayer.setTranslation(h/2, h/2);
        layer.add(iconLayer);
        
        // text
        Font font = PlayN.graphics().createFont(View.baseFont, Font.Style.PLAIN, (int)(h/2.5f));
        textFormat = new TextFormat().withFont(font);

        TextLayout layout = PlayN.graphics().layoutText(text, textFormat);
        float lw = (float)Math.ceil(layout.width());
        float lh = (float)Math.ceil(layout.height());
        
        textImage = PlayN.graphics().createImage(lw, lh);
        textImage.canvas().setFillColor(View.white);
	    textImage.canvas().fillText(layout, 0, 0);
        textLayer = PlayN.graphics().createImageLayer(textImage);
        textLayer.setOrigin((int)(lw/2), (int)(lh/2));
        // The text is shifted right of the bar's center by h/3 to leave room for the icon at the
        // left.
        textLayer.setTranslation(w/2+h/3, (int)(h/2));
        layer.add(textLayer);
        
        // Children were placed relative to the group, so this single move positions the whole bar.
        layer.setTranslation(x, y);

        main.add(layer);
    }
}
