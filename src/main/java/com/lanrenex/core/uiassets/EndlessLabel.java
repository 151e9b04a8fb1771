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
 * Label made of a black background, an icon and a text, added to the menu's layer.
 */
public class EndlessLabel {
    private GroupLayer layer;

    // this should be thought as the "menu's layer"
    private GroupLayer main;
    private Layer textLayer;
    private Layer bgLayer;

    private TextFormat textFormat;

    private CanvasImage textImage;

    private int x, y, w, h;

    /**
     * Single constructor, argument is the main layer of the menu and offsets.
     *
     * @param main Main layer of the menu, all layers will be added to it
     * @param x x-offset relativet to the layer
     * @param y y-offset relativet to the layer
     * @param w layer width
     * @param h layer height
     */
    public EndlessLabel(GroupLayer main, float x, float y, float w, float h) {
        this.x = (int)x;
        this.y = (int)y;
        this.w = (int)w;
        this.h = (int)h;
        this.main = main;
    }

    private Layer createBackgroundLayer() {
        // Plain white fill; create() tints it, so the tint decides the colour that shows.
        CanvasImage bgImg = PlayN.graphics().createImage(w, h);
        bgImg.canvas().setFillColor(0xFFFFFFFF);
        bgImg.canvas().fillRect(0, 0, w, h);
        ImageLayer bgLayer = PlayN.graphics().createImageLayer(bgImg);
        return bgLayer;
    }

    /**
     * Create the whole label with an icon at first, and a string
     * text next to it.
     *
     * @param iconImg Icon Image to the left
     * @param str Actual string
     */
    public void create(Image iconImg, String str) {

        layer = PlayN.graphics().createGroupLayer();

        // create all layers
        bgLayer = createBackgroundLayer();
        bgLayer.setTint(View.black);
        layer.add(bgLayer);

        // icon layer
        ImageLayer iconLayer = PlayN.graphics().createImageLayer(iconImg);
        // The icon is scaled to two thirds of the label height and centred in a square of side h
        // at the left.
        iconLayer.setScale(h / 1.5f / iconImg.width());
        iconLayer.setOrigin((int) (iconImg.width() / 2), (int) (iconImg.height() / 2));
        iconLayer.setTranslation(h / 2, h / 2);
        layer.add(iconLayer);

        // text layer
        Font font = PlayN.graphics().createFont(View.baseFont, Font.Style.PLAIN, (int) (h / 2.5f));
        textFormat = new TextFormat().withFont(font);
        TextLayout layout = PlayN.graphics().layoutText(str, textFormat);

        float width = (float) Math.ceil(layout.width());
        float height = (float) Math.ceil(layout.height());

        textImage = PlayN.graphics().createImage(width, height);
        textImage.canvas().setFillColor(View.white);
        textImage.canvas().fillText(layout, 0, 0);

        textLayer = PlayN.graphics().createImageLayer(textImage);
        textLayer.setOrigin((int)(width/2), (int)(height/2));
        textLayer.setTranslation(w/2 + h/3, (int)(h / 2));
        layer.add(textLayer);

        layer.setTranslation(x, y);
        main.add(layer);
    }

}
