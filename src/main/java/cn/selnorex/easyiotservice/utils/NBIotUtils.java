/*
 * Reports whether the NB-IoT platform link is up, and forwards weather to that platform only when
 * the watch has to be reached through it rather than over Bluetooth.
 */
package cn.selnorex.easyiotservice.utils;

import android.content.Context;

import cn.selnorex.stubs.easyiot.EasyIoTPlatform;

import java.util.List;

/**
 * NB-IoT 手表（WNB11-A）
 */
public class NBIotUtils {
    public static final int CONNECT_MODE_NONE = 0;
    public static final int CONNECT_MODE_NB = 2;

    public static int getConnectMode(Context context) {
        return EasyIoTPlatform.isConnected() ? CONNECT_MODE_NB : CONNECT_MODE_NONE;
    }

    /**
     * @param viaServer true：手表蓝牙没连接，经 NB-IoT 平台发给手表；false：已经走蓝牙发送
     */
    public static void sendWeatherToNB(Context context, String city, List<?> weatherList, boolean viaServer) {
        // The context is not used, and with viaServer false nothing is sent from here.
        if (viaServer) EasyIoTPlatform.uploadWeather(city, weatherList);
    }
}
