package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.game.GameState;

import org.junit.Test;

/** Issue 5, job 5: Android pausing the activity during play pauses the game until the player resumes. */
public class PauseResumeTest extends GameTest {

    @Test
    public void activityPauseKeepsTheGamePausedUntilResume() {
        playFirstLevel();
        // An Android pause and resume during play leave the game paused, with render and pointer
        // off, until RESUME is tapped.
        host.pause();
        host.resume();
        host.run(3);
        assertEquals(GameState.State.PAUSE, state().getState());
        assertNotNull(field(host.game(), "gameUI"));
        assertTrue(!state().enableRender && !state().enablePointer);
        tap(RIGHT); // RESUME
        assertTrue(until(2, () -> state().getState() == GameState.State.PLAY));
    }
}
