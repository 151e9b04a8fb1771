/*
 * Presses the back key on each screen in turn and checks where the game ends up. On the main menu
 * it moves the task to the back. On the options and puzzle menus it returns to the main menu. On a
 * pack's level page it returns to the puzzle menu. In a level it toggles between pause and play.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.views.LevelView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 5, job 4: the back key on each view (credits in CreditsTest). */
public class BackKeyTest extends GameTest {

    @Test
    public void backKeyOnEachView() {
        // before the game surface is up and the game has started, the key does nothing
        CellActivity starting = Robolectric.buildActivity(CellActivity.class).setup().get();
        // The activity is up, but the game has not started, so it reports the key as not handled.
        assertFalse(starting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        start(null);
        host.back();
        assertTrue(host.saw("task moved to back"));
        assertEquals(Cell.UserSelect.MAINPAGE, menu());

        // Row 3 of the main menu opens options; the wait after back lets the menu transition
        // finish before the next tap.
        row(3);
        host.back();
        assertTrue(until(2, () -> menu() == Cell.UserSelect.MAINPAGE));
        host.run(1.5);
        row(0);
        host.back();
        assertTrue(until(2, () -> menu() == Cell.UserSelect.MAINPAGE));
        host.run(1.5);

        openPack(0);
        host.back();
        assertTrue(until(2, () -> menu() == Cell.UserSelect.PUZZLE_MODE));
        host.run(1.5);
        row(0);
        assertTrue(until(3, () -> host.view() instanceof LevelView));
        host.run(2);
        openFirstLevel();
        // In PLAY the first back pauses and the second resumes.
        host.back();
        assertEquals(GameState.State.PAUSE, state().getState());
        host.run(2);
        host.back();
        assertTrue(until(3, () -> state().getState() == GameState.State.PLAY));
        // Only the press on the main menu sent the task to the back; no other press did.
        assertEquals(1, host.shown.stream().filter(l -> l.contains("task moved to back")).count());
    }
}
