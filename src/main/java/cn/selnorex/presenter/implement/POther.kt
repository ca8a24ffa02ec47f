/*
 * Relays the watch's find-phone messages from EventBus to a single registered control.
 * registerRemoteFindPhone swaps in the control and tells CommonUtil.setEventBus whether one is
 * present. onBluetoothMessage then runs on the main thread and starts or ends the search through
 * that control.
 */
package cn.selnorex.presenter.implement

import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.presenter.interfaces.IRemoteFindPhotoControl
import cn.selnorex.presenter.interfaces.PVOtherCall
import cn.selnorex.presenter.util.CommonUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 其他功能：手表找手机（蓝牙模块以 BluetoothMessage 通知）
 */
object POther : PVOtherCall {
    const val ACTION_FIND_PHONE = BluetoothMessage.ACTION_FIND_PHONE
    const val ACTION_FIND_PHONE_END = BluetoothMessage.ACTION_FIND_PHONE_END
    private var findPhoneControl: IRemoteFindPhotoControl? = null

    override fun registerRemoteFindPhone(control: IRemoteFindPhotoControl?) {
        findPhoneControl = control
        CommonUtil.setEventBus(control != null, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBluetoothMessage(message: BluetoothMessage?) {
        // A null message, or any message type other than the two below, matches no branch and is
        // ignored.
        when (message?.msgType) {
            ACTION_FIND_PHONE -> findPhoneControl?.startFindPhone()
            ACTION_FIND_PHONE_END -> findPhoneControl?.endFindPhone()
        }
    }
}
