/*
 * Shows the settings screen, where two buttons switch one RecyclerView between a system list and a
 * device list, and dispatches each row tap by its position to another screen, a dialog or a device
 * command. init builds the lists and views and registers EventBus. initData then refreshes the
 * rows, the button colours and the device settings. onDestroy unregisters EventBus. The
 * firmware-update button first asks the device for its battery level, and the update dialog opens
 * only from that command's success callback. Two flags, isClickUpdate and the shared
 * currentAutoSync, tie the click handlers to the Bluetooth callbacks.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.bluetooth.mode.Protocol
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.camera.CameraActivity
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.common.view.ui.shortcutSettings.KeyMapSettingsUI
import cn.selnorex.common.view.ui.shortcutSettings.KeySearchPhoneRingUI
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.HeartRateSettingUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommChangePassWordUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommUnitUI
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设置主界面
 */
class SettingUI(context: Context) : BaseUI(context) {
    /**
     * 系统设置选项列表
     */
    private var systemList: MutableList<ShowItem>? = null
    /**
     * 设备设置选项列表
     */
    private var deviceList: MutableList<ShowItem>? = null
    /**
     * 同步行
     */
    private var syncShowItem: ShowItem? = null
    /**
     * 每次点击时需要展示的条目
     */
    private var currentList: MutableList<ShowItem>? = null
    /**
     * Requests for the device's current settings that getAllSetting sends in one batch; the same
     * list object is cleared and refilled on each call.
     */
    private var protocolList: MutableList<Protocol>? = null
    /**
     * RecyclerView
     */
    private var rv_setting: RecyclerView? = null
    /**
     * 系统 按钮
     */
    private var btn_setting_system: Button? = null
    /**
     * 设备 按钮
     */
    private var btn_system_device: Button? = null
    /**
     * 适配器
     */
    private var adapter: SettingTypeRecyclerAdapter? = null
    /**
     * 自动同步 开关
     */
    private var currentAutoSync = false
    /**
     * 默认为系统设置
     */
    private var isDeviceType = false
    /**
     * 点击事件标志
     */
    private var dialogBack = false
    /**
     * 点击更新事件标志
     */
    private var isClickUpdate = false
    /**
     * 更新时间戳
     */
    private var updateOTATime: Long = 0
    /**
     * 上次查询协议表的时间,为了防止多次操作,用这个变量标识
     */
    private var lastProtocolTime: Long = 0
    /**
     * 固件更新按钮
     */
    private var ll_setting_update: LinearLayout? = null

    /**
     * initList must run before initView, because initRecycler dereferences currentList with !! and
     * would throw if it were still null.
     */
    override fun init() {//加载UI,初始化设置选项列表,注册eventbus
        initList()
        initView()
        setEventBus(true)
    }

    /**
     * Handles the two tab buttons and the firmware-update row; row taps in the list go through the
     * adapter listener set in initRecycler instead.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_setting_system, R.id.btn_system_device -> {
                isDeviceType = if (v.id == R.id.btn_setting_system) {
                    false
                } else {
                    true
                }
                if (isDeviceType && !ToolUtil.checkWatchBindState()) {//是设备设置 并且设备未绑定
                    DiffUIFromCustomTypeUtil.goNextStartBindUI()//转到绑定未绑定界面
                    return
                }
                initButtonView()//根据当前是系统设置还是设备设置显示不同颜色
                notifyAdapter()
            }
            R.id.ll_setting_update -> {
                // Ignores repeated taps within 10,000 ms. For example, a tap at t=0 records the
                // time, a tap at t=4,000 returns here, and a tap at t=12,000 goes on.
                if (System.currentTimeMillis() - updateOTATime < 10 * 1000) {
                    return
                }
                updateOTATime = System.currentTimeMillis()
                LogUtil.i(TAG, "固件升级")
                if (ToolUtil.checkBluetoothStatus(context, context.resources.getString(R.string.s_bluetooth_not_supported))) {//本地蓝牙打开
                    if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {//判断apk跟设备是否连接上了
                        LogUtil.i(TAG, "apk与设备已经连接了,查询电量")
                        // Marks that this battery query came from the update button, so
                        // onBluetoothSuccess opens the OTA dialog only for this query and not for
                        // other battery reads; both the success and the fail handler clear it.
                        isClickUpdate = true
                        pvBluetoothCall.getBatteryPower(pvBluetoothCallback)//查询电量成功后在onBluetoothSuccess中弹出固件升级对话框
                    } else {
                        LogUtil.i(TAG, "apk与设备没有连接,可能设备还处于OTA升级状态,这时候不能查询电量,直接进行升级")
                        ViewUtil.showToast(context, R.string.s_public_ble_disconnected)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * 刷新列表
     */
    private fun notifyAdapter() {
        // Rebuilds the device list on every refresh, so the auto-sync row always reflects the
        // current value of currentAutoSync.
        initCurrentList() //初始化当前要显示的条目

        adapter?.addDatas(currentList!!)
    }

    /**
     * The handler is created again here because onPause sets it to null; without it, the delayed
     * factory-reset completion posted in showSystemAndDeviceItemClick would silently not run.
     */
    override fun initData() {
        if (handler == null) {
            handler = Handler()
        }
        dialogBack = false
        DiffUIFromDeviceTypeUtil.updateSettingUpdateVisibility(ll_setting_update!!)
        if (UIManager.getLastUI() == DiffUIFromCustomTypeUtil.returnBackStartBindUI().simpleName) {
            //上个界面是绑定界面 则选中系统设置
            isDeviceType = false
        }
        // Must be read before notifyAdapter, because loadDeviceList builds the sync row from
        // currentAutoSync.
        currentAutoSync = pvSpCall.autoSyncSwitch //自动同步开关
        notifyAdapter()
        initButtonView()
        // Throttled inside getAllSetting, so showing the screen again within 10 seconds does not
        // send the query a second time.
        getAllSetting()
    }

    override fun onDestroy() {
        setEventBus(false)
    }

    override fun onPause() {
        super.onPause()
        // Drops any pending runnables, including the 2-second factory-reset completion, so they
        // cannot fire after the screen is paused.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun getID(): String {
        return ID.SETTING
    }

    /** 标题栏的快捷键按钮: 选择位置快捷键或找手机铃声 */
    override fun goShortcutSettings(isSave: Boolean) {
        // Picking item 0 opens KeyMapSettingsUI and item 1 opens KeySearchPhoneRingUI; isSave does
        // not affect the choice.
        AlertDialog.Builder(context).setItems(arrayOf(context.getString(R.string.s_shortcut_locations), context.getString(R.string.s_find_phone_ring))) { _, which ->
            UIManager.changeUI(if (which == 0) KeyMapSettingsUI::class.java else KeySearchPhoneRingUI::class.java, false)
        }.show()
    }

    override fun goBack() {
        // Back on this screen shows the exit-app prompt instead of navigating to a previous UI.
        ViewUtil.showExitApp(context as Activity)
    }

    /**
     * 加载UI
     */
    private fun initView() {
        middle = View.inflate(context, R.layout.ui_setting, null) as ViewGroup
        btn_setting_system = middle!!.findViewById(R.id.btn_setting_system)
        btn_system_device = middle!!.findViewById(R.id.btn_system_device)
        ll_setting_update = middle!!.findViewById(R.id.ll_setting_update)
        rv_setting = middle!!.findViewById(R.id.rv_activity_show)
        // The view returned by setRecyclerView replaces the reference, so later code uses whatever
        // instance that helper hands back.
        rv_setting = ViewUtil.setRecyclerView(context, rv_setting!!)
        DiffUIFromCustomTypeUtil.updateSettingUpdateBG(ll_setting_update)
        initRecycler()
        setOnClickListener(btn_setting_system, btn_system_device, ll_setting_update)
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecycler() {
        // The adapter, footer and listener are set up only once. Later calls only push the current
        // rows.
        if (adapter == null) {
            adapter = SettingTypeRecyclerAdapter()
            // Inflating with rv_setting as parent and attachToRoot false gives the footer correct
            // layout params without adding it to the RecyclerView directly.
            var footer = LayoutInflater.from(context)
                    .inflate(R.layout.item_team_member_footer, rv_setting, false)
            adapter!!.setFooter(footer)
            rv_setting?.adapter = adapter
            adapter!!.setOnItemClickListener(object : OnMemberItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    showSystemAndDeviceItemClick(position, false)
                }

                override fun onToggleClick(v: View, position: Int) {
                    // Flips the row's toggle state in place without refreshing, then runs the
                    // action with isToggle true; a cancelled confirmation later flips the row
                    // back.
                    updateTogglePos(position, false)
                    showSystemAndDeviceItemClick(position, true)
                }
            })
        }
        adapter!!.addDatas(currentList!!)
    }

    /**
     * 查询设备当前的各项设置
     */
    private fun getAllSetting() {
        // Uses the same 10-second window as the update button, measured from lastProtocolTime.
        if (System.currentTimeMillis() - lastProtocolTime < 10 * 1000) {
            return
        }
        lastProtocolTime = System.currentTimeMillis()
        if (protocolList == null) {
            protocolList = ArrayList()
        }
        // After clearing, each request is added only when its DeviceConfig or CustomConfig flag is
        // set. Protocol(15) is added whenever protocol sets are supported at all.
        protocolList?.clear()
        if (protocolList?.size == 0 && DeviceConfig.isSupportProtocolSet) {
            if (DeviceConfig.uiUnit) {
                protocolList?.add(Protocol(6, null))
            }
            if (DeviceConfig.uiHeartRateSetting) {
                protocolList?.add(Protocol(13, null))
                protocolList?.add(Protocol(14, null))
            }
            protocolList?.add(Protocol(15, null))
            if (DeviceConfig.uiGoal) {
                protocolList?.add(Protocol(16, null))
            }
            if (DeviceConfig.uiNotification) {
                protocolList?.add(Protocol(17, null))
            }
            if (DeviceConfig.uiInactivityAlert) {
                protocolList?.add(Protocol(18, null))
            }
            if (DeviceConfig.uiCaloriesType) {
                protocolList?.add(Protocol(19, null))
            }
            if (DeviceConfig.uiPresetSleep) {
                protocolList?.add(Protocol(20, null))
            }
            if (DeviceConfig.uiLeftMode) {
                protocolList?.add(Protocol(21, null))
            }
            if (DeviceConfig.uiPowerOffMode) {
                protocolList?.add(Protocol(22, null))
            }
            if (DeviceConfig.uiScreenTime) {
                protocolList?.add(Protocol(23, null))
            }
            if (DeviceConfig.uiTimeFormat) {
                protocolList?.add(Protocol(24, null))
            }
            if (DeviceConfig.uiDoNotDisturb) {
                protocolList?.add(Protocol(25, null))
            }
            if (DeviceConfig.uiSnooze) {
                protocolList?.add(Protocol(26, null))
            }
            if (CustomConfig.uiNotificationTextLarge) {
                protocolList?.add(Protocol(27, null))
            }
            if (CustomConfig.uiNightMode) {
                protocolList?.add(Protocol(28, null))
            }
        }
        // The batch is sent only if ToolUtil's state check passes; the result comes back through
        // pvBluetoothCallback.
        if (ToolUtil.checkNBDeviceBluetoothState(context, pvBluetoothCall, false,
                        !DiffNotUIFromDeviceTypeUtil.isNB11(), false)) {
            PBluetooth.getProtocolSet(pvBluetoothCallback, protocolList, 2)
        }
    }

    /**
     * Also called directly by the delayed runnable in the reset branch, for devices that never
     * answer the restore command.
     */
    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.RESTORE_FACTORY) {
            // After a factory reset, this clears local reminders, restores the default goals and
            // unit, and unpairs locally.
            pvDbCall.delAllReminder()
            pvSpCall.stepGoal = 10000
            pvSpCall.caloriesGoal = 1200
            pvSpCall.distanceGoal = 5
            pvSpCall.sleepGoal = 8
            pvSpCall.sportTimeGoal = 60
            pvSpCall.unit = 0
            ViewUtil.showToastSuccess(context)
            AppUtil.proUnpair(context, pvSpCall)
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_BATTERY_POWER) {
            LogUtil.i(TAG, "获取电池电量成功")
            // A battery reply that this screen's update button did not request leaves the OTA
            // dialog closed.
            if (isClickUpdate) {
                isClickUpdate = false
                ViewUtil.showOTAUpdateDialog(context as Activity, pvSpCall)
            }
        }
    }

    /**
     * 蓝牙失败回调
     */
    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        // A failed battery query shows a failure toast and cancels the pending update request, so
        // a later success cannot open the dialog.
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_BATTERY_POWER -> {
                ViewUtil.showToastFailed(context)
                isClickUpdate = false
            }
            PVBluetoothCallback.BluetoothCommandType.RESTORE_FACTORY -> {
                // The L11 band never answers; its success runs by hand, and the disconnect in
                // proUnpair then fails the unanswered command, which is not shown.
                if ("L11" != DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                    DialogUtil.closeDialog()
                    ViewUtil.showToastFailed(context)
                }
            }
            else -> {}
        }
    }

    /**
     * 服务器请求成功回调
     */
    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        // Every server success closes the loading dialog, whatever the request type.
        DialogUtil.closeDialog()
        if (requestType == PVServerCallback.RequestType.UN_PAIR) {
            AppUtil.proUnpair(context, pvSpCall)
        } else if (requestType == PVServerCallback.RequestType.FEED_BACK) {
            ViewUtil.showToastSuccess(context)
        }
    }

    /**
     * The base class handles the failure first. For unpairing, a code of 500 or more, other than
     * 8035, counts as a real failure: 503 gives a toast. Anything else, such as 404 or 8035, is
     * treated as already unbound, and local unpairing goes on.
     */
    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        super.onServerFail(requestType, errorCode)
        if (requestType == PVServerCallback.RequestType.UN_PAIR) {
            if (errorCode >= 500 && errorCode != 8035) {
                LogUtil.i(TAG, "网络解绑失败")
                ViewUtil.showToastFailed(context)
            } else {
                LogUtil.i(TAG, "该设备已解绑")
                AppUtil.proUnpair(context, pvSpCall)
            }
        }
    }

    /**
     * 点击不同的条目,设置不同的动作
     *
     * @param position 条目位置
     */
    private fun showSystemAndDeviceItemClick(position: Int, isToggle: Boolean) {
        // Positions 0 to 4 mean different rows on the system and device tabs. Positions 5 and up
        // are handled the same way whichever tab is selected, and position 6 does nothing.
        when (position) {
            0 -> {// 自动同步
                LogUtil.i(TAG, "自动同步$currentAutoSync")
                // On the system tab, row 0 opens the password screen, whether the row itself or
                // its toggle was tapped.
                if (isDeviceType) {
                    if (isToggle) {
                        // currentAutoSync still holds the old value here, because onToggleClick
                        // flipped only the row. Turning auto sync on needs confirmation, while
                        // turning it off applies at once.
                        if (!currentAutoSync) {
                            DialogUtil.showChooseGrayGoogleDialog(context as Activity,
                                    R.string.s_updates,
                                    R.string.s_setting_advance_settings_always_sync_tip,
                                    object : DialogUtil.DialogOkCallBack {
                                        override fun onClickOK() {
                                            // The row was already flipped in onToggleClick, so
                                            // only the stored flag needs to change.
                                            resetCurrentAutoSync()
                                        }
                                    },
                                    object : DialogUtil.DialogCancelCallBack {
                                        override fun onClickCancel() {
                                            // This undoes the flip made in onToggleClick: 0 when
                                            // auto sync is on, 1 when it is off.
                                            syncShowItem?.toggleType = if (currentAutoSync) 0 else 1
                                            adapter?.notifyDataSetChanged()
                                        }
                                    })
                        } else {
                            resetCurrentAutoSync()
                        }
                    }
                } else {
                    UIManager.changeUI(SettingCommChangePassWordUI::class.java, false) // 修改密码
                }
            }
            // The system tab needs no binding check; on the device tab, an unbound watch is sent
            // to the bind screen.
            1// 设备:连接和绑定     系统:关于我们
            -> UIManager.changeUI(//系统设置不需要验证设备是否绑定
                    if (!isDeviceType) SettingInfoUI::class.java else if (ToolUtil.checkWatchBindState()) SettingConnectBindUnbindUI::class.java else DiffUIFromCustomTypeUtil.returnBackStartBindUI(),
                    false)
            2// 设备:单位类型     系统:帮助中心
            -> {
                LogUtil.i(TAG, "HeartRate-Aboutus")
                if (isDeviceType) {
                    UIManager.changeUI(
                            if (ToolUtil.checkWatchBindState()) SettingCommUnitUI::class.java else DiffUIFromCustomTypeUtil.returnBackStartBindUI(),
                            false)

                } else {
                    // Opens the help document in a browser instead of an in-app screen.
                    ToolUtil.goToWebsite(context, PublicConstant.helpAllviewPDF) // 跳转帮助
                }
            }
            3// 设备:手机簿     系统:反馈
            -> if (isDeviceType) {
                UIManager.changeUI(
                        if (ToolUtil.checkWatchBindState()) null /* 没有电话簿界面 */ else DiffUIFromCustomTypeUtil.returnBackStartBindUI(),
                        false)
            } else {
                // Which feedback screen opens is decided inside DiffUIFromCustomTypeUtil.
                DiffUIFromCustomTypeUtil.updateChangeFeedBackUI(context, pvSpCall) // 跳转反馈
            }
            4// 设备:心率  系统:退出帐号
            -> if (isDeviceType) {
                UIManager.changeUI(
                        if (ToolUtil.checkWatchBindState()) HeartRateSettingUI::class.java else DiffUIFromCustomTypeUtil.returnBackStartBindUI(),
                        false)
            } else {
                LogUtil.i(TAG, "退出账号")
                ViewUtil.Logout(context as Activity) // 退出帐号
            }
            5// 设备:次时区
            -> UIManager.changeUI(
                    if (ToolUtil.checkWatchBindState()) null /* 没有次时区界面 */ else DiffUIFromCustomTypeUtil.returnBackStartBindUI(),
                    false)
            7// 设备:通知
            -> {
                UIManager.changeUI(if (ToolUtil.checkWatchBindState()) SettingNotificationUI::class.java else DiffUIFromCustomTypeUtil.returnBackStartBindUI(),
                        false)
            }
            8// 设备:目标设置
            -> {
                UIManager.changeUI(DiffUIFromDeviceTypeUtil.settingsGoalUI, false) // 目标设置
            }
            9// 设备:拍照
            -> {
                // The camera runs as a separate Activity, outside UIManager's screen switching.
                val intent = Intent(context, CameraActivity::class.java)
                context.startActivity(intent)
            }
            10// 设备:同步表盘
            -> DiffUIFromDeviceTypeUtil.updateWatchFaceFirstUI() // 设备表盘
            11// 设备:高级设置
            -> UIManager.changeUI(
                    if (ToolUtil.checkWatchBindState()) SettingAdvancedSettingUI::class.java else DiffUIFromCustomTypeUtil.returnBackStartBindUI(),
                    false) // 设备:高级设置
            12// 重置
            -> if (ToolUtil.checkWatchBindState()) {
                DialogUtil.showChooseGrayGoogleDialog(context as Activity,
                        R.string.s_reset,
                        AppUtil.updateAppName(context, R.string.s_reset_app),
                        object : DialogUtil.DialogOkCallBack {
                            override fun onClickOK() {
                                // The command is sent only when the watch is connected. The
                                // loading dialog stays open until the fail handler or the delayed
                                // runnable closes it.
                                if (ToolUtil.checkWatchBluetoothConn(context,
                                                pvBluetoothCall)) {
                                    DialogUtil.showLoadingDialog(context, true)
                                    pvBluetoothCall.restoreFactory(pvBluetoothCallback)
                                    // The runnable goes through handler?., so nothing runs if
                                    // onPause has cleared or nulled the handler during the 2,000
                                    // ms wait.
                                    if ("L11" == DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                                        // 手环不会回复状态码,需要延时操作
                                        handler?.postDelayed(Runnable {
                                            DialogUtil.closeDialog()
                                            onBluetoothSuccess(PVBluetoothCallback.BluetoothCommandType.RESTORE_FACTORY)
                                        }, 2000)
                                    }
                                }
                            }
                        })
            } else {
                DiffUIFromCustomTypeUtil.goNextStartBindUI() // 跳转手环绑定界面
            }
            else -> {
            }
        }
    }

    /**
     * 改变点击状态
     *
     * @param position 条目位置
     */
    private fun updateTogglePos(position: Int, isRefresh: Boolean) {
        // Any positive toggleType becomes 0, and 0 or a negative value becomes 1: for example, 1
        // becomes 0 and 0 becomes 1. The ShowItem is changed in place, and then stored back in
        // both the tab list and currentList.
        val list = if (isDeviceType) deviceList else systemList
        val showItem = list!![position]
        showItem.toggleType = if (showItem.toggleType > 0) {
            0
        } else {
            1
        }
        if (isDeviceType) {
            deviceList!![position] = showItem
        } else {
            systemList!![position] = showItem
        }
        currentList!![position] = showItem
        // Redraws only when asked; the toggle handler passes false because the tapped row already
        // changed its state.
        if (adapter != null && isRefresh) {
            adapter!!.addDatas(currentList!!)
        }
    }

    /**
     * 重新设置自动同步 并且改变界面状态
     */
    private fun resetCurrentAutoSync() {
        // Flips and persists the flag only; the row's toggle was already changed by
        // updateTogglePos.
        ViewUtil.showToastSuccess(context, false)
        currentAutoSync = !currentAutoSync
        pvSpCall.autoSyncSwitch = currentAutoSync
    }

    /**
     * 获取系统设置选项列表
     */
    private fun initList() {
        // Only makes sure currentList exists before initRecycler reads it; the device list is
        // built later by initCurrentList.
        if (currentList == null) {
            currentList = ArrayList()
        }

        loadSystemList()
    }

    private fun loadSystemList() {
        // The previous list is passed in, and the returned list replaces it.
        systemList = ViewUIConfigUtil.updateSettingSystemList(systemList) //系统设置
    }

    /**
     * 更新系统和设备按钮背景色
     */
    private fun initButtonView() {
        // isDeviceType decides which button gets the selected background.
        ViewUtil.setSwitchButtonToggleBackground(context, btn_setting_system, btn_system_device, isDeviceType)
    }

    /**
     * 初始化当前条目
     */
    private fun initCurrentList() {
        // The device list is rebuilt even when the system tab is shown, so switching tabs never
        // shows a stale sync row.
        loadDeviceList()
        currentList = if (isDeviceType) {
            deviceList
        } else {
            systemList
        }
    }

    private fun loadDeviceList() {
        // The sync row is recreated each time from currentAutoSync and kept in syncShowItem, so
        // the cancel handler can reset its toggle.
        syncShowItem = ViewUIConfigUtil.updateSyncShowItem(true, currentAutoSync)
        deviceList = ViewUIConfigUtil.updateSettingDeviceList(deviceList, syncShowItem!!, true) // 设备设置
    }

    /**
     * 处理新固件通知和界面刷新消息
     * @param info  新固件消息中含有新固件的路径和版本
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallBackHandle(info: UIModuleCallBackInfo?) {
        // Events with no message type are ignored.
        if (info == null || TextUtils.isEmpty(info.msgType)) {
            return
        }
        when (info.msgType) {
            "MST_TYPE_UPDATE_UI" -> {//刷新界面
                LogUtil.i(TAG, "SettingUI : 更新UI")
                // Pausing first cancels pending handler work and nulls the handler before onResume
                // runs.
                onPause()
                onResume()
            }
            "MSG_TYPE_NEW_VERSION" -> {
                LogUtil.i(TAG, "SettingUI : 新的固件可用")
                // Stores the new firmware path and version from the event, then re-checks whether
                // the update row should show.
                ToolUtil.setPublicOTAPathAndVersion(info)
                DiffUIFromDeviceTypeUtil.updateSettingUpdateVisibility(ll_setting_update!!)
            }
        }
    }

    /**
     * The integer event 12 rebuilds the visible rows; any other integer is ignored. Both
     * subscribers run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBusMsg(msg: Int?) {
        when (msg) {
            12 -> notifyAdapter()
        }
    }

    companion object {
        /**
         * Log tag used by every LogUtil call in this screen.
         */
        private var TAG = SettingUI::class.java.simpleName
    }
}
