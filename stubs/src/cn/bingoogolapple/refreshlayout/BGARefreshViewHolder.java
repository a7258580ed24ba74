package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the BGARefreshLayout library's BGARefreshViewHolder, written from this app's
 * calls: it says whether the layout offers load-more and builds the footer shown while more is
 * loading. The pull-down indicator is the SwipeRefreshLayout spinner.
 */
public abstract class BGARefreshViewHolder {

    protected Context mContext;
    /** Whether pushing up at the end of the content asks the delegate to load more. */
    protected boolean mIsLoadingMoreEnabled;

    protected BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    /** The footer shown at the bottom of the layout while loading more. */
    View getLoadMoreFooterView() {
        TextView footer = new TextView(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setBackgroundColor(0xFFF5F5F5);
        footer.setTextColor(0xFF666666);
        footer.setText("加载中...");
        return footer;
    }
}
