/*
 * A global tween scheduler. addTimeoutFunc registers an eased callback over a window of the clock,
 * update advances the shared clock and feeds each active tween its eased progress, and paint
 * passes the frame alpha on. Start and end times are absolute values of the static clock in
 * milliseconds, because delay and duration are given in seconds and multiplied by 1000. A tween
 * leaves the list in one of three ways: with an end call once the clock passes its end time, with
 * an end call through remove, or silently through clear.
 */
package com.lanrenex.core.util;

import java.util.ArrayList;
import java.util.List;

public class EasingUtils {

  // 실행중인 모든 트윈들

  public static List<EaseTimeout> timeouts;

  /**
   * Holds the sum of update deltas since the list last went empty. addTimeoutFunc resets it to 0
   * when nothing is scheduled.
   */
  private static float clock;

  static {
    timeouts = new ArrayList<EaseTimeout>(0);
    clock = 0;
  }

  // 이징 함수들
  static float easeInElastic_helper(float t, float b, float c, float d, float a,
    float p) {
    // b is the start value, c the change, d the duration, a the amplitude and p the period. The
    // swing grows as 2^(10(t/d − 1)) toward the end.
    float s;
    float t_adj;

    if (t == 0){
      return b;
    } else if ( (t_adj = t / d) == 1){
      return b + c;
    }

    else {
      if (a < Math.abs(c)) {
        a = c;
        s = p / 4;
      }

      else {
        s = (float) (p / (2 * Math.PI) * Math.asin(c / a));
      }

      t_adj -= 1;

      return b
      - (a * (float) Math.pow(2, 10 * (t_adj))
        * (float) Math.sin(
          ((t_adj) * d - s) * (2 * Math.PI) / p));
    }
  }

  static float easeOutElastic_helper(float t, float b, float c, float d, float a,
    float p) {
    float s;

    // Here t is already normalized to 0..1. The endpoints return 0 and c exactly, and between them
    // the swing shrinks as 2^(−10t) around c.
    if (t == 0){
      return 0;
    } else if (t == 1){
      return c;
    }

    else {
      if (a < c) {
        a = c;
        s = p / 4;
      }

      else {
        s = (float) (p / (2 * Math.PI) * Math.asin(c / a));
      }

      return (a * (float) Math.pow(2, -10 * t) * (float) Math.sin((t - s) * (2 * Math.PI) / p) + c);
    }
  }

  static float easeOutInElastic(float t, float a, float p) {
    if (t < .5) {
      return easeOutElastic_helper(t * 2, 0, .5f, 1, a, p);
    }
    else {
      return easeInElastic_helper(t * 2 - 1, .5f, .5f, 1, a, p);
    }
  }

  static float easeOutBounce_helper(float t, float b, float c, float a) {
    if (t == 1)
      return 1;
    // Four parabolic arcs split at 1/2.75, 2/2.75 and 2.5/2.75. The first arc climbs from b to b +
    // c, and a scales how deep each later dip falls below b + c. With a = .3 at t = 1.5/2.75, the
    // value is 1 − .3·.25 = .925.
    if (t < (1 / 2.75)) {
      return (c * (float) (7.5625 * t * t)) + b;
    }
    else if (t < (2 / 2.75)) {
      return -a * (1f - ((t -= (float) (1.5 / 2.75))
            * t * (7.5625f) + .75f)) + b
        + c;
    }
    else if (t < (2.5 / 2.75)) {
      return -a * (1f - (7.5625f * (t
              -= (float) (2.25 / 2.75)) * t + .9375f))
        + b + c;
    }
    else {
      return -a * (1f - (7.5625f * (t
              -= (float) (2.625 / 2.75)) * t + .984375f))
        + b + c;
    }
  }

  static float easeOutBounce(float t, float a) {
    return easeOutBounce_helper(t, 0, 1, a);
  }

  static float easeInBounce(float t, float a) {
    // Mirrors the out curve in both time and value, so the bounces come at the start.
    return 1 - easeOutBounce_helper(1f - t, 0, 1, a);
  }

  static float easeInOutBounce(float t, float a) {
    if (t < .5)
      return easeInBounce(t * 2, a) / 2;
    if (t == 1)
      return 1;

    return easeOutBounce(t * 2 - 1, a) / 2 + .5f;
  }

  // 이징 타입
  public enum EasingCurve {
    LINEAR,
    EASE_IN,
    EASE_OUT_ELASTIC,
    EASE_OUT_ELASTIC_V2,
    EASE_OUT,
    EASE_IN_OUT,
    EASE_OUT_BOUNCE,
    EASE_IN_BOUNCE
  }

  // 이징 콜백 함수들
  public interface EasingFunction {
    /**
     * update gets the eased progress on each clock tick, paint gets the frame alpha on each
     * render, and end runs once, when the tween is removed.
     */
    public void update(float ease);

    public void paint(float alpha);

    public void end();
  }

  // 이징 유한 자료형
  abstract public class EaseTimeout {
    /**
     * start and timeout are absolute clock times in milliseconds, and time is the clock at the
     * last update.
     */
    private float start,time;
    float timeout;
    public float progress;

    EasingFunction tf;

    public EaseTimeout(float start, float timeout, EasingFunction tf) {
      progress = 0f;

      this.tf = tf;
      this.timeout = timeout;
      this.start = start;
    }

    public abstract float ease(float t);

    public void speedUp(float factor){
      // Rescales the remaining and elapsed spans around the last update time, which leaves
      // progress unchanged. For example, start 0, end 1000, time 400 and factor .5 become start
      // 200 and end 700, still at progress .4.
      timeout = (timeout-time)*factor + time;
      start = time - (time-start)*factor;
    }

    public void update(float time) {
      // Before start, neither update nor paint reaches the callback, so the delay leaves the
      // target untouched.
      if (time < start) return;
      this.time = time;
      progress = (time-start)/(timeout-start);
      tf.update(ease(progress));
    }

    public void paint(float alpha, float time) {
      if (time < start) return;
      tf.paint(alpha);
    }
  }

  // public 이징 타임아웃 함수 추가
  public static EaseTimeout addTimeoutFunc(float delay, float sec,
    EasingCurve curve, EasingFunction tf) {

    if (timeouts.size() == 0){
      clock = 0;
    }

    // EaseTimeout and its subclasses are inner classes, so an enclosing instance is needed to
    // construct them.
    EasingUtils self = new EasingUtils();

    switch (curve) {
      case LINEAR:
        // For example, clock 500, delay .2 and sec .1 give start 700 and end 800. At clock 750,
        // progress is .5.
        timeouts.add(self.new EaseLinear(clock
            + delay*1000f, clock + (sec+delay)*1000f, tf));
        break;
      case EASE_IN:
        timeouts.add(self.new EaseIn(clock
            + delay*1000f, clock + (sec+delay)*1000f, tf));
        break;
      case EASE_OUT_ELASTIC:
        timeouts.add(self.new EaseOutElastic(clock
            + delay*1000f, clock + (sec+delay)*1000f, tf));
        break;
      case EASE_OUT_ELASTIC_V2:
        timeouts.add(self.new EaseOutElastic_v2(clock
            + delay*1000f, clock + (sec+delay)*1000f, tf));
        break;
      case EASE_OUT:
        timeouts.add(self.new EaseOut(clock
            + delay*1000f, clock + (sec+delay)*1000f, tf));
        break;
      case EASE_IN_OUT:
        timeouts.add(self.new EaseInOut(clock
            + delay*1000f, clock + (sec+delay)*1000f, tf));
        break;
      case EASE_OUT_BOUNCE:
        timeouts.add(self.new EaseOutBounce(clock
            + delay*1000f, clock + (sec+delay)*1000f, tf));
        break;
      case EASE_IN_BOUNCE:
        timeouts.add(self.new EaseInBounce(clock
            + delay*1000f, clock + (sec+delay)*1000f, tf));
        break;
      default:
        timeouts.add(self.new EaseLinear(clock
            + delay*1000f, clock + (sec+delay)*1000f, tf));
        break;
    }
    return timeouts.get(timeouts.size() - 1);
  }

  // 업데이트 함수
  public static void update(float delta) {
    clock += delta;

    for (int i = 0; i < timeouts.size(); i++) {
      // update drops a tween only after the clock is past its end, so a tick landing exactly on
      // the end still updates it. A tick that jumps past the end calls end without a final update
      // at progress 1.
      if (timeouts.get(i).timeout < clock) {
        EaseTimeout t = timeouts.remove(i);
        t.tf.end();
        // Steps back so the element that shifted into slot i is not skipped.
        i--;
      }
      else {
        timeouts.get(i).update(clock);
      }
    }
  }

  // 모든 트윈을 지우는 함수
  public static void clear(){
    // Drops every tween without calling end.
    timeouts.clear();
  }

  // paint 함수
  public static void paint(float alpha){
    for (int i = 0; i < timeouts.size(); i++) {
      timeouts.get(i).paint(alpha,clock);
    }
  }

  // 트윈 지우는 함수
  public static void remove(EaseTimeout timeout){
    for(int i=0; i<timeouts.size(); i++){
      // Matches by identity and ends only the first match. A tween that has already finished is no
      // longer in the list, so nothing happens.
      if(timeouts.get(i) == timeout){
        timeouts.remove(i).tf.end();
        break;
      }
    }
  }

  // 이징 자료형
  private class EaseLinear extends EaseTimeout {

    public EaseLinear(float start, float timeout, EasingFunction tf) {
      super(start, timeout, tf);
    }

    @Override
    public float ease(float p) {
      return p;
    }
  }

  private class EaseIn extends EaseTimeout {

    public EaseIn(float start, float timeout, EasingFunction tf) {
      super(start, timeout, tf);
    }

    @Override
    public float ease(float p) {
      return (float) Math.pow(p, 1.7f);
    }
  }

  private class EaseOutElastic extends EaseTimeout {

    public EaseOutElastic(float start, float timeout, EasingFunction tf) {
      super(start, timeout, tf);
    }

    @Override
    public float ease(float p) {
      return easeOutElastic_helper(p, 0, 1, 1, .8f, .3f);
    }
  }

  private class EaseOutElastic_v2 extends EaseTimeout {

    public EaseOutElastic_v2(float start, float timeout, EasingFunction tf) {
      super(start, timeout, tf);
    }

    @Override
    public float ease(float p) {
      return easeOutElastic_helper(p, 0, 1, 1, 1.3f, .2f);
    }
  }

  private class EaseOut extends EaseTimeout {

    public EaseOut(float start, float timeout, EasingFunction tf) {
      super(start, timeout, tf);
    }

    @Override
    public float ease(float p) {
      return (float) Math.pow(p, .48f);
    }
  }

  private class EaseInOut extends EaseTimeout {

    public EaseInOut(float start, float timeout, EasingFunction tf) {
      super(start, timeout, tf);
    }

    @Override
    public float ease(float p) {
      return easeOutBounce_helper(p, 0, 1, .1f);
    }
  }

  private class EaseOutBounce extends EaseTimeout {

    public EaseOutBounce(float start, float timeout, EasingFunction tf) {
      super(start, timeout, tf);
    }

    @Override
    public float ease(float p) {
      return easeOutBounce_helper(p, 0,1, .3f);
    }
  }

  private class EaseInBounce extends EaseTimeout {

    public EaseInBounce(float start, float timeout, EasingFunction tf) {
      super(start, timeout, tf);
    }

    @Override
    public float ease(float p) {
      return easeInBounce(p, .3f);
    }
  }
}
