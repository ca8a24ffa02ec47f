package com.easyiot;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NB-IoT platform SDK (no NB-IoT network here): there is never an NB
 * connection, and uploads through the platform are kept as the last payload.
 */
public class EasyIoTPlatform {
    private static String lastCity;
    private static List<?> lastWeather = new ArrayList<>();

    public static boolean isConnected() {
        return false;
    }

    public static synchronized void uploadWeather(String city, List<?> weather) {
        lastCity = city;
        lastWeather = weather == null ? new ArrayList<>() : new ArrayList<>(weather);
    }

    public static synchronized String getLastCity() {
        return lastCity;
    }

    public static synchronized List<?> getLastWeather() {
        return lastWeather;
    }
}
