/*
 * Plots a polyline of timed values. Each setData converts its records to {seconds since startSec,
 * value} pairs, then update stores the time range and reference lines and requests a redraw.
 * onDraw scales x by position within startSec..endSec and y against the largest of the values and
 * the max line, and draws a baseline, any positive reference lines, the path and a dot on every
 * point.
 */
package cn.selnorex.common.view.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.common.PublicConstant;
import cn.selnorex.common.model.ActivityDetailPoint;
import cn.selnorex.db.mode.SportCacheDB;

/**
 * 活动详情曲线: 横轴为 [startSec, endSec] 的时间, 纵轴为数值; 心率图另画最大/最小值参考线。
 */
public class CurveDetailChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 每个点 {相对 startSec 的秒数, 数值} */
    private final List<float[]> points = new ArrayList<>();
    private long startSec, endSec;
    private float maxLine = -1, minLine = -1;

    public CurveDetailChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
    }

    /** 心率 / 睡眠: 点的数值直接画; max/min > 0 时画参考线 */
    public void setData(List<ActivityDetailPoint> list, int sportType, int dateType, int startSec, int endSec, int days, int max, int min) {
        points.clear();
        if (list != null) {
            // Each point's avg is used as its value; casting startSec to long makes the
            // subtraction use long arithmetic before the float conversion.
            for (ActivityDetailPoint p : list) points.add(new float[]{p.getTimeStamp() - (long) startSec, p.getAvg()});
        }
        update(startSec, endSec, max, min);
    }

    /** 步数 / 距离 (公里或英里) / 卡路里 (千卡) / 活动时间 (分钟) */
    public void setData(List<SportCacheDB> list, int sportType, int dateType, int startSec, int endSec, int days, boolean isImperial) {
        points.clear();
        if (list != null) {
            for (SportCacheDB db : list) {
                float v;
                if (sportType == PublicConstant.ACTIVITY_DETAIL_DISTANCE) {
                    // Distance is divided by 1000 and, for imperial, by 1.609344: 5000 becomes 5,
                    // or about 3.107.
                    v = db.getDistance() / 1000f / (isImperial ? 1.609344f : 1f);
                } else if (sportType == PublicConstant.ACTIVITY_DETAIL_CALORIES) {
                    // Calories are divided by 1000, so 250000 plots as 250.
                    v = db.getCalories() / 1000f;
                } else if (sportType == PublicConstant.ACTIVITY_DETAIL_SPORT_TIME) {
                    v = db.getSportTime();
                } else {
                    // Any other sportType plots steps.
                    v = db.getStep();
                }
                points.add(new float[]{db.getTimeStamp() - (long) startSec, v});
            }
        }
        // -1 turns both reference lines off, since onDraw draws only positive lines.
        update(startSec, endSec, -1, -1);
    }

    private void update(long startSec, long endSec, float max, float min) {
        this.startSec = startSec;
        // endSec is kept at least one past startSec so the x scale in onDraw never divides by
        // zero.
        this.endSec = Math.max(endSec, startSec + 1);
        maxLine = max;
        minLine = min;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = getHeight() / 10f, w = getWidth(), h = getHeight() - 2 * pad;
        // The scale top includes maxLine, so the max reference line stays inside the plot even
        // when every value is below it.
        float top = maxLine > 0 ? maxLine : 0;
        for (float[] p : points) top = Math.max(top, p[1]);
        // With no points and no positive maxLine, top would be 0, so it becomes 1 to keep the
        // division finite.
        if (top <= 0) top = 1;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, pad + h, w, pad + h, paint);
        for (float line : new float[]{maxLine, minLine}) {
            // A line at 60 with top 120 sits halfway up the plot area.
            if (line > 0) canvas.drawLine(0, pad + h - line / top * h, w, pad + h - line / top * h, paint);
        }
        if (points.isEmpty()) return;
        Path path = new Path();
        paint.setColor(0xFF1E88E5);
        for (int i = 0; i < points.size(); i++) {
            // x is the point's share of the time range: 43200 seconds into an 86400-second range
            // lands mid-width, and points outside the range fall outside the view.
            float x = points.get(i)[0] / (endSec - startSec) * w;
            // pad keeps a tenth of the height free above and below the plot.
            float y = pad + h - points.get(i)[1] / top * h;
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
            canvas.drawCircle(x, y, 4, paint);
        }
        canvas.drawPath(path, paint);
    }
}
