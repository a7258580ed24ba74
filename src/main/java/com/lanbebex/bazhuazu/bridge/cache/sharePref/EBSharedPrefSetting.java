/*
 * Preference store for app settings: it passes the context and store name to BaseSharedPreference
 * and adds the key names for the sound and vibration reminder switches.
 */
package com.lanbebex.bazhuazu.bridge.cache.sharePref;

import android.content.Context;

import com.lanbebex.bazhuazu.util.cache.BaseSharedPreference;

/**
 * 本地缓存对象有 app的生命周期 可以长期保存
 */
public class EBSharedPrefSetting extends BaseSharedPreference {

	public static final String SOUND_REMINDER = "sound_reminder";// 声音 开启或者关闭提醒
	public static final String VIBRATION_REMINDER = "vibration_reminder";// 振动 开启或者关闭提醒

	public EBSharedPrefSetting(Context context, String infoName) {
		super(context, infoName);
	}
}
