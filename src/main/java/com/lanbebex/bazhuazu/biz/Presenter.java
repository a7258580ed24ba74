package com.lanbebex.bazhuazu.biz;

/**
 * 基类
 *
 */
public interface Presenter<V> {

    /**
     * 获取Presenter的名字
     * @return
     */
    public String getName();

    /**
     * 绑定View
     * @param view
     */
    void attachView(V view);

    /**
     * Counterpart of attachView; takes the same view instance that was attached.
     */
    void detachView(V view);
}
