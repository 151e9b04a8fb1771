package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;
import com.lanrenex.core.views.CreditsView;

import org.junit.Test;

import playn.core.Layer;

/** Issue 5, job 3: credits scroll; back button and back key return to Options; a clean main menu after. */
public class CreditsTest extends GameTest {
    /**
     * This is the same spot as TROPHY on the main menu. Signing out empties it there, so the last
     * tap can only hit a leftover credits button.
     */
    static final float[] CREDITS_BACK = {64, 64};

    @Test
    public void creditsScrollAndReturnToACleanMenu() {
        start(null);
        tap(GOOGLE); // signed out: no trophy button at the top left of the main menu
        host.run(1.5);
        // The first row(3) opens Options, and the second opens the credits.
        row(3);
        row(3);
        assertTrue(host.view() instanceof CreditsView);
        Layer text = field(host.view(), "layer");
        float y = text.ty();
        host.run(2);
        // The text must have moved by more than 0.1 px in 2 s.
        assertNotEquals(y, text.ty(), 0.1f);
        tap(CREDITS_BACK);
        assertTrue(until(3, () -> menu() == Cell.UserSelect.OPTIONS));
        host.run(1.5);
        row(3);
        assertTrue(host.view() instanceof CreditsView);
        host.run(1);
        host.back();
        assertTrue(until(3, () -> menu() == Cell.UserSelect.OPTIONS));
        host.run(1.5);
        tap(BACK);
        assertTrue(until(3, () -> menu() == Cell.UserSelect.MAINPAGE));
        host.run(2);
        // no credits back button is left at the top left of the main menu
        tap(CREDITS_BACK);
        host.run(1.5);
        assertEquals(Cell.UserSelect.MAINPAGE, menu());
    }
}
