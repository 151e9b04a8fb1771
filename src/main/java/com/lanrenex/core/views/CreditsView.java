/*
 * Shows a scrolling credits screen over an animated background. init stacks root layers in order:
 * an immediate layer painting the BackgroundView, a group layer of centred text images built by
 * createCredits, an overlay masking everything outside the grid band, and a back button. The text
 * first scrolls up on its own; a drag inside the band stops that and moves the layer directly, and
 * release starts a fling that slows each update. update moves yOffset and yOffsetPrev, paint
 * places the layer between them by alpha, and both motions stop at the same bounds.
 */
package com.lanrenex.core.views;

import com.lanrenex.core.Cell;
import com.lanrenex.core.View;
import com.lanrenex.core.uiassets.Button;
import com.lanrenex.core.util.Resources;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.ImmediateLayer;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.Surface;
import playn.core.TextFormat;
import playn.core.TextLayout;

public class CreditsView extends View {

    private BackgroundView bgView;
    private GroupLayer layer;
    private boolean loaded = false;
    /**
     * Text starts just below the screen's bottom edge and scrolls up from there.
     */
    private float yOffset = PlayN.graphics().height();
    private float yOffsetPrev;
    /**
     * Auto-scroll step per update, 2% of a grid cell.
     */
    private float scrollSpeed = View.menuGrid * 0.02f;
    /**
     * Set by createCredits; the lowest allowed translation is screen height minus this, which puts
     * the end of the credits at the bottom of the screen.
     */
    private float totalHeight = 0;
    private float frameAlpha;
    private float dragPerFrame = 0;
    private Cell parent;
    /**
     * loaded doubles as the auto-scroll flag and ease as the fling flag; while neither is set,
     * paint leaves the layer where a drag or clamp put it.
     */
    private boolean ease = false;
    private Cell.UserSelect prevSelection;
    
    public CreditsView(Cell parent, Cell.UserSelect prevSelection) {
        this.parent = parent;
        this.prevSelection = prevSelection;
    }
    
    @Override
    public void init() {
        parent.setColor(View.creditsViewColor);
        bgView = new BackgroundView(View.creditsViewBg, View.creditsViewColor);
        bgView.setLayout(new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                                         1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                                         1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                                         1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                                         1, 1, 1, 1, 1, 1, 1, 1, 1});
        bgView.init();
        bgView.dropIn(0, 0.6f);

        ImmediateLayer mainLayer = PlayN.graphics().createImmediateLayer(
            new ImmediateLayer.Renderer() {
                @Override
                public void render(Surface surface) {
                    bgView.paint(surface, frameAlpha);
                    
                }            
            });
        PlayN.graphics().rootLayer().add(mainLayer);
        
        layer = PlayN.graphics().createGroupLayer();
        PlayN.graphics().rootLayer().add(layer);

        ImmediateLayer overLayer = PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
            // Grid bottom, computed once; the overlay paints mainViewColor over the top margin and
            // everything below this, hiding text scrolled outside the band.
            private float y = View.menuGridTopMargin + View.menuGrid * View.menuGridYCount;
            @Override
            public void render(Surface surface) {
                surface.setFillColor(View.mainViewColor);
                surface.fillRect(0, 0, PlayN.graphics().width(), View.menuGridTopMargin);
                surface.fillRect(0, y, PlayN.graphics().width(), PlayN.graphics().height() - y);
            }            
        });
        // Added after the text layer, so it draws over it.
        PlayN.graphics().rootLayer().add(overLayer);

        int unit = (int) View.getMenuHeight();

        // With a unit of 100 the button is 90 wide and sits 10 in from the top-left corner.
        float menuButtonSize = unit * 0.9f;
        float menuButtonMargin = unit - menuButtonSize;

        final Button navButton = new Button(Resources.mbgImage, Resources.mfgImage, menuButtonMargin, menuButtonMargin, menuButtonSize, menuButtonSize) {
            @Override
            public void click() {
                parent.activateMainMenu(prevSelection);
            }
        };
        navButton.create(PlayN.graphics().rootLayer(), "\uf060", View.black);
        navButton.dropIn(0, 0.6f);
        
        
        
        
        // Runs before loaded is set, so totalHeight is ready when auto-scroll starts.
        createCredits();
       
        
        PlayN.pointer().setListener(new Pointer.Adapter() {
            private boolean dragging = false;
            private float startY;
            private float layerY;
            private float dragSpeedY = 0;
            private int startTime = 1;
            
            @Override
            public void onPointerStart(Pointer.Event event) {
                float y = View.menuGridTopMargin + View.menuGrid * View.menuGridYCount;
                // Only presses strictly between the top margin and the grid bottom start a drag;
                // they stop both auto-scroll and any fling.
                if ( event.y() < y && event.y() > View.menuGridTopMargin ) {
                    dragging = true;
                    loaded = false;
                    startY = event.y();
                    layerY = layer.ty();
                    dragSpeedY = 0;
                    startTime = PlayN.tick();
                    ease = false;
                }
            }
            @Override
            public void onPointerEnd(Pointer.Event event) {
                dragging = false;
                // Runs even if no drag started; dragSpeedY is then 0 and nothing happens.
                easeSlider(dragSpeedY);
                dragSpeedY = 0;
            }
            @Override
            public void onPointerDrag(Pointer.Event event) {
                if ( dragging ) { 
                    float dragDist = startY - event.y();
                    // PlayN.tick counts milliseconds, so speed is pixels per millisecond since the
                    // previous drag event; a zero interval is treated as 1 to avoid dividing by
                    // zero.
                    float dragTime = PlayN.tick() - startTime;
                    if ( dragTime == 0 ) dragTime = 1;
                    dragSpeedY = dragDist / dragTime;
                    float drag = layerY - dragDist;
                    // Clamp between screen height minus totalHeight and screen height: with height
                    // 800 and totalHeight 3000 the layer stays within -2200 to 800.
                    if ( drag < PlayN.graphics().height() - totalHeight) {
                        drag = PlayN.graphics().height() - totalHeight;
                    }
                    else if ( drag > PlayN.graphics().height() ) drag = PlayN.graphics().height();
                    layer.setTranslation(0, drag);
                    layerY = layer.ty();
                    // Resetting the start point makes each event move the layer by its own delta
                    // and measure speed over the latest interval only.
                    startY = event.y();
                    startTime = PlayN.tick();
                }
            }
        });
        loaded = true;
    }
    
    @Override
    public void shutdown() {
        // Destroys every child of the root layer, including the layers init added.
        PlayN.graphics().rootLayer().destroyAll();
    }

    @Override
    public boolean backButtonPressed() {
        // Deferred with invokeLater; goes back to the main menu with OPTIONS selected, whereas the
        // on-screen button restores prevSelection.
        PlayN.invokeLater(new Runnable() {
            public void run() {
                parent.activateMainMenu(Cell.UserSelect.OPTIONS);
            }
        });
        return false;
    }
    
    private void easeSlider(float dragSpeedY) {
        if ( dragSpeedY != 0 ) {
            // Both offsets start from where the drag left the layer, so paint's interpolation does
            // not jump.
            yOffset = layer.ty();
            yOffsetPrev = yOffset;
            // Converts the speed in pixels per millisecond to a step per update.
            dragPerFrame = dragSpeedY * Cell.UPDATE_RATE;
            ease = true;
        }
    }

    @Override
    public void paint(float alpha) {    
        frameAlpha = alpha;
        if (loaded || ease) {
            // Alpha 0 shows the previous update's offset and 1 the current one; prev 400, current
            // 398 and alpha 0.5 paint at 399.
            layer.setTranslation(0, (yOffset * alpha) + (yOffsetPrev * (1-alpha)));
        }
    }

    @Override
    public void update(int delta) {
        if ( bgView != null ) bgView.update(delta);
        if ( loaded ) {
            yOffsetPrev = yOffset;
            yOffset -= scrollSpeed;
            if ( yOffset < PlayN.graphics().height() - totalHeight) {
                yOffset = PlayN.graphics().height() - totalHeight;
                // Setting the translation here and clearing the flag leaves the layer exactly at
                // the bound, since paint stops interpolating.
                layer.setTranslation(0, yOffset);
                loaded = false;
            }
        }
        else if ( ease ) {
            yOffsetPrev = yOffset;
            yOffset -= dragPerFrame;

            // The step shrinks by 10% per update, so the whole fling travels at most ten times its
            // first step; ease only clears when a bound is hit.
            dragPerFrame = dragPerFrame * 0.9f;
            
            if ( yOffset < PlayN.graphics().height() - totalHeight) {
                yOffset = PlayN.graphics().height() - totalHeight;
                layer.setTranslation(0, yOffset);
                ease = false;
            }
            else if ( yOffset > PlayN.graphics().height() ) {
                yOffset = PlayN.graphics().height();
                layer.setTranslation(0, yOffset);
                ease = false;
            }
        }
    }
    
    /**
     * Each add call centres its line on y and returns the line's height, which is added to y;
     * addOffset inserts blank space.
     */
    private void createCredits() {
        int x = PlayN.graphics().width() / 2;
        int y = 0;
        
        y += addBigTitle(layer, x, y, "DIVISION CELL");
        y += addTitle(layer, x, y, "~ create harmony in equality ~");
        y += addOffset(2);
        
        y += addTitle(layer, x, y, "Puzzle Designer + Programming");
        y += addText(layer, x, y, "Jordan Avery");
        y += addOffset(1);
        
        y += addTitle(layer, x, y, "Production Designer + Programming");
        y += addText(layer, x, y, "Sam 'sparrow' Kettle");
        y += addOffset(1);
        
        y += addTitle(layer, x, y, "Music and sound design");
        y += addText(layer, x, y, "Tone Foundry are:");
        y += addText(layer, x, y, "Peter Marsh");
        y += addText(layer, x, y, "Owen Hale");
        y += addOffset(1);
        
        y += addTitle(layer, x, y, "Announcer");
        y += addText(layer, x, y, "Clara Winslow");
        y += addOffset(1);
        
        y += addTitle(layer, x, y, "Additional sound design");
        y += addText(layer, x, y, "Jordan Avery");
        y += addText(layer, x, y, "Niko 'Bitcrush' Haverson");
        y += addText(layer, x, y, "Sam 'sparrow' Kettle");
        y += addOffset(1);
        
        y += addTitle(layer, x, y, "Add. design and IndieCade video");
        y += addText(layer, x, y, "Lauri 'Quill' Rantanen");
        y += addOffset(1);
        
        y += addTitle(layer, x, y, "Character animation");
        y += addText(layer, x, y, "Henrik 'NullPixel' Sorvari");
        y += addOffset(2);

        
        y += addTitle(layer, x, y, "Special thanks");
        y += addText(layer, x, y, "PlayN community");
        y += addText(layer, x, y, "<3 alpha & beta version testers <3");
        y += addText(layer, x, y, "Ilkka Moisala");
        y += addText(layer, x, y, "Riku Salmela");
        y += addText(layer, x, y, "Ada Lintu");
        y += addText(layer, x, y, "Leo 'dune' Harju");
        y += addText(layer, x, y, "Toni 'gears' Vainio");
        y += addText(layer, x, y, "Jari 'Moss' Kallio");
        y += addText(layer, x, y, "Eero Lampinen");
        y += addText(layer, x, y, "Kari & Mira <3");
        y += addText(layer, x, y, "Boris Lebedev");
        y += addText(layer, x, y, "Nina Avery");
        y += addText(layer, x, y, "#trilobit regulars");
        y += addText(layer, x, y, "#igda.fi");
        y += addText(layer, x, y, "#pwp");
        y += addText(layer, x, y, "#uusikanava");
        y += addText(layer, x, y, "Stack Overflow");
        y += addOffset(1);
        
        y += addText(layer, x, y, "Everybody who has believed in us");
        y += addText(layer, x, y, "Thank you for your continuing support");
        y += addOffset(1);
        
        y += addText(layer, x, y, "SUPPORT INDIE DEVELOPERS!");
        y += addOffset(8);
        
        y += addBigTitle(layer, x, y, "DIVISION CELL");
        y += addTitle(layer, x, y, "\u00A9 Example Studio 2013");
        
        totalHeight = y + addOffset(10);
    }
    
    private int addOffset(int times) {
        // Half a grid cell per step, truncated to an int: with menuGrid 64, addOffset(2) is 64 and
        // the trailing addOffset(10) is 320.
        return (int) (View.menuGrid * 0.5f * times);
    }
    
    /**
     * Measures the text, rounds its size up to whole pixels, draws it into a canvas image of that
     * size and puts the origin at the centre, so the caller's translation positions the text's
     * centre.
     */
    private ImageLayer createTextLayer(String text, String fontName, int size, int color) {
        
        Font font = PlayN.graphics().createFont(fontName, Font.Style.PLAIN, size);
        TextLayout layout = PlayN.graphics().layoutText(text, new TextFormat().withFont(font));
        float lw = (float) Math.ceil(layout.width());
        float lh = (float) Math.ceil(layout.height());
        CanvasImage textImage = PlayN.graphics().createImage(lw, lh);
        textImage.canvas().setFillColor(color);
        textImage.canvas().fillText(layout, 0, 0);
        ImageLayer txtLayer = PlayN.graphics().createImageLayer(textImage);
        txtLayer.setOrigin((int)(lw / 2), (int)(lh / 2));

        return txtLayer;
    }
    
    private int addBigTitle(GroupLayer layer, int x, int y, String text) {
        // Big titles use half a grid cell; addTitle and addText use 0.3 of a cell, bold and
        // regular.
        ImageLayer txtLayer = createTextLayer(text, View.baseBoldFont, (int) (View.menuGrid * 0.5f), View.white);
        txtLayer.setTranslation(x, y);

        layer.add(txtLayer);
        return (int) txtLayer.height();
    }
    
    private int addTitle(GroupLayer layer, int x, int y, String text) {
        ImageLayer txtLayer = createTextLayer(text, View.baseBoldFont, (int) (View.menuGrid * 0.3f), View.white);
        txtLayer.setTranslation(x, y);

        layer.add(txtLayer);
        return (int) txtLayer.height();
    }

    private int addText(GroupLayer layer, int x, int y, String text) {
        ImageLayer txtLayer = createTextLayer(text, View.baseFont, (int) (View.menuGrid * 0.3f), View.white);
        txtLayer.setTranslation(x, y);

        layer.add(txtLayer);
        return (int) txtLayer.height();
    }
    
    
    
}
