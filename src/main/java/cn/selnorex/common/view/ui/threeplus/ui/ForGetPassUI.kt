/*
 * Runs the forgotten-password screen. onClick validates the typed email, shows a loading dialog
 * and sends forgetPassword through pvServerCall. The result arrives in onServerSuccess or
 * onServerFail, and each closes the dialog before showing a toast. The bundle's "from" value, read
 * in initData, decides which screen goBack returns to.
 */
package cn.selnorex.common.view.ui.threeplus.ui

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.FormatUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuAccountUI
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

/**
 * 忘記密碼界面
 */
class ForGetPassUI(context: Context) : BaseUI(context) {

    var forgetEmail: EditText? = null
    var forgetBtn: Button? = null
    /**
     * -1 sends goBack to the login screen, and any value of 0 or more sends it to the account
     * screen.
     */
    var from = -1

    override fun init() {
        setMiddle(View.inflate(context, R.layout.forget_pass_ui, null) as ViewGroup)
        forgetEmail = middle?.findViewById(R.id.forget_email)
        forgetBtn = middle?.findViewById(R.id.forget_btn)
        setOnClickListener(forgetBtn)
    }

    override fun onClick(v: View) {
        // If forgetEmail is null, toString on the null text gives "null", which is not empty and
        // is handed to the format check.
        val email = forgetEmail?.text.toString()
        if (TextUtils.isEmpty(email)) {
            ViewUtil.showToast(context, R.string.s_input_email)
            return
        }
        if (!FormatUtil.checkEmailFormat(email)) {
            ViewUtil.showToast(context, R.string.s_email_wrong)
            return
        }
        if (ToolUtil.showNetResult(context)) {
            // The dialog opened here is closed in both server callbacks.
            DialogUtil.showLoadingDialog(context)
            pvServerCall?.forgetPassword(email, -1, pvServerCallback)
        }
    }

    override fun onServerSuccess(
        requestType: PVServerCallback.RequestType,
        baseResponse: BaseResponse?
    ) {
        DialogUtil.closeDialog()
        when (requestType) {
            PVServerCallback.RequestType.FORGET_PASSWORD ->
                ToastUtil.showToast(context as Activity ,R.string.email_send_success_tip)
            else -> {
            }
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        DialogUtil.closeDialog()
        when (requestType) {
            // Error code 8003 shows the account-not-found message, and every other code shows the
            // try-again message.
            PVServerCallback.RequestType.FORGET_PASSWORD -> if (errorCode == 8003) {
                ToastUtil.showToast(context as Activity ,R.string.account_not_exist_tip)
            } else {
                ToastUtil.showToast(context as Activity ,R.string.try_again_tip)
            }
            else -> {
            }
        }
    }

    override fun getID(): String {
        return ID.FORGETPASS
    }

    override fun initData() {
        // With no bundle, from keeps whatever value it already had.
        bundle?.let { from = it.getInt("from", -1) }
    }

    override fun goBack() {
        // The field is cleared so the old email is gone when the screen is shown again.
        forgetEmail?.setText("")
        if (from < 0) {
            UIManager.changeUI(Login3PlusUI::class.java)
        } else {
            UIManager.changeUI(CommenuAccountUI::class.java)
        }
    }
}
