/*
 * Unlocks level 39 of pack 0, pages to it and solves it, then checks the pack-end path. The state
 * first reaches GAME_OVER with packEndFirst set. pack0 is stored as finished, pack1 as unlocked,
 * and Time Attack is unlocked while Endless stays locked. After GAME_OVER_FINISHED, the right
 * button leads to Puzzle Mode, where row 1 now opens a level page.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.GameState;

import org.junit.Test;

/** Issue 3, job 3: finishing the last level finishes the pack, unlocks the next and Time Attack. */
public class PackEndTest extends GameTest {

    @Test
    public void lastLevelFinishesThePack() {
        start(null);
        unlockLevel(0, 39);
        assertTrue(GameData.isTimeAttackLocked());
        openPack(0);
        // Level 39 sits on the last page, index 3, which takes three next-page taps from the
        // first.
        for (int page = 1; page <= 3; page++) nextPage();
        tapLevel(39);
        waitForPlay();
        assertEquals(39, state().level);
        solve();
        assertTrue(until(6, () -> state().getState() == GameState.State.GAME_OVER));
        assertTrue(state().packEndFirst);
        assertTrue(storage("pack0").startsWith("{\"finished\":true,"));
        assertTrue(storage("pack1").startsWith("{\"finished\":false,\"locked\":false,"));
        assertFalse(GameData.isTimeAttackLocked());
        assertTrue(GameData.isEndlessLocked());
        assertTrue(until(6, () -> state().getState() == GameState.State.GAME_OVER_FINISHED));
        host.run(4);
        tap(RIGHT); // PUZZLE_MODE
        assertTrue(until(3, () -> menu() == Cell.UserSelect.PUZZLE_MODE));
        host.run(1.5);
        row(1);
        assertTrue(until(3, () -> host.view() instanceof com.lanrenex.core.views.LevelView));
    }
}
