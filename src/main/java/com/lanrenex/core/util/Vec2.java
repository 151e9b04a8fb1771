/*
 * Mutable 2D float vector: sub, mul and clone return new vectors, while the Local methods and
 * cloneTo overwrite fields in place.
 */
package com.lanrenex.core.util;

public class Vec2 {
        
    public float x = 0;
    public float y = 0;
            
    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;            
    }
            
    public float cross(final Vec2 v) {
        return x * v.y - y * v.x;
    }
            
    /**
     * Cross product of (this minus v) with r, computed without allocating a difference vector.
     */
    public float subCross(final Vec2 v, final Vec2 r) {
        return (x - v.x) * r.y - (y - v.y) * r.x;
    }
    
    public Vec2 sub(final Vec2 v) {
        return new Vec2(x - v.x, y - v.y);
    }
    
    /**
     * Squared distance to v; no square root is taken.
     */
    public float subSqrtLength(final Vec2 v) {
        return (x - v.x) * (x - v.x) + (y - v.y) * (y - v.y);
    }
    
    /**
     * A zero-length vector divides zero by zero and leaves NaN in both fields.
     */
    public void normalizeLocal() {
        float l = (float) Math.sqrt(x * x + y * y);
        x = x / l;
        y = y / l;
    }
    
    public Vec2 clone() {
        return new Vec2(x, y);
    }
    
    public Vec2 mul(float f) {
        return new Vec2(x * f, y * f);
    }
    
    public void mulLocal(int f) {
        x = x * f;
        y = y * f;
    }
    
    public void cloneTo(Vec2 p) {
        p.x = x;
        p.y = y;
    }
};
