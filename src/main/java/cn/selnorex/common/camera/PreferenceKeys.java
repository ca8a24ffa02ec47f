/*
 * Both methods return fixed preference key strings; MainUtil reads the immersive-mode key and
 * falls back to "immersive_mode_low_profile" when nothing is stored.
 */
package cn.selnorex.common.camera;

/**
 * 相机界面的设置项（默认 SharedPreferences）
 */
public class PreferenceKeys {
    /** "immersive_mode_off" / "immersive_mode_low_profile" / "immersive_mode_gui" / "immersive_mode_everything" */
    public static String getImmersiveModePreferenceKey() {
        return "preference_immersive_mode";
    }

    public static String getShowTakePhotoPreferenceKey() {
        return "preference_show_take_photo";
    }
}
