/*
 * Draws a filled circle centred in the view and, once progress is positive, a ring around it. The
 * ring is a full background ring plus a clockwise arc from twelve o'clock whose sweep is progress
 * over a total of 200. The constructor reads sizes and colours from styled attributes before
 * building the paints from those values, so attributes must be read first. setProgress stores the
 * value and schedules a redraw, and onDraw recomputes the centre from the current size each time.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l42setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.threeplus.selnorex.pedometer.R;

public class TasksCompletedView extends View {

    private Paint mCirclePaint;
    private Paint mRingPaint;
    private Paint mRingBackGroundPaint;
    private Paint mTextPaint;
    private Paint paint;
    // 圆形颜色
    private int mCircleColor;
    // 圆环颜色
    private int mRingColor;
    // 半径
    private float mRadius;
    // 圆环半径
    private float mRingRadius;
    // 圆环宽度
    private float mStrokeWidth;
    // 圆心x坐标
    private int mXCenter;
    // 圆心y坐标
    private int mYCenter;
    // 总进度
    private int mTotalProgress = 200;
    // 当前进度
    private int mProgress;

    private int drawcolor = 0x5EB749;
    private float mTxtWidth;
    private float mTxtHeight;
    private int titleico;
    private Paint pain1 = new Paint();

    private Context context;

    /**
     * 圆环背景的颜色
     */
    private int mRingBackgroundColor;

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 获取自定义属性
        initAttrs(context, attrs);
        initVariable();
    }

    /**
     * 获取自定义的属性
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TasksCompletedView, 0, 0);
        // Attributes are read by position in the styleable array; missing ones fall back to an 80
        // px radius, a 10 px stroke and opaque white for all three colours.
        mRadius = typedArray.getDimension(1, 80);
        mStrokeWidth = typedArray.getDimension(4, 10);
        mCircleColor = typedArray.getColor(0, 0xFFFFFFFF);
        mRingColor = typedArray.getColor(3, 0xFFFFFFFF);
        mRingBackgroundColor = typedArray.getColor(2, 0xFFFFFFFF);
        typedArray.recycle();
        //创建画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(drawcolor);
        // Centres the stroke half its width outside the circle so the ring sits flush on its edge:
        // radius 80 and stroke 10 give a ring radius of 85, painting from 80 to 90.
        mRingRadius = mRadius + mStrokeWidth / 2;
    }

    /**
     * 初始化画笔
     */
    private void initVariable() {

        // 实例化画笔
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mRingBackGroundPaint = new Paint();
        mRingBackGroundPaint.setAntiAlias(true);
        mRingBackGroundPaint.setColor(mRingBackgroundColor);
        mRingBackGroundPaint.setStyle(Paint.Style.STROKE);
        mRingBackGroundPaint.setStrokeWidth(mStrokeWidth);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setARGB(255, 255, 255, 255);
        // Text size is half the circle radius, e.g. 40 px for the default 80 px radius.
        mTextPaint.setTextSize(mRadius / 2);

        //测量注意文字区域
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        pain1.setAntiAlias(true);
        pain1.setColor(Color.parseColor("#9D9D9D"));
        // Line height is the ascent-to-descent span rounded up to a whole pixel.
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
        titleico = com.xlyne.IVE.R.drawable.heart_ico;

    }

    /*
     * 重写onDraw()方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 设置圆心坐标
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;
        // 绘制圆形
        canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);
        // At zero or negative progress only the inner circle is drawn, without the background
        // ring.
        if (mProgress > 0) {
            // Both arcs start at -90 degrees (twelve o'clock) and sweep clockwise. The background
            // sweep of 200 times 360 exceeds a full turn, so the whole ring is drawn. The progress
            // sweep is computed in float as progress/total*360, so 50 of 200 gives 90 degrees
            // where integer division would give 0.
            RectF oval=new RectF();
            // The oval is the ring's bounding square centred on the view centre; right and bottom
            // reduce to centre plus ring radius.
            oval.left=mXCenter-mRingRadius;
            oval.top=mYCenter-mRingRadius;
            oval.right=mXCenter-mRingRadius+mRingRadius*2f;
            oval.bottom=mYCenter-mRingRadius+mRingRadius*2f;
            // 再々画个园环背景
            canvas.drawArc(oval, -90, mTotalProgress*360, false, mRingBackGroundPaint);
            // 画圆环的进度
            canvas.drawArc(oval, -90, ((float) mProgress / mTotalProgress) * 360, false, mRingPaint);

        }

    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // Values of 200 or more make the progress arc a full ring.
        mProgress = progress;
        // postInvalidate lets this be called off the UI thread; the new value appears at the next
        // onDraw.
        postInvalidate();
    }

    //dp,sp 转换成px
    public int dp2px(float dpvalue) {
        float restult = dpvalue * context.getResources().getDisplayMetrics().density;// 密度
        // Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // giving 28.
        return (int) (restult + 0.5f);
    }


}
