/*
 * Keeps one static Context for the library (the application context of whatever init receives,
 * when it has one) plus a logging flag.
 */
package cn.selnorex.bluetooth;

import android.content.Context;

public class BluetoothAppContext {
    private static Context context;
    public static boolean isPrintLog;

    public static void init(Context ctx, boolean printLog) {
        context = ctx != null && ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        isPrintLog = printLog;
    }

    public static Context getContext() {
        return context;
    }
}
