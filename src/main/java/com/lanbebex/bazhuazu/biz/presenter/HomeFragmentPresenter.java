/*
 * Presenter for the home fragment; it keeps the view passed to its constructor in its own field
 * and calls nothing on it.
 */
package com.lanbebex.bazhuazu.biz.presenter;

import com.lanbebex.bazhuazu.biz.BasePresenter;
import com.lanbebex.bazhuazu.biz.iview.IHomeFragmentView;

public class HomeFragmentPresenter extends BasePresenter<IHomeFragmentView> {

    private IHomeFragmentView iHomeFragmentView;


    public HomeFragmentPresenter(IHomeFragmentView iHomeFragmentView){
        this.iHomeFragmentView = iHomeFragmentView;

    }
}
