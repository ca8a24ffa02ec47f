/*
 * Stores one int per package name in the private message_push preferences, defaulting to 2. The
 * first init with a non-null context wins; before that, reads return the default and writes are
 * dropped.
 */
package cn.selnorex.messagepush.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息推送模块的设置（每个应用的震动/响铃类型）
 */
public class SPUtil {
    /** 默认：推送，类型 2 */
    public static final int DEFAULT_SHOCK_RING_TYPE = 2;
    private static SharedPreferences preferences;

    public static synchronized void init(Context context) {
        if (preferences == null && context != null) {
            preferences = context.getApplicationContext().getSharedPreferences("message_push", Context.MODE_PRIVATE);
        }
    }

    public static void setAppShockRingType(String pkgName, int type) {
        // apply writes to disk asynchronously, and a null package name is ignored.
        if (preferences != null && pkgName != null) preferences.edit().putInt(pkgName, type).apply();
    }

    public static int getAppShockRingType(String pkgName) {
        return preferences == null ? DEFAULT_SHOCK_RING_TYPE : preferences.getInt(pkgName, DEFAULT_SHOCK_RING_TYPE);
    }
}
