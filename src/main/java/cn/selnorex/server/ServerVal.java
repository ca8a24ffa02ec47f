/*
 * Static values shared by the server module. MServer reads host and accessToken when it sends
 * requests; Login and ProductRequest copy appId.
 */
package cn.selnorex.server;

/**
 * 服务器模块共用的值，由应用启动和登录时写入
 */
public class ServerVal {
    public static boolean isRelease = false;
    public static String avatarPath = "";
    public static String customerCode = "";
    public static int appId = 0;
    public static String appVersion = "";
    public static String accessToken = "";
    // 服务器地址，由设置给出（见 ServerAppContext）
    public static String host = "";
}
