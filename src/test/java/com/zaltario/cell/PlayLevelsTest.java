/*
 * Opens pack 0, skips the tutorial and solves levels 0, 1 and 2, which must be a rect, a pie and a
 * tri game in that order. For each level, the tap count from solve() must equal the used moves and
 * the number of vibrations added. The right end-view button must then move on to the next level.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import com.lanrenex.core.game.GameState;
import com.lanrenex.core.game.PieGame;
import com.lanrenex.core.game.RectGame;
import com.lanrenex.core.game.TriGame;

import org.junit.Test;

/** Issue 3, job 2: a level of each kind is played by taps and solved; NEXT goes on. */
public class PlayLevelsTest extends GameTest {

    @Test
    public void playsARectAPieAndATriLevel() {
        start(null);
        openPack(0);
        tapLevel(0);
        assertTrue(until(3, () -> host.view() instanceof com.lanrenex.core.views.GameView));
        host.run(3);
        skipTutorial();
        waitForPlay();
        Class<?>[] kinds = {RectGame.class, PieGame.class, TriGame.class};
        for (int level = 0; level < 3; level++) {
            assertEquals(level, state().level);
            assertTrue(kinds[level].isInstance(host.game().activeView));
            int vibrationsBefore = host.vibrations;
            List<Integer> taps = solve();
            assertEquals(taps.size(), state().usedMovesLevel);
            // One vibration per move is expected; the shown log is the failure message so a
            // mismatch can be traced.
            assertEquals(host.shown.toString(), vibrationsBefore + taps.size(), host.vibrations);
            assertTrue(until(8, () -> state().getState() == GameState.State.GAME_OVER_FINISHED));
            host.run(4);
            tap(RIGHT);
            // After the third level the test ends, so no next level is waited for.
            if (level < 2) {
                assertTrue(until(4, () -> state().level == host.game().gameState.level && state().getState() != GameState.State.GAME_OVER_FINISHED));
                waitForPlay();
            }
        }
    }
}
