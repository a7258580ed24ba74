package com.lanbebex.bazhuazu.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以名字 infoName 保存的一个 SharedPreferences 文件；子类声明自己的键。
 */
public class BaseSharedPreference {

    protected final SharedPreferences sharedPreferences;

    public BaseSharedPreference(Context context, String infoName) {
        sharedPreferences = context.getSharedPreferences(infoName, Context.MODE_PRIVATE);
    }
}
