/*
 * Entry points that gather firmware paths into the order OtaManager sends them; null or empty
 * paths are dropped there.
 */
package cn.selnorex.ota.implement

import cn.selnorex.ota.OtaManager
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack

/**
 * 升级模块入口
 */
object MOta {
    /**
     * @param target DFU 名称或设备地址
     * @param isDfuName target 是否为 DFU 名称
     */
    fun update(target: String?, touchPanelPath: String?, heartRatePath: String?, freeScalePath: String?,
               picturePath: String?, reserved: String?, nordicPath: String?, isDfuName: Boolean,
               callBack: IUpdateProgressCallBack?) {
        // Files are sent in this order: touch panel, heart rate, free scale, picture, Nordic.
        OtaManager.start(target, listOf(touchPanelPath, heartRatePath, freeScalePath, picturePath, nordicPath), callBack)
    }

    fun updateApollo(target: String?, touchPanelPath: String?, heartRatePath: String?, picturePaths: Array<String?>?,
                     reserved: String?, apolloPath: String?, callBack: IUpdateProgressCallBack?) {
        // Files are sent as touch panel, heart rate, each picture path in array order, then
        // Apollo; a null array adds nothing.
        OtaManager.start(target, listOf(touchPanelPath, heartRatePath) + (picturePaths?.toList() ?: emptyList()) + apolloPath, callBack)
    }

    fun clearCallback() = OtaManager.clearCallback()

    fun onBluetoothClose() = OtaManager.onBluetoothClose()
}
