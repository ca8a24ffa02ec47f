/*
 * A DrawerLayout that moves its main content along with a sliding drawer. Settings are kept per
 * absolute horizontal side, so START and END are resolved against the layout direction first; a
 * side without settings leaves the content alone. On each slide the content scales from 1 toward
 * the side's percentage and rises by the elevation times the offset. It is also shifted by the
 * drawer's width times the offset.
 */
package cn.selnorex.common.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * 侧滑菜单: 打开时主内容按设置缩小、抬高并随菜单平移 (setViewScale / setViewElevation / useCustomBehavior)。
 */
public class AdvanceDrawerLayout extends DrawerLayout {
    /** 每个方向: {缩放, 抬高} */
    private final SparseArray<float[]> settings = new SparseArray<>();

    public AdvanceDrawerLayout(Context context) {
        this(context, null);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                applyOffset(drawerView, slideOffset);
            }
        });
    }

    private float[] setting(int gravity) {
        // Resolving to LEFT or RIGHT makes START and LEFT share one entry in left-to-right
        // layouts.
        int g = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this)) & Gravity.HORIZONTAL_GRAVITY_MASK;
        float[] s = settings.get(g);
        if (s == null) {
            // The defaults are full size and no elevation, which still turns on the shift.
            s = new float[]{1f, 0f};
            settings.put(g, s);
        }
        return s;
    }

    /** @param percentage 菜单全开时主内容的高度比例 (0~1) */
    public void setViewScale(int gravity, float percentage) {
        setting(gravity)[0] = percentage;
    }

    public void setViewElevation(int gravity, float elevation) {
        setting(gravity)[1] = elevation;
    }

    /** 该方向使用自定义效果 (主内容随菜单平移) */
    public void useCustomBehavior(int gravity) {
        // Only creates the default entry, which is enough for applyOffset to start shifting the
        // content.
        setting(gravity);
    }

    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content is the first child with no layout gravity; drawer children carry a
            // gravity.
            if (((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY) return child;
        }
        return null;
    }

    private void applyOffset(View drawerView, float offset) {
        View content = contentView();
        int g = GravityCompat.getAbsoluteGravity(((LayoutParams) drawerView.getLayoutParams()).gravity,
                ViewCompat.getLayoutDirection(this)) & Gravity.HORIZONTAL_GRAVITY_MASK;
        float[] s = settings.get(g);
        if (content == null || s == null) return;
        // Goes linearly from 1 when closed to the percentage when fully open: a percentage of 0.8
        // at offset 0.5 gives 0.9.
        float scale = 1 - (1 - s[0]) * offset;
        content.setScaleX(scale);
        content.setScaleY(scale);
        ViewCompat.setElevation(content, s[1] * offset);
        float dx = drawerView.getWidth() * offset;
        // Left drawers push the content right and right drawers push it left, by the same fraction
        // of the drawer's width.
        content.setTranslationX(g == Gravity.LEFT ? dx : -dx);
    }
}
