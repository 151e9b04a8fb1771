/*
 * Shows an end-of-level summary in which two full-width bands, one with the moves used and one
 * with the elapsed time, slide in from opposite sides while fading in; the group is then removed
 * and the subclass's onEnd hook runs. createLevelEnd builds the layers from GameState, attaches
 * them to the supplied parent group and calls dropInLevelEnd, which schedules two easing
 * animations and a 1.6 second timer. The easing callbacks change the shared rect fields and the
 * opacity field in place, and the background renderer reads them every frame, so the bands and the
 * text move together.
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

// Victory Screen Label
 public abstract class EndlessModeFinishLabel
  {
    /**
     * Runs after the 1.6 second timer, once the layers have already been destroyed, so subclasses
     * decide what comes next.
     */
    public abstract void onEnd();

    private GameView gameView;
    private GroupLayer main;
    
    private GroupLayer layer;
    private ImageLayer movesLayer;
    private ImageLayer scoreLayer;
    /**
     * Both rects are mutated in place by the easing callbacks and read by the background renderer,
     * so they must not be replaced while the animation runs.
     */
    Rect movesRect;
    private Rect scoreRect;
    private ImageLayer levelBonusLayer;
    private ImageLayer bonusLayer;
    private ImageLayer endLayer;
    private int width;
    private float height;
    /**
     * Starts at 0 so the bands stay invisible until the fade animation raises it.
     */
    private float opacity;
    
    private GameState gameState;

    public EndlessModeFinishLabel(GameView gameView, GameState gameState, GroupLayer main)
    {
      this.opacity = 0;
      this.gameView = gameView;
      this.gameState = gameState;
      this.main = main;
      
    }

    public void createLevelEnd() {
      // Clears any previous summary so repeated calls do not stack layers.
      destroy();
      layer = PlayN.graphics().createGroupLayer();
      
      height = View.menuGrid;
      width = PlayN.graphics().width();
      float padding = 0.05f * height;
      // Bands sit around one third of screen height. For a 900 screen with menuGrid 100, padding
      // is 5, the moves band spans 245 to 345 and the score band spans 355 to 455.
      movesRect = new Rect(0, PlayN.graphics().height()/3 - height/2 - padding, width, height);
      scoreRect = new Rect(0, PlayN.graphics().height()/3 + height/2 + padding, width, height);
      
      // The renderer rereads movesRect, scoreRect and opacity on every frame, so changing x1 in
      // the paint callbacks moves the bands without rebuilding anything.
      ImmediateLayer bgLayer = PlayN.graphics().createImmediateLayer(new ImmediateLayer.Renderer() {
        @Override
        public void render(Surface surface) {
          surface.setAlpha(opacity);
          surface.setFillColor(View.blue);
          surface.fillRect(movesRect.x1, movesRect.y1, movesRect.w, movesRect.h);
          surface.setFillColor(View.black);
          surface.fillRect(scoreRect.x1, scoreRect.y1, scoreRect.w, scoreRect.h);
        }
      });
      layer.add(bgLayer);

      
      // Guarantee pluralization (i.e. 2 moves vs 1 move)
      String movesString = "Cleared in ";
      // Only counts above 1 get "moves", so both 0 and 1 print "move".
      if (gameState.usedMovesLevel > 1) movesString += gameState.usedMovesLevel + " moves";
      else movesString += gameState.usedMovesLevel + " move";
      
      
      // Font size is 40% of band height, for example 40 for a band of 100.
      movesLayer = createTextLayer(movesString, (int)(height/2.5),
          View.white, View.baseBoldFont);
      layer.add(movesLayer);
     
      
      // Neither text layer is placed here; the first paint or end call of the slide animation sets
      // their translation.
      scoreLayer = createTextLayer(
          "Solved in " + TimerUtils.millisToMinsSecsMillis(gameState.levelTime), (int)(height/2.5),
          View.red, View.baseLightFont);
      layer.add(scoreLayer);
     

      main.add(layer);
      dropInLevelEnd();
    }

    private ImageLayer createTextLayer(String text, int fontSize, int color, String fontName) {
      Font font = PlayN.graphics().createFont(fontName, Font.Style.PLAIN, fontSize);
      TextLayout layout = PlayN.graphics().layoutText(text, new TextFormat().withFont(font));
      // Rounding up keeps the canvas large enough to hold the whole laid-out text.
      float lw = (float)Math.ceil(layout.width()), lh = (float)Math.ceil(layout.height());
      CanvasImage textImage = PlayN.graphics().createImage(lw, lh);
      textImage.canvas().setFillColor(color);
      textImage.canvas().fillText(layout, 0, 0);
      ImageLayer txtLayer = PlayN.graphics().createImageLayer(textImage);
      // Centring the origin lets the callbacks put the text on a rect's centre with a single
      // translation.
      txtLayer.setOrigin((int)(lw/2), (int)(lh/2));
      return txtLayer;
    }

    private void dropInLevelEnd() {
      // add the timeout functions
      final EasingUtils.EasingFunction dropInFunc1 = new EasingUtils.EasingFunction() {
        // Holding the last two eased values lets paint blend between update ticks using the frame
        // alpha.
        private float prevVal = 0f, nextVal = 0f;
        @Override public void update(float ease) {
          prevVal = nextVal; nextVal = ease;
        }
        @Override public void end() {
          movesRect.x1 = 0;
          movesRect.x2 = movesRect.x1 + movesRect.w;
          // The score band mirrors the moves band's offset, so it enters from the left while the
          // moves band enters from the right.
          scoreRect.x1 = -movesRect.x1;
          scoreRect.x2 = scoreRect.x1 + scoreRect.w;
          Vec2 c = movesRect.center();
          movesLayer.setTranslation((int)c.x, (int)c.y);
          c = scoreRect.center();
          scoreLayer.setTranslation((int)c.x, (int)c.y);
        }
        @Override public void paint(float alpha) {
          final float val = nextVal*alpha + prevVal*(1f-alpha);
          // At val 0 the moves band lies just past the right edge; at val 1 it sits at 0. With
          // width 800 and val 0.5, moves x1 is 400 and score x1 is -400.
          movesRect.x1 =  (1f-val)*PlayN.graphics().width();
          movesRect.x2 = movesRect.x1 + movesRect.w;
          scoreRect.x1 = -movesRect.x1;
          scoreRect.x2 = scoreRect.x1 + scoreRect.w;
          Vec2 c = movesRect.center();
          movesLayer.setTranslation((int)c.x, (int)c.y);
          c = scoreRect.center();
          scoreLayer.setTranslation((int)c.x, (int)c.y);
        }
      };
      // The 0.3 second slide and the 0.2 second fade below both start with no delay and run
      // together.
      EasingUtils.addTimeoutFunc(0.f, 0.3f, EasingUtils.EasingCurve.EASE_IN_OUT, dropInFunc1);
      final EasingUtils.EasingFunction dropInFunc2 = new EasingUtils.EasingFunction() {
        private float prevVal = 0f, nextVal = 0f;
        @Override public void update(float ease) {
          prevVal = nextVal; nextVal = ease;
        }
        @Override public void end() {
          opacity = 1.f;
          movesLayer.setAlpha(1.f);
          scoreLayer.setAlpha(1.f);
        }
        @Override public void paint(float alpha) {
          // The same value drives the background through the shared opacity field and the text
          // through layer alpha.
          opacity = nextVal*alpha + prevVal*(1f-alpha);
          movesLayer.setAlpha(opacity);
          scoreLayer.setAlpha(opacity);
        }
      };
      EasingUtils.addTimeoutFunc(0.f, 0.2f, EasingUtils.EasingCurve.LINEAR, dropInFunc2);
      // Teardown runs on its own timer and does not wait on the easing callbacks.
      TimerUtils.addTimeoutFunc(1.6f, new TimerUtils.TimerFunction() {
        @Override public void end() {
          destroy();
          onEnd();
        } 
      });
    }

    public void destroy() {
      // Nulling the field makes a second call do nothing.
      if (layer != null) {
        layer.destroy();
        layer = null;
      }
    }
    
    
  }
