/*
 * ScrollView that forwards every change of scroll position to one optional listener, after the
 * platform has handled the change.
 */
package com.lanbebex.bazhuazu.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能把滚动位置的变化通知出去的 ScrollView（页面据此显示或隐藏悬浮标题栏）。
 */
public class ScrollViewD extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ScrollViewD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept. A new call replaces it, and null stops the notifications.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first so the view's own scroll handling is finished before the listener sees
        // the new position.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * 滚动监听：x、y 是新的滚动位置，oldx、oldy 是之前的位置。
     */
    public interface ScrollViewListener {
        void onScrollChanged(ScrollViewD scrollView, int x, int y, int oldx, int oldy);
    }
}
