/*
 * Builds the dialog in code: a white, rounded, padded column holding the message above a
 * right-aligned button row, with the window widened to 85% of the screen width on start.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * Stand-in for the FlycoDialog library's MaterialDialog, written from this app's calls: a
 * rounded white dialog with a message and a right-aligned row of text buttons. The n-th button
 * calls the n-th listener given to setOnBtnClickL; the buttons do not close the dialog
 * themselves. Views are built in code.
 */
public class MaterialDialog extends Dialog {

    private final float mDensity;
    private final TextView mContentView;
    private final LinearLayout mButtonRow;
    private OnBtnClickL[] mListeners;

    public MaterialDialog(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(4));
        root.setBackground(background);
        root.setPadding(dp(24), dp(24), dp(16), dp(8));

        mContentView = new TextView(context);
        mContentView.setTextColor(0xFF333333);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.rightMargin = dp(8);
        root.addView(mContentView, contentParams);

        mButtonRow = new LinearLayout(context);
        mButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        mButtonRow.setGravity(Gravity.END);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = dp(16);
        root.addView(mButtonRow, rowParams);

        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Sets the message. */
    public MaterialDialog content(String content) {
        mContentView.setText(content);
        return this;
    }

    /** Sets the buttons, one per text, left to right. */
    public MaterialDialog btnText(String... texts) {
        mButtonRow.removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            TextView button = new TextView(getContext());
            button.setText(texts[i]);
            button.setTextColor(0xFF1E88E5);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setGravity(Gravity.CENTER);
            button.setMinWidth(dp(64));
            button.setPadding(dp(8), dp(10), dp(8), dp(10));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no null or length check here, so a click with no listener at its
                    // index throws, whereas FlycoDialog dismisses the dialog when a button has no
                    // listener.
                    mListeners[index].onBtnClick();
                }
            });
            mButtonRow.addView(button);
        }
        return this;
    }

    /** Sets the button listeners, in the order of the button texts. */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        mListeners = listeners;
    }

    @Override
    protected void onStart() {
        super.onStart();
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(float value) {
        return (int) (value * mDensity + 0.5f);
    }
}
