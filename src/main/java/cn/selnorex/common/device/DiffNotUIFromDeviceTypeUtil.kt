/*
 * Picks device commands by the model saved in PSP.deviceType, read again on every call, so results
 * follow whichever model is currently stored. Most branches separate the L38I model from the rest,
 * or the two L28T models from the rest. The work is then handed to PVBluetoothCall or to a sync or
 * bind manager, together with the caller's callback.
 */
package cn.selnorex.common.device

import android.content.Context
import android.text.TextUtils
import cn.selnorex.ota.mode.OTAPathVersion
import cn.selnorex.presenter.device.DeviceType
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.logic.BindDevice
import cn.selnorex.presenter.logic.L28TSyncManager
import cn.selnorex.presenter.logic.L38IAnd42ASyncManager
import java.io.File

/**
 * 不同手表型号在命令上的差异（与界面无关）
 */
object DiffNotUIFromDeviceTypeUtil {
    /** L38I_OEM1_Portronics 的免打扰借用“抬手亮屏”开关（类型 14），值取反 */
    private const val SWITCH_RAISE_WAKE = 14

    private fun deviceType() = PSP.deviceType ?: ""

    fun isNB11() = deviceType() == DeviceType.WNB11_A

    fun isWBT21() = deviceType() == DeviceType.WBT21_A

    private fun isL38IOem() = deviceType() == DeviceType.L38I

    /** 升级前检查服务器固件已下载到本地 */
    fun updateOTA(otaPathVersion: OTAPathVersion): Boolean {
        // Keeps only the non-empty firmware paths. The result is true when at least one path
        // remains and every remaining file exists, e.g. a nordic file that is set and present with
        // an empty apollo path gives true; two empty paths give false.
        val paths = listOf(otaPathVersion.nordicPath, otaPathVersion.apolloPath).filter { !TextUtils.isEmpty(it) }
        return paths.isNotEmpty() && paths.all { File(it).exists() }
    }

    /** 同步数据：L28T 系列与 L38I/L42A 系列各有同步流程 */
    fun updateActivityOrder(pvBluetoothCall: PVBluetoothCall, callback: PVBluetoothCallback) {
        // A null saved MAC becomes a one-element array holding an empty string.
        val macs = arrayOf(PSP.mac ?: "")
        when (deviceType()) {
            // Only L28T_LITE and L28T use the L28T sync; every other model, including unknown
            // ones, uses the L38I/L42A sync.
            DeviceType.L28T_LITE, DeviceType.L28T -> L28TSyncManager.INSTANCE.start(callback, macs)
            else -> L38IAnd42ASyncManager.INSTANCE.start(callback, macs)
        }
    }

    /**
     * For the L38I model the stored raise-wake switch is read in place of the do-not-disturb one.
     */
    fun updateDoNotDisturbGetSp(pvSpCall: PVSPCall) =
            if (isL38IOem()) pvSpCall.raiseWakeSwitch else pvSpCall.doNotDisturbSwitch

    fun updateDoNotDisturbGetOrder(context: Context, pvBluetoothCall: PVBluetoothCall, callback: PVBluetoothCallback) {
        if (isL38IOem()) pvBluetoothCall.getSwitchSetting(callback) else pvBluetoothCall.getDoNotDisturb(callback)
    }

    fun updateDoNotDisturbSetOrder(context: Context, isOpen: Boolean, sHour: Int, sMin: Int, eHour: Int, eMin: Int,
                                   pvBluetoothCall: PVBluetoothCall, callback: PVBluetoothCallback) {
        // For the L38I model the time window is not sent; only the inverted flag goes to the
        // raise-wake switch, e.g. isOpen true sends false.
        if (isL38IOem()) pvBluetoothCall.setSwitchSetting(callback, SWITCH_RAISE_WAKE, !isOpen)
        else pvBluetoothCall.setDoNotDisturb(callback, isOpen, sHour, sMin, eHour, eMin)
    }

    /** 扫码配对连上后发送绑定流程 */
    fun sendBindDeviceProtocolOrder(mac: String, deviceType: String, isL28T: Boolean,
                                    pvBluetoothCall: PVBluetoothCall, callback: PVBluetoothCallback) {
        // The steps are bit flags OR-ed into one int, so a single value asks BindDevice for the
        // watch id, version, language, unit and user info.
        var bindType = PVBluetoothCall.BIND_TYPE_GET_WATCH_ID or PVBluetoothCall.BIND_TYPE_GET_DEVICE_VERSION or
                PVBluetoothCall.BIND_TYPE_SET_LANGUAGE or PVBluetoothCall.BIND_TYPE_SET_UNIT or PVBluetoothCall.BIND_TYPE_SET_USER_INFO
        // L28T bands also get the BIND_TYPE_PROTOCOL_6E bit; every other model sends the five
        // steps above.
        if (isL28T) bindType = bindType or PVBluetoothCall.BIND_TYPE_PROTOCOL_6E
        BindDevice.start(callback, bindType, deviceType, mac)
    }
}
