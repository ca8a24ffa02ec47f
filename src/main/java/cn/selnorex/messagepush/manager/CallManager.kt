/*
 * Turns phone-state broadcasts into call events on the default EventBus by remembering the
 * previous state and the caller name between broadcasts. The receiver registered by start is the
 * only code that changes that state. getContactName is also used by SMSManager for number-to-name
 * lookup.
 */
package cn.selnorex.messagepush.manager

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import cn.selnorex.messagepush.NotificationMessage
import cn.selnorex.messagepush.util.SPUtil
import java.util.Date
import org.greenrobot.eventbus.EventBus

/**
 * 来电：响铃 → SEND_INCOME_CALL；接听或挂断 → SEND_OFF_CALL；未接 → SEND_MISS_CALL
 */
object CallManager {
    /** the context the receiver is registered on (the application's) */
    private var registeredOn: Context? = null
    /**
     * Starts at idle, so an off-hook or idle broadcast with no ringing before it posts nothing.
     */
    private var lastState = TelephonyManager.EXTRA_STATE_IDLE
    private var caller = ""
    /**
     * Counts consecutive missed calls: two misses report 1 then 2, and a miss after an answered
     * call reports 1 again.
     */
    private var missCallCount = 0

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE) ?: return
            val bus = EventBus.getDefault()
            when (state) {
                TelephonyManager.EXTRA_STATE_RINGING -> {
                    // When the broadcast lacks a number, the previous caller goes through the
                    // lookup again; after an idle state that value is empty.
                    caller = getContactName(context, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) ?: caller)
                    bus.post(NotificationMessage(NotificationMessage.SEND_INCOME_CALL, caller))
                }
                // Off-hook straight after ringing means the call was answered; off-hook from idle,
                // an outgoing call, is ignored.
                TelephonyManager.EXTRA_STATE_OFFHOOK -> if (lastState == TelephonyManager.EXTRA_STATE_RINGING) {
                    missCallCount = 0
                    bus.post(NotificationMessage(NotificationMessage.SEND_OFF_CALL))
                }
                // Ringing followed by idle without off-hook is a missed call, so SEND_OFF_CALL is
                // posted before SEND_MISS_CALL with the current time.
                TelephonyManager.EXTRA_STATE_IDLE -> if (lastState == TelephonyManager.EXTRA_STATE_RINGING) {
                    bus.post(NotificationMessage(NotificationMessage.SEND_OFF_CALL))
                    bus.post(NotificationMessage(NotificationMessage.SEND_MISS_CALL, caller, Date(), ++missCallCount))
                }
            }
            lastState = state
            // The caller is cleared only after the idle branch, so the miss event still carries
            // the name.
            if (state == TelephonyManager.EXTRA_STATE_IDLE) caller = ""
        }
    }

    @Synchronized
    fun start(context: Context) {
        if (registeredOn === context) return
        SPUtil.init(context)
        context.registerReceiver(receiver, IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        registeredOn = context
    }

    /** 通讯录里的名字，没有权限或找不到时返回号码 */
    fun getContactName(context: Context, number: String): String {
        if (number.isEmpty() || context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return number
        }
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        return try {
            context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)?.use {
                // No matching row, a null cursor or a query error all fall back to the number.
                if (it.moveToFirst()) it.getString(0) else null
            } ?: number
        } catch (e: Exception) {
            number
        }
    }
}
