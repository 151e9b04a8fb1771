/*
 * Runs the game: init shows a splash view whose ready hook loads resources, game data and the
 * mascot animations, and whose end hook opens the main menu and starts the services. One view is
 * active at a time, and activateView and activateMainMenu drop the pointer listener before
 * swapping in a new one. Each update advances easing, then timers, then the view. The
 * achievements, sharing and system-feature services are public statics holding no-op stubs until
 * other code assigns real ones.
 */
package com.lanrenex.core;

import com.lanrenex.core.game.GameData;
import com.lanrenex.core.uiassets.MenuBitmaps;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.views.GameView;
import com.lanrenex.core.views.MenuView;
import com.lanrenex.core.views.SplashView;

import playn.core.Game;
import playn.core.ImmediateLayer;
import playn.core.Platform;
import playn.core.PlayN;
import playn.core.Surface;
import playn.core.util.Callback;

import tripleplay.flump.Library;
import tripleplay.flump.Movie;

public class Cell extends Game.Default
{
    /* Update interval in milliseconds */
    public static final int UPDATE_RATE = 50;

    /**
     * Static so any code can swap in a platform implementation; until then the stubs turn every
     * call into a no-op.
     */
    public static Achievements achievements = new AchievementsStub();
    public static SocialShare  socialShare  = new SocialShareStub();
    public static SystemFeature systemFeature = new SystemFeatureStub();
    public GameView gameView;

    /* What we were launched with.  Null if nothing */
    public static String levelShareQuery;
    /**
     * Set once startMain has scheduled the delayed shared-level jump, so later startMain calls
     * only open the main menu.
     */
    public static boolean levelShareLaunchedOnce = false;
    /**
     * Filled by the flump load in splashReady and null until it finishes; indices 0 to 12 follow
     * the order of the createMovie calls there.
     */
    public static Movie[] mascotMovie;
    public static int movieCount;
    public static float movieX;
    public static float movieY;

    /**
     * Read every frame by the background renderer.
     */
    private int color = View.mainViewColor;
    public  View activeView = new View();

    public enum UserSelect {
        MAINPAGE,
        OPTIONS,
        CREDITS,
        PUZZLE_MODE,
        TIME_ATTACK,
        ENDLESS_MODE,
        PACK1,
        PACK2,
        PACK3,
        PACK4,
        LEVELSPAGE,
        SHARED_LEVEL,
        SOUND,
        MUSIC,
        VIBRATION,
        RESTART_GAME,
        RESTART,
        NEXT,
        RESUME,
        PAUSE,
        LEVEL_STATS,
        RATEUS
    };

    /**
     * A query that fails isLevelQuery becomes null, so startMain treats the launch as a plain
     * start.
     */
    public Cell(String query) {
        super(UPDATE_RATE);
        levelShareQuery = isLevelQuery(query) ? query : null;
    }

    /**
     * A level link's query is '#', the type digit (0, 1 or 2) and the pack number, then
     * optionally "/" and the other parts; GameState.sharedLevelStateInit parses it.
     */
    private static boolean isLevelQuery(String query) {
        // For example "#012" and "#15/abc" pass, while "#3" (type out of range), "#0" (no digit
        // after the type) and null fail; at most 18 digits always fit in a long.
        return query != null && query.matches("#[0-2]\\d{1,18}(/.*)?");
    }

    @Override
    public void init() {
        // Shuts down the plain View the field starts with before the splash replaces it.
        activeView.shutdown();
        activeView = new SplashView() {
            @Override
            public void onReady() {
                splashReady();
            }

            @Override
            public void onEnd() {
                // The menu opens before the services start, and socialShare.init runs whether or
                // not the achievements service is available.
                startMain();
                /* init achievements only when the splash ends */
                if (achievements.serviceAvailable()) {
                    achievements.init();
                    achievements.signinPlayer();
                }
                socialShare.init();
            }
        };
        activeView.init();
    }

    /**
     * GameData and View units are initialised before the flump library loads, and the load
     * callback reads View.menuGrid and View.menuGridTopMargin only after both have run.
     */
    private void splashReady() {
        new Resources("resources.json")
        {
            @Override
            public void loaded() {
                GameData.init();
                View.initUnits();
                tripleplay.flump.JsonLoader.loadLibrary("flump", new Callback<Library>()
                {
                    @Override
                    public void onSuccess(Library result)
                    {
                        // Must match the thirteen createMovie calls below, or the layout loop runs
                        // past them or meets an empty slot.
                        movieCount = 13;
                        mascotMovie = new Movie[movieCount];
                        mascotMovie[0]  = result.createMovie("avatar");
                        mascotMovie[1]  = result.createMovie("avatarangry");
                        mascotMovie[2]  = result.createMovie("avatarantennae");
                        mascotMovie[3]  = result.createMovie("avatarhappy");
                        mascotMovie[4]  = result.createMovie("avataridle1");
                        mascotMovie[5]  = result.createMovie("avataridle2");
                        mascotMovie[6]  = result.createMovie("avatarirritated");
                        mascotMovie[7]  = result.createMovie("avatarjump");
                        mascotMovie[8]  = result.createMovie("avatarsad");
                        mascotMovie[9]  = result.createMovie("avatarwink");
                        mascotMovie[10] = result.createMovie("avatarentrance");
                        mascotMovie[11] = result.createMovie("avatarentrance2");
                        mascotMovie[12] = result.createMovie("avatarexit");
                        // With menuGrid 100: x = 100 * 0.5 * 1.2 = 60, y = top margin + 500, and
                        // the scale 100 / 256 * 1.2 = 0.46875 sizes 256-unit art to 1.2 grid
                        // cells.
                        movieX = View.menuGrid * 0.5f * 1.2f;
                        movieY = View.menuGridTopMargin + View.menuGrid * 5;
                        for (int i = 0; i < movieCount; i++) {
                            mascotMovie[i].layer().setTranslation(movieX,movieY);
                            mascotMovie[i].layer().setScale(View.menuGrid/256f * 1.2f);
                        }
                    }

                    @Override
                    public void onFailure(Throwable cause)
                    {
                        throw new IllegalStateException(cause);
                    }
                });
            }

            // The cast assumes the splash is still the active view when loading finishes.
            @Override
            public void finished() {
                ((SplashView)activeView).endAnimation();
            }
        };
    }

    /**
     * With no shared level, music starts except on Android and the menu opens. With one, the menu
     * shows first and the shared level follows after a TimerUtils delay of 2.
     */
    private void startMain() {
        /* start from MainMenu & level selected */
        if (Cell.levelShareQuery == null) {
            if (PlayN.platformType() != Platform.Type.ANDROID) {
                SoundLoader.musicPlay("ambient");
            }
            activateMainMenu(UserSelect.MAINPAGE);
        } else {
            /* start the music and open the shared level only on the first shared launch */
            activateMainMenu(UserSelect.MAINPAGE);
            if (!levelShareLaunchedOnce) {
                levelShareLaunchedOnce = true;
                TimerUtils.addTimeoutFunc(2, new TimerUtils.TimerFunction() {
                    @Override
                    public void end() {
                        if (PlayN.platformType() != Platform.Type.ANDROID) {
                            SoundLoader.musicPlay("ambient");
                        }
                        activateMainMenu(UserSelect.SHARED_LEVEL);
                    }
                });
            }
        }
    }

    /**
     * Only a count of exactly 1 starts the music, after a 0.5 TimerUtils delay and on every
     * platform, including Android, where startMain skips it.
     */
    public void playServiceReady(int count) {
        if (count == 1) {
            TimerUtils.addTimeoutFunc(0.5f, new TimerUtils.TimerFunction() {
                @Override
                public void end() {
                    SoundLoader.musicPlay("ambient");
                }
            });
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Each call adds a new full-screen layer whose renderer reads color and the graphics size
     * every frame, so setColor and resizes show on the next paint.
     */
    protected void initBackground() {
        ImmediateLayer mainLayer = PlayN.graphics().createImmediateLayer(
                new ImmediateLayer.Renderer() {
                    @Override
                    public void render(Surface surface) {
                        surface.setFillColor(color);
                        surface.fillRect(0, 0,
                                          PlayN.graphics().width(),
                                          PlayN.graphics().height());
                    }
                });
        PlayN.graphics().rootLayer().add(mainLayer);
    }

    @Override
    public void paint(float alpha)
    {
        // the background automatically paints itself, so no need to do anything
        // here!
        EasingUtils.paint(alpha);
        activeView.paint(alpha);
    }

    @Override
    public void update(int delta)
    {
        // Records the tick at the start of each update; timers then fire before the view updates
        // in the same step.
        updateStart = PlayN.tick();
        EasingUtils.update(delta);
        TimerUtils.update(delta);
        activeView.update(delta);
    }

    public void clearEasingTimers() {
        EasingUtils.clear();
    }

    public void clearTimers() {
        TimerUtils.clear();
    }

    public void onPause() {
        activeView.onPause();
    }

    public void onResume() {
        activeView.onResume();
    }

    public static int updateStart;

    public void activateView(View view, boolean initDefaultBg) {
        // With initDefaultBg false, the old view is not shut down, and pending timers and easings
        // survive the switch.
        PlayN.pointer().setListener(null);
        if (initDefaultBg) {
            clearTimers();
            clearEasingTimers();
            activeView.shutdown();
            initBackground();
        }
        activeView = view;
        activeView.init();
    }

    public void activateMainMenu(UserSelect destination) {
        PlayN.pointer().setListener(null);
        /* shut down the current view & init the menu */
        activeView.shutdown();
        initBackground();
        MenuBitmaps bitmap = new MenuBitmaps();
        activeView = new MenuView(this, destination, bitmap.menuButtonBitmaps);
        bitmap.init();
        activeView.init();
    }

    public void doAction(UserSelect action) {
    }

    public void updateSigningUI() {
        if (activeView instanceof MenuView) {
            ((MenuView)activeView).updateSigningUI();
        }
    }

    public boolean backButtonPressed() {
        return activeView.backButtonPressed();
    }

    /**
     * Unlike startMain, this opens the shared level at once, plays music on every platform and
     * leaves levelShareLaunchedOnce unchanged.
     */
    public void levelShareLaunch(String query) {
        if (!isLevelQuery(query)) return;
        levelShareQuery = query;
        SoundLoader.musicPlay("ambient");
        activateMainMenu(UserSelect.SHARED_LEVEL);
    }
}
