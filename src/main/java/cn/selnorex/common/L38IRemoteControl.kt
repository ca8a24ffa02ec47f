/*
 * Process-wide singleton: init keeps the Application and registerRemoteFindPhone keeps the
 * find-phone control. getInstance always returns the one instance built when the companion loads.
 * A later registration replaces the earlier control, and passing null clears it.
 */
package cn.selnorex.common

import android.app.Application
import cn.selnorex.presenter.interfaces.IRemoteFindPhotoControl
import cn.selnorex.presenter.util.LogUtil

/**
 * L38I（L38I_OEM1_Portronics）找手机的桥：手表发起找手机由 POther 分发给同一个 IRemoteFindPhotoControl，
 * 这里保存它，并在手机响铃后回复手表
 */
class L38IRemoteControl private constructor() {
    private var application: Application? = null
    private var findPhoneControl: IRemoteFindPhotoControl? = null

    fun init(application: Application) {
        this.application = application
    }

    fun registerRemoteFindPhone(control: IRemoteFindPhotoControl?) {
        findPhoneControl = control
    }

    /**
     * 手机已响铃的回复。此构建的协议（PVBluetoothCall）没有这条命令，所以只记日志
     */
    fun sendFindPhoneResponse() {
        LogUtil.i(TAG, "find phone response (no L38I reply command in this build)")
    }

    companion object {
        private const val TAG = "L38IRemoteControl"
        private val instance = L38IRemoteControl()

        @JvmStatic
        fun getInstance() = instance
    }
}
