/*
 * Thin wrappers over the Google Fit permission check and request; a null context counts as not
 * granted, which leaves FitnessStore without a client.
 */
package cn.selnorex.fitnessstore.util;

import android.app.Activity;
import android.content.Context;

import cn.selnorex.stubs.googlefit.FitnessHistory;

/**
 * Google Fit 授权
 */
public class FitnessPermissionUtil {
    public static boolean checkPermission(Context context) {
        return context != null && FitnessHistory.hasPermissions(context);
    }

    public static void requestPermission(Activity activity, int requestCode) {
        FitnessHistory.requestPermissions(activity, requestCode);
    }
}
