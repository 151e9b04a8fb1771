/*
 * Stat button that always looks active: it keeps the active icon tint and full opacity on both
 * image layers after creation and on press, shrinks the foreground to 0.8 on press, and plays the
 * click sound.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.util.SoundLoader;

import playn.core.GroupLayer;
import playn.core.Image;

public abstract class LeaderBoardButton extends StatButton {

    public LeaderBoardButton(Image bgImage, Image fgImage, float x, float y, float w, float h) {
        super(bgImage, fgImage, x, y, w, h);
    }

    @Override
    public void create(GroupLayer parent, String icon, int iconColor) {
        super.create(parent, icon, iconColor);
        // Overrides whatever look the base create applied, so the button shows the active state
        // from the start.
        iconLayer.setTint(statActiveColor);
        bgLayer.setAlpha(1f);
        fgLayer.setAlpha(1f);
    }

    @Override
    protected void pointerStartAnimation() {
        iconLayer.setTint(statActiveColor);
        fgLayer.setAlpha(1f);
        fgGroupLayer.setScale(0.8f);
    }

    /**
     * Play the click sound.
     */
    @Override
    protected void playSound() {
        SoundLoader.soundPlay("click", false);
    }

}
