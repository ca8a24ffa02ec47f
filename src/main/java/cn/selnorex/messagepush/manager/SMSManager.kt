/*
 * Receives incoming SMS broadcasts on the context given to start and posts one SEND_SMS event per
 * broadcast, with the sender resolved to a contact name through CallManager.
 */
package cn.selnorex.messagepush.manager

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.provider.Telephony
import cn.selnorex.messagepush.NotificationMessage
import cn.selnorex.messagepush.util.SPUtil
import java.util.Date
import org.greenrobot.eventbus.EventBus

/**
 * 收到短信 → SEND_SMS(发件人, 内容, 时间, 未读数)
 */
object SMSManager {
    /** the context the receiver is registered on (the application's) */
    private var registeredOn: Context? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent)
            // A multipart message arrives as several parts in one broadcast: their bodies are
            // joined in order, and the first part supplies the sender and the time.
            if (messages.isNullOrEmpty()) return
            val sender = CallManager.getContactName(context, messages[0].originatingAddress ?: "")
            val body = messages.joinToString("") { it.messageBody ?: "" }
            // A non-positive timestamp is replaced by the current time.
            val time = Date(messages[0].timestampMillis.takeIf { it > 0 } ?: System.currentTimeMillis())
            EventBus.getDefault().post(NotificationMessage(NotificationMessage.SEND_SMS, sender, body, time, unreadCount(context)))
        }
    }

    @Synchronized
    fun start(context: Context) {
        // Only a repeat call with the same context object is skipped.
        if (registeredOn === context) return
        SPUtil.init(context)
        context.registerReceiver(receiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
        registeredOn = context
    }

    /** 收件箱未读数（含刚收到的这条），无权限时为 1 */
    private fun unreadCount(context: Context): Int {
        if (context.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) return 1
        return try {
            context.contentResolver.query(Telephony.Sms.Inbox.CONTENT_URI, arrayOf(Telephony.Sms._ID),
                    Telephony.Sms.READ + "=0", null, null)?.use { maxOf(it.count, 1) } ?: 1
        } catch (e: Exception) {
            1
        }
    }
}
