/*
 * Lists the advanced setting rows in a RecyclerView and opens the matching page when a row is
 * tapped. The row at each position and the class at the same index in targets must correspond one
 * to one. Toggle clicks are ignored, and back returns to SettingUI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import com.xlyne.IVE.R

/**
 * 高级设置: 夜间模式, 免打扰, 预设睡眠, 久坐提醒, 天气, 校表, 心率变异性, 通知, SOS 紧急联系人。
 * 行号与 targets 下标一致
 */
class SettingAdvancedSettingUI(context: Context) : BaseUI(context) {
    /**
     * Indexed by the row position, so the order must match the nine rows added below. A row
     * without a matching entry here would throw when tapped.
     */
    private val targets = listOf(SettingAdvancedNightModeUI::class.java, SettingAdvancedDoNotDisturbUI::class.java,
            SettingAdvancedPresetSleepUI::class.java, SettingAdvancedInactivityAlertUI::class.java,
            SettingAdvancedWeatherUI::class.java, SettingAdvancedAutomaticTimeUI::class.java,
            SettingHeartRateVariabilityUI::class.java, SettingNotificationUI::class.java, SettingEmergencyContactUI::class.java)

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        val adapter = SettingTypeRecyclerAdapter()
        ViewUtil.returnRecyclerView(context, middle!!).adapter = adapter
        // Nine rows, in the same order as targets.
        adapter.addDatas(listOf(ViewUIConfigUtil.updateSettingAdvanceNightMode(-1), ViewUIConfigUtil.updateSettingAdvanceDisturb(-1),
                ViewUIConfigUtil.updateSettingAdvancePresetSleep(-1), ViewUIConfigUtil.updateSettingAdvanceInactivityAlert(-1),
                ViewUIConfigUtil.updateSettingAdvanceWeather(-1), ViewUIConfigUtil.updateSettingAdvanceCalibration(-1),
                ShowItem(ViewUIConfig.settingHeartRateIcon, R.string.s_heart_rate, -1),
                ShowItem(ViewUIConfig.settingNotificationsIcon, R.string.s_notifications, -1),
                ViewUIConfigUtil.updateSettingAdvanceSos(-1)))
        adapter.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) = UIManager.changeUI(targets[position], false)

            // No row here acts on its toggle.
            override fun onToggleClick(v: View, position: Int) {}
        })
    }

    override fun goBack() = UIManager.changeUI(SettingUI::class.java, false)

    override fun getID(): String = "SETTING_ADVANCED_SETTING"
}
