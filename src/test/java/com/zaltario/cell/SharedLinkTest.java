package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.game.PieGame;
import com.lanrenex.core.game.RectGame;
import com.lanrenex.core.views.GameView;

import org.junit.Test;

/** Issue 4, job 3: level links, from a cold start and while running; malformed and fragment-less links. */
public class SharedLinkTest extends GameTest {
    /** pack1.json's second level (a pie level), shared by "Ann Lee" with 3 moves in 20 s. */
    static final String PIE = "2" + 35274701582582L;
    /**
     * The fragment is kind and pack, the sharer, moves, and time in ms: 20 s is 20000.
     */
    static final String LINK = "http://puzzle.example/#" + PIE + "/Ann%20Lee/3/20000";

    /**
     * True only while the game view plays a shared level.
     */
    private boolean shared() {
        return host.view() instanceof GameView && state().gameMode == GameState.GameMode.SHARED_LEVEL;
    }

    @Test
    public void levelLinksOpenTheSharedLevel() {
        // a start from a link with no level kind and pack number is a plain start
        start("http://puzzle.example/#/Bob/1/9000");
        host.run(3);
        assertEquals(Cell.UserSelect.MAINPAGE, menu());

        host = host.restart(LINK);
        // A cold start from a link reaches the main page first, then opens the level.
        assertTrue(until(10, () -> menu() == Cell.UserSelect.MAINPAGE));
        assertTrue(until(4, this::shared));
        assertEquals(PIE, state().sharedPackString);
        assertEquals("Ann Lee", state().sharedBy);
        assertEquals(3, state().sharedMoves);
        assertEquals(20000, state().sharedTime);
        assertEquals(GameState.GameType.PIE, state().gameType);
        waitForPlay();
        assertTrue(host.game().activeView instanceof PieGame);
        assertEquals(35274701582582L, host.game().activeView.packed);
        assertNotNull(field(host.game(), "sharedLevelLabel"));
        solve();
        assertTrue(until(8, () -> state().getState() == GameState.State.GAME_OVER_FINISHED));
        host.run(4);
        tap(LEFT); // MAINPAGE
        assertTrue(until(3, () -> menu() == Cell.UserSelect.MAINPAGE));
        host.run(1.5);

        // while running: a link with only the kind and pack still opens the level
        String rect = "0" + 71404328736127L;
        // Moves "x" is not a number and no time is given, so moves read as 0.
        host.link("http://puzzle.example/#" + rect + "/Bob/x");
        assertTrue(shared());
        assertEquals(rect, state().sharedPackString);
        assertEquals("Bob", state().sharedBy);
        assertEquals(0, state().sharedMoves);
        waitForPlay();
        assertTrue(host.game().activeView instanceof RectGame);
        assertEquals(71404328736127L, host.game().activeView.packed);
        // a move, then Restart from the pause view: the level starts again with no moves
        float[] at = new Solver(host.game().activeView).tapPoint(0);
        // One tap counts as one move.
        host.tap(at[0], at[1]);
        assertEquals(1, state().usedMovesLevel);
        tap(PAUSE);
        host.run(2);
        tap(MIDDLE); // RESTART
        waitForPlay();
        assertEquals(71404328736127L, host.game().activeView.packed);
        assertEquals(0, state().usedMovesLevel);

        // a link with no fragment, or with no level kind and pack number, is not a level link
        Object view = host.view();
        // None of these three links opens a level: one has no fragment, one a pack that is not a
        // number, and one a kind the game does not take.
        host.link("http://puzzle.example/");
        host.link("http://puzzle.example/#0abc/Bob/1/9000");
        host.link("http://puzzle.example/#9123/Bob/1/9000");
        host.run(1);
        // Checks the same object, so the view was never replaced.
        assertTrue(host.view() == view);
    }
}
