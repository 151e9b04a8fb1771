/*
 * Draws a tilted badge made of an icon-font glyph in blue with a centred two-line white caption.
 * create renders both onto one canvas image and adds it to the given parent, invisible and centred
 * on (x, y). dropIn must come after create: it starts two timed animations at the same delay, one
 * shrinking the badge from five times its size down to 1 and one fading it in.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;

public class HighScoreBadge {

    private Layer layer;
    protected int x, y, radius;

    /**
     * Position and radius are truncated to ints; radius sets the glyph font size, and a fifth of
     * it sets the caption font size.
     */
    public HighScoreBadge(float x, float y, float radius) {
        this.x = (int)x;
        this.y = (int) y;
        this.radius = (int)radius;
    }

    public void create(GroupLayer parent) {
        Font font = PlayN.graphics().createFont(View.iconFont, Font.Style.PLAIN, radius);
        TextLayout layout = PlayN.graphics().layoutText(Character.toString((char) 0xf0a3), new TextFormat().withFont(font));
        // Sizes are rounded up so the canvas is never smaller than the laid-out glyph.
        float lw = (float) Math.ceil(layout.width());
        float lh = (float) Math.ceil(layout.height());
        CanvasImage image = PlayN.graphics().createImage(lw , lh );
        image.canvas().setFillColor(View.blue);
        image.canvas().fillText(layout, 0, 0);

        // draw the text
        font = PlayN.graphics().createFont(View.titleFont, Font.Style.PLAIN, radius / 5);
        layout = PlayN.graphics().layoutText("Improved\nScore!", new TextFormat().withFont(font).withAlignment(TextFormat.Alignment.CENTER));
        lw = (float) Math.ceil(layout.width());
        lh = (float) Math.ceil(layout.height());
        image.canvas().setFillColor(View.white);
        // The caption is centred on the glyph image, so the glyph sets the size of the badge.
        image.canvas().fillText(layout, (image.width() - lw) / 2f, (image.height() - lh) / 2f);

        // add to group
        layer = PlayN.graphics().createImageLayer(image);
        // The origin at the image centre makes the 0.2-radian rotation and the later scaling pivot
        // around (x, y).
        layer.setOrigin((int) (image.width() / 2f), (int) (image.height() / 2f));
        layer.setTranslation(x, y);
        layer.setRotation(0.2f);
        layer.setAlpha(0f); // set invisible for now
        parent.add(layer);
    }

    /**
     * Scales and fades the badge in after the given delay.
     */
    public void dropIn(float delay) {

        // Over 0.5 the scale follows 1 + (1 - ease) * 4, which gives 5 at ease 0, 3 at 0.5 and 1
        // at 1; end pins it to exactly 1.
        EasingUtils.addTimeoutFunc(delay, 0.5f, EasingUtils.EasingCurve.EASE_IN_OUT, new EasingUtils.EasingFunction() {

            private float prevVal = 5.0f;
            private float nextVal = 5.0f;
            private boolean isEmitted = false;

            @Override
            public void update(float ease) {

                prevVal = nextVal;
                nextVal = 1f + (1f - ease) * 4f;
            }

            @Override
            public void end() {
                layer.setScale(1f);
            }

            @Override
            public void paint(float a) {
                layer.setScale(nextVal * a + prevVal * (1f - a));
            }
        });

        // The fade runs over only 0.1, so the badge is fully opaque early in the shrink.
        EasingUtils.addTimeoutFunc(delay, 0.1f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {

            private float prevVal = 0.0f;
            private float nextVal = 0.0f;

            @Override
            public void update(float ease) {
                prevVal = nextVal;
                nextVal = ease;
            }

            @Override
            public void end() {
                layer.setAlpha(1f);
            }

            @Override
            public void paint(float a) {
                layer.setAlpha(nextVal * a + prevVal * (1f - a));
            }
        });
    }
}
