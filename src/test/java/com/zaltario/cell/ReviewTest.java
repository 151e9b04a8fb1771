/*
 * Finishes pack 0 and opens pack 1, which shows a store-rating dialog and stores a flag in the
 * settings JSON, so reopening the pack shows no second dialog. The negative button closes it with
 * nothing started. The system feature's popup is then called directly to test the positive button:
 * it starts a view Intent for the app's store page, and with no activity to take that Intent
 * nothing starts and the level page stays.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanrenex.core.Cell;
import com.lanrenex.core.views.LevelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 5, job 6: the review request on first opening pack 2, once; Cancel closes, Review opens the store. */
public class ReviewTest extends GameTest {

    @Test
    public void reviewRequestShowsOnce() {
        start(null);
        finishPack(0);
        mainMenu();
        openPack(1);
        assertTrue(host.shown.toString(), host.saw("dialog: Review Division Cell"));
        assertTrue(storage("st").contains("\"reviewed\":true"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(0.5);
        assertFalse(dialog.isShowing());
        assertTrue(host.started.isEmpty());

        tap(BACK);
        assertTrue(until(3, () -> menu() == Cell.UserSelect.PUZZLE_MODE));
        host.run(1.5);
        row(1);
        assertTrue(until(3, () -> host.view() instanceof LevelView));
        host.run(2);
        // Only one dialog line in the whole run, so the second opening of pack 1 showed none.
        assertEquals(1, host.shown.stream().filter(l -> l.contains("dialog:")).count());

        // the Review button of the same dialog
        ((AndroidSystemFeature) Cell.systemFeature).reviewMePopupImpl("Please review");
        host.run(0.5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(0.5);
        // Index 0 is the store Intent, since the negative button earlier started nothing.
        Intent store = host.started.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zaltario.cell", store.getDataString());

        // with no store app on the device, Review opens nothing and the game goes on
        shadowOf(host.activity.getApplication()).checkActivities(true);
        ((AndroidSystemFeature) Cell.systemFeature).reviewMePopupImpl("Please review");
        host.run(0.5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1);
        // With checkActivities on, Robolectric starts an Intent only when an activity resolves it,
        // so the list stays at the one earlier entry.
        assertEquals(1, host.started.size());
        assertTrue(host.view() instanceof LevelView);
    }
}
