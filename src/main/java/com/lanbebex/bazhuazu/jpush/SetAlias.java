/*
 * Registers a JPush alias for the device and keeps retrying until the call succeeds. setAlias_
 * makes the first call; mAliasCallback logs the result code and, for any code but 0, shows a toast
 * and posts MSG_SET_ALIAS to mHandler with a delay; mHandler then calls setAlias again with the
 * same callback. The Handler binds to the Looper of the thread that builds the object, so it must
 * be created on a thread that has one.
 */
package com.lanbebex.bazhuazu.jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Set;

/**
 * 极光推送相关处理
 */

public class SetAlias {

    private Context context;
    private String alias;
    /**
     * The what value of the retry message; handleMessage acts only on this code.
     */
    private static final int MSG_SET_ALIAS = 1001;

    public SetAlias(Context ctx, String aliasName) {
        context = ctx;
        alias = aliasName;
    }

    public void setAlias_() {
        // Starts the first attempt; its result arrives in mAliasCallback.
        JPushInterface.setAlias(context, alias, mAliasCallback);
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success极光推送别名设置成功";
                    Log.i("测试极光登录", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试";
                    Log.i(ImageLoader.TAG, logs);
                    Toast.makeText(context,
                            "服务器异常，正在重试。。。", Toast.LENGTH_SHORT).show();
                    // 1000 * 60 is 60000 ms, one minute; the message carries the callback's alias
                    // as obj, but handleMessage reads the alias field instead.
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                            1000 * 60);
                    break;
                // Any other non-zero code takes the same toast-and-retry path, logged at error
                // level.
                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Toast.makeText(context,
                            "服务器异常", Toast.LENGTH_SHORT).show();
                    Log.e(ImageLoader.TAG, logs);
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                            1000 * 60);
            }
        }
    };

    /**
     * 延时重试设置别名
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAlias(context, alias, mAliasCallback);
                    break;
                default:
                    Log.i(ImageLoader.TAG, "Unhandled msg - " + msg.what);
                    break;
            }
        }
    };

}
