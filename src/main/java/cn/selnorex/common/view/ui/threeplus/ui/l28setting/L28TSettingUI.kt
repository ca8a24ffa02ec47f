/*
 * Builds the settings screen for the L28T model and routes its rows to sub-screens. init inflates
 * the layout into middle, binds the views and sends every click to onClick. initData asks for
 * permissions, reconnects Bluetooth to the stored mac if needed, and fills the version, auto-sync
 * checkbox and unit label from pvSpCall. onClick either opens a sub-screen through UIManager or
 * writes the checkbox state back to pvSpCall. goBack empties the UI stack before showing MainUI.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l28setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.PermissionUtils
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommAboutUsUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommNotificationUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommPreSleepUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommReSetUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommUnitUI

import com.xlyne.IVE.R

class L28TSettingUI : BaseUI {

    /**
     * These views stay null until init assigns them, so the safe calls in other methods skip views
     * that were never found.
     */
    var units: RelativeLayout? = null
    var auto_sync: CheckBox? = null
    var notification: RelativeLayout? = null
    var pre_sleep: RelativeLayout? = null
    var reset: RelativeLayout? = null
    var time_format: RelativeLayout? = null


    var about_us: RelativeLayout? = null
    var tv_unit: TextView? = null
    var set_tv_version: TextView? = null

    constructor(context: Context) : super(context) {}

    override fun init() {
        // The lookups below search inside this inflated view.
        middle = View.inflate(context, R.layout.l28t_settingui, null) as ViewGroup
        units = middle?.findViewById(R.id.set_rl_unit)
        auto_sync = middle?.findViewById(R.id.set_cb_sync)
        notification = middle?.findViewById(R.id.set_rl_notification)
        pre_sleep = middle?.findViewById(R.id.set_rl_sleep)
        reset = middle?.findViewById(R.id.set_rl_reset)
        time_format = middle?.findViewById(R.id.set_rl_time_format)

        about_us = middle?.findViewById(R.id.set_rl_about_us)
        tv_unit = middle?.findViewById(R.id.tv_unit)
        set_tv_version = middle?.findViewById(R.id.set_tv_version)

        // One listener serves all seven views, and onClick tells them apart by view id.
        setOnClickListener(units, auto_sync, notification, pre_sleep, reset, time_format, about_us)
    }

    override fun initData() {
        PermissionUtils.INSTANCE.showRequestPermission(context)
        if (!pvBluetoothCall.isConnect) {
            pvBluetoothCall.connect(pvSpCall?.mac)
        }
        // Concatenating the empty string onto a null result gives the text "null" instead of
        // throwing.
        set_tv_version?.text = "" + context?.packageManager?.getPackageInfo(context?.packageName, 0)?.versionName
        // The !! requires pvSpCall and its stored switch to be non-null.
        auto_sync?.isChecked = pvSpCall?.autoSyncSwitch!!
        // unit 0: metric
        if (pvSpCall?.unit!! == 0) {
            tv_unit?.text = "Kolograms & kilometers"
        } else {
            // Any unit value other than 0, for example 1, lands here.
            tv_unit?.text = "Pounds & miles"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.set_rl_unit -> UIManager.changeUI(SettingCommUnitUI::class.java, false)
            R.id.set_cb_sync -> {
                // A CheckBox toggles itself before its click listener runs, so this reads the new
                // state and saves it.
                val isChecked = auto_sync?.isChecked
                pvSpCall?.setAutoSyncSwitch(isChecked!!)
            }
            R.id.set_rl_notification -> UIManager.changeUI(SettingCommNotificationUI::class.java, false)
            R.id.set_rl_sleep -> UIManager.changeUI(SettingCommPreSleepUI::class.java, false)
            R.id.set_rl_reset -> UIManager.changeUI(SettingCommReSetUI::class.java, false)
            R.id.set_rl_time_format -> UIManager.changeUI(L28TimeFormatUI::class.java, false)
            R.id.set_rl_about_us -> UIManager.changeUI(SettingCommAboutUsUI::class.java, false)

        }
    }

    override fun getID(): String? {
        return ID.L28TSETTINGUI
    }

    /**
     * Clearing all UI first means back from here goes to MainUI and not through earlier
     * sub-screens.
     */
    override fun goBack() {
        UIManager.clearAllUI()
        UIManager.changeUI(MainUI::class.java, false)
    }
}
