/*
 * Detects time-zone changes by comparing the current zone's UTC offset, in seconds, with the
 * offset stored in PSP. startMonitor and stopMonitor flip an AtomicBoolean so the receiver is
 * registered only once and unregistered only while registered. A change broadcast while monitoring
 * runs handleTimeZoneChanged, which on a mismatch disconnects and kills the process a second
 * later. checkTimeZoneState is the manual check: when connected it asks PBluetooth to check for a
 * sync command, otherwise handleTimeZoneChanged1 posts a MSG_DOWNLOAD_DATA event on a mismatch
 * instead of killing the process.
 */
package cn.selnorex.common.view.ui.threeplus.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * 针对时区的辅助类
 * 点击对应的sync得事务，可以通过这个方法来进行校验
 * 当用户手动进入到手机的最近页面选择app的时候，如果时区发生了变化，则需要重新登录应用然后进行同步更新！
 */
public class TimeZoneChangeHelper {

    private final static String TAG = TimeZoneChangeHelper.class.getSimpleName();

    private final static TimeZoneChangeHelper INSTANCE = new TimeZoneChangeHelper();
    /**
     * True while the receiver is registered; getAndSet makes the check and the update a single
     * step.
     */
    private final AtomicBoolean mMonitoring = new AtomicBoolean(false);
    /**
     * Main-looper handler used only to delay the process kill.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TimeZoneChangeHelper() {
        super();
    }

    public static TimeZoneChangeHelper getInstance() {
        return TimeZoneChangeHelper.INSTANCE;
    }

    public void startMonitor(Context manager) {
        Log.e("时区问题啊","开始监听");
        if (!mMonitoring.getAndSet(true)) {
            Log.e("时区问题啊","注册监听了");
            registerReceiver(manager);
        }
    }

    /**
     * Must receive the same Context that startMonitor registered with.
     */
    public void stopMonitor(Context manager) {
        Log.e("时区问题啊","停止监听");
        if (mMonitoring.getAndSet(false)) {
            Log.e("时区问题啊","停止监听了啊");
            unregisterReceiver(manager);
        }
    }

    public void checkTimeZoneState() {
        if (PBluetooth.INSTANCE.isConnect()) {
//            这里是进入到手机的最近界面的时候进行的
            PBluetooth.INSTANCE.checkContainSyncCommand();
        } else {
            Log.e("时区问题啊","设备还没有进行连接，或者没有进行同步，可以直接进行时区的操作");
            handleTimeZoneChanged1();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; the flag in
     * stopMonitor keeps this from being reached twice.
     */
    private void unregisterReceiver(Context manager) {
        manager.unregisterReceiver(mDataChangeReceiver);
    }

    private void registerReceiver(Context manager) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        manager.registerReceiver(mDataChangeReceiver, filter);
    }

    /**
     * 1.开机的时候，进行判断，这个时候，有可能设备已经进行连接了，如果时区发生了变化，那么需要进行处理
     */
    private void handleTimeZoneChanged1() {
        // getOffset includes daylight saving at the current instant; e.g. UTC+8 gives 28800000 ms,
        // i.e. 28800 s, compared as is with the stored value, which must use the same unit.
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        long localOffset = offset / 1000;
        long psOffset = PSP.INSTANCE.getTimeOffSet();
        if (localOffset != psOffset) {
            //        时区偏移不一致说明时区跟换了
            Log.e("时区问题啊","5.时区更换了，清除本地数据缓存");
            EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_DOWNLOAD_DATA"));
        } else {
            Log.e("时区问题啊","6.时区偏移不大，不做处理啊 啊");
        }
    }

    /**
     * 2.如果当前的手机连接了设备，时钟发生了变化（有可能时区发生了变化）
     * 如果还在该界面，不用做处理，当进入到手机界面的时候（该方法的第一个步骤，收到的就是时区发生变化了再做一次判断）
     * 此处做了判断，如果发现实时从系统获取的时区发生了变化，就把应用给杀死，然后第二次打开就进行新一次的登录了
     */
    private void handleTimeZoneChanged() {
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        long localOffset = offset / 1000;
        long psOffset = PSP.INSTANCE.getTimeOffSet();
        if (localOffset != psOffset) {
//        时区偏移不一致说明时区跟换了
            Log.e("时区问题啊","3.时区更换了，清除本地数据缓存");
            PBluetooth.INSTANCE.disConnect();
            //杀掉进程！
            mHandler.postDelayed(()->android.os.Process.killProcess(android.os.Process.myPid()),1000);

        } else {
            Log.e("时区问题啊","4.时区偏移不大，不做处理啊 啊");
        }
    }

    /**
     * 时区变化的接收器
     */
    private final BroadcastReceiver mDataChangeReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent becomes an empty action and getAction may return null, which
                    // the next check handles.
                    String action = (intent == null) ? "" : intent.getAction();
//                    当时区出现变化的时候 会进入当前条件
                    if (action != null && action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                        handleTimeZoneChanged();
                    }
                }
            };

}
