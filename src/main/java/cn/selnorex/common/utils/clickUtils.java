/*
 * Process-wide click gate: a call returns true and stamps the time only when 500 ms have passed
 * since the last accepted call.
 */
package cn.selnorex.common.utils;

/** 防止重复点击 */
public class clickUtils {
    private static final long MIN_DELAY_TIME = 500;
    private static long lastClickTime;

    /** @return true 表示这次点击有效 (距上次有效点击超过 500 ms) */
    public static boolean isFastClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
