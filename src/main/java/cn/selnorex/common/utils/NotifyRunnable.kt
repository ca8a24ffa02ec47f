/*
 * Keeps a notification listener bound. Constructing it posts it straight away to the given
 * handler. Each run checks whether the named service is among the enabled notification listeners
 * and, on Android 7.0 or later, asks the system to rebind it. It then schedules itself again one
 * minute later, and this repeats until onDestroy removes the pending callback.
 */
package cn.selnorex.common.utils

import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.service.notification.NotificationListenerService

/**
 * 通知监听服务保活: 创建后每分钟检查一次, 已授予通知使用权时请求系统重新绑定 NotificationReceiveService
 * (被系统杀掉后消息推送才能继续)。
 */
class NotifyRunnable(private val context: Context, private val handler: Handler) : Runnable {
    private val component = ComponentName(context, "cn.selnorex.messagepush.server.NotificationReceiveService")

    init {
        // The first check runs as soon as the handler's looper reaches it, not after the interval.
        handler.post(this)
    }

    override fun run() {
        try {
            // The setting lists the enabled listeners as flattened component names and is null
            // when there are none, which the null-safe check treats as not enabled.
            val enabled = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
            if (enabled?.contains(component.flattenToString()) == true) {
                // requestRebind exists only from API 24, so older versions skip the rebind and
                // just keep polling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) NotificationListenerService.requestRebind(component)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Rescheduling sits outside the try so an exception in the check does not end the loop.
        handler.postDelayed(this, INTERVAL)
    }

    fun onDestroy() {
        handler.removeCallbacks(this)
    }

    companion object {
        /**
         * 60 × 1000 = 60,000 ms between checks.
         */
        private const val INTERVAL = 60 * 1000L
    }
}
