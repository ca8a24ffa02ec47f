/*
 * Starts a sign-in through SignInStandIn and reports the outcome to a Listener on the main thread.
 * login first checks that the platform's app is installed, then signs in directly on every
 * platform except WeChat. WeChat needs a later wechatLogin call with the authorization code. Both
 * paths use the same adapter, which turns the sign-in callback into an Account or into onFail.
 */
package cn.selnorex.thirdpartyloginshare

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.thirdparty.signin.SignInStandIn

/**
 * 第三方登录（facebook / twitter / google / wechat），结果回到主线程
 */
object ThirdPartyLogin {
    class Account(val platform: String, val userId: String, val name: String, val email: String)

    interface Listener {
        fun onSuccess(account: Account)
        fun onFail()
        fun onAppUninstalled()
    }

    private val handler = Handler(Looper.getMainLooper())

    fun login(context: Context, platform: String, listener: Listener) {
        if (!SignInStandIn.isAppInstalled(context, platform)) {
            // Posted even when login runs on the main thread, so the listener runs only after
            // login has returned.
            handler.post { listener.onAppUninstalled() }
            return
        }
        // Returns without calling the listener, so a WeChat sign-in reports a result only once
        // wechatLogin is called.
        if (platform == SignInStandIn.WECHAT) return // 微信授权后由 wechatLogin 继续
        SignInStandIn.signIn(context, platform, callback(listener))
    }

    /** 用微信授权码换取账号 */
    fun wechatLogin(appKey: String?, appSecret: String?, code: String?, listener: Listener) {
        // No install check here; a null key, secret or code is passed on as given.
        SignInStandIn.exchangeWeChatCode(appKey, appSecret, code, callback(listener))
    }

    private fun callback(listener: Listener) = object : SignInStandIn.Callback {
        override fun onSignIn(platform: String, userId: String, name: String, email: String) {
            handler.post { listener.onSuccess(Account(platform, userId, name, email)) }
        }

        override fun onError(platform: String, message: String) {
            // The platform and the message are dropped, so the listener only learns that sign-in
            // failed.
            handler.post { listener.onFail() }
        }
    }
}
