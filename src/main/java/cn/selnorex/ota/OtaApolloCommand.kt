/*
 * Volatile stop flag that OtaManager's transfer loop checks before every packet.
 */
package cn.selnorex.ota

/**
 * Apollo 升级的停止标记：离开升级界面时置 true，正在传的升级会失败结束
 */
object OtaApolloCommand {
    @Volatile
    var stopped = false
        private set

    fun setStop(stop: Boolean) {
        stopped = stop
    }
}
