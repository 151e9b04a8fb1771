/*
 * Models one rectangle of a grid puzzle whose corners are the points of two intersections, each
 * with a current and a tentative "next" position. paintShadow interpolates the frame geometry
 * between the saved previous corners and the current ones and stores it in x, y, w, h. paint,
 * paintMovables and getCenter only read those fields, so paintShadow must run first each frame.
 * moveRays steps each attached ray one grid step on its next position, keeps only steps that leave
 * every rect valid, then eases the kept rays there and commits the state through the game.
 */
package com.lanrenex.core.game.entities;

import com.lanrenex.core.View;
import com.lanrenex.core.game.RectGame;
import com.lanrenex.core.util.EasingUtils;
import com.lanrenex.core.util.Intersection;
import com.lanrenex.core.util.Ray2;
import com.lanrenex.core.util.Rect;
import com.lanrenex.core.util.Resources;
import com.lanrenex.core.util.SoundLoader;
import com.lanrenex.core.util.Vec2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import playn.core.InternalTransform;
import playn.core.PlayN;
import playn.core.Surface;

public class RectEntity extends Entity {

  /**
   * These hold the intersections' own point objects, not copies, so moving an intersection moves
   * this rect's corners with it.
   */
  private Vec2 topLeft;
  private Vec2 bottomRight;
  private Vec2 topLeftNext;
  private Vec2 bottomRightNext;

  /**
   * Rays on this rect's edges that can be moved, each with its step direction; filled by
   * addMovableRay.
   */
  private List<Movable> movableRays = new ArrayList<Movable>(0);

  private RectGame game;

  /**
   * Corner snapshot taken by saveState; the paint methods blend from it towards the current
   * corners.
   */
  private Vec2 topLeftPrev  = new Vec2(0, 0);
  private Vec2 bottomRightPrev = new Vec2(0, 0);

  private float margin;
  private float marginTwo;

  /**
   * Interpolated geometry for the current frame, written only in paintShadow.
   */
  private float x, y, w, h;

  /**
   * A movable edge ray. id picks the edge (0 top, 1 right, 2 bottom, 3 left); a positive flag
   * gives a white marker at angle 0, otherwise a black one turned by pi, so it points the other
   * way.
   */
  private class Movable {
    public Ray2 ray;
    public int id;
    public int color;
    public float dir = 0;
    public float angle = 0;

    public Movable (Ray2 ray, float dir, int id, int positive) {
      this.ray = ray;
      this.dir = dir;
      this.id = id;
      if (positive > 0) {
        color = 0xFFFFFFFF;
        angle = 0;
      } else {
        color = 0xFF000000;
        angle = (float) Math.PI;
      }
    }
  }

  /**
   * saveState makes the previous corners equal the current ones, so the first interpolated frame
   * starts at the rect's real position.
   */
  public RectEntity(RectGame game, Intersection topLeftIntersection, Intersection bottomRightIntersection) {
    this.game = game;
    this.topLeft = topLeftIntersection.point;
    this.bottomRight = bottomRightIntersection.point;
    this.topLeftNext = topLeftIntersection.pointNext;
    this.bottomRightNext = bottomRightIntersection.pointNext;

    saveState();
  }

  public void init() {
    // Markers sit margin + marginTwo, three margins, inside their edge; a rectMargin of 4.3 rounds
    // to 4, which places them 12 inward.
    margin = Math.round(game.rectMargin);
    marginTwo = margin * 2;

    perfectState = false;
    stateChanged = false;
  }

  public Rect getBoundingRect() {
    return new Rect(
      topLeft.x,
      topLeft.y,
      bottomRight.x - topLeft.x,
      bottomRight.y - topLeft.y
    );
  }

  /**
   * Strict comparisons, so a point exactly on an edge is outside.
   */
  public boolean contains(float x, float y) {
    return (x > topLeft.x && x < bottomRight.x && y > topLeft.y && y < bottomRight.y);
  }

  public void paintShadow(Surface surface, float alpha) {
    if (show) {
      // Linear blend: with alpha 0.25, previous x 100 and current x 120, x is 100·0.75 + 120·0.25
      // = 105.
      x = topLeft.x * alpha + topLeftPrev.x * (1 - alpha);
      y = topLeft.y * alpha + topLeftPrev.y * (1 - alpha);
      w = (bottomRight.x - topLeft.x) * alpha + (bottomRightPrev.x - topLeftPrev.x) * (1 - alpha);
      h = (bottomRight.y - topLeft.y) * alpha + (bottomRightPrev.y - topLeftPrev.y) * (1 - alpha);

      surface.save();
        // Translating to the center, scaling, then translating back scales the rect about its own
        // center; transVec adds an extra offset.
        surface.translate(x + w / 2 + transVec.x, y + h / 2 + transVec.y);
        surface.scale(scale, scale);

        surface.save();
          surface.translate(- (x + w / 2) , - (y + h / 2));

          surface.setFillColor(0x33000000);
          // The shadow is the same rect shifted shadowMargin left and down.
          surface.fillRect(x - shadowMargin, y + shadowMargin, w, h);
        surface.restore();
      surface.restore();
    }
  }

  public void paint(Surface surface, float alpha) {
    if (show) {
      surface.save();
        surface.translate(x + w / 2 + transVec.x, y + h / 2 + transVec.y);
        surface.scale(scale, scale);

        surface.save();
          surface.translate(- (x + w / 2) , - (y + h / 2));

          // A perfect rect gets its solid fill plus a stripe pattern tinted with hColorAlpha laid
          // over it.
          if (perfectState) {

            surface.setFillColor(activeColor);
            surface.setTint(0xFFFFFFFF);

            surface.fillRect(x, y, w, h);
            surface.setFillPattern(Resources.stripePattern);
            surface.setTint(hColorAlpha);
            surface.fillRect(x, y, w, h);

          } else {
            surface.setFillColor(activeColor);
            surface.setTint(0xFFFFFFFF);
            surface.fillRect(x, y, w, h);
          }

        surface.restore();
      surface.restore();
    }
  }

  InternalTransform ts0 = PlayN.graphics().ctx().createTransform();
  InternalTransform ts1 = PlayN.graphics().ctx().createTransform();

  InternalTransform ts2 = PlayN.graphics().ctx().createTransform();
  InternalTransform ts3 = PlayN.graphics().ctx().createTransform();

  InternalTransform ts4 = PlayN.graphics().ctx().createTransform();
  InternalTransform ts5 = PlayN.graphics().ctx().createTransform();
  InternalTransform ts6 = PlayN.graphics().ctx().createTransform();

  public void paintMovables(Surface surface, float alpha) {
    if (show) {
      surface.save();
        surface.translate(x + w / 2 + transVec.x, y + h / 2 + transVec.y);
        surface.scale(scale, scale);

        surface.save();
          surface.translate(- (x + w / 2) , - (y + h / 2));

          float angle = 0;

          for (Movable m : movableRays) {
            surface.save();

            surface.setTint(m.color);

            // place the side marker at the middle of the matching edge
            switch (m.id) {
              case 0:
                angle = 0;
                surface.translate(x + w / 2, y + marginTwo  + margin);
                break;
              case 1:
                angle = (float) Math.PI / 2;
                surface.translate(x + w - marginTwo - margin, y + h / 2);
                break;
              case 2:
                angle = (float) Math.PI;
                surface.translate(x + w / 2, y + h - marginTwo - margin);
                break;
              case 3:
                angle = (float) - Math.PI / 2;
                surface.translate(x + marginTwo + margin, y + h / 2);
                break;
            }

            surface.save();
              // The marker's rotation is its own base angle (0 or pi) plus the edge angle chosen
              // above.
              surface.rotate(m.angle + angle);
              surface.save();
                surface.scale(movableScale, movableScale);
                surface.drawImageCentered(Resources.sideImage, 0, 0);
              surface.restore();
            surface.restore();

            surface.restore();
          }

        surface.restore();
      surface.restore();
    }
  }

  /**
   * Valid only when both next width and height round to at least rectStep; with rectStep 40, a
   * width of 39.6 rounds to 40 and passes, 39.4 rounds to 39 and fails. The invalid flag stays set
   * until saveState clears it.
   */
  public boolean isValid() {
    boolean valid = (Math.round(bottomRightNext.x - topLeftNext.x) < Math.round(game.rectStep) || Math.round(bottomRightNext.y - topLeftNext.y) < Math.round(game.rectStep));
    valid = !valid;
    invalid |= !valid;

    return valid;
  }

  public boolean isPerfect() {

    boolean prevState = perfectState;

    // Both next sides must round to rectSize exactly.
    perfectState = Math.round(bottomRightNext.x - topLeftNext.x) == Math.round(game.rectSize) && Math.round(bottomRightNext.y - topLeftNext.y) == Math.round(game.rectSize);

    boolean wasNotPerfect = ! prevState;
    // True only on the change from not perfect to perfect, not while the rect stays perfect.
    stateChanged = perfectState & wasNotPerfect;


    return perfectState;
  }

  public void saveState() {
    invalid = false;
    this.topLeft.cloneTo(topLeftPrev);
    this.bottomRight.cloneTo(bottomRightPrev);
  }

  private String getAreaIndex(float max) {

    float area = (bottomRightNext.x - topLeftNext.x) * (bottomRightNext.y - topLeftNext.y);
    // Maps the next area to max - (area/size² − 1)/2·max, so larger areas give smaller numbers:
    // with max 4, an area of size² gives 4, 2·size² gives 2 and 3·size² gives 0; the result is
    // then clamped to 0..max.
    int index = (int) (max - (area / (game.rectSize * game.rectSize) - 1) / 2 * max);

    if (index > max) {
      return "" + (int) max;

    } else if (index < 0) {
      return "0";
    } else {
      return  "" + index;
    }
  }

  public void addMovableRay(Ray2 ray, float step, int id, int positive) {
    // A zero step could never move the ray, so it is not stored.
    if (step != 0)
      movableRays.add(new Movable(ray, step, id, positive));
  }

  /**
   * Returns true when at least one ray moved; clears running animations and highlights and resets
   * all rays to their next positions first.
   */
  public boolean moveRays(boolean instant) {

    boolean moved = false;

    game.clearAnimations();
    for (RectEntity rect : game.rects) {
      rect.resetHighColor();
    }
    game.restoreRaysToNext();


    List<Movable> raysToAnimate = new ArrayList<Movable>(0);

    for (Movable m : movableRays) {
      // The step is tried on the next position only; a step that makes any rect invalid is undone.
      m.ray.moveNextBy(m.dir * game.rectStep);

      if (!game.rectsValid()) {
        m.ray.restoreNext();
      } else {
        raysToAnimate.add(m);
      }
      // Next intersections are recomputed after each ray, so later rays are checked against steps
      // already kept.
      game.updateNextIntersections();
    }

    // Nothing could move: show the offending rect, commit the current layout and play the blocked
    // sound.
    if (raysToAnimate.isEmpty()) {

      game.showLastInvalid();
      game.updateIntersections();
      game.saveRectsState();

      if (!instant) SoundLoader.soundPlay("stopper", false);

    } else {

      // The pop sound's name carries the 0–4 area index of this rect.
      if (!instant) SoundLoader.soundPlay("pop" + getAreaIndex(4), false);

      if (game.isPerfect()) {

        game.preFinished();
        endLevelAnimation(raysToAnimate, instant);

      } else {

        endMoveAnimation(raysToAnimate, instant);

      }

      moved = true;

    }

    return moved;
  }

  private EasingUtils.EaseTimeout animation;

  /**
   * Eases the kept rays for 1.2 s, or at once when instant, then snaps them to their next
   * positions, commits and loads the next level.
   */
  private void endLevelAnimation(final List<Movable> raysToAnimate, boolean instant) {

    game.fadeInPerfectEntities(instant);

    animation = EasingUtils.addTimeoutFunc(0, instant ? 0 : 1.2f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC_V2, new EasingUtils.EasingFunction() {

      boolean particlesDropped = false;

      @Override
      public void end() {

        for (Movable m : raysToAnimate) {
          m.ray.restoreToNext();
        }

        game.updateIntersections();
        game.saveRectsState();

        game.loadNextLevel();
      }

      @Override
      public void update(float ease) {
        for (Movable m : raysToAnimate) {
          m.ray.moveBy(m.dir * game.rectStep * ease);
        }
        game.saveRectsState();
        game.updateIntersections();
        // Particles drop once, when the timeout's progress passes 0.4; the flag keeps them from
        // dropping again.
        if (!particlesDropped && animation.progress > 0.4f) {
          particlesDropped = true;
          dropParticles();
        }
      }

      @Override
      public void paint(float alpha) {}
    });
  }


  /**
   * Same as the level-end animation but over 0.6 s and with no level change; the flag limits
   * particles to one drop once ease passes 0.7.
   */
  private void endMoveAnimation(final List<Movable> raysToAnimate, boolean instant) {

    game.fadeInPerfectEntities(instant);

    EasingUtils.addTimeoutFunc(0, instant ? 0 : 0.6f, EasingUtils.EasingCurve.EASE_OUT_ELASTIC, new EasingUtils.EasingFunction() {

      boolean particlesDropped = false;

      @Override
      public void end() {
        for (Movable m : raysToAnimate) {
          m.ray.restoreToNext();
        }
        game.updateIntersections();
        game.saveRectsState();
      }

      @Override
      public void update(float ease) {
        for (Movable m : raysToAnimate) {
          m.ray.moveBy(m.dir * game.rectStep * ease);
        }
        game.saveRectsState();
        game.updateIntersections();
        if (!particlesDropped && ease > 0.7f) {
          particlesDropped = true;
          dropParticles();
        }
      }

      @Override
      public void paint(float alpha) {}
    });
  }

  /**
   * A new Random with the same seed is built for each movable, so every one gets the same count of
   * 0–6 tries; only next positions change, and a step is kept only if all rects stay valid.
   */
  public void moveRaysRandom(final long seed) {
    for (Movable m : movableRays) {
      int moves = new Random(seed).nextInt(7);
      for (int i = 0; i < moves; i++) {
        m.ray.moveNextBy(m.dir * game.rectStep);
        if (!game.rectsValid()) {
          m.ray.restoreNext();
        }
      }
    }
  }

  @Override
  protected Vec2 getDropInVector() {
    // The rect drops in from one screen height above its place.
    return new Vec2(0, - PlayN.graphics().height());
  }

  @Override
  protected Vec2 getCenter() {
    return new Vec2(x + w / 2, y + h / 2);
  }

  @Override
  protected Rect getParticleRect() {
    float nw = bottomRightNext.x - topLeftNext.x;
    float nh = bottomRightNext.y - topLeftNext.y;

    // A strip half a unit high along the bottom of the next rect, starting at its horizontal
    // center; for a next rect at x 100 with width 200 and a unit of 40, it starts at x 200 and is
    // 180 wide and 20 high.
    return new Rect(
      topLeftNext.x + nw / 2,
      topLeftNext.y + nh - View.getUnit() * 0.5f,
      nw - View.getUnit() * 0.5f,
      View.getUnit() * 0.5f
    );
  }
}
