/*
 * Shows and edits a preset sleep window (an on/off switch, a bedtime and a wake time) and writes
 * it to a connected watch over Bluetooth. The values come either from a bundle passed in or from
 * stored preferences (pvSpCall), and are held in presetSleepSettingBean. initShowItemList rebuilds
 * the three list rows from that bean after every change. Opening the screen asks the watch for its
 * auto-sleep setting, and a successful read reloads the bean from preferences. Saving sends the
 * switch and the times, and a successful time write stores the switch and returns to the advanced
 * settings screen.
 */
package cn.selnorex.common.view.ui.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.PresetSleepSettingBean
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.FormatUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.common.view.ui.dialog.WheelCustomDialog
import cn.selnorex.common.view.ui.widget.WheelLinearLayout
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType
import cn.selnorex.presenter.util.LogUtil

import com.xlyne.IVE.R

class SettingAdvancedPresetSleepUI(context: Context) : BaseUI(context) {

    private var rv_setting: RecyclerView? = null
    /**
     * Row order is fixed: switch, bedtime, wake time. The click positions in initAdapter depend on
     * this order.
     */
    private var showItems: MutableList<ShowItem> = ArrayList()
    private var adapter: SettingTypeRecyclerAdapter? = null

    /**
     * These are filled in init before any dialog can open. showTimeDialog passes the stored hour
     * and minute directly as the wheels' start positions.
     */
    private lateinit var hourList: List<String>
    private lateinit var minList: List<String>
    /**
     * This stays null until initData runs. The many !! uses below assume initData has already
     * filled it.
     */
    private var presetSleepSettingBean: PresetSleepSettingBean? = null

    @SuppressLint("InflateParams")
    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
        initList()
        initAdapter()
    }

    override fun initData() {
        // Bundle values win over preferences. Without a bundle, the bean is loaded from stored
        // preferences instead.
        if (bundle == null) {
            initDataFromSp()
        } else {
            presetSleepSettingBean = bundle?.getSerializable(PublicConstant.SET_VALUE) as PresetSleepSettingBean
        }
        // The rows are built before the watch request so the screen shows local values at once.
        initShowItemList()

        initDataFromWatch()
    }

    // 初始化来自sp的数据
    private fun initDataFromSp() {
        // An existing bean is reused, so a reload after GET_AUTO_SLEEP overwrites its fields in
        // place.
        if (presetSleepSettingBean == null) {
            presetSleepSettingBean = PresetSleepSettingBean()
        }

        // When all four stored fields are 0, the bedtime hour is set to 23 and the wake hour to 7,
        // with minutes left at 0. These defaults are written back into preferences, not only into
        // the bean.
        if (pvSpCall.bedtimeHour == 0 && pvSpCall.bedTimeMin == 0 && pvSpCall.awakeTimeHour == 0 && pvSpCall.awakeTimeMin == 0) {
            pvSpCall.bedtimeHour = 23
            pvSpCall.awakeTimeHour = 7
        }

        presetSleepSettingBean?.enable = pvSpCall.autoSleepSwitch
        presetSleepSettingBean?.bedHour = pvSpCall.bedtimeHour
        presetSleepSettingBean?.bedMin = pvSpCall.bedTimeMin
        presetSleepSettingBean?.awakeHour = pvSpCall.awakeTimeHour
        presetSleepSettingBean?.awakeMin = pvSpCall.awakeTimeMin
    }

    // 如果连接上设备就要获取手表数据
    private fun initDataFromWatch() {
        // The watch is queried only when protocol set is unsupported and the watch is connected.
        // Otherwise the screen keeps its local values.
        if (!DeviceConfig.isSupportProtocolSet) {
            if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                // L28T and L11 skip the switch read. The auto-sleep read is still sent for every
                // device type.
                when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                    "L28T",
                    "L11"-> {
                        // 这些设备不调用获取开关的接口
                    }
                    else-> pvBluetoothCall.getSwitchSetting(pvBluetoothCallback)
                }
                pvBluetoothCall.getAutoSleep(pvBluetoothCallback)
            }
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java)
    }

    override fun goSave() {
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            // 验证数据
            // 开始时间与结束时间如果一样的话，就是开启状态下的错误
            if (presetSleepSettingBean?.bedHour == presetSleepSettingBean?.awakeHour && presetSleepSettingBean?.bedMin == presetSleepSettingBean?.awakeMin && presetSleepSettingBean!!.enable) {
                ViewUtil.showToast(context, R.string.s_start_not_same_end)
                return
            }
            DialogUtil.showLoadingDialog(context, true)

            var bedHour = presetSleepSettingBean?.bedHour
            var bedMin = presetSleepSettingBean?.bedMin
            var awakeHour = presetSleepSettingBean?.awakeHour
            var awakeMin = presetSleepSettingBean?.awakeMin
            // On L28T and L11 there is no separate switch command, so "off" is sent as all-zero
            // times. Other devices get switch id 3 first, and their times are sent unchanged.
            when (DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                "L28T",
                "L11"-> {
                    // 这些设备的开关是通过预设睡眠来控制的
                    // 开关关闭时时间全部设为0
                    if (!presetSleepSettingBean!!.enable) {
                        bedHour = 0
                        bedMin = 0
                        awakeHour = 0
                        awakeMin = 0
                    }
                }
                else-> pvBluetoothCall.setSwitchSetting(pvBluetoothCallback, 3, presetSleepSettingBean!!.enable)
            }

            // The time write runs for every device type after the switch handling.
            pvBluetoothCall.setAutoSleep(pvBluetoothCallback, bedHour!!, bedMin!!, awakeHour!!, awakeMin!!, 0x7f)
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: BluetoothCommandType) {
        when (bluetoothCommandType) {
            BluetoothCommandType.GET_AUTO_SLEEP -> {
                LogUtil.i(TAG, "获取自动睡眠时间成功")
                // The bean is refreshed from preferences, not from callback data, and then the
                // rows are redrawn.
                initDataFromSp()
                initShowItemList()
            }
            BluetoothCommandType.SET_AUTO_SLEEP -> {
                ViewUtil.showToastSuccess(context)
                // Only the switch state is written to preferences here. The times are not stored
                // by this screen.
                pvSpCall.autoSleepSwitch = presetSleepSettingBean!!.enable
                // Leaving the screen follows the time write, not the switch write.
                goBack()
            }
            // A switch success shows a toast but stays on the screen. On devices that send both
            // commands, a save can show two success toasts.
            BluetoothCommandType.SET_SWITCH -> {
                ViewUtil.showToastSuccess(context)
            }
            else -> return
        }
    }

    /**
     * Failures of the read commands fall through to else and do nothing here.
     */
    override fun onBluetoothFail(bluetoothCommandType: BluetoothCommandType) {
        when (bluetoothCommandType) {
            BluetoothCommandType.SET_SWITCH -> {
                ViewUtil.showToastFailed(context)
            }
            BluetoothCommandType.SET_AUTO_SLEEP -> {
                ViewUtil.showToastFailed(context)
            }
            else -> return
        }
    }

    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_PRESET_SLEEP
    }

    private fun initList() {
        hourList = ToolUtil.returnHourList(true)
        minList = ToolUtil.returnMinuteList()
    }

    private fun initAdapter() {
        if (adapter == null) {
            adapter = SettingTypeRecyclerAdapter()
        }

        rv_setting?.adapter = adapter
        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Tapping row 0 does nothing. The switch changes only through onToggleClick.
                when (position) {
                    // 开关
                    0 -> {
                    }
                    // 开始时间
                    1 -> showTimeDialog(true)
                    // 结束时间
                    else -> showTimeDialog(false)
                }
            }

            override fun onToggleClick(v: View, position: Int) {
                // This flips only the in-memory bean. Nothing reaches the watch until goSave.
                presetSleepSettingBean?.enable = presetSleepSettingBean?.enable!!.not()
                initShowItemList()
            }
        })
    }

    // true 就寝时间 false 起床时间
    private fun showTimeDialog(isStart: Boolean) {
        var index1 = (if (isStart) presetSleepSettingBean?.bedHour else presetSleepSettingBean?.awakeHour)!!
        var index2 = (if (isStart) presetSleepSettingBean?.bedMin else presetSleepSettingBean?.awakeMin)!!
        DialogUtil.showWheelCustomDialog(context as Activity, hourList, index1, null, 0, minList, index2, object : WheelCustomDialog.OnWheelDialogStatusClickListener {
            // All four values are copied when the dialog opens. endSelect changes only the side
            // being edited, so OK writes the other side back unchanged. Dismissing without OK
            // leaves the bean untouched.
            private var tempBedHour: Int? = presetSleepSettingBean?.bedHour
            private var tempAwakeHour: Int? = presetSleepSettingBean?.awakeHour
            private var tempBedMin: Int? = presetSleepSettingBean?.bedMin
            private var tempAwakeMin: Int? = presetSleepSettingBean?.awakeMin

            override fun onOkWheelStatusClick() {
                presetSleepSettingBean?.bedHour = tempBedHour!!
                presetSleepSettingBean?.awakeHour = tempAwakeHour!!
                presetSleepSettingBean?.bedMin = tempBedMin!!
                presetSleepSettingBean?.awakeMin = tempAwakeMin!!
                initShowItemList()
            }

            override fun endSelect(v: View, id: Int, text: String) {
                // The view tag tells the hour wheel from the minute wheel. The wheel text is
                // parsed with toInt, so every list entry must be a plain integer string.
                val tag = (v.tag as Int)
                if (tag == WheelLinearLayout.LEFT_TAG) {
                    if (isStart) tempBedHour = text.toInt() else tempAwakeHour = text.toInt()
                } else if (tag == WheelLinearLayout.RIGHT_TAG) {
                    if (isStart) tempBedMin = text.toInt() else tempAwakeMin = text.toInt()
                }
            }
        })
    }

    private fun initShowItemList() {
        showItems = ToolUtil.initList(showItems)

        // The switch row takes 0 when enabled and 1 when disabled.
        showItems.add(ShowItem(R.string.s_auto_sleep, if (!presetSleepSettingBean!!.enable) 1 else 0))

        // The time rows pass the enable flag as their last argument, so their state follows the
        // switch.
        showItems.add(ShowItem(R.string.s_bed_time, FormatUtil.addZero(presetSleepSettingBean!!.bedHour) + " : " + FormatUtil.addZero(presetSleepSettingBean!!.bedMin), "", -1, presetSleepSettingBean!!.enable))

        showItems.add(ShowItem(R.string.s_awake_time, FormatUtil.addZero(presetSleepSettingBean!!.awakeHour) + " : " + FormatUtil.addZero(presetSleepSettingBean!!.awakeMin), "", -1, presetSleepSettingBean!!.enable))
        adapter?.addDatas(showItems)
    }

    companion object {
        /**
         * This tag is used for log output.
         */
        private var TAG = "SettingAdvancedPresetSleepUI"
    }
}
