/*
 * Exposes MD5 hashing through the bridge lifecycle interface; both lifecycle hooks are empty, so
 * no setup call is needed first, and get32MD5Str hands its string straight to SecurityUtils.
 */
package com.lanbebex.bazhuazu.bridge.security;

import android.content.Context;

import com.lanbebex.bazhuazu.bridge.BridgeLifeCycleListener;
import com.lanbebex.bazhuazu.util.security.SecurityUtils;

/**
 * 安全相关的操作
 *
 */
public class SecurityManager implements BridgeLifeCycleListener{

	@Override
	public void initOnApplicationCreate(Context context) {
	}

	@Override
	public void clearOnApplicationQuit() {
	}

	/**
	 * 对字串进行MD5加密得到32位的字符串
	 * 
	 * @param str
	 * @return
	 */
	public String get32MD5Str(String str) {
		return SecurityUtils.get32MD5Str(str);
	}

	
}
