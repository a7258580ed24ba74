// Stand-in for the JPush (极光推送) SDK's JPushInterface: the push service cannot be reached here, so
// this only does what lets the app's own code run. Written from this app's calls (jpush/SetAlias,
// CheckSuccessActivity).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Push service entry point. setAlias always reports success (code 0) to its
 * callback on the main thread, as the real service answers asynchronously.
 */
public class JPushInterface {

    /** Intent extra holding a custom message's text. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    /** Intent extra holding a message's extra fields (JSON). */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private JPushInterface() {
    }

    /**
     * Binds this device to alias; the callback gets code 0 (success), the alias and no tags.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.gotResult(0, alias, null);
                }
            }
        });
    }
}
