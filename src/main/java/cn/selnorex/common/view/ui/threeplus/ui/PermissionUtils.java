/*
 * A single-instance helper that asks for Android runtime permissions through EasyPermissions and
 * starts the call, SMS and calendar managers. Every request method casts the given Context to
 * Activity, so callers must pass an Activity. Each fixed request uses its own request code between
 * 34311 and 34319, which lets the activity's permission-result handling tell the requests apart.
 * showDetailPermissions instead takes its code and permission list from the caller.
 */
package cn.selnorex.common.view.ui.threeplus.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.selnorex.common.PublicConstant;
import cn.selnorex.messagepush.manager.CalendarManager;
import cn.selnorex.messagepush.manager.CallManager;
import cn.selnorex.messagepush.manager.SMSManager;
import cn.selnorex.presenter.util.FileUtil;

import org.litepal.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能描述：权限申请工具类
 */
public enum PermissionUtils {
    INSTANCE;

    /**
     * 功能：申请全部权限
     *
     * @param activity activity
     */
    public void showRequestPermission(Context activity) {
        // Nothing is requested when every permission in the shared array is already granted.
        // Otherwise the whole array is requested under code 34319, with the app name put in front
        // of the rationale text.
        if (EasyPermissions.hasPermissions(activity, PublicConstant.Companion.getPermissionArray())) {
            Log.e("TAG", "已经全部授权");
        } else {
            Log.e("TAG", "开始进行授权");
            EasyPermissions.requestPermissions((Activity) activity, activity.getString(R.string.app_name) + " " + activity.getString(com.xlyne.IVE.R.string.s_permission_all_open), 34319, PublicConstant.Companion.getPermissionArray()
            );
        }
    }

    public void showDetailPermissions(Context activity,int request ,String... time) {
        // Uses the same rationale text as the full request, so the caller chooses only the code
        // and which permissions to ask for.
        EasyPermissions.requestPermissions((Activity) activity, activity.getString(R.string.app_name) + " " + activity.getString(com.xlyne.IVE.R.string.s_permission_all_open), request, time
        );
    }

    public void showLocationPermissions(Context activity) {
        // Coarse and fine location are requested together under one code.
        EasyPermissions.requestPermissions((Activity) activity, activity.getString(com.xlyne.IVE.R.string.s_permission_location_open1), 34312, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void showCameraPermissions(Context activity) {
        EasyPermissions.requestPermissions((Activity) activity, activity.getString(com.xlyne.IVE.R.string.s_permission_camera_open), 34315, Manifest.permission.CAMERA
        );
    }
    public void showExternalStorage(Context activity) {
        EasyPermissions.requestPermissions((Activity) activity, activity.getString(com.xlyne.IVE.R.string.s_permission_storage_open1), 34316, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    public void showSMSPermissions(Context activity) {
        EasyPermissions.requestPermissions((Activity) activity, activity.getString(com.xlyne.IVE.R.string.s_permission_sms_open1), 34311, Manifest.permission.READ_SMS
        );
    }
    public void showContactsPermissions(Context activity) {
        EasyPermissions.requestPermissions((Activity) activity, activity.getString(com.xlyne.IVE.R.string.s_permission_contact_open1), 34314, Manifest.permission.READ_CONTACTS
        );
    }

    public void showPhoneStatePermissions(Context activity) {
        // Reading the call log is grouped with phone state, so both results arrive under code
        // 34313.
        EasyPermissions.requestPermissions((Activity) activity, activity.getString(com.xlyne.IVE.R.string.s_permission_phone_open1), 34313, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG);

    }

    public void showCalendarPermissions(Context activity) {
        EasyPermissions.requestPermissions((Activity) activity, activity.getString(com.xlyne.IVE.R.string.s_permission_calendar_open1), 34318, Manifest.permission.READ_CALENDAR
        );
    }


    public void startImportantManager(Context context) {
        // Each manager gets the application context rather than the context passed in. The
        // directory at the shared path is created after all three managers have started.
        CallManager.INSTANCE.start(context.getApplicationContext());
        SMSManager.INSTANCE.start(context.getApplicationContext());
        CalendarManager.INSTANCE.start(context.getApplicationContext());
        FileUtil.createDirectory(PublicConstant.Companion.getPATH_MYKRONOZ());
    }

}
