package com.lanbebex.bazhuazu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的简单键值（登录信息 userId / token / userPhone 等），全部放在同一个 SharedPreferences 文件里。
 * 值都是字符串。
 */
public class SPUtils {

    /** 保存的文件名 */
    private static final String FILE_NAME = "bazhuazu_data";

    private SPUtils() {
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据（调用处保存的都是字符串）。
     */
    public static void setParam(Context context, String key, Object value) {
        getSp(context).edit().putString(key, (String) value).apply();
    }

    /**
     * 读取数据；没有保存过时返回默认值，所以结果不会是 null（保存 null 等于删除该键）。
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        return getSp(context).getString(key, (String) defaultObject);
    }

    /** 登录返回的 accessToken，未登录时为 "" */
    public static String getToken(Context context) {
        return (String) getParam(context, "token", "");
    }

    /** 登录用户的 userId，未登录或退出后为 "" */
    public static String getUserId(Context context) {
        return (String) getParam(context, "userId", "");
    }
}
