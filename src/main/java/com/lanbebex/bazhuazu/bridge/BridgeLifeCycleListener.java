package com.lanbebex.bazhuazu.bridge;

import android.content.Context;

/**
 * 封装 对象有 activity 生命周期相同的生命周期 对于第3方的有 activity 生命周期的对象可以使用该接口
 */
public interface BridgeLifeCycleListener {

	/**
	 *当app启动时候执行 用于初始化一些变量和对象
	 *
	 * @param context
	 *            可以使用 context 对象来进行一些操作 例如 sharedpreference 等等
	 */
	void initOnApplicationCreate(Context context);

	/**
	 *当app结束时候执行 用于清除一些变量和对象
	 */
	void clearOnApplicationQuit();

}
