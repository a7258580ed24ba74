// Stand-in for the JPush (极光推送) SDK's JPushInterface: the push service cannot be reached here, so
// this only does what lets the app's own code run. Written from this app's calls (jpush/SetAlias,
// CheckSuccessActivity, jpush/MessageReceiver).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Push service entry point. setAlias always reports success (code 0) to its
 * callback on the main thread, as the real service answers asynchronously.
 * deliverMessage stands for the push service delivering a custom message.
 */
public class JPushInterface {

    /** Broadcast action of a custom message that has arrived. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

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

    /**
     * Not called by the app: the push service's side. Delivers a custom message to the app as the SDK
     * does, as an ACTION_MESSAGE_RECEIVED broadcast to the app's receivers (category = the app's package)
     * carrying EXTRA_MESSAGE and EXTRA_EXTRA.
     */
    public static void deliverMessage(Context context, String message, String extras) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extras);
        context.sendBroadcast(intent);
    }
}
