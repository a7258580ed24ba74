package com.lanbebex.bazhuazu.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像、商户图标）：图片只画在内容区内切的圆里，圆外透明。
 * 布局里没写 android:scaleType 时按 centerCrop 填满圆。
 * 图片先画到一层，再只留下圆形遮罩覆盖的部分，所以任何 Drawable（含 Glide 的渐显动画）都能正常显示。
 */
public class CircleImageView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;

        // 外层画圆形遮罩，内层画图片；内层以 SRC_IN 合回外层时只留下圆内的部分
        int count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawCircle(cx, cy, radius, maskPaint);
        canvas.saveLayer(0, 0, width, height, imagePaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
