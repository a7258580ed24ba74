package com.flyco.dialog.listener;

/**
 * Stand-in for the FlycoDialog library's OnBtnClickL, written from this app's calls: the
 * listener of one dialog button.
 */
public interface OnBtnClickL {

    void onBtnClick();
}
