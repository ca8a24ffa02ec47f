/*
 * Runs the full sync for one device as a chain of Bluetooth replies. Each reply in
 * pvBluetoothCallback sends the next command: bind UID, read the version, read the watch ID (and
 * set the unit), set the goals if they were never set, read the battery and the mode,
 * fetch-save-delete sleep records, fetch-save-delete sport records, then set the clock. start must
 * run first because it stores the caller's callback and the addresses that the later steps share.
 * Success is reported only after the time is set. Any failed command is reported to the caller as
 * SYNC_FAIL, and no further command follows it.
 */
package cn.selnorex.presenter.logic;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PDB;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.interfaces.PVBluetoothCallback;
import cn.selnorex.presenter.interfaces.PVDBCall;
import cn.selnorex.presenter.interfaces.PVSPCall;
import cn.selnorex.presenter.logic.tzhelp.TZDataHelper;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;
import cn.selnorex.presenter.util.LogUtil;
import cn.selnorex.presenter.util.TimeUtil;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public enum L28TSyncManager {
    INSTANCE;
    public static  String TAG = L28TSyncManager.class.getSimpleName();
    private String []mMacs;
    private PVDBCall pvdbCall = PDB.INSTANCE;
    private PVBluetoothCallback callback;
    private PVSPCall pvspCall = PSP.INSTANCE;

    /**
     * A null or empty array returns before anything is stored, so no reply and no report ever
     * follow. Each call overwrites callback and mMacs, so a start during a run changes where the
     * remaining replies are reported.
     */
    public void start(PVBluetoothCallback b, String[] macs){
        if(macs == null || macs.length == 0)
            return;
        callback  = b;
        mMacs = macs;

        LogUtil.e(TAG, "开始同步，获取UID");
        PBluetooth.INSTANCE.bindUID(pvBluetoothCallback, 4, true, null, mMacs);
    }


    private PVBluetoothCallback pvBluetoothCallback = new PVBluetoothCallback() {
        @Override
        public void onSuccess(Object[] data, int sumPackage, int currentPackage, String macs, BluetoothCommandType type) {
            // Looked up once per reply by the replying address. The branches below read the counts
            // and values that the Bluetooth layer stored there.
            BluetoothVar vb = PBluetooth.INSTANCE.getBluetoothVarByMAC(macs);
            switch (type){
                case SET_UID_28T: //查询uid
                    LogUtil.e(TAG, "查询UID成功！！");
                    LogUtil.i(TAG, "开始获取软件版本！！");
                    PBluetooth.INSTANCE.getDeviceVersion(pvBluetoothCallback, true, 4, mMacs);
                    break;
                case GET_DEVICE_VERSION:
                case GET_DEVICE_VERSION_EX://查询软件版本
                    LogUtil.e(TAG, "获取软件版本成功！！");
                    LogUtil.i(TAG, "发送命令获取watchID");
                    pvspCall.setDeviceVersion(vb.softVersion);
                    // The watch ID request goes out before the unit. A stored unit of 0 or 1 is
                    // sent to the replying address, and any other value sends nothing. Unit
                    // replies have no case below, so they do not move the chain forward.
                    PBluetooth.INSTANCE.getWatchID(pvBluetoothCallback, 4, mMacs);
                    int unit = PSP.INSTANCE.getUnit();
                    if(unit == 0){
                        PBluetooth.INSTANCE.setUnit(pvBluetoothCallback, 0, macs);
                    }else if(unit == 1){
                        PBluetooth.INSTANCE.setUnit(pvBluetoothCallback, 1, macs);
                    }
                    break;
                case GET_WATCH_ID: //watchID成功
                    LogUtil.e(TAG, "绑定:获取watchID成功");
                    if(vb!=null){
                        PSP.INSTANCE.setWatchID(vb.watchID);
                    }
                    // The goal state is kept in PSP storage. Once a goal reply has been recorded,
                    // later syncs skip the four goal commands and go straight to the battery.
                    if(pvspCall.getGoalState()){//已经发送过目标，就不再重复同步
                        LogUtil.e(TAG, "发送命令获取电量");
                        PBluetooth.INSTANCE.getBatteryPower(pvBluetoothCallback, 4, mMacs);
                    }else{//没有同步过目标，需要同步
                        LogUtil.e(TAG, "发送命令同步28T运动目标");
                        // These are fixed defaults: 10000 steps, 1200 calories, 8 for sleep and 5
                        // for distance. The code gives no units for them.
                        int stepGoal = 10000; //步数
                        int caloriesGoal = 1200; //卡路里
                        int sleepTimeGGoal = 8; //睡眠
                        int distanceGoal = 5; //里程
                        PBluetooth.INSTANCE.setStepGoal(pvBluetoothCallback, stepGoal, 4, mMacs);
                        PBluetooth.INSTANCE.setCaloriesGoal(pvBluetoothCallback, caloriesGoal, 4, mMacs);
                        PBluetooth.INSTANCE.setSleepGoal(pvBluetoothCallback, sleepTimeGGoal, 4, mMacs);
                        PBluetooth.INSTANCE.setDistanceGoal(pvBluetoothCallback, distanceGoal, 4, mMacs);

                        // The battery request is sent right after the goal commands, without
                        // waiting for their replies.
                        PBluetooth.INSTANCE.getBatteryPower(pvBluetoothCallback, 4, mMacs);
                    }
                    break;
                case SET_STEP_GOAL:
                case SET_CALORIES_GOAL:
                case SET_DISTANCE_GOAL:
                case SET_SPORT_TIME_GOAL: //设置活动目标
                case SET_SLEEP_GOAL: //设置睡眠目标成功
                    LogUtil.i(TAG, "设置目标成功");
                    // Goal replies only record the goal state. The battery reply alone reaches the
                    // mode query below.
                    pvspCall.setGoalState(true);
                    // 由电量回复查询设备模式
                    break;
                case GET_BATTERY_POWER:
                    LogUtil.i(TAG, "获取电量成功");
                    LogUtil.i(TAG, "发送命令查询设备当前的模式");
                    PBluetooth.INSTANCE.getSportSleepMode(pvBluetoothCallback, 4, mMacs);
                    break;
                case GET_SPORT_SLEEP_MODE:
                    LogUtil.i(TAG, "查询模式成功");
                    if(vb != null){
                        // Mode 0 fetches sleep records, then sport records; any other mode fetches
                        // only sport records. Both paths end in setTime.
                        if(vb.sportSleepMode == 0){//运动模式，先同步睡眠数据
                            LogUtil.i(TAG, "查询模式：运动模式");
                            LogUtil.i(TAG, "去获取睡眠数据条数");
                            PBluetooth.INSTANCE.getSleepDataCount(pvBluetoothCallback,  mMacs);
                        }else{//睡眠模式，只同步运动数据
                            LogUtil.i(TAG, "查询模式：睡眠模式");
                            LogUtil.i(TAG, "去获取运动数据条数");
                            PBluetooth.INSTANCE.getSportDataCount(pvBluetoothCallback,  mMacs);
                        }
                    }
                    break;
                case L28T_SLEEP_COUNT:
                    // With sCount 3, three sleep records are requested. With 0, the chain skips to
                    // the sport count with nothing to save or delete.
                    int sCount = vb.sleepCount;
                    LogUtil.i(TAG, "获取睡眠条数成功！ = " + sCount);
                    if (sCount > 0){
                        LogUtil.i(TAG, "发送命令获取睡眠详细数据");
                        PBluetooth.INSTANCE.getSleepData(pvBluetoothCallback, sCount, 4, mMacs);
                    }else {
                        LogUtil.i(TAG, "睡眠条数为0，去获取运动条数");
                        PBluetooth.INSTANCE.getSportDataCount(pvBluetoothCallback,  mMacs);
                    }
                    break;
                case GET_SLEEP_DATA://获取睡眠数据
                    LogUtil.i(TAG, "获取睡眠数据成功，开始保存");
                    // Its delete reply arrives as DELETE_SLEEP_DATA.
                    saveSleep(macs);
                    break;
                case DELETE_SLEEP_DATA://删除睡眠数据成功

                    LogUtil.i(TAG, "删除睡眠数据成功，去获取运动条数");
                    // After sleep records are deleted the flow requests the sport count, as when
                    // there are no sleep records.
                    PBluetooth.INSTANCE.getSportDataCount(pvBluetoothCallback,  mMacs);
                    break;
                case L28T_SPORT_COUNT: //运动条数
                    // With a positive count, that many records are fetched. A zero count skips
                    // saving and deleting and goes straight to setting the time.
                    int sportCount = vb.sportCount;
                    LogUtil.i(TAG, "获取运动条数成功！= " + sportCount);
                    if (sportCount > 0){
                        PBluetooth.INSTANCE.getSportData(pvBluetoothCallback, sportCount, 4, mMacs);
                    }else {
                        LogUtil.i(TAG, "运动条数为0,直接设置时间");
                        setTime();
                    }
                    break;
                case GET_SPORT_DATA://获取运动数据
                    LogUtil.i(TAG, "获取运动数据成功，开始保存");
                    // The delete sent after saving replies as DELETE_SPORT_DATA, which also leads
                    // to setTime.
                    saveSport(macs);
                    break;
                case DELETE_SPORT_DATA://删除运动数据成功
                    LogUtil.i(TAG, "删除运动数据成功,设置时间");
                    setTime();
                    break;
                case SET_DATE_TIME://设置时间成功
                    LogUtil.i(TAG, "设置时间成功！同步流程结束");
                    // This is the only branch that reports success, so every path must end in a
                    // time reply.
                    sendSyncAllSuccess(macs);
                    break;
            }
        }

        @Override
        public void onFail(String macs, BluetoothCommandType type) {
            // The command type is dropped, and every failure reaches the caller as SYNC_FAIL. The
            // chain stops because nothing more is sent.
            sendSyncFail(macs);
        }
    };

    private void sendSyncFail(String macs){
        if(callback != null){
            callback.onFail(macs, PVBluetoothCallback.BluetoothCommandType.SYNC_FAIL);
        }
    }
    /**
     * 同步所有流程完成
     */
    private void sendSyncAllSuccess( String macs){
        LogUtil.i(TAG,"同步流程完毕(" + macs + ")");
        if(callback != null){
            // The caller is told before the EventBus post. If no callback was stored, only the
            // EventBus message goes out.
            callback.onSuccess(new Object[]{100}, 1, 0, macs, PVBluetoothCallback.BluetoothCommandType.SYNC_SUCCESS);
        }

        LogUtil.i("ActivityUI", "---" + "所有同步流程都完成");
        EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_SYNC_ALL_SUCCESS"));
    }

    /***
     * 发送命令，同步手表时间
     */
    private void setTime(){

        int hourFormat = pvspCall.getTimeFormat();

        // Only the first three entries are used, passed as the device's time zone fields, so the
        // array needs at least three.
        int timeZone[] = TimeUtil.getTimeZone4City();

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar months count from 0, so adding 1 gives 1–12. March is 2 in Calendar and is sent
        // as 3.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int curHour = cal.get(Calendar.HOUR_OF_DAY);
        int curMinute = cal.get(Calendar.MINUTE);
        int curSecond = cal.get(Calendar.SECOND);

        // The current local time and the stored hour format go to every stored address. The reply,
        // SET_DATE_TIME, ends the run.
        PBluetooth.INSTANCE.setDateTime(pvBluetoothCallback, year, month, day, curHour, curMinute,
                curSecond, hourFormat, 0, timeZone[0], timeZone[1],
                timeZone[2], 4, mMacs);
    }



    /**
     * 处理运动数据,先保存后删除
     */
    private void saveSport(String macs){
        BluetoothVar vb = PBluetooth.INSTANCE.getBluetoothVarByMAC(macs);

        // The sport list is saved through pvdbCall. The delete, addressed to the replying device,
        // is sent from the helper's callback and not at once.
        TZDataHelper.INSTANCE.saveSportData(vb.sportBTDataList, () -> {
            PBluetooth.INSTANCE.deleteSportData(pvBluetoothCallback, 4, macs);
        }, pvdbCall);
    }

    /**
     * 处理睡眠数据,先保存后删除
     */
    private void saveSleep(String macs){
        BluetoothVar vb = PBluetooth.INSTANCE.getBluetoothVarByMAC(macs);

        // The delete goes through the save helper's callback here as well, and its success reply
        // leads to the sport count.
        TZDataHelper.INSTANCE.saveSleepData(vb.sleepBTDataList, () -> {
            PBluetooth.INSTANCE.deleteSleepData(pvBluetoothCallback, 4, macs);
        }, pvdbCall);
    }


}
