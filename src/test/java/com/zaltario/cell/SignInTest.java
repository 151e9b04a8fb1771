/*
 * Starts the game and checks the state after the splash: signed in, music started, the GOOGLE
 * button's pressed face set to the sign-out image and the trophy layer attached. A first GOOGLE
 * tap signs out, which swaps the face and removes the trophy. A second tap signs in again and
 * restores both.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.SoundLoader;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import playn.core.GroupLayer;
import playn.core.ImageLayer;

/** Issue 6, job 1: signed in at the end of the splash; the Google button signs out and in again. */
public class SignInTest extends GameTest {

    private Object menuUI() {
        return field(host.view(), "menuUI");
    }

    /** The image key of the Google button's pressed face: signout_press when signed in. */
    private boolean showsSignOut() {
        ImageLayer face = (ImageLayer) field(field(menuUI(), "googleBtn"), "bgLayer");
        // Compared by reference, not by content, against the image Resources returns for the key.
        return face.image() == Resources.image("signout_press");
    }

    private boolean trophyShown() {
        GroupLayer layer = field(field(menuUI(), "gameCenter"), "layer");
        // The trophy counts as shown only while its layer exists, has a parent and is not
        // destroyed; signing out must break one of these.
        return layer != null && layer.parent() != null && !layer.destroyed();
    }

    @Test
    public void signInAtStartThenSignOutAndIn() {
        start(null);
        assertTrue(host.saw("signed in"));
        assertTrue(Cell.achievements.isAuthenticated());
        assertNotNull("music started", ReflectionHelpers.getStaticField(SoundLoader.class, "music"));
        assertTrue(showsSignOut());
        assertTrue(trophyShown());

        tap(GOOGLE);
        host.run(1.5);
        assertFalse(Cell.achievements.isAuthenticated());
        assertTrue(host.saw("signed out"));
        assertFalse(showsSignOut());
        assertFalse(trophyShown());

        tap(GOOGLE);
        host.run(1.5);
        assertTrue(Cell.achievements.isAuthenticated());
        assertTrue(showsSignOut());
        assertTrue(trophyShown());
    }
}
