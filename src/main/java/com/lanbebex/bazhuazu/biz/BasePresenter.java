/*
 * Gives presenters a view slot, filled by attachView and emptied by detachView, and a name taken
 * from the runtime class.
 */
package com.lanbebex.bazhuazu.biz;

/**
 * Presenter基类：持有当前绑定的View（attachView 设置，detachView 清空）。
 */
public class BasePresenter<V extends IMvpView> implements Presenter<V> {

    /**
     * 当前绑定的View，detachView 之后为 null
     */
    protected V mvpView;

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void attachView(V view) {
        this.mvpView = view;
    }

    @Override
    public void detachView(V view) {
        // The argument is ignored: any detach clears the current view, even a different one.
        this.mvpView = null;
    }
}
