/*
 * Passes firmware update requests through to MOta. update inserts a fixed true before the
 * callback. updateApollo, clearing the callback and the Bluetooth-closed notice are forwarded
 * unchanged.
 */
package cn.selnorex.presenter.implement

import cn.selnorex.ota.implement.MOta
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack
import cn.selnorex.presenter.interfaces.PVOtaCall

object POta : PVOtaCall {
    override fun update(dfuName: String?, touchPanelPath: String?, heartRatePath: String?, freeScalePath: String?,
                        picturePath: String?, reserved: String?, nordicPath: String?, callBack: IUpdateProgressCallBack?) {
        // All seven path arguments, including reserved, are forwarded in their given order, and
        // null paths are not filtered here.
        MOta.update(dfuName, touchPanelPath, heartRatePath, freeScalePath, picturePath, reserved, nordicPath, true, callBack)
    }

    override fun updateApollo(dfuName: String?, touchPanelPath: String?, heartRatePath: String?, picturePaths: Array<String?>?,
                              reserved: String?, apolloPath: String?, callBack: IUpdateProgressCallBack?) {
        MOta.updateApollo(dfuName, touchPanelPath, heartRatePath, picturePaths, reserved, apolloPath, callBack)
    }

    override fun clearCallback() = MOta.clearCallback()

    override fun onBluetoothClose() = MOta.onBluetoothClose()
}
