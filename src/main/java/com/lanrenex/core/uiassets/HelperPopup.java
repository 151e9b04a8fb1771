/*
 * Shows a one-off message banner that slides down from above the top edge of the screen and later
 * slides back up and removes itself. All state is static, so only one popup is tracked at a time.
 * init must run first: it lays out the text, builds the black body with a saw-edged strip beneath
 * it, and parks the group just above the screen. dropIn then schedules a slide-in, and after its
 * duration a slide-out that destroys the layer and fires the callback.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.Resources;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;
import playn.core.util.Callback;

public class HelperPopup {

    private static GroupLayer layer;
    private static EasingUtils.EaseTimeout animation, slideIn;
    private static float popUpHeight;
    private static float popUpWidth;

    /**
     * Builds a strip of width w, as tall as the saw image, by using that image as the canvas fill
     * pattern across the whole rectangle.
     */
    private static Image createBottomImage(float w, int size) {
        CanvasImage bottomImage = PlayN.graphics().createImage(w, Resources.bottomSawImage.height());
        bottomImage.canvas().setFillPattern(Resources.bottomSawImage.toPattern());
        bottomImage.canvas().fillRect(0, 0, w, Resources.bottomSawImage.height());
        return bottomImage;
    }

    /**
     * The image is h + triBorderSize tall: black fills the top h rows, and the saw strip starts at
     * row h - 1, overlapping the last black row by one pixel so no seam shows between them.
     */
    private static Layer createBackgroundLayer(float w, float h, int triBorderSize) {
        CanvasImage bgImage = PlayN.graphics().createImage(w, triBorderSize + h);
        bgImage.canvas().setFillColor(View.black);
        bgImage.canvas().fillRect(0, 0, w, h );
        bgImage.canvas().drawImage(createBottomImage(w, triBorderSize), 0 , h - 1);
        ImageLayer bgLayer = PlayN.graphics().createImageLayer(bgImage);
        return bgLayer;
    }

    /**
     * Creates the popup for the given message, placed above the top edge of the screen.
     */
    public static void init(String msg) {
        // Padding scales with screen width: at 480 wide, horizontal padding is 72 on each side,
        // text may wrap at 336, and vertical padding is 38.4.
        popUpWidth = PlayN.graphics().width();
        float paddingHorizontal = popUpWidth * 0.15f;
        float paddingVertical =  popUpWidth * 0.08f;
        float textMaxWidth = popUpWidth - 2 * paddingHorizontal;
        Font font = PlayN.graphics().createFont(View.baseBoldFont, Font.Style.PLAIN, (int) ((float) View.buttonH / 2.4f));

        // setup text layout
        TextFormat textFormat;
        // Only messages longer than 20 characters get a wrap width; shorter ones are laid out on a
        // single line at their natural width.
        if (msg.length()  > 20) { // short text doesn't need wrapping
            textFormat = new TextFormat(font, textMaxWidth, TextFormat.Alignment.LEFT);
        } else {
            textFormat = new TextFormat().withFont(font);
        }
        TextLayout layout = PlayN.graphics().layoutText(msg, textFormat);

        // set popup height
        popUpHeight = layout.height() + 2 * paddingVertical;

        // create layers
        int triBorderSize = (int)(2f * View.getUnit());
        layer = PlayN.graphics().createGroupLayer();
        Layer bgLayer = createBackgroundLayer(popUpWidth, popUpHeight, triBorderSize);
        // The background was built from the body height alone; from here on popUpHeight includes
        // the saw strip, so the slide distances and the text centring use the full height.
        popUpHeight += triBorderSize; // adjust for tri

        CanvasImage textImage = PlayN.graphics().createImage((int) layout.width(), (int) layout.height());
        textImage.canvas().setFillColor(View.red);
        textImage.canvas().fillText(layout,  0, 0);
        ImageLayer msgLayer = PlayN.graphics().createImageLayer(textImage);
        msgLayer.setOrigin((int) (layout.width() / 2), (int) (layout.height() / 2));
        // The text is centred on its own middle, placed at half the full height, which includes
        // the saw strip.
        msgLayer.setTranslation((int) (popUpWidth / 2), (int) (popUpHeight / 2));

        // show the popup
        layer.add(bgLayer);
        layer.add(msgLayer);
        // The x origin works out to 0 because popUpWidth was set to the screen width; translating
        // by -popUpHeight puts the whole popup just above the visible area.
        layer.setOrigin((int) (popUpWidth / 2 - PlayN.graphics().width() / 2), 0);
        layer.setTranslation(0 , - popUpHeight);
        PlayN.graphics().rootLayer().add(layer);
    }

    /**
     * Needs init to have run, since it reads layer and popUpHeight. Cancels any earlier slide-in
     * and slide-out before scheduling new ones.
     */
    public static void dropIn(float delay, float duration, final Callback<Void> callback) {
        // in case animations already running, remove them
        EasingUtils.remove(slideIn);
        EasingUtils.remove(animation);

        // Over 0.2 the y offset goes from -popUpHeight to 0; update stores the previous and new
        // targets, and paint blends between them.
        slideIn = EasingUtils.addTimeoutFunc(delay, 0.2f, EasingUtils.EasingCurve.EASE_IN, new EasingUtils.EasingFunction() {

            private float prevY = -popUpHeight;
            private float nextY = -popUpHeight;

            @Override
            public void update(float ease) {
                prevY = nextY;
                nextY = - popUpHeight * (1.0f - ease);
            }

            @Override
            public void end() {
                if (!layer.destroyed()) {
                    layer.setTranslation(0, 0);
                }
            }

            @Override
            public void paint(float a) {
                if (!layer.destroyed()) {
                    // With a as the blend fraction, prevY -40, nextY -20 and a 0.5 give a
                    // translation of -30.
                    layer.setTranslation(0, nextY * a + prevY * (1f - a));
                }
            }
        });

        // dropOut
        dropOut(delay + duration, callback);
    }

    private static void dropOut(float delay, final Callback<Void> callback) {
        animation =  EasingUtils.addTimeoutFunc(delay, 0.3f, EasingUtils.EasingCurve.EASE_IN, new EasingUtils.EasingFunction() {

            private float prevY = 0f;
            private float nextY = 0f;

            @Override
            public void update(float ease) {
                prevY = nextY;
                // Moves from 0 up to -popUpHeight as ease goes from 0 to 1, which is the reverse
                // of the slide-in.
                nextY = - popUpHeight * (ease);
            }

            @Override
            public void end() {
                // The layer is destroyed before the callback runs, so the callback can show
                // another popup without the old one still on screen.
                destroy();
                if (callback != null) callback.onSuccess(null);
            }

            @Override
            public void paint(float a) {
                if (!layer.destroyed()) {
                    layer.setTranslation(0, nextY * a + prevY * (1f - a));
                }
            }
        });
    }

    /**
     * Removes the pending timeouts and destroys the layer; it can be called more than once without
     * destroying twice.
     */
    public static void destroy() {
        // Removing both timeouts first keeps their paint and end methods from touching the layer
        // after it has been destroyed.
        EasingUtils.remove(slideIn);
        EasingUtils.remove(animation);
        if (layer != null && !layer.destroyed()) {
            layer.destroy();
        }
    }
}
