package com.zhy.autolayout.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AutoLayout library's AutoUtils, written from this app's calls (autoSize on
 * freshly inflated list rows). Fixed sizes are taken as px on a screen DESIGN_WIDTH px wide and
 * are scaled to the real screen width.
 */
public class AutoUtils {

    /** Width, in px, of the screen the layouts were designed for. */
    private static final int DESIGN_WIDTH = 720;

    /**
     * Scales the view's fixed layout width and height (match_parent and wrap_content stay as
     * they are). A view inflated without a parent has no layout params yet and is left alone.
     */
    public static void autoSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        if (params.width > 0) {
            params.width = params.width * screenWidth / DESIGN_WIDTH;
        }
        if (params.height > 0) {
            params.height = params.height * screenWidth / DESIGN_WIDTH;
        }
        view.setLayoutParams(params);
    }
}
