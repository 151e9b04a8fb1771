package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.uiassets.HelperPopup;
import com.lanrenex.core.views.GameView;
import com.lanrenex.core.views.LevelView;
import com.lanrenex.core.views.MenuView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import pythagoras.f.Point;

/**
 * Drives the game the way a player does, on a 720x1280 surface. Each test class runs in a JVM of
 * its own (the game keeps its state in statics, as on a device).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
    /** Centres of the four menu rows, the same on every menu page. */
    static final int ROW_X = 420;
    /**
     * Rows are 120 px apart, the first centred at y = 660 on the 720x1280 surface.
     */
    static final int[] ROW_Y = {660, 780, 900, 1020};
    /** Top-left back button of menu pages, HUD and level page; the level page's home button. */
    static final float[] BACK = {58, 58}, HOME = {163, 58};
    /** The main menu's Google sign-in/out button (top right) and trophy button (top left). */
    static final float[] GOOGLE = {550, 64}, TROPHY = {64, 64};
    /** HUD sound and pause buttons. */
    static final float[] SOUND = {554, 58}, PAUSE = {660, 58};
    /** Bottom row of the pause and end views: left, middle, right. */
    static final float[] LEFT = {105, 1220}, MIDDLE = {359, 1220}, RIGHT = {613, 1220};

    protected Host host;

    /** Starts the game (from a link, when given) and waits for the main menu. */
    protected Host start(String link) {
        host = new Host(link, false);
        // The first load may take up to 10 s of game time.
        assertTrue(host.runUntil(10, () -> host.view() instanceof MenuView));
        host.run(1.5);
        return host;
    }

    protected boolean until(double seconds, BooleanSupplier condition) {
        return host.runUntil(seconds, condition);
    }

    protected void tap(float[] at) {
        host.tap(at[0], at[1]);
    }

    /** Taps a menu row and lets the next page settle. */
    protected void row(int k) {
        host.tap(ROW_X, ROW_Y[k]);
        // 1.5 s covers the page transition, so the next tap reaches the new page.
        host.run(1.5);
    }

    protected Cell.UserSelect menu() {
        // This is null while any other view is active, so comparisons against a menu fail during
        // transitions.
        return host.view() instanceof MenuView ? ((MenuView) host.view()).select : null;
    }

    protected GameState state() {
        return host.game().gameState;
    }

    protected String storage(String key) {
        return PlayN.storage().getItem(key);
    }

    /** From the main menu, opens a pack's level page. */
    protected void openPack(int pack) {
        row(0);
        assertEquals(Cell.UserSelect.PUZZLE_MODE, menu());
        row(pack);
        assertTrue(until(3, () -> host.view() instanceof LevelView));
        host.run(2);
    }

    /** Taps the button of a level on the level page's current page (10 a page, as in pack1.json). */
    protected void tapLevel(int index) {
        // Buttons snake in two rows: left to right on row 1, then right to left on row 3. Example:
        // index 5 is {4, 3}, which is tapped at (540, 660).
        int[][] layout = {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {4, 3}, {3, 3}, {2, 3}, {1, 3}, {0, 3}};
        // The index % 10 means a level on a later page maps to the same button position.
        int[] at = layout[index % 10];
        host.tap(at[0] * 120 + 60, 300 + at[1] * 120);
    }

    /** Waits through the level's title (a tap skips it) until the game is in PLAY. */
    protected void waitForPlay() {
        assertTrue(until(2, () -> host.view() instanceof GameView));
        host.run(1.5);
        // A tap in the centre of the screen skips the title.
        host.tap(360, 640);
        // On failure the message carries the whole log of what was shown.
        assertTrue("no PLAY: " + host.shown, until(8, () -> state().getState() == GameState.State.PLAY));
        host.run(1);
    }

    /** Solves the level on the board by tapping the entities, as the shortest solution says. */
    protected List<Integer> solve() {
        Solver solver = new Solver(host.game().activeView);
        List<Integer> taps = solver.solve(9);
        // A null result from the solver fails the test.
        assertNotNull("no solution", taps);
        for (int index : taps) {
            float[] at = solver.tapPoint(index);
            host.tap(at[0], at[1]);
            // The pause of 0.8 s lets each move finish before the next tap.
            host.run(0.8);
        }
        return taps;
    }

    /** Whether the helper popup (hints and option states) is on the screen. */
    protected boolean helperPopupShown() {
        Layer layer = ReflectionHelpers.getStaticField(HelperPopup.class, "layer");
        // A destroyed or detached layer counts as not shown.
        return layer != null && !layer.destroyed() && layer.parent() != null;
    }

    /** Unlocks a level through the game's own storage, as finishing the level before it does. */
    protected void unlockLevel(int pack, int level) {
        GameData.PackData data = GameData.getPackData(pack);
        // The pack is unlocked as well as the level, so the level page can be reached.
        data.locked = false;
        data.levels.get(level).locked = false;
        GameData.storePackData(pack, data);
    }

    /** Marks a pack finished and unlocks the next, through the game's own storage, as its last level does. */
    protected void finishPack(int pack) {
        GameData.PackData data = GameData.getPackData(pack);
        data.locked = false;
        data.finished = true;
        GameData.storePackData(pack, data);
        // Finishing pack k opens level 0 of pack k + 1.
        unlockLevel(pack + 1, 0);
    }

    /** Builds the main menu anew, as returning to it does, so that it shows changed locks. */
    protected void mainMenu() {
        host.cell().activateMainMenu(Cell.UserSelect.MAINPAGE);
        host.run(1.5);
    }

    /** Swipes the level page one page on (towards higher levels). */
    protected void nextPage() {
        // This is a 500 px drag from right to left.
        host.swipe(600, 700, 100, 700);
        host.run(1.5);
    }

    protected <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /** Taps the middle of a layer, wherever it stands on the screen. */
    protected void tapLayer(Layer layer) {
        // Layers other than image layers are tapped at their origin, since no size is read from
        // them.
        Point at = Layer.Util.layerToScreen(layer, layer instanceof ImageLayer ? ((ImageLayer) layer).width() / 2 : 0,
            layer instanceof ImageLayer ? ((ImageLayer) layer).height() / 2 : 0);
        host.tap(at.x, at.y);
    }

    /** The games client that the game services stand-in hands out. */
    protected GameHelper.GamesClient games() {
        return this.<GameHelper>field(host.activity, "mHelper").getGamesClient();
    }

    /** Taps Twitter (0) or Facebook (1) on the share bar of the GameUI on the screen. */
    protected void share(int provider) {
        Object bar = field(field(host.game(), "gameUI"), "sharePopupV2");
        tapLayer(this.<Layer>field(bar, provider == 0 ? "btn1Layer" : "btn2Layer"));
        host.run(0.5);
    }

    /** The texts posted to a provider through the socialauth stand-in. */
    protected java.util.List<String> posted(org.brickred.socialauth.android.SocialAuthAdapter.Provider provider) {
        java.util.Map<?, java.util.List<String>> posted = field(field(Cell.socialShare, "adapter"), "posted");
        // This is an empty list, never null, for a provider that has posted nothing.
        return posted.containsKey(provider) ? posted.get(provider) : new java.util.ArrayList<String>();
    }

    /** Starts the game and plays pack 1's first level, its tutorial skipped, up to PLAY. */
    protected void playFirstLevel() {
        start(null);
        openPack(0);
        openFirstLevel();
    }

    /** From the level page of pack 1, opens its first level, skips the tutorial and waits for PLAY. */
    protected void openFirstLevel() {
        tapLevel(0);
        host.run(3);
        skipTutorial();
        waitForPlay();
    }

    /** Skips a running tutorial: a tap on its panel shows Skip, then Skip. */
    protected void skipTutorial() {
        // The first tap only brings up Skip, which the MIDDLE tap then presses.
        host.tap(360, 640);
        host.run(1);
        tap(MIDDLE);
        host.run(1);
    }
}
