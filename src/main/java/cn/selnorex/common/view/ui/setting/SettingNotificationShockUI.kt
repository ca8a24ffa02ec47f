/*
 * Lets the user pick one of four vibration levels from a single-choice list, in one of two modes
 * chosen in initData. When an app is passed in the bundle, the chosen row index is saved for that
 * app's package and in the app list. Without an app, the matching strength is sent to the watch
 * over Bluetooth and stored only once the watch confirms. selected holds the row last applied, so
 * a refused or failed change can put the check mark back.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.messagepush.mode.ApplicationInfo
import cn.selnorex.messagepush.util.AppInfoUtil
import cn.selnorex.messagepush.util.SPUtil
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import com.xlyne.IVE.R

/**
 * 通知的震动: 固定开关 (NOTIFICATIONS_TYPE < 8) 设置手表的震动强度 (关/弱/标准/强 = 0/50/75/100);
 * 应用行 ("app_info") 记下该应用的震动类型 (行号)
 */
class SettingNotificationShockUI(context: Context) : BaseUI(context) {
    /**
     * Row index i is sent to the watch as strengths[i], and the stored shockStrength is turned
     * back into a row with indexOf.
     */
    private val strengths = intArrayOf(0, 50, 75, 100)
    private lateinit var listView: ListView
    private var app: ApplicationInfo? = null
    private var selected = 0

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_list, null) as ViewGroup
        listView = middle!!.findViewById(R.id.lv_setting_list)
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice,
                context.resources.getStringArray(R.array.vibration_levels))
        listView.setOnItemClickListener { _, _, position, _ -> select(position) }
    }

    override fun initData() {
        // A missing bundle or type counts as 0, which selects watch mode.
        val type = bundle?.getInt(PublicConstant.NOTIFICATIONS_TYPE) ?: 0
        // Types of 8 and above mean an app row and take the ApplicationInfo from "app_info"; lower
        // types ignore it.
        app = if (type >= 8) bundle?.getSerializable("app_info") as ApplicationInfo? else null
        // App mode reads the saved row for the package directly. Watch mode looks up the stored
        // strength, so a stored 75 checks row 2.
        selected = app?.let { SPUtil.getAppShockRingType(it.pkgName) } ?: strengths.indexOf(pvSpCall.shockStrength)
        listView.setItemChecked(selected, true)
    }

    private fun select(position: Int) {
        val a = app
        if (a != null) {
            SPUtil.setAppShockRingType(a.pkgName, position)
            // The list position passed on is the type minus 8, so type 8 updates item 0 and type
            // 10 updates item 2; the fallback of 8 gives 0.
            AppInfoUtil.updateListShockRingType(context, (bundle?.getInt(PublicConstant.NOTIFICATIONS_TYPE) ?: 8) - 8, position)
            selected = position
            ViewUtil.showToastSuccess(context)
        } else if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            selected = position
            DialogUtil.showLoadingDialog(context)
            pvBluetoothCall.setShockStrength(pvBluetoothCallback, strengths[position], pvSpCall.mac)
        } else {
            // Without a connection the click is undone by checking the previously applied row
            // again.
            listView.setItemChecked(selected, true)
        }
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        // Replies to other Bluetooth commands are ignored here.
        if (bluetoothCommandType != PVBluetoothCallback.BluetoothCommandType.SET_SHOCK_STRENGTH) return
        DialogUtil.closeDialog()
        // On success the new strength becomes the stored value. On failure, selected and the check
        // mark go back to the stored strength's row.
        if (isSuccess) pvSpCall.shockStrength = strengths[selected] else {
            selected = strengths.indexOf(pvSpCall.shockStrength)
            listView.setItemChecked(selected, true)
            ViewUtil.showToastFailed(context)
        }
    }

    override fun goBack() = UIManager.changeUI(SettingNotificationUI::class.java, false)

    override fun getID(): String = "SETTING_NOTIFICATION_SHOCK"
}
