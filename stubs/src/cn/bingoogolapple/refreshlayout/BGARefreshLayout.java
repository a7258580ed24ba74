package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Stand-in for the BGARefreshLayout library's BGARefreshLayout, written from this app's calls.
 * Pull-down refresh is SwipeRefreshLayout's; it stays off until setRefreshViewHolder is called.
 * Pushing up once the content (its first child, or the list / scroll view inside it) can scroll
 * no further asks the delegate to load more, when the holder enables load-more. The delegate's
 * true answer enters the loading-more state and shows the footer until endLoadingMore; false
 * leaves the layout as it is.
 */
public class BGARefreshLayout extends SwipeRefreshLayout {

    private final View mSpinnerView;
    private final int mTouchSlop;
    private BGARefreshLayoutDelegate mDelegate;
    private BGARefreshViewHolder mRefreshViewHolder;
    private View mFooterView;
    private boolean mIsLoadingMore;
    private boolean mLoadMoreAsked;
    private float mDownY;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SwipeRefreshLayout adds its spinner as the first child while it is constructed.
        mSpinnerView = getChildAt(0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setEnabled(false);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mDelegate.onBGARefreshLayoutBeginRefreshing(BGARefreshLayout.this);
            }
        });
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
        if (mFooterView != null) {
            removeView(mFooterView);
            mFooterView = null;
        }
        if (refreshViewHolder.mIsLoadingMoreEnabled) {
            mFooterView = refreshViewHolder.getLoadMoreFooterView();
            mFooterView.setVisibility(GONE);
            addView(mFooterView);
        }
        setEnabled(true);
    }

    /** Shows the spinner and tells the delegate, as a pull-down would. */
    public void beginRefreshing() {
        if (isRefreshing()) {
            return;
        }
        setRefreshing(true);
        mDelegate.onBGARefreshLayoutBeginRefreshing(this);
    }

    public void endRefreshing() {
        setRefreshing(false);
    }

    public void endLoadingMore() {
        mIsLoadingMore = false;
        if (mFooterView != null) {
            mFooterView.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLoadMoreAsked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Asked at most once per gesture.
                if (!mLoadMoreAsked && mDownY - ev.getY() > mTouchSlop) {
                    View content = getScrollableContent();
                    if (content != null && !content.canScrollVertically(1)) {
                        mLoadMoreAsked = true;
                        beginLoadingMore();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void beginLoadingMore() {
        if (mRefreshViewHolder == null || !mRefreshViewHolder.mIsLoadingMoreEnabled
                || mIsLoadingMore || isRefreshing()) {
            return;
        }
        if (mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            mIsLoadingMore = true;
            mFooterView.setVisibility(VISIBLE);
        }
    }

    /** Pull-down starts only when the scrolling view inside is at its top. */
    @Override
    public boolean canChildScrollUp() {
        View content = getScrollableContent();
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mFooterView != null && mFooterView.getVisibility() != GONE) {
            mFooterView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The footer lies over the bottom of the content.
        if (mFooterView != null && mFooterView.getVisibility() != GONE) {
            int height = getMeasuredHeight();
            mFooterView.layout(0, height - mFooterView.getMeasuredHeight(),
                    getMeasuredWidth(), height);
        }
    }

    /** The content child, or the first list / scroll / web view found inside it. */
    private View getScrollableContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mSpinnerView && child != mFooterView) {
                View scrolling = findScrollingView(child);
                return scrolling != null ? scrolling : child;
            }
        }
        return null;
    }

    private static View findScrollingView(View view) {
        if (view instanceof ScrollingView || view instanceof AbsListView
                || view instanceof ScrollView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollingView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public interface BGARefreshLayoutDelegate {

        /** Called when a refresh starts, by pull-down or beginRefreshing. */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /**
         * Called when the user pushes up at the end of the content. Returning true enters the
         * loading-more state, which lasts until endLoadingMore; false does not.
         */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }
}
