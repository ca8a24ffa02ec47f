/*
 * Draws a circular progress indicator: a white filled disc, a picture centred on it, a grey full
 * ring, and a red arc that grows clockwise from the top. onMeasure derives the radius and ring
 * width from the view width, and onDraw paints the four layers in that order, so the arc ends up
 * on top. Callers set the scale with setmMax and push progress with setmCurrentPosition, which
 * triggers a redraw.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.xlyne.IVE.R;

public class L38IOtaHelpView extends View {
    private int mWidth;
    private int mHeight;
    private int mRindWidth; //圆环的宽度
    private int mRadius = 0;
    private Paint mPaint;
    private Drawable l38iPic;
    private int mCurrentSweepAngle = 1;
    /**
     * The default scale is 3600 steps per full turn, so each step is a tenth of a degree before
     * integer truncation.
     */
    private int mMax = 3600;
    /**
     * Starting at 1 gives 1*360/3600 = 0 degrees, so no arc shows until progress is set.
     */
    private int mCurrentPosition = 1;

    public L38IOtaHelpView(Context context) {
        this(context, null);
    }

    public L38IOtaHelpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public L38IOtaHelpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        l38iPic = ContextCompat.getDrawable(context, R.drawable.l38i_time_update);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec); // 取出宽度的测量模式
        int widthSize = MeasureSpec.getSize(widthMeasureSpec); // 取出宽度的确切数值
        if (widthMode == MeasureSpec.EXACTLY) {//判断宽度的测量模式是否是精确模式  精确模式是给View指定了一个具体的值或者FILL_PARENT(MATCH_PARENT)
            mWidth = widthSize;
        } else {
            mWidth = widthSize;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec); // 取出高度的测量模式
        int heightSize = MeasureSpec.getSize(heightMeasureSpec); // 取出高度的确切数值

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else {
            mHeight = heightSize;
        }
        // Height is capped at the width so the circle, whose size comes from the width, fits
        // vertically.
        if (mHeight > mWidth) {
            mHeight = mWidth;
        }
        // For a 400 px wide view this gives radius 100 and ring width 12 (100/8 truncated), with
        // the circle centred at x = 200.
        mRadius = mWidth / 4;
        mRindWidth = mRadius / 8;
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFirstCircle(canvas);
        drawBitmap(canvas);
        drawCircleRing(canvas);
        drawCircleRingIng(canvas);
    }

    private void drawBitmap(Canvas canvas) {
        final Bitmap target = BitmapFactory.decodeResource(getResources(), R.drawable.l38i_time_update);
        int targetWidth = target.getWidth();
        int targetHeight = target.getHeight();
        final Rect targetRect = new Rect();
        int imageWidth = targetWidth / 2;
        int imageHeight = targetHeight / 2;
        // A picture wider than the circle's diameter is squeezed into the circle's bounding
        // square, and a smaller one keeps its natural size, centred; height is handled the same
        // way, independently.
        if (targetWidth > mRadius * 2) {// 比圆大
            targetRect.left = mRadius;
            targetRect.right = mWidth / 2 + mRadius;
        } else {
            targetRect.left = (mWidth / 2 - imageWidth);
            targetRect.right = (mWidth / 2 + imageWidth);
        }
        if (targetHeight > mRadius * 2) {// 比圆大
            targetRect.top = mHeight / 2 - mRadius;
            targetRect.bottom = mHeight / 2 + mRadius;
        } else {
            targetRect.top = (mHeight / 2 - imageHeight);
            targetRect.bottom = (mHeight / 2 + imageHeight);
        }
        // The decoded bitmap only supplies the size; the drawable loaded in init is what gets
        // drawn.
        l38iPic.setBounds(targetRect);
        l38iPic.draw(canvas);
    }

    private void drawCircleRingIng(Canvas canvas) {
        mPaint.setColor(getResources().getColor(R.color.red));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRindWidth / 2);
        final RectF oval1 = new RectF();
        // The red stroke is half the ring width, and its oval sits a quarter ring width further
        // out, so it covers the outer half of the grey ring. With radius 100 and ring width 12,
        // the grey band spans 94 to 106 and the red one spans 100 to 106.
        oval1.left = mRadius - mRindWidth / 4;
        oval1.top = (mHeight / 2 - mRadius - mRindWidth / 4);
        oval1.right = mWidth / 2 + mRadius + mRindWidth / 4;
        oval1.bottom = (mHeight / 2 + mRadius + mRindWidth / 4);
        // Angle 270 is straight up in canvas coordinates; for example, position 900 of 3600 sweeps
        // 90 degrees to the right-hand side. The sweep divides by mMax, so setmMax must receive a
        // non-zero value.
        canvas.drawArc(oval1, 270, mCurrentPosition * 360 / mMax, false, mPaint);
    }

    private void drawCircleRing(Canvas canvas) {
        mPaint.setColor(getResources().getColor(R.color.colorWhite50));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRindWidth);
        final RectF oval = new RectF();
        oval.left = mRadius;
        oval.top = (mHeight / 2 - mRadius);
        oval.right = mWidth / 2 + mRadius;
        oval.bottom = (mHeight / 2 + mRadius);
        canvas.drawArc(oval, 0, 360, false, mPaint);
    }

    private void drawFirstCircle(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);//实心圆
        mPaint.setColor(Color.WHITE);  //设置 画笔颜色
        canvas.drawCircle(mRadius * 2, mHeight / 2, mRadius, mPaint);
    }

    public void setmMax(int mMax) {
        // Does not redraw; the new scale appears on the next setmCurrentPosition call or other
        // invalidation.
        this.mMax = mMax;
    }

    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
        invalidate();
    }


}
