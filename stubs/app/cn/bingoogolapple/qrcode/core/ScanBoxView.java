package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Replacement for BGAQRCode (not served by a registry): the scan frame, a centred square whose
 * top sits topOffset pixels from the top of the view.
 */
public class ScanBoxView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect box = new Rect();
    private int topOffset;

    public ScanBoxView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    public int getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        invalidate();
    }

    public Rect getScanBoxRect() {
        int size = getWidth() * 3 / 5;
        int left = (getWidth() - size) / 2;
        box.set(left, topOffset, left + size, topOffset + size);
        return box;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0x60000000);
        canvas.drawRect(getScanBoxRect(), paint);
    }
}
