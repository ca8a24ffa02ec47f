/*
 * Runs the email sign-up screen, which also offers third-party sign-in. init inflates the layout
 * and wires clicks. The register button validates the email, the password and the agreement box,
 * then calls pvServerCall.register. onServerSuccess handles the REGISTER reply by clearing all
 * screens, resetting local data and moving to MyProfileNameUI with a UserInfo in the bundle. A
 * third-party login success goes through the callback object to ToolUtil.startPairProgress. This
 * screen's server callback also handles GET_PAIR_DEVICE by calling ToolUtil.pairDevice. The bundle
 * carries UserInfo both into this screen and out of it.
 */
package cn.selnorex.common.view.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.profile.MyProfileNameUI
import cn.selnorex.common.view.ui.widget.EditUnitLayout
import cn.selnorex.presenter.implement.PThirdPartyLoginShare
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVThirdPartyLoginShareCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

import org.litepal.LitePal

/**
 * 注册界面
 */
class RegisterUI(context: Context) : BaseUI(context) {

    companion object {
        private val TAG = "RegisterUI"
    }

    /**
     * The email and password fields are taken from this layout in init, so it must be found before
     * them.
     */
    private var eul_register: EditUnitLayout? = null
    private var et_sign_email: EditText? = null
    private var et_sign_password: EditText? = null
    private var cb_register_agree: CheckBox? = null
    private var userInfo: UserInfo? = null
    /**
     * Only the Facebook icon sets this to true; the Google and Twitter icons set it to false.
     * onLoginSuccess passes it on to startPairProgress.
     */
    private var isFacebookClick = false

    private val pvThirdPartyLoginShare = PThirdPartyLoginShare
    /**
     * onWXAppunInstalled is left empty here, so that event has no effect on this screen.
     */
    private val pvThirdPartyLoginShareCallback = object : PVThirdPartyLoginShareCallback {
        override fun onWXAppunInstalled() {
        }

        override fun onLoginSuccess(isNew: Boolean) {
            // The flag is turned back to false by initData and by a successful REGISTER reply.
            PublicVar.setThirdPartyLogin(true)
            ToolUtil.startPairProgress(context, et_sign_email, et_sign_password, isFacebookClick
                , pvSpCall, pvServerCall, pvServerCallback)
        }

        override fun onLoginFail() {
            DialogUtil.showTipDialog(context as Activity, R.string.s_failed)
        }

    }

    override fun getID(): String {
        return ID.REGISTER
    }

    override fun init() {
        val view = View.inflate(context, R.layout.ui_register, null)
        setMiddle(view as ViewGroup)

        cb_register_agree = middle?.findViewById(R.id.cb_register_agree)
        eul_register = middle?.findViewById(R.id.eul_register)
        et_sign_email = eul_register?.editTextSignEmail
        et_sign_password = eul_register?.editTextSignPassword

        // 蓝色按钮:完成,填写
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(middle?.findViewById(R.id.btn_register))

        // 第三方登录
        DiffUIFromCustomTypeUtil.updateThirdLoginDrawable(context,
            middle?.findViewById(R.id.iv_sign_facebook),
            middle?.findViewById(R.id.iv_sign_twitter),
            middle?.findViewById(R.id.iv_sign_google))
        // 点击事件
        setOnClickListener(
            middle?.findViewById(R.id.ll_register_main), // 关闭输入框
            middle?.findViewById(R.id.tv_register_policy_website), // 查看服务协议
            middle?.findViewById(R.id.btn_register), // 注册
            middle?.findViewById(R.id.iv_sign_facebook), // 第三方登录
            middle?.findViewById(R.id.iv_sign_twitter),
            middle?.findViewById(R.id.iv_sign_google),
            cb_register_agree)

        // 是否显示第三方登录布局
        DiffUIFromCustomTypeUtil.updateThridAppVisiblity(middle?.findViewById(R.id.ll_third_login))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cb_register_agree -> {
                // The agreement box's checked state is also stored through pvSpCall as the
                // save-password setting.
                pvSpCall.setIsSavePassword(cb_register_agree!!.isChecked)
                eul_register?.goneEditBg()
            }
            R.id.btn_register -> { // 注册
                val email = et_sign_email?.text.toString().trim()
                // The password is not trimmed, so leading or trailing spaces stay part of it.
                val password = et_sign_password?.text.toString()
                // 判断Email 和 密码格式输入是否正确
                if (!ToolUtil.checkEmailAndPasswordType(context, email, password))
                    return
                // 是否同意服务协议
                if (!cb_register_agree!!.isChecked) {
                    ViewUtil.showToast(context, R.string.s_agree_protocol)
                    return
                }
                // 邮箱长度检查
                if (email.length > 255) {
                    ViewUtil.showToast(context, R.string.s_email_length_long)
                    return
                }
                AppUtil.closeInputMethod(context, et_sign_email!!)
                // 加载对话框
                if (ToolUtil.showNetResult(context)) {//有没有网络判断
                    DialogUtil.showLoadingDialog(context, true)
                    pvServerCall.register(email, password, 111, pvServerCallback)
                }
            } // 注册
            R.id.iv_sign_facebook -> {
                isFacebookClick = true
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant.TAG_FACEBOOK,
                    pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            } // facebook登录
            R.id.iv_sign_google -> {
                isFacebookClick = false
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant.TAG_GOOGLE,
                    pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            } // google登录
            R.id.iv_sign_twitter -> {
                isFacebookClick = false
                DiffUIFromCustomTypeUtil.startThirdAppLogin(context, PublicConstant.TAG_TWITTER,
                    pvThirdPartyLoginShare, pvThirdPartyLoginShareCallback)
            } // twitter登录
            R.id.ll_register_main -> // 点击上层布局
                AppUtil.closeInputMethod(context, et_sign_email!!)
            R.id.tv_register_policy_website -> { // 服务协议 隐私政策
                DiffUIFromCustomTypeUtil.updateRegisterPolicyWebsite(context)
                LogUtil.i(TAG, "注册:服务协议")
            }

        }
    }

    override fun initData() {
        PublicVar.setThirdPartyLogin(false)
        eul_register?.setShowType(EditUnitLayout.TYPE_SIGN)

        // A non-null bundle must hold a UserInfo under USER_INFO, because the non-nullable cast
        // fails on a missing value.
        if (bundle != null) {
            userInfo = bundle?.getSerializable(PublicConstant.USER_INFO) as UserInfo
        } else { // 第一进入
            userInfo = null
            // The agreement box is cleared only on first entry; a return that carries a bundle
            // keeps its earlier state.
            cb_register_agree?.isChecked = false
        }
        // The fields are prefilled from the incoming UserInfo, or blank when there is none.
        et_sign_email?.setText(if (userInfo != null) userInfo?.email else "")
        et_sign_password?.setText(if (userInfo != null) userInfo?.password else "")

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the activity result lets the third-party login flow finish and reach the
        // callback object.
        PThirdPartyLoginShare.onActivityResult(requestCode, resultCode, data)
    }

    override fun goBack() {
        // Clearing userInfo and the bundle makes the next initData treat the visit as a first
        // entry.
        userInfo = null
        bundle = null
        AppUtil.closeInputMethod(context, et_sign_email!!)
        UIManager.changeUI(LoginUI::class.java, false)
    }

    override fun goSave() {
        UIManager.changeUI(LoginUI::class.java)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        DialogUtil.closeDialog()
        when (requestType) {
            PVServerCallback.RequestType.REGISTER -> {
                PublicVar.setThirdPartyLogin(false)
                doRegister()
            } // 注册成功
            PVServerCallback.RequestType.GET_PAIR_DEVICE -> { // 获取设备信息成功
                LogUtil.i(TAG, "获取设备信息成功")
                DialogUtil.closeDialog()
                // The dialog is closed before pairing starts.
                ToolUtil.pairDevice(context, pvSpCall)
            }
            else -> DialogUtil.closeDialog()
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        // Only REGISTER failures are handled; failures of other request types do nothing here.
        if (requestType == PVServerCallback.RequestType.REGISTER) {
            super.onServerFail(requestType, errorCode)
            LogUtil.i(TAG, "注册失败")
            pvSpCall.setAutoLogin(false)
        }
    }

    // ------------------------------------------------------------

    /**
     * 执行 注册
     */
    private fun doRegister() {
        // 清空各个页面
        UIManager.clearAllUI()
        // The device type config is set to a fixed string when isXlyne is true, and to an empty
        // string otherwise.
        ToolUtil.setDeviceTypeConfig(if (GlobalApplication.isXlyne) "Xlyne_L42A" else "")
        // litePal默认配置
        LitePal.useDefault()
        // 清空userInfo
        this.userInfo = UserInfo()
        // 删除手机端文件
        AppUtil.deletePhoneFile(context, pvSpCall)
        // 用户填写信息注册
        val email = et_sign_email?.text.toString().trim()
        val password = et_sign_password?.text.toString()
        userInfo?.isThirdPartyLogin = false
        userInfo?.email = email
        userInfo?.password = password
        // 首次注册标记
        pvSpCall.setSPValue(PublicConstant.SP_FIRST_REGISTER, false)
        // Must run before changeUI, because changeUI passes the bundle that initBundle fills.
        initBundle()
        UIManager.changeUI(MyProfileNameUI::class.java, bundle, false)

    }

    /**
     * bundle传递用户登录信息
     */
    private fun initBundle() {
        // The bundle is null on a first entry or after goBack, so it is created here; otherwise
        // the existing one is reused and its USER_INFO entry is overwritten.
        if (bundle == null) {
            bundle = Bundle()
        }
        bundle?.putSerializable(PublicConstant.USER_INFO, userInfo)
    }

}
