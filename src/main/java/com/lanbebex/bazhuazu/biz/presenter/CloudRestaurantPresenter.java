/*
 * Presenter for the cloud restaurant screen; it only keeps the view passed to its constructor and
 * makes no calls on it.
 */
package com.lanbebex.bazhuazu.biz.presenter;

import com.lanbebex.bazhuazu.biz.BasePresenter;
import com.lanbebex.bazhuazu.biz.iview.ICloudRestaurantView;

public class CloudRestaurantPresenter extends BasePresenter<ICloudRestaurantView> {

    private ICloudRestaurantView iCloudRestaurantView;

    public CloudRestaurantPresenter(ICloudRestaurantView iCloudRestaurantView){
        this.iCloudRestaurantView = iCloudRestaurantView;

    }
}
