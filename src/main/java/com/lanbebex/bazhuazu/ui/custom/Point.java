/*
 * Immutable pair of float coordinates. The evaluator creates a new one instead of changing an
 * existing one.
 */
package com.lanbebex.bazhuazu.ui.custom;

/**
 * 平面上的一个点，BezierAnimView 的动画值。
 */
public class Point {

    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
