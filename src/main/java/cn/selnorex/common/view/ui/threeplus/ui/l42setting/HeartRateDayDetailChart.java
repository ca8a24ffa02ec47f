/*
 * Draws one day of heart-rate samples as a smoothed line over an hour axis, and lets the user drag
 * to pan, pinch to zoom and touch to select a sample. setData sorts the samples, sets the day
 * bounds and calls init, which resets the visible window and rebuilds screen points through
 * convertData2Point; a one-shot layout listener runs init again once the view has its size.
 * min_time and max_time hold the visible window, static_min and static_max hold the window at the
 * last gesture end, and pointList holds screen coordinates at the same indexes as heartRateDatas.
 * onTouchEvent moves or scales the window, rebuilds pointList and invalidates, and onDraw paints
 * the time strip, grid, selection label and curve in that order.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l42setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.selnorex.common.view.ui.widget.hearrate.HeartRatePoint;
import cn.selnorex.presenter.util.TimeUtil;

import com.xlyne.IVE.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 可滑动、双指可缩放的线状折线图 .
 */
public class HeartRateDayDetailChart extends View {
    /**
     * Gesture states kept in mode: DRAG on first touch, ZOOM when a second pointer lands, NONE
     * when a pointer lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int SIZE_TEXT = 10;//字体大小


    private int mode = NONE;
    /**
     * prevx keeps the ACTION_DOWN x, so each drag move is measured from where the gesture started,
     * not from the previous move event.
     */
    private float prevx;//表示前一次点的坐标
    private float prevy;
    private float cury;
    private float curx;
    private float prevd;
    private float curd;
    /**
     * Index of the selected sample in both pointList and heartRateDatas; set to the nearest point
     * on touch down and reset to 0 when a second finger lands.
     */
    private int linex;//指示的线条
    /**
     * prevd / curd, clamped to 0.1..10; it is above 1 when the fingers pinch together, which
     * widens the visible time span.
     */
    private float rate;//缩放的增量比率
    /**
     * x midpoint of the two fingers at the second touch, turned into touch_time, the timestamp
     * that zooming scales around.
     */
    int midx;

    private int self_left, self_right, self_width, self_height;

    private List<Point> pointList = new ArrayList<Point>();
    private List<HeartRatePoint> heartRateDatas = new ArrayList<HeartRatePoint>();//需要画的点

    /**
     * Seconds. max_time/min_time bound the visible window; static_max/static_min store it at the
     * last ACTION_UP and are the base for drag and zoom; touch_time is the zoom anchor.
     */
    private long max_time, min_time, static_min, static_max, touch_time;
    /**
     * Span of the visible window in seconds; drag uses it to turn pixels into seconds, init sets
     * it to the full day and only zoom changes it afterwards.
     */
    private long total_time;
    private boolean isFirstDraw = true;
    private long MAX_TIME; //一天结束的时间戳 秒
    private long MIN_TIME; //00:00:00 时间戳 秒

    private Paint mPaint;//画笔
    private Paint mLinePaint;//画线画笔
    private Paint mTextRectPaint;//字体矩形画笔
    private Paint mTimeBgPaint;//时间区域背景画笔
    private Paint mTimeTextPaint;//时间文字画笔
    private Paint mValueLinePaint;//当前数值线段
    private Paint mMinMaxLinePaint;//最小最大值线段
    private Paint mCirclePaint;//当前理数值线段
    private Paint mTrianglePaint;//当前理数值Triangle
    private Rect layoutRect;//绘图区域大小

    private Context context;

    /**
     * Value axis runs from 0 to 280 BPM, so every y mapping scales by self_height / 280 pixels per
     * BPM.
     */
    private int min_val = 0;//手底纵坐标的最小值
    private int max_val = 280;//手表纵坐标的最大值

    private HeartRateCallBack mCallBack;

    /**
     * Heart-rate values of the dashed max and min reference lines, replaced by setData's goalStart
     * and goalEnd.
     */
    private int topLine = 180;
    private int bottomLine = 40;

    /**
     * Earliest and latest sample timestamps, both 0 when there are no samples; dragging stops once
     * the window would leave this range.
     */
    private long maxTime;
    private long minTime;

    public void setHeartRateCallBack(HeartRateCallBack callBack) {
        mCallBack = callBack;
    }

    public interface HeartRateCallBack {
        void getHeartRateValue(int heartRate);
    }

    public HeartRateDayDetailChart(Context context) {
        super(context);
        layoutRect = new Rect();
        this.context = context;
        initLength();
    }

    public HeartRateDayDetailChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutRect = new Rect();
        this.context = context;
        initLength();
    }

    public HeartRateDayDetailChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutRect = new Rect();
        this.context = context;
        initLength();
    }

    private int sp2px(float spValue) {
        // scaledDensity is used as is, so at 2.75 a 10 sp size gives 28 px.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);

    }

    /**
     * goalEffects is a field initializer, so it already exists when a constructor calls this;
     * colors come from resources except for the circle and triangle paints.
     */
    private void initd() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setTextSize(sp2px(SIZE_TEXT));
        mLinePaint.setColor(getResources().getColor(R.color.color_activity_detail_solid_line_bg));//线段颜色

        mTextRectPaint = new Paint();
        mTextRectPaint.setAntiAlias(true);
        mTextRectPaint.setTextSize(sp2px(SIZE_TEXT));

        mTimeBgPaint = new Paint();
        mTimeBgPaint.setAntiAlias(true);
        mTimeBgPaint.setAntiAlias(true);
        mTimeBgPaint.setDither(true);

        mTimeTextPaint = new Paint();
        mTimeTextPaint.setAntiAlias(true);
        mTimeTextPaint.setTextSize(sp2px(SIZE_TEXT));
        mTimeTextPaint.setColor(getResources().getColor(R.color.color_activity_detail_chart_XYtext_bg));//线段颜色

        mValueLinePaint = new Paint();
        // Raw pixels, unlike the other text sizes that go through sp2px.
        mValueLinePaint.setTextSize(20);
        mValueLinePaint.setAntiAlias(true);
        mValueLinePaint.setColor(getResources().getColor(R.color.color_activity_detail_heart_rate_max));//线段颜色

        mMinMaxLinePaint = new Paint();
        mMinMaxLinePaint.setAntiAlias(true);
        mMinMaxLinePaint.setAntiAlias(true);
        mMinMaxLinePaint.setDither(true);

        mMinMaxLinePaint.setPathEffect(goalEffects);
        mMinMaxLinePaint.setStyle(Paint.Style.STROKE);
        mMinMaxLinePaint.setStrokeWidth(1);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.WHITE);


        mTrianglePaint = new Paint();
        mTrianglePaint.setColor(Color.parseColor("#009EB6"));
        mTrianglePaint.setAntiAlias(true);
        mTrianglePaint.setStrokeWidth(0);


    }

    /**
     * @param heartRatePoints 元数据
     * @param selectCalendar 选中的日期
     * @param goalEnd    最小值离底部的距离点(心率值)
     * @param goalStart 最大值离顶部的距离点(心率值)
     */
    public void setData(List<HeartRatePoint> heartRatePoints, Calendar selectCalendar, int goalEnd, int goalStart) {
        // Sorts the caller's list in place and keeps that same list object, so later changes to it
        // by the caller show in the chart.
        if (heartRatePoints != null) {
            Collections.sort(heartRatePoints, comparator);
            this.heartRateDatas = heartRatePoints;
        } else {
            // Clears the list currently held; if that list came from an earlier setData call, the
            // caller's list is emptied too.
            this.heartRateDatas.clear();
        }
        this.MIN_TIME = TimeUtil.getDayStartTimeStamp(selectCalendar);//一天开始的时间戳
        this.MAX_TIME = TimeUtil.getDayEndTimeStamp(selectCalendar);//一天结束的时间戳;
        getMaxMinTime();
        this.bottomLine = goalEnd;
        this.topLine = goalStart;
        // init rebuilds points for the new day bounds; before the first layout the size fields are
        // still 0, and the layout listener calls init again once they are set.
        postInvalidate();
        init();
    }

    /**
     * Zero stands for "not yet set", so the first sample seeds both ends; timestamps 300, 100, 200
     * give minTime 100 and maxTime 300.
     */
    private void getMaxMinTime() {
        maxTime = 0;
        minTime = 0;
        if (heartRateDatas != null && heartRateDatas.size() > 0) {
            for (HeartRatePoint point : heartRateDatas) {
                maxTime = maxTime == 0 ? point.getTimeStamp() : maxTime;
                minTime = minTime == 0 ? point.getTimeStamp() : minTime;
                maxTime = point.getTimeStamp() > maxTime ? point.getTimeStamp() : maxTime;
                minTime = point.getTimeStamp() < minTime ? point.getTimeStamp() : minTime;
            }

        }

    }


    /**
     * Left margin of the plot: the pixel width of a four-digit string in mPaint's current text
     * size, which drawFourLineAndMinMaxValues sets on each draw.
     */
    private int getStartX() {
        Rect rect = new Rect();
        mPaint.getTextBounds("2200", 0, 4, rect);
        return rect.width();

    }

    //将真实数据转化为画图点数据
    private void convertData2Point() {
        // Pixels per second across the plot. With width 1080, margin 60 and a full-day window,
        // 1020 / 86400 px/s puts a sample 43200 s after min_time at 510 + 60 = 570.
        float realValueW = (float) (self_width - getStartX()) / (max_time - min_time);//设置宽度控制折线图显示位置和范围
        float realValueH = (float) self_height / (max_val - min_val);
        for (HeartRatePoint point : heartRateDatas) {
            float px = (point.getTimeStamp() - min_time) * realValueW + getStartX();
            // Higher values sit higher: (280 - avg) scaled to the view height, then lifted by two
            // text heights plus 5 px to clear the time strip.
            float py = ((max_val - point.getAvg()) * realValueH - (getTextHeight() * 2) - 5);
            pointList.add(new Point(px, py));
        }
    }


    /**
     * The listener copies the view size and position, runs init on its first call and removes
     * itself, so the size fields are read once.
     */
    public void initLength() {
        initd();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                getDrawingRect(layoutRect);//获取绘图区域大小
                self_width = getWidth();
                self_height = getHeight();
                self_left = getLeft();
                self_right = getRight();
                if (isFirstDraw) {
                    init();
                    isFirstDraw = false;
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

    }

    /**
     * Resets the window and the stored gesture window to the whole day, discarding any pan or
     * zoom, then rebuilds pointList; performClick then fires any click listener.
     */
    private void init() {
        max_time = MAX_TIME;
        min_time = MIN_TIME;
        total_time = max_time - min_time;
        static_min = min_time;
        static_max = max_time;
        pointList.clear();
        convertData2Point();
        invalidate();
        mPaint.setColor(Color.parseColor("#666666"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);

        performClick();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        drawBottomTimePath(canvas);
        drawFourLineAndMinMaxValues(canvas);
        drawCurrentSelectValue(canvas);
        if (heartRateDatas != null && heartRateDatas.size() > 0) {
            mPaint.setColor(Color.parseColor("#FFFFFF"));//线段颜色
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            for (int i = 0; i < pointList.size() - 1; i++) {
                Point p1 = pointList.get(i);
                Point p2 = pointList.get(i + 1);
                //补点
                float mid_px = (p1.px + p2.px) / 2;
                p3.py = p1.py;
                p3.px = mid_px;
                p4.py = p2.py;
                p4.px = mid_px;
                path.reset();
                path.moveTo(p1.px, p1.py);
                path.cubicTo(p3.px, p3.py, p4.px, p4.py, p2.px, p2.py);
                canvas.drawPath(path, mPaint);
            }
        }

    }

    /**
     * Centers a label box 15 digit widths wide and 3.5 text heights tall on the selected point,
     * draws a vertical marker, time and BPM text, and reports the value to the callback on every
     * draw.
     */
    private void drawCurrentSelectValue(Canvas canvas) {
        try {
            if (linex >= 0 && pointList != null && pointList.size() > 0) {
                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setColor(Color.parseColor("#000000"));
                float viewWidth = getOneTextWidth() * 15;
                float viewHeight = getTextHeight() * 3.5f;
                float left = pointList.get(linex).px - viewWidth / 2 - getPaddingLeft();
                float leftOverflow = 0;
                // Example: point at 40 px, box 150 px, no padding gives left -35; left becomes 0
                // and leftOverflow -35 widens right to 150.
                if (left < 0) {
                    leftOverflow = left;
                    left = 0;
                }
                //右限位
                float right = pointList.get(linex).px + viewWidth / 2 - leftOverflow;
                if (right > self_width) {
                    left = left - (right - self_width - getStartX());
                }
                // Marker runs from under the label box down to the top of the time strip.
                canvas.drawLine(pointList.get(linex).px, viewHeight, pointList.get(linex).px, self_height - (getTextHeight() * 2) - 5, mValueLinePaint);
                // Timestamps are seconds, so they are multiplied by 1000 for Date and shown as
                // hours and minutes in the default time zone.
                String drawTime = new SimpleDateFormat("HH:mm").format(new Date(heartRateDatas.get(linex).getTimeStamp() * 1000L));
                String drawText = heartRateDatas.get(linex).getAvg() + " BPM";
                mTextRectPaint.setFakeBoldText(false);
                mTextRectPaint.setColor(getResources().getColor(R.color.white));
                mTextRectPaint.setColor(getResources().getColor(R.color.white));
                canvas.drawText(drawTime, left + viewWidth * 0.5f - getTextWidth(drawTime) * 0.5f, getTextHeight() * 1.5f, mTextRectPaint);
                mTextRectPaint.setFakeBoldText(true);
                canvas.drawText(drawText, left + viewWidth * 0.5f - getTextWidth(drawText) * 0.5f, getTextHeight() * 3f, mTextRectPaint);
                if (mCallBack != null) {
                    mCallBack.getHeartRateValue(heartRateDatas.get(linex).getAvg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills a strip two text heights tall along the bottom and places hour labels at their time
     * position; TimeUtil turns min_time into a day string that is joined with each hour and parsed
     * back to seconds.
     */
    private void drawBottomTimePath(Canvas canvas) {
        mTimeBgPaint.setColor(getResources().getColor(R.color.dark_orange));
        mTimeTextPaint.setColor(getResources().getColor(R.color.white));
        canvas.drawRect(layoutRect.left, layoutRect.bottom - getTextHeight() * 2, layoutRect.right, layoutRect.bottom, mTimeBgPaint);
        String timeHead = TimeUtil.timeStampToString(min_time, 2);
        float realValueW = (float) (self_width - getStartX()) / (max_time - min_time);
        float fixedY = layoutRect.bottom - getTextHeight() / 2f;
        for (int i = 0; i < 24; i++) {

            // For even i, i - 1 is never 0, so every even hour is skipped and only odd hours 1, 3
            // ... 23 are labeled.
            if (i % 2 == 0 && ((i - 1) != 0)) {
                continue;
            }
            long temp = TimeUtil.getTimeStamp(timeHead + " " + addZero(i) + ":00:00", 1) / 1000;
            // Hours at or before the window start are not drawn; later hours are, even beyond
            // max_time, where their x falls past the view width.
            if (temp > min_time) {
                // Centers the label on the hour's x.
                float x = (temp - (min_time)) * realValueW - (getTextWidth(i + "") * 0.5f);
                canvas.drawText(i + "", x + getStartX(), fixedY, mTimeTextPaint);
            }
        }
    }

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12".
     */
    public static String addZero(int i) {
        return i < 10 ? "0" + i : "" + i;
    }

    /**
     * Dashes 12 px on and 6 px off, starting 1 px into the pattern.
     */
    PathEffect goalEffects = new DashPathEffect(new float[]{12, 6}, 1);

    private int space = 165;
    private Path dottedPath = new Path();

    /**
     * Draws four grid lines at 220, 165, 110 and 55 BPM with the same y mapping as the curve, then
     * dashed lines at topLine and bottomLine, whose y subtracts two text heights but not the extra
     * 5 px.
     */
    private void drawFourLineAndMinMaxValues(Canvas canvas) {
        mPaint.setTextSize(sp2px(SIZE_TEXT));
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.white));//文字颜色
        mLinePaint.setColor(getResources().getColor(R.color.white));

        float realValueH = (float) self_height / (max_val - min_val);

        Rect rect = new Rect();
        int lineXLeft = 0;
        for (int i = 0; i < 4; ++i) {
            int y = 220 - i * 55;
            float py = ((max_val - y) * realValueH - (getTextHeight() * 2) - 5);
            String drawText = "" + y;
            mPaint.getTextBounds(drawText, 0, drawText.length(), rect);
            // With right alignment, x is the text's right edge, so each label starts 10 px from
            // the left.
            canvas.drawText(drawText, 10 + rect.width(), py + getTextHeight() * 0.5f, mPaint);
            // Grid lines start 10 px after the label; the first line's start, for the 220 label,
            // is reused as the start of both dashed lines.
            int lineX = rect.width() + 20;
            canvas.drawLine(lineX, py, self_width - getStartX(), py, mLinePaint);
            if (i == 0){
                lineXLeft = lineX;
            }
        }
        //增加最大最小值参考线
        float maxValue = (max_val - topLine) * realValueH - (getTextHeight() * 2);
        mPaint.setColor(getResources().getColor(R.color.white));//文字颜色
        mMinMaxLinePaint.setColor(getResources().getColor(R.color.white));//画线颜色
        drawDottedLine(canvas, lineXLeft, maxValue, self_right -20,mMinMaxLinePaint);
        // Labels use fixed pixel x positions, 20 px above the max line and 30 px below the min
        // line.
        canvas.drawText(getContext().getString(R.string.s_max), 160, maxValue - 20, mPaint);

        float minValue = (max_val - bottomLine) * realValueH - (getTextHeight() * 2);
        mPaint.setColor(getResources().getColor(R.color.white));//文字颜色
        mMinMaxLinePaint.setColor(getResources().getColor(R.color.white));
        drawDottedLine(canvas, lineXLeft, minValue, self_right -20, mMinMaxLinePaint);
        canvas.drawText(getContext().getString(R.string.s_min_min), 150, minValue + 30, mPaint);




    }


    /**
     * 画点线
     *
     * @param canvas
     * @param startX
     * @param startY
     * @param endX
     * @param paint
     */
    private void drawDottedLine(Canvas canvas, float startX, float startY, float endX, Paint paint) {
        // Reuses one path for every dashed line; the dash comes from the paint's path effect.
        dottedPath.reset();
        dottedPath.moveTo(startX, startY);
        dottedPath.lineTo(endX, startY);
        canvas.drawPath(dottedPath, paint);


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no samples every event is consumed and ignored.
        if (heartRateDatas.size() == 0) {
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;//拖动模式
                prevx = event.getX();//获取X坐标
                // Selecting the nearest sample and redrawing shows its label and fires the
                // callback.
                linex = getClosestValueIndex(prevx);//获取最近的一个点的Index
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN://多点触摸
                linex = 0;
                mode = ZOOM;//缩放模式
                // The cast applies to the sum before the integer division: 101.6 + 200.0 gives
                // 301, then 150.
                midx = (int) (event.getX(0) + event.getX(1)) / 2;
                touch_time = x2Timestamp(midx);
                if (event.getPointerCount() > 1) {
                    prevd = spacing(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Stores the current window as the base for the next drag or zoom; lifting only
                // one of two fingers does not.
                static_max = max_time;
                static_min = min_time;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {//拖动模式
                    curx = event.getX();
                    // total_time / (self_width - getStartX()) is float division, so seconds per
                    // pixel keep their fraction: 86400 s over 1020 px gives 84.7.
                    // The offset is measured from the ACTION_DOWN position and added to
                    // static_min/static_max, which only change on ACTION_UP, so each move
                    // recomputes the window from the gesture start. Moving the finger left (curx <
                    // prevx) shifts the window to later times.
                    long min = (long) ((float) total_time / (self_width - getStartX()) * (prevx - curx));
                    min += static_min;
                    long max = (long) ((float) total_time / (self_width - getStartX()) * (prevx - curx));
                    max += static_max;
                    // Refuses a move whose window would lie wholly after the last sample or before
                    // the first.
                    if (min > maxTime || max < minTime) {
                        return true;
                    }
                    long beforeMin = min_time;
                    long beforeMax = max_time;
                    // Clamping one side to the day edge shrinks the window; the check below then
                    // reverts spans under an hour.
                    min_time = min <= MIN_TIME ? MIN_TIME : min; //不能小于0点0分0秒时间戳;
                    max_time = max < MAX_TIME ? max : MAX_TIME;  //不能大于一天结束的时间戳;
                    if (Math.abs(max_time - min_time)<3600) { //若一小时内，则停止滑动
                        min_time = beforeMin;
                        max_time = beforeMax;
                        return true;
                    }

                    pointList.clear();
                    convertData2Point();
                    invalidate();

                } else if (mode == ZOOM) {//缩放模式
                    curd = spacing(event);
                    // prevd is fixed when the second finger lands, so each move compares against
                    // the starting spacing: 200 px widening to 400 px gives rate 0.5 and halves
                    // the span.
                    rate = prevd / curd;
                    rate = rate > 10 ? 10 : rate;
                    rate = rate < 0.1f ? 0.1f : rate;//防止缩放过大跟小

                    // Example: a stored span of 7200 s with rate 0.4 would give 2880 s, under an
                    // hour, so the move is ignored.
                    if ((static_max - static_min) * rate < 60 * 60) {
                        return true;
                    }
                    changeTimeRange();
                    pointList.clear();
                    convertData2Point();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP://抬起一根手指
                mode = NONE;
                break;
        }
        return true;
    }

    /**
     * Straight-line distance between the first two pointers.
     */
    private float spacing(MotionEvent event) {//计算多点触摸距离
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Inverse of the x mapping in convertData2Point: with width 1080, margin 60 and a full-day
     * window, x 570 maps to min_time + 43200.
     */
    private long  x2Timestamp(float x) {
        return (long) ((max_time - min_time) * ((x - getStartX()) / (self_width - getStartX())) + min_time);
    }

    /**
     * Scales each side's distance from the anchor by rate: anchor 43200 s into a full-day stored
     * window with rate 0.5 gives 21600..64800 s, then clamps to the day; total_time follows so
     * drag uses the new seconds per pixel.
     */
    private void changeTimeRange() {
        min_time = (long) (touch_time - (float) (touch_time - static_min) * rate);
        max_time = (long) (touch_time + (float) (static_max - touch_time) * rate);
        if (min_time <= MIN_TIME) {
            min_time = MIN_TIME;
        }
        if (max_time >= MAX_TIME) {
            max_time = MAX_TIME;
        }
        total_time = max_time - min_time;
    }

    /**
     * Linear scan; strict less-than keeps the first of equal distances, and 0 is returned if
     * nothing is closer than the plot width. Points at 100, 200, 300 with touch 240 give distances
     * 140, 40, 60 and index 1.
     */
    private int getClosestValueIndex(float prevx) {//得到指示线

        int linex = 0;
        float distance = self_width - getStartX();
        for (int i = 0; i < pointList.size(); i++) {
            float d = Math.abs(prevx - pointList.get(i).px);
            if (d < distance) {
                distance = d;
                linex = i;
            }
        }
        return linex;
    }


    /**
     * Whole-pixel line height of the time text minus 2; used as the layout unit for the time
     * strip, label box and vertical offsets.
     */
    private float getTextHeight() {
        Paint.FontMetrics fm = mTimeTextPaint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent) - 2;
    }

    private float getTextWidth(String dateText) {
        return mTimeTextPaint.measureText(dateText);
    }

    private float getOneTextWidth() {
        return getTextWidth("0");
    }

    /**
     * Screen coordinates of one sample or Bezier control point.
     */
    private class Point {
        float px, py;

        Point() {

        }

        Point(float x, float y) {
            px = x;
            py = y;
        }

    }

    private Path path = new Path();
    private Point p3 = new Point();
    private Point p4 = new Point();

    /**
     * Sorts samples by ascending timestamp.
     */
    Comparator<HeartRatePoint> comparator = new Comparator<HeartRatePoint>() {
        @Override
        public int compare(HeartRatePoint oldCoordinate, HeartRatePoint newCoordinate) {
            return (int) (oldCoordinate.getTimeStamp() - newCoordinate.getTimeStamp());
        }
    };

}
