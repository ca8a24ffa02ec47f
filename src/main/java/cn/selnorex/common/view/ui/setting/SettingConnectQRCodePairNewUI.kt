/*
 * Scans a device QR code with the camera, takes the name, MAC, serial and version (plus an
 * optional type) from the text after "Info=", then connects to that Bluetooth device and binds it.
 * A decoded code goes to handleResult, which checks it, shows a progress dialog, arms a failure
 * timeout, stops the camera, formats the MAC, registers on the event bus, connects, and starts a
 * scan. The "connected" event-bus message schedules the bind command through the handler built in
 * initData. A bind result, Bluetooth turning off, or the timeout all end in showPairResult. The
 * flags isConnect and isChangeUI decide what the dialog's cancel handler and goBack undo.
 */
package cn.selnorex.common.view.ui.setting

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack
import cn.selnorex.common.box.WindowManagerHelper
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.UnitUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.xlyne.IVE.R

import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 扫描设备二维码进行配对的界面
 */
class SettingConnectQRCodePairNewUI(context: Context) : BaseUI(context), QRCodeView.Delegate {
    /**
     * Set in init, so init must run before onResume, onPause or onDestroy touch it.
     */
    private lateinit var mZXingView: ZXingView
    /**
     * Holds the colon-separated upper-case form, for example "a1b2c3d4e5f6" becomes
     * "A1:B2:C3:D4:E5:F6", and is used for connect, disconnect and the bind command.
     */
    public var mac = ""
    var deviceName = ""
    /**
     * Set from the fifth QR field; it is empty when that field is absent, except for the "ITING
     * V+" default.
     */
    private var deviceType = ""
    private var deviceVersion = ""
    /**
     * Taken from the third QR field, which the log labels SN.
     */
    private var watchID = ""

    companion object {
        val TAG = "SettingConnectQRNewUI"

        //超时没有反应走配对失败
        private val TIME_THREE_MINUTES: Long = 90 * 1000

        //连接成功后延时发送绑定指令的消息
        private val HANDLER_DELAY_WHAT = 101
    }

    //界面是否已切换，用于区分配对结果跳转与手动取消
    private var isChangeUI = false

    //是否已经发起连接
    private var isConnect = false


    /**
     * The !! throws if the scanner reports a null result.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        LogUtil.i(TAG, "onScanQRCodeSuccess 执行了,result:" + result)
        handleResult(result!!)
    }

    //解析二维码结果
    private fun handleResult(resultString: String) {
        Log.d(TAG, "handleResult: ")
        if (!TextUtils.isEmpty(resultString) && resultString.contains("Info=")) {
            // For "X Info=A|B|C|D" the split gives ["X ", "A|B|C|D"], so index 1 is the device
            // record.
            val deviceSerialInfo = resultString.split("Info=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            //按|拆分设备信息
            val serialInfo = deviceSerialInfo[1].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Needs at least name, MAC, serial and version. With fewer fields the method returns
            // with no message and no navigation.
            if (serialInfo.isNotEmpty() && serialInfo.size >= 4) {
                //二维码中不存在设备类型时为空
                deviceType = if (serialInfo.size > 4) {
                    serialInfo[4]
                } else {
                    ""
                }
                LogUtil.i(TAG, "绑定 扫描成功设备名:" + serialInfo[0] + " MAC地址:" + serialInfo[1] + " SN:" + serialInfo[2]
                        + " 版本号:" + serialInfo[3] + ",deviceType: " + deviceType + ",customType: " + CustomConfig.customType)
                //旧版本二维码内没有设备类型的情况
                if (serialInfo[0].startsWith("ITING V+") && TextUtils.isEmpty(deviceType)) {
                    deviceType = "WNB11-A"
                }
                //根据设备类型判定是否提示不支持
                if (DiffUIFromCustomTypeUtil.isSupportDevice(deviceType)) {
                    showFailedDevice()
                    return
                }
                //MAC地址为空或位数为奇数时无法解析
                if (serialInfo[1].isEmpty() || serialInfo[1].length % 2 != 0) {
                    showFailedDevice()
                    return
                }
                deviceVersion = serialInfo[3]
                watchID = serialInfo[2]
                // Cleared so that cancelling the dialog during this attempt runs the teardown in
                // the lambda.
                isChangeUI = false
                // The lambda undoes the attempt unless a result has already been shown. It clears
                // isConnect, stops the scan, disconnects, drops any pending bind message, restarts
                // the camera and asks for camera permission again.
                DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading),
                        false, false, false) { dialog ->
                    if (isChangeUI) {
                        return@showProgressDialog
                    }
                    isConnect = false
                    pvBluetoothScanCall.stopScan()
                    //断开连接
                    pvBluetoothCall.disConnect(mac)
                    handler?.removeMessages(HANDLER_DELAY_WHAT)

                    //重新开始扫码
                    onResume()
                    //重新申请相机权限
                    setGrantedPermissionType(1)
                    openPermissionCamera()
                }
                // The delay is 90 * 1000 ms, that is 90 seconds, after which the attempt is
                // reported as a failure.
                handler?.postDelayed(failedViewRunnable, TIME_THREE_MINUTES)
                // Stops the camera so no further codes are read while pairing runs.
                onPause()
                deviceName = serialInfo[0]
                //mac地址转为大写并每两位用:分隔
                val upperMac = serialInfo[1].uppercase(Locale.US)
                val builder = StringBuilder()
                var index = 0
                // For "A1B2" the loop appends "A1:" then "B2:", giving "A1:B2:".
                while (index < upperMac.length) {
                    builder.append(upperMac.substring(index, index + 2) + ":")
                    index += 2
                }
                // Drops the trailing colon. The length check above guarantees the builder is not
                // empty.
                builder.deleteCharAt(builder.length - 1)
                mac = builder.toString()

                // Registers so that handleEventBusMsg receives the connected message.
                setEventBus(true)
                //连接到手表
                connectToWatch()

                //扫描附近设备
                pvBluetoothScanCall.startScan(object : IBluetoothScanResultCallBack {
                    override fun onLeScan(device: BluetoothDevice, signalStrength: Int) {
                        // The callback work is posted to the UI thread so that it reads isConnect
                        // alongside the other UI code.
                        activity.runOnUiThread {
                            //扫描到二维码中的设备后连接
                            if (!isConnect && mac.equals(device.address, ignoreCase = true)) {
                                connectToWatch()
                            }
                        }
                    }

                    override fun onStart() {
                    }

                    override fun onStopScan(isTimeoutStopScan: Boolean) {
                        LogUtil.i(TAG, "停止扫描")
                    }
                })
            }
        } else {
            // Text without "Info=" is treated as an unsupported device.
            showFailedDevice()
        }
    }


    /**
     * 设备配对结果
     * @param isPairSuccess
     */
    private fun showPairResult(isPairSuccess: Boolean) {
        Log.d(TAG, "showPairResult: ")
        // Cancels the timeout so that a result cannot be reported twice.
        handler?.removeCallbacks(failedViewRunnable)
        //界面改变了，不需要弹框
        isChangeUI = true
        DialogUtil.closeDialog()
        //关闭通知
        setEventBus(false)
        //配对失败关闭蓝牙
        if (!isPairSuccess) {
            // The safe call covers getDefaultAdapter returning null on hardware without Bluetooth.
            BluetoothAdapter.getDefaultAdapter()?.disable()
        }

        // Passes every value parsed from the QR code on to ToolUtil, which handles the result.
        ToolUtil.showPairResult(context, bundle, isPairSuccess, false, mac, deviceName, deviceType, deviceVersion,
                watchID, pvSpCall, pvDbCall, pvBluetoothCall)
        // Removes this screen and releases the camera view after handing off.
        UIManager.deleteUI(SettingConnectQRCodePairNewUI::class.java)
        onDestroy()
    }

    private fun showFailedDevice() {
        ViewUtil.showToast(context, R.string.s_can_not_support_device)
        goBack()
    }

    /**
     * Sets isConnect first so that the scan callback skips this device and goBack keeps the watch
     * ID.
     */
    fun connectToWatch() {
        isConnect = true
        //停止扫描后发送连接
        pvBluetoothScanCall.stopScan()
        pvBluetoothCall.connect(mac)
    }

    override fun onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错")
    }

    override fun init() {
        val view = View.inflate(context, R.layout.ui_setting_connect_qr_code_pair_new, null)
        middle = view as ViewGroup
        // The !! throws if the layout has no zxingview.
        mZXingView = middle?.findViewById(R.id.zxingview)!!
        mZXingView.setDelegate(this)
        // 显示扫描小框
        mZXingView.showScanRect()
        //设置扫描框位置
        val screenH: Int = WindowManagerHelper.getScreenHeight(context)
        val scanBoxView = mZXingView.scanBoxView
        // With a 1920 px screen and a 100 px dimension, the offset is 960 - 100 = 860.
        scanBoxView.topOffset = if (screenH > 0) {
            ((screenH / 2) - context.resources.getDimension(R.dimen.dimen_size_100)).toInt()
        } else {
            //获取屏幕高度失败时使用固定偏移
            UnitUtil.dp2px(context, context.resources.getDimension(R.dimen.dimen_size_90))
        }
        val ibBack = middle?.findViewById(R.id.iv_back) as ImageView?
        val tvContent = middle?.findViewById(R.id.tv_show_content) as TextView?
        DiffUIFromCustomTypeUtil.updateTextColor(
                context,
                if ("selnorex" == DiffUIFromCustomTypeUtil.returnCustomType()) R.color.colorTextSelectWhite else ViewUIConfig.topTextColor,
                tvContent)
        //更新返回按钮图片
        DiffUIFromCustomTypeUtil.updateImageView(context, ibBack)
        // Only the back button is wired. onClick handles that single id.
        setOnClickListener(ibBack)
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.iv_back -> {
                Log.d(TAG, "onClick: ")
                goBack()
            }
        }
    }



    override fun initData() {
        isConnect = false
        // Both flags start as false for each entry into the screen.
        isChangeUI = isConnect
        LogUtil.i(TAG, "initData: ")
        // Created once on the main looper. Message 101 sends the bind order using the current mac
        // and deviceType. The !! throws if pvBluetoothCallback is null.
        if (handler == null) {
            handler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    when (msg.what) {
                        HANDLER_DELAY_WHAT -> DiffNotUIFromDeviceTypeUtil.sendBindDeviceProtocolOrder(mac, deviceType, false,
                                pvBluetoothCall, pvBluetoothCallback!!)
                    }
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        LogUtil.i(TAG, "onResume 执行了")
        mZXingView.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.startSpotAndShowRect() // 显示扫描框并开始识别图像
    }

    override fun onPause() {
        LogUtil.i(TAG, "onPause 执行了")
        mZXingView.stopCamera()
    }

    override fun onDestroy() {
        LogUtil.i(TAG, "onDestroy 执行了")
        mZXingView.onDestroy()
    }

    /**
     * The activity lifecycle callbacks simply forward to this screen's own camera lifecycle.
     */
    override fun onActivityResume() {
        onResume()
    }

    override fun onActivityPause() {
        onPause()
    }

    override fun onActivityDestroy() {
        onDestroy()
    }

    override fun getID(): String {
        return ID.SETTING_CONNECT_OPEN_DEVICE_QR_CODE_SCAN
    }

    /**
     * Unregisters from the event bus. It clears the stored watch ID only if no connection was
     * started, stops the scan, cancels the timeout and returns to the tip screen.
     */
    override fun goBack() {
        setEventBus(false)
        Log.d(TAG, "goBack: ")
        //没有连接前的返回，设置watchID为空
        if (!isConnect) {
            pvSpCall.setWatchID("")
        }

        pvBluetoothScanCall.stopScan()

        handler?.removeCallbacks(failedViewRunnable)
        UIManager.changeUI(SettingConnectQRCodeTipUI::class.java)
        UIManager.deleteUI(SettingConnectQRCodePairNewUI::class.java)
        onDestroy()
    }

    /**
     * Only BIND_SUCCESS and BIND_FAIL end the pairing, and isSuccess decides which result is
     * shown. All other command types are ignored.
     */
    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        when (bluetoothCommandType) {
            //绑定成功或者失败
            PVBluetoothCallback.BluetoothCommandType.BIND_SUCCESS,
            PVBluetoothCallback.BluetoothCommandType.BIND_FAIL -> {
                LogUtil.i(TAG, "绑定结果: $isSuccess")
                showPairResult(isSuccess)
            }
            else -> {}
        }
    }

    /**
     * Bluetooth going off at any point is reported as a pairing failure.
     */
    override fun onBluetoothOff() {
        showPairResult(false)
    }

    /**
     * Runs on the main thread, matching the handler's looper. Only the connected string has an
     * effect, and it delays the bind command by 1000 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBusMsg(msg: String?) {
        if (null == msg) {
            return
        }
        when (msg) {
            //连接成功
            "cn.selnorex.bluetooth.connected" -> {
                LogUtil.i(TAG, "蓝牙已经连接")
                //延时一秒发送绑定指令
                handler?.sendEmptyMessageDelayed(HANDLER_DELAY_WHAT, 1000)
            }
        }
    }

    /**
     * Brightness changes are ignored.
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    //超时配对失败
    private val failedViewRunnable = Runnable { showPairResult(false) }

}
