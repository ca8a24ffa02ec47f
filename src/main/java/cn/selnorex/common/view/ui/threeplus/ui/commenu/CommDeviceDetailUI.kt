/*
 * Shows the connected device's ID and firmware version and offers a button that starts an online
 * firmware update check. A tap on the button passes Bluetooth, connection and network checks, then
 * shows a loading dialog and calls NetOTA. The outcome comes back as a UIModuleCallBackInfo event
 * on the main thread, and getOTAMessage closes the dialog and either opens OtaUI or shows a toast.
 * EventBus is registered in init and unregistered in goBack and onDestroy, and isAlive makes
 * events that arrive after goBack do nothing.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.ota.OtaUI
import cn.selnorex.presenter.PresenterAppContext
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.logic.NetOTA
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.CommonUtil

import com.xlyne.IVE.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommDeviceDetailUI(context: Context) : BaseUI(context) {

    var device_imei: TextView? = null
    var device_version: TextView? = null
    var device_check_update: LinearLayout? = null

    /**
     * True from init until goBack; getOTAMessage returns at once while it is false.
     */
    var isAlive = false


    override fun getID(): String {
        return ID.COMMDEVICEDETAILUI
    }

    override fun init() {
        // Registered before the button can be tapped, so the result event of a check is received.
        setEventBus(true)
        isAlive = true
        middle = View.inflate(context, R.layout.device_detail_ui, null) as ViewGroup

        device_imei = middle?.findViewById(R.id.device_imei)
        device_version = middle?.findViewById(R.id.device_version)
        device_check_update = middle?.findViewById(R.id.device_check_update)

        // Sends taps on the update row to onClick.
        setOnClickListener(device_check_update)
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        super.onBluetoothResult(bluetoothCommandType, isSuccess)
        // Closes the loading dialog after any Bluetooth command result, whether it succeeded or
        // failed.
        DialogUtil.closeDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getOTAMessage(info: UIModuleCallBackInfo) {
        if (isAlive.not()) {
            return
        }
        Log.e(TAG, "getOTAMessage")
        when (info.msgType) {
            "MSG_TYPE_NEW_VERSION" -> {
                DialogUtil.closeDialog()

                // If checkBluetoothStatus returns false, the new-version message stops here with
                // nothing opened.
                if (ToolUtil.checkBluetoothStatus(context, context.resources.getString(R.string.s_bluetooth_not_supported)).not()) {
                    return
                }

                // A battery level of 29 shows a toast and stops; 30 or more goes on to the update.
                if (pvSpCall!!.batteryPower < 30) {
                    ToastUtil.showToast(context as Activity, R.string.battery_power_request)
                    return
                }
                //去升级
                if (UIModuleCallBackInfo.isCanOTANow) {
                    if (bundle == null) {
                        bundle = Bundle()
                    }
                    // Reached only when isCanOTANow is set; it reuses the existing bundle or makes
                    // one, and tags it with "from" = 1 before switching to OtaUI.
                    bundle?.putInt("from", 1)
                    UIManager.changeUI(OtaUI::class.java, bundle, false)
                }
            }
            "MSG_TYPE_UPDATE_FAIL" -> {
                DialogUtil.closeDialog()
                ToastUtil.showToast(context as Activity, R.string.s_failed)
            }
            "MSG_TYPE_UPDATE_LATEST_VERSION" -> {
                DialogUtil.closeDialog()
                ToastUtil.showToast(context as Activity, R.string.device_latest_version_tip)
            }
        }
    }

    @Subscribe
    fun onConnectFailEvent(fail: String) {
        // Only the Bluetooth timeout string closes the dialog; other String events are ignored.
        if ("cn.selnorex.bluetooth.timeout" == fail) {
            DialogUtil.closeDialog()
        }
    }

    override fun onDestroy() {
        setEventBus(false)
        super.onDestroy()
    }

    override fun initData() {
        // The stored version is shown unchanged unless the device type matches one of the cases
        // below.
        var version = pvSpCall.deviceVersion
        val strDeviceType = pvSpCall?.deviceType
        if (strDeviceType == PublicConstant.L28T) {
            // For L28T the version stays as stored and the update row is hidden.
            device_check_update?.visibility = View.GONE
        } else if (strDeviceType == PublicConstant.L38I) {
            // Keeps the characters at indexes 1 to 3, so "V1.2.3" becomes "1.2".
            version = version.substring(1, 4)
        }else if(strDeviceType == PublicConstant.L42A || strDeviceType == "Xlyne_L42A"){
            version = version.substring(1,4);
        }

        device_imei?.text = pvSpCall.watchID
        device_version?.text = version
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.device_check_update -> {
                // The checks run in order (Bluetooth, connection, network), and the first one that
                // fails returns, so the loading dialog is shown only after all three pass.
                if (ToolUtil.checkBluetoothStatus(context, context.resources.getString(R.string.s_bluetooth_not_supported)).not()) {
                    return
                }

                if (pvBluetoothCall.isConnect.not()) {
                    ToastUtil.showToast(context as Activity, R.string.device_is_disconnected)
                    return
                }
                if (CommonUtil.checkNetWork(PresenterAppContext.context).not()) {
                    ToastUtil.showToast(context as Activity, R.string.s_net_unconnect)
                    return
                }
                DialogUtil.showLoadingDialog(context)
                // The update type comes from the stored device type and is set before checkInit.
                NetOTA.INSTANCE.setUpdateType(pvSpCall.deviceType)
                NetOTA.INSTANCE.checkInit(object : NetOTA.onCheckInitListener{
                    // This only closes the dialog; the new-version, failure and latest-version
                    // outcomes are handled in getOTAMessage.
                    override fun onCheckInitFinish() {
                        DialogUtil.closeDialog()
                    }

                })
            }
        }
    }

    override fun goBack() {
        setEventBus(false)
        // Cleared before the screen changes, so OTA events that arrive later are ignored.
        isAlive = false
        UIManager.changeUI(CommenuDeviceUI::class.java, false)
        UIManager.deleteUI(CommDeviceDetailUI::class.java)
    }

    companion object {

        /**
         * Log tag used by getOTAMessage.
         */
        var TAG = CommDeviceDetailUI::class.java.simpleName
    }
}
