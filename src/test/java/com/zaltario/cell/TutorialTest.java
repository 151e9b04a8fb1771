/*
 * Checks the tutorials of pack 0: level 10 opens a Tutorial_2 that keeps the level out of PLAY
 * until it is skipped, and restarting that level brings no tutorial back. Going back to the levels
 * page and opening level 20 shows a Tutorial_3, which is left to finish on its own before the
 * level plays.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.game.GameState;
import com.lanrenex.core.tutorial.Tutorial_2;
import com.lanrenex.core.tutorial.Tutorial_3;
import com.lanrenex.core.views.GameView;
import com.lanrenex.core.views.LevelView;

import org.junit.Test;

/** Issue 3, job 4: tutorials at levels 10 and 20 (level 0's is skipped in PlayLevelsTest). */
public class TutorialTest extends GameTest {

    @Test
    public void tutorialsRunCanBeSkippedAndRestartSkipsThem() {
        start(null);
        // Both levels are unlocked first; nextPage is needed because level 10 is not on the first
        // page of levels.
        unlockLevel(0, 10);
        unlockLevel(0, 20);
        openPack(0);
        nextPage();
        tapLevel(10);
        assertTrue(until(3, () -> host.view() instanceof GameView));
        host.run(3);
        assertTrue(field(host.game(), "tutorial") instanceof Tutorial_2);
        assertTrue(state().getState() != GameState.State.PLAY);
        skipTutorial();
        assertNull(field(host.game(), "tutorial"));
        assertTrue(until(6, () -> state().getState() == GameState.State.PLAY));
        host.run(2);

        tap(PAUSE);
        host.run(2);
        tap(MIDDLE); // RESTART
        assertTrue(until(6, () -> state().getState() == GameState.State.PLAY));
        // Restarting after a skip leaves the tutorial out, and the level stays at 10.
        assertNull(field(host.game(), "tutorial"));
        assertEquals(10, state().level);

        host.run(2);
        tap(PAUSE);
        host.run(2);
        tap(LEFT); // LEVELSPAGE, opened at level 10's page
        assertTrue(until(3, () -> host.view() instanceof LevelView));
        host.run(2);
        // The levels page opens at level 10's page, so one more page reaches level 20.
        nextPage();
        tapLevel(20);
        assertTrue(until(3, () -> host.view() instanceof GameView));
        host.run(3);
        Object tutorial = field(host.game(), "tutorial");
        assertNotNull(tutorial);
        assertTrue(tutorial instanceof Tutorial_3);
        // left alone, the tutorial plays its script to the end, then the level starts
        assertTrue(until(90, () -> field(host.game(), "tutorial") == null));
        assertTrue(until(6, () -> state().getState() == GameState.State.PLAY));
        assertEquals(20, state().level);
    }
}
