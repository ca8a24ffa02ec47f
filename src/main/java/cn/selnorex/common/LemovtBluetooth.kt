/*
 * A singleton that runs device binding and data sync through PBluetooth, turning each queued
 * command's result into one outcome for the caller. bindDevice and syncData store the caller's
 * callback in a field and queue commands against the internal bindCallBack or syncCallBack. Those
 * callbacks log each step and forward BIND_SUCCESS/BIND_FAIL or SYNC_SUCCESS/SYNC_FAIL to the
 * caller. Because each caller callback is a single field, a new bind or sync replaces the earlier
 * caller's callback. Device values are read from PSP, not from the callback arguments.
 */
package cn.selnorex.common

import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil

import java.util.Calendar

import org.greenrobot.eventbus.EventBus

class LemovtBluetooth private constructor() {
    /**
     * Set by bindDevice and replaced on every call; the internal bindCallBack reports to whichever
     * callback was stored last.
     */
    private var mBindCallBack: PVBluetoothCallback? = null
    private var mSyncCallBack: PVBluetoothCallback? = null
    /**
     * The values logged and saved here are read from PSP rather than from the objects passed to
     * the callbacks.
     */
    private val mSpCall = PSP

    /**
     * 绑定回调
     */
    private val bindCallBack: PVBluetoothCallback = object : PVBluetoothCallback {
        override fun onSuccess(objects: Array<Any>, len: Int, dataType: Int, mac: String, bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
            when (bluetoothCommandType) {
                PVBluetoothCallback.BluetoothCommandType.GET_WATCH_ID -> LogUtil.i(TAG, "获取设备ID成功:" + mSpCall.watchID)
                PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_VERSION -> LogUtil.i(TAG, "获取设备版本成功:" + mSpCall.deviceVersion)
                PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_TYPE -> LogUtil.i(TAG, "获取设备类型成功:" + mSpCall.deviceType)
                PVBluetoothCallback.BluetoothCommandType.BIND_LEMOVT_DEVICE -> {
                    LogUtil.i(TAG, "绑定设备成功")
                    if (mBindCallBack != null && mBindCallBack != null) {
                        // The caller gets BIND_SUCCESS only after the bind command itself
                        // succeeds; the earlier id, version and type steps only log.
                        mBindCallBack!!.onSuccess(arrayOf(100), 1, 0, mac, PVBluetoothCallback.BluetoothCommandType.BIND_SUCCESS)
                    }
                }
                else -> LogUtil.i(TAG, "41--其他命令")
            }
        }

        override fun onFail(mac: String, bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
            // Failure of any bind step clears queued commands and disconnects this MAC. It then
            // blanks the stored watch id, version, MAC and name before BIND_FAIL is reported.
            PBluetooth.clearSendCommand(mac)
            PBluetooth.disConnect(mac)
            mSpCall.setWatchID("")
            mSpCall.setDeviceVersion("")
            mSpCall.setMAC("")
            mSpCall.setDeviceName("")
            if (mBindCallBack != null && mBindCallBack != null) {
                mBindCallBack!!.onFail(mac, PVBluetoothCallback.BluetoothCommandType.BIND_FAIL)
            }
        }
    }

    /**
     * 同步数据回调
     */
    private val syncCallBack: PVBluetoothCallback = object : PVBluetoothCallback {
        override fun onSuccess(objects: Array<Any>, len: Int, dataType: Int, mac: String, bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
            when (bluetoothCommandType) {
                PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_DISPLAY -> {
                    LogUtil.i(TAG, "总运动步数:" + mSpCall.deviceStep + "  总卡路里:" + mSpCall.deviceCalories)
                    saveDisplaySport()
                }
                PVBluetoothCallback.BluetoothCommandType.SYNC_USER_INFO_TIME -> LogUtil.i(TAG, "同步用户信息和时间成功")
                PVBluetoothCallback.BluetoothCommandType.DELETE_SPORT_DATA -> LogUtil.i(TAG, "删除运动数据成功")
                PVBluetoothCallback.BluetoothCommandType.GET_ALL_DATA_TYPE_COUNT -> {
                    // The second element of the IntArray in objects[0] is used as the sleep record
                    // count.
                    val batteryTotal = (objects[0] as IntArray)[1]
                    LogUtil.i(TAG, "获取睡眠条数成功:$batteryTotal")
                    // When the count is positive, sleep data is fetched with this same callback,
                    // and success is reported later from GET_SLEEP_DATA. When it is zero or below,
                    // success is reported at once.
                    if (batteryTotal > 0) {
                        PBluetooth.getSleepData(this, batteryTotal, 4, mac)
                    } else {
                        sendSyncSuccess(mac)
                    }
                }
                PVBluetoothCallback.BluetoothCommandType.GET_SLEEP_DATA -> {
                    LogUtil.i(TAG, "获取睡眠数据成功")
                    sendSyncSuccess(mac)
                }
                else -> {
                    LogUtil.i(TAG, "80--其他命令")
                }
            }
        }

        // A failed sync step clears queued commands for this MAC, and the caller receives
        // SYNC_FAIL.
        override fun onFail(mac: String, bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
            LogUtil.i(TAG, "onFail->bluetoothCommandType:$bluetoothCommandType")
            PBluetooth.clearSendCommand(mac)
            LogUtil.i(TAG, "同步失败")
            mSyncCallBack?.onFail(mac, PVBluetoothCallback.BluetoothCommandType.SYNC_FAIL)
        }
    }

    /**
     * 绑定设备
     */
    fun bindDevice(callback: PVBluetoothCallback, vararg macs: String) {
        mBindCallBack = callback
        // Four commands are queued in this order: watch id, device version twice with different
        // first arguments, then bind.
        PBluetooth.getWatchID(bindCallBack, 0, *macs)
        PBluetooth.getLemovtDeviceVersion(bindCallBack, 1, 0, *macs)
        PBluetooth.getLemovtDeviceVersion(bindCallBack, 0, 0, *macs)
        PBluetooth.bindLemovtDevice(bindCallBack, 0, *macs)
    }

    fun syncData(callback: PVBluetoothCallback, vararg macs: String) {
        // Every sync command uses the MAC list returned by checkMACs, not the raw arguments.
        val checkedMacs = PBluetooth.checkMACs(*macs)
        mSyncCallBack = callback
        // Sync success reaches the caller only through the data-count and sleep-data steps handled
        // in syncCallBack.
        PBluetooth.syncLemovtDeviceData(syncCallBack, true, 4, *checkedMacs)
        PBluetooth.syncLemovtDeviceData(syncCallBack, false, 4, *checkedMacs)
        PBluetooth.deleteSportData(syncCallBack, *checkedMacs)
        PBluetooth.getAllDataTypeCount(syncCallBack, 4, *checkedMacs)
        PBluetooth.getSportSleepMode(syncCallBack, 4, *checkedMacs)

    }

    /**
     * The caller is notified first, then an EventBus message is posted, even when no sync callback
     * has been stored.
     */
    private fun sendSyncSuccess(mac: String) {
        if (mSyncCallBack != null && mSyncCallBack != null) {
            mSyncCallBack!!.onSuccess(arrayOf(100), 1, 0, mac, PVBluetoothCallback.BluetoothCommandType.SYNC_SUCCESS)
        }
        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_SYNC_ALL_SUCCESS"))
    }


    private fun saveDisplaySport() {
        LogUtil.i(TAG, "正在保存运动数据")
        // Nothing is saved when both steps and calories are zero or negative.
        if (mSpCall.deviceStep > 0 || mSpCall.deviceCalories > 0) {
            val db = SportCacheDB()
            db.sportTime = 0
            db.step = mSpCall.deviceStep
            db.calories = mSpCall.deviceCalories
            // Distance is steps × 0.415 for gender 0 (0.413 otherwise) × height / 100, truncated
            // to an Int. For example, 10000 steps, gender 0 and height 170 give 10000 × 0.415 ×
            // 170 / 100 = 7055.
            db.distance = (mSpCall.deviceStep * (if (mSpCall.gender == 0) 0.415 else 0.413) * mSpCall.height / 100).toInt()
            db.isUpdateIng = -1
            val timeStamp = TimeUtil.getDayStartTimeStampNew(Calendar.getInstance())
            db.timeStamp = timeStamp
            // The day-start timestamp is used as the match condition, so repeated syncs on the
            // same day update that day's row instead of adding another.
            db.saveOrUpdate("timeStamp=?", "" + timeStamp)
        }
    }

    companion object {
        private var TAG = LemovtBluetooth::class.java.simpleName
        /**
         * Created eagerly when the companion is initialised; getsInstance always returns this one
         * object.
         */
        private val sInstance = LemovtBluetooth()

        fun getsInstance(): LemovtBluetooth = sInstance
    }
}
