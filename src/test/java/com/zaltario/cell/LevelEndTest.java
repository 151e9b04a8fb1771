/*
 * Solves the first level, then checks the three-star result and the stored pack0 JSON, where level
 * 0 is finished and level 1 unlocked. The end view's middle button restarts the same level without
 * its tutorial, and waiting past the time limit there costs one star. The left button returns to
 * pack 0's level page, from which level 1 now opens.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.views.GameView;
import com.lanrenex.core.views.LevelView;

import org.junit.Test;

/** Issue 3, job 3: stars, the stored result and unlock, and the end view's RESTART and LEVELSPAGE. */
public class LevelEndTest extends GameTest {

    @Test
    public void starsStorageAndEndViewButtons() {
        playFirstLevel();
        // solve() returns the taps it made, so their count is the moves value the stored JSON must
        // hold.
        int moves = solve().size();
        assertTrue(until(8, () -> state().getState() == GameState.State.GAME_OVER_FINISHED));
        assertEquals(3, state().stars);
        String stored = storage("pack0");
        assertTrue(stored, stored.contains("{\"id\":0,\"stars\":3,"));
        assertTrue(stored, stored.contains("\"moves\":" + moves + ",\"finished\":true,\"locked\":false}"));
        // Level 1 is stored with all-zero results but locked set to false, which is what lets
        // tapLevel(1) open it at the end.
        assertTrue(stored, stored.contains("{\"id\":1,\"stars\":0,\"score\":0,\"time\":0,\"moves\":0,\"finished\":false,\"locked\":false}"));

        host.run(4);
        tap(MIDDLE); // RESTART: the same level, without its tutorial
        assertTrue(until(3, () -> state().getState() != GameState.State.GAME_OVER_FINISHED));
        assertEquals(0, state().level);
        waitForPlay();
        assertEquals(null, field(host.game(), "tutorial"));
        host.run(15); // past the level's 14 s: no time star
        solve();
        assertTrue(until(8, () -> state().getState() == GameState.State.GAME_OVER_FINISHED));
        assertEquals(2, state().stars);
        // The replay earned only 2 stars, yet the stored result for level 0 keeps the earlier 3.
        assertEquals(3, GameData.getPackData(0).levels.get(0).stars);

        host.run(4);
        tap(LEFT); // LEVELSPAGE
        assertTrue(until(3, () -> host.view() instanceof LevelView));
        assertEquals(0, ((LevelView) host.view()).levelPack);
        host.run(2);
        tapLevel(1); // now unlocked
        assertTrue(until(3, () -> host.view() instanceof GameView));
        assertEquals(1, state().level);
    }
}
