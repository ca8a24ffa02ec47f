/*
 * Signs a user in through a third-party platform and then turns that identity into a server
 * session. login stores the caller's callback in a shared field and starts ThirdPartyLogin with
 * the one listener. On success, the listener calls PServer.login with the account email as the id
 * and the platform user id as the password. The server callback either finishes, or on an
 * unknown-account code registers the account and handles that result itself. Since callback is a
 * single field, only the latest login caller hears the outcome, and wechatLogin reports to that
 * same caller.
 */
package cn.selnorex.presenter.implement

import android.content.Context
import android.content.Intent
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVThirdPartyLoginShareCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.thirdpartyloginshare.ThirdPartyLogin

/**
 * 第三方登录。成功时用该账号（email、password=第三方用户 id）在服务器登录（新帐号先注册），token 等存进 PSP 后再回调 onLoginSuccess
 */
object PThirdPartyLoginShare {
    private const val TAG = "PThirdPartyLoginShare"
    /** 服务器: 帐号不存在 */
    private const val NO_ACCOUNT = 8003
    /**
     * Each login call replaces this field and the shown code never resets it, so a slower earlier
     * login reports to the newest caller; if it is null, results are dropped.
     */
    private var callback: PVThirdPartyLoginShareCallback? = null

    private val listener = object : ThirdPartyLogin.Listener {
        override fun onSuccess(account: ThirdPartyLogin.Account) {
            // isNew is true when no account id is stored yet, or when the stored email differs
            // from the one the platform returned.
            val isNew = PSP.getAccountID() == null || PSP.getEmail() != account.email
            LogUtil.i(TAG, "login success: ${account.platform}, isNew: $isNew")
            // 用第三方账号在服务器登录 (没有该帐号时先注册), 拿到 token 之后再回调
            PServer.login(account.email, account.userId, serverCallback(account, isNew))
        }

        override fun onFail() {
            callback?.onLoginFail()
        }

        override fun onAppUninstalled() {
            callback?.onWXAppunInstalled()
        }
    }

    private fun serverCallback(account: ThirdPartyLogin.Account, isNew: Boolean): PVServerCallback = object : PVServerCallback {
        override fun onSuccess(response: BaseResponse?, requestType: PVServerCallback.RequestType) {
            PSP.setName(account.name)
            PSP.setThirdPartLogin(true)
            // A REGISTER result means the server account was just created, so it counts as new
            // even when the stored email matched.
            callback?.onLoginSuccess(isNew || requestType == PVServerCallback.RequestType.REGISTER)
        }

        override fun onFail(requestType: PVServerCallback.RequestType, resultCode: Int, resultDescription: String?) {
            if (requestType == PVServerCallback.RequestType.LOGIN && resultCode == NO_ACCOUNT) {
                // This same callback is passed on, so the register result comes back here with
                // requestType REGISTER. A failed register goes to the else branch, because only
                // LOGIN triggers registration, so this cannot loop.
                PServer.register(account.email, account.userId, 111, this)
            } else {
                callback?.onLoginFail()
            }
        }

        // The ?: Unit keeps this expression-bodied override returning Unit when callback is null.
        override fun onFail(requestType: PVServerCallback.RequestType, resultDescription: String?) = callback?.onLoginFail() ?: Unit
        override fun onSuccess(requestType: PVServerCallback.RequestType) {}
        override fun onSuccess(result: Any?, requestType: PVServerCallback.RequestType) {}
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
