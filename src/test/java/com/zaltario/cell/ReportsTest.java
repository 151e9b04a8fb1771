/*
 * Plays three-star levels of pack 0 while signed in and checks what games() records. The
 * perfectionist achievement is unlocked once. The pack achievement's steps follow the share of
 * finished levels and are mirrored in storage. The puzzle leaderboard receives the current puzzle
 * score. After the GOOGLE button signs out, a third level still raises the local score but changes
 * none of the reported values.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.views.LevelView;

import org.junit.Test;

/** Issue 6, job 3: achievements and scores reported by the puzzle levels, and nothing when signed out. */
public class ReportsTest extends GameTest {
    static final String PERFECT = "YOUR_ACHIEVEMENT_ID_PERFECTIONIST", PACK = "YOUR_ACHIEVEMENT_ID_PACK_1",
        BOARD = "YOUR_LEADERBOARD_ID_PUZZLE_MODE";

    /**
     * Every level here must end with three stars, which the perfectionist and step checks rely on.
     */
    private void playToEnd() {
        waitForPlay();
        solve();
        assertTrue(until(8, () -> state().getState() == GameState.State.GAME_OVER_FINISHED));
        assertEquals(3, state().stars);
        host.run(4);
    }

    @Test
    public void reportsWhileSignedInAndNoneSignedOut() {
        start(null);
        openPack(0);
        tapLevel(0);
        host.run(3);
        skipTutorial();
        playToEnd();
        assertEquals("true", storage(PERFECT));
        assertEquals(Arrays.asList(PERFECT), games().unlocked);
        assertEquals(2, (int) games().steps.get(PACK)); // 1 of 40 levels: 2 %
        assertEquals("2", storage("ach_" + PACK));
        assertEquals(GameData.getPuzzleModeScore(), (long) games().bestScores.get(BOARD));

        tap(RIGHT); // NEXT: another perfect three-star level
        playToEnd();
        assertEquals(Arrays.asList(PERFECT), games().unlocked);
        assertEquals(5, (int) games().steps.get(PACK)); // 2 of 40 levels: 5 %, 3 steps more
        assertEquals("5", storage("ach_" + PACK));
        // Kept so the signed-out level below can be shown to leave the reported best score
        // unchanged.
        long best = games().bestScores.get(BOARD);
        assertEquals(GameData.getPuzzleModeScore(), best);

        tap(LEFT); // LEVELSPAGE
        assertTrue(until(3, () -> host.view() instanceof LevelView));
        host.run(2);
        tap(HOME);
        assertTrue(until(3, () -> menu() == Cell.UserSelect.MAINPAGE));
        host.run(1.5);
        tap(GOOGLE);
        host.run(1.5);
        assertFalse(Cell.achievements.isAuthenticated());
        openPack(0);
        tapLevel(2);
        playToEnd();
        assertEquals(5, (int) games().steps.get(PACK));
        assertEquals("5", storage("ach_" + PACK));
        assertEquals(best, (long) games().bestScores.get(BOARD));
        assertTrue(GameData.getPuzzleModeScore() > best);
    }
}
