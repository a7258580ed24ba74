package com.lanbebex.bazhuazu.util.log;

import android.util.Log;

/**
 * 日志输出，DEBUG 为 false 时不输出。
 */
public class EBLog {

    /** 日志开关 */
    private static final boolean DEBUG = true;

    private static final String TAG = "bazhuazu";

    private EBLog() {
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            // Log.i 不接受 null 的内容
            Log.i(tag, String.valueOf(msg));
        }
    }
}
