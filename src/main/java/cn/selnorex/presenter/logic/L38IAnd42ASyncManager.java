/*
 * Runs one device sync as a chain of Bluetooth commands. start sends either an init check or a UID
 * request, and each success that comes back to pvBluetoothCallback sends the next command. The
 * chain sets default goals if none are stored, then reads battery, version, unit, sport/sleep mode
 * and record counts, then fetches, saves and deletes records. It ends by setting the device clock.
 * Steps share the callback and mMacs that start stores, plus per-MAC BluetoothVar fields filled by
 * PBluetooth. The caller learns the outcome only through SYNC_SUCCESS or SYNC_FAIL, and the UI
 * through EventBus messages.
 */
package cn.selnorex.presenter.logic;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.mode.RealTimeSportBT;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PDB;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.interfaces.PVBluetoothCallback;
import cn.selnorex.presenter.interfaces.PVDBCall;
import cn.selnorex.presenter.interfaces.PVSPCall;
import cn.selnorex.presenter.logic.tzhelp.TZDataHelper;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;
import cn.selnorex.presenter.util.LogUtil;
import cn.selnorex.presenter.util.ModeConvertUtil;
import cn.selnorex.presenter.util.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

/**
 * @explain v38i和42a的同步管理类
 */
public enum L38IAnd42ASyncManager {
    INSTANCE;

    public static String TAG = L38IAnd42ASyncManager.class.getSimpleName();
    /**
     * Caller's listener, replaced on every start because the enum has a single instance; it only
     * ever receives SYNC_SUCCESS or SYNC_FAIL, and both are skipped when it is null.
     */
    private PVBluetoothCallback callback;
    private PVDBCall pvdbCall = PDB.INSTANCE;
    private PVSPCall pvspCall = PSP.INSTANCE;
    /**
     * Targets for most follow-up commands; setUnit, setTime and the delete commands instead target
     * only the MAC that reported the response.
     */
    private String[] mMacs;

    /**
     * 开始同步
     *
     * @param callback
     * @param macs
     */
    public void start(PVBluetoothCallback callback, String[] macs) {
        // Both fields must be stored before any command is sent, because the responses are handled
        // in pvBluetoothCallback, which reads mMacs to address the next command.
        this.callback = callback;
        mMacs = macs;
        LogUtil.e(TAG, "开始同步，发送命令获取UID");
        // Both branches lead to the same goal/battery step: CHECK_INIT handles the checkInit reply
        // and GET_UID handles the getUID reply.
        if (pvspCall.getIs42P()) {
            PBluetooth.INSTANCE.checkInit(pvBluetoothCallback, mMacs);
        } else {
            PBluetooth.INSTANCE.getUID(pvBluetoothCallback, 4, mMacs);
        }
    }


    /**
     * The state machine: each response type decides the next command, so the order of the chain
     * lives entirely in this switch.
     */
    private PVBluetoothCallback pvBluetoothCallback = new PVBluetoothCallback() {
        @Override
        public void onSuccess(Object obj[], int obj_len, int type_len, String mac, BluetoothCommandType type) {
            switch (type) {
                // Repeats start's branch so the sync can continue from a bind response.
                case BIND_START:
                    LogUtil.e(TAG, "绑定开始成功，发送命令获取UID");
                    if (pvspCall.getIs42P()) {
                        PBluetooth.INSTANCE.checkInit(pvBluetoothCallback, mMacs);
                    } else {
                        PBluetooth.INSTANCE.getUID(pvBluetoothCallback, 4, mMacs);
                    }
                    break;
                case GET_UID:
                    int uid = pvspCall.getUID();
                    LogUtil.e(TAG, "获取UID成功 UID = " + uid);
                    // A UID of zero or below is treated as a reset device: only the reset event is
                    // posted, the chain stops, and the caller gets neither success nor failure.
                    if (uid > 0) {
                        boolean isInit = pvspCall.getGoalState();
                        if (isInit) {
                            LogUtil.e(TAG, "已经设置过目标了,先查询电量");
                            PBluetooth.INSTANCE.getBatteryPower(pvBluetoothCallback, 4, mMacs);
                        } else {
                            LogUtil.e(TAG, "没有设置过目标，需要进行第一次设置目标的操作");
                            // Defaults are step 10000, calories 1200, distance 5, sport time 60
                            // and sleep 8, sent back to back without waiting for replies. Only the
                            // battery query sent last keeps the chain going, and any single goal
                            // reply marks goals as set.
                            PBluetooth.INSTANCE.setStepGoal(pvBluetoothCallback, 10000, 4, mMacs);
                            PBluetooth.INSTANCE.setCaloriesGoal(pvBluetoothCallback, 1200, 4, mMacs);
                            PBluetooth.INSTANCE.setDistanceGoal(pvBluetoothCallback, 5, 4, mMacs);
                            PBluetooth.INSTANCE.setSportTimeGoal(pvBluetoothCallback, 60, 4, mMacs);
                            PBluetooth.INSTANCE.setSleepGoal(pvBluetoothCallback, 8, 4, mMacs);
                            PBluetooth.INSTANCE.getBatteryPower(pvBluetoothCallback, 4, mMacs);
                        }
                    } else {
                        LogUtil.e(TAG, "该设备已经进行重置的操作了，需要进行解绑并重新绑定的操作");
                        EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_DEVICE_RESET"));
                    }
                    break;
                case CHECK_INIT:
                    // obj[0] must hold a Boolean; false posts the reset event and ends the chain,
                    // as a non-positive UID does.
                    boolean initFlag = (boolean) obj[0];
                    LogUtil.i(TAG, "状态:" + initFlag);
                    if (!initFlag) {
                        EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_DEVICE_RESET"));
                    } else {
                        if (pvspCall.getGoalState()) {
                            LogUtil.e(TAG, "已经设置过目标了,先查询电量");
                            PBluetooth.INSTANCE.getBatteryPower(pvBluetoothCallback, 4, mMacs);
                        } else {
                            LogUtil.e(TAG, "没有设置过目标，需要进行第一次设置目标的操作");
                            PBluetooth.INSTANCE.setStepGoal(pvBluetoothCallback, 10000, 4, mMacs);
                            PBluetooth.INSTANCE.setCaloriesGoal(pvBluetoothCallback, 1200, 4, mMacs);
                            PBluetooth.INSTANCE.setDistanceGoal(pvBluetoothCallback, 5, 4, mMacs);
                            PBluetooth.INSTANCE.setSportTimeGoal(pvBluetoothCallback, 60, 4, mMacs);
                            PBluetooth.INSTANCE.setSleepGoal(pvBluetoothCallback, 8, 4, mMacs);
                            PBluetooth.INSTANCE.getBatteryPower(pvBluetoothCallback, 4, mMacs);
                        }
                    }
                    break;
                case GET_BATTERY_POWER:
                    LogUtil.e(TAG, "查询电量成功 = " + pvspCall.getBatteryPower() + ",开始查询设备版本号");
                    // Version query and unit setting go out together, but only GET_DEVICE_VERSION
                    // advances the chain; this switch has no case for the unit reply. A stored
                    // unit other than 0 or 1 sends no unit command.
                    PBluetooth.INSTANCE.getDeviceVersion(pvBluetoothCallback, false, 4, mMacs);
                    int unit = PSP.INSTANCE.getUnit();
                    if (unit == 0) {
                        PBluetooth.INSTANCE.setUnit(pvBluetoothCallback, 0, new String[]{mac});
                    } else if (unit == 1) {
                        PBluetooth.INSTANCE.setUnit(pvBluetoothCallback, 1, new String[]{mac});
                    }
                    break;
                case GET_DEVICE_VERSION:
                    LogUtil.e(TAG, "查询设备版本成功！！");
                    BluetoothVar bluetoothVar = PBluetooth.INSTANCE.getBluetoothVarByMAC(mac);
                    // Whether or not reading the BluetoothVar throws (for example when no entry
                    // exists for this MAC), the mode query is still sent, so a bad version read
                    // never stalls the sync.
                    try {
                        String deviceType = bluetoothVar.deviceType;
                        String softVersion = bluetoothVar.softVersion;
                        String hardwareVersion = bluetoothVar.hardwareVersion;
                        String commProtocol = bluetoothVar.commProtocol;
                        String functionVersion = bluetoothVar.functionVersion;
                        String deviceInfo = bluetoothVar.deviceInfo;
                        String otherVersion = bluetoothVar.otherVersion;
                        LogUtil.e(TAG, "deviceType = " + deviceType);
                        LogUtil.e(TAG, "softVersion = " + softVersion);
                        LogUtil.e(TAG, "hardwareVersion = " + hardwareVersion);
                        LogUtil.e(TAG, "commProtocol = " + commProtocol);
                        LogUtil.e(TAG, "functionVersion = " + functionVersion);
                        LogUtil.e(TAG, "deviceInfo = " + deviceInfo);
                        LogUtil.e(TAG, "otherVersion = " + otherVersion);
                        LogUtil.i(TAG, "开始查询模式！！");
                        PBluetooth.INSTANCE.getSportSleepMode(pvBluetoothCallback, 4, mMacs);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "获取版本出现异常");
                        LogUtil.i(TAG, "开始查询模式！！");
                        PBluetooth.INSTANCE.getSportSleepMode(pvBluetoothCallback, 4, mMacs);
                    }
                    break;
                case SET_STEP_GOAL:
                case SET_CALORIES_GOAL:
                case SET_DISTANCE_GOAL:
                case SET_SPORT_TIME_GOAL:
                case SET_SLEEP_GOAL:
                    // These replies only record that goals are stored so later syncs skip the
                    // defaults; they never send a command.
                    LogUtil.i(TAG, "设置目标成功");
                    pvspCall.setGoalState(true);
                    break;
                case GET_SPORT_SLEEP_MODE:
                    int mode = PBluetooth.INSTANCE.getBluetoothVarByMAC(mac).sportSleepMode;
                    // The mode is only logged, with 0 as sport and any other value as sleep, and
                    // does not affect the next step.
                    LogUtil.e(TAG, "查询模式成功！:" + (mode == 0 ? "运动模式" : "睡眠模式"));
                    PBluetooth.INSTANCE.getAllDataTypeCount(pvBluetoothCallback, 4, mMacs);
                    break;
                case GET_ALL_DATA_TYPE_COUNT:
                    LogUtil.e(TAG, "获取所有数据条数成功！！");
                    BluetoothVar bluetoothVar1 = PBluetooth.INSTANCE.getBluetoothVarByMAC(mac);
                    int sportCount = bluetoothVar1.sportCount;
                    int sleepCount = bluetoothVar1.sleepCount;
                    LogUtil.e(TAG, "运动数据条数 = " + sportCount);
                    LogUtil.e(TAG, "睡眠数据条数 = " + sleepCount);
                    // Sport and sleep fetches may both be in flight. The clock is set here only
                    // when both counts are 0; otherwise the delete replies below decide when it is
                    // set.
                    if (sportCount > 0) {
                        PBluetooth.INSTANCE.getSportData(pvBluetoothCallback, sportCount, 4, mMacs);
                    }
                    if (sleepCount > 0) {
                        PBluetooth.INSTANCE.getSleepData(pvBluetoothCallback, sleepCount, 4, mMacs);
                    }
                    if (sleepCount == 0 && sportCount == 0) {
                        setTime(mac);
                    }
                    break;
                case GET_SLEEP_DATA:
                    LogUtil.e(TAG, "获取睡眠数据成功");
                    // Saving is handed to TZDataHelper, and the delete command runs in the
                    // callback passed to it, so device records are removed only after the save
                    // step invokes it.
                    saveSleepData(mac);
                    break;
                case DELETE_SLEEP_DATA:
                    LogUtil.e(TAG, "删除睡眠数据成功");
                    // With sport 3 and sleep 2, the sleep delete sees sportCount 3 and does
                    // nothing, and the later sport delete sets the clock once. With sport 0 and
                    // sleep 2, this line sets the clock.
                    if (PBluetooth.INSTANCE.getBluetoothVarByMAC(mac).sportCount == 0) setTime(mac);
                    break;
                case GET_SPORT_DATA:
                    LogUtil.e(TAG, "获取运动数据成功");
                    saveSportData(mac);
                    break;
                case DELETE_SPORT_DATA:
                    LogUtil.e(TAG, "删除运动数据成功,最后设置时间");
                    // Always sets the clock, because no further record fetch depends on the sport
                    // delete.
                    setTime(mac);
                    break;
                case GET_HEART_RATE_DATA_COUNT:
                    BluetoothVar bluetoothVar2 = PBluetooth.INSTANCE.getBluetoothVarByMAC(mac);
                    LogUtil.i(TAG, "查询心率条数成功！！ = " + bluetoothVar2.heartRateCount);
                    // Fetches heart data only when the device reports at least one record; the
                    // save and delete follow through GET_HEART_RATE.
                    if (bluetoothVar2.heartRateCount > 0) {
                        LogUtil.e(TAG, "开始获取心率数据");
                        PBluetooth.INSTANCE.getHeartRateData(pvBluetoothCallback, bluetoothVar2.heartRateCount, mMacs);
                    }
                    String device = pvspCall.getDeviceType();
                    LogUtil.e(TAG, "device == " + device);
                    // Only these two stored device types go on to the timed-workout count. Other
                    // types set the clock here only when sport, sleep and heart counts are all 0.
                    if ("VIBE".equals(device)
                            || "Xlyne_L42A".equals(device)) {
                        LogUtil.e(TAG, "42A发送命令获取计时运动的条数");
                        PBluetooth.INSTANCE.getRealTimeSportDataCount(pvBluetoothCallback, 4, mMacs);
                    } else {
                        if (bluetoothVar2.sportCount == 0 && bluetoothVar2.sleepCount == 0 && bluetoothVar2.heartRateCount == 0) {
                            LogUtil.e(TAG, "38I没有任何的数据需要同步，设置时间吧");
                            setTime(mac);
                        }
                    }
                    break;
                case GET_HEART_RATE:
                    LogUtil.e(TAG, "获取心率数据成功");
                    saveHeartData(mac);
                    break;
                case DELETE_HEART_RATE_DATA:
                    LogUtil.e(TAG, "删除心率数据成功");
                    break;
                case GET_REAL_TIME_SPORT_DATA_COUNT:
                    BluetoothVar bluetoothVar_3 = PBluetooth.INSTANCE.getBluetoothVarByMAC(mac);
                    int realTimeSportCount = bluetoothVar_3.realTimeSportCount;
                    LogUtil.e(TAG, "计时运动的条数 = " + realTimeSportCount);
                    if (realTimeSportCount > 0) {
                        PBluetooth.INSTANCE.getRealTimeSportTime(pvBluetoothCallback, realTimeSportCount, 4, mMacs);
                    }
                    // A zero total across all four counts means nothing was fetched, so no delete
                    // reply will arrive to finish the chain and the clock is set here.
                    if (bluetoothVar_3.sportCount == 0 && bluetoothVar_3.sleepCount == 0 && bluetoothVar_3.heartRateCount == 0 && realTimeSportCount == 0) {
                        LogUtil.e(TAG, "42A没有任何的数据需要同步，设置时间吧");
                        setTime(mac);
                    }
                    break;
                case GET_REAL_TIME_SPORT_DATA:
                    LogUtil.e(TAG, "获取计时运动成功！！转化并保存");
                    // Saving runs off the main thread and ends in the delete command, or in
                    // SYNC_FAIL on error.
                    saveWorkOutData(mac);
                    break;
                case DELETE_REAL_TIME_SPORT_TIME:
                    LogUtil.e(TAG, "删除计时运动成功！！");
                    break;
                case SET_DATE_TIME:
                    LogUtil.e(TAG, "设置时间成功,同步流程结束");
                    // SYNC_SUCCESS is reported before the heart rate sync starts, and that sync is
                    // skipped while its state is 1.
                    sendSyncAllSuccess(mac);
                    if (HeartRateSyncManager.INSTANCE.getSyncState() != 1) {
                        HeartRateSyncManager.INSTANCE.startSync(mac);
                    }
                    break;
            }
        }

        @Override
        public void onFail(String mac, BluetoothCommandType type) {
            // Any failed command ends the whole sync with one SYNC_FAIL; no step is retried.
            sendSyncFail(mac);
        }
    };

    /**
     * Reports failure to the caller with the generic SYNC_FAIL type instead of the command type
     * that failed.
     */
    private void sendSyncFail(String mac) {
        if (callback != null) {
            callback.onFail(mac, PVBluetoothCallback.BluetoothCommandType.SYNC_FAIL);
        }
    }

    private void sendSyncAllSuccess(String mac) {
        LogUtil.i(TAG, "同步流程完毕(" + mac + ")");
        if (callback != null) {
            // Hands the caller a one-element payload of 100 with obj_len 1 and type_len 0, then
            // posts the all-success UI event.
            callback.onSuccess(new Object[]{100}, 1, 0, mac, PVBluetoothCallback.BluetoothCommandType.SYNC_SUCCESS);
        }
        LogUtil.i("ActivityUI", "---所有同步流程都完成"); // 所有动作都完成了
        EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_SYNC_ALL_SUCCESS"));

    }


    /**
     * 设置时间
     */
    private void setTime(String mac) {
        // Uses the stored time format and the timezone values from TimeUtil, passing the first
        // three of them.
        int timeFormat = pvspCall.getTimeFormat();
        int[] timeZone = TimeUtil.getTimeZone4City();
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so 1 is added: a March date reads 2 from Calendar and is
        // sent as 3.
        PBluetooth.INSTANCE.setDateTime(pvBluetoothCallback, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), timeFormat, 0
                , timeZone[0], timeZone[1], timeZone[2], 4, new String[]{mac});
    }

    /**
     * TZDataHelper gets the fetched list, the delete command to run after saving, and the database
     * gateway; the delete goes only to this MAC.
     */
    private void saveSportData(String mac) {
        BluetoothVar var = PBluetooth.INSTANCE.getBluetoothVarByMAC(mac);
        TZDataHelper.INSTANCE.saveSportData(var.sportBTDataList, () -> PBluetooth.INSTANCE.deleteSportData(pvBluetoothCallback,
                4, new String[]{mac}), pvdbCall);
    }

    /**
     * Same save-then-delete pattern as saveSportData, for the sleep list and the sleep delete
     * command.
     */
    private void saveSleepData(String mac) {
        BluetoothVar bluetoothVar = PBluetooth.INSTANCE.getBluetoothVarByMAC(mac);
        TZDataHelper.INSTANCE.saveSleepData(bluetoothVar.sleepBTDataList, () -> PBluetooth.INSTANCE.deleteSleepData(pvBluetoothCallback,
                4, new String[]{mac}), pvdbCall);
    }

    /**
     * Same save-then-delete pattern, for the heart rate list; its DELETE_HEART_RATE_DATA reply is
     * only logged.
     */
    private void saveHeartData(String mac) {
        BluetoothVar bluetoothVar = PBluetooth.INSTANCE.getBluetoothVarByMAC(mac);
        TZDataHelper.INSTANCE.saveHeartData(bluetoothVar.heartRateBTDataList, () -> PBluetooth.INSTANCE.deleteHeartRateData(pvBluetoothCallback,
                4, new String[]{mac}), pvdbCall);
    }

    /**
     * 处理计时的逻辑
     */
    private void saveWorkOutData(String mac) {
        // Observable.just starts a single-item stream so the database write runs on the io
        // scheduler and the delete command is sent back on the main thread.
        Observable.just(new Object()).map(result -> {
            BluetoothVar bluetoothVar = PBluetooth.INSTANCE.getBluetoothVarByMAC(mac);
            LinkedList<RealTimeSportBT> realTimeSportBTDataList = bluetoothVar.realTimeSportBTDataList;
            // A null or empty list skips the write but still returns normally, so the delete
            // command is still sent.
            if (realTimeSportBTDataList != null && realTimeSportBTDataList.size() > 0) {
                pvdbCall.addRealTimeSportList(ModeConvertUtil.realTimeSportBTToRealTimeSportDBList(realTimeSportBTDataList));
            }
            return new Object();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(b -> {
            LogUtil.e(TAG, "计时数据保存成功，开始发送删除命令");
            PBluetooth.INSTANCE.deleteRealTimeSportTime(pvBluetoothCallback, 4, new String[]{mac});
        }, throwable -> {
            throwable.printStackTrace();
            LogUtil.e(TAG, "计时数据保存失败");
            sendSyncFail(mac);
        });
    }

}
