/*
 * Contract for view-only helpers a screen provides: showing or hiding the soft keyboard, a
 * progress dialog and toast messages.
 */
package com.lanbebex.bazhuazu.ui.base;

import android.view.View;

/**
 * 接口：负责该层内都是对视图的改变且视图相同
 *
 */
public interface PresentationLayerFunc {

    /**
     * 显示软键盘
     */
    void showSoftKeyboard(View view);

    /**
     * 隐藏软键盘
     */
    void hideSoftKeyboard();

    public void showProgressDialog();

    public void hideProgressDialog();

    /**
     * 显示Toast
     * @param message:Toast内容
     */
    public void showToast(String message);
}
