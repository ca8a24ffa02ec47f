/*
 * Holds one process-wide Context, preferring its application context; getContext throws if called
 * before init or setContext.
 */
package cn.selnorex.presenter

import android.annotation.SuppressLint
import android.content.Context

/**
 * presenter 层共用的 Context（应用启动时设置）
 */
@SuppressLint("StaticFieldLeak")
object PresenterAppContext {
    @JvmField
    var context: Context? = null

    fun setContext(ctx: Context?) {
        context = ctx?.applicationContext ?: ctx
    }

    fun init(ctx: Context?) = setContext(ctx)

    fun getContext(): Context = context!!
}
