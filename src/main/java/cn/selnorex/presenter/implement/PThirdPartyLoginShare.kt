package cn.selnorex.presenter.implement

import android.content.Context
import android.content.Intent
import cn.selnorex.presenter.interfaces.PVThirdPartyLoginShareCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.thirdpartyloginshare.ThirdPartyLogin

/**
 * 第三方登录。成功时先把账号（email、password=第三方用户 id、名字）存进 PSP，再回调 onLoginSuccess
 */
object PThirdPartyLoginShare {
    private const val TAG = "PThirdPartyLoginShare"
    private var callback: PVThirdPartyLoginShareCallback? = null

    private val listener = object : ThirdPartyLogin.Listener {
        override fun onSuccess(account: ThirdPartyLogin.Account) {
            val isNew = PSP.getAccountID() == null || PSP.getEmail() != account.email
            PSP.setEmail(account.email)
            PSP.setPassword(account.userId)
            PSP.setName(account.name)
            PSP.setThirdPartLogin(true)
            LogUtil.i(TAG, "login success: ${account.platform}, isNew: $isNew")
            callback?.onLoginSuccess(isNew)
        }

        override fun onFail() {
            callback?.onLoginFail()
        }

        override fun onAppUninstalled() {
            callback?.onWXAppunInstalled()
        }
    }

    /** platform: "facebook" / "twitter" / "google" / "wechat"（PublicConstant.TAG_*） */
    fun login(context: Context, platform: String, callback: PVThirdPartyLoginShareCallback?) {
        this.callback = callback
        ThirdPartyLogin.login(context, platform, listener)
    }

    /** 微信授权返回 code 之后换取账号，结果回调给最近一次 login 的 callback */
    fun wechatLogin(appKey: String?, appSecret: String?, code: String?, grantType: String?) {
        ThirdPartyLogin.wechatLogin(appKey, appSecret, code, listener)
    }

    /** 这里的登录不经过授权界面，没有待处理的结果 */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.i(TAG, "onActivityResult: $requestCode, $resultCode")
    }
}
