/*
 * View contract for the cloud restaurant screen; it adds nothing beyond IMvpView.
 */
package com.lanbebex.bazhuazu.biz.iview;

import com.lanbebex.bazhuazu.biz.IMvpView;

public interface ICloudRestaurantView extends IMvpView {
}
