/*
 * Keeps the application context for OTA code, or the given context when it has none.
 */
package cn.selnorex.ota.util

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object OtaAppContext {
    var context: Context? = null
        private set

    fun init(ctx: Context?) {
        context = ctx?.applicationContext ?: ctx
    }
}
