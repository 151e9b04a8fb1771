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
import playn.core.Pointer;
import playn.core.TextFormat;
import playn.core.TextLayout;

/**
 * Base class for buttons which can be animated in various ways.
 *
 * Abstract class. Every button created must inherit from this.
 */
public abstract class Button {

    /**
     * GroupLayer root of the button. Holds several children layers.
     */
    protected GroupLayer layer;

    /**
     * Geometrical attribute of the button. Button will finally render across
     * these boundaries.
     */
    protected int x, y, w, h;

    /**
     * Background layer of the button.
     */
    protected Layer bgLayer;

    /**
     * Background image of the button.
     */
    protected Image bgImage;

    /**
     * Foreground layer of the button.
     */
    protected Layer fgLayer;
    
    /**
     * The root of the foreground layers. Contains the fgLayer, the icon and the text layers.
     */
    protected GroupLayer fgGroupLayer;

    /**
     * Foreground image of the button.
     */
    protected Image fgImage;

    /**
     * Layer corresponding to the icon of the button. May contain a font Image
     * or an Image file as an icon.
     */
    protected Layer iconLayer;

    // idle button animations
    private boolean buttonAnimated;
    /**
     * Current and previous icon rotation in radians, kept so paint() can interpolate between two
     * update() steps.
     */
    private float buttonIconScale;
    private float buttonIconScalePrev;
    /**
     * Accumulated phase for the idle animation; grows by 0.15 per millisecond of delta and is
     * never reset.
     */
    private double time;

    /**
     * Coordinates and size are truncated to int, so 10.9 becomes 10; all later layout uses these
     * integer values.
     */
    public Button(Image bgImg, Image fgImg, float x, float y, float w, float h) {
        this.bgImage = bgImg;
        this.fgImage = fgImg;
        this.x = (int)x;
        this.y = (int)y;
        this.w = (int)w;
        this.h = (int)h;
    }

    /**
     * Convenience method for creating a centered ImageLayer container.
     * 
     * Centered means that the origin of the ImageLayer is set to half its
     * width and height.
     *
     * @param img The image to put in the ImageLayer
     * @return ImageLayer centered.
     */
    protected Layer createImageLayer(Image img) {
        ImageLayer il = PlayN.graphics().createImageLayer(img);
        // Origin at the centre, so translating this layer to (w/2, h/2) centres the image in the
        // button.
        il.setOrigin(il.width() / 2, il.height() / 2);
        return il;
    }

    /**
     * Convenience method for creating font-based icon layers.
     */
    protected Layer createIconLayer(String iconStr, int color, int size) {
        Font font = PlayN.graphics().createFont(View.iconFont, Font.Style.PLAIN, size);
        TextFormat format = new TextFormat().withFont(font);
        TextLayout layout = PlayN.graphics().layoutText(iconStr, format);

        // Rounded up so the canvas never clips the last partial pixel of the glyphs.
        float width = (float) Math.ceil(layout.width());
        float height = (float) Math.ceil(layout.height());

        CanvasImage image = PlayN.graphics().createImage(width, height);
        image.canvas().clear();
        image.canvas().setFillColor(color);
        image.canvas().fillText(layout, 0, 0);

        ImageLayer layer = PlayN.graphics().createImageLayer(image);
        // The extra half emboss shifts the glyph up, keeping it centred on the raised face rather
        // than the whole button depth.
        layer.setOrigin((int)(width/2), (int)(height/2 + View.buttonEmboss/2));

        return layer;
    }

    /**
     * Create the icon layer from an Image. Unlike the font-based icons, the image layer
     * is scaled relative to the height of the button.
     */
    private Layer createIconLayer(Image img) {
        // The icon's width is scaled to two thirds of the button height; for h = 90 the icon is 60
        // pixels wide.
        float size = h / 1.5f;

        ImageLayer layer = PlayN.graphics().createImageLayer(img);
        float scale = size / img.width();
        layer.setScale(scale);
        // Emboss is divided by scale because the origin is in unscaled image pixels; with scale
        // 0.5 and emboss 4 the offset is 8 image pixels, which is 4 on screen.
        layer.setOrigin((int)(img.width() / 2), (int)(img.height() + View.buttonEmboss / scale) / 2);

        return layer;
    }

    private Layer createTextLayer(String text, int color) {
        // Text height follows the button height; for h = 92 the font size is 40.
        Font font = PlayN.graphics().createFont(View.baseFont, Font.Style.PLAIN, (int)(h / 2.3f));
        TextFormat format = new TextFormat().withFont(font);
        TextLayout layout = PlayN.graphics().layoutText(text, format);

        float width = (float) Math.ceil(layout.width());
        float height = (float) Math.ceil(layout.height());

        CanvasImage image = PlayN.graphics().createImage(width, height);
        image.canvas().clear();
        image.canvas().setFillColor(color);
        image.canvas().fillText(layout, 0, 0);

        ImageLayer layer = PlayN.graphics().createImageLayer(image);
        layer.setOrigin((int)(width/2), (int)(height/2 + View.buttonEmboss/2));

        return layer;
    }
    
    public void setScale(float val){
        this.layer.setScale(val);
    }

    /**
     * Create a button with text and a font-based icon, added to the given parent layer.
     */
    public void create(GroupLayer parent, String text, String iconStr, int iconColor) {
        // Each create call replaces the previous root without destroying it, so call destroy()
        // first when rebuilding.
        layer = PlayN.graphics().createGroupLayer();

        // create all layers
        bgLayer = createImageLayer(bgImage);
        bgLayer.setTranslation(w / 2, h / 2);
        layer.add(bgLayer);

        fgGroupLayer = PlayN.graphics().createGroupLayer();
        fgLayer = createImageLayer(fgImage);
        fgLayer.setTranslation(w / 2, h / 2);
        fgGroupLayer.add(fgLayer);

        // Icon sits at one sixth of the width and text at two thirds, which places them side by
        // side.
        iconLayer = createIconLayer(iconStr, iconColor, (int)((h / 2.5f)));
        iconLayer.setTranslation(w / 6, h / 2 );
        fgGroupLayer.add(iconLayer);

        Layer textLayer = createTextLayer(text, iconColor);
        textLayer.setTranslation(w * 2 / 3, h / 2);
        fgGroupLayer.add(textLayer);
        
        // Origin and translation are both the centre, so the foreground group rests at zero offset
        // and the press animations only add a y shift.
        fgGroupLayer.setOrigin(w / 2, h / 2);
        fgGroupLayer.setTranslation(w / 2, h / 2);
        layer.add(fgGroupLayer);

        // Centring the origin makes scale animations grow and shrink around the middle of the
        // button instead of its corner.
        layer.setOrigin(w / 2, h / 2);
        layer.setTranslation(x + w / 2, y + h / 2);

        parent.add(layer);

        addListener();
    }

    /**
     * Create a button with only an icon Image, added to the given parent layer.
     */
    public void create(GroupLayer parent, Image iconImg, int type) {
        layer = PlayN.graphics().createGroupLayer();

        // create all layers
        bgLayer = createImageLayer(bgImage);
        bgLayer.setTranslation(w / 2, h / 2);
        layer.add(bgLayer);

        fgGroupLayer = PlayN.graphics().createGroupLayer();
        fgLayer = createImageLayer(fgImage);
        fgLayer.setTranslation(w / 2, h / 2);
        fgGroupLayer.add(fgLayer);

        iconLayer = createIconLayer(iconImg);
        iconLayer.setTranslation(w / 2, h / 2 );
        fgGroupLayer.add(iconLayer);
                
        fgGroupLayer.setOrigin(w / 2, h / 2);
        fgGroupLayer.setTranslation(w / 2, h / 2);
        layer.add(fgGroupLayer);

        layer.setOrigin(w / 2, h / 2);
        layer.setTranslation(x + w / 2, y + h / 2);

        parent.add(layer);

        addListener();
    }

    /**
     * Create a button with only an icon from the icon font, added to the given parent
     * layer. The parameter fontSize determines the size of the font icon.
     */
    public void create(GroupLayer parent, String iconStr, int iconColor, int fontSize) {
        layer = PlayN.graphics().createGroupLayer();

        // create all layers
        bgLayer = createImageLayer(bgImage);
        bgLayer.setTranslation(w / 2, h / 2 );
        layer.add(bgLayer);

        fgGroupLayer = PlayN.graphics().createGroupLayer();
        fgLayer = createImageLayer(fgImage);
        fgLayer.setTranslation(w / 2, h / 2);
        fgGroupLayer.add(fgLayer);

        iconLayer = createIconLayer(iconStr, iconColor, fontSize);
        iconLayer.setTranslation(w / 2, h / 2);
        fgGroupLayer.add(iconLayer);
                
        fgGroupLayer.setOrigin(w / 2, h / 2);
        fgGroupLayer.setTranslation(w / 2, h / 2);
        layer.add(fgGroupLayer);

        layer.setOrigin(w / 2, h / 2);
        layer.setTranslation(x + w / 2, y + h / 2);

        parent.add(layer);

        addListener();
    }

    /**
     * Create a button with only an icon from the icon font, added to the given parent
     * layer. The size of the font icon is the button's height divided by 2.5.
     */
    public void create(GroupLayer parent, String iconStr, int iconColor) {
        // Same font size rule as the text-and-icon variant: h / 2.5, so h = 100 gives 40.
        create(parent, iconStr, iconColor, (int) (h / 2.5f));
    }

    /**
     * Sets the interactivity of the whole button.
     */
    public void setInteractive(boolean value) {
        layer.setInteractive(value);
    }

    abstract public void click();

    /**
     * Basic click listener. Adds the press down animation and calls the abstract
     * method click(). Pushing a button pushes the foreground layers towards
     * the bgLayer.
     */
    @SuppressWarnings("deprecation")
    protected void addListener() {
        // Only bgLayer receives pointer events; the listener still fires while the foreground
        // group is pushed down because the background never moves.
        bgLayer.addListener(new Pointer.Listener() {

            private boolean pointerStart = false;

            @Override
            public void onPointerStart(Pointer.Event event) {
                pointerStart = true;
                pointerStartAnimation();
            }

            @Override
            public void onPointerEnd(Pointer.Event event) {
                // click() runs only when the press began on this button, so a drag that starts
                // elsewhere and ends here does nothing.
                if (pointerStart) {
                    pointerEndAnimation();

                    playSound();
                    click();
                    // The flag is cleared after click(), so a click handler that throws leaves it
                    // set until the next release.
                    pointerStart = false;
                }
            }

            @Override
            public void onPointerDrag(Pointer.Event event) {
            }

            @Override
            public void onPointerCancel(Pointer.Event event) {
                if (pointerStart) {
                    pointerEndAnimation();
                    pointerStart = false;
                }
            }
        });
        // the button starts non-interactive until an animation enables it
        layer.setInteractive(false);
    }

    protected void playSound() {
        SoundLoader.soundPlay("click", false);
    }

    protected void pointerEndAnimation() {
        EasingUtils.EasingFunction toEnd = new EasingUtils.EasingFunction() {
            private float prevY;
            private float y;

            {
                prevY = View.buttonEmboss;
                y = View.buttonEmboss;
            }

            @Override
            public void update(float ease) {
                prevY = y;
                // y goes from buttonEmboss to 0 as ease goes 0 to 1, moving the face back up.
                y = (1 - ease) * View.buttonEmboss;
            }

            @Override
            public void end() {
                fgGroupLayer.setTranslation(w / 2, h / 2);
            }

            @Override
            public void paint(float a) {
                // Blends the last two update values by the render alpha for smooth motion between
                // fixed updates.
                fgGroupLayer.setTranslation(w / 2, h / 2 + (y * a + prevY * (1 - a)));
            }
        };
        // Release and press both run for 0.05 seconds with no delay; a quick release starts while
        // the press is still running, and both animations move the same layer.
        EasingUtils.addTimeoutFunc(0, 0.05f, EasingUtils.EasingCurve.LINEAR, toEnd);
    }

    protected void pointerStartAnimation() {
        EasingUtils.EasingFunction toStart = new EasingUtils.EasingFunction() {
            private float prevY;
            private float y;

            {
                prevY = 0;
                y = 0;
            }

            @Override
            public void update(float ease) {
                prevY = y;
                // y goes from 0 to buttonEmboss, so the face sinks by exactly the emboss depth.
                y = View.buttonEmboss * ease;
            }

            @Override
            public void end() {
                fgGroupLayer.setTranslation(w / 2, h / 2 + View.buttonEmboss);
            }

            @Override
            public void paint(float a) {
                fgGroupLayer.setTranslation(w / 2, h / 2 + (y * a + prevY * (1 - a)));
            }
        };
        EasingUtils.addTimeoutFunc(0, 0.05f, EasingUtils.EasingCurve.LINEAR, toStart);
    }

    /**
     * The button pops up, scaling from 0 to 1, with interactivity disabled until
     * the animation is over.
     */
    public void popUp(float delay, float duration) {
        // unset interactive during the animation
        layer.setInteractive(false);
        // Scale 0 hides the button before the delay begins, so it never flashes at full size.
        layer.setScale(0);
        EasingUtils.addTimeoutFunc(delay, duration, EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {
            private float prevScale;
            private float nextScale;

            {
                this.prevScale = 0;
                this.nextScale = 0;
            }

            @Override
            public void update(float ease) {
                prevScale = nextScale;
                nextScale = ease;
            }

            @Override
            public void end() {
                layer.setScale(1);
                // Input is enabled only once the button reaches full size, which blocks presses on
                // a half-grown button.
                layer.setInteractive(true);
            }

            @Override
            public void paint(float a) {
                layer.setScale(nextScale * a + prevScale * (1 - a));
            }
        });
    }

    /**
     * Button dropped in, scaling from 0 to 1, with interactivity disabled until the
     * animation is over. The direction defines the order in which the buttons
     * appear (0: from top, 1: from left, 2: from right, 3: from bottom), based on the
     * button position relative to the screen. The delay is that position factor
     * multiplied by the speed, plus a small random delay.
     */
    public void dropIn(int direction, float speed) {

        // An unknown direction keeps the factor at 0, so every button gets only the base and
        // random delay.
        float delayFactor = 0;

        switch (direction) {
            case 0:
                // The factor is the button centre position as a fraction of the screen, from 0 to
                // 1; a button at ty = 300 on a 600 high screen gets 0.5.
                delayFactor = this.layer.ty() / PlayN.graphics().height();
                break;
            case 1:
                delayFactor = this.layer.tx() / PlayN.graphics().width();
                break;
            case 2:
                delayFactor = (1 - this.layer.tx() / PlayN.graphics().width());
                break;
            case 3:
                delayFactor = (1 - this.layer.ty() / PlayN.graphics().height());
                break;
        }

        layer.setInteractive(false);
        layer.setScale(0);
        // Delay = 0.2 fixed + up to 0.1 random + factor × speed; with factor 0.5 and speed 1 it is
        // between 0.7 and 0.8 seconds.
        EasingUtils.addTimeoutFunc(0.2f + (float) Math.random() * .1f + delayFactor * speed, 0.5f, EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {
            private float prevScale;
            private float nextScale;

            {
                this.prevScale = 0;
                this.nextScale = 0;
            }

            @Override
            public void update(float ease) {
                prevScale = nextScale;
                nextScale = ease;
            }

            @Override
            public void end() {
                layer.setScale(1);
                layer.setInteractive(true);
            }

            @Override
            public void paint(float a) {
                layer.setScale(nextScale * a + prevScale * (1 - a));
            }
        });
    }

    /**
     * Drop out to disappear animation for buttons.
     */
    public void dropOut(int direction, float speed) {
        // Guards calls after destroy(), when there is no layer left to animate.
        if (layer == null) {
            return;
        }
        float delayFactor = 0;

        switch (direction) {
            case 0:
                delayFactor = this.layer.ty() / PlayN.graphics().height();
                break;
            case 1:
                delayFactor = this.layer.tx() / PlayN.graphics().width();
                break;
            case 2:
                delayFactor = (1 - this.layer.tx() / PlayN.graphics().width());
                break;
            case 3:
                delayFactor = (1 - this.layer.ty() / PlayN.graphics().height());
                break;
        }

        layer.setInteractive(false);
        // No 0.2 base delay here, unlike dropIn, so hiding starts sooner; interactivity stays off
        // after the button shrinks.
        EasingUtils.addTimeoutFunc((float) Math.random() * .1f + delayFactor * speed, 0.5f, EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {
            private float prevScale;
            private float nextScale;

            {
                this.prevScale = 1;
                this.nextScale = 1;
            }

            @Override
            public void update(float ease) {
                prevScale = nextScale;
                // The scale goes from 1 to 0, the reverse of dropIn.
                nextScale = 1 - ease;
            }

            @Override
            public void end() {
                layer.setScale(0);
            }

            @Override
            public void paint(float a) {
                layer.setScale(nextScale * a + prevScale * (1 - a));
            }
        });
    }

    public void destroy() {
        if (layer != null) {
            layer.destroy();
            // Nulling the field makes destroy() safe to call twice and makes dropOut() a no-op
            // afterwards.
            layer = null;
        }
    }

    /**
     * Applies the idle rotation of the icon, interpolated by alpha.
     */
    public void paint(float alpha) {
        if (buttonAnimated) {
            // The rotation is interpolated between the last two update values, swinging within
            // plus or minus 0.2 radians.
            iconLayer.setRotation(buttonIconScale * alpha + buttonIconScalePrev * (1 - alpha));
        } else {
            iconLayer.setRotation(0);
        }
    }

    /**
     * Advances the idle icon animation.
     */
    public void update(int delta) {
        time += (double) delta * 0.15;
        buttonIconScalePrev = buttonIconScale;
        // With 0.15 per millisecond the swing repeats roughly every 42 ms.
        buttonIconScale = (float) Math.cos(time) * 0.2f;
        // The slow cosine rounds to 1 only when it is at least 0.5, so the wobble is on for about
        // a third of each cycle of roughly 4.2 seconds.
        buttonAnimated = Math.round(Math.cos(time * 0.01)) == 1;
    }
}
