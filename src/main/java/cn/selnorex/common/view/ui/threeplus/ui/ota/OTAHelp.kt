/*
 * Builds a version string by wrapping the given value in a fixed prefix and suffix, and stores it
 * through the supplied PVSPCall.
 */
package cn.selnorex.common.view.ui.threeplus.ui.ota

import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.util.LogUtil

object OTAHelp {
    val TAG = OTAHelp::class.java.simpleName

    /**
     * 存当前设备的nordic版本
     */
    fun setNordicVersiontoSP(vserion: String,pvspCall: PVSPCall){
        try {
            LogUtil.i(TAG,"vserion = $vserion")
            // For example, an input of 1.2 is stored as N1.2R0.5H0.1.
            var version = "N" + vserion + "R0.5H0.1"
            pvspCall.setDeviceVersion(version)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
