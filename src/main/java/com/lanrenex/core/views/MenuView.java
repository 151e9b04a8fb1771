/*
 * Builds and runs one menu screen, chosen by the UserSelect value passed in. init picks a colour
 * and background shape for that menu and tells the parent cell the colour. It then drops in a
 * tiled BackgroundView, drawn each frame through an immediate layer, and places a MenuUI on a
 * group layer above it. paint only records the frame's interpolation alpha, which the background
 * renderer then reads, while update advances the background. doAction handles a choice by swapping
 * in a fresh MenuView, opening a game, level or credits view, toggling a setting, or passing
 * unknown choices to the parent.
 */
package com.lanrenex.core.views;

import static playn.core.PlayN.*;

import com.lanrenex.core.Cell;
import com.lanrenex.core.View;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.uiassets.HelperPopup;
import com.lanrenex.core.uiassets.MenuButton;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.TimerUtils;

import java.util.ArrayList;
import java.util.List;

import playn.core.GroupLayer;
import playn.core.ImmediateLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.Surface;

/**
 * MenuView class represents a menu state. It draws the background view and menu UI
 * and handles actions from users.
 * 
 */
public class MenuView extends View {
    /**
     * Built in init, so update checks for null in case it runs before init.
     */
    private BackgroundView bgView;
    /**
     * Holds the alpha from the most recent paint call; the background renderer reads it when it
     * draws.
     */
    protected float frameAlpha;
    private float viewTransitionAlpha = 0;

    // Store menu button settings
    public List<MenuButton> menuButtonBitmaps = new ArrayList<MenuButton>(0);

    private Cell parent;
    /**
     * Which menu this instance shows; init and backButtonPressed branch on it.
     */
    public Cell.UserSelect select;
    private MenuUI menuUI;

    /**
     * @param parent A parent cell instance
     * @param select Indicates what type of action user selects.
     * @param buttonBitmaps Settings for menu buttons
     */
    public MenuView(final Cell parent, final Cell.UserSelect select, List<MenuButton> buttonBitmaps) {
        this.parent = parent;
        this.select = select;

        this.menuButtonBitmaps = buttonBitmaps;
    }

    @Override
    public void init() {
        //sets different background color and
        //background image based on the menu
        //the user has selected.
        int currentColorTheme;
        BackgroundView.PrimitiveType primitive;
        // SHARED_LEVEL, ENDLESS_MODE and any other value fall through to the main page theme, so
        // those selections still draw the main menu behind the game view opened at the end of
        // init.
        switch (select) {
            case OPTIONS:
                currentColorTheme = optionsViewColor;
                primitive = optionsViewBg;
                break;
            case PUZZLE_MODE:
                currentColorTheme = packsViewColor;
                primitive = packsViewBg;
                break;
            case MAINPAGE:
            default:
                currentColorTheme = mainViewColor;
                primitive = mainViewBg;
                break;
        }

        //Set parent's active color to be current color theme
        parent.setColor(currentColorTheme);

        //Create background view and drop in from top
        bgView = new BackgroundView(primitive, currentColorTheme);
        // Forty-nine entries in seven rows of seven; the trailing comments give each entry's
        // index.
        bgView.setLayout(new int[] {
                0, 0, 0, 0, 0, 0, 0,//0  1  2  3  4  5  6 
                1, 1, 1, 1, 1, 1, 1,//7  8  9  10 11 12 13
                1, 1, 1, 1, 1, 1, 1,//14 15 16 17 18 19 20
                1, 1, 2, 0, 0, 1, 1,//21 22 23 24 25 26 27
                1, 1, 0, 0, 3, 1, 1,//28 29 30 31 32 33 34
                1, 1, 2, 0, 0, 1, 1,//35 36 37 38 39 40 41
                1, 1, 0, 0, 3, 1, 1 //42 43 44 45 46 47 48
        });
        bgView.init();
        bgView.dropIn(0, 0.6f);

        //Create layers for background and UI, and add views on the layer
        GroupLayer uiLayer;
        ImmediateLayer bgImmediateLayer;

        // Draws the background on each render, using the alpha saved by the latest paint call.
        bgImmediateLayer = graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
            public void render(Surface surf) {
                bgView.paint(surf, frameAlpha);
            }
        });
        // Added to root before the UI layer so the menu controls are drawn over the background.
        graphics().rootLayer().add(bgImmediateLayer);

        uiLayer = graphics().createGroupLayer();
        graphics().rootLayer().add(uiLayer);

        //Create and draw UI on the layer
        menuUI = new MenuUI(this, uiLayer);
        menuUI.init();

        //For a shared level, open GameView immediately
        //on top of this view
        if(select == Cell.UserSelect.SHARED_LEVEL) {
            parent.activateView(new GameView(parent, GameState.GameMode.SHARED_LEVEL, 
                    null, 0, 0), true);
        }//or for Endless Mode, activate
        //GameView to open next level on top of this view
        else if(select == Cell.UserSelect.ENDLESS_MODE) {
            // Opens the level after the stored one: if GameData reports endless level 4, this
            // starts level 5, whereas choosing Endless in doAction starts level 4 itself.
            parent.activateView(new GameView(parent,GameState.GameMode.ENDLESS, 
                    null, GameData.getEndlessLevel()+1, 0), true);
        }
    }

    /**
     * Returns true for the main page and every other menu; for options and puzzle menus it returns
     * false and schedules a step back through menuUI.
     */
    public boolean backButtonPressed() {
        //Options and puzzle menus go back within the menu instead of leaving
        if(select != Cell.UserSelect.OPTIONS && select != Cell.UserSelect.PUZZLE_MODE) {
            return true;
        } else {
            // Deferred with invokeLater so the timers are cleared and menuUI.backAction runs
            // later, outside this handler. Timers are cleared first so running drop animations
            // stop before the UI changes.
            PlayN.invokeLater(new Runnable() {
                public void run() {
                    parent.clearEasingTimers();
                    parent.clearTimers();
                    menuUI.backAction();
                }
            });
            return false;
        }
    }

    @Override
    public void paint(float alpha) {
        // Only stores alpha; the drawing itself happens in the immediate layer's renderer.
        frameAlpha = alpha;
    }

    /**
     * Drops out the background view and menu UI
     */
    public void reshapeMenu() {
        // Background and UI use the same arguments so they leave together.
        bgView.dropOut(0, 0.6f);
        menuUI.dropOut(0, 0.6f);
    }

    @Override
    public void update(int delta) {
        if(bgView != null) {
            bgView.update(delta);
        }
    }

    public void clearAnimations() {
        parent.clearEasingTimers();
    }

    /**
     * Activates the new view with false, unlike the game and level views in doAction, then after a
     * timeout of 1 removes the two root layers at index 1, keeping index 0. Each MenuView init
     * adds two layers, an immediate background layer and a group UI layer.
     */
    public void activateMenuView(View ticker) {
        parent.activateView(ticker, false);
        TimerUtils.addTimeoutFunc(1, new TimerUtils.TimerFunction() {
            public void end() {
                GroupLayer rootLayer = graphics().rootLayer();
                if(rootLayer.size() > 1) {
                	//Removes the two layers following the first one
                    Layer oldLayer = rootLayer.get(1);
                    // Removing shifts later layers down, so the second get(1) takes the layer that
                    // followed the first one removed.
                    rootLayer.remove(oldLayer);
                    
                    oldLayer = rootLayer.get(1);
                    rootLayer.remove(oldLayer);
                }
            }
        });
    }

    @Override
    public void shutdown() {
        GroupLayer rootLayer = graphics().rootLayer();
        // The loop relies on destroy detaching each layer from root, so index 0 is a new layer on
        // each pass and the loop ends when root is empty.
        while (rootLayer.size() > 0) {
            rootLayer.get(0).destroy();
        }

        rootLayer.clear();
    }

    //Handle action based on which menu the user has selected.
    public void doAction(Cell.UserSelect select, boolean locked) {
        // Removes any hint popup left from an earlier choice before acting on the new one.
        HelperPopup.destroy();

        switch (select) {
            //Create new menu views based on user selection
            case MAINPAGE:
                // Each move to another menu builds a new MenuView through activateMenuView, which
                // later removes layers from the previous screen.
                activateMenuView(new MenuView(this.parent,select, menuButtonBitmaps));
                break;
            case OPTIONS:
                SoundLoader.soundPlay("options", false);
                activateMenuView(new MenuView(this.parent,select, menuButtonBitmaps));
                break;
            case CREDITS:
                // Credits are activated with true and given OPTIONS, not the CREDITS value being
                // handled.
                parent.activateView(new CreditsView(this.parent, Cell.UserSelect.OPTIONS),true);
                break;
            case PUZZLE_MODE:
                SoundLoader.soundPlay("puzzlemode", false);
                activateMenuView(new MenuView(this.parent,select, menuButtonBitmaps));
                break;
            case ENDLESS_MODE:
            	//Locked modes show a hint instead of starting
                if(!locked) {
                    // Music stops before the mode's sound and track start, so the earlier track
                    // does not keep playing.
                    SoundLoader.musicStop();
                    SoundLoader.soundPlay("endless", false);
                    SoundLoader.musicPlay("endlessMusic");
                    
                    parent.activateView(new GameView(this.parent,GameState.GameMode.ENDLESS, 
                            null, GameData.getEndlessLevel(), 0),true);
                } else {
                    HelperPopup.init("Complete the Matriculation levels in Puzzle Mode to unlock Endless Mode!");
                    HelperPopup.dropIn(0, 3, null);
                }
                break;
            case TIME_ATTACK:
                if(!locked) {
                    SoundLoader.musicStop();
                    SoundLoader.soundPlay("timeattack", false);
                    SoundLoader.musicPlay("timeattackMusic");
                    parent.activateView(new GameView(this.parent,GameState.GameMode.TIME_ATTACK, 
                            null, 0,0),true); 
                } else {
                    HelperPopup.init("Complete the Introduction levels in Puzzle Mode to unlock Time Attack!");
                    HelperPopup.dropIn(0, 3, null);
                }
                break;
                
            //Unlocked packs activate the level view and play each pack's music
            case PACK1:
                // Pack values map to LevelView pack indexes 0 to 3; a locked first pack does
                // nothing, while locked later packs show a hint naming the pack to finish first.
                if(!locked) {
                    SoundLoader.musicStop();
                    SoundLoader.soundPlay("introduction", false);
                    SoundLoader.musicPlay("pack1");
                    parent.activateView(new LevelView(this.parent,0,0),true);
                }
                break;
            case PACK2:
                if(!locked) {
                    SoundLoader.musicStop();
                    SoundLoader.soundPlay("matriculation", false);
                    SoundLoader.musicPlay("pack2");
                    parent.activateView(new LevelView(this.parent,1,0),true);
                } else {
                    HelperPopup.init("Complete the Introduction first!");
                    HelperPopup.dropIn(0, 3, null);
                }
                break;
            case PACK3:
                if(!locked) {
                    SoundLoader.musicStop();
                    SoundLoader.soundPlay("graduation", false);
                    SoundLoader.musicPlay("pack3");
                    parent.activateView(new LevelView(this.parent,2,0),true);
                } else {
                    HelperPopup.init("No way, you've gotta pass Matriculation!");
                    HelperPopup.dropIn(0, 3, null);
                }
                break;
                
            case PACK4:
                if(!locked) {
                    SoundLoader.musicStop();
                    SoundLoader.soundPlay("retirement", false);
                    SoundLoader.musicPlay("pack4");
                    parent.activateView(new LevelView(this.parent,3,0),true);
                } else {
                    HelperPopup.init("Before this, it's time for Graduation!");
                    HelperPopup.dropIn(0, 3, null);
                }
                break;

            case SOUND:
                // The message is chosen from the old setting before the inverted value is stored,
                // so it names the new state: with sound on, the popup reads "Sound effects: off"
                // and false is stored. Music and vibration follow the same pattern.
                HelperPopup.init(!GameData.isSoundOn()? "Sound effects: on" : "Sound effects: off");
                HelperPopup.dropIn(0, 1, null);
                GameData.storeSoundOn(!GameData.isSoundOn()? true : false);
                break;
            case MUSIC:
                HelperPopup.init(!GameData.isMusicOn()? "Music: on" : "Music: off");
                HelperPopup.dropIn(0, 1, null);
                GameData.storeMusicOn(!GameData.isMusicOn()? true : false);
                break;
            case VIBRATION:
                HelperPopup.init(!GameData.isVibrationOn()? "Vibration: on" : "Vibration: off");
                HelperPopup.dropIn(0, 1, null);
                GameData.storeVibrationOn(!GameData.isVibrationOn()? true : false);
                break;
            case RATEUS:
                Cell.systemFeature.openReviewPage();
                break;
            default:
                // Any selection not handled above goes to the parent cell.
                parent.doAction(select);
                break;
        }
    }

    public void updateSigningUI() {
        // Does nothing until init has created menuUI.
        if(menuUI != null)
            menuUI.updateSigningUI();
    }
}
