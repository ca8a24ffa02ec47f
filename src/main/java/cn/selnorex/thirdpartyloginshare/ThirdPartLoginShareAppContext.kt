/*
 * Keeps the application context when there is one, else the given context. The setter is private,
 * so only init changes it.
 */
package cn.selnorex.thirdpartyloginshare

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object ThirdPartLoginShareAppContext {
    var context: Context? = null
        private set

    fun init(ctx: Context?) {
        context = ctx?.applicationContext ?: ctx
    }
}
