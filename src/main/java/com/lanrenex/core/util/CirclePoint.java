/*
 * Tracks a point on a circle of the given radius by its angle, with x = r·sin and y = r·cos, so
 * angle 0 lies at (0, r). Moves happen in two phases: moveNextBy fixes a target angle, and moveBy
 * places the current point at a step past the previous target. restoreToNext then snaps onto the
 * target, while restoreNext cancels it.
 */
package com.lanrenex.core.util;

public class CirclePoint {

  public Vec2 point;
  public float angle = 0;
  public float radius = 1;

  public float angleNext = 0;
  private float anglePrev = 0;
  public Vec2 pointNext = new Vec2(0,0);

  public CirclePoint(float angle, float radius) {
    this.angle = angle;
    this.angleNext = angle;
    this.anglePrev = angle;
    this.radius = radius;
    this.point = new Vec2((float) (radius * Math.sin(angle)),
      (float) (radius * Math.cos(angle)));
  point.cloneTo(pointNext);
  }

  /**
   * Gives the forward angle in radians from this target angle to cp's, not scaled by radius. For
   * example, 5.5 and 0.5 give 0.5 + 2π − 5.5 ≈ 1.28.
   */
  public float getNextArcLength(CirclePoint cp) {
    float a2 = (float) (cp.angleNext % (2 * Math.PI));
    float a1 = (float) (this.angleNext % (2 * Math.PI));
    if (a2 < a1) {
      a2 = (float) (a2 + 2 * Math.PI);
    }
    return a2 - a1;
  }

  public void moveNextBy(float step) {
    // The old target is kept so that moveBy can interpolate from it and restoreNext can return to
    // it.
    this.anglePrev = this.angleNext;
    this.angleNext = this.anglePrev + step;
    pointNext.x = (float) (this.radius * Math.sin(this.angleNext));
    pointNext.y = (float) (this.radius * Math.cos(this.angleNext));
  }

  public void moveBy(float step) {
    this.angle = this.anglePrev + step;
    this.point.x = (float) (this.radius * Math.sin(this.angle));
    this.point.y = (float) (this.radius * Math.cos(this.angle));
  }

  public void restoreToNext() {
    this.angle = this.angleNext;
    this.point.x = (float) (this.radius * Math.sin(this.angle));
    this.point.y = (float) (this.radius * Math.cos(this.angle));
  }

  public void restoreNext() {
    this.angleNext = this.anglePrev;
    pointNext.x = (float) (this.radius * Math.sin(this.angleNext));
    pointNext.y = (float) (this.radius * Math.cos(this.angleNext));
  }

}
