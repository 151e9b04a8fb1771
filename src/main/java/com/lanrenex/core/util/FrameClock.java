package com.lanrenex.core.util;

import playn.core.util.Clock;

/** A clock synchronized with the update and paint events. */
public class FrameClock implements Clock {

  /** The current time, set on each update and paint tick. */
  private float current = 0;

  /** Timestamp the previous paint tick. */
  private float paintTime;

  /** Difference between the current paint frame and the previous. */
  private float paintDelta;

  /** The total milliseconds elapsed. */
  private int elapsed = 0;

  private float alpha = 1;

  private final float updateRate;

  public FrameClock (int updateRate) {
    this.updateRate = updateRate;
  }

  @Override public float time  () { return current; }
  @Override public float dt    () { return paintDelta; }
  @Override public float alpha () { return alpha; }

  public void update (int delta) {
    // delta is integer ms. current snaps back to the last update time until the next paint.
    elapsed += delta;
    current = elapsed;
  }

  public void paint (float alpha) {
    // Paint time runs alpha of one update step past elapsed. For example, elapsed 1000, rate 33
    // and alpha 0.5 give 1016.5. dt is the gap between consecutive paints.
    float newCurrent = elapsed + updateRate * alpha;
    paintDelta = newCurrent - paintTime;
    paintTime = newCurrent;
    current = newCurrent;
    this.alpha = alpha;
  }
}
