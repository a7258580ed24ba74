package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the AutoLayout library's AutoRelativeLayout, written from this app's calls: the app
 * only declares, casts and inflates it, so it is a plain RelativeLayout.
 */
public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
