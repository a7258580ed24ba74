/*
 * Computes points along a quadratic Bezier curve for a property animation, returning a new
 * immutable Point for each fraction t.
 */
package com.lanbebex.bazhuazu.ui.custom;

import android.animation.TypeEvaluator;

/**
 * 二阶贝塞尔曲线估值器：起点和终点由动画给出，控制点由构造参数给出。
 * B(t) = (1 - t)² · P0 + 2t(1 - t) · C + t² · P1
 */
public class BezierEvaluator implements TypeEvaluator<Point> {

    private final Point controlPoint;

    public BezierEvaluator(Point controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public Point evaluate(float t, Point startValue, Point endValue) {
        float u = 1 - t;
        // Example: t = 0.5 gives weights 0.25, 0.5 and 0.25, so a curve from (0,0) via control
        // (100,0) to (100,100) yields (75,25).
        float x = u * u * startValue.getX() + 2 * t * u * controlPoint.getX() + t * t * endValue.getX();
        float y = u * u * startValue.getY() + 2 * t * u * controlPoint.getY() + t * t * endValue.getY();
        return new Point(x, y);
    }
}
