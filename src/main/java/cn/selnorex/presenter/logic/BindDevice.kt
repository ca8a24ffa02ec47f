/*
 * Binds a watch by running a list of Bluetooth steps one after another. start always queues
 * bindDevice first, then adds one step for each set BIND_TYPE_* bit in a fixed order. run walks
 * the list recursively: each step gets a callback whose success branch calls run with the next
 * index. The first failure stops the chain, and success is reported once the index reaches the
 * list size.
 */
package cn.selnorex.presenter.logic

import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType
import cn.selnorex.presenter.util.LanguageUtil
import cn.selnorex.presenter.util.LogUtil
import java.util.Calendar

/**
 * 绑定流程：先配对（写 UID），再按 BIND_TYPE_* 依次执行，每步成功后才发下一步；
 * 全部成功回调 BIND_SUCCESS，任何一步失败回调 BIND_FAIL。
 */
object BindDevice {
    private const val TAG = "BindDevice"
    /**
     * Shared by every later start call; it stays 20 until setCurrentDeviceType changes it.
     */
    private var currentDeviceType = 20

    /** 18 L28T, 19 L38I, 20 L42A */
    fun setCurrentDeviceType(deviceType: Int) {
        currentDeviceType = deviceType
    }

    fun start(cb: PVBluetoothCallback?, bindType: Int, deviceType: String?, mac: String?) {
        LogUtil.i(TAG, "开始绑定 $deviceType($mac) bindType = $bindType")
        // A null or empty MAC fails at once, before any step is queued.
        if (mac.isNullOrEmpty()) {
            cb?.onFail(mac, BluetoothCommandType.BIND_FAIL)
            return
        }
        val steps = ArrayList<(PVBluetoothCallback) -> Unit>()
        // The step order comes from the order of these lines, not from the bit order in bindType.
        // For example, bindType 12 (language 4 plus unit 8) gives three steps: bindDevice,
        // setLanguage, then setUnit.
        steps.add { PBluetooth.bindDevice(it, currentDeviceType, mac) }
        if (bindType and PVBluetoothCall.BIND_TYPE_GET_WATCH_ID != 0) steps.add { PBluetooth.getWatchID(it, PVBluetoothCall.COMMAND_BIND, mac) }
        if (bindType and PVBluetoothCall.BIND_TYPE_GET_DEVICE_VERSION != 0) {
            steps.add { PBluetooth.getDeviceVersion(it, false, PVBluetoothCall.COMMAND_BIND, mac) }
        }
        if (bindType and PVBluetoothCall.BIND_TYPE_SET_LANGUAGE != 0) steps.add { PBluetooth.setLanguage(it, LanguageUtil.getLanguage(), mac) }
        if (bindType and PVBluetoothCall.BIND_TYPE_SET_UNIT != 0) steps.add { PBluetooth.setUnit(it, PSP.getUnit(), mac) }
        if (bindType and PVBluetoothCall.BIND_TYPE_SET_USER_INFO != 0) steps.add { setUserInfo(it, mac) }
        if (bindType and PVBluetoothCall.BIND_TYPE_SET_TIME_SURFACE_SETTING != 0) {
            // A stored time format of 1 is sent as 1, and any other value as 2. The six zeros fill
            // the remaining surface fields.
            steps.add { PBluetooth.setTimeSurfaceSetting(it, PSP.getDateFormat(), if (PSP.getTimeFormat() == 1) 1 else 2, 0, 0, 0, 0, 0, 0, mac) }
        }
        if (bindType and PVBluetoothCall.BIND_TYPE_PROTOCOL_6E != 0) steps.add { PBluetooth.bindConfirm(it, mac) }
        run(steps, 0, cb, mac)
    }

    /** 手机里的用户信息发给手表：英制的英寸、磅按 SyncUserInfoToDevice 的算法换成厘米、公斤 */
    fun setUserInfo(cb: PVBluetoothCallback?, vararg macs: String?) {
        // A unit of 1 means imperial; any other value sends the stored height and weight
        // unchanged.
        val imperial = PSP.getUnit() == 1
        // Age is the current year minus the birth year, with no month check. Imperial height is
        // divided by 0.3937 and truncated, so 70 becomes 177.8 and then 177. Weight is truncated
        // both before and after dividing by 2.2065, so 154.9 becomes 154 and then 69.
        PBluetooth.setUserInfo(cb, PSP.getGender(), Calendar.getInstance().get(Calendar.YEAR) - PSP.getBirthdayYear(),
                if (imperial) (PSP.getHeight() / 0.3937f).toInt().toFloat() else PSP.getHeight(),
                if (imperial) (PSP.getWeight().toInt() / 2.2065f).toInt().toFloat() else PSP.getWeight(), *macs)
    }

    private fun run(steps: List<(PVBluetoothCallback) -> Unit>, index: Int, cb: PVBluetoothCallback?, mac: String) {
        // Reaching steps.size means every step succeeded. With no flags set, that happens right
        // after the single bindDevice step.
        if (index == steps.size) {
            LogUtil.i(TAG, "绑定成功 $mac")
            cb?.onSuccess(arrayOf(100), 1, 0, mac, BluetoothCommandType.BIND_SUCCESS)
            return
        }
        // The success lambda moves to the next index, and the failure lambda logs the 1-based step
        // number and ends the chain, so later steps never run. There are at most eight steps, so
        // the recursion stays shallow.
        steps[index](PBluetooth.callback({ run(steps, index + 1, cb, mac) }, {
            LogUtil.e(TAG, "绑定失败，第 ${index + 1} 步")
            cb?.onFail(mac, BluetoothCommandType.BIND_FAIL)
        }))
    }
}
