/*
 * Plays Time Attack through: the first level is a PieGame, a quick solve earns bonus seconds, the
 * next level is a RectGame, and restart from the pause view goes back to level 0. After the clock
 * runs out it checks the countdown and time's-up sounds, the stored best score and level, the
 * leaderboard score kept by the games client and the achievement counter, then returns to the main
 * menu.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.game.PieGame;
import com.lanrenex.core.game.RectGame;

import org.junit.Test;

/** Issue 4, job 1: Time Attack from the main menu to "Time's up!", its pause view and the new best. */
public class TimeAttackTest extends GameTest {

    @Test
    public void timeAttackRunsOutAndStoresTheBest() {
        start(null);
        finishPack(0);
        mainMenu();
        row(1);
        waitForPlay();
        assertEquals(GameState.GameMode.TIME_ATTACK, state().gameMode);
        assertTrue(host.game().activeView instanceof PieGame);
        long left = state().gameTimeLeft;
        host.run(1);
        // The countdown is running: one simulated second lowers gameTimeLeft.
        assertTrue(state().gameTimeLeft < left);

        int moves = solve().size();
        assertTrue(until(4, () -> state().getState() == GameState.State.LEVEL_FINISHED));
        long score = state().score;
        assertTrue(score > 0);
        // fewer than 4 moves earn 5 bonus seconds, 1.3 s after the level ends
        int bonus = moves < 4 ? 5 : 0;
        assertEquals(bonus, state().bonusSec);
        left = state().gameTimeLeft;
        host.run(1.5);
        // The clock does not run down in this gap; e.g. 3 moves give a bonus of 5, so gameTimeLeft
        // grows by exactly 5000.
        assertEquals(left + bonus * 1000, state().gameTimeLeft);
        waitForPlay();
        assertEquals(1, state().level);
        assertTrue(host.game().activeView instanceof RectGame);

        tap(PAUSE);
        host.run(2);
        tap(MIDDLE); // RESTART_GAME
        waitForPlay();
        // Restart begins the run again from level 0.
        assertEquals(0, state().level);
        tap(PAUSE);
        host.run(2);
        tap(RIGHT); // RESUME
        assertTrue(until(2, () -> state().getState() == GameState.State.PLAY));
        solve();

        // Nothing more is solved, so the clock runs out within 60 s of play.
        assertTrue(until(60, () -> state().getState() == GameState.State.GAME_OVER));
        long best = state().score;
        assertTrue(best > 0);
        // Each countdown sound ta_0 to ta_4 must have played; the list of sounds is the failure
        // message.
        for (int k = 0; k <= 4; k++) assertTrue(host.sounds.toString(), host.sounds.contains("ta_" + k));
        assertTrue(host.sounds.contains("timesup"));
        assertEquals(best, GameData.getTimeAttackScore());
        // The stored game block holds the best score followed directly by the level reached.
        assertTrue(storage("game"), storage("game").contains("\"timeAttackScore\":" + best + ",\"timeAttackLevel\":" + state().level));
        GameHelper helper = field(host.activity, "mHelper");
        assertEquals(best, (long) helper.getGamesClient().bestScores.get("YOUR_LEADERBOARD_ID_TIME_ATTACK"));
        assertTrue(storage("ach").contains("\"timeAttackScoreImproves\":1"));

        assertTrue(until(6, () -> state().getState() == GameState.State.GAME_OVER_FINISHED));
        host.run(4);
        tap(LEFT); // MAINPAGE
        assertTrue(until(3, () -> menu() == Cell.UserSelect.MAINPAGE));
    }
}
