package cn.selnorex.stubs.easyiot;

import java.util.List;

/**
 * Stand-in for the NB-IoT platform SDK (no NB-IoT network here): there is never an NB
 * connection, so an upload through the platform reaches no watch.
 */
public class EasyIoTPlatform {

    public static boolean isConnected() {
        return false;
    }

    public static void uploadWeather(String city, List<?> weather) {
    }
}
