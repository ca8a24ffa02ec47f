/*
 * Runs the account login screen and the chain of server calls that follows a successful sign-in.
 * initData fills the fields from the stored account, marks the user logged out and stops
 * GlobalTask. The sign-in click validates the input and calls login. Each server reply then
 * triggers the next request: LOGIN leads to queryDDID, and QUERY_DDID leads to getPairDevice. A
 * 2005 failure instead leads to createDD, whose CREATE_DD reply also leads to getPairDevice.
 * GET_PAIR_DEVICE ends the chain: it sets the logged-in state, picks the next screen from the
 * stored device name and starts GlobalTask again.
 */
package cn.selnorex.common.view.ui.threeplus.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.GlobalTask
import cn.selnorex.common.PublicVar
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.FirstInComeUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.home.ConnectTransactionManager
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse
import com.xlyne.IVE.R

/**
 * All progress between requests is kept in pvSpCall's stored values, such as the account ID,
 * device type and device name, rather than in fields of this class.
 */
class Login3PlusUI(context: Context) : BaseUI(context) {

    companion object {
        private var TAG = "Login3PlusUI"
    }

    var loginEmail: EditText? = null

    var loginPass: EditText? = null
    var loginForgetPass: TextView? = null
    var loginSignIn: TextView? = null
    var loginSignUp: LinearLayout? = null

    /**
     * Tapping the logo only hides the soft keyboard for both input fields.
     */
    var new_logo: ImageView? = null

    /**
     * The view fields stay null until this runs, and the !! uses in onClick depend on that.
     */
    override fun init() {
        setMiddle(View.inflate(context, R.layout.ui_login_3plus, null) as ViewGroup)
        loginEmail = middle?.findViewById<View>(R.id.login_ed_email) as EditText?
        new_logo = middle?.findViewById<View>(R.id.new_logo) as ImageView?

        loginPass = middle?.findViewById<View>(R.id.login_ed_password) as EditText?
        loginForgetPass = middle?.findViewById<View>(R.id.login_tv_forget_password) as TextView?
        loginSignIn = middle?.findViewById<View>(R.id.login_tv_sign_in) as TextView?
        loginSignUp = middle?.findViewById<View>(R.id.login_ll_sign_up) as LinearLayout?
        setOnClickListener(loginForgetPass, loginSignIn, loginSignUp,new_logo)
    }

    override fun initData() {

        val userName = pvSpCall?.accountID
        val passStr = pvSpCall?.password

        // Leaving the logged-in flag false means only a completed GET_PAIR_DEVICE step can set it
        // back to true.
        pvSpCall.setLogInState(false)
        if (!TextUtils.isEmpty(userName)) {
            loginEmail?.setText(userName)
        }

        if (!TextUtils.isEmpty(passStr)) {
            loginPass?.setText(passStr)
        }

        // The background task stays stopped while this screen is shown and is restarted at the end
        // of the GET_PAIR_DEVICE branch.
        context?.stopService(Intent(getActivity(), GlobalTask::class.java))

        ConnectTransactionManager.getConnectTransactionManager(PSP.mac, PSP.deviceName)

    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.login_tv_forget_password -> {
                UIManager.changeUI(ForGetPassUI::class.java, false)
            }
            R.id.login_tv_sign_in -> {
                // The trim removes every leading and trailing character up to and including a
                // space. The password is left untrimmed, so its spaces count.
                val userName = loginEmail?.text.toString().trim { it <= ' ' }
                val passwordStr = loginPass?.text.toString()
                LogUtil.i(TAG, "账号:" + userName)
                if (ToolUtil.checkEmailAndPasswordType(context, userName, passwordStr)) {
                    AppUtil.closeInputMethod(context, loginEmail!!)
                    AppUtil.closeInputMethod(context, loginPass!!)
                    // The progress dialog and the request happen only when both the format check
                    // and the network check pass. Otherwise nothing is sent.
                    if (ToolUtil.showNetResult(context)) {
                        DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_loading), false, false, false)
                        // The dialog is closed in onServerFail. The LOGIN branch of
                        // onServerSuccess continues the chain on success.
                        pvServerCall.login(userName, passwordStr, getPvServerCallback())
                    }
                }
            }
            R.id.login_ll_sign_up -> {
                // RegistUI receives the integer 1 under the key "value".
                bundle = Bundle()
                bundle?.putInt("value", 1)
                UIManager.changeUI(RegistUI::class.java, bundle, false)
            }

            R.id.new_logo -> {
                AppUtil.closeInputMethod(context, loginEmail!!)
                AppUtil.closeInputMethod(context, loginPass!!)
            }
        }
    }

    override fun getID(): String {
        return ID.LOGIN3PLUSUI
    }

    /**
     * Back goes to FirstInComeUI and drops this screen from UIManager.
     */
    override fun goBack() {
        UIManager.changeUI(FirstInComeUI::class.java)
        UIManager.deleteUI(Login3PlusUI::class.java)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, response: BaseResponse?) {
        // This override is applied before any branch runs, whatever the request type.
        if (GlobalApplication.isXlyne) {
            PSP.deviceType = "Xlyne_L42A"
        }
        when (requestType) {
            PVServerCallback.RequestType.LOGIN -> {
                LogUtil.i(TAG, "登录成功！准备检查DDID")
                pvSpCall.setSyncUserInfoToWatch(false)
                PublicVar.thirdPartyLogin = false
                // The DDID query uses the account ID stored in pvSpCall.
                pvServerCall.queryDDID(getPvServerCallback(), pvSpCall.accountID)
            }
            PVServerCallback.RequestType.QUERY_DDID -> {
                var deviceType = pvSpCall.deviceType
                LogUtil.i(TAG, "查询DDID成功，开始查询设备信息, pvSpCall.deviceType = " + deviceType)
                // An empty stored type is replaced by the fixed default and written back, so later
                // steps read the same value.
                if (TextUtils.isEmpty(deviceType)) {
                    deviceType = "Xlyne_L42A"
                    pvSpCall.deviceType = deviceType

                }
                pvServerCall.getPairDevice(deviceType, getPvServerCallback())
            }
            // This reply follows the createDD call made in onServerFail. Unlike QUERY_DDID, the
            // default type is used only for this request and is not stored.
            PVServerCallback.RequestType.CREATE_DD-> {
                var deviceType = pvSpCall.deviceType
                LogUtil.i(TAG, "查询DDID成功，开始查询设备信息, pvSpCall.deviceType = " + deviceType)
                if (TextUtils.isEmpty(deviceType)) {
                    deviceType = "Xlyne_L42A"

                }
                pvServerCall.getPairDevice(deviceType, getPvServerCallback())
            }
            PVServerCallback.RequestType.GET_PAIR_DEVICE -> {
                LogUtil.i(TAG, "查询设备信息成功！本地的设备的名称 = " + pvSpCall.deviceType)
                val name = pvSpCall.deviceName
                pvSpCall.setLogInState(true)
                PermissionUtils.INSTANCE.startImportantManager(context)
                // With no stored device name, the user goes to DeviceTypeUI when
                // GlobalApplication.isXlyne is set and to SelectDeviceUI otherwise. With a name,
                // the user goes to MainUI.
                if (TextUtils.isEmpty(name)) {
                    if (GlobalApplication.isXlyne) {
                        PSP.deviceType = "Xlyne_L42A"
                        UIManager.changeUI(DeviceTypeUI::class.java, false)
                    } else {
                        UIManager.changeUI(SelectDeviceUI::class.java, false)
                    }
                } else {
                    UIManager.changeUI(MainUI::class.java, false)
                }

                context.startService(Intent(getActivity(), GlobalTask::class.java))
            }

            else -> {}
        }
    }

    /**
     * The dialog is closed for every failure. Codes 9999, 2018 and 8003 each show a toast. 2005
     * starts createDD, and any other code shows nothing.
     */
    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        LogUtil.i(TAG, "onServerFail")
        DialogUtil.closeDialog()
        when (errorCode) {
            9999 -> ToastUtil.showToast(context as Activity, R.string.s_net_unconnect)
            2018 -> ToastUtil.showToast(context as Activity, R.string.password_error_tip)
            8003 -> ToastUtil.showToast(context as Activity, R.string.account_not_exist_tip)
            2005 -> {
                var deviceType = pvSpCall.deviceType
                LogUtil.i(TAG, "查询DDID成功，开始查询设备信息, pvSpCall.deviceType = " + deviceType)
                if (TextUtils.isEmpty(deviceType)) {
                    deviceType = "Xlyne_L42A"
                    pvSpCall.deviceType = deviceType

                }
                // The new record is built from the stored account ID, name, device type and image
                // path. Its reply arrives as CREATE_DD.
                pvServerCall.createDD(getPvServerCallback(), pvSpCall.getAccountID(), pvSpCall.getName(), pvSpCall.getDeviceType(), pvSpCall.getImagePath())
            }
        }
    }
}
