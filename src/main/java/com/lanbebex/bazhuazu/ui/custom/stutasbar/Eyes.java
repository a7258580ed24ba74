/*
 * Static helpers that color the status bar through StatusBarUtil. For light colors they switch to
 * dark icons, or darken the color where dark icons are unavailable.
 */
package com.lanbebex.bazhuazu.ui.custom.stutasbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.view.View;

import com.jaeger.library.StatusBarUtil;

/**
 * 状态栏颜色工具。Android 5.0 以下系统不能给状态栏上色，这两个方法在那里什么也不做。
 */
public class Eyes {

    /** 把状态栏设成 statusColor */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        StatusBarUtil.setColor(activity, statusColor);
    }

    /**
     * 浅色状态栏：状态栏设成 color，图标和文字改为深色。
     * 6.0 以下不能把图标改深，白色图标在浅色上看不清，所以把颜色压暗一些再用。
     */
    public static void setStatusBarLightMode(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(activity, color);
            View decorView = activity.getWindow().getDecorView();
            // OR-ing the flag in keeps the other system UI flags already set on the decor view.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Example: white blended 30% toward black gives each channel 255 × 0.7, truncated to
            // 178, which is 0xB2.
            setStatusBarColor(activity, ColorUtils.blendARGB(color, Color.BLACK, 0.3f));
        }
    }
}
