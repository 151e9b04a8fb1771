/*
 * Shows a modal dialog. create sizes a panel centred on the screen and adds a group layer to the
 * root layer. That group's immediate renderer dims the whole screen, draws a white panel, and
 * draws a blue rule one menu grid below the panel's top. addTitle writes black text into that
 * group above the rule, so create must run first. destroy removes the group.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.ImmediateLayer;
import playn.core.PlayN;
import playn.core.Surface;
import playn.core.TextFormat;
import playn.core.TextLayout;

/**
 * Modal popup dialog.
 */
public class Dialog {
    private GroupLayer layer;
    
    private float x, y, w, h;
    private float lineH;
    
    public Dialog(){
        
    }
    
    public void create(){
        // Calling create again first drops any earlier dialog, so only one group is held at a
        // time.
        destroy();
        
        // size and geometry
        w = (PlayN.graphics().width() - View.menuGrid * 1.5f);
        h = (PlayN.graphics().height()/3f);
        x = (PlayN.graphics().width() - w) / 2;
        y = (PlayN.graphics().height() - h) / 2;
        lineH = View.menuGrid * 0.05f;
        
        layer = PlayN.graphics().createGroupLayer();
        
        // The renderer reads the x, y, w, h and lineH fields each time it draws, so it uses the
        // values set just above.
        ImmediateLayer bgOverlay = PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {

            @Override
            public void render(Surface surf) {
                // semi-transparent black overlay
                surf.setFillColor(0xBB000000);
                surf.fillRect(0, 0, PlayN.graphics().width(), PlayN.graphics().height());
                
                surf.setFillColor(View.white);
                surf.fillRect(x, y, w, h);
                
                surf.setFillColor(View.blue);
                surf.fillRect(x, y+View.menuGrid, w, lineH);
            }
        });
        layer.add(bgOverlay);
        
        PlayN.graphics().rootLayer().add(layer);
    }
    
    public void addTitle(String text){
        Font font = PlayN.graphics().createFont(View.baseLightFont, Font.Style.PLAIN, (int) (View.menuGrid / 3f));
        TextFormat format = new TextFormat().withFont(font);
        TextLayout layout = PlayN.graphics().layoutText(text, format);

        float width = (float) Math.ceil(layout.width());
        float height = (float) Math.ceil(layout.height());

        CanvasImage image = PlayN.graphics().createImage(width, height);
        image.canvas().setFillColor(View.black);
        image.canvas().fillText(layout, 0, 0);
        
        ImageLayer textLayer = PlayN.graphics().createImageLayer(image);
        textLayer.setOrigin((int)(width/2), (int)(height/2));
        // Centres the title horizontally and half a menu grid below the panel top, in the band
        // above the blue rule.
        textLayer.setTranslation(PlayN.graphics().width()/2, y+View.menuGrid/2);
        layer.add(textLayer);
    }
    
    public void addButton(String iconStr, String text){
        
        //text
        Font font = PlayN.graphics().createFont(View.baseBoldFont, Font.Style.PLAIN, (int) (View.menuGrid / 2.5f));
        TextFormat format = new TextFormat().withFont(font);
        TextLayout layout = PlayN.graphics().layoutText(text, format);

        //icon
        font = PlayN.graphics().createFont(View.iconFont, Font.Style.PLAIN, (int) (View.menuGrid / 2f));
        format = new TextFormat().withFont(font);
        TextLayout layout2 = PlayN.graphics().layoutText(iconStr, format);
        
        CanvasImage image = PlayN.graphics().createImage(w, View.menuGrid);
        
    }
    
    public void destroy(){
        // Does nothing when no dialog exists, which lets create call it unconditionally.
        if(layer != null){
            layer.destroy();
            layer = null;
        }
    }
}
