/*
 * Serializable entry for a pushable social app: type is the watch-side id from AppInfoUtil's
 * table, and shockRingType comes from SPUtil.
 */
package cn.selnorex.messagepush.mode;

import java.io.Serializable;

/**
 * 可推送到手表的应用。shockRingType >= 0 推送（震动/响铃类型），-1 不推送
 */
public class ApplicationInfo implements Serializable {
    public String pkgName;
    public String appName;
    /** 手表上的社交类型 */
    public byte type;
    public int shockRingType;

    public ApplicationInfo(String pkgName, String appName, byte type, int shockRingType) {
        this.pkgName = pkgName;
        this.appName = appName;
        this.type = type;
        this.shockRingType = shockRingType;
    }
}
