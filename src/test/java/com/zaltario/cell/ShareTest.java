/*
 * Shares the first level to TWITTER from its pause view twice, the second time already authorised.
 * It then resumes, solves the level and shares to FACEBOOK from the end view's share popup. Each
 * post is the fixed prefix, a second sentence that depends on the view, and a link carrying the
 * game type, the level's packed value, sender, moves and time. Restarting with that link must open
 * the same level in shared-level mode.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.views.GameView;

import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.junit.Test;

/** Issue 6, job 4: sharing a puzzle level from its pause and end views; the posted link opens it. */
public class ShareTest extends GameTest {
    /**
     * Prefix of every posted message; the pause view adds a harmony line and the end view a
     * beat-my-score line.
     */
    static final String MESSAGE = "Can you solve a #divisioncell puzzle? ";

    @Test
    public void shareFromPauseAndEndAndOpenThePostedLink() {
        playFirstLevel();
        long packed = host.game().activeView.packed;
        String url = "http://puzzle.example/#0" + packed;
        AndroidSocialShare social = (AndroidSocialShare) Cell.socialShare;

        tap(PAUSE);
        host.run(2.5);
        share(0);
        assertEquals(MESSAGE + "Create harmony in equality! " + url + "/Ano%20Nymous/0/0", posted(Provider.TWITTER).get(0));
        assertTrue(host.saw("toast: Level shared!"));
        assertTrue(social.mTwitterAuth);
        share(0); // authorised already: posted straight away
        assertEquals(2, posted(Provider.TWITTER).size());
        assertEquals(2, host.shown.stream().filter(l -> l.contains("toast: Level shared!")).count());

        tap(RIGHT); // RESUME
        assertTrue(until(2, () -> state().getState() == GameState.State.PLAY));
        solve();
        assertTrue(until(8, () -> state().getState() == GameState.State.GAME_OVER_FINISHED));
        assertTrue(until(10, () -> field(field(host.game(), "gameUI"), "sharePopupV2") != null));
        host.run(1.5);
        share(1);
        List<String> facebook = posted(Provider.FACEBOOK);
        assertEquals(1, facebook.size());
        String post = facebook.get(0);
        // Only the start is compared, because the time part after the moves count depends on how
        // long the solve took.
        assertTrue(post, post.startsWith(MESSAGE + "Try to beat my score! " + url + "/Ano%20Nymous/1/"));

        // the posted link opens the same level
        String link = post.substring(post.indexOf("http://"));
        host = host.restart(link);
        assertTrue(until(10, () -> host.view() instanceof GameView));
        assertEquals(GameState.GameMode.SHARED_LEVEL, state().gameMode);
        // The sender was posted with %20 and must come back with a space, and the moves part of
        // the link, 1, becomes sharedMoves.
        assertEquals("Ano Nymous", state().sharedBy);
        assertEquals(1, state().sharedMoves);
        waitForPlay();
        assertEquals(packed, host.game().activeView.packed);
        assertEquals(GameState.GameType.RECT, state().gameType);
    }
}
