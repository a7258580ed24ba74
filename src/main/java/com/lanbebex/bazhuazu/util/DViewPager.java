package com.lanbebex.bazhuazu.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手指左右滑动翻页的 ViewPager（setCanScroll(false) 后只能用代码或标签切换页面）。
 */
public class DViewPager extends ViewPager {

    private boolean canScroll = true;

    public DViewPager(Context context) {
        super(context);
    }

    public DViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 是否允许滑动翻页，默认允许 */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
