// Stand-in for the Tencent MTA analytics SDK's StatService: analytics are not collected here, so
// every call does nothing. Written from this app's calls (WelcomeActivity).
package com.tencent.stat;

import android.content.Context;

/**
 * Analytics entry point; no-op.
 */
public class StatService {

    private StatService() {
    }

    /**
     * Starts analytics for appKey; does nothing and reports started.
     */
    public static boolean startStatService(Context context, String appKey, String sdkVersion)
            throws MtaSDkException {
        return true;
    }
}
