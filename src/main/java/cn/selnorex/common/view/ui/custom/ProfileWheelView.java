/*
 * Wheel picker that scrolls a vertical list of strings using scrollPx as its single position,
 * where item i is centered at i times the row height. Drags move scrollPx directly; a release
 * starts a tap scroll, a fling or a settle, and computeScroll feeds the Scroller's position back
 * until it finishes and settle snaps to a whole row. Apart from setData, settle is the only place
 * selected changes, and it alone calls the listener, only when the snapped index differs. setData
 * and setTextSize recompute scrollPx from selected so the two stay aligned.
 */
package cn.selnorex.common.view.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 上下拖动/惯性滑动/点击选择, 停下后对齐到一项并回调 OnItemSelectedListener。
 */
public class ProfileWheelView extends View {
    /**
     * Modes for setItemAlign; any value other than left or right draws centered.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    public interface OnItemSelectedListener {
        void onItemSelected(ProfileWheelView view, Object data, int position);
    }

    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drives the tap, fling and snap animations; its y is copied into scrollPx in computeScroll.
     */
    private final Scroller scroller;
    /**
     * Obtained lazily on the first touch event and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;
    private OnItemSelectedListener onItemSelectedListener;
    private int selected;
    private int selectedColor = 0xFF333333;
    /**
     * Rows shown, which also sets the measured height: at 40 px text, five 88 px rows are 440 px
     * plus padding.
     */
    private int visibleCount = 5;
    private int itemAlign = ALIGN_CENTER;
    private int textSize;
    /**
     * Indent in character widths for left and right alignment, 0 when disabled.
     */
    private int turnToCenter;
    private boolean isLoop;
    private boolean isShowLine = true;
    /** 滚动位置 (像素), 等于 当前项 * 行高 */
    private int scrollPx;
    /**
     * downY anchors the touch-slop check, while lastY gives the per-move delta.
     */
    private float lastY, downY;
    /**
     * Set once a drag passes touch slop, which turns the release into a scroll instead of a tap.
     */
    private boolean isMoved;

    public ProfileWheelView(Context context) {
        this(context, null);
    }

    public ProfileWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // 18sp converted to pixels for the current display density.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
    }

    public void setData(List<String> list, int pos) {
        setData(list, pos, isLoop, isShowLine, visibleCount);
    }

    /**
     * @param isLoop       首尾相接
     * @param isShowLine   中间选中区的上下分隔线
     * @param visibleCount 可见行数
     */
    public void setData(List<String> list, int pos, boolean isLoop, boolean isShowLine, int visibleCount) {
        data.clear();
        if (list != null) data.addAll(list);
        // Looping needs at least two items; a single item never wraps.
        this.isLoop = isLoop && data.size() > 1;
        this.isShowLine = isShowLine;
        // At least one row keeps the measured height positive.
        this.visibleCount = Math.max(1, visibleCount);
        // Stops a running animation so it cannot overwrite the new scrollPx.
        scroller.forceFinished(true);
        // pos is clamped into range: 7 on a 5-item list selects 4, and an empty list selects 0;
        // the listener is not called here.
        selected = data.isEmpty() ? 0 : Math.max(0, Math.min(pos, data.size() - 1));
        scrollPx = selected * itemHeight();
        requestLayout();
        invalidate();
    }

    public int getListSize() {
        return data.size();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public int getItemAlign() {
        return itemAlign;
    }

    public void setItemAlign(int itemAlign) {
        this.itemAlign = itemAlign;
        invalidate();
    }

    /** 选中项的文字颜色 */
    public void setSelectedTextColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getTextSize() {
        return textSize;
    }

    /** @param textSize 像素 */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        paint.setTextSize(textSize);
        // Row height follows text size, so scrollPx is recomputed to keep the selected row
        // centered.
        scrollPx = selected * itemHeight();
        requestLayout();
        invalidate();
    }

    /** 左/右对齐时文字向中间缩进 n 个字宽 */
    public void setTurnToCenter(int n, boolean enable) {
        turnToCenter = enable ? n : 0;
        invalidate();
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private int itemHeight() {
        // 2.2 times the text size, truncated: 40 px text gives 88 px rows.
        return (int) (textSize * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = itemHeight() * visibleCount + getPaddingTop() + getPaddingBottom();
        // Height wraps to visibleCount rows unless the parent's spec forces another size; width
        // takes the spec's size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private int wrap(int index) {
        int n = data.size();
        // Modulo that stays non-negative: with 5 items, -1 maps to 4 and 6 to 1. It needs a
        // non-empty list.
        return ((index % n) + n) % n;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        int ih = itemHeight();
        float centerY = getHeight() / 2f;
        // Fractional row index at the center: scrollPx 132 with 88 px rows gives 1.5, halfway
        // between rows 1 and 2.
        float base = (float) scrollPx / ih;
        // One row beyond half the visible count is drawn on each side, so rows sliding in at the
        // edges are already painted.
        int half = visibleCount / 2 + 1;
        int indent = turnToCenter * textSize;
        for (int k = (int) Math.floor(base) - half; k <= (int) Math.ceil(base) + half; k++) {
            // Without looping, indexes outside the list leave blank rows at the ends.
            if (!isLoop && (k < 0 || k >= data.size())) continue;
            float dist = Math.abs(k - base);
            float y = centerY + (k - base) * ih;
            // Only the row within half a row of the center takes the selected color.
            paint.setColor(dist < 0.5f ? selectedColor : 0xFF999999);
            // Alpha fades with distance but never below 20%: with 5 visible rows half is 3, so a
            // row 2 away gets 255 * 0.5 = 127.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1 - dist / (half + 1))));
            String text = data.get(isLoop ? wrap(k) : k);
            float x;
            if (itemAlign == ALIGN_LEFT) {
                paint.setTextAlign(Paint.Align.LEFT);
                x = getPaddingLeft() + indent;
            } else if (itemAlign == ALIGN_RIGHT) {
                paint.setTextAlign(Paint.Align.RIGHT);
                x = getWidth() - getPaddingRight() - indent;
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                x = getWidth() / 2f;
            }
            // Subtracting half of descent plus ascent centers the text vertically on y.
            canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        if (isShowLine) {
            paint.setColor(0xFFDDDDDD);
            paint.setAlpha(255);
            // The two lines bound the center row, half a row above and below centerY.
            canvas.drawLine(0, centerY - ih / 2f, getWidth(), centerY - ih / 2f, paint);
            canvas.drawLine(0, centerY + ih / 2f, getWidth(), centerY + ih / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored on an empty list, so the parent can handle them.
        if (data.isEmpty()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents such as scroll containers from taking over the gesture while the
                // wheel drags.
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastY = downY = y;
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) isMoved = true;
                // A finger moving down lowers scrollPx, bringing earlier items to the center;
                // clamp stops at the ends unless looping.
                scrollPx = clamp(scrollPx - (int) (y - lastY));
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int ih = itemHeight();
                // A cancel is never a tap, even without movement.
                boolean isTap = !isMoved && event.getAction() == MotionEvent.ACTION_UP;
                if (isTap) {
                    // Tap offset in rows from the center: tapping 100 px below it with 88 px rows
                    // gives k = 1, scrolling one item forward.
                    int k = Math.round((y - getHeight() / 2f) / ih);
                    // The target is rounded to a row and then clamped, so tapping past the last
                    // item stays on it.
                    int target = clamp((Math.round((float) scrollPx / ih) + k) * ih);
                    scroller.startScroll(0, scrollPx, 0, target - scrollPx, 200);
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    // Velocity in pixels per second, negated for the fling because scrollPx grows
                    // as the finger moves up.
                    int v = (int) velocityTracker.getYVelocity();
                    if (Math.abs(v) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                        // Looping flings get bounds far beyond any list; otherwise they stop at
                        // the first and last rows.
                        int min = isLoop ? Integer.MIN_VALUE / 2 : 0;
                        int max = isLoop ? Integer.MAX_VALUE / 2 : (data.size() - 1) * ih;
                        scroller.fling(0, scrollPx, 0, -v, 0, 0, min, max);
                    } else {
                        // A slow release snaps straight to the nearest row.
                        settle();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                // A tap also reports a click to any click listener and accessibility.
                if (isTap) performClick();
                invalidate();
                break;
        }
        return true;
    }

    private int clamp(int px) {
        // Looping lets scrollPx run freely; onDraw and settle fold it back into the list.
        return isLoop ? px : Math.max(0, Math.min(px, (data.size() - 1) * itemHeight()));
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, its y drives scrollPx each frame; once it reports finished,
        // settle snaps or commits the selection.
        if (scroller.computeScrollOffset()) {
            scrollPx = scroller.getCurrY();
            if (scroller.isFinished()) settle();
            else postInvalidateOnAnimation();
        }
    }

    /** 对齐到最近一项; 已对齐则确定选中项 */
    private void settle() {
        int ih = itemHeight();
        // Nearest row: scrollPx 130 with 88 px rows rounds to 1, so the view animates 42 px back
        // to 88.
        int target = Math.round((float) scrollPx / ih);
        // When this snap animation ends, computeScroll calls settle again with an aligned
        // position, which then commits the selection.
        if (target * ih != scrollPx) {
            scroller.startScroll(0, scrollPx, 0, target * ih - scrollPx, 150);
            postInvalidateOnAnimation();
            return;
        }
        // In loop mode the position is folded into the list: target -1 on 5 items becomes index 4,
        // and scrollPx jumps to row 4, which draws identically.
        int index = isLoop ? wrap(target) : Math.max(0, Math.min(target, data.size() - 1));
        scrollPx = index * ih;
        invalidate();
        // The listener fires only on a real change, so snapping back to the same row is silent.
        if (index != selected) {
            selected = index;
            if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(this, data.get(index), index);
        }
    }
}
