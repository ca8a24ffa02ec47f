package cn.selnorex.common.device

import android.content.Context
import android.text.TextUtils
import android.view.View
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.setting.SettingWatchFacesUI
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuGoalsUI
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVSPCall
import com.xlyne.IVE.R

/**
 * 不同手表型号在界面上的差异
 */
object DiffUIFromDeviceTypeUtil {

    fun returnDeviceType(): String = PSP.deviceType ?: ""

    /** 目标设置界面（各型号共用 CommenuGoalsUI，目标存于 PSP） */
    val settingsGoalUI: Class<out BaseUI>
        get() = CommenuGoalsUI::class.java

    fun updateWatchFaceFirstUI() {
        UIManager.changeUI(SettingWatchFacesUI::class.java, false)
    }

    /** 侧栏天气：保存过天气城市才显示 */
    fun updateNavWeather(view: View?, pvSpCall: PVSPCall) {
        view?.visibility = if (TextUtils.isEmpty(pvSpCall.weatherCity)) View.GONE else View.VISIBLE
    }

    /** 只有支持 OTA 的型号（有 DFU 名）显示固件更新按钮 */
    fun updateSettingUpdateVisibility(view: View) {
        view.visibility = if (TextUtils.isEmpty(DeviceConfig.dfuName)) View.GONE else View.VISIBLE
    }

    fun updateWatchFaceUIBG(context: Context, view: View) {
        view.setBackgroundResource(R.mipmap.setting_watch_face_merge_bg)
    }

    /** 默认表盘图片，下标为 PSP.backgroundStyle */
    fun updateDefaultWatchFaceArray(isChinese: Boolean, is24Hour: Boolean): IntArray =
            if (PSP.getIs42P()) intArrayOf(R.mipmap.premiere_42p, R.mipmap.sierra_42p, R.mipmap.sphere_42p)
            else intArrayOf(R.mipmap.premiere, R.mipmap.sierra, R.mipmap.sphere)

    fun updateWallpaperWatchFaceScaleArray() = updateDefaultWatchFaceArray(false, true)

    /**
     * 配对型号列表。行号与 PublicConstant.DEVICE_TYPE_* 对应，watchType: 1 混合表 2 智能手表 3 运动手表
     */
    fun updatePairWatchTypeList(context: Context, list: MutableList<ShowItem>?, watchType: Int, selectPos: Int): MutableList<ShowItem> {
        val items = list ?: ArrayList()
        items.clear()
        val names = when (watchType) {
            1 -> arrayOf("L42A", "L42B", "L42C", "S23")
            2 -> arrayOf("L38I", "L38I 3Plus", "L53C", "L11", "L38U", "L28U", "L28T")
            else -> arrayOf("X23P", "X3056", "L42C", "S23")
        }
        names.forEachIndexed { i, name -> items.add(ShowItem(name, if (i == selectPos) 0 else 1)) }
        return items
    }

    /** 免打扰列表：开关、开始时间、结束时间（型号支持设置时间时才显示时间行） */
    fun updateDoNotDisturbList(list: MutableList<ShowItem>?, isOpen: Boolean, sHour: Int, sMin: Int, eHour: Int, eMin: Int): MutableList<ShowItem> {
        val items = list ?: ArrayList()
        items.clear()
        items.add(ShowItem(ViewUIConfig.settingAdvancedDisturbIcon, R.string.s_do_not_disturb, if (isOpen) 0 else 1))
        val showTime = DeviceConfig.uiNotDisturbTimeSetting
        items.add(ShowItem(-1, R.string.s_start, "%02d:%02d".format(sHour, sMin), "", showTime))
        items.add(ShowItem(-1, R.string.s_end, "%02d:%02d".format(eHour, eMin), "", showTime))
        return items
    }

    /** OTA 后读版本号：42P 用扩展命令 */
    fun getDeviceVersionAfterOTA(pvBluetoothCall: PVBluetoothCall, callback: PVBluetoothCallback) {
        if (PSP.getIs42P()) pvBluetoothCall.getDeviceVersionEx(callback) else pvBluetoothCall.getDeviceVersionAfterOTA(callback)
    }
}
