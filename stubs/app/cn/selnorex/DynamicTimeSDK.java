package cn.selnorex;

import android.content.Context;

import cn.selnorex.interfaces.ResultCallBack;

/**
 * Stand-in for the native camera hand-reading SDK (no native library here): it never finds the
 * watch hands in the captured frame, so every frame answers state 0 (no reading).
 */
public class DynamicTimeSDK {
    private static int[] params = new int[0];
    private static boolean initialised;

    public static void initDynamicTime(Context context) {
        initialised = true;
    }

    public static void setParam(int[] p) {
        params = p == null ? new int[0] : p.clone();
    }

    public static void startDynamicTime(int isTwoLine, ResultCallBack callBack) {
        if (callBack != null && initialised) callBack.onResult(0, null);
    }
}
