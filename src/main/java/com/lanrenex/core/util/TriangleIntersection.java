/*
 * Holds two Intersection results in public, mutable fields i1 and i2.
 */
package com.lanrenex.core.util;

public class TriangleIntersection {
    public Intersection i1;
    public Intersection i2;

    public TriangleIntersection(Intersection i1, Intersection i2) {
        this.i1 = i1;
        this.i2 = i2;
    }
}
