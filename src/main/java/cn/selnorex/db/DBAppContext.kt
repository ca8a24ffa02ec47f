/*
 * Holds the application context in a singleton and starts LitePal with it; init must run before
 * anything reads context.
 */
package cn.selnorex.db

import android.content.Context
import org.litepal.LitePal

/** 数据库模块的入口：应用启动时初始化 LitePal（assets/litepal.xml） */
object DBAppContext {
    lateinit var context: Context

    fun init(context: Context?) {
        this.context = context!!.applicationContext ?: context
        LitePal.initialize(this.context)
    }
}
