/*
 * Loads the Flump library "test" asynchronously and, only in the success callback, creates a
 * player, centres its layer horizontally 300 down, attaches it to the root layer and loops one
 * movie. update advances the shared frame clock by each delta, and paint hands that clock to the
 * player.
 */
package com.lanrenex.core.util;

import com.lanrenex.core.Cell;
import com.lanrenex.core.View;

import playn.core.PlayN;
import playn.core.util.Callback;

import tripleplay.flump.Library;
import tripleplay.flump.MoviePlayer;

public class TestView extends View {

    /**
     * Steps with the game's updates.
     */
    FrameClock clock = new FrameClock(Cell.UPDATE_RATE);
    
    @Override
    public void init() {
        tripleplay.flump.JsonLoader.loadLibrary("test", new Callback<Library>() {
          public void onSuccess (Library lib) {            
            player = new MoviePlayer(lib);
            player.layer().setTranslation(PlayN.graphics().width() / 2, 300);
            PlayN.graphics().rootLayer().add(player.layer());
            player.loop("tufOfWar");
          }
          public void onFailure (Throwable cause) { 
            throw new IllegalStateException(cause);
          }  
        });
    }

    @Override
    public void paint(float alpha) {
        clock.paint(alpha);
        // player stays null until the load callback runs, so paints before then draw nothing.
        if (player != null) player.paint(clock);
    }

    @Override
    public void update(int delta) {
        clock.update(delta);
    }
    
    private MoviePlayer player;
}
