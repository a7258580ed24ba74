package com.lanbebex.bazhuazu.ui.base;

/**
 * 接口：创建activity和fragment需要实现的方法
 */
public interface CreateInit {

    /**
     *  初始化Header
     */
    public void setHeader();

    /**
     * 初始化控件
     */
    public void initViews();

    /**
     * 初始化监听器
     */
    public void initListeners();

    /**
     * 初始化数据
     */
    public void initData();

}
