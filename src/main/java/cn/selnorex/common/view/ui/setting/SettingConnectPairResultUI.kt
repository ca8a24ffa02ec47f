/*
 * Shows the outcome of pairing, taken from the bundle's "pairResult" flag, as an image, text and
 * button. On success it reports the pairing to the server and starts an OTA check. The server
 * result is stored in SP_INTERNET_PAIR_TYPE, and a failed request is retried once. On failure it
 * resets the Bluetooth service. The button and goBack choose the next UI from the result, the
 * device type and the previous UI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.threeplus.ui.DevcieScannUI
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

/**
 * 配对结果界面
 */
class SettingConnectPairResultUI(context: Context) : BaseUI(context) {
    companion object {
        private val TAG = SettingConnectPairResultUI::class.java.simpleName
    }
    /**是否配对成功*/
    private var isSuccessResult = false
    /**
     * This is the server retry budget: 1 after a success result and 0 after a failure. Trace:
     * success gives 1, a first PAIR failure drops it to 0 and sends again, and a second failure
     * finds 0 and stops. A server success also decrements it.
     */
    private var failedTime = 0

    private var iv_setting_connect_pair_success: ImageView? = null
    private var tv_show_text: TextView? = null
    private var btn_next: Button? = null

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_connect_pair_result, null) as ViewGroup
        iv_setting_connect_pair_success = middle?.findViewById<View>(R.id.iv_setting_connect_pair_success) as ImageView?
        tv_show_text = middle?.findViewById<View>(R.id.tv_show_text) as TextView?
        btn_next = middle?.findViewById<View>(R.id.btn_setting_connect_pair_result_next) as Button?
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context, tv_show_text!!)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next!!)
        setOnClickListener(btn_next!!)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_setting_connect_pair_result_next -> if (isSuccessResult) {
                // An uiAutomaticTime of exactly 2 opens the automatic time page. Any other value
                // goes to ActivityUI.
                if (DeviceConfig.uiAutomaticTime == 2) {
                    UIManager.changeUI(SettingAdvancedAutomaticTimeUI::class.java, false)
                } else {
                    UIManager.changeUI(ActivityUI::class.java)
                }
            } else {
                // After a failure, the page leaves only when checkBluetoothStatus passes.
                if (ToolUtil.checkBluetoothStatus(context, context.resources.getString(R.string.s_bluetooth_not_supported)))
                    goBack()
            }
        }
    }

    override fun initData() {
        if (bundle != null) {
            // Bundle.getBoolean returns false when "pairResult" is missing, so a bundle without
            // the key shows the failure view.
            isSuccessResult = bundle?.getBoolean("pairResult")!!
            if (isSuccessResult == true) {
                requestServer()     //调用服务器绑定成功接口
                DiffUIFromCustomTypeUtil.isUpdateOTACheckNow()
            }
            failedTime = if (isSuccessResult == true) 1 else 0
            // Right after the assignment above, failedTime != 0 equals isSuccessResult.
            showResultView(failedTime != 0)
        }
    }

    private fun requestServer() {
        // Without a network, no request is sent and the failed marker is stored instead.
        if (ToolUtil.showNetResult(context, false)) {
            pvServerCall.pair(pvServerCallback)
        } else {
            getPvSpCall().setSPValue(PublicConstant.SP_INTERNET_PAIR_TYPE, PublicConstant.TYPE_INTERNET_PAIR_FAILED)
        }
    }

    /** 显示绑定成功或失败的对应views */
    private fun showResultView(isSuccessResult: Boolean) {
        DiffUIFromCustomTypeUtil.updatePairResultUIBG(context, iv_setting_connect_pair_success, isSuccessResult)
        if (tv_show_text != null)
            tv_show_text!!.setText(if (isSuccessResult) R.string.s_pairing_successful_tip else R.string.s_pairing_failed_tip)
        ViewUtil.showButtonSuccessOrFailed(btn_next, isSuccessResult)
        if (!isSuccessResult)
            // Only a failed pairing resets the Bluetooth service, so a retry from goBack's target
            // starts fresh.
            pvBluetoothCall.resetService()
    }

    override fun goBack() {
        // True when the user reached this page from DevcieScannUI.
        var lastUI = UIManager.lastUI == DevcieScannUI::class.java.simpleName
        // On success, a device type of "WNB11-A" goes to the emergency contact page and any other
        // type goes to ActivityUI. On failure, an L28T device or a user who came from the scanner
        // goes back to DevcieScannUI, and anyone else goes to the QR code pairing page.
        UIManager.changeUI(if (isSuccessResult) { // 绑定成功跳转下一页
            if (DiffUIFromDeviceTypeUtil.returnDeviceType() == "WNB11-A") SettingEmergencyContactUI::class.java else ActivityUI::class.java
        } else if (ToolUtil.deviceTypeIsL28T()) {
            DevcieScannUI::class.java
        } else if (lastUI) {
            DevcieScannUI::class.java
        } else {
            SettingConnectQRCodePairNewUI::class.java
        }, false)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        // super runs first for every request type.
        super.onServerSuccess(requestType, baseResponse)
        when (requestType) {
            PVServerCallback.RequestType.PAIR -> {
                // Overwrites any failure value stored by an earlier attempt in onServerFail or
                // requestServer.
                getPvSpCall().setSPValue(PublicConstant.SP_INTERNET_PAIR_TYPE, PublicConstant.TYPE_INTERNET_PAIR_SUCCEED)
                failedTime--
            }
            else -> {}
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        when (requestType) {
            PVServerCallback.RequestType.PAIR -> {
                // This value is stored on every PAIR failure, the retry included, before the retry
                // budget is checked.
                getPvSpCall().setSPValue(PublicConstant.SP_INTERNET_PAIR_TYPE, 100)
                when (failedTime) {
                    1 -> {
                        failedTime--
                        requestServer()
                    }
                }
            }
            else -> {}
        }
    }

    override fun getID(): String {
        return ID.SETTING_CONNECT_PAIR_RESULT
    }
}
