package cn.bingoogolapple.refreshlayout;

import android.content.Context;

/**
 * Stand-in for the BGARefreshLayout library's BGANormalRefreshViewHolder, written from this
 * app's calls: the default refresh style. The second argument turns on load-more.
 */
public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {

    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }
}
