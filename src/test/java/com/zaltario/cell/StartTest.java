/*
 * Starts the game on a fresh host and checks that the splash view shows first, that the main menu
 * follows within the limit with MAINPAGE selected, that all 13 mascot movie entries are loaded,
 * and that achievements are signed in.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;
import com.lanrenex.core.views.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsThroughTheSplashToTheMainMenuSignedIn() {
        Host host = new Host(null, false);
        host.run(1);
        assertEquals("SplashView", Host.describe(host.view()));
        assertTrue(host.runUntil(10, () -> host.view() instanceof MenuView));
        assertEquals(Cell.UserSelect.MAINPAGE, ((MenuView) host.view()).select);
        assertEquals(13, Cell.mascotMovie.length);
        for (Object movie : Cell.mascotMovie) assertNotNull(movie);
        assertTrue(Cell.achievements.isAuthenticated());
    }
}
