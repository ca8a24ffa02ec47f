/*
 * Shows a splash screen, checks whether the saved login can be reused, and after three seconds
 * opens ThreePlusMainActivity with a bundle of startup results. onCreate calls initData. initData
 * computes result at once through enterFirstUI, then posts the delayed hand-off on mHandler. The
 * bundle carries the login result, whether the permissions are granted, and internetResult.
 * internetResult is changed only by the server callback object, and the delayed task reads
 * whatever value it holds when it runs. onDestroy clears pending handler work, so the hand-off
 * cannot fire after the activity is gone.
 */
package cn.selnorex.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.BuglyUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVServerCallback.RequestType
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.sp.SPManager

import com.xlyne.IVE.R

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

class WelcomesActivityNew : AppCompatActivity() {

    private var context: Context? = null
    private var mHandler: Handler? = null
    private var result: Boolean = false
    private var bundle:Bundle?=null
    private var disposable : Disposable?=null
    private var internetResult = 0//1:成功 0：初始状态  -1：失败

    /**
     * Stored login fields such as token, account, password and flags are all read through this
     * cast of PSP.
     */
    var pvSpCall = PSP as PVSPCall
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_welcome)
        UIManager.onDestroy()

        context = this
        mHandler = Handler()
        // Reset on each creation, so a recreated activity starts from the initial state.
        internetResult = 0
        initData()
        LogUtil.i(TAG, "69 existNewVersion is ${PublicVar.existNewVersion}")
    }

    fun initData() {
        try {
            pvSpCall.setIsSupportManyAccount(true)
            // If enterFirstUI throws, result keeps its false default and navigation still happens.
            result = enterFirstUI()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs 3000 ms later on the main-thread Handler made in onCreate; onDestroy removes it if
        // the activity ends first.
        mHandler?.postDelayed({
            // Only for this device type, two registration flags are cleared before the integer 5
            // is posted on the default EventBus.
            if ("WNB11-A" == pvSpCall.deviceType) {
                SPManager.setSPValue("is_device_register_success", false)
                SPManager.setSPValue("is_push_register_success", false)

                EventBus.getDefault().post(5)
            }

            var isHasPermission: Boolean

            // context was set in onCreate before initData ran, so the non-null assertion holds
            // here.
            isHasPermission = AppUtil.isOpenPermission(context!!, *PublicConstant.permissionArray)
            // The bundle is created lazily and reused if one already exists.
            if (bundle == null) bundle = Bundle()
            bundle?.putBoolean(PublicConstant.BUNDLE_WELCOME_ENTER_RESULT, result)
            bundle?.putBoolean(PublicConstant.BUNDLE_WELCOME_HAS_PERMISSION, isHasPermission)
            bundle?.putInt(PublicConstant.BUNDLE_PAIR_INTERNET_RESULT, internetResult)

            val intent = Intent(context, ThreePlusMainActivity::class.java)
            intent.putExtra(PublicConstant.BUNDLE_WELCOME_RESULT, bundle)
            startActivity(intent)
            // Finishing removes the splash screen from the back stack once the main screen starts.
            finish()
        }, 3 * 1000L)
    }

    /**
     * Returns true only when the token is non-empty and the token has not expired, and either
     * auto-login has a non-empty account and password or third-party login is set.
     */
    private fun enterFirstUI(): Boolean {
        val isAutoLogin = pvSpCall.autoLogin
        val isThirdPartLogin = pvSpCall.thirdPartLogin
        val userAccount = pvSpCall.email
        val userPwd = pvSpCall.password

        val token = pvSpCall.token

        var isCanLogin = false

        //根据条件判断
        if (!TextUtils.isEmpty(token) && (isAutoLogin && !TextUtils.isEmpty(userAccount) && !TextUtils.isEmpty(userPwd) || isThirdPartLogin)) {//自动登录是否成功
            // tokenTime is compared in seconds: with tokenTime 1000 and a clock of 999500 ms, 1000
            // - 999 = 1 > 0, so the token is usable; at 1000000 ms the difference is 0 and it is
            // not.
            val isTokenUsable = pvSpCall.tokenTime - System.currentTimeMillis() / 1000 > 0
            if (isTokenUsable) {
                //判断软件有没有升级
                if (AppUtil.isUpdateSoftware(this)) {
                    pvSpCall.setIsAlreadyExperience(false)
                    pvSpCall.lastExperienceTime = System.currentTimeMillis()
                    val info = context?.packageManager?.getPackageInfo(packageName, 0)
                    pvSpCall.lastSoftwareVersionCode = info?.versionCode ?: 0
                }
                //记录账号信息
                BuglyUtil.recordLoginInfo(context!!, userAccount, userPwd)
                CommonUtil.enterUIInit(context?.applicationContext, false)
                //跳转页面
                isCanLogin = true
            }
        }
        return isCanLogin
    }

    override fun onDestroy() {
        if (disposable != null){
            disposable!!.dispose()
            disposable = null
        }
        // Passing null removes every pending callback and message, including the delayed
        // navigation.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    /**
     * Only the overloads that receive a non-null requestType forward the outcome; the others do
     * nothing.
     */
    var pvServerCallback = object : PVServerCallback {
        override fun onSuccess(requestType: RequestType) {
            onServerSuccess(requestType)
        }

        override fun onSuccess(obj: Any?, requestType: RequestType?) {
        }

        override fun onSuccess(baseResponse: BaseResponse, requestType: RequestType) {
            onServerSuccess(requestType)
        }

        override fun onFail(requestType: RequestType, responseCode: Int, message: String) {
            onServerFail(requestType)
        }

        override fun onFail(requestType: RequestType?, message: String?) {
        }
    }

    /**
     * 服务器请求成功
     */
    fun onServerSuccess(requestType: RequestType) {
        // Other request types leave internetResult unchanged.
        if (requestType == RequestType.GET_PAIR_DEVICE) {
            internetResult = 1
        }
    }

    /**
     * 服务器请求失败
     */
    fun onServerFail(requestType: RequestType) {
        if (requestType == RequestType.GET_PAIR_DEVICE) {
            internetResult = -1
        }
    }

    companion object {

        private var TAG = WelcomesActivityNew::class.java.simpleName
    }

}
