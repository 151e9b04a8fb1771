package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;

import org.junit.Test;

/** Issue 5, job 7: locked Time Attack and Endless rows show the hint and stay on the menu. */
public class LockedModesTest extends GameTest {

    @Test
    public void lockedModesShowTheHint() {
        start(null);
        // Rows 1 and 2 are locked at a fresh start. A tap keeps the main page and shows the hint
        // for under 3.5 s.
        for (int row = 1; row <= 2; row++) {
            row(row);
            assertEquals(Cell.UserSelect.MAINPAGE, menu());
            assertTrue(helperPopupShown());
            host.run(3.5);
            assertFalse(helperPopupShown());
        }
    }
}
