/*
 * Any broadcast delivered here, whatever its action or extras, becomes one UIModuleCallBackInfo
 * event on the default EventBus. The receiver itself stops nothing.
 */
package cn.selnorex.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import org.greenrobot.eventbus.EventBus

/**
 * 前台通知栏 "Stop" 按钮的广播：通知 GlobalTask 和主界面关闭应用
 */
class StopServiceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_CLOSE_FOREGROUND_SERVER"))
    }
}
