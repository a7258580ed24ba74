// Stand-in for the JPush (极光推送) SDK's TagAliasCallback: written from this app's calls
// (jpush/SetAlias).
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of JPushInterface.setAlias. code 0 means success; any other code is an error.
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
