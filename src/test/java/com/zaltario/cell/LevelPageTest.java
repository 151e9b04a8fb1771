/*
 * Walks the Puzzle Mode menu: rows for packs 1 to 3 are locked, so they leave the menu in place
 * and show a helper popup that is gone after 3.5 seconds. Pack 0's level page holds 40 levels over
 * 4 pages. Next-page taps stop at page index 3, a swipe goes back one page, and BACK and HOME lead
 * to the Puzzle Mode menu and the main page.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;
import com.lanrenex.core.views.LevelView;

import org.junit.Test;

import playn.core.Json;

/** Issue 3, job 1: the level page of pack 1, its pages, back and home; locked packs and levels. */
public class LevelPageTest extends GameTest {

    @Test
    public void levelPagePagesBackHomeAndLockedPacks() {
        start(null);
        row(0);
        for (int pack = 1; pack < 4; pack++) {
            row(pack);
            assertEquals(Cell.UserSelect.PUZZLE_MODE, menu());
            assertTrue(helperPopupShown());
            host.run(3.5);
            assertFalse(helperPopupShown());
        }
        row(0);
        assertTrue(until(3, () -> host.view() instanceof LevelView));
        host.run(2);
        Object ui = field(host.view(), "levelUI");
        // Pages are indexed from 0, so with MAX_PAGES at 4 the loop below ends on index 3.
        assertEquals(40, this.<Json.Array>field(ui, "lvlArr").length());
        assertEquals(4, (int) this.<Integer>field(ui, "MAX_PAGES"));
        tapLevel(1); // locked: only a "stopper" sound
        host.run(1);
        assertTrue(host.view() instanceof LevelView);
        for (int page = 1; page <= 3; page++) {
            nextPage();
            assertEquals(page, (int) this.<Integer>field(ui, "page"));
        }
        // A further next-page tap on the last page leaves the index at 3 rather than going past
        // it.
        nextPage();
        assertEquals(3, (int) this.<Integer>field(ui, "page"));
        // A swipe from x 100 to x 600 at the same height moves back one page, from 3 to 2.
        host.swipe(100, 700, 600, 700);
        host.run(1.5);
        assertEquals(2, (int) this.<Integer>field(ui, "page"));
        tap(BACK);
        assertTrue(until(3, () -> menu() == Cell.UserSelect.PUZZLE_MODE));
        host.run(1.5);
        row(0);
        assertTrue(until(3, () -> host.view() instanceof LevelView));
        host.run(2);
        tap(HOME);
        assertTrue(until(3, () -> menu() == Cell.UserSelect.MAINPAGE));
    }
}
