/*
 * Places its children side by side: the first child takes exactly this view's width and the others
 * sit to its right, off-screen, until the whole view scrolls left to show them.
 * onInterceptTouchEvent claims a horizontal drag once it passes the touch slop. onTouchEvent then
 * follows the finger, clamped to 0..menuWidth. On release the Scroller settles the row open or
 * closed, and computeScroll advances it each frame. The static sViewCache records the open row:
 * opening sets it, and closing, detaching or a touch-down on another row clears it.
 */
package cn.selnorex.common.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左滑出菜单的列表行: 第一个子 View 为内容 (占满宽度), 其余子 View 为右侧菜单 (如删除按钮)。
 * 同一时间只有一行展开, getViewCache() 返回它。
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Static, so one value is shared by every instance; it holds the row smoothOpen last opened.
     */
    private static SwipeMenuLayout sViewCache;
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Sum of the measured widths of visible children after the first, recomputed on each measure;
     * it is the largest allowed scroll offset.
     */
    private int menuWidth;
    private float downX, lastX;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static SwipeMenuLayout getViewCache() {
        return sViewCache;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The content child is forced to exactly the parent width so the menu starts
            // off-screen; menu children use their own layout width.
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            if (i > 0) menuWidth += child.getMeasuredWidth();
            // Height is the tallest visible child, then resolveSize reconciles it with the
            // parent's height spec.
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Each child fills the full height, and x keeps running past the right edge: with
            // width 1080 and a 200 px menu, the menu spans 1080 to 1280.
            child.layout(left, 0, left + child.getMeasuredWidth(), getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A touch-down on any row closes a different open row, with animation.
                if (sViewCache != null && sViewCache != this) sViewCache.smoothClose();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only movement along x is compared with the slop, so a mostly vertical drag is
                // not claimed here.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    // Stops the parent, such as a scrolling list, from taking the gesture once
                    // this row has claimed it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left increases the scroll: scroll 0, lastX 300 and a new x of
                // 280 give 20.
                int x = (int) (getScrollX() + lastX - ev.getX());
                // Clamped so the content cannot be pulled right of its resting place or past the
                // full menu width.
                scrollTo(Math.max(0, Math.min(x, menuWidth)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open only past the halfway point: with a 200 px menu, a scroll of 101
                // opens and 100 closes.
                if (getScrollX() > menuWidth / 2) smoothOpen();
                else smoothClose();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void smoothOpen() {
        sViewCache = this;
        // Animates from the current offset to menuWidth over 200 ms; invalidate starts the frames
        // that computeScroll turns into scrolling.
        scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0, 200);
        invalidate();
    }

    public void smoothClose() {
        // Clears the shared record only if it points here, so closing this row never drops a
        // different open row.
        if (sViewCache == this) sViewCache = null;
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 200);
        invalidate();
    }

    /** 立即收起 (无动画) */
    public void quickClose() {
        if (sViewCache == this) sViewCache = null;
        // Stops any running animation first, so computeScroll does not move the row away from 0
        // afterwards.
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Keeps requesting frames until the Scroller reports that it has finished.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the static reference when this open row leaves the window, so getViewCache does
        // not return a detached view.
        if (sViewCache == this) sViewCache = null;
        super.onDetachedFromWindow();
    }
}
