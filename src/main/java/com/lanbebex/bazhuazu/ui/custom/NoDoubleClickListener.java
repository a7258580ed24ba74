/*
 * Click listener that passes a click on to onNoDoubleClick only when enough time has passed since
 * the last click it let through.
 */
package com.lanbebex.bazhuazu.ui.custom;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的点击监听：距离上一次有效点击不到 1 秒的点击被忽略，
 * 有效点击交给 onNoDoubleClick 处理。
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    /** 两次有效点击之间的最短间隔（毫秒） */
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    // 初值让第一次点击总能通过
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Ignored clicks leave lastClickTime unchanged. For clicks at 5000, 5600 and 6000 ms, the
        // first and third go through.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    /** 有效点击 */
    public abstract void onNoDoubleClick(View v);
}
