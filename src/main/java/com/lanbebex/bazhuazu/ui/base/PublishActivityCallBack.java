/*
 * Contract for screens that open other activities, with an optional Bundle of extras, and hand a
 * result Bundle back to their caller.
 */
package com.lanbebex.bazhuazu.ui.base;

import android.os.Bundle;

/**
 * 提出一些公共的方法
 */
public interface PublishActivityCallBack {

    public void openActivityForResult(Class<?> openClass, int requestCode, Bundle bundle);

    public void startActivity(Class<?> openClass, Bundle bundle);

    /**
     * 给从当前activity启动的另一个activity返回result
     * @param bundle:result数据
     */
    public void setResultOk(Bundle bundle);

}
