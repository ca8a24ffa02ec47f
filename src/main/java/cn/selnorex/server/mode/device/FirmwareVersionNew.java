/*
 * One entry of a firmware list; byforce stays 0 unless the reply sets it.
 */
package cn.selnorex.server.mode.device;

public class FirmwareVersionNew {
    public String version;
    public String build;
    public int byforce;//1 = 强制升级
    public String downloadUrl;
}
