/*
 * Maps watch model strings to model-specific behaviour: constants name each model, and two static
 * lookups switch on a model string. One says whether that model's firmware version carries a build
 * number, and the other gives the prefix its OTA files use. Both lookups compare exact,
 * case-sensitive strings and treat null or empty input as an unknown model.
 */
package cn.selnorex.presenter.device;

import android.text.TextUtils;

/**
 * 不同的手表型号
 */
public class DeviceType {
    public static final String L11 = "L11";
    public static final String L28U = "L28U";
    public static final String L28T = "L28T";
    public static final String L28T_LITE = "LITE";
    public static final String L38U = "L38U";
    public static final String L42A = "L42A";
    public static final String L42B = "L42B";
    public static final String L42C = "L42C";
    public static final String L42A_VIBE = "VIBE";
    public static final String L38I = "L38I_OEM1_Portronics";
    public static final String L38I_HR = "HR";
    public static final String L38I_3PLUS = "L38I_3Plus";
    public static final String W06S = "W06S";
    public static final String XLYNE_L42A = "Xlyne_L42A";
    public static final String XLYNE_L42P = "Xlyne_L42P";
    public static final String L53C = "L53C";
    public static final String WBT21_A = "WBT21-A";
    public static final String S23 = "S23";
    public static final String W007CTM = "TM_W007C";
    public static final String W007H = "W007H";
    public static final String W007GT = "W007GT";
    public static final String W007C = "W007C";
    public static final String W007D = "W007D";
    public static final String W007HT = "W007HT";
    public static final String W007GA = "W007GA";
    public static final String W007I = "W007I";
    public static final String W007HA = "W007HA";
    public static final String W007GTW = "W007GTW";
    public static final String P01ATW = "P01ATW";
    public static final String P01AZL = "P01AZL";
    public static final String P01ABZ = "P01ABZ";
    public static final String P01A = "P01A";
    public static final String W007G = "W007G";
    public static final String W007K = "W007K";
    public static final String P01B = "P01B";
    public static final String P02A = "P02A";
    public static final String X23P = "X23P";
    public static final String WNB11_A = "WNB11-A";
    public static final String X3056 = "X3056";

    // 版本号中带有 Build 号的设备类型
    public static Boolean isContainsBuildVersion(String deviceType) {
        // Starts false, so both the empty-input return and any model not listed below report no
        // build number.
        Boolean isTrue = false;
        // This guard is needed because a switch on a null String throws NullPointerException.
        if (TextUtils.isEmpty(deviceType)) {
            return isTrue;
        }
        // Only these seven models return true, and matching is exact, so "w007gt" or "W007GT "
        // yields false.
        switch (deviceType) {
            case W007GTW:
            case P01ATW:
            case P01AZL:
            case W007GT:
            case W007HT:
            case X3056:
            case WBT21_A:
                isTrue = true;
                break;
            default:
                break;
        }
        return isTrue;
    }

    /**
     * Returns the prefix an OTA firmware name should carry for the given model; null or empty
     * input gives an empty string.
     */
    public static String getOTAPrefixByDeviceType(String deviceType) {
        if (TextUtils.isEmpty(deviceType)) {
            return "";
        } else {
            // Unlisted models fall to the default and use their own model string, so "W007H" maps
            // to "W007H". Several variants share one prefix: "P01ATW", "P01AZL", "P01ABZ" and
            // "W007GTW" all give "P01A".
            switch (deviceType) {
                case L38U:
                    return "38U#";
                case L42A:
                case L42A_VIBE:
                case L42B:
                case XLYNE_L42A:
                case L42C:
                    return "42#";
                case L28U:
                    return "28U";
                case L28T_LITE:
                case L28T:
                case L11:
                    // These three models get an empty prefix, the same result as empty input, so
                    // the return value alone does not tell them apart from an unknown model.
                    return "";
                case L38I:
                    return "L38OTA";
                case L38I_HR:
                case L38I_3PLUS:
                    return "38I";
                case L53C:
                    return "LBT";
                case W06S:
                    return "W06S#";
                case W007CTM:
                    // Returns the constant's own value "TM_W007C", which is also what the default
                    // branch would return.
                    return W007CTM;
                case P01ABZ:
                case P01ATW:
                case W007GTW:
                case P01AZL:
                    return P01A;
                case WBT21_A:
                    return "WBT21-A#";
                default:
                    return deviceType;
            }
        }
    }
}
