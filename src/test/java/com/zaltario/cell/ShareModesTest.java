/*
 * After both packs are finished, shares from the pause views of Time Attack and Endless to
 * TWITTER, then solves a level opened by link and shares it to FACEBOOK from the end view. An
 * Endless level is stored first, so its packed value in the posted link is known in advance. Three
 * share toasts are expected over the whole run.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.GameState;

import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.junit.Test;

/** Issue 6, job 4: sharing from the Time Attack and Endless pause views and the shared level's end view. */
public class ShareModesTest extends GameTest {

    private void shareFromPause(int provider) {
        waitForPlay();
        tap(PAUSE);
        host.run(2.5);
        share(provider);
    }

    @Test
    public void shareFromTheOtherModes() {
        start(null);
        finishPack(0);
        finishPack(1);
        GameData.storeEndlessLevel(0, 35274701582582L);
        mainMenu();
        row(1);
        shareFromPause(0);
        long packed = host.game().activeView.packed;
        String type = "" + state().gameType.ordinal();
        // The fragment is the game type's ordinal followed by the packed number, then the sender;
        // a pause-view share puts 0 for both moves and time.
        assertTrue(posted(Provider.TWITTER).get(0).contains(" http://puzzle.example/#" + type + packed + "/Ano%20Nymous/0/0"));
        tap(LEFT); // MAINPAGE
        assertTrue(until(3, () -> menu() == Cell.UserSelect.MAINPAGE));
        host.run(1.5);

        row(2);
        shareFromPause(0);
        assertTrue(posted(Provider.TWITTER).get(1).contains(" http://puzzle.example/#2" + 35274701582582L + "/Ano%20Nymous/0/0"));

        // a shared level solved in fewer moves and less time than the sharer's
        host.link("http://puzzle.example/#0" + 35270806135943L + "/Ann/99/999999");
        waitForPlay();
        solve();
        assertTrue(until(8, () -> state().getState() == GameState.State.GAME_OVER_FINISHED));
        assertTrue(until(10, () -> field(field(host.game(), "gameUI"), "sharePopupV2") != null));
        host.run(3);
        share(1);
        assertEquals(1, posted(Provider.FACEBOOK).size());
        // From the end view the moves part is the player's own count, 1 here, below the sharer's
        // 99.
        assertTrue(posted(Provider.FACEBOOK).get(0).contains(" http://puzzle.example/#0" + 35270806135943L + "/Ano%20Nymous/1/"));
        assertEquals(3, host.shown.stream().filter(l -> l.contains("toast: Level shared!")).count());
    }
}
