/*
 * Turns a circular drag into discrete steps: each 6 degrees swept around the view center calls
 * clockwise or counterClockwise, and lifting or cancelling calls stop. onTouchEvent tracks the
 * finger's angle relative to the center and accumulates the signed change between moves. onDraw
 * draws a ring with 60 ticks, but only after setIsOnDraw(true).
 */
package cn.selnorex.common.view.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 手动校时的旋转盘: 绕中心旋转手势每转过一格回调一次方向, 松手回调 stop */
public class AutomaticTimeView extends View {
    /**
     * One step per 6 degrees gives 60 steps per full turn, matching the 60 ticks drawn.
     */
    private static final float STEP_DEGREE = 6f;

    public interface RotateCallBack {
        void clockwise();

        void counterClockwise();

        void stop();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RotateCallBack callBack;
    private boolean isOnDraw;
    private float lastAngle, accumulated;

    public AutomaticTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF999999);
    }

    public void setIsOnDraw(boolean isOnDraw) {
        this.isOnDraw = isOnDraw;
        invalidate();
    }

    public void setRotateCallBack(RotateCallBack callBack) {
        this.callBack = callBack;
    }

    private float angleOf(MotionEvent e) {
        // atan2 of the offset from the center gives -180..180 degrees; with y growing downward, a
        // growing angle means clockwise motion on screen.
        return (float) Math.toDegrees(Math.atan2(e.getY() - getHeight() / 2f, e.getX() - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastAngle = angleOf(event);
                accumulated = 0;
                // Returning true on down keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = angleOf(event);
                float delta = angle - lastAngle;
                // Wraps jumps across the ±180 boundary: moving from 179 to -179 gives -358,
                // corrected to 2.
                if (delta > 180) delta -= 360;
                if (delta < -180) delta += 360;
                lastAngle = angle;
                accumulated += delta;
                // A fast move can cover several steps: accumulated 14 gives two clockwise calls
                // and leaves 2. Without a callback the angle keeps adding up and is released on a
                // later move after one is set.
                while (callBack != null && Math.abs(accumulated) >= STEP_DEGREE) {
                    if (accumulated > 0) {
                        accumulated -= STEP_DEGREE;
                        callBack.clockwise();
                    } else {
                        accumulated += STEP_DEGREE;
                        callBack.counterClockwise();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // stop fires on cancel as well as up, so the caller ends its adjustment either
                // way.
                if (callBack != null) callBack.stop();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isOnDraw) return;
        // The radius leaves 4 pixels so the 4-pixel stroke stays inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f - 4;
        paint.setStrokeWidth(4);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        for (int i = 0; i < 60; i++) {
            double a = Math.toRadians(i * 6);
            // Every fifth tick is longer, starting at 85% of the radius instead of 92%.
            float inner = i % 5 == 0 ? r * 0.85f : r * 0.92f;
            canvas.drawLine(getWidth() / 2f + (float) Math.cos(a) * inner, getHeight() / 2f + (float) Math.sin(a) * inner,
                    getWidth() / 2f + (float) Math.cos(a) * r, getHeight() / 2f + (float) Math.sin(a) * r, paint);
        }
    }
}
