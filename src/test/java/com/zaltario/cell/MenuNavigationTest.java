/*
 * Opens the Puzzle Mode page from row 0 and the Options page from row 3, checks that BACK returns
 * to the main page from each, and that row 0 still opens Puzzle Mode after both round trips.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;

import org.junit.Test;

/** Issue 5, job 1: the Puzzle Mode and Options pages open from their rows; back returns. */
public class MenuNavigationTest extends GameTest {

    @Test
    public void pagesOpenAndTheirBackButtonsReturn() {
        start(null);
        row(0);
        assertEquals(Cell.UserSelect.PUZZLE_MODE, menu());
        tap(BACK);
        assertTrue(until(3, () -> menu() == Cell.UserSelect.MAINPAGE));
        host.run(1.5);
        row(3);
        assertEquals(Cell.UserSelect.OPTIONS, menu());
        tap(BACK);
        assertTrue(until(3, () -> menu() == Cell.UserSelect.MAINPAGE));
        host.run(1.5);
        row(0);
        assertEquals(Cell.UserSelect.PUZZLE_MODE, menu());
    }
}
