/*
 * Draws a day of sleep as a ring: a full grey circle first, then one coloured arc per SleepMode on
 * top of it. setData copies the list, stores the start hour and asks for a redraw. onDraw takes
 * the stroke and radius from the view's shorter side. It then walks the segments in list order,
 * and each one starts where the previous one ended.
 */
package cn.selnorex.common.view.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.common.model.SleepMode;

/** 一天 24 小时的睡眠圆环: 从 startHour 开始按顺序画各段 (深睡/浅睡/清醒/无数据) */
public class SleepRingView extends View {
    /**
     * Indexed by SleepMode type, so only types 0 to 2 get an arc; any other type draws nothing.
     */
    private static final int[] COLORS = {0xFF3949AB, 0xFF64B5F6, 0xFFFFB74D};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<SleepMode> modes = new ArrayList<>();
    private float startHour;

    public SleepRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setData(List<SleepMode> list, float startHour) {
        modes.clear();
        if (list != null) modes.addAll(list);
        this.startHour = startHour;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the radius leaves one full stroke of
        // margin. For a 200x300 view: stroke 20, r = 100 - 20 = 80, so the outer edge sits at 90.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        paint.setColor(0xFFEEEEEE);
        canvas.drawArc(oval, 0, 360, false, paint);
        // drawArc measures 0 degrees at three o'clock, so subtracting 90 puts hour 0 at the top.
        // For example, startHour 22 gives 330 - 90 = 240.
        float angle = startHour / 24f * 360f - 90f;
        for (SleepMode mode : modes) {
            // The percent is read as a share of 100 of the full turn, so 25 sweeps 90 degrees.
            float sweep = mode.getPercent() * 3.6f;
            if (mode.getType() >= 0 && mode.getType() < COLORS.length) {
                paint.setColor(COLORS[mode.getType()]);
                canvas.drawArc(oval, angle, sweep, false, paint);
            }
            // The angle advances even when no arc was drawn, so later segments keep their place
            // and the grey circle shows through the gap.
            angle += sweep;
        }
    }
}
