/*
 * Process-wide holder for values the presenter layer shares between callers: one location object
 * and four strings. Every field is static, so a setter call is seen by every later getter. The
 * strings start empty. locationInfo starts at (0, 0) and is a public field, so it can be replaced
 * without the getter.
 */
package cn.selnorex.presenter;

import cn.selnorex.presenter.mode.LocationInfo;

/**
 * presenter 层共用变量
 */
public class PPublicVar {
    public static LocationInfo locationInfo = new LocationInfo(0, 0);
    private static String weatherListKey = "";
    private static String mmsImageDesc = "";
    private static String tempAvatar = "";
    private static String customType = "";

    public static LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public static String getWeatherListKey() {
        return weatherListKey;
    }

    public static void setWeatherListKey(String key) {
        weatherListKey = key;
    }

    public static String getMMSImageDesc() {
        return mmsImageDesc;
    }

    public static void setMMSImageDesc(String desc) {
        mmsImageDesc = desc;
    }

    public static String getTempAvatar() {
        return tempAvatar;
    }

    public static void setTempAvatar(String path) {
        tempAvatar = path;
    }

    public static String getCustomType() {
        return customType;
    }

    public static void setCustomType(String type) {
        customType = type;
    }
}
