/*
 * Row container whose first child fills the row and whose other children wait to its right as a
 * hidden menu. A single integer offset shifts all children left to reveal that menu. The nested
 * RecyclerView listener turns gestures into calls on the row: scrollContentBy while dragging, then
 * smoothOpen or smoothClose on release. Those two start a Scroller that computeScroll steps each
 * frame through setOffset, the one place the offset changes. The listener remembers the open row
 * across gestures so at most one stays open.
 */
package com.lanbebex.bazhuazu.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 可左滑露出菜单的列表行。
 * 第一个子控件是行内容，宽度填满本控件；其余子控件是菜单按钮（如“编辑”“删除”），按各自的宽度依次排在内容右边，高度与内容相同。
 * 平时菜单在控件外看不到；行向左滑动时内容和菜单一起左移，最多移动菜单的总宽度。
 * 滑动手势由 {@link OnSwipeItemTouchListener}（加给 RecyclerView）处理，行的布局根控件须是 SwipeItemLayout。
 */
public class SwipeItemLayout extends ViewGroup {

    /** 自动展开或收起的动画时长（毫秒） */
    private static final int ANIMATION_DURATION = 250;

    /**
     * The Scroller animates offset values rather than the view's scroll position. computeScroll
     * copies its current x into setOffset.
     */
    private final Scroller scroller;
    /** 内容相对原位置的水平偏移：0 为收起，-菜单宽度为完全展开 */
    private int offset;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        // 菜单按钮和内容一样高
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // Each menu button's width comes from its own layout width, so both WRAP_CONTENT and a
            // fixed width work.
            int menuWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                    menu.getLayoutParams().width);
            menu.measure(menuWidthSpec, menuHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed side by side starting at the current offset, so a relayout keeps an
        // open row open instead of snapping it shut.
        int left = getPaddingLeft() + offset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // If a relayout made the menus narrower than the current opening, the offset is pulled
        // back to the new full width. Example: with offset -200 and menus now 150 wide,
        // setOffset(-150) shifts every child 50 px right.
        if (offset < -getMenuWidth()) {
            setOffset(-getMenuWidth());
        }
    }

    /** 菜单按钮的总宽度 */
    int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    /** 菜单是否（全部或部分）露出 */
    boolean isOpen() {
        return offset != 0;
    }

    /** x 是本控件内的横坐标；是否落在露出的菜单上 */
    boolean isOnMenu(float x) {
        // Example: with width 300, no right padding and offset -120, the menu occupies x from 180
        // to 300.
        return isOpen() && x >= getWidth() - getPaddingRight() + offset;
    }

    /** 把内容移动 dx（左负右正），范围限制在收起和完全展开之间 */
    void scrollContentBy(int dx) {
        setOffset(offset + dx);
    }

    private void setOffset(int newOffset) {
        // Example with menus 200 wide: at offset -50, a request for -350 is clamped to -200, so
        // each child moves by -150. Moving children with offsetLeftAndRight avoids a full
        // relayout.
        newOffset = Math.max(-getMenuWidth(), Math.min(0, newOffset));
        int dx = newOffset - offset;
        if (dx == 0) {
            return;
        }
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        invalidate();
    }

    /** 停止正在进行的展开或收起动画，停在当前位置 */
    void stopAnimation() {
        scroller.forceFinished(true);
    }

    /** 以动画完全展开菜单 */
    void smoothOpen() {
        smoothScrollTo(-getMenuWidth());
    }

    /** 以动画收起菜单 */
    void smoothClose() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int target) {
        // Any running animation is cancelled first so the new one starts from the offset the row
        // shows now.
        scroller.forceFinished(true);
        scroller.startScroll(offset, 0, target - offset, 0, ANIMATION_DURATION);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame applies the scroller's position and asks for another frame, until
            // computeScrollOffset reports the animation finished.
            setOffset(scroller.getCurrX());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 行被移除或回收后再用时，应当是收起的
        scroller.forceFinished(true);
        setOffset(0);
    }

    /**
     * 加给 RecyclerView 的触摸监听，让 SwipeItemLayout 行可以左滑展开菜单。
     * <ul>
     * <li>横向拖动一行：内容跟手移动；松手时快速左滑或拉出超过一半菜单就展开，否则收起。</li>
     * <li>同一时间只展开一行：有行展开时，按在别处（别的行或空白处）只收起它，这次触摸不再传给列表和其他行。</li>
     * <li>展开的行上：点菜单按钮照常触发按钮点击；点内容部分收起菜单，不触发内容的点击，也可以拖动收起。</li>
     * </ul>
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int touchSlop;
        private final int minFlingVelocity;
        private final int maxFlingVelocity;

        /** 当前展开的行 */
        private SwipeItemLayout openItem;
        /** 本次触摸按下的行（不是 SwipeItemLayout 时为 null） */
        private SwipeItemLayout touchItem;
        private float downX;
        private float downY;
        private float lastX;
        /** 本次触摸正在横向拖动 touchItem */
        private boolean dragging;
        /** 本次触摸只用于收起另一行，整个吃掉 */
        private boolean blocking;
        /** 本次触摸按在展开行的内容部分 */
        private boolean onOpenContent;
        private VelocityTracker velocityTracker;

        public OnSwipeItemTouchListener(Activity activity) {
            ViewConfiguration configuration = ViewConfiguration.get(activity);
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Returning true here makes RecyclerView cancel the touch for its children and send
            // the rest of the gesture to onTouchEvent. Both paths then share one state machine.
            return handle(rv, e);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            handle(rv, e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /** 处理一个触摸事件，返回 true 表示本次手势由这里接管 */
        private boolean handle(RecyclerView rv, MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    dragging = false;
                    blocking = false;
                    onOpenContent = false;
                    downX = x;
                    downY = y;
                    lastX = x;
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(e);

                    // findChildViewUnder returns only direct children of the RecyclerView, so a
                    // row counts only when its root view is a SwipeItemLayout.
                    View child = rv.findChildViewUnder(x, y);
                    touchItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    if (openItem != null && !openItem.isOpen()) {
                        // 已经收起（例如行被回收）
                        openItem = null;
                    }
                    // Example: row A is open and the finger goes down on row B or on blank space.
                    // A animates closed, and blocking swallows the whole gesture until it ends.
                    if (openItem != null && openItem != touchItem) {
                        openItem.smoothClose();
                        openItem = null;
                        blocking = true;
                        return true;
                    }
                    if (touchItem != null) {
                        // Grabbing a row mid-animation halts it, so the drag continues from where
                        // the row currently is.
                        touchItem.stopAnimation();
                        // x is in RecyclerView coordinates. Subtracting the row's left edge
                        // converts it to row coordinates for isOnMenu.
                        if (touchItem.isOpen() && !touchItem.isOnMenu(x - child.getLeft())) {
                            onOpenContent = true;
                            // Intercepting at once means the content never receives the press, so
                            // its click does not fire. Touches on the menu are not intercepted and
                            // reach the buttons, unless a drag starts.
                            return true;
                        }
                    }
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(e);
                    }
                    if (blocking) {
                        return true;
                    }
                    if (touchItem == null) {
                        return false;
                    }
                    if (!dragging) {
                        float dx = x - downX;
                        float dy = y - downY;
                        // A drag starts only after the finger moves farther than the touch slop,
                        // and more sideways than up or down. Vertical list scrolling therefore
                        // still goes to the RecyclerView.
                        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                            dragging = true;
                            // lastX is reset to the current position so the slop distance is not
                            // added to the row in one jump.
                            lastX = x;
                            if (rv.getParent() != null) {
                                rv.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                    if (dragging) {
                        // 只移动整数像素，零头留到下一次，慢拖也不会丢距离
                        int dx = (int) (x - lastX);
                        touchItem.scrollContentBy(dx);
                        lastX += dx;
                        return true;
                    }
                    return onOpenContent;
                }
                case MotionEvent.ACTION_UP:
                // A cancel settles the row the same way as a lift, so a drag that is taken away
                // does not leave the row half open.
                case MotionEvent.ACTION_CANCEL: {
                    // This is computed before the flags are cleared below, so the event that ends
                    // a handled gesture is still reported as handled.
                    boolean handled = blocking || dragging || onOpenContent;
                    if (dragging) {
                        velocityTracker.addMovement(e);
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float velocityX = velocityTracker.getXVelocity();
                        boolean open;
                        if (velocityX < -minFlingVelocity) {
                            open = true;
                        } else if (velocityX > minFlingVelocity) {
                            open = false;
                        } else {
                            // A slow release decides by distance. Example: with menus 200 wide,
                            // offset -120 opens because 120 > 100, and offset -90 closes.
                            open = -touchItem.offset > touchItem.getMenuWidth() / 2;
                        }
                        if (open) {
                            touchItem.smoothOpen();
                            openItem = touchItem;
                        } else {
                            touchItem.smoothClose();
                            openItem = null;
                        }
                    } else if (onOpenContent) {
                        // A tap or short move on open content closes the row. openItem is cleared
                        // because no row stays open.
                        touchItem.smoothClose();
                        openItem = null;
                    }
                    dragging = false;
                    blocking = false;
                    onOpenContent = false;
                    touchItem = null;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    return handled;
                }
                default:
                    return blocking || dragging || onOpenContent;
            }
        }
    }
}
