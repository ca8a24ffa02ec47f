/*
 * Shows the notification settings screen: a fixed block of watch-backed switch rows followed, when
 * per-app social notifications are supported, by one row per wanted app. initData asks the watch
 * for its switch and shock-mode state, builds showItems from the stored switch values and feeds
 * the adapter. Toggles on watch rows only send a set-switch command, and the row is flipped later
 * in onBluetoothSuccess, while app rows are flipped and persisted at once. The pos and
 * enableSuccessNum fields carry the pending toggle from onToggleClick to the Bluetooth callbacks,
 * so they must be set before each command is sent.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.messagepush.mode.ApplicationInfo
import cn.selnorex.messagepush.util.AppInfoUtil
import cn.selnorex.messagepush.util.SPUtil
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil

import com.xlyne.IVE.R

import java.io.Serializable

/**
 * 通知设置界面
 */
class SettingNotificationUI(context: Context) : BaseUI(context) {
    private var rv_setting: RecyclerView? = null
    private var adapter: SettingTypeRecyclerAdapter? = null
    private var showItems: MutableList<ShowItem> = ArrayList()
    /**
     * Splits watch rows from app rows: adapter position p maps to switch type p - 1, and once p -
     * 1 reaches 8 the row is app index p - 1 - 8 (position 10 is app 1).
     */
    private val baseNum = 8//8个固定开关
    /**
     * Last clicked row, used to restore the scroll position; initData resets it only when arriving
     * from SettingUI.
     */
    private var selectPos = 0
    /**
     * Loaded only when per-app social notifications are supported, otherwise it stays null and no
     * app rows are added.
     */
    private var applicationInfos: List<ApplicationInfo>? = null
    /**
     * 记录手表返回状态成功的次数，主要用来判断逻辑
     */
    private var enableSuccessNum: Int = 0
    /**
     * Toggle state of the master row; as the other rows are built, toggleType 0 is a switch that
     * is on, so 0 here shows everything enabled.
     */
    private var isEnable: Int = 0
    /**
     * Row whose single toggle is waiting for the watch reply; onBluetoothSuccess flips this row.
     */
    private var pos: Int = 0
    /**
     * 记录所有页面开关
     */
    private var integgerMap: MutableMap<Int, Boolean> = HashMap()
    /**
     * 手表端UI展示项
     */
    private var showNum: Int = 0

    override fun init() {
        val view = View.inflate(context, R.layout.ui_setting_custom, null)
        middle = view as ViewGroup
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
    }

    override fun initData() {
        pos = 0
        enableSuccessNum = 0
        // Coming from SettingUI starts at the top; any other entry keeps the previous selectPos so
        // the list scrolls back to the clicked row.
        if (UIManager.getLastUI() != null && UIManager.getLastUI() == SettingUI::class.java.simpleName) {
            selectPos = 0
        }
        integgerMap = HashMap()
        // State is requested from the watch only on devices without protocol-set support and only
        // while it is connected; the replies arrive in onBluetoothSuccess.
        if (!DeviceConfig.isSupportProtocolSet) {
            if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                pvBluetoothCall.getSwitchSetting(pvBluetoothCallback)
                when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                    "L11" -> {

                    }
                    "L38I_OEM1_Portronics" -> {

                    }
                    else -> {
                        // Shock mode is requested for every device type except the two named
                        // above.
                        pvBluetoothCall.getShockMode(pvBluetoothCallback)
                    }
                }
            }
        }
        if (CustomConfig.isSupportSingleSocial) {
            applicationInfos = AppInfoUtil.getWantedPackageNameList(context)
            isEnable = pvSpCall.getSPValue(PublicConstant.SP_NOTIFICATION_SINGLE_ENABLE, 2) as Int
        }
        isEnable = if (isEnable >= 0) isEnable else 0
        // -2 makes each app row take its toggle from its own stored shock ring type.
        initShowItemList(-2)
        initAdapter()
        if (selectPos >= 0 && selectPos < showItems.size) {
            rv_setting?.scrollToPosition(selectPos)
        }
    }

    /**
     * 初始化数据源
     */
    private fun initShowItemList(isShowEnable: Int) {
        // Rebuilds the list from scratch; the order of the adds fixes the positions that
        // onItemClick and onToggleClick rely on.
        showItems = ToolUtil.initList<ShowItem>(showItems)
        LogUtil.i(TAG, "initShowItemList---isEnable: $isEnable")
        val showItem0 = ShowItem(R.string.s_all_notifications, isEnable)
        showItems.add(showItem0)
        // Each fixed row shows toggleType 0 when its stored switch is on and 1 when it is off.
        val showItem1 = ShowItem(R.string.s_income_call, if (!pvSpCall.callSwitch) 1 else 0)
        showItems.add(showItem1)
        val showItem2 = ShowItem(R.string.s_miss_calls, if (!pvSpCall.missCallSwitch) 1 else 0)
        showItems.add(showItem2)
        val showItem3 = ShowItem(R.string.s_permission_sms, if (!pvSpCall.smsSwitch) 1 else 0)
        showItems.add(showItem3)
        val showItem4 = ShowItem(R.string.s_social_media, if (!pvSpCall.socialSwitch) 1 else 0)
        LogUtil.i(TAG, "pvSpCall.socialSwitch: " + pvSpCall.socialSwitch)
        showItems.add(showItem4)
        val showItem5 = ShowItem(R.string.s_email, if (!pvSpCall.emailSwitch) 1 else 0)
        showItems.add(showItem5)
        val showItem6 = ShowItem(R.string.s_permission_calendar, if (!pvSpCall.calendarSwitch) 1 else 0)
        showItems.add(showItem6)
        val showItem7 = ShowItem(R.string.s_ble_dis_reminder, if (!pvSpCall.antiSwitch) 1 else 0)
        showItems.add(showItem7)
        val name: String = context.resources.getString(R.string.s_bg_run_permission)
        val showItem8 = ShowItem(name)
        showItems.add(showItem8)
        // Per-app support swaps the social media and email rows for the master row and the app
        // rows.
        showItem0.showView = CustomConfig.isSupportSingleSocial
        showItem4.showView = !CustomConfig.isSupportSingleSocial
        showItem5.showView = !CustomConfig.isSupportSingleSocial
        showItem8.showView = CustomConfig.isShowBgRuning
        integgerMap[0] = showItem0.showView
        integgerMap[4] = showItem4.showView
        integgerMap[5] = showItem5.showView
        integgerMap[6] = showItem7.showView
        showNum = 4
        if (showItem4.showView) {
            showNum++
        }
        if (showItem5.showView) {
            showNum++
        }
        if (showItem7.showView) {
            showNum++
        }
        if (showItem8.showView) {
            showNum++
        }
        LogUtil.i(TAG, "showNum: $showNum")
        if (CustomConfig.isSupportSingleSocial && applicationInfos != null && applicationInfos!!.isNotEmpty()) {
            for (applicationInfo in applicationInfos!!) {
                val shockRingType =
                    if (!(isShowEnable >= 0)) {
                        if (applicationInfo.shockRingType >= 0) 0 else 1
                    } else {
                        isShowEnable
                    }
                showItems.add(ShowItem(shockRingType, 1, applicationInfo.appName))
            }
        }
    }

    /**
     * Creates the adapter and its listener only once; every later call just pushes the current
     * showItems.
     */
    private fun initAdapter() {
        if (adapter == null) {
            adapter = SettingTypeRecyclerAdapter()
            rv_setting?.setAdapter(adapter)
            adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    LogUtil.i(TAG, "initAdapter->onClick: $position")
                    // Row 0 is ignored here, and row 7 is ignored when the full view is off.
                    if (position == 0 || position == 7 && !ViewUIConfig.isAllview) {
                        return
                    }
                    selectPos = position
                    // Only rows whose toggle is on open the shock screen, and watch rows also need
                    // a live connection.
                    if (DeviceConfig.uiNotificationShock && showItems.size > selectPos
                        && showItems[selectPos].toggleType == 0
                    ) {
                        val realPos: Int = position - 1
                        if (!ToolUtil.checkWatchBluetoothConn(
                                context,
                                pvBluetoothCall
                            ) && realPos < baseNum
                        ) {
                            return
                        }
                        initBundle()
                        bundle?.putInt(PublicConstant.NOTIFICATIONS_TYPE, realPos)
                        // App rows also pass their ApplicationInfo, guarded so an index past the
                        // list end sends none.
                        if (realPos >= baseNum && applicationInfos != null) {
                            if (realPos - baseNum < applicationInfos?.size!!) {
                                bundle?.putSerializable(
                                    "app_info", applicationInfos!!.get(
                                        realPos - baseNum
                                    ) as Serializable
                                )
                            }
                        }
                        LogUtil.i(
                            TAG, "realPos: " + realPos + ",applicationInfos?.size: " + applicationInfos?.size
                        )
                        UIManager.changeUI(
                            cn.selnorex.common.view.ui.setting.SettingNotificationShockUI::class.java,
                            bundle,
                            false
                        )
                    } else if (selectPos == baseNum && !ViewUIConfig.isAllview) {
                        UIManager.changeUI(
                            cn.selnorex.common.view.ui.setting.SettingBgRunPermissionUI::class.java,
                            null,
                            false
                        )
                    }
                }

                override fun onToggleClick(v: View, position: Int) {
                    // Master toggle: sends one set-switch per watch switch with the current
                    // isEnable, and enableSuccessNum = 1 marks a batch so each success only counts
                    // up.
                    if (position == 0) {
                        if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                            // Re-feeding the unchanged list puts the tapped toggle back to its
                            // stored state.
                            adapter?.addDatas(showItems)
                            return
                        }
                        enableSuccessNum = 1
                        DialogUtil.showProgressDialog(
                            context, context.getString(R.string.s_loading), true
                        )
                        for (i in 1..baseNum) {
                            if (integgerMap[i] ?: true) {
                                pvBluetoothCall.setSwitchSetting(
                                    pvBluetoothCallback,
                                    ToolUtil.returnSwitchType(i - 1), isEnable > 0
                                )
                            }
                        }
                        return
                    }
                    if (!ToolUtil.checkWatchBluetoothConn(
                            context,
                            pvBluetoothCall
                        ) && position - 1 < baseNum
                    ) {
                        adapter?.addDatas(showItems)
                        return
                    }
                    // 0 marks a single toggle, so the next SET_SWITCH success flips row pos
                    // instead of counting.
                    enableSuccessNum = 0
                    val switchType: Int =
                        ToolUtil.returnSwitchType(position - 1)
                    pos = position
                    if (position - 1 < baseNum) {
                        DialogUtil.showProgressDialog(
                            context, context.getString(R.string.s_loading), true
                        )
                        pvBluetoothCall.setSwitchSetting(
                            pvBluetoothCallback, switchType,
                            (v as ToggleButton).isChecked
                        )
                    } else {
                        ViewUtil.showToastSuccess(context)
                        val type = updateShowItemPosition(position)
                        initAdapter()
                        LogUtil.i(TAG, "position is $position,switchType is $type")
                        // With a null list the bound is -1, so nothing is saved; otherwise
                        // position 10 updates app index 1.
                        if (position - 1 - baseNum < (applicationInfos?.size ?: -1)) {
                            AppInfoUtil.updateListShockRingType(
                                context,
                                position - 1 - baseNum,
                                type
                            )
                            SPUtil.setAppShockRingType(
                                applicationInfos!!.get(position - 1 - baseNum).pkgName,
                                type
                            )
                        }
                    }
                }

            })
        }
        adapter?.addDatas(showItems)
    }

    /**
     * Flips a row between 0 and 1 and returns the shock ring type that matches: 2 for on (0) and
     * -1 for off (1).
     */
    private fun updateShowItemPosition(position: Int): Int {
        var showItem: ShowItem = showItems[position]
        showItem.toggleType = if (showItem.toggleType == 0) 1 else 0
        showItems[position] = showItem
        return if (showItem.toggleType == 0) 2 else -1
    }

    /**
     * Reuses one Bundle and clears it so keys from an earlier click, such as app_info, are not
     * passed on.
     */
    private fun initBundle() {
        if (bundle == null) {
            bundle = Bundle()
        }
        bundle?.clear()
    }

    override fun goBack() {
        UIManager.changeUI(SettingUI::class.java)
    }

    override fun getID(): String? {
        return ID.SETTING_NOTIFICATION
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_SWITCH -> {
                // In a master batch the counter went 1, 2, 3...; with showNum 5 the batch
                // completes on the fifth success, when it reaches 6.
                if (enableSuccessNum == 0) {
                    DialogUtil.closeDialog()
                    ViewUtil.showToastSuccess(context)
                    updateShowItemPosition(pos)
                    initAdapter()
                } else {
                    enableSuccessNum++
                }
                LogUtil.i(TAG, "enableSuccessNum: $enableSuccessNum")
                if (enableSuccessNum == showNum + 1) {
                    DialogUtil.closeDialog()
                    // After all switches succeed, the master state flips and every app row and
                    // stored shock ring type follows it: isEnable 0 gives 2, 1 gives -1.
                    isEnable = if (isEnable > 0) 0 else 1
                    initShowItemList(isEnable)
                    for (applicationInfo in applicationInfos!!) {
                        SPUtil.setAppShockRingType(
                            applicationInfo.pkgName,
                            if (isEnable == 0) 2 else -1
                        )
                    }
                    pvSpCall.setSPValue(PublicConstant.SP_NOTIFICATION_SINGLE_ENABLE, isEnable)
                    AppInfoUtil.refreshPackageNameList(context)
                    ViewUtil.showToastSuccess(context)
                    initAdapter()
                    enableSuccessNum = 0
                }
            }
            PVBluetoothCallback.BluetoothCommandType.GET_SWITCH -> {
                LogUtil.i(TAG, "获取通知开关成功")
                // The watch reply has updated the stored switches, so the list is rebuilt from
                // them.
                initShowItemList(-2)
                initAdapter()
            }
            PVBluetoothCallback.BluetoothCommandType.GET_SHOCK_MODE -> {
                LogUtil.i(TAG, "获取震动模式成功")
            }
            else -> {
            }
        }
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        ViewUtil.showToastFailed(context)
        DialogUtil.closeDialog()
        // Rebuilding from stored values undoes the toggle the user tapped, since the row is only
        // flipped on success.
        initShowItemList(-2)
        initAdapter()
    }

    companion object {
        private val TAG: String = SettingNotificationUI::class.java.simpleName
    }
}
