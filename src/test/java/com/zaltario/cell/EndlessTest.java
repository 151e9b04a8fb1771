package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.game.StoryGenerator;

import org.junit.Test;

/** Issue 4, job 2: Endless: the story title, stored progress and score reports, its pause view, resuming later. */
public class EndlessTest extends GameTest {

    private void assertProgressStored(int level) {
        String game = storage("game");
        // This matches the stored JSON text, so it depends on endlessLevel being written directly
        // before endlessPack.
        assertTrue(game, game.contains("\"endlessLevel\":" + level + ",\"endlessPack\":" + host.game().activeView.packed + ","));
        GameHelper helper = field(host.activity, "mHelper");
        // The leaderboard holds level + 1. Example: level 0 reports 1.
        assertEquals(level + 1L, (long) helper.getGamesClient().bestScores.get("YOUR_LEADERBOARD_ID_ENDLESS"));
    }

    @Test
    public void endlessStoresProgressAndGoesOnFromIt() {
        start(null);
        finishPack(0);
        // One finished pack is not enough to open Endless, so the next pack is finished too.
        assertTrue(GameData.isEndlessLocked());
        finishPack(1);
        // progress as from an earlier run: level 0 is a pie level (pack1.json's second)
        GameData.storeEndlessLevel(0, 35274701582582L);
        // The main menu shows the new locks only once rebuilt.
        mainMenu();
        row(2);
        host.run(1);
        // The bubble layer carries the title story shown before play.
        assertNotNull(field(field(host.game(), "gameUI"), "bubbleLayer"));
        waitForPlay();
        assertEquals(GameState.GameMode.ENDLESS, state().gameMode);
        assertEquals(0, state().level);
        assertEquals(35274701582582L, host.game().activeView.packed);
        assertProgressStored(0);

        // the story's line of level 0 reads the same when it comes back two levels on
        String first = StoryGenerator.getTitleStory(state());
        // level is set back to 0 so the rest of the test plays the stored level.
        state().level = 2;
        assertTrue(StoryGenerator.getTitleStory(state()).startsWith(first + "\n"));
        state().level = 0;

        solve();
        // Solving the level leads to level 1 in INIT.
        assertTrue(until(10, () -> state().level == 1 && state().getState() == GameState.State.INIT));
        waitForPlay();
        assertProgressStored(1);
        // Kept to check that RESTART and a later resume rebuild this very level.
        long packed = host.game().activeView.packed;

        tap(PAUSE);
        host.run(2);
        tap(RIGHT); // RESUME
        assertTrue(until(2, () -> state().getState() == GameState.State.PLAY));
        tap(PAUSE);
        host.run(2);
        tap(MIDDLE); // RESTART: the same level again
        waitForPlay();
        assertEquals(1, state().level);
        assertEquals(packed, host.game().activeView.packed);
        tap(PAUSE);
        host.run(2);
        tap(LEFT); // MAINPAGE
        assertTrue(until(3, () -> menu() == Cell.UserSelect.MAINPAGE));
        host.run(1.5);

        // Entering Endless again continues from the stored level 1, not from 0.
        row(2);
        waitForPlay();
        assertEquals(1, state().level);
        assertEquals(packed, host.game().activeView.packed);
    }
}
