/*
 * Draws a day-long heart-rate curve that can be panned and pinch-zoomed horizontally. It adds a
 * bottom hour strip, fixed y grid lines, dashed min and max lines, and a marker for the touched
 * point. setData builds a path from points normalised to 0..1, as HeartRatePoint produces. onDraw
 * maps that path into view pixels with a matrix built from the current scale and offset, so
 * gestures only change those two numbers and invalidate. DragTouchDelegate, installed by the
 * constructors, feeds scroll, fling, zoom and touch-down back through the DragAbleChart methods,
 * and flings run on an OverScroller that computeScroll polls. The paints and scroller are created
 * only in onFinishInflate.
 */
package cn.selnorex.common.view.ui.widget.hearrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import cn.selnorex.presenter.implement.PSP;

import com.xlyne.IVE.R;

import java.util.List;

/**
 * 可以放大 滚动
 */

public class HeartRateViewChart extends View implements DragAbleChart {
    //Y轴刻度位置
    private int[] Y_Axis = new int[]{55, 110, 165, 220};
    //底部时间栏高度
    private float mBottomViewLength;
    //最高最低心跳范围
    private int mHeartRateLow = 50;
    /**
     * Used only for the dashed max line, converted to a height fraction the same way
     * HeartRatePoint converts y.
     */
    private int mHeartRateHight = 180;
    //水平滚动偏移量
    private float mHorizontalOffset = 0;
    //缩放系数
    private float mHorizontalScale = 1;
    /**
     * Upper limit for mHorizontalScale; separately, the touch delegate stops pinch-out once the
     * scale reaches 10.
     */
    private static final int MAX_SCALE = 10;

    /**
     * Points in normalised units: x is the fraction of the day, y is the distance from the top as
     * a fraction of 275 bpm.
     */
    private List<PointF> mPointF;
    private Paint mPaint;
    private Paint mSelectPaint;
    private TextPaint mTextPaint;//Y坐标
    private OverScroller mOverScroller;
    /**
     * Scratch control points, overwritten for every segment in setData.
     */
    private Point cubic1 = new Point(), cubic2 = new Point();
    /**
     * The curve in normalised 0..1 units, rebuilt only by setData; dsTPath receives its
     * pixel-space copy on each draw.
     */
    private Path path = new Path();
    private Path dsTPath = new Path();
    private PathEffect limitEff = new DashPathEffect(new float[]{12f, 6f}, 1);

    /**
     * Index into mPointF of the selected point, or -1 for none. setData resets it so it cannot
     * point past a shorter list.
     */
    private int mLastIndexPosition=-1;
    private onSelectListener listener;
    private Matrix matrix = new Matrix();
    /**
     * Width kept clear for y labels, set while drawing the y axis and only ever increased; the
     * selection marker is hidden to its left.
     */
    private int textStartX = 0;
    public HeartRateViewChart(Context context) {
        this(context, null, -1);
    }

    public HeartRateViewChart(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HeartRateViewChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        setOnTouchListener(new DragTouchDelegate(getContext(), this));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(25);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        //画笔颜色为#F2473D
        mPaint.setColor(0xfff2473d);

        mSelectPaint=new Paint();
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setColor(Color.WHITE);
        mSelectPaint.setTextSize(30);

        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xff55a0d2);
        mTextPaint.setTextSize(20);
        mOverScroller = new OverScroller(getContext());
    }

    /**
     * 暂时x y轴坐标单位暂时写死 没有约束范围和单位
     */
    public void setData(List<PointF> pointFList, int hrMin, int hrMax) {
        // Clears the selection before swapping lists, so drawSelectPosition never indexes the new
        // list with an old index.
        mLastIndexPosition=-1;
        mPointF = pointFList;
        mHeartRateLow = hrMin;
        mHeartRateHight = hrMax;

        path.reset();
        if (mPointF != null)
            for (int i = 0; i < mPointF.size() - 1; i++) {
                PointF p1 = mPointF.get(i);
                PointF p2 = mPointF.get(i+1);
                Point point = new Point(p1.x, p1.y);
                Point point2 = new Point(p2.x, p2.y);
                float mid_x = (point.px + point2.px) / 2;
                cubic1.py = point.py;
                cubic1.px = mid_x;
                cubic2.py = point2.py;
                cubic2.px = mid_x;
                path.moveTo(point.px, point.py);
                path.cubicTo(cubic1.px, cubic1.py, cubic2.px, cubic2.py, point2.px, point2.py);
            }
        postInvalidate();
    }

    @Override
    public void onHorizontalFling(int velocityX) {
        // Flings from the current offset within 0 to the max offset. The velocity is negated
        // because a leftward finger has negative velocity but should increase the offset.
        mOverScroller.fling((int) mHorizontalOffset, 0, -velocityX, 0, 0, (int) getMaxHorizontalOffset(), 0, 0);
        postInvalidate();
    }

    @Override
    public void onHorizontalScrolled(float distanceX) {
        // Stops any running fling so computeScroll does not overwrite the drag.
        mOverScroller.forceFinished(true);
        horizontalScrolled(distanceX);
        postInvalidate();
    }

    @Override
    public void onHorizontalZoomed(float scaleFocusX, float scaleFactor) {

        float tempHorizontalScale = mHorizontalScale;
        mOverScroller.forceFinished(true);
        // Focus position in content pixels before this zoom step.
        float focusViewPortX= scaleFocusX - getPaddingLength() + mHorizontalOffset;
        // 边缘情况控制
        mHorizontalScale =Math.min(Math.max(1, mHorizontalScale * scaleFactor), MAX_SCALE);
        //缩放距离补差
        if (tempHorizontalScale != mHorizontalScale) {
            // Shifts the offset so content under the focus stays in place. Scale 1 to 1.2,
            // focus 500 px into the content: 0.2*500 = 100 px.
            float horizontalScrolled = (mHorizontalScale / tempHorizontalScale - 1) * focusViewPortX;
            horizontalScrolled(horizontalScrolled);
        }
        postInvalidate();
    }

    /**
     * Read by DragTouchDelegate to decide when to block pinch-out.
     */
    public float getCurrentHorScale(){
        return mHorizontalScale;
    }


    private void horizontalScrolled(float distanceX) {
        // Clamps to the range 0 to (scale−1)·drawWidth; for example width 1000 at scale 3 allows
        // 0..2000.
        mHorizontalOffset = Math.min(Math.max(0, mHorizontalOffset + distanceX), getMaxHorizontalOffset());
    }

    private float getMaxHorizontalOffset() {
        // Content is drawWidth·scale wide and shows drawWidth at a time, so the surplus is the
        // scroll range, which is zero at scale 1.
        return (mHorizontalScale - 1) * getOnDrawWidth();
    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /*步骤一*/
    private float getPointX(float hSrc) {
        // For example, x 0.5 at draw width 1000, scale 2 and offset 400 gives padding + 1000 − 400
        // = padding + 600. onTouchScreenPosition inverts this.
        return getPaddingLength() + getOnDrawWidth() * mHorizontalScale * hSrc - mHorizontalOffset;
    }

    /*步骤二*/
    private float getPointY(float vSrc) {
        // The plot spans from the top of the view down to the bottom strip, with no top padding.
        return (getHeight() -  mBottomViewLength) * vSrc;
    }


    @Override
    public void onTouchScreenPosition(float rawX) {
        if (mPointF == null || mPointF.size() <= 0) return;
        // Undoes getPointX to turn the raw touch x into a fraction of the day.
        float viewPortX = (rawX - getPaddingLength() + mHorizontalOffset) / (getOnDrawWidth() * mHorizontalScale);
        int dex = 0;
        if (mPointF.size() == 1) {
            dex = 0;
        } else {
            // Linear nearest-x search; on ties the earliest index wins, because only a strictly
            // smaller distance replaces the current best.
            float minMum = Math.abs(mPointF.get(0).x - viewPortX);
            for (int i = 0; i < mPointF.size(); i++) {
                if (Math.abs(mPointF.get(i).x - viewPortX) < minMum) {
                    dex = i;
                    minMum = Math.abs(mPointF.get(i).x - viewPortX);
                }
            }
        }
        mLastIndexPosition = dex;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs first because it sets mBottomViewLength, which getPointY and the later steps read;
        // the selection is drawn last, on top.
        drawBottomRect(canvas);
        drawBottomTimeText(canvas);
        drawYAxis(canvas);
        drawCubicPath(canvas);
        drawSelectPosition(canvas);

    }

    private void drawSelectPosition(Canvas canvas) {
        if(mLastIndexPosition>=0){
            PointF point= mPointF.get(mLastIndexPosition);
            float pointX = getPointX(point.x);
            // Hides the marker while the selected point lies under the y-label area.
            if(pointX<textStartX){
                return;
            }
            //心率数值
            int heartRate=HeartRatePoint.MAX_HEART_RATE - (int) (point.y*HeartRatePoint.MAX_HEART_RATE);
            // Recovers hour and minute from the day fraction: 0.771 × 24 = 18.5, which gives
            // 18:30.
            int hour = (int) (point.x * 24);
            int min = (int) ((point.x * 24 - hour) * 60);
            String timeText="";
            // Time format 1 gives 24-hour text; any other value gives 12-hour text with AM or PM.
            if (PSP.INSTANCE.getTimeFormat() == 1) {
                timeText=(hour < 10 ? "0" + hour : hour + "") + ":" + ((min < 10) ? "0" + min : min + "");
            } else {
                boolean isAm = false;
                // Despite its name, isAm set to true selects the PM suffix. 12 stays 12 PM, hours
                // from 13 drop by 12, and hour 0 shows as 00AM.
                if (hour == 12) {
                    isAm = true;
                } else if (hour > 12) {
                    hour = hour - 12;
                    isAm = true;
                }
                String hourStr = hour < 10 ? "0" + hour : hour + "";
                String minStr = min < 10 ? "0" + min : min + "";
                if (isAm) {
                    timeText= hourStr + ":" + minStr+"PM";

                } else {
                    timeText = hourStr + ":" + minStr+"AM";
                }
            }
            // Text sits near the top: the time at one bottom-strip height down, the BPM at 1.8 of
            // it, and the line starts at twice it.
            float startY=mBottomViewLength ;
            float stopY=getHeight()-mBottomViewLength;
            mSelectPaint.setColor(getResources().getColor(R.color.color_activity_detail_heart_rate_max));
            canvas.drawLine(pointX, startY * 2, pointX, stopY, mSelectPaint);
            mSelectPaint.setColor(getResources().getColor(R.color.white));
            mSelectPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(timeText,pointX,startY,mSelectPaint);
            canvas.drawText(heartRate + " BPM", pointX,startY*1.8f,mSelectPaint);
            // Fires on every draw while a point is selected, not only when the selection changes.
            if(listener!=null){
                listener.onSelect(timeText,heartRate);
            }
        }
    }

    private void drawYAxis(Canvas canvas) {
        //绘制Y坐标值
        mTextPaint.setColor(Color.WHITE);
        Rect textBound = new Rect();
        float stopX=getWidth() -  mBottomViewLength;
        for (int i = 0; i < Y_Axis.length; i++) {
            // Grid lines sit 55 to 220 units below the top and are labelled 275 minus that, giving
            // 220, 165, 110 and 55.
            float hSrc = Y_Axis[i] *1f/ HeartRatePoint.MAX_HEART_RATE;
            float pointY = getPointY(hSrc);
            String numberStr = String.valueOf(HeartRatePoint.MAX_HEART_RATE -Y_Axis[i]);
            mTextPaint.getTextBounds(numberStr, 0, numberStr.length(), textBound);
            // Shifting the baseline down by half the text height centres the label on its grid
            // line.
            pointY = pointY + textBound.height()/2;
            canvas.drawText(numberStr, 0, pointY, mTextPaint);
            pointY=pointY - textBound.height()/2;
            canvas.drawLine(textBound.width()+10,  pointY,stopX, pointY, mTextPaint);
            if(textStartX<textBound.width()){
                textStartX=textBound.width()+10;
            }
        }

        //最高最低
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStrokeWidth(1);
        String minPre = getContext().getString(R.string.s_min_min);
        //变换为占高度的百分比
        float minNum=(HeartRatePoint.MAX_HEART_RATE -mHeartRateLow)*1f/HeartRatePoint.MAX_HEART_RATE;
        float minPointY = getPointY(minNum);
        mTextPaint.getTextBounds(minPre, 0, minPre.length(), textBound);
        // mTextPaint is shared by every drawing step, so its style and dash effect are switched
        // for each label and line, and cleared at the end.
        mTextPaint.setPathEffect(null);
        mTextPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(minPre,  mBottomViewLength+10, minPointY - textBound.height()/2, mTextPaint);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setPathEffect(limitEff);
        canvas.drawLine(mBottomViewLength, minPointY, stopX,  minPointY, mTextPaint);

        String maxPre =getContext().getString(R.string.s_max);
        //变换为占高度的百分比
        float maxNum=(HeartRatePoint.MAX_HEART_RATE -mHeartRateHight)*1f/HeartRatePoint.MAX_HEART_RATE;
        float maxPointY = getPointY(maxNum);
        mTextPaint.getTextBounds(maxPre, 0, maxPre.length(), textBound);
        mTextPaint.setPathEffect(null);
        mTextPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(maxPre,  mBottomViewLength+10, maxPointY - textBound.height()/2, mTextPaint);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setPathEffect(limitEff);
        canvas.drawLine( mBottomViewLength, maxPointY, stopX, maxPointY, mTextPaint);
        mTextPaint.setPathEffect(null);
    }

    private void drawCubicPath(Canvas canvas) {
        // One matrix maps normalised x exactly as getPointX does and y as getPointY does, so
        // panning and zooming never rebuild the path.
        matrix.setValues(new float[]{getOnDrawWidth() * mHorizontalScale, 0, getPaddingLength() - mHorizontalOffset,
                0, getHeight() - mBottomViewLength, 0,
                0, 0, 1});
        path.transform(matrix, dsTPath);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(dsTPath, mPaint);

    }

    private void drawBottomTimeText(Canvas canvas) {
        Rect textBound = new Rect();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#FFFFFF"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        // Labels only the odd hours 1 to 23, centred on their positions, so they pan and zoom with
        // the curve.
        for (int i = 0; i <= 24; i++) {
            if (i % 2 != 0) {
                String numberStr = String.valueOf(i);
                mTextPaint.getTextBounds(numberStr, 0, numberStr.length(), textBound);
                int length = textBound.width();
                float hSrc = i * 1f / 24;
                float pointX = getPointX(hSrc) - length/2;
                canvas.drawText(String.valueOf(i), pointX, getHeight() - textBound.height(), mTextPaint);
            }
        }
    }

    private void drawBottomRect(Canvas canvas) {
        Rect textBound = new Rect();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.getTextBounds("1", 0, 1, textBound);
        // The strip height is three times the height of a digit, recomputed on every draw.
        mBottomViewLength = textBound.height() * 3;
        textBound.left = 0;
        textBound.top = (int) (getHeight() - mBottomViewLength);
        textBound.right = getWidth();
        textBound.bottom = getHeight();
        mTextPaint.setColor(Color.parseColor("#FF282828"));
        canvas.drawRect(textBound, mTextPaint);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Advances a running fling; each frame posts another invalidate until the scroller
        // finishes.
        if (mOverScroller.computeScrollOffset()) {
            mHorizontalOffset = mOverScroller.getCurrX();
            postInvalidate();
        }
    }

    private float getOnDrawWidth() {
        return getWidth() - getPaddingLength() * 2;
    }

    private float getPaddingLength() {
        // Padding on each side of the plot: 30 scaled pixels, with 0.5 added.
        float v = getContext().getResources().getDisplayMetrics().scaledDensity * 30 + 0.5f;
        return v;
    }

    public void setSelectListener(onSelectListener selectListener){
        listener=selectListener;
    }

    private class Point {
        float px, py;

        Point() {

        }

        Point(float x, float y) {
            this.px = x;
            this.py = y;
        }
    }
}
