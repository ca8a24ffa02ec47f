/*
 * Every method returns its argument unchanged, so firmware index and version choices routed
 * through here keep their values, and a null version comes back as null.
 */
package cn.selnorex.presenter.util;

import cn.selnorex.ota.mode.OTAPathVersion;

/**
 * 开发调试用：可在这里指定选用的固件序号/本地版本。正式版本原样返回。
 */
public class DevelopUtil {
    public static int updateTouchLastNum(int index) {
        return index;
    }

    public static int updatePictureLastNum(int index) {
        return index;
    }

    public static int updateApolloLastNum(int index) {
        return index;
    }

    public static int updateNordicLastNum(int index) {
        return index;
    }

    public static int updateHeartRateLastNum(int index) {
        return index;
    }

    public static int updateFreeScaleLastNum(int index) {
        return index;
    }

    public static OTAPathVersion updateLastVersion(OTAPathVersion version) {
        return version;
    }
}
