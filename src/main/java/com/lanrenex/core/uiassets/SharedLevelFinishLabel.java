/*
 * Animates a two-band end-of-level banner inside the given parent: the top band shows the move
 * count and the bottom band shows the solve time. createLevelEnd builds the layers and starts the
 * animation, in which the bands slide in from opposite sides while everything fades in. After a
 * fixed timer the banner removes itself and calls the subclass's onEnd. The background renderer
 * and the easing callbacks share movesRect, scoreRect and opacity: the callbacks change these
 * fields and the renderer reads them on each frame, so the bands move without being redrawn into
 * images.
 */
package com.lanrenex.core.uiassets;

import com.lanrenex.core.View;
import com.lanrenex.core.game.GameState;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.TimerUtils;
import com.lanrenex.core.util.Vec2;
import com.lanrenex.core.views.GameView;

import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.ImmediateLayer;
import playn.core.PlayN;
import playn.core.Surface;
import playn.core.TextFormat;
import playn.core.TextLayout;

/**
 * Shows the moves and the time used for a finished level.
 */
public abstract class SharedLevelFinishLabel {
    private GameView gameView;
    private GameState gameState;
    private GroupLayer main;
    private GroupLayer layer;
    
    private ImageLayer levelBonusLayer;
    
    private int w;
    private float h;
    Rect movesRect;
    private Rect scoreRect;
    private Rect endRect;
    private ImageLayer bonusLayer;
    private ImageLayer scoreLayer;
    private ImageLayer movesLayer;
    private ImageLayer endLayer;
    /**
     * Alpha shared by the background renderer and both text layers; the fade callback drives it
     * from 0 to 1.
     */
    private float opacity = 0;

    public SharedLevelFinishLabel(GameView gameView, GameState gameState, GroupLayer main) {
        this.gameView = gameView;
        this.gameState = gameState;

        this.main = main;
    }

    public void createLevelEnd() {
        // Removes a banner left from an earlier call, so repeated calls do not stack layers in the
        // parent.
        destroy();
        
        layer = PlayN.graphics().createGroupLayer();
        
        h = View.menuGrid;
        w = PlayN.graphics().width();
        float margin = h*0.05f;
        // Both bands are h tall and sit 2*margin apart around a third of the screen height; for a
        // height of 900 and h of 100, margin is 5, the moves band spans 245–345 and the score band
        // spans 355–455.
        movesRect = new Rect(0, PlayN.graphics().height()/3.0f-h/2-margin, w, h);
        scoreRect = new Rect(0, PlayN.graphics().height()/3.0f+h/2+margin, w, h);
      
        ImmediateLayer bgLayer = PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
            @Override
            public void render(Surface surface) {
                // The renderer reads opacity and both rects at draw time, so the easing callbacks
                // animate the background only by changing those fields.
                surface.setAlpha(opacity);
                
                surface.setFillColor(View.blue);
                surface.fillRect(movesRect.x1, movesRect.y1, movesRect.w, movesRect.h);
                
                surface.setFillColor(View.black);
                surface.fillRect(scoreRect.x1, scoreRect.y1, scoreRect.w, scoreRect.h);
            }
        });
        layer.add(bgLayer);
        
        String movesString = "Cleared in ";
        // Counts above 1 take the plural, while 1 and 0 both give the singular, e.g. "Cleared in 0
        // move".
        if (gameState.usedMovesLevel > 1) {
            movesString += gameState.usedMovesLevel + " moves";
        } else {
            movesString += gameState.usedMovesLevel + " move";
        }

        // Font size is h/2.5 truncated, e.g. 40 for h of 100; the layer gets its position only
        // once the slide animation paints or ends.
        movesLayer = createTextLayer(movesString, (int)(h/2.5), View.white, View.baseBoldFont);
        layer.add(movesLayer);
        
        scoreLayer = createTextLayer("Solved in " + TimerUtils.millisToMinsSecsMillis(gameState.levelTime), 
                (int)(h/2.5), View.red, View.baseLightFont);
        layer.add(scoreLayer);
       
        main.add(layer);
        
        dropInLevelEnd();
    }
    
    private ImageLayer createTextLayer(String text, int fontSize, int color, String fontName) {
        // text
        Font font = PlayN.graphics().createFont(fontName, Font.Style.PLAIN, (int)fontSize);
        TextLayout layout = PlayN.graphics().layoutText(text, new TextFormat().withFont(font));
        // Width and height are rounded up so the canvas is never smaller than the laid-out text.
        float lw = (float)Math.ceil(layout.width());
        float lh = (float)Math.ceil(layout.height());
        
        CanvasImage textImage = PlayN.graphics().createImage(lw, lh);
        textImage.canvas().setFillColor(color);
	    textImage.canvas().fillText(layout, 0, 0);
	    
        ImageLayer txtLayer = PlayN.graphics().createImageLayer(textImage);
        // Centering the origin lets the slide code place each text by its center with
        // setTranslation.
        txtLayer.setOrigin((int)(lw/2), (int)(lh/2));
        return txtLayer;
    }
    
    private void dropInLevelEnd() {
        // update keeps the last two eased values and paint blends them by progress, so positions
        // between updates are interpolated. At a value of 0 the moves band starts one screen width
        // to the right, and at 1 it rests at x 0; e.g. a width of 800 and a value of 0.25 put it
        // at 600.
        EasingUtils.EasingFunction function = new EasingUtils.EasingFunction() {
            private float prevVal = 0;
            private float nextVal = 0;
            
            @Override
            public void update(float ease) {
                prevVal = nextVal;
                nextVal = ease;
            }
            
            @Override
            public void end() {
                // Snaps to the resting position so the last frame lands exactly at x 0, whatever
                // value was last painted.
                movesRect.x1 = 0;
                movesRect.x2 = movesRect.x1 + movesRect.w;
                
                // The score band mirrors the moves band, so it slides in from the left while the
                // other comes from the right.
                scoreRect.x1 = -movesRect.x1;
                scoreRect.x2 = scoreRect.x1 + scoreRect.w;
                
                Vec2 center = movesRect.center();
                movesLayer.setTranslation((int)center.x, (int)center.y);
                
                center = scoreRect.center();
                scoreLayer.setTranslation((int)center.x, (int)center.y);
            }
            
            @Override
            public void paint(float progress) {
                float val = nextVal*progress + prevVal*(1-progress);
                movesRect.x1 = (1-val)*PlayN.graphics().width();
                movesRect.x2 = movesRect.x1 + movesRect.w;
                
                scoreRect.x1 = -movesRect.x1;
                scoreRect.x2 = scoreRect.x1 + scoreRect.w;
                
                Vec2 center = movesRect.center();
                movesLayer.setTranslation((int)center.x, (int)center.y);
                
                center = scoreRect.center();
                scoreLayer.setTranslation((int)center.x, (int)center.y);
            }
        };
        EasingUtils.addTimeoutFunc(0.0f, 0.3f, EasingUtils.EasingCurve.EASE_IN_OUT, function);
        
        function = new EasingUtils.EasingFunction() {
            private float prevVal = 0;
            private float nextVal = 0;
            
            @Override
            public void update(float ease) {
                prevVal = nextVal;
                nextVal = ease;
            }
            
            @Override
            public void end() {
                opacity = 1f;
                movesLayer.setAlpha(1);
                scoreLayer.setAlpha(1);
            }
            
            @Override
            public void paint(float progress) {
                // Same interpolation as the slide, applied to alpha with a linear curve; the
                // background picks up the new opacity on its next render.
                opacity = nextVal*progress + prevVal*(1-progress);
                movesLayer.setAlpha(opacity);
                scoreLayer.setAlpha(opacity);
            }
        };
        EasingUtils.addTimeoutFunc(0.0f, 0.2f, EasingUtils.EasingCurve.LINEAR, function);
        
        TimerUtils.TimerFunction timerFunction = new TimerUtils.TimerFunction() {
            @Override
            public void end() {
                destroy();
                onEnd();
            }
        };
        // When the timer fires, the banner is removed before onEnd runs, so the subclass already
        // sees it gone.
        TimerUtils.addTimeoutFunc(1.6f, timerFunction);
    }
    
    /**
     * Nulling the layer makes a second call do nothing.
     */
    public void destroy() {
        if (layer != null) {
            layer.destroy();
            layer = null;
        }
    }
    
    // called when the finish animation is over
    public abstract void onEnd();
}
