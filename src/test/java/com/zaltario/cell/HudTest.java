/*
 * Plays the first level and drives the in-game HUD by taps. The sound button steps through the
 * four music and sound combinations, each checked against the stored settings JSON. The pause
 * view's right button then resumes play, and its left button leaves for a level page, which the
 * back button also reaches from inside a level.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.game.GameState;
import com.lanrenex.core.views.LevelView;

import org.junit.Test;

/** Issue 3, job 5: the in-game HUD: sound states, pause and its buttons, back to the level page. */
public class HudTest extends GameTest {

    @Test
    public void soundCyclePauseResumeAndBack() {
        playFirstLevel();
        host.run(1);
        // Each SOUND tap moves one step, and the stored JSON must start with the matching pair, so
        // the order of these four entries matters; the fourth tap ends with both on.
        String[] cycle = {
            "{\"musicOn\":false,\"soundOn\":false,",
            "{\"musicOn\":false,\"soundOn\":true,",
            "{\"musicOn\":true,\"soundOn\":false,",
            "{\"musicOn\":true,\"soundOn\":true,"};
        for (String expected : cycle) {
            tap(SOUND);
            assertTrue(storage("st"), storage("st").startsWith(expected));
        }

        tap(PAUSE);
        assertEquals(GameState.State.PAUSE, state().getState());
        host.run(2);
        tap(RIGHT); // RESUME
        assertTrue(until(2, () -> state().getState() == GameState.State.PLAY));

        host.run(1);
        tap(PAUSE);
        host.run(2);
        tap(LEFT); // LEVELSPAGE
        assertTrue(until(3, () -> host.view() instanceof LevelView));
        host.run(2);
        openFirstLevel();
        tap(BACK);
        assertTrue(until(3, () -> host.view() instanceof LevelView));
        assertEquals(0, ((LevelView) host.view()).levelPack);
    }
}
