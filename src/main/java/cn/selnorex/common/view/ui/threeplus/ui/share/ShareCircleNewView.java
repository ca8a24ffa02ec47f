/*
 * Draws a sharing card of five filled circles, for the date, steps, calories, distance and time,
 * each with a centred icon, a value and a label in white text. onDraw calls the date drawer first
 * because it computes mDateRadius, which every other drawer uses for position or size. All text
 * shares one paint whose size each drawer switches between 12, 15 and 8 dp, so the order of size
 * changes inside a drawer matters. Values arrive as preformatted strings through setDate and
 * setCircleTime, each of which triggers a redraw. The measured size fixes the layout, with height
 * capped at width.
 */
package cn.selnorex.common.view.ui.threeplus.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.xlyne.IVE.R;

public class ShareCircleNewView extends View {
    /**
     * view的宽度
     */
    private int mWidth;
    /**
     * view的高度
     */
    private int mHeight;
    /**
     * 画文字的Paint
     */
    private Paint mTextPaint;

    private Drawable stepDrawable;
    private Drawable calDrawable;
    private Drawable disDrawable;
    private Drawable timeDrawable;

    /**
     * 日期圆点的paint
     */
    private Paint mDatePaint;
    /**
     * 步数圆点的paint
     */
    private Paint mStepPaint;
    /**
     * 卡路里圆点的paint
     */
    private Paint mCaloriesPaint;
    /**
     * 时间圆点的paint
     */
    private Paint mTimePaint;
    /**
     * 距离圆点的paint
     */
    private Paint mDistancePaint;

    private Context mContext;
    /**
     * Radius of the date and time circles in pixels, recomputed from the width on every draw by
     * drawDateCircle; it is zero before the first draw.
     */
    private int mDateRadius;
    /**
     * 步数数值
     */
    private String mStepValue = "0";
    /**
     * 卡路里数值
     */
    private String mCalValue = "0";
    /**
     * 距离数值
     */
    private String mDisValue = "0";
    /**
     * 时间数值
     */
    private String mMinuteValue = "0";

    /**
     * 哪一天
     */
    private String mWhichDay = "Monday";
    /**
     * 日期
     */
    private String mdates = "Jaunary ,27 2018";
    /**
     * 距离单位
     */
    private String mDisUnit="Minutes";

    public ShareCircleNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ShareCircleNewView(Context context) {
        this(context, null);
    }

    public ShareCircleNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else {
            mWidth = widthSize;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else {
            mHeight = heightSize;
        }
        // Capping height at width keeps the card no taller than it is wide; in every mode the
        // offered size is otherwise taken as is.
        if(mHeight>mWidth){
            mHeight=mWidth;
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    private void init(Context context) {
        this.mContext = context;
        stepDrawable = ContextCompat.getDrawable(context, R.drawable.share_step_icons);
        calDrawable = ContextCompat.getDrawable(context, R.drawable.share_cal_3x);
        disDrawable = ContextCompat.getDrawable(context, R.drawable.share_dis_icon);
        timeDrawable = ContextCompat.getDrawable(context, R.drawable.timer_3x);

        mDatePaint = new Paint();
        mDatePaint.setAntiAlias(true);
        mDatePaint.setStyle(Paint.Style.FILL);
        // 日期颜色
        mDatePaint.setColor(Color.parseColor("#454545"));

        mStepPaint = new Paint();
        mStepPaint.setAntiAlias(true);
        mStepPaint.setStyle(Paint.Style.FILL);
        // 步数圆点的颜色
        mStepPaint.setColor(Color.parseColor("#7CFC00"));

        mCaloriesPaint = new Paint();
        mCaloriesPaint.setAntiAlias(true);
        mCaloriesPaint.setStyle(Paint.Style.FILL);
        // 卡路里圆点的颜色
        mCaloriesPaint.setColor(Color.parseColor("#FFD700"));

        mDistancePaint = new Paint();
        mDistancePaint.setAntiAlias(true);
        mDistancePaint.setStyle(Paint.Style.FILL);
        // 距离圆点的颜色
        mDistancePaint.setColor(Color.parseColor("#4A708B"));

        mTimePaint = new Paint();
        mTimePaint.setAntiAlias(true);
        mTimePaint.setStyle(Paint.Style.FILL);
        // 时间圆点的颜色
        mTimePaint.setColor(Color.parseColor("#454545"));

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        // The weekday in drawDateCircle is measured at this 15 dp size, since each frame also ends
        // with the paint back at 15 dp.
        mTextPaint.setTextSize(dip2px(15));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing order is required: drawDateCircle must run before the others because they
        // read the mDateRadius it sets.
        super.onDraw(canvas);
//        画日期
        drawDateCircle(canvas);
//        画步数
        drawStepCiecle(canvas);
//        画卡路里
        drawCaloriesCircle(canvas);
//        画距离
        drawDistanceCircle(canvas);
//        画时间
        drawTimeCircle(canvas);

    }

    private void drawTimeCircle(Canvas canvas) {
        // The time circle has its right edge 8 dp inside the view and its centre two date radii
        // above the bottom.
        int cx = mWidth - mDateRadius - dip2px(8) ;
        int cy = mHeight - mDateRadius * 2 ;
        canvas.drawCircle(cx, cy, mDateRadius, mTimePaint);

        // The bitmap is decoded only for its pixel size, and the icon itself comes from the
        // drawable. Its bounds run from about one icon height above the centre down to the centre,
        // so it sits above the value text.
        Bitmap resBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.timer_3x);
        int bitmapWidth = resBitmap.getWidth();
        int bitmapHeight = resBitmap.getHeight();
        Rect timeRect=new Rect();
        timeRect.left=cx-bitmapWidth/2;
        timeRect.top=cy-bitmapHeight/2-bitmapHeight/2;
        timeRect.right=cx+bitmapWidth/2;
        timeRect.bottom=cy-bitmapHeight/2+bitmapHeight/2;
        timeDrawable.setBounds(timeRect);
        timeDrawable.draw(canvas);

        Rect timeTextRect = new Rect();
        mTextPaint.setTextSize(dip2px(12));
        mTextPaint.getTextBounds( mMinuteValue,0, mMinuteValue.length(), timeTextRect);
        int timeTextRectWidth = timeTextRect.width();
        int timeTextRectHeight = timeTextRect.height();
        int startX=cx - timeTextRectWidth / 2;
        // The value baseline is one text height plus 5 dp below the icon's bottom, which is the
        // circle centre. The 15 dp label goes two value heights further down.
        int startY=timeRect.bottom+timeTextRectHeight+dip2px(5);
        canvas.drawText(mMinuteValue, startX , startY , mTextPaint);
        // Restores 15 dp, the size the next frame's weekday measurement relies on.
        mTextPaint.setTextSize(dip2px(15));
        mTextPaint.getTextBounds(mContext.getString(R.string.share_minutes),0,7, timeTextRect);
        timeTextRectWidth = timeTextRect.width();
        canvas.drawText(mContext.getString(R.string.share_minutes), cx - timeTextRectWidth / 2 , startY + timeTextRectHeight * 2 , mTextPaint);

    }

    private void drawDistanceCircle(Canvas canvas) {
        int cx = mWidth / 2 ;
        // The distance circle is centred horizontally, with its bottom edge 8 dp above the view
        // bottom.
        int cy = mHeight - mDateRadius - dip2px(8) ;
        canvas.drawCircle(cx, cy, mDateRadius, mDistancePaint);
        Bitmap resBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_dis_icon);
        int bitmapWidth = resBitmap.getWidth();
        int bitmapHeight = resBitmap.getHeight();
        Rect calRect=new Rect();
        calRect.left=cx-bitmapWidth/2;
        calRect.top=cy-bitmapHeight/2-bitmapHeight/2;
        calRect.right=cx+bitmapWidth/2;
        calRect.bottom=cy-bitmapHeight/2+bitmapHeight/2;

        disDrawable.setBounds(calRect);
        disDrawable.draw(canvas);

        mTextPaint.setTextSize(dip2px(12));
        Rect calTextRect = new Rect();
        mTextPaint.getTextBounds( mDisValue,0, mDisValue.length(), calTextRect);
        int calTextRectWidth = calTextRect.width();
        int calTextRectHeight = calTextRect.height();
        int startX=cx - calTextRectWidth / 2;
        // The value baseline is 9 dp plus one text height below the centre. The unit label's
        // baseline is a further value height plus half the label's own height.
        int startY=calRect.bottom+calTextRectHeight+dip2px(9);
        canvas.drawText(mDisValue, startX, startY, mTextPaint);
        mTextPaint.setTextSize(dip2px(15));
        mTextPaint.getTextBounds( mDisUnit,0, mDisUnit.length(), calTextRect);
        calTextRectWidth = calTextRect.width();
        canvas.drawText(mDisUnit, cx - calTextRectWidth / 2 , startY + calTextRectHeight + calTextRect.height() / 2, mTextPaint);

    }

    private void drawCaloriesCircle(Canvas canvas) {
        // The calories circle uses its own radius: a third of the width, less the date radius and
        // 15 dp. Its left edge sits 10 dp from the view's left side, and its centre is 2.5 date
        // radii above the bottom, lowered by 7 dp.
        int temp = mWidth / 3 - mDateRadius - dip2px(15);
        int cx = temp + dip2px(10);
        int cy = mHeight - mDateRadius * 2 - mDateRadius / 2+dip2px(7);
        canvas.drawCircle(cx, cy, temp, mCaloriesPaint);
        Bitmap resBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_cal_3x);
        int bitmapWidth = resBitmap.getWidth();
        int bitmapHeight = resBitmap.getHeight();
        Rect calRect=new Rect();
        calRect.left=cx-bitmapWidth/2;
        calRect.top=cy-bitmapHeight/2-bitmapHeight/2;
        calRect.right=cx+bitmapWidth/2;
        calRect.bottom=cy-bitmapHeight/2+bitmapHeight/2;

        calDrawable.setBounds(calRect);
        calDrawable.draw(canvas);

        Rect calTextRect = new Rect();
        mTextPaint.setTextSize(dip2px(12));
        mTextPaint.getTextBounds( mCalValue,0, mCalValue.length(), calTextRect);
        int calTextRectWidth = calTextRect.width();
        int calTextRectHeight = calTextRect.height();
        int startX=cx - calTextRectWidth / 2;
        int startY=calRect.bottom+calTextRectHeight+dip2px(9);
        canvas.drawText(mCalValue, startX, startY, mTextPaint);
        mTextPaint.setTextSize(dip2px(15));
        mTextPaint.getTextBounds(mContext.getString(R.string.share_cal),0,3, calTextRect);
        calTextRectWidth = calTextRect.width();
        canvas.drawText(mContext.getString(R.string.share_cal), cx - calTextRectWidth / 2 , startY + calTextRectHeight + calTextRect.height() / 2, mTextPaint);

    }

    private void drawStepCiecle(Canvas canvas) {
        // The steps circle has a radius of a third of the width minus the date radius, centred at
        // two thirds of the width and 1.25 radii down. With width 900 px and density 3 the date
        // radius is 130, so this circle has radius 170 at (600, 212).
        int temp = mWidth / 3 - mDateRadius;
        int cx = mWidth / 3 * 2 ;
        int cy = temp + temp / 4;
        canvas.drawCircle(cx, cy, temp, mStepPaint);
        stepDrawable.draw(canvas);

        Bitmap resBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_step_icons);
        int bitmapWidth = resBitmap.getWidth();
        int bitmapHeight = resBitmap.getHeight();
        Rect stepRect=new Rect();
        stepRect.left=cx-bitmapWidth/2;
        // This icon is raised half a height more than the others, spanning from 1.5 to 0.5 icon
        // heights above the centre.
        stepRect.top=cy-bitmapHeight-bitmapHeight/2;
        stepRect.right=cx+bitmapWidth/2;
        stepRect.bottom=cy-bitmapHeight+bitmapHeight/2;
        stepDrawable.setBounds(stepRect);
        stepDrawable.draw(canvas);

        Rect stepTextRect = new Rect();
        mTextPaint.setTextSize(dip2px(12));
        mTextPaint.getTextBounds( mStepValue,0, mStepValue.length(), stepTextRect);
        int stepTextRectWidth = stepTextRect.width();
        int stepTextRectHeight = stepTextRect.height();
        int startX=cx - stepTextRectWidth / 2;
        // The value baseline is one text height plus 5 dp below the circle centre, and the label
        // baseline is two value heights below that.
        int startY=cy+stepTextRectHeight+dip2px(5);
        canvas.drawText(mStepValue, startX, startY, mTextPaint);
        mTextPaint.setTextSize(dip2px(15));
        mTextPaint.getTextBounds(mContext.getString(R.string.share_steps),0, mContext.getString(R.string.share_steps).length(),stepTextRect);
        stepTextRectWidth = stepTextRect.width();
        canvas.drawText(mContext.getString(R.string.share_steps), cx - stepTextRectWidth / 2 , startY + stepTextRectHeight * 2 , mTextPaint);
    }

    private void drawDateCircle(Canvas canvas) {
        int temp = mWidth / 3;
//        画圆的半径
        mDateRadius = temp / 3 + dip2px(10);

//        二分之一日期圆的半径
        int temp1 = mDateRadius / 2;
//        圆心x坐标
        int cx = temp / 2 + temp1;
//        圆心y坐标
        int cy = temp1 + mDateRadius;
//  画日期圆点
        canvas.drawCircle(cx, cy, mDateRadius, mDatePaint);

        // The weekday is measured before the size is set, so it uses the paint as last left: 15 dp
        // from init or from the end of the previous frame.
        Rect rect = new Rect();
        mTextPaint.getTextBounds( mWhichDay,0, mWhichDay.length(), rect);
        int textWidth = rect.width();
        int textHeight = rect.height();
        mTextPaint.setTextSize(dip2px(15));

//        圆心y坐标+半径/3，作为日期文字的基线
        int y = cy + mDateRadius / 3;
//        星期文字居中并画在日期上方
//        假如为星期三，则再向左多移一些
        if(mWhichDay.equals("WEDNESDAY")){
            // Only the exact upper-case string WEDNESDAY is shifted 22 px left of centre instead
            // of 10; these offsets are raw pixels, not dp. The weekday baseline sits 1.5 text
            // heights above the date baseline.
            canvas.drawText(mWhichDay, cx - textWidth / 2 - 22, y - textHeight -textHeight / 2, mTextPaint);
        }else{
            canvas.drawText(mWhichDay, cx - textWidth / 2 - 10, y - textHeight -textHeight / 2, mTextPaint);
        }
        // 画日期，设置画笔的字体
        mTextPaint.setTextSize(dip2px(8));
        // The date line is drawn at 8 dp, centred on the circle, with its baseline a third of the
        // radius below the centre.
        mTextPaint.getTextBounds( mdates,0, mdates.length(), rect);
        int dateWidth = rect.width();


        canvas.drawText(mdates, cx - dateWidth / 2, y, mTextPaint);

    }

    private int dip2px(float dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncation to round to the nearest pixel.
        int px = (int) (dp * density + 0.5f);
        return px;
    }

    /**
     * Stores the display strings and schedules a redraw; postInvalidate allows calls from any
     * thread.
     */
    public void setDate(String whichDay,String date,String stepValue,String calValue,String disValue,String disUnit,String timeValue) {
        mWhichDay=whichDay;
        mStepValue=stepValue;
        mCalValue=calValue;
        mDisValue=disValue;
        mDisUnit=disUnit;
        mMinuteValue=timeValue;
        postInvalidate();
    }

    /**
     * Changes only the weekday and date text, leaving the metric values as they were.
     */
    public void setCircleTime(String whichDay,String date) {
        mWhichDay = whichDay;
        mdates=date;
        postInvalidate();
    }
}
