/*
 * Builds the menu buttons as three groups of four and stores them in menuButtonBitmaps in group
 * order, so list positions 0 to 3, 4 to 7 and 8 to 11 hold the first, second and third groups.
 * Each group restarts its index, so the three groups share the same four screen positions. Lock
 * flags come from GameData when init runs, and the platform decides which button fills the third
 * slot of the second group.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.game.GameData;

import java.util.ArrayList;
import java.util.List;

import playn.core.Platform;
import playn.core.PlayN;

public class MenuBitmaps {

    /**
     * Filled only by init, in call order.
     */
    public List<MenuButton> menuButtonBitmaps = new ArrayList<MenuButton>(0);

    public void init() {
        // side 0
        int index = 0;
        createButtonBitmap(index++, "\uf12e", "Puzzle Mode", 0, View.pButtonColor, false); // icon: puzzle piece
        createButtonBitmap(index++, "\uf017", "Time Attack", 1, View.taButtonColor, GameData.isTimeAttackLocked());// icon: clock
        createButtonBitmap(index++, "\uf021", "Endless Mode", 0, View.emButtonColor, GameData.isEndlessLocked()); // icon: refresh
        createButtonBitmap(index++, "\uf013", "Options", 1, View.opButtonColor, false); // icon: settings

        // side 1
        index = 0;
        createButtonBitmap(index++, "\uf028", "Sound FX", 0, View.soundButtonColor, false); // icon: volume
        createButtonBitmap(index++, "\uf028", "Music", 1, View.musicButtonColor, false); // icon: volume
        // On either platform exactly one button goes in this slot, so each group always has four.
        if (PlayN.platformType() == Platform.Type.IOS)
            createButtonBitmap(index++, "\uf004", "Rate us", 0, View.red, false); // icon: heart
        else
            createButtonBitmap(index++, "\uf058", "Vibration", 0, View.vibraButtonColor, false); // icon: check circle
        createButtonBitmap(index++, "\uf0c0", "Credits", 1, View.creditsButtonColor, false); // icon: people

        // side 2
        index = 0;
        createButtonBitmap(index++, "\uf02d", "Introduction", 0, View.introButtonColor, false); // icon: book
        // Pack indices 1 to 3 supply the lock state of the last three buttons in the third group.
        createButtonBitmap(index++, "\uf0c3", "Matriculation", 1, View.matriButtonColor, GameData.getPackData(1).locked); // icon: flask
        createButtonBitmap(index++, "\uf091", "Graduation", 0, View.gradButtonColor, GameData.getPackData(2).locked);// icon: trophy
        createButtonBitmap(index++, "\uf0fc", "Retirement", 1, View.retireButtonColor, GameData.getPackData(3).locked); // icon: beer
    }

    private MenuButton createButtonBitmap(int index, String icon, String text, int side, int iconColor, boolean locked) {
        // X is fixed at 3.5 grid units; y is the top margin plus (3.5 + index) grid units, so
        // index 2 sits at menuGridTopMargin + 5.5 * menuGrid.
        MenuButton menuButton = new MenuButton(View.menuGrid * 3 + View.menuGrid / 2f, View.menuGridTopMargin  + View.menuGrid * 3 + index * View.menuGrid + View.menuGrid / 2f, side);
        menuButton.create(icon, text, View.menuFontSize, iconColor, locked);
        menuButtonBitmaps.add(menuButton);
        return menuButton;
    }

}
