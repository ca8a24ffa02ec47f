/*
 * Keeps the most recently created or resumed Activity behind a weak reference, so tracking it does
 * not keep it alive. getActivity returns null once that activity is finishing or has been
 * collected.
 */
package cn.selnorex.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * 记录最上层（最近 resume）的 Activity，后台任务（如找手机弹窗）用它显示界面
 */
object ActivityLifecycle : Application.ActivityLifecycleCallbacks {
    private var current: WeakReference<Activity>? = null

    fun initApplication(application: Application) {
        // Unregistering first means repeated init calls register this callback only once.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    fun getActivity(): Activity? = current?.get()?.takeIf { !it.isFinishing }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        current = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the reference only when the destroyed activity is the tracked one, so destroying
        // an activity further back keeps the top one.
        if (current?.get() === activity) current = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
