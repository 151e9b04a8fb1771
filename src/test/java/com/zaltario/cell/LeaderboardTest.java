/*
 * Checks that the trophy button and each mode's pause view open the games-client screens. Every
 * tap must add a started Intent and a shown line ending with the request code: 11111 for
 * achievements, and 22222 for a leaderboard whose ID extra names the mode's board. Puzzle mode is
 * reached through pack 0; Time Attack and Endless are reached after packs 0 and 1 are finished.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanrenex.core.Cell;
import com.lanrenex.core.views.LevelView;

import org.junit.Test;

/** Issue 6, job 2: the trophy button and the pause views' leaderboard and achievement buttons. */
public class LeaderboardTest extends GameTest {
    /**
     * Tap points, as x and y, for the pause view's leaderboard and achievements buttons.
     */
    static final float[] BOARD = {58, 58}, ACHIEVEMENTS = {163, 58};

    /**
     * Reads the most recent started Intent and shown line after half a second; a null board
     * expects an Intent with no leaderboard ID extra, which is how the achievements screen is told
     * apart.
     */
    private void assertStarted(int request, String board) {
        host.run(0.5);
        Intent last = host.started.get(host.started.size() - 1);
        String line = host.shown.get(host.shown.size() - 1);
        assertTrue(line, line.endsWith("request " + request));
        assertEquals(board, last.getStringExtra(GameHelper.GamesClient.EXTRA_LEADERBOARD_ID));
    }

    private void pauseAndTapBoards(String board) {
        waitForPlay();
        tap(PAUSE);
        host.run(2.5);
        tap(BOARD);
        assertStarted(22222, board);
        host.run(1.2);
        tap(ACHIEVEMENTS);
        assertStarted(11111, null);
    }

    @Test
    public void boardsOpenTheGamesClientScreens() {
        start(null);
        tap(TROPHY);
        assertStarted(11111, null);
        host.run(1);

        openPack(0);
        tapLevel(0);
        host.run(3);
        skipTutorial();
        pauseAndTapBoards("YOUR_LEADERBOARD_ID_PUZZLE_MODE");
        host.run(1);
        tap(LEFT); // LEVELSPAGE
        assertTrue(until(3, () -> host.view() instanceof LevelView));
        host.run(2);

        finishPack(0);
        finishPack(1);
        mainMenu();
        row(1);
        pauseAndTapBoards("YOUR_LEADERBOARD_ID_TIME_ATTACK");
        host.run(1);
        tap(LEFT); // MAINPAGE
        assertTrue(until(3, () -> menu() == Cell.UserSelect.MAINPAGE));
        host.run(1.5);
        row(2);
        pauseAndTapBoards("YOUR_LEADERBOARD_ID_ENDLESS");
    }
}
