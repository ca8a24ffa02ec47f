/*
 * Holds what OtaUtil.parseDeviceVersion reads from a device version string, one float per firmware
 * letter, plus local file paths. A version left at 0 means that letter was not in the string.
 * Paths default to empty strings, and the picture paths default to an empty array.
 */
package cn.selnorex.ota.mode;

import java.util.Arrays;

/**
 * 各固件的版本号和本地路径（触摸屏、图库、Apollo、Nordic、心率、Free scale）
 */
public class OTAPathVersion {
    public float touchPanelVersion;
    public float pictureVersion;
    public float apolloVersion;
    public float betaVersion;
    public float nordicVersion;
    public float heartRateVersion;
    public float freeScaleVersion;
    /** 服务器版本显示用 */
    public String version = "";
    public String touchPanelPath = "";
    public String[] picturePathArray = new String[0];
    public String apolloPath = "";
    public String nordicPath = "";
    public String heartRatePath = "";
    public String freeScalePath = "";

    @Override
    public String toString() {
        // The single letters are the same ones the parser uses.
        return "OTAPathVersion{T=" + touchPanelVersion + ", R=" + pictureVersion + ", A=" + apolloVersion
                + ", B=" + betaVersion + ", N=" + nordicVersion + ", H=" + heartRateVersion + ", K=" + freeScaleVersion
                + ", version=" + version + ", touchPanelPath=" + touchPanelPath
                + ", picturePathArray=" + Arrays.toString(picturePathArray) + ", apolloPath=" + apolloPath
                + ", nordicPath=" + nordicPath + ", heartRatePath=" + heartRatePath + ", freeScalePath=" + freeScalePath + "}";
    }
}
