/*
 * Checks the phone state the app depends on: location permission, the location and Bluetooth
 * switches, watch binding from stored preferences, and notification-listener access. The two
 * permission helpers also start the grant flow, a runtime request for location and the system
 * settings screen for notification access. Both return false while the user decides.
 */
package cn.selnorex.presenter.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selnorex.presenter.implement.PSP;

/**
 * 手机状态/权限检查
 */
public class DeviceUtil {
    /** 位置权限请求码（与 BaseUI 的 @AfterPermissionGranted 一致） */
    public static final int REQUEST_CODE_LOCATION = 34312;

    public static boolean checkLocationPermission(Context context) {
        return context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** 没有位置权限时（界面是 Activity）发起请求，返回是否已有权限 */
    public static boolean checkGPSPermission(Context context) {
        if (checkLocationPermission(context)) return true;
        if (context instanceof Activity) {
            // The result arrives later through the Activity's permission callback with
            // REQUEST_CODE_LOCATION; a non-Activity context gets no request at all.
            ActivityCompat.requestPermissions((Activity) context, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
        }
        return false;
    }

    public static boolean checkGPSStatus(Context context) {
        LocationManager lm = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on counts as enabled; a null context gives
        // false.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean checkBluetoothStatus(Context context) {
        // The context is not used. A phone without Bluetooth has no adapter and reports false.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** 是否已绑定手表 */
    public static boolean checkBind() {
        // The watch counts as bound only when both the stored MAC and the stored device type are
        // non-empty.
        return !TextUtils.isEmpty(PSP.INSTANCE.getMAC()) && !TextUtils.isEmpty(PSP.INSTANCE.getDeviceType());
    }

    /** 通知使用权没打开时，打开系统设置让用户授权 */
    public static boolean checkNotificationPermission(Activity activity) {
        String listeners = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
        // The secure setting lists the enabled listener components; a substring match on the
        // package name is taken as granted.
        if (listeners != null && listeners.contains(activity.getPackageName())) return true;
        try {
            // A settings screen that can't be opened is only logged, and the method still returns
            // false.
            activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } catch (Exception e) {
            LogUtil.e("DeviceUtil", "checkNotificationPermission: " + e);
        }
        return false;
    }
}
