package cn.selnorex.server.util;

import android.content.Context;
import android.text.TextUtils;

import cn.selnorex.server.ServerVal;
import cn.selnorex.server.constant.Urls;

/**
 * 服务器模块初始化：服务器地址取自设置项（系统属性 Urls.HOST_PROPERTY），没有写死的地址
 */
public class ServerAppContext {

    /**
     * Re-reads the property, keeping the class-load value if it is now unset. The result is copied
     * into ServerVal.host only while host is empty, so a host written before init is kept.
     */
    public static void init(Context ctx, Boolean printLog) {
        Urls.HOST = System.getProperty(Urls.HOST_PROPERTY, Urls.HOST);
        if (TextUtils.isEmpty(ServerVal.host)) {
            ServerVal.host = Urls.HOST;
        }
    }
}
