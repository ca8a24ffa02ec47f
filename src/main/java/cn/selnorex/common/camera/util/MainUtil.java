/*
 * Reads the camera screen's immersive-mode setting from the default SharedPreferences. An unset
 * key counts as "immersive_mode_low_profile", which, like "immersive_mode_off", gives false, so
 * CameraActivity hides the bars only for an explicit choice.
 */
package cn.selnorex.common.camera.util;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.selnorex.common.camera.PreferenceKeys;

public class MainUtil {
    /** 设置为隐藏界面（gui / everything）时使用沉浸模式 */
    public static boolean usingKitKatImmersiveMode(Context context) {
        String mode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PreferenceKeys.getImmersiveModePreferenceKey(), "immersive_mode_low_profile");
        return "immersive_mode_gui".equals(mode) || "immersive_mode_everything".equals(mode);
    }
}
