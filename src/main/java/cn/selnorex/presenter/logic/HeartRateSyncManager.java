/*
 * Pulls heart-rate records from a connected device over Bluetooth and stores them through a chain
 * of replies: a count query, then a fetch of that many records, then a database save, then a
 * delete on the device. Each reply arrives in pvBluetoothCallback, which sends the next request.
 * The static CURRENT_STATE holds the run state. startSync sets it to syncing, and it is set to
 * finished on a zero count, on a delete reply, or on any failure.
 */
package cn.selnorex.presenter.logic;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PDB;
import cn.selnorex.presenter.interfaces.PVBluetoothCallback;
import cn.selnorex.presenter.logic.tzhelp.TZDataHelper;
import cn.selnorex.presenter.util.LogUtil;

public enum  HeartRateSyncManager {
    INSTANCE;
    /**
     * Starts at -1, which is neither syncing nor finished. setSyncState can overwrite it without
     * the checks that startSync makes.
     */
    public static int CURRENT_STATE = -1;
    public static final int STATE_SYNCING_NOW = 1; //正在同步
    public static final int STATE_SYNC_FINISH = 2; //同步已经结束

    private String TAG = HeartRateSyncManager.class.getSimpleName();
    private String mMacs = "";


    public void startSync(String macs){
        if(!PBluetooth.INSTANCE.isConnect()){
            LogUtil.e(TAG, "蓝牙未连接，不能同步心率数据");
            return;
        }

        // A second start is refused while a run is underway. The flag only returns to finished
        // inside a callback, so a run whose reply never comes keeps blocking until setSyncState
        // changes it.
        if(CURRENT_STATE == STATE_SYNCING_NOW){
            LogUtil.e(TAG, "正在同步心率数据");
            return;
        }

        LogUtil.e(TAG, "开始查询心率数据条数");
        // Stored before the request because the count-success branch reuses it when asking for the
        // records.
        mMacs = macs;
        CURRENT_STATE = STATE_SYNCING_NOW;
        PBluetooth.INSTANCE.getHeartRateCount(pvBluetoothCallback, 4, mMacs);
    }

    public int getSyncState(){
        return CURRENT_STATE;
    }

    public void setSyncState(int state){
        CURRENT_STATE = state;
    }


    /**
     * 蓝牙回调
     */
    private PVBluetoothCallback pvBluetoothCallback = new PVBluetoothCallback() {
        @Override
        public void onSuccess(Object[] data, int sumPackage, int currentPackage, String macs, BluetoothCommandType type) {
            switch (type){
                case GET_HEART_RATE_DATA_COUNT://获取心率数据条数返回
                    BluetoothVar vb = PBluetooth.INSTANCE.getBluetoothVarByMAC(macs);
                    LogUtil.i(TAG, "查询心率条数成功！！ = " + vb.heartRateCount);

                    // The count is read from the BluetoothVar that the Bluetooth layer filled for
                    // the replying address. A zero or negative count ends the run with no save and
                    // no delete.
                    if (vb.heartRateCount > 0){
                        LogUtil.e(TAG, "开始获取心率详细数据");
                        PBluetooth.INSTANCE.getHeartRateData(pvBluetoothCallback, vb.heartRateCount, mMacs);
                    }else{// 心率条数为0，直接同步完毕
                        LogUtil.e(TAG, "心率条数为0，结束流程");
                        CURRENT_STATE = STATE_SYNC_FINISH;
                    }
                    break;
                case GET_HEART_RATE: //获取心率数据返回
                    LogUtil.e(TAG, "获取所有心率数据成功");
                    // The state is left at syncing here. The run only finishes when the delete
                    // reply arrives.
                    saveHeartData(macs);
                    break;
                case DELETE_HEART_RATE_DATA: //删除心率数据
                    LogUtil.e(TAG, "删除心率数据成功");
                    CURRENT_STATE = STATE_SYNC_FINISH;
                    break;
            }
        }

        @Override
        public void onFail(String macs, BluetoothCommandType type) {
            // The state is reset before the switch, so every failure type ends the run, including
            // types with no case below.
            CURRENT_STATE = STATE_SYNC_FINISH;
            switch (type){
                case GET_HEART_RATE_DATA_COUNT://获取心率数据条数返回
                    LogUtil.e(TAG,"获取心率条数失败");
                    break;
                case GET_HEART_RATE: //获取心率数据返回
                    LogUtil.e(TAG,"获取心率数据失败");
                    break;
                case DELETE_HEART_RATE_DATA: //删除心率数据
                    LogUtil.e(TAG,"删除心率数据失败");
                    break;
            }
        }
    };

    /**
     * 转格式,并保存数据，保存后删除设备上的心率数据
     */
    private void saveHeartData(String macs){
        // The records are handed to the helper, and the delete request is sent from the callback
        // passed to it rather than right away. The delete reply is what marks the run finished.
        BluetoothVar vb = PBluetooth.INSTANCE.getBluetoothVarByMAC(macs);

        TZDataHelper.INSTANCE.saveHeartData(vb.heartRateBTDataList, () -> {
            PBluetooth.INSTANCE.deleteHeartRateData(pvBluetoothCallback, 4, macs);
        }, PDB.INSTANCE);
    }



}
