/*
 * Keeps one app-wide location listener whose fixes are posted as LocationInfo events through
 * EventBus. onStart registers for network and GPS updates on the main looper, first replaying each
 * enabled provider's last known fix. onPause unregisters but keeps the manager, and onDestroy also
 * drops the manager and resets the state. life records the phase last entered, and the
 * synchronized lifecycle methods let only one caller at a time check and change it.
 */
package cn.selnorex.presenter.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import cn.selnorex.presenter.mode.LocationInfo;
import cn.selnorex.presenter.util.DeviceUtil;
import cn.selnorex.presenter.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 天气定位：监听位置变化，以 LocationInfo 通过 EventBus 发出
 */
public class WeatherLocation implements LocationListener {
    public static final int LIFE_ON_START = 1;
    public static final int LIFE_ON_PAUSE = 2;
    public static final int LIFE_ON_STOP = 3;
    private static final String TAG = "WeatherLocation";
    /**
     * Ten minutes in milliseconds (600000), used as the minimum time between updates; the 1000
     * passed beside it is the minimum distance in metres.
     */
    private static final long MIN_TIME = 10 * 60 * 1000;
    private static final WeatherLocation instance = new WeatherLocation();
    private LocationManager locationManager;
    private int life = LIFE_ON_STOP;

    public static WeatherLocation getInstance() {
        return instance;
    }

    /**
     * Returns one of the three LIFE_* codes.
     */
    public int isLocationAlive() {
        return life;
    }

    /** 开始定位（需要位置权限），已开始时不重复 */
    @SuppressLint("MissingPermission")
    public synchronized void onStart(Context context) {
        // A paused listener may start again; only LIFE_ON_START prevents re-registration.
        if (life == LIFE_ON_START || !DeviceUtil.checkLocationPermission(context)) return;
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        // Network is tried before GPS, so a cached network fix is posted first, and disabled
        // providers are skipped entirely.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider)) continue;
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) onLocationChanged(last);
            locationManager.requestLocationUpdates(provider, MIN_TIME, 1000, this, Looper.getMainLooper());
        }
        // This is set even if neither provider was enabled, so a later onStart does nothing until
        // onPause or onDestroy runs.
        life = LIFE_ON_START;
        LogUtil.i(TAG, "onStart");
    }

    public synchronized void onPause() {
        if (locationManager != null) locationManager.removeUpdates(this);
        // A stopped listener stays at STOP instead of moving to PAUSE.
        if (life == LIFE_ON_START) life = LIFE_ON_PAUSE;
    }

    public synchronized void onDestroy() {
        onPause();
        locationManager = null;
        life = LIFE_ON_STOP;
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtil.i(TAG, "onLocationChanged: " + location.getLatitude() + "," + location.getLongitude());
        // Registered updates arrive on the main looper, but the replay in onStart runs on
        // whichever thread called onStart.
        EventBus.getDefault().post(new LocationInfo(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
