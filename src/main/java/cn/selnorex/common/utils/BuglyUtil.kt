/*
 * Passes the login account to the crash handler so later crash logs name it.
 */
package cn.selnorex.common.utils

import android.content.Context

/** 崩溃日志的用户标识 (只记账号, 不记密码) */
object BuglyUtil {
    fun recordLoginInfo(context: Context, account: String?, password: String?) {
        CrashHandler.getInstance().setUserInfo(account)
    }
}
