package com.lanbebex.bazhuazu.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 从屏幕底部弹出的整宽对话框（选择支付方式、选择卡片列表等）。
 */
public class DialogUtil {

    private DialogUtil() {
    }

    /**
     * 用 view 作内容，建好并显示对话框；点外面可关闭。返回的 Dialog 由调用方关闭。
     */
    public static Dialog toShowSeclectPayWayDialog(Activity activity, View view) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 透明背景去掉默认对话框的边距，内容贴着屏幕底部、左右铺满
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}
