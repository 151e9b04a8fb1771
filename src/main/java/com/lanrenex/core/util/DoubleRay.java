/*
 * A ray with two parallel copies offset by margin on each side: the right copy along (dir.y,
 * −dir.x), the left along the opposite direction.
 */
package com.lanrenex.core.util;

public class DoubleRay extends Ray2{

  private Ray2 rightRay, leftRay;

  public DoubleRay(float x, float y, float dx, float dy, float margin){
    super(x, y, dx, dy);
    rightRay = new Ray2(x + dir.y*margin, y - dir.x*margin, dx, dy);
    leftRay = new Ray2(x - dir.y*margin, y + dir.x*margin, dx, dy);
  }

  public Ray2 getRay(boolean isRight){
    return isRight ? rightRay : leftRay;
  }
}
