/*
 * Draws a FrameLayout's normal background and children into an offscreen layer, then erases
 * circles centered on its left and right edges, so everything shows half-round notches.
 */
package com.lanbebex.bazhuazu.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 优惠券的一块（券面左半或右半）：左右两条竖边上等距挖出半圆缺口，背景色（setBackgroundColor）和子控件都按缺口镂空。
 * 两块并排时，中间的缺口拼成一列圆孔，像券的撕口。
 */
public class CouponView extends FrameLayout {

    /** 缺口半径（dp） */
    private static final float NOTCH_RADIUS_DP = 4;
    /** 相邻缺口之间的间距（dp） */
    private static final float NOTCH_GAP_DP = 4;

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = NOTCH_RADIUS_DP * density;
        gap = NOTCH_GAP_DP * density;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // ViewGroups skip draw by default when they have no background. Clearing that flag makes
        // the notches get cut in that case too.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The CLEAR circles erase only inside this layer, so the window beneath shows through the
        // notches.
        int count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        // 放得下的缺口个数，整列在竖边上居中
        int notches = (int) ((height - gap) / (2 * radius + gap));
        float used = notches * 2 * radius + (notches - 1) * gap;
        float cy = (height - used) / 2 + radius;
        for (int i = 0; i < notches; i++) {
            canvas.drawCircle(0, cy, radius, clearPaint);
            canvas.drawCircle(width, cy, radius, clearPaint);
            cy += 2 * radius + gap;
        }
        canvas.restoreToCount(count);
    }
}
