/*
 * Draws a battery outline with a terminal on the right and a fill bar whose width follows the
 * power percentage, red at or below the low threshold and green above.
 */
package cn.selnorex.common.view.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 电池图标: 按电量填充, 低于 low 时为红色 */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int power;
    private int low = 20;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int power, int low) {
        // Clamped to 0..100, so 120 shows full and -5 shows empty; the clamped value is also what
        // getPower and the content description give.
        this.power = Math.max(0, Math.min(100, power));
        this.low = low;
        setContentDescription(this.power + "%");
        invalidate();
    }

    public int getPower() {
        return power;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes scale with the view: stroke s is a tenth of the height and the terminal takes a
        // twelfth of the width.
        float w = getWidth(), h = getHeight(), s = h / 10f, head = w / 12f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(s);
        paint.setColor(0xFF666666);
        canvas.drawRoundRect(new RectF(s, s, w - head - s, h - s), s, s, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - head - s, h / 3f, w, h * 2 / 3f, paint);
        // The test is <=, so power equal to low is already red; low defaults to 20.
        paint.setColor(power <= low ? 0xFFE53935 : 0xFF43A047);
        // With width 120 and height 40, s is 4 and head 10, so 50% fills (120 - 10 - 16) * 0.5 =
        // 47 pixels.
        float inner = (w - head - 4 * s) * power / 100f;
        canvas.drawRect(2.5f * s, 2.5f * s, 2.5f * s + inner, h - 2.5f * s, paint);
    }
}
