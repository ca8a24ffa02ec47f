/*
 * Shows short toasts from text or a string resource, one at a time: each new toast cancels the one
 * held in current. Null or empty messages are dropped. When PublicVar.showToast is false, a
 * message is shown only if its context is a lifecycle owner in the RESUMED state.
 */
package cn.selnorex.common.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicVar

/** 吐司提示; 应用在后台时 (PublicVar.showToast == false) 不显示, 除非是从前台的本应用界面 (如 AddReminderActivity) 发出 */
object ToastUtil {
    private var current: Toast? = null

    fun showToast(@StringRes resId: Int) {
        // Silently does nothing if the global context is not set.
        toast(GlobalApplication.context ?: return, resId)
    }

    fun showToast(activity: Activity, @StringRes resId: Int) = toast(activity, resId)

    fun showToast(activity: Activity, msg: String?) = toast(activity, msg)

    fun toast(ctx: Context, @StringRes resId: Int) = toast(ctx, ctx.getString(resId))

    fun toast(ctx: Context, msg: String?) {
        // && binds tighter than ||: the toast is skipped for an empty message, or when toasts are
        // off and the context is not resumed. An application context is not a LifecycleOwner, so
        // its state is null and it is skipped whenever showToast is false.
        if (msg.isNullOrEmpty() || !PublicVar.showToast && (ctx as? LifecycleOwner)?.lifecycle?.currentState != Lifecycle.State.RESUMED) return
        current?.cancel()
        // Built on the application context and kept in current so the next call can cancel it.
        current = Toast.makeText(ctx.applicationContext, msg, Toast.LENGTH_SHORT).also { it.show() }
    }
}
