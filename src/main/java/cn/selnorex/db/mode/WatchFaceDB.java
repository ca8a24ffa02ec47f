/*
 * A LitePal entity with an appId number and a local file path, exposed only through getters and
 * setters.
 */
package cn.selnorex.db.mode;

import org.litepal.crud.LitePalSupport;

/** 在线表盘：所属 appId 与本地图片路径 */
public class WatchFaceDB extends LitePalSupport {
    private int appId;
    private String localPath;

    public int getAppId() { return appId; }
    public void setAppId(int appId) { this.appId = appId; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
}
