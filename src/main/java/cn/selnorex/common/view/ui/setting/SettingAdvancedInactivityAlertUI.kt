/*
 * Edits the inactivity (sitting) reminder and sends it to the watch over Bluetooth. The alert bean
 * is loaded from the passed bundle or from stored preference values. It is shown as four recycler
 * rows (switch, interval, start, end) plus seven weekday toggle buttons, and the wheel dialogs and
 * the switch write their changes back into the same bean. updateView is the one redraw path after
 * every change, and goSave reads the bean to build the set command. init must run before initData,
 * because updateView and initPos dereference the buttons and lists that init creates.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.InActivityAlertBean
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
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.SPDefaultCommonValue

import com.xlyne.IVE.R

/**
 * Description: 设置久坐提醒界面，分成开关部分，开始时间部分，结束时间部分，间隔部分，重复部分和时分级联部分
 */
class SettingAdvancedInactivityAlertUI(context: Context) : BaseUI(context) {

    /**
     * Holds all editable values; dialogs, toggles and goSave all read or write this one instance,
     * and the code assumes it is non-null once initData has run.
     */
    private var inActivityAlertBean: InActivityAlertBean? = null
    private var showItems: MutableList<ShowItem> = mutableListOf()
    private var rv_setting: RecyclerView? = null
    private var adapter: SettingTypeRecyclerAdapter? = null
    private var ll_repeat: LinearLayout? = null
    /**
     * Filled in Monday to Sunday order; ToolUtil packs their checked states into the single cycle
     * int and unpacks them again.
     */
    private var toggleButtons: MutableList<ToggleButton>? = null
    /**
     * Interval choices as strings; initPos parses each with toInt, so every entry must be numeric.
     */
    private var trackList: List<String>? = null
    private var hourList: List<String>? = null
    private var minList: List<String>? = null
    /**
     * Single unit label shown as the right wheel of the interval dialog.
     */
    private var minStrList: MutableList<String>? = null
    /**
     * Index into trackList used as the interval wheel's starting position.
     */
    private var intervalPos = 0//记录间隔的位置,方便显示与取值
    /**
     * Time of the last "no day selected" toast, used to show it at most once per 2000 ms.
     */
    private var toastTime = 0L
    /**
     * initView creates toggleButtons, ll_repeat and the adapter, and initList fills trackList;
     * updateView and initPos would throw on the !! calls without them.
     */
    override fun init() {
        initView()
        initList()
    }


    /**
     * Local values are drawn first, and the watch is queried only when the screen was opened
     * without a bundle value.
     */
    override fun initData() {
        initDataFromSp()
        updateView(false)

        initAdapter()
        // A bundle value is user-edited state passed in, so it is not overwritten by the watch's
        // copy.
        if (bundle == null) {
            initDataFromWatch()
        }
        // Covers the enabled case; when disabled, updateView has already called initPos after
        // resetting the interval.
        initPos()
    }


    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java)
    }

    override fun goSave() {
        // Stops before any validation if the watch is not connected.
        if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) return
        // 0 means no weekday button is checked.
        val cycle = ToolUtil.getToggleButtons(toggleButtons!!)
        if (cycle == 0// 如果全部不选中
                && inActivityAlertBean?.enable!!) // 且开关打开的时候，提示显示重复没有选中
        {
            // Taps at 0 ms and 1500 ms show one toast; a further tap at 2500 ms shows another.
            if (System.currentTimeMillis() - toastTime > 2000) {
                toastTime = System.currentTimeMillis()
                ViewUtil.showToast(context, R.string.s_inactivity_alert_no_select_cycle_tip)
            }
            return
        } else if (inActivityAlertBean?.enable!!
                && (inActivityAlertBean?.startHour == inActivityAlertBean?.endHour)
                && (inActivityAlertBean?.startMin == inActivityAlertBean?.endMin)) // 开关打开且开始时间与结束时间相同时提示
        {
            // Equal start and end times are refused only while the switch is on.
            ViewUtil.showToast(context, R.string.s_start_not_same_end)
            return
        }
        // The dialog stays up until the watch answers through onBluetoothResult.
        DialogUtil.showLoadingDialog(context, true)
        val enable = inActivityAlertBean?.enable!!
        // With the switch off the bean's values are ignored, and the command carries 0 days, a
        // 15-minute interval and all times set to 0.
        val i = if (enable) 1 else 0
        val cycles = if (enable) cycle else 0
        val interval = if (enable) inActivityAlertBean?.interval!! else 15
        val startHour = if (enable) inActivityAlertBean?.startHour!! else 0
        val startMin = if (enable) inActivityAlertBean?.startMin!! else 0

        val endHour = if (enable) inActivityAlertBean?.endHour!! else 0
        val endMin = if (enable) inActivityAlertBean?.endMin!! else 0

        pvBluetoothCall.setInactivityAlert(pvBluetoothCallback, i,
                cycles, interval, startHour, startMin, endHour, endMin)
    }

    /**
     * Handles only the two inactivity commands; any other command type is ignored here.
     */
    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_INACTIVITY_ALERT) {
            LogUtil.i(TAG, "设置久坐提醒:$isSuccess")
            ViewUtil.showToastResult(context, isSuccess)
            if (isSuccess) {
                // Success leaves the screen, so the edited bean is not redrawn.
                goBack()
            } else {
                // On failure the view is redrawn and the user's values are kept.
                updateView(true)
            }
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_INACTIVITY_ALERT) {
            LogUtil.i(TAG, "获取久坐提醒:$isSuccess")
            if (isSuccess) {
                // The watch's reply is read back through pvSpCall; the GET is only sent when
                // bundle is null, so initDataFromSp takes the preference branch here.
                initDataFromSp()
                updateView(false)
                initPos()
            }
        }
    }

    override fun getID(): String {
        return ID.SETTING_INACTIVITY_ALERT
    }

    private fun initDataFromSp() {
        // The bundle must carry an InActivityAlertBean under SET_VALUE; the cast to a non-null
        // type throws for a missing or different value.
        inActivityAlertBean = if (bundle != null) {
            bundle?.getSerializable(PublicConstant.SET_VALUE) as InActivityAlertBean
        } else {
            InActivityAlertBean(pvSpCall.inactivityAlertSwitch,
                    pvSpCall.inactivityAlertInterval, pvSpCall.inactivityAlertStartHour,
                    pvSpCall.inactivityAlertStartMin, pvSpCall.inactivityAlertEndHour,
                    pvSpCall.inactivityAlertEndMin, pvSpCall.inactivityAlertCycle)
        }
    }

    /**
     * isUpdate is true when a user action caused the redraw, and false for loads from storage or
     * the watch.
     */
    private fun updateView(isUpdate: Boolean) {
        val enable = inActivityAlertBean?.enable!!
        // Turning the switch off overwrites times and interval with the defaults, so values edited
        // before switching off are lost; initPos then re-finds the default interval's index.
        if (!enable) {
            inActivityAlertBean?.let {
                it.startHour = SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_START_HOUR
                it.startMin = SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_START_MIN
                it.endHour = SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_END_HOUR
                it.endMin = SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_END_MIN
                it.interval = SPDefaultCommonValue.DEFAULT_INACTIVITY_ALERT_INTERVAL
            }
            initPos()
        }
        initShowItemList()
        // Rebuilds all four rows from the bean on every redraw.
        adapter?.addDatas(showItems)

        // When the user caused the redraw and the day buttons were shown, they are read into the
        // bean first, so the day choice is kept even though the buttons are cleared while the
        // switch is off.
        if (isUpdate && ll_repeat?.visibility == View.VISIBLE) {
            inActivityAlertBean?.cycle = ToolUtil.getToggleButtons(toggleButtons!!)
        }

        ll_repeat?.let {
            // The weekday area is hidden rather than cleared while the switch is off.
            it.visibility = if (enable) View.VISIBLE else View.GONE
        }
        // With the switch off, all buttons are unchecked on screen, but bean.cycle keeps the saved
        // days for when it is turned back on.
        val cycle = if (enable) inActivityAlertBean?.cycle!! else 0
        ToolUtil.setToggleButtons(cycle, toggleButtons!!)
    }

    private fun initAdapter() {
        adapter?.addDatas(showItems)
    }

    private fun initDataFromWatch() {
        if (!DeviceConfig.isSupportProtocolSet()
                && ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            pvBluetoothCall.getInactivityAlert(pvBluetoothCallback)
        }
    }

    /**
     * 找出当前间隔在间隔列表中的位置
     */
    private fun initPos() {
        LogUtil.i(TAG, "164--inActivityAlertBean.interval: ${inActivityAlertBean?.interval}")
        LogUtil.i(TAG, "inActivityAlertBean.interval: ${inActivityAlertBean?.interval}")
        // First match wins; if no entry equals the interval, intervalPos keeps its previous value.
        for (index in trackList!!.indices) {
            if (trackList!![index].toInt() == inActivityAlertBean?.interval) {
                intervalPos = index
                break
            }
        }
    }

    private fun initShowItemList() {
        // ToolUtil.initList returns the list that the four rows are appended to, so they are
        // rebuilt in a fixed order.
        showItems = ToolUtil.initList(showItems)
        val enable = inActivityAlertBean?.enable!!
        // Toggle state for the switch row: 0 when on, 1 when off.
        showItems.add(ShowItem(R.string.s_inactivity_alert, if (enable) 0 else 1))
        LogUtil.i(TAG, "176---inActivityAlertBean.interval: ${inActivityAlertBean?.interval}")
        // The last argument passes the switch state to the interval, start and end rows.
        showItems.add(ShowItem(R.string.s_after, "${inActivityAlertBean?.interval}",
                context.getString(R.string.s_min_lower), -1, enable))
        // Start and end rows show hour and minute joined by " : ".
        showItems.add(ShowItem(R.string.s_start,
                "${FormatUtil.addZero(inActivityAlertBean?.startHour!!)}" + " : ${FormatUtil.addZero(inActivityAlertBean?.startMin!!)}", "",
                -1, enable))
        showItems.add(ShowItem(R.string.s_end,
                "${FormatUtil.addZero(inActivityAlertBean?.endHour!!)}" + " : ${FormatUtil.addZero(inActivityAlertBean?.endMin!!)}", "",
                -1, enable))

    }

    private fun initView() {
        val view = View.inflate(context, R.layout.ui_setting_advanced_setting_inactivity, null)
        middle = view as ViewGroup

        // middle must be assigned before the recycler and weekday views are looked up inside it.
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
        ll_repeat = middle?.findViewById(R.id.ll_setting_advanced_inactivity_alert_repeat)

        adapter = SettingTypeRecyclerAdapter()
        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {

            override fun onItemClick(v: View, position: Int) {
                // Positions follow showItems order: 0 is the switch, which is handled by
                // onToggleClick, 1 the interval, 2 start and 3 end.
                when (position) {
                    0 -> {
                    }
                    1 -> {
                        showInterval()
                    }
                    else -> {
                        showTimeDialog(position == 2)
                    }
                }
            }

            override fun onToggleClick(v: View, position: Int) {
                // The flip happens before the redraw so updateView sees the new state, and
                // isUpdate true saves the current day choice first.
                inActivityAlertBean?.let { it.enable = !it.enable!! }
                updateView(true)
            }
        })

        rv_setting?.adapter = adapter

        if (toggleButtons == null || toggleButtons?.size == 0) {
            toggleButtons = ArrayList()
        }
        val arrayOf = arrayOf(
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_monday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_tuesday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_wednesday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_thursday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_friday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_saturday)!!,
                middle?.findViewById<ToggleButton>(R.id.tb_reminder_add_chg_sunday)!!)
        toggleButtons?.addAll(arrayOf.toList())
        // The buttons are styled through DiffUIFromCustomTypeUtil after they are added to the
        // list.
        DiffUIFromCustomTypeUtil.updateReminderToggleBG(*arrayOf)
        val textViews = arrayOf((findViewById(R.id.tv_text_repeat) as TextView?)!!)
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context, *textViews)
    }

    private fun initList() {
        trackList = ToolUtil.returnSettingAdvancedTrackList()
        hourList = ToolUtil.returnHourList(true)
        minList = ToolUtil.returnMinuteList()
        // The unit label is added only once, even if initList runs again.
        if (minStrList == null || minStrList?.size == 0) {
            minStrList = ArrayList()
            minStrList?.add(context.resources.getString(R.string.s_min_lower))
        }
    }

    private fun showInterval() {
        // Left wheel lists trackList starting at intervalPos, and the right wheel shows only the
        // unit label.
        DialogUtil.showWheelCustomDialog(context as Activity,
                trackList, intervalPos, null, 0, minStrList, 0,
                object : WheelCustomDialog.OnWheelDialogStatusClickListener {
                    // Starts at the current interval, so OK without scrolling keeps it unchanged.
                    var tempInterval = inActivityAlertBean?.interval
                    override fun onOkWheelStatusClick() {
                        // The bean changes only on OK; scrolling and cancelling leave it as it
                        // was.
                        inActivityAlertBean?.let { it.interval = tempInterval!! }

                        updateView(true)
                    }

                    override fun endSelect(v: View, id: Int, text: String) {
                        val tag = v.tag
                        if (tag as Int == WheelLinearLayout.LEFT_TAG) {
                            tempInterval = text.toInt()
                            // Maps the chosen minutes to an index in steps of 15: 15 gives 0, 30
                            // gives 1, 45 gives 2.
                            intervalPos = tempInterval!! / 15 - 1
                        }
                    }
                })
    }

    private fun showTimeDialog(isStart: Boolean) {
        // The hour and minute values are passed directly as the wheels' starting indexes, so
        // hourList and minList must begin at 0.
        DialogUtil.showWheelCustomDialog(context as Activity, hourList,
                if (isStart) inActivityAlertBean?.startHour!! else inActivityAlertBean?.endHour!!,
                null, 0, minList,
                if (isStart) inActivityAlertBean?.startMin!! else inActivityAlertBean?.endMin!!,
                object : WheelCustomDialog.OnWheelDialogStatusClickListener {
                    // All four values are copied, so OK can write both pairs back; the pair not
                    // being edited keeps its own value.
                    var tempStartHour = inActivityAlertBean?.startHour!!
                    var tempStartMin = inActivityAlertBean?.startMin!!
                    var tempEndHour = inActivityAlertBean?.endHour!!
                    var tempEndMin = inActivityAlertBean?.endMin!!
                    override fun onOkWheelStatusClick() {
                        // Start and end are written together, and the one pair changed by the
                        // wheels depends on isStart.
                        inActivityAlertBean?.let {
                            it.startHour = tempStartHour
                            it.startMin = tempStartMin
                        }
                        inActivityAlertBean?.let {
                            it.endHour = tempEndHour
                            it.endMin = tempEndMin
                        }

                        updateView(true)

                    }

                    // The left wheel carries hours and the right wheel minutes; text is parsed as
                    // an int.
                    override fun endSelect(v: View, id: Int, text: String) {
                        val tag = v.tag as Int
                        if (tag == WheelLinearLayout.LEFT_TAG) {
                            if (isStart) {
                                tempStartHour = text.toInt()
                            } else {
                                tempEndHour = text.toInt()
                            }
                        } else if (tag == WheelLinearLayout.RIGHT_TAG) {
                            if (isStart) {
                                tempStartMin = text.toInt()
                            } else {
                                tempEndMin = text.toInt()
                            }
                        }
                    }
                })
    }

    /**
     * Log tag used with LogUtil across this screen.
     */
    companion object {
        private var TAG = "SettingAdvancedInactivityAlertUI"
    }
}
