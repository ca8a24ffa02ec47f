/*
 * Runs a firmware update and hands its outcome to SettingOTAResultUI. initData checks the device
 * name and the server path set, then starts either a plain update (only a nordic path) or an
 * Apollo update, with iUpdateProgressCallBack driving the progress bar. When updateResult fires,
 * the watch is reconnected and proUpdateResult either reads the new device version over Bluetooth
 * or reports failure. A successful version read updates the server and shows the success result.
 * isUpdating blocks goBack while the transfer runs, and isUpdateOnDestroy stops result handling
 * once the screen is destroyed.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.ota.OtaApolloCommand
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack
import cn.selnorex.ota.mode.OTAPathVersion
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil

import com.xlyne.IVE.R

import java.util.Arrays

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingOTAUpdatingUI(context: Context) : BaseUI(context) {
    private var isUpdated: Boolean = false
    // 升级正在进行 (这时返回无效)
    private var isUpdating: Boolean = false
    // 是否在升级手表界面  onDestroy
    private var isUpdateOnDestroy: Boolean = false
    private var pb_setting_ota_updating: ProgressBar? = null
    private var iv_setting_ota_update_ing: ImageView? = null
    private var mUpdateResult: Boolean = false
    private var serverOTAPathVersion: OTAPathVersion? = null
    /**
     * The bar's max is set from the total package count and its progress from the current package,
     * so progress is measured in packages, not percent.
     */
    private val iUpdateProgressCallBack: IUpdateProgressCallBack =
        object : IUpdateProgressCallBack {

            override fun curUpdateProgress(curPackage: Int) {
                //当前进度
                pb_setting_ota_updating?.let {
                    it.progress = curPackage
                }

            }

            override fun curUpdateMax(totalPackage: Int) {
                //总包
                LogUtil.i(TAG, "升级完成--:totalPackage$totalPackage")
                pb_setting_ota_updating?.let {
                    it.max = totalPackage
                }

            }

            override fun updateResult(result: Boolean) {
                isUpdating = false
                // mUpdateResult keeps the outcome so handEventBusMsg can call proUpdateResult
                // again when ACTION_GATT_DISCOVERED arrives after reconnecting.
                mUpdateResult = result
                // For this one device type the Bluetooth service is restarted instead of
                // reconnecting directly. The connect then happens in handEventBusMsg on
                // START_SERVICE_SUCCESS.
                if ("L38I_OEM1_Portronics" == pvSpCall.deviceType) {
                    pvBluetoothCall.startService();
                } else {
                    pvBluetoothCall.setIsAutoReconnect(pvSpCall.mac, true)
                    pvBluetoothCall.connect(pvSpCall.mac)
                }
                pvSpCall.setSPValue(PublicConstant.SP_OTA_UPDATEING, false)
                LogUtil.i(TAG, "升级结果: $result")
                pvOtaCall.clearCallback()
                proUpdateResult(result)
            }
        }

    private fun proUpdateResult(result: Boolean) {
        // After onDestroy the result is dropped, so no version request or screen change starts
        // from a screen that is gone.
        if (isUpdateOnDestroy) return
        // Turns back on the background network task that initData switched off for the transfer.
        ToolUtil.setConnectNetBackgroundTask(true)
        if (result) {
            // OTA好了，获取版本号
            LogUtil.i(TAG, "升级成功,现在获取版本号")
            // Success is shown only after the version read reaches onBluetoothSuccess. A failed
            // read is retried in onBluetoothFail.
            DiffUIFromDeviceTypeUtil.getDeviceVersionAfterOTA(pvBluetoothCall, pvBluetoothCallback!!)
        } else {
            showUpdateResult(false)
        }
    }

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_ota_updating, null) as ViewGroup
        pb_setting_ota_updating = middle?.findViewById(R.id.pb_setting_ota_updating)
        iv_setting_ota_update_ing = middle?.findViewById(R.id.iv_setting_ota_update_ing)
        val tvStringArray = arrayOf<TextView>(
            middle?.findViewById<View>(R.id.tv_show_text0) as TextView,
            middle?.findViewById<View>(R.id.tv_show_text1) as TextView
        )
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context, *tvStringArray)
        DiffUIFromCustomTypeUtil.updateOTAProgressBG(context, pb_setting_ota_updating)
    }

    override fun getID(): String {
        return ID.SETTING_OTA_UPDATING
    }

    override fun initData() {
        setEventBus(true)
        // Keeps the screen on during the transfer. onPause clears this flag and unregisters the
        // event bus registered just above.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Clears any stop flag left by an earlier onDestroy before a new transfer starts.
        OtaApolloCommand.setStop(false)
        ToolUtil.setConnectNetBackgroundTask(false)
        isUpdateOnDestroy = false
        DialogUtil.closeDialog()
        pb_setting_ota_updating?.progress = 0
        DiffUIFromCustomTypeUtil.updateOTAStartBG(context, iv_setting_ota_update_ing)
        isUpdated = false
        pvBluetoothScanCall.stopScan()
        //设备类型
        val deviceType = DeviceConfig.dfuName
        serverOTAPathVersion = PublicVar.otaPathVersion
        LogUtil.i(TAG, "serverOTAPathVersion: " + serverOTAPathVersion?.toString())
        // A missing dfu name or no path set from the server aborts before any transfer starts, and
        // isUpdating stays false.
        if (TextUtils.isEmpty(deviceType) || null == serverOTAPathVersion) {
            goFailedBack()
            return
        }
        if (!DiffNotUIFromDeviceTypeUtil.updateOTA(serverOTAPathVersion!!)) {
            goFailedBack()
            return
        }
        ViewUtil.setDrawerLockMode(false)
        isUpdating = true
        val picturePath = serverOTAPathVersion!!.picturePathArray
        // 只有 nordic 路径时走普通升级，其余情况都走 Apollo 升级
        val updateType = if (TextUtils.isEmpty(serverOTAPathVersion!!.apolloPath)) {
            if (TextUtils.isEmpty(serverOTAPathVersion!!.nordicPath)) {
                2
            } else {
                1
            }
        } else {
            2
        }
        when (updateType) {
            1 -> {
                val touchPanelPath = serverOTAPathVersion!!.touchPanelPath
                val heartRatePath = serverOTAPathVersion!!.heartRatePath
                val freeScalePath = serverOTAPathVersion!!.freeScalePath
                // The plain update takes at most one picture file: the first entry, or an empty
                // string when the array is null or empty.
                val strPath = if (picturePath?.isNotEmpty() == true) picturePath[0] else ""
                pvOtaCall.update(
                    deviceType,
                    touchPanelPath,
                    heartRatePath,
                    freeScalePath,
                    strPath,
                    "",
                    serverOTAPathVersion!!.nordicPath,
                    iUpdateProgressCallBack
                )
                return
            }
            2 -> {
                val touchPanelPath = serverOTAPathVersion!!.touchPanelPath
                val heartRatePath = serverOTAPathVersion!!.heartRatePath
                // The Apollo update passes the whole picture array as it is, including a null
                // array.
                pvOtaCall.updateApollo(
                    deviceType,
                    touchPanelPath,
                    heartRatePath,
                    picturePath,
                    "",
                    serverOTAPathVersion!!.apolloPath,
                    iUpdateProgressCallBack
                )
                return
            }
        }
    }

    override fun onPause() {
        LogUtil.i(TAG, "onPause 执行了")
        setEventBus(false)
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
    }

    companion object {
        private var TAG = "SettingOTAUpdatingUI"
    }

    override fun onDestroy() {
        super.onDestroy()
        isUpdateOnDestroy = true
        OtaApolloCommand.setStop(true)
        LogUtil.i(TAG, "onDestroy 执行了")
    }

    fun goFailedBack() {
        val checkWatchBluetoothState = ToolUtil.checkWatchBluetoothConnType(
            context, pvBluetoothCall, false
        )
        // When this check returns true the screen stays where it is. Otherwise the background
        // network task is restored and the screen leaves for SettingUI or ActivityUI, depending on
        // UIManager.lastUI.
        if (checkWatchBluetoothState) {
            return
        }
        ToolUtil.setConnectNetBackgroundTask(true)
        pvBluetoothScanCall.stopScan()
        UIManager.changeUI(
            if (UIManager.lastUI == SettingUI::class.java.simpleName) SettingUI::class.java else ActivityUI::class.java
        )
    }

    /** 升级没有开始 (或已结束) 时可以离开 */
    override fun goBack() {
        if (isUpdating) return
        UIManager.changeUI(if (UIManager.lastUI == SettingUI::class.java.simpleName) SettingUI::class.java else ActivityUI::class.java)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventBusMsg(bluetoothMessage: BluetoothMessage?) {
        if (null == bluetoothMessage || TextUtils.isEmpty(bluetoothMessage.msgType)) {
            return
        }
        // START_SERVICE_SUCCESS follows the service restart in updateResult.
        // ACTION_GATT_DISCOVERED repeats proUpdateResult with the stored outcome, so the version
        // request or the failure screen can run more than once per update.
        when (bluetoothMessage.msgType) {
            "cn.selnorex.bluetooth.START_SERVICE_SUCCESS" -> pvBluetoothCall.connect(pvSpCall.mac)
            "cn.selnorex.bluetooth.ACTION_GATT_DISCOVERED" -> proUpdateResult(mUpdateResult)
            else -> {}
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        // Both version commands count as success. The version now held in preferences is sent to
        // the server, existNewVersion is cleared and the success screen opens.
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_VERSION || bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_VERSION_EX) {

            val deviceVersion: String? = pvSpCall.deviceVersion
            LogUtil.i(
                TAG, "升级完毕，获取设备的版本号是 : $deviceVersion 服务器的版本是 : ${serverOTAPathVersion?.version}"
            )
            pvServerCall.updateDeviceVersion(
                Arrays.asList(pvSpCall.watchID), pvSpCall.userInfoId, deviceVersion,
                pvServerCallback
            )
            PublicVar.existNewVersion = false
            showUpdateResult(true)
        }
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        // A GET_DEVICE_VERSION_EX failure falls back to getDeviceVersionAfterOTA, and a
        // GET_DEVICE_VERSION failure retries getDeviceVersion. No count is kept, so each failure
        // issues another request.
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_VERSION_EX) {
            LogUtil.i(TAG, "获取版本号(05)失败,重新获取版本号(01)")
            pvBluetoothCall.getDeviceVersionAfterOTA(pvBluetoothCallback)
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_DEVICE_VERSION) {
            pvBluetoothCall.getDeviceVersion(pvBluetoothCallback)
        }
    }

    /**
     * 显示升级结果界面
     *
     * @param result true:成功  false:失败
     */
    private fun showUpdateResult(result: Boolean) {
        isUpdated = true
        pvBluetoothCall.clearSendCommand()
        // dfuResult and lastUI are the keys SettingOTAResultUI.initData reads. existNewVersion is
        // set true on failure so the newer version still counts as pending.
        val bundle = Bundle()
        bundle.putBoolean("dfuResult", result)
        bundle.putString("lastUI", UIManager.lastUI)
        PublicVar.existNewVersion = !result
        LogUtil.i(TAG, "191 existNewVersion is " + PublicVar.existNewVersion)
        UIManager.changeUI(SettingOTAResultUI::class.java, bundle, false)
    }

    override fun onBluetoothOff() {
        super.onBluetoothOff()
        // Treats Bluetooth being switched off as a failed update, running the same reconnect and
        // result steps as a real updateResult(false).
        iUpdateProgressCallBack.updateResult(false)
    }
}
