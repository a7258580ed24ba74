package com.lanbebex.bazhuazu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短提示。可以在任何线程调用：不在主线程时转到主线程显示（网络回调线程里也会调用）。空文字不显示。
 */
public class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void makeText(Context context, final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
