package cn.selnorex.sp

import android.content.Context

/** 设置模块的上下文与两张表 (GlobalApplication.initBase 调用 init). */
object SpAppContext {
    var context: Context? = null
    /** key -> 设备相关的状态值, initDiffDeviceValue() 写入 (覆盖) */
    var stateSPMap: Map<String, Any?>? = null
    /** key -> 默认值, getSPValue 在未存时返回它, initConfigValue() 写入未存的 key */
    var defaultMap: Map<String, Any?>? = null

    fun init(ctx: Context?, stateSPMap: Map<String, Any?>?, defaultMap: Map<String, Any?>?) {
        context = ctx
        this.stateSPMap = stateSPMap
        this.defaultMap = defaultMap
    }
}
