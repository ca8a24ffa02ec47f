/*
 * Reads the height, in pixels, from the DisplayMetrics of the given context's resources.
 */
package cn.selnorex.common.box;

import android.content.Context;

/** 屏幕尺寸 (像素) */
public class WindowManagerHelper {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
