/*
 * Listens for calendar reminder broadcasts on the context given to start. For each alert row whose
 * alarm time matches the reminder, it posts a SEND_CALENDAR event on the default EventBus. Nothing
 * is posted without calendar read permission or when the broadcast has no data path.
 */
package cn.selnorex.messagepush.manager

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.provider.CalendarContract
import cn.selnorex.messagepush.NotificationMessage
import cn.selnorex.messagepush.util.SPUtil
import java.util.Date
import org.greenrobot.eventbus.EventBus

/**
 * 日程提醒 → SEND_CALENDAR(标题, 地点, 开始时间, 4)
 */
object CalendarManager {
    const val TYPE_CALENDAR = 4
    /** the context the receiver is registered on (the application's) */
    private var registeredOn: Context? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) return
            // The last path segment of the data URI is used as the alarm time, so several events
            // sharing it each produce a message.
            val alarmTime = intent.data?.lastPathSegment ?: return
            try {
                context.contentResolver.query(CalendarContract.CalendarAlerts.CONTENT_URI,
                        arrayOf(CalendarContract.CalendarAlerts.TITLE, CalendarContract.CalendarAlerts.EVENT_LOCATION,
                                CalendarContract.CalendarAlerts.BEGIN),
                        CalendarContract.CalendarAlerts.ALARM_TIME + "=?", arrayOf(alarmTime), null)?.use {
                    while (it.moveToNext()) {
                        EventBus.getDefault().post(NotificationMessage(NotificationMessage.SEND_CALENDAR,
                                it.getString(0) ?: "", it.getString(1) ?: "", Date(it.getLong(2)), TYPE_CALENDAR))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Synchronized
    fun start(context: Context) {
        // Only a repeat call with the same context object is skipped; a different context
        // registers the receiver on that context too.
        if (registeredOn === context) return
        SPUtil.init(context)
        val filter = IntentFilter(CalendarContract.ACTION_EVENT_REMINDER)
        // Without a data scheme the filter would not match reminder intents, because they carry a
        // content URI as data.
        filter.addDataScheme("content")
        context.registerReceiver(receiver, filter)
        registeredOn = context
    }
}
