/*
 * Forwards tagged messages to android.util.Log at four levels while printing is on. Printing is on
 * before init is called, and String.valueOf turns a null message into the text "null".
 */
package cn.selnorex.presenter.util;

import android.util.Log;

/**
 * 日志工具，所有模块共用
 */
public class LogUtil {

    private static boolean isPrintf = true;

    public static void init(boolean isPrintfLog, boolean isWriteLog) {
        isPrintf = isPrintfLog;
    }

    public static void i(String tag, String msg) {
        if (isPrintf) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isPrintf) Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isPrintf) Log.w(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (isPrintf) Log.v(tag, String.valueOf(msg));
    }
}
