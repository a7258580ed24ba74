package com.allure.lbanners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the LMBanners banner view, written from this app's calls: the app only declares
 * fields of this type and calls no member, so it is a plain FrameLayout that layouts can hold.
 */
public class LMBanners extends FrameLayout {

    public LMBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
