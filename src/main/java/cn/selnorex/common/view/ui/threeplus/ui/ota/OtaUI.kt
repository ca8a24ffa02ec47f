/*
 * Runs the firmware-update screen for a paired watch. On entry it turns off auto-reconnect, stops
 * scanning, keeps the screen on and picks the device image by device type. Tapping start checks
 * the adapter and the connection, shows the progress panel, arms a 25-second timeout and schedules
 * start() one second later; start() sends the firmware paths to either pvOtaCall.update or
 * updateApollo. The shared iUpdateProgressCallBack fills the progress bar, cancels the timeout,
 * and on a result restores reconnect and shows the success or failed panel. isUpdateNow blocks
 * leaving while an update runs, and finish() tears everything down.
 */
package cn.selnorex.common.view.ui.threeplus.ui.ota

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommDeviceDetailUI
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.ota.OtaApolloCommand
import cn.selnorex.ota.OtaManager
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack
import cn.selnorex.ota.mode.OTAPathVersion
import cn.selnorex.presenter.implement.PBluetoothScan
import cn.selnorex.presenter.implement.POta
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.LogUtil

import com.xlyne.IVE.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OtaUI(context: Context) : BaseUI(context) {
    /**
     * Copied from PublicVar.otaPathVersion in initData; start() goes to goFailedBack instead of
     * updating when it is null.
     */
    var serverOTAPathVersion: OTAPathVersion? = null
    var ota_iv_type: ImageView? = null
    var ota_iv_38i: ImageView? = null
    var ota_iv_38i_updating: ImageView? = null
    var ota_btn_start: Button? = null
    var ota_ll_updating: LinearLayout? = null
    var ota_pb_progress: ProgressBar? = null
    var ota_ll_success: LinearLayout? = null
    var ota_btn_success: Button? = null
    var ota_ll_failed: LinearLayout? = null
    var ota_btn_failed: Button? = null

    /**
     * The view lookups search `middle`, so they must come after setMiddle(rootView). Only the
     * three buttons passed to setOnClickListener reach onClick.
     */
    override fun init() {
        val rootView = View.inflate(context, R.layout.ota_ui_view, null) as ViewGroup

        setMiddle(rootView)
        ota_iv_type = middle?.findViewById(R.id.ota_iv_type)
        ota_btn_start = middle?.findViewById(R.id.ota_btn_start)

        ota_iv_38i = middle?.findViewById(R.id.ota_iv_38i)
        ota_iv_38i_updating = middle?.findViewById(R.id.ota_iv_38i_updating)

        ota_ll_updating = middle?.findViewById(R.id.ota_ll_updating)
        ota_pb_progress = middle?.findViewById(R.id.ota_pb_progress)

        ota_ll_success = middle?.findViewById(R.id.ota_ll_success)
        ota_btn_success = middle?.findViewById(R.id.ota_btn_success)

        ota_ll_failed = middle?.findViewById(R.id.ota_ll_failed)
        ota_btn_failed = middle?.findViewById(R.id.ota_btn_failed)

        setOnClickListener(ota_btn_start, ota_btn_success, ota_btn_failed)
    }

    override fun getID(): String {
        return ID.OTAUI
    }

    override fun initData() {
        // Reset here so that an instance shown again after onDestroy acts on the post-update GATT
        // discovery once more.
        isUpdateOnDestroy = false

        val address = pvSpCall.mac
        pvBluetoothCall.setIsAutoReconnect(address, false)
        // The message is posted exactly as written, trailing space included; finish() and onClick
        // post the matching START message in the same form.
        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_CANCEL_AUTO_CONNECT "))
        if (bundle != null) {
            // 0 sends finish() back to MainUI; any other value sends it to CommDeviceDetailUI.
            from = bundle!!.getInt("from")
        }

        // Both @Subscribe handlers below depend on this registration; finish() unregisters the
        // instance at the end.
        setEventBus(true)

        // keep the screen on while updating
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        OtaApolloCommand.setStop(false)
        ToolUtil.setConnectNetBackgroundTask(false)
        pvBluetoothScanCall.stopScan()

        // A stale value from an earlier run would otherwise stay on the bar until
        // curUpdateProgress first fires.
        ota_pb_progress?.progress = 0
        serverOTAPathVersion = PublicVar.otaPathVersion

        // "HR" shows the 38i image, "VIBE" and "Xlyne_L42A" show the generic type image, and any
        // other type leaves the layout's visibility as it is.
        when (pvSpCall.deviceType) {
            "HR" -> {
                ota_iv_type?.visibility = View.GONE
                ota_iv_38i?.visibility = View.VISIBLE
            }
            "VIBE" -> {
                ota_iv_38i?.visibility = View.GONE
                ota_iv_type?.visibility = View.VISIBLE
            }
            "Xlyne_L42A" -> {
                ota_iv_38i?.visibility = View.GONE
                ota_iv_type?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Second half of the reconnect after an update: updateResult calls startService(). When the
     * service reports it started, this handler connects to the stored MAC. When GATT services are
     * discovered, it reads the new firmware version through proUpdateResult(true).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventBusMsg(bluetoothMessage: BluetoothMessage?) {
        if (bluetoothMessage == null || TextUtils.isEmpty(bluetoothMessage.msgType)) {
            return
        }
        val type = bluetoothMessage.msgType
        if (type != null) {
            when (type) {
                "cn.selnorex.bluetooth.START_SERVICE_SUCCESS" -> {
                    pvBluetoothCall.connect(pvSpCall.mac)
                }
                "cn.selnorex.bluetooth.ACTION_GATT_DISCOVERED" -> {
                    proUpdateResult(true)
                }
            }
        }
    }

    private fun proUpdateResult(isSuccess: Boolean) {
        // After onDestroy a late discovery event must not trigger a version read on a screen that
        // is gone.
        if (isUpdateOnDestroy) {
            return
        }
        ToolUtil.setConnectNetBackgroundTask(true)
        if (isSuccess) {
            LogUtil.i(TAG, "升级成功,现在获取版本号")
            // pvBluetoothCallback is force-unwrapped, so this throws if it is null. With isSuccess
            // false, only the background-network flag above is restored.
            DiffUIFromDeviceTypeUtil.getDeviceVersionAfterOTA(pvBluetoothCall, pvBluetoothCallback!!)
        }
    }

    /**
     * Set true by start() and false by updateResult, the timeout and MSG_TYPE_BLUETOOTH_OFF;
     * goBack shows a toast instead of leaving while it is true.
     */
    var isUpdateNow: Boolean = false

    private var isUpdateOnDestroy: Boolean = false

    /**
     * Runs on the main looper, so start() and its view changes happen on the UI thread. finish()
     * removes a pending startRunnable, so leaving within the one-second delay cancels the update.
     */
    private val startHandler = Handler(Looper.getMainLooper())

    private val startRunnable = Runnable { start() }

    private val iUpdateProgressCallBack = object : IUpdateProgressCallBack {

        // Whatever the result, this restarts the Bluetooth service, re-enables auto-reconnect,
        // connects, clears the SP_OTA_UPDATEING flag, drops the OTA callbacks and cancels the
        // timeout. Only the panel and image choice depend on the result. onBluetoothOff also calls
        // this with false.
        override fun updateResult(result: Boolean) {
            LogUtil.e(TAG, "updateResult = $result")
            pvBluetoothCall.startService()
            pvBluetoothCall.setIsAutoReconnect(pvSpCall.mac, true)
            pvBluetoothCall.connect(pvSpCall.mac)

            pvSpCall.setSPValue(PublicConstant.SP_OTA_UPDATEING, false)
            LogUtil.i(TAG, "升级结果: $result")
            pvOtaCall.clearCallback()
            dispose()
            result.let {
                if (it) {
                    ota_btn_start?.visibility = View.GONE
                    ota_ll_updating?.visibility = View.GONE
                    ota_ll_success?.visibility = View.VISIBLE
                    EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_UPDATE_SUCCESS"))
                } else {
                    ota_pb_progress?.progress = 0
                    ota_btn_start?.visibility = View.GONE
                    ota_ll_updating?.visibility = View.GONE
                    ota_ll_success?.visibility = View.GONE
                    ota_ll_failed?.visibility = View.VISIBLE
                }
            }
            isUpdateNow = false
            UIModuleCallBackInfo.isCanOTANow = false
            // Success shows the device's normal image; failure shows the "failed" variant. The HR
            // path also hides the animated updating image.
            if (result) {
                if (pvSpCall.deviceType == "HR") {
                    ota_iv_38i?.setImageResource(R.drawable.ota_38i)
                    ota_iv_38i_updating?.visibility = View.GONE
                    ota_iv_38i?.visibility = View.VISIBLE
                } else {
                    ota_iv_type?.visibility = View.VISIBLE
                    ota_iv_type?.setImageResource(R.drawable.ota_iv_42a)
                }
            } else {
                ota_pb_progress?.progress = 0
                if (pvSpCall.deviceType == "HR") {
                    ota_iv_38i?.setImageResource(R.drawable.ota_38i_failed)
                    ota_iv_38i?.visibility = View.VISIBLE
                    ota_iv_38i_updating?.visibility = View.GONE
                } else {
                    ota_iv_type?.visibility = View.VISIBLE
                    ota_iv_type?.setImageResource(R.drawable.ota_42a_failed)
                }
            }
        }

        // The value is a package count against the max set by curUpdateMax. For example, with max
        // 200 and curPackage 50, the bar is a quarter full.
        override fun curUpdateProgress(curPackage: Int) {
            ota_pb_progress?.progress = curPackage
        }

        override fun curUpdateMax(totalPackage: Int) {
            // Once the package total is known, the 25-second timeout is cancelled and does not
            // cover the rest of the transfer.
            dispose()
            LogUtil.i(TAG, "升级完成--:totalPackage$totalPackage")
            ota_pb_progress?.max = totalPackage

            // The Bluetooth service is ended here except on 42P devices; updateResult starts it
            // again afterwards.
            if (!pvSpCall.is42P) {
                pvBluetoothCall.endService()
            }
        }
    }

    /**
     * Holds the running timeout subscription. onClick assigns it from timeOutDisposable, and
     * dispose() clears it.
     */
    var timeOutDisable: Disposable? = null

    /**
     * Disposes and nulls in one step, so repeated calls from the result, the timeout, onDestroy
     * and finish do nothing after the first.
     */
    private fun dispose() {
        timeOutDisable?.let {
            it.dispose()
            timeOutDisable = null
        }
    }

    /**
     * Builds a new subscription only when none is stored, but it does not store it; onClick does
     * the assignment. interval first emits after 25 seconds, and the handler calls dispose(), so
     * it fires once. It shows the failed panel, stops the scan and ends the OTA service.
     */
    private val timeOutDisposable: Disposable
        get() {
            if (timeOutDisable == null) {
                return Observable.interval(25, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            LogUtil.e(TAG, "OTA超时了！！")
                            isUpdateNow = false
                            ota_btn_start?.visibility = View.GONE
                            ota_ll_updating?.visibility = View.GONE
                            ota_ll_success?.visibility = View.GONE
                            ota_ll_failed?.visibility = View.VISIBLE
                            isUpdateNow = false
                            if (pvSpCall.deviceType == "HR") {
                                ota_iv_38i?.setImageResource(R.drawable.ota_38i_failed)
                                ota_iv_38i?.visibility = View.VISIBLE
                                ota_iv_38i_updating?.visibility = View.GONE
                            } else {
                                ota_iv_type?.visibility = View.VISIBLE
                                ota_iv_type?.setImageResource(R.drawable.ota_42a_failed)
                            }
                            pvBluetoothScanCall.stopScan()
                            OtaManager.endService()
                            dispose()
                        }
            }

            return timeOutDisable!!
        }

    /**
     * Validates DeviceConfig.dfuName and the server version, then asks
     * DiffNotUIFromDeviceTypeUtil.updateOTA whether the version applies. Any failed check goes to
     * goFailedBack without starting.
     */
    fun start() {
        ota_pb_progress?.progress = 0
        val dfuName = DeviceConfig.dfuName
        if (TextUtils.isEmpty(dfuName) || serverOTAPathVersion == null) {
            goFailedBack()
            return
        }
        if (!DiffNotUIFromDeviceTypeUtil.updateOTA(serverOTAPathVersion!!)) {
            goFailedBack()
            return
        }

        ViewUtil.setDrawerLockMode(false)
        val picturePathArray = serverOTAPathVersion?.let { serverOTAPathVersion!!.picturePathArray }
        // The Nordic route is taken only when apolloPath is empty and nordicPath is not. Otherwise
        // the Apollo route is used, even when both are empty. For example, apolloPath "" with
        // nordicPath "n.zip" calls update.
        if (TextUtils.isEmpty(serverOTAPathVersion?.apolloPath) && !TextUtils.isEmpty(serverOTAPathVersion?.nordicPath)) {
            pvOtaCall.update(
                    dfuName,
                    serverOTAPathVersion?.touchPanelPath,
                    serverOTAPathVersion?.heartRatePath,
                    serverOTAPathVersion?.freeScalePath,
                    if ((picturePathArray?.size ?: 0) > 0) picturePathArray!![0] else "",
                    "",
                    serverOTAPathVersion?.nordicPath,
                    iUpdateProgressCallBack
            )
        } else {
            pvOtaCall.updateApollo(
                    dfuName,
                    serverOTAPathVersion?.touchPanelPath,
                    serverOTAPathVersion?.heartRatePath,
                    picturePathArray,    //背景多张
                    "",
                    serverOTAPathVersion?.apolloPath,
                    iUpdateProgressCallBack
            )
        }
        // Set only after the update call has been dispatched; an early return above leaves it
        // false, so goBack still works.
        isUpdateNow = true
        if (pvSpCall.deviceType == "HR") {
            ota_iv_38i?.visibility = View.GONE
            ota_iv_38i_updating?.visibility = View.VISIBLE
        } else {
            ota_iv_type?.setImageResource(R.drawable.ota_42a_updating)
        }
    }

    /**
     * Prefix by device type plus the last five characters of watchID. For example, an HR watch
     * with watchID "W0012345" gives "38I12345". substring throws if watchID is shorter than five
     * characters.
     */
    private val dfuName: String
        get() {
            val deviceName = pvSpCall.watchID
            val name: String
            name = if (pvSpCall.deviceType == "HR") {
                "38I" + deviceName.substring(deviceName.length - 5, deviceName.length)
            } else {
                "42#" + deviceName.substring(deviceName.length - 5, deviceName.length)
            }
            return name
        }

    override fun onDestroy() {
        // Cancels the timeout and sets the flag that makes proUpdateResult ignore later GATT
        // discoveries.
        dispose()
        isUpdateOnDestroy = true
        LogUtil.i(TAG, "onDestroy 执行了")
        super.onDestroy()
    }

    fun finish() {
        // Teardown comes before navigation: pending start, scan, OTA service, timeout, then
        // reconnect is handed back, then the UI changes. from is reset to -1 and this screen is
        // removed from UIManager.
        startHandler.removeCallbacks(startRunnable)
        PBluetoothScan.stopScan()
        POta.onBluetoothClose()
        OtaManager.endService()
        dispose()
        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_START_AUTO_CONNECT "))
        pvBluetoothCall.setIsAutoReconnect(pvSpCall.mac, true)
        if (from == 0) {
            UIManager.changeUI(MainUI::class.java, false)
        } else {
            UIManager.changeUI(CommDeviceDetailUI::class.java, false)
        }
        from = -1
        UIManager.deleteUI(OtaUI::class.java)
        // Unregistering can fail if the instance is not registered; the exception is only printed.
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ota_btn_start -> {
                // With no Bluetooth adapter, the tap does nothing.
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return
                if (bluetoothAdapter.isEnabled) {
                    if (ToolUtil.checkBluetoothState(context).not()) {
                        // The cast requires the context to be an Activity.
                        ToastUtil.showToast(context as Activity, R.string.s_enable_bluetooth_tip_1)
                        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_START_AUTO_CONNECT "))
                        return
                    }
                    if (pvBluetoothCall.isConnect() == false) {
                        ToastUtil.showToast(context as Activity, R.string.device_is_disconnected)
                        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_START_AUTO_CONNECT "))
                        return
                    }
                    LogUtil.e(TAG, "蓝牙处于连接的状态，可以发送进入OTA的命令进入升级模式")
                    EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_CANCEL_AUTO_CONNECT "))
                    // The timeout is armed at tap time, so the one-second delay before start()
                    // counts toward its 25 seconds.
                    startHandler.postDelayed(startRunnable, 1000)

                    ota_btn_start?.visibility = View.GONE
                    ota_ll_success?.visibility = View.GONE
                    ota_ll_failed?.visibility = View.GONE
                    ota_ll_updating?.visibility = View.VISIBLE
                    timeOutDisable = timeOutDisposable
                } else {
                    // The start button stays visible when Bluetooth is off, so the user can tap
                    // again after enabling it.
                    val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    context.startActivity(intent)
                }
            }
            R.id.ota_btn_success -> {
                finish()
            }
            R.id.ota_btn_failed -> {
                goBack()
            }
        }
    }

    /**
     * Read from the bundle in initData; -1 means finish() has already run.
     */
    var from: Int = -1

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hanEventBusBluetooth(msg: UIModuleCallBackInfo) {
        // Shows the same failed panel as the timeout. Unlike the timeout, it leaves the scan and
        // the OTA service as they are.
        when (msg.msgType) {
            "MSG_TYPE_BLUETOOTH_OFF" -> {
                dispose()
                ota_pb_progress?.progress = 0
                ota_btn_start?.visibility = View.GONE
                ota_ll_updating?.visibility = View.GONE
                ota_ll_success?.visibility = View.GONE
                ota_ll_failed?.visibility = View.VISIBLE
                isUpdateNow = false
                if (pvSpCall.deviceType == "HR") {
                    ota_iv_38i?.setImageResource(R.drawable.ota_38i_failed)
                    ota_iv_38i?.visibility = View.VISIBLE
                    ota_iv_38i_updating?.visibility = View.GONE
                } else {
                    ota_iv_type?.visibility = View.VISIBLE
                    ota_iv_type?.setImageResource(R.drawable.ota_42a_failed)
                }
            }
        }
    }

    override fun onBluetoothOff() {
        super.onBluetoothOff()
        LogUtil.e(TAG, "onBluetoothOff")
        // Reuses the failure path of the result callback, which also tries to restart the service
        // and reconnect.
        iUpdateProgressCallBack.updateResult(false)
    }

    companion object {
        val TAG: String = OtaUI::class.java.simpleName
    }

    override fun goBack() {
        if (isUpdateNow) {
            ToastUtil.showToast(context as Activity, R.string.ota_repair_ing)
            return
        } else {
            finish()
        }
    }

    /**
     * Returns early when checkWatchBluetoothConnType reports true; otherwise it turns off the
     * background network task and stops scanning. It does not change the panels, so after a tap
     * the progress panel stays up until the timeout shows the failed one.
     */
    fun goFailedBack() {
        LogUtil.e(TAG, "goFailedBack")
        if (ToolUtil.checkWatchBluetoothConnType(context, pvBluetoothCall, false)) {
            return
        }
        ToolUtil.setConnectNetBackgroundTask(false)
        pvBluetoothScanCall.stopScan()
    }
}
