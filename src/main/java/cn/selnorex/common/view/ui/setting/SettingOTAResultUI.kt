/*
 * Shows the outcome of a firmware update. initData reads a boolean result and the previous
 * screen's name from the bundle. showResultView then picks the image, title text and button style
 * for success or failure, and on success uploads the device version to the server if the network
 * check passes. The single button calls goBack, which returns to SettingUI only when the stored
 * name equals its simple class name, and otherwise to ActivityUI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

class SettingOTAResultUI(context: Context) : BaseUI(context) {
    private var dfuResult: Boolean = false
    private var lastUIName: String? = null
    private var iv_setting_ota_result_img: ImageView? = null
    private var iv_setting_ota_result_text: TextView? = null
    private var btn_next: Button? = null

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_ota_result, null) as ViewGroup
        iv_setting_ota_result_img = middle?.findViewById(R.id.iv_setting_ota_result_img)
        iv_setting_ota_result_text = middle?.findViewById(R.id.iv_setting_ota_result_text)
        btn_next = middle?.findViewById<Button?>(R.id.tv_setting_ota_result_next)
        // The !! assertions require the layout to contain all three views, so a missing id throws
        // during init.
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next!!)
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context, iv_setting_ota_result_text!!)
        setOnClickListener(btn_next!!)
    }

    override fun onClick(v: View) {
        goBack()
    }

    override fun getID(): String {
        return ID.SETTING_OTA_RESULT
    }

    override fun initData() {
        // Without a bundle nothing is shown and dfuResult keeps its false default. The keys match
        // those written by SettingOTAUpdatingUI.showUpdateResult.
        if (bundle != null) {
            dfuResult = bundle?.getBoolean("dfuResult")!!
            lastUIName = bundle?.getString("lastUI")
            showResultView()
        }
    }

    private fun showResultView() {
        DiffUIFromCustomTypeUtil.updateOTAResultUIBG(
            context, iv_setting_ota_result_img!!, dfuResult
        )
        iv_setting_ota_result_text?.setText(if (dfuResult) R.string.s_good_update_complete_capital else R.string.s_oups_update_failed_capital)
        ViewUtil.showButtonSuccessOrFailed(btn_next, dfuResult)
        if (dfuResult) {
            // The false argument goes straight to ToolUtil.showNetResult, and the version upload
            // runs only when it returns true. The server callbacks below ignore the upload's
            // outcome.
            if (ToolUtil.showNetResult(context, false)) {
                pvServerCall.uploadDeviceVersion(pvServerCallback)
            }
        }
    }


    override fun goBack() {
        val defClass =
            if (lastUIName == SettingUI::class.java.simpleName) SettingUI::class.java else ActivityUI::class.java
        UIManager.changeUI(defClass)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
    }
}
