/*
 * Draws a bitmap that, once first shown, travels along a curve driven by a ValueAnimator. The
 * first onDraw places the image at (RADIUS, RADIUS) and starts the animation. From then on, each
 * animator update stores the new point in currentPoint and calls invalidate, so every later onDraw
 * paints the image at that point.
 */
package com.lanbebex.bazhuazu.ui.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lanbebex.bazhuazu.R;

/**
 * 贝塞尔曲线动画的view
 *
 */
public class BezierAnimView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static final float RADIUS = 50f;
    private Point currentPoint;
    private Bitmap bitmap;

    public BezierAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLUE);
        bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.gmkcj);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // currentPoint is assigned before startAnimation is called, so this branch and the
        // animation start run only on the first draw.
        if (currentPoint == null) {
            currentPoint = new Point(RADIUS, RADIUS);
            drawCircle(canvas);
            startAnimation();
        } else {
            drawCircle(canvas);
        }
    }

    private void drawCircle(Canvas canvas) {
        float x = currentPoint.getX();
        float y = currentPoint.getY();
        // The point is the bitmap's top-left corner, not its centre.
        canvas.drawBitmap(bitmap, x, y, mPaint);
    }

    public void startAnimation() {
        Point startPoint = new Point(RADIUS, 600);
        Point endPoint = new Point(900, 600);

        // Start, end and control coordinates are in pixels of this view; the animator asks
        // BezierEvaluator for each intermediate point, moving linearly in time over 1000 ms.
        Point controlPoint = new Point(300, 100);
        ValueAnimator valueAnimator =
                ValueAnimator.ofObject(new BezierEvaluator(controlPoint), startPoint, endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (Point) animation.getAnimatedValue();
                invalidate();
            }
        });

        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }
}
