/*
 * Builds one tile in a level-select grid from images held by the LevelUI parent: a background,
 * then a foreground group holding a star-count frame plus either a lock icon or the level's image.
 * Only the background layer takes pointer input. An unlocked tile presses its foreground down by
 * buttonEmboss and, when released, lifts it back, plays a sound and calls click. A locked tile
 * only plays a blocked sound. create must run before the animation methods, which use fgLayer.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.views.LevelUI;

import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.Pointer;

public class LevelButton {

    private LevelUI parent;
    private GroupLayer layer;
    private GroupLayer fgLayer;
    private float x, y;

    public LevelButton(LevelUI parent, float x, float y) {
        this.parent = parent;
        this.x = x;
        this.y = y;
    }

    private Layer createBackgroundLayer() {
        ImageLayer bgLayer = PlayN.graphics().createImageLayer(parent.bgImage);
        return bgLayer;
    }

    /**
     * A star count of 0 or 1 uses the plain frame and 2 uses the two-star frame; any other value,
     * including 3, negatives or counts above 3, falls through to the three-star frame.
     */
    private Layer createForegroundLayer(int stars) {
        ImageLayer bgLayer;
        if (stars == 0 || stars == 1) {
            bgLayer = PlayN.graphics().createImageLayer(parent.fgImage);
        } else if (stars == 2) {
            bgLayer = PlayN.graphics().createImageLayer(parent.fgImage_2s);
        } else {
            bgLayer = PlayN.graphics().createImageLayer(parent.fgImage_3s);
        }
        return bgLayer;
    }

    private Layer createImageLayer(Image image, float w, float h) {

        ImageLayer bgLayer = PlayN.graphics().createImageLayer(image);
        bgLayer.setOrigin(image.width() / 2f, image.height() / 2f);
        // Scales each axis separately to fill 80% of the tile: a 200-pixel-wide image on a
        // 100-wide tile gets scale 0.4, so it is drawn 80 wide.
        bgLayer.setScale(w * 0.8f / image.width(), h * 0.8f / image.height());
        return bgLayer;
    }

    private Layer createIconLayer(float w, float h) {
        ImageLayer textLayer = PlayN.graphics().createImageLayer(parent.lockImage);
        // Adding half the emboss to the origin draws the lock half an emboss above the tile
        // centre, matching the offset applied to the level image.
        textLayer.setOrigin(parent.lockImage.width() / 2f, parent.lockImage.height() / 2f + View.buttonEmboss / 2f);
        return textLayer;
    }

    public void create(int objCount, int moveOption, Image image, int stars, final boolean locked) {

        layer = PlayN.graphics().createGroupLayer();

        // background layer
        Layer bgLayer = createBackgroundLayer();
        layer.add(bgLayer);

        // foreground
        fgLayer = PlayN.graphics().createGroupLayer();
        fgLayer.add(createForegroundLayer(stars));

        // icon or image layer 
        if (locked) {
            Layer iconLayer = createIconLayer(parent.w, parent.h);
            iconLayer.setTranslation(parent.w / 2f, parent.h / 2f);
            fgLayer.add(iconLayer);
        } else {
            Layer imageLayer = createImageLayer(image, parent.w, parent.h);
            imageLayer.setTranslation(parent.w / 2f, parent.h / 2f - View.buttonEmboss / 2f);
            fgLayer.add(imageLayer);
        }

        // add foreground to group
        layer.add(fgLayer);

        // set translation
        layer.setTranslation(x, y);

        // add to view
        parent.layer.add(layer);

        bgLayer.addListener(new Pointer.Listener() {

            // Set only when an unlocked tile is pressed, so a locked tile never runs the release
            // or cancel handling.
            private boolean pointerStart = false;

            @Override
            public void onPointerStart(Pointer.Event event) {
                if (!locked) {
                    pointerStart = true;
                    animateStart();
                } else {
                    SoundLoader.soundPlay("stopper", false);
                }
            }

            @Override
            public void onPointerEnd(Pointer.Event event) {
                if (pointerStart) {
                    animateEnd();
                    SoundLoader.soundPlay("click2", false);
                    // Runs after the release animation has been scheduled and the sound started;
                    // subclasses override click to act on the selection.
                    click();
                    pointerStart = false;
                }
            }

            @Override
            public void onPointerDrag(Pointer.Event event) {

            }

            // A cancelled press lifts the tile back without a sound or a click.
            @Override
            public void onPointerCancel(Pointer.Event event) {
                if (pointerStart) {
                    animateEnd();
                    pointerStart = false;
                }
            }
        });
    }

    /**
     * Does nothing here; overriding it is the way to react to a completed press.
     */
    public void click() {

    }

    public void animateEnd() {
        // Over 0.05 the foreground moves from buttonEmboss back to 0; end snaps it to 0 so it ends
        // exactly flush.
        EasingUtils.addTimeoutFunc(0, 0.05f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {

            private float prevY = View.buttonEmboss;
            private float y = View.buttonEmboss;

            @Override
            public void update(float ease) {
                prevY = y;
                y = (1f - ease) * View.buttonEmboss;
            }

            @Override
            public void end() {
                fgLayer.setTranslation(0, 0);
            }

            @Override
            public void paint(float a) {
                fgLayer.setTranslation(0, y * a + prevY * (1f - a));
            }
        });
    }

    public void animateStart() {

        // Over 0.05 the foreground moves from 0 down to buttonEmboss, giving the pressed look; end
        // pins it at buttonEmboss.
        EasingUtils.addTimeoutFunc(0, 0.05f, EasingUtils.EasingCurve.LINEAR, new EasingUtils.EasingFunction() {

            private float prevY = 0f;
            private float y = 0f;

            @Override
            public void update(float ease) {
                prevY = y;
                y = View.buttonEmboss * ease;
            }

            @Override
            public void end() {
                fgLayer.setTranslation(0, View.buttonEmboss);
            }

            @Override
            public void paint(float a) {
                fgLayer.setTranslation(0, y * a + prevY * (1f - a));
            }
        });
    }

    public void dropIn(float delay) {
        // Sets the scale straight to 1 with no animation.
        layer.setScale(1f);
    }
}
