/*
 * Preference store for user data that passes its context and store name to BaseSharedPreference
 * and adds the key under which the user name is kept.
 */
package com.lanbebex.bazhuazu.bridge.cache.sharePref;

import android.content.Context;

import com.lanbebex.bazhuazu.util.cache.BaseSharedPreference;

/**
 * 本地缓存对象有 app的生命周期 可以长期保存
 */
public class EBSharedPrefUser extends BaseSharedPreference {

	public static final String USER_NAME = "user_name";// 用户名字


	public EBSharedPrefUser(Context context, String infoName) {
		super(context, infoName);
	}
}
