/*
 * Answers the settings interface by delegating PMSPCall wholesale to MSP. The auto-sleep getter
 * and setter are the only members written out here.
 */
package cn.selnorex.presenter.implement

import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.sp.implement.MSP
import cn.selnorex.sp.interfaces.PMSPCall

/** 设置 presenter: delegates to MSP. */
object PSP : PVSPCall, PMSPCall by MSP {
    // 自动睡眠 = 预设睡眠开关
    override fun getAutoSleepSwitch() = MSP.getPresetSleepSwitch()

    override fun setAutoSleepSwitch(bEnable: Boolean) = MSP.setPresetSleepSwitch(bEnable)
}
