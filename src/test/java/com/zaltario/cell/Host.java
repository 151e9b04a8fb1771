package com.zaltario.cell;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.lanrenex.core.Cell;
import com.lanrenex.core.View;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.views.GameView;
import com.lanrenex.core.views.LevelView;
import com.lanrenex.core.views.MenuView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part for the game under Robolectric: starts the real CellActivity, stands in for
 * its GL thread and clock, feeds taps, keys, lifecycle calls and links, and notes each screen
 * change and each thing shown outside the game surface (toast, dialog, started activity,
 * vibration) in {@link #shown}.
 */
public class Host {
    public static final int W = 720, H = 1280, FRAME_MS = 16;

    public final ActivityController<CellActivity> controller;
    public final CellActivity activity;
    /** One line per screen change or thing shown, in order. */
    public final List<String> shown = new ArrayList<String>();
    /** Every activity the game started. */
    public final List<Intent> started = new ArrayList<Intent>();
    public int vibrations;
    /** The sound ids the game played, in order (a sound played while sound is off is not). */
    public final List<String> sounds = new ArrayList<String>();
    public boolean echo;
    public long gameMs;

    private GLSurfaceView.Renderer renderer;
    private List<Runnable> glQueue;
    private String screen = "";
    private Toast toast;
    private Dialog dialog;
    private Object sound;
    private boolean signedIn;

    /** Starts the activity cold, from the launcher or, with a link, from a VIEW intent. */
    public Host(String link, boolean echo) {
        this.echo = echo;
        // AsyncTasks run inline, so their results exist before the next step of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN)
            : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup() takes the activity through create, start and resume before the surface is taken
        // over.
        controller = Robolectric.buildActivity(CellActivity.class, intent).setup();
        activity = controller.get();
        attachSurface();
    }

    /** The GL thread never renders here: stop it and play its part on this thread. */
    private void attachSurface() {
        GLSurfaceView view = activity.gameView();
        Object thread = ReflectionHelpers.getField(view, "mGLThread");
        // The real GL thread is stopped, so everything it would run stays in mEventQueue for
        // drain(). Renderer calls then happen only on this thread.
        ReflectionHelpers.callInstanceMethod(thread, "requestExitAndWait");
        glQueue = ReflectionHelpers.getField(thread, "mEventQueue");
        renderer = ReflectionHelpers.getField(view, "mRenderer");
        // The renderer gets null for the GL and config arguments.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, W, H);
        drain();
    }

    public Cell cell() {
        return ReflectionHelpers.getField(activity, "cell");
    }

    public View view() {
        return cell().activeView;
    }

    public GameView game() {
        return (GameView) view();
    }

    /** Runs what was queued for the GL thread. */
    private void drain() {
        while (!glQueue.isEmpty()) {
            // Each runnable is removed before it runs. Runnables it queues are then run in the
            // same drain.
            glQueue.remove(0).run();
        }
    }

    public void frame() {
        // Main-thread work runs first, then what it queued for GL, then the frame is drawn and
        // observed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(FRAME_MS));
        // gameMs is this host's own clock, 16 ms a frame. Example: run(1.5) draws 94 frames,
        // ending at 1504 ms.
        gameMs += FRAME_MS;
        drain();
        renderer.onDrawFrame(null);
        observe();
    }

    public void run(double seconds) {
        for (long end = gameMs + (long) (seconds * 1000); gameMs < end; ) frame();
    }

    /** Runs frames until the condition holds, at most the given seconds; says whether it held. */
    public boolean runUntil(double seconds, java.util.function.BooleanSupplier condition) {
        for (long end = gameMs + (long) (seconds * 1000); gameMs < end; ) {
            // The condition is checked before each frame and once at the end. A condition that
            // already holds costs no frame.
            if (condition.getAsBoolean()) return true;
            frame();
        }
        return condition.getAsBoolean();
    }

    /** A tap at screen pixel (x, y): down, a few frames, up. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The 0.05 s wait is 4 frames (64 ms) between down and up.
        run(0.05);
        touch(MotionEvent.ACTION_UP, x, y);
        run(0.05);
    }

    /** A drag from (x0, y0) to (x1, y1) over a few frames. */
    public void swipe(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        frame();
        for (int i = 1; i <= 5; i++) {
            // There are five evenly spaced moves, the last one at the end point.
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
            frame();
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        run(0.05);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.gameView().onTouchEvent(event);
        // The event is recycled right after dispatch, so the view must not keep it.
        event.recycle();
    }

    public void back() {
        // Both down and up are sent, since the activity may react to either.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        drain();
        frame();
        ShadowActivity shadow = shadowOf(activity);
        // The flag is cleared so that each move to the back is noted once.
        if (ReflectionHelpers.<Boolean>getField(shadow, "isTaskMovedToBack")) {
            ReflectionHelpers.setField(shadow, "isTaskMovedToBack", false);
            note("task moved to back");
        }
    }

    public void pause() {
        controller.pause();
        drain();
        note("activity paused");
    }

    public void resume() {
        controller.resume();
        drain();
        note("activity resumed");
    }

    /** A link arriving while the game runs. */
    public void link(String url) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        drain();
        frame();
    }

    /** Ends this activity and starts a new one in the same process, as Android does after a restart. */
    public Host restart() {
        return restart(null);
    }

    /** The same, started from a link. */
    public Host restart(String link) {
        // The old activity is taken fully down first. Statics in the JVM survive into the new
        // Host.
        controller.pause().stop().destroy();
        return new Host(link, echo);
    }

    public void note(String line) {
        // Example: gameMs 1504 gives "[  1.50s] line".
        line = String.format("[%6.2fs] %s", gameMs / 1000.0, line);
        shown.add(line);
        if (echo) System.out.println(line);
    }

    /** The lines noted so far that contain the text. */
    public boolean saw(String text) {
        for (String line : shown) if (line.contains(text)) return true;
        return false;
    }

    private void observe() {
        Cell cell = cell();
        String now = cell == null ? "" : describe(cell.activeView);
        // A screen line is noted only when the description changes.
        if (!now.equals(screen)) {
            screen = now;
            note("screen: " + now);
        }
        if (Cell.achievements.isAuthenticated() != signedIn) {
            signedIn = !signedIn;
            note(signedIn ? "signed in" : "signed out");
        }
        Toast t = ShadowToast.getLatestToast();
        // Toasts and dialogs are compared by identity, so each one is noted once.
        if (t != null && t != toast) {
            toast = t;
            note("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d != dialog) {
            dialog = d;
            note("dialog: " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() : shadowOf(d).getTitle()));
        }
        ShadowActivity.IntentForResult next;
        // The queue of started activities is emptied, so each intent is recorded once.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            started.add(next.intent);
            note("activity started: " + next.intent.getAction() + " " + next.intent.getDataString()
                + " " + next.intent.getExtras() + " request " + next.requestCode);
        }
        Map<String, Object> lastSound = ReflectionHelpers.getStaticField(SoundLoader.class, "soundMapNoCache");
        for (Map.Entry<String, Object> played : lastSound.entrySet()) {
            if (played.getValue() != sound) sounds.add(played.getKey());
            sound = played.getValue();
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        long ms = shadowOf(vibrator).getMilliseconds();
        if (ms > 0) {
            vibrations++;
            note("vibration " + ms + " ms");
            // The reset stops one vibration from being counted on every later frame.
            ShadowVibrator.reset();
        }
    }

    public static String describe(View view) {
        if (view instanceof GameView) {
            GameView g = (GameView) view;
            return "GameView " + g.gameState.gameMode + " " + g.gameState.getState() + " level "
                + g.gameState.level + " pack " + g.gameState.levelPack;
        }
        if (view instanceof MenuView) return "MenuView " + ((MenuView) view).select;
        if (view instanceof LevelView) return "LevelView pack " + ((LevelView) view).levelPack;
        Class<?> type = view.getClass();
        while (type.isAnonymousClass()) type = type.getSuperclass();
        return type.getSimpleName();
    }
}
