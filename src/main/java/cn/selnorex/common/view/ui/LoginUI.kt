/*
 * Drives the login screen: it inflates the layout, fills the email and password fields from stored
 * preferences, and sends either an email/password login through pvServerCall or a third-party
 * login through PThirdPartyLoginShare. A successful login, of either kind, leads to
 * ToolUtil.startPairProgress. The GET_PAIR_DEVICE reply that follows is handled in onServerSuccess
 * and onServerFail. A WeChat authorization reaches the class as an EventBus event, and it is
 * registered for that in init and unregistered in onDestroy. init has to run before initData,
 * onClick and goBack, because those use views found in init and force-unwrap et_sign_email.
 */
package cn.selnorex.common.view.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.bean.WXLoginResult
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.threeplus.ui.ForGetPassUI
import cn.selnorex.common.view.ui.widget.EditUnitLayout
import cn.selnorex.presenter.implement.PThirdPartyLoginShare
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVThirdPartyLoginShareCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LoginUI(context: Context) : BaseUI(context) {
    companion object {
        private var TAG = "LoginUI"
    }

    /**
     * Holds PThirdPartyLoginShare itself rather than a new instance. The same reference starts
     * third-party logins, exchanges the WeChat code and receives forwarded activity results.
     */
    private val pvThirdPartyLoginShare = PThirdPartyLoginShare
    /**
     * Assigned once in the init block and passed to startThirdAppLogin for every provider icon.
     */
    private val pvThirdPartyLoginShareCallback: PVThirdPartyLoginShareCallback

    private var cb_login_agree: CheckBox? = null
    private var et_sign_email: EditText? = null
    private var et_sign_password: EditText? = null
    private var eul_login: EditUnitLayout? = null
    /**
     * Set true by the Facebook icon and false by the Twitter and Google icons. The WeChat icon
     * leaves it unchanged, so a WeChat login carries whatever value an earlier click left.
     */
    private var isFacebookClick = false

    init {
        pvThirdPartyLoginShareCallback = object : PVThirdPartyLoginShareCallback {
            // Marks the session as third-party before pairing starts, then passes the current
            // field views and isFacebookClick on to the same pairing path an email login uses.
            override fun onLoginSuccess(isNew: Boolean) {
                PublicVar.thirdPartyLogin = true
                ToolUtil.startPairProgress(context, et_sign_email, et_sign_password, isFacebookClick, pvSpCall, pvServerCall, pvServerCallback)
            }

            // Closes any open dialog before showing the failure toast. Like the other toasts here,
            // it needs context to be an Activity, because the cast throws otherwise.
            override fun onLoginFail() {
                DialogUtil.closeDialog()
                ToastUtil.showToast(context as Activity, context.getString(R.string.s_failed))
            }

            override fun onWXAppunInstalled() {
                ToastUtil.showToast(context as Activity, context.getString(R.string.s_wechat_uninstalled))
            }
        }
    }

    override fun init() {
        // The layout is inflated with no parent, and every later lookup goes through middle.
        middle = View.inflate(context, R.layout.ui_login, null) as ViewGroup
        cb_login_agree = middle?.findViewById(R.id.cb_login_agree)
        eul_login = middle?.findViewById(R.id.eul_login)
        // The email and password editors come from EditUnitLayout's own properties, not from
        // findViewById.
        et_sign_email = eul_login?.editTextSignEmail
        et_sign_password = eul_login?.editTextSignPassword

        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(middle?.findViewById(R.id.btn_login))
        DiffUIFromCustomTypeUtil.updateThirdLoginDrawable(context,
                middle?.findViewById(R.id.iv_sign_facebook),
                middle?.findViewById(R.id.iv_sign_twitter),
                middle?.findViewById(R.id.iv_sign_google),
                middle?.findViewById(R.id.iv_sign_wechat))

        // All of these views share this class's onClick. A click on the root layout only hides the
        // keyboard.
        setOnClickListener(middle?.findViewById(R.id.ll_login_main), middle?.findViewById(R.id.btn_login), middle?.findViewById(R.id.tv_login_forgot_password),
                middle?.findViewById(R.id.iv_sign_facebook), middle?.findViewById(R.id.iv_sign_twitter), middle?.findViewById(R.id.iv_sign_google)
                , middle?.findViewById(R.id.iv_sign_wechat), cb_login_agree)

        DiffUIFromCustomTypeUtil.updateThridAppVisiblity(middle?.findViewById(R.id.ll_third_login))

        // The check keeps repeated init calls from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops a late WeChat result from reaching a
        // destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Takes the default thread mode, so it runs on whatever thread posts the WXLoginResult.
     */
    @Subscribe
    fun onWXLoginEvent(result: WXLoginResult) {
        val wxEntry = result.wxEntry
        // The code is exchanged only when wxEntry is present and errCode is 0. Any other result
        // closes the dialog and shows result.msg.
        if (wxEntry != null && wxEntry.errCode == 0) {
            pvThirdPartyLoginShare.wechatLogin(DiffUIFromCustomTypeUtil.WECHAT_CONSUMER_KEY,
                    DiffUIFromCustomTypeUtil.WECHAT_APPSECRET_KEY,
                    wxEntry.code, "authorization_code")
        } else {
            DialogUtil.closeDialog()
            ToastUtil.showToast(activity, result.msg)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_login_main -> AppUtil.closeInputMethod(context, et_sign_email!!)
            R.id.btn_login -> {
                LogUtil.i(TAG, "登录")
                login()
            }
            R.id.tv_login_forgot_password -> {
                LogUtil.i(TAG, "忘记密码")
                bundle = Bundle()
                // Passes the trimmed email to the forgot-password screen so it can prefill the
                // account. The trim removes spaces and control characters at both ends.
                bundle?.putString(PublicConstant.BUNDLE_ACCOUNTID, et_sign_email?.text.toString().trim { it <= ' ' })
                UIManager.changeUI(ForGetPassUI::class.java, bundle, false)
            }
            R.id.cb_login_agree -> {
                // The checkbox state is saved as the save-password preference as soon as it is
                // clicked, not when login succeeds.
                pvSpCall.setIsSavePassword(cb_login_agree?.isChecked!!)
                eul_login?.goneEditBg()
            }
            R.id.iv_sign_facebook -> {
                isFacebookClick = true
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant
                        .TAG_FACEBOOK, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            }
            R.id.iv_sign_twitter -> {
                isFacebookClick = false
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant
                        .TAG_TWITTER, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            }
            R.id.iv_sign_google -> {
                isFacebookClick = false
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant
                        .TAG_GOOGLE, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            }
            R.id.iv_sign_wechat -> {
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant
                        .TAG_WECHAT, pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            }
        }
    }

    /**
     * Clears the third-party flag, so only a new third-party success sets it again.
     */
    override fun initData() {
        PublicVar.thirdPartyLogin = false

        eul_login?.showType = EditUnitLayout.TYPE_SIGN

        val email = pvSpCall.email
        val password = pvSpCall.password
        val isSave = pvSpCall.getIsSavePassword()

        et_sign_email?.setText(if (TextUtils.isEmpty(email)) "" else email)
        // The stored password is shown only when saving is enabled. With saving off, the field is
        // left empty even if a password is stored.
        et_sign_password?.setText(if (isSave && !TextUtils.isEmpty(password)) password else "")
        cb_login_agree?.isChecked = isSave

        val isAutoLogin = pvSpCall.autoLogin
        // Auto-login checks the stored email and password, but login() reads the text fields.
        if (isAutoLogin && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password))
            login()

        // The account from the bundle is applied after the auto-login check, so an auto-login that
        // has already started uses the stored email. The bundle is then cleared so the account is
        // not applied again on a later visit.
        if (bundle != null) {
            val account = bundle?.getString(PublicConstant.BUNDLE_ACCOUNTID)
            if (!TextUtils.isEmpty(account)) {
                et_sign_email?.setText(account)
            }
            bundle = null
        }
        AppUtil.closeInputMethod(context, et_sign_email!!)
    }

    /**
     * Back does not leave this screen. It clears the bundle, hides the keyboard and asks whether
     * to exit the app.
     */
    override fun goBack() {
        bundle = null
        AppUtil.closeInputMethod(context, et_sign_email!!)
        ViewUtil.showExitApp(context as Activity)
    }

    /**
     * The base class's save action opens RegisterUI from this screen.
     */
    override fun goSave() {
        UIManager.changeUI(RegisterUI::class.java)
    }

    /**
     * Login is a two-step chain. A LOGIN success runs startPairProgress with the Facebook flag
     * false, and the GET_PAIR_DEVICE reply that follows closes the dialog and pairs the device.
     * For example, if pairing leaves watchID set, the network background task is turned on; if
     * watchID is empty it is not.
     */
    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        when (requestType) {
            PVServerCallback.RequestType.LOGIN -> {
                LogUtil.i(TAG, "登录成功")
                pvSpCall.isSyncUserInfoToWatch = false
                PublicVar.thirdPartyLogin = false
                ToolUtil.startPairProgress(context, et_sign_email, et_sign_password, false, pvSpCall, pvServerCall, pvServerCallback)
            }

            PVServerCallback.RequestType.GET_PAIR_DEVICE -> {
                DialogUtil.closeDialog()
                ToolUtil.pairDevice(context, pvSpCall)
                LogUtil.i(TAG, "获取设备信息成功.pvSpCall.watchID:" + pvSpCall.watchID)
                if (!TextUtils.isEmpty(pvSpCall.watchID)) {
                    ToolUtil.setConnectNetBackgroundTask(true)
                }
            }
            else -> {}
        }
    }

    /**
     * The dialog is closed for every failure type. For LOGIN, codes 2018 and 8003 go to BaseUI's
     * handling, and every other code shows the login-failed tip. Request types other than LOGIN
     * and GET_PAIR_DEVICE get no message.
     */
    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        DialogUtil.closeDialog()
        if (requestType == PVServerCallback.RequestType.LOGIN) {
            LogUtil.i(TAG, "登录失败: $errorCode")
            if (errorCode == 2018 || errorCode == 8003) {
                super.onServerFail(requestType, errorCode)
            } else {
                DialogUtil.showTipDialog(context as Activity, R.string.s_login_failed)
            }
        } else if (requestType == PVServerCallback.RequestType.GET_PAIR_DEVICE) {
            LogUtil.i(TAG, "获取设备信息失败")
            DialogUtil.showTipDialog(context as Activity, R.string.s_login_failed)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after the base handling so the third-party login flow receives the result of the
        // sign-in activity it launched.
        pvThirdPartyLoginShare.onActivityResult(requestCode, resultCode, data)
    }

    override fun getID(): String? {
        return ID.LOGIN
    }

    /**
     * Only the password length is logged, never the password itself.
     */
    private fun login() {
        val email = et_sign_email?.text.toString().trim { it <= ' ' }
        val password = et_sign_password?.text.toString()
        LogUtil.i(TAG, "密码长度:" + password.length)
        // A failed format check returns before any dialog or request, and the keyboard stays open.
        if (!ToolUtil.checkEmailAndPasswordType(context, email, password)) {
            return
        }
        AppUtil.closeInputMethod(context, et_sign_email!!)
        // With no network the method returns before the progress dialog opens, so there is nothing
        // to close.
        if (!ToolUtil.showNetResult(context)) return
        DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_loading), false, false, false)
        // The result comes back to onServerSuccess or onServerFail with RequestType LOGIN.
        pvServerCall.login(email, password, pvServerCallback)
    }

}
