/*
 * Edits a reminder setting that has an on/off switch, a set of weekdays, an interval, a start and
 * end time, and a step count. The values are read from pvSpCall, sent to a connected device
 * through pvBluetoothCall, and written back to pvSpCall once the device reports success.
 * initViewValue turns stored values into wheel indexes, setTextViewValue renders those indexes as
 * text, and goSave turns them back into hours, minutes, steps and a weekday byte. Each setting
 * keeps two indexes: a live one that the wheel listeners update while the picker is open, and a
 * Cache one that only the ok button commits and that rendering, saving and persisting read.
 * CURRENT_TYP records which row opened the shared picker, so the listeners and ok know which pair
 * to update.
 */
package cn.selnorex.common.view.ui.threeplus.ui.settingcomm

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI
import cn.selnorex.presenter.interfaces.PVBluetoothCallback

import com.xlyne.IVE.R

/**
 * Screen registered under ID.SETTINGCOMMINACTIVITYUI. init builds the views and initData fills
 * them and asks the device for its setting. goSave, goBack, onClick and onBluetoothResult are the
 * BaseUI overrides through which saving, leaving, clicks and device replies arrive.
 */
class SettingCommInactivityUI(context: Context) : BaseUI(context) {
    companion object {
        /**
         * Used as the tag for every LogUtil.e call in this class.
         */
        val TAG = "久坐提醒"
    }

    /**
     * Holds the setting rows below the switch; it is visible only while the switch is checked.
     */
    var content_view: LinearLayout? = null
    /**
     * Shared first wheel: it shows hours for start and end, or the interval or step list,
     * depending on CURRENT_TYP.
     */
    var left_data_view: ProfileWheelView? = null
    var activity_end_tv_am_pm: TextView? = null
    var activity_start_tv_am_pm: TextView? = null
    /**
     * Container for the three wheels plus ok and cancel. Its visibility decides whether goBack
     * leaves the screen or only closes the picker.
     */
    var select_view_content: RelativeLayout? = null
    var activity_tb_sun: ToggleButton? = null
    var activity_tb_mon: ToggleButton? = null
    var activity_tb_tue: ToggleButton? = null
    var activity_tb_wed: ToggleButton? = null
    var activity_tb_thu: ToggleButton? = null
    var activity_tb_fri: ToggleButton? = null
    var activity_tb_sat: ToggleButton? = null
    var activity_switch: CheckBox? = null
    var ll_alert_interval: LinearLayout? = null
    var activity_tv_interval: TextView? = null
    var ll_alert_start: LinearLayout? = null
    var activity_tv_start: TextView? = null
    var ll_alert_end: LinearLayout? = null
    var activity_tv_end: TextView? = null
    var ll_alert_steps: LinearLayout? = null
    var activity_tv_step: TextView? = null

    /**
     * Minute wheel, used only for start and end.
     */
    var middle_data_view: ProfileWheelView? = null
    /**
     * AM/PM wheel, hidden in 24-hour format.
     */
    var right_data_view: ProfileWheelView? = null
    var ok: TextView? = null
    var cancel: TextView? = null
    val CURRENT_TYPE_INTERVAL = 1
    val CURRENT_TYPE_START = 2
    val CURRENT_TYPE_END = 3
    val CURRENT_TYPE_STEP = 4  //1,2,3,4 分别对应间隔，开始时间，结束时间，步数
    /**
     * -1 matches no branch, so wheel callbacks and ok change nothing until a row has been clicked.
     */
    var CURRENT_TYP = -1

    /**
     * Live index set by leftListener; it is copied to intervalPositionCache only when ok is
     * pressed.
     */
    var intervalPosition = 0//间隔

    /**
     * Committed index. It also indexes intervalRealDataList in goSave, so both interval lists must
     * have the same order and length.
     */
    var intervalPositionCache = 0//间隔

    var startHourPosition = 0//开始时间
    var startMinutePosition = 0//开始分钟
    /**
     * Index into ampmDataList. initViewValue uses 0 for morning and 1 for afternoon;
     * setTextViewValue picks the label by comparing the entry with s_am.
     */
    var startamPmPosition = 0

    var startHourPositionCache = 0//开始时间
    var startMinutePositionCache = 0//开始分钟
    var startamPmPositionCache = 0


    var endHourPosition = 0//结束时间
    var endMinutePosition = 0//结束分钟
    var endamPmPosition = 0

    var endHourPositionCache = 0//结束时间
    var endMinutePositionCache = 0//结束分钟
    var endamPmPositionCache = 0

    var stepPosition = 0//步数
    var stepPositionCache = 0//步数

    /**
     * Numeric entries parallel to intervalDataList. goSave parses them and treats the result as
     * minutes in its span check.
     */
    var intervalRealDataList = ArrayList<String>()
    var intervalDataList = ArrayList<String>()// 时间间隔数据源
    var hourDataList = ArrayList<String>()// 小时数据源
    var minuteDataList = ArrayList<String>()// 分钟数据源
    var ampmDataList = ArrayList<String>()// 上午下午数据源
    var stepDataList = ArrayList<String>()// 步数数据源

    /**
     * Weekday toggles in the order Sunday, Saturday, Friday, down to Monday. initViewValue indexes
     * it against weekList and goSave passes it to DataHelp.getWeekDataString, so this order must
     * match what DataHelp uses in both directions.
     */
    var tgList = ArrayList<ToggleButton>()// tb集合

    override fun init() {
        val view = View.inflate(context, R.layout.setting_comm_inactivity_ui, null)
        // Every view below is looked up through middle after setMiddle receives the inflated
        // layout, so those lookups must stay after this call.
        setMiddle(view as ViewGroup)
        content_view = middle?.findViewById<LinearLayout>(R.id.content_view)
        left_data_view = middle?.findViewById<ProfileWheelView>(R.id.left_data_view)
        activity_end_tv_am_pm = middle?.findViewById<TextView>(R.id.activity_end_tv_am_pm)
        activity_start_tv_am_pm = middle?.findViewById<TextView>(R.id.activity_start_tv_am_pm)
        select_view_content = middle?.findViewById<RelativeLayout>(R.id.select_view_content)
        activity_tb_sun = middle?.findViewById<ToggleButton>(R.id.activity_tb_sun)
        activity_tb_mon = middle?.findViewById<ToggleButton>(R.id.activity_tb_mon)
        activity_tb_tue = middle?.findViewById<ToggleButton>(R.id.activity_tb_tue)
        activity_tb_wed = middle?.findViewById<ToggleButton>(R.id.activity_tb_wed)
        activity_tb_thu = middle?.findViewById<ToggleButton>(R.id.activity_tb_thu)
        activity_tb_fri = middle?.findViewById<ToggleButton>(R.id.activity_tb_fri)
        activity_tb_sat = middle?.findViewById<ToggleButton>(R.id.activity_tb_sat)
        activity_switch = middle?.findViewById<CheckBox>(R.id.activity_switch)
        ll_alert_interval = middle?.findViewById<LinearLayout>(R.id.ll_alert_interval)
        activity_tv_interval = middle?.findViewById<TextView>(R.id.activity_interval)
        ll_alert_start = middle?.findViewById<LinearLayout>(R.id.ll_alert_start)
        activity_tv_start = middle?.findViewById<TextView>(R.id.activity_start)
        ll_alert_end = middle?.findViewById<LinearLayout>(R.id.ll_alert_end)
        activity_tv_end = middle?.findViewById<TextView>(R.id.activity_end)
        ll_alert_steps = middle?.findViewById<LinearLayout>(R.id.ll_alert_steps)
        activity_tv_step = middle?.findViewById<TextView>(R.id.activity_step)
        middle_data_view = middle?.findViewById<ProfileWheelView>(R.id.middle_data_view)
        right_data_view = middle?.findViewById<ProfileWheelView>(R.id.right_data_view)
        ok = middle?.findViewById<TextView>(R.id.ok)
        cancel = middle?.findViewById<TextView>(R.id.cancel)
        // Registers the switch, rows, ok, cancel and all seven toggles; onClick dispatches them by
        // view id.
        setOnClickListener(activity_switch, ll_alert_interval, ll_alert_start, ll_alert_end, ll_alert_steps, ok, cancel,
                activity_tb_sun, activity_tb_mon, activity_tb_tue, activity_tb_wed, activity_tb_thu, activity_tb_fri,
                activity_tb_sat)
    }

    override fun initData() {
        // Stored values are loaded first, so the screen shows them even when a check below returns
        // early with a toast.
        initViewValue()
        if (!ToolUtil.checkBluetoothState(context)) {
            ToastUtil.showToast(context as Activity, R.string.need_open_bluetooth_tip)
            return
        }

        if (!pvBluetoothCall.isConnect()) {
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
            return
        }
        // The reply comes back in onBluetoothResult as GET_INACTIVITY_ALERT, which runs
        // initViewValue again and re-reads pvSpCall.
        pvBluetoothCall.getInactivityAlert(pvBluetoothCallback)
    }

    private fun initViewValue() {
        // Cleared because this method runs again on every GET reply. Without the clear, the list
        // would grow past seven toggles and the whole list would be passed to getWeekDataString.
        tgList.clear()
        tgList.add(activity_tb_sun!!)
        tgList.add(activity_tb_sat!!)
        tgList.add(activity_tb_fri!!)
        tgList.add(activity_tb_thu!!)
        tgList.add(activity_tb_wed!!)
        tgList.add(activity_tb_tue!!)
        tgList.add(activity_tb_mon!!)
        left_data_view?.setOnItemSelectedListener(leftListener)
        middle_data_view?.setOnItemSelectedListener(middleListener)
        right_data_view?.setOnItemSelectedListener(rightListener)
        //开关
        val switchOn = pvSpCall.getInactivityAlertSwitch()
        if (switchOn == true) {
            content_view?.visibility = View.VISIBLE
        } else {
            content_view?.visibility = View.GONE
            val startH = pvSpCall.getInactivityAlertStartHour()
            val endH = pvSpCall.getInactivityAlertEndHour()
            // Both stored hours at 0 is treated as unset, and 9:00 to 18:00 is written instead.
            // This only happens while the switch is off.
            if (startH == 0 && endH == 0) {
                pvSpCall.setInactivityAlertStartHour(9)
                pvSpCall.setInactivityAlertStartMin(0)
                pvSpCall.setInactivityAlertEndHour(18)
                pvSpCall.setInactivityAlertEndMin(0)
            }
        }
        val interval = pvSpCall.getInactivityAlertInterval()
        // Hours are shifted down by one and most of the branches below work on the shifted value.
        // A stored 0 becomes -1 and is handled separately.
        val startHour = pvSpCall.getInactivityAlertStartHour() - 1
        val startMinu = pvSpCall.getInactivityAlertStartMin()
        val endHour = pvSpCall.getInactivityAlertEndHour() - 1
        var endMinu = pvSpCall.getInactivityAlertEndMin()
        // The stored minute is used directly as an index into minuteDataList, so it is capped at
        // the last minute.
        if (endMinu > 59) {
            endMinu = 59
        }
        val steps = pvSpCall.getInactivitySteps()
        val weekData = pvSpCall.getInactivityAlertCycle()
        val weekString = DataHelp.getWeekString(weekData)
        val weekList = DataHelp.getValueFromWeekString(weekString)
        // weekList must have at least seven entries; entry i sets tgList[i] in the order given
        // above.
        for (i in 0..6) {
            tgList[i].isChecked = weekList[i]
        }
        LogUtil.e(TAG, "weekString = " + weekString)
        LogUtil.e(TAG, "开关：" + switchOn
                + ",时间间隔：" + interval
                + ",开始时间：" + (startHour + 1) + ":" + startMinu
                + ",结束时间：" + (endHour + 1) + ":" + endMinu
                + ",步数：" + steps
                + ",周期：" + weekData)

        activity_switch?.isChecked = switchOn
        intervalRealDataList = DataHelp.getInactivityRealInterval()
        intervalDataList = DataHelp.getInactivityInterval()

        // 30 gives 30/15 - 1 = 1 and 60 gives 3. 5 gives -1 and is fixed just below; any other
        // value under 15 stays -1 until setTextViewValue clamps the cache to 0.
        intervalPosition = interval / 15 - 1  //条目从15分钟对应第0个条目
        intervalPositionCache = intervalPosition
        if (interval == 5) {      // 写死判断，5分钟的对应第0个条目
            intervalPosition = 0
            intervalPositionCache = 0
        }

        startMinutePosition = startMinu
        startMinutePositionCache = startMinu
        //判断用户的娇式
        if (pvSpCall?.getTimeFormat() == 1) {
            right_data_view?.visibility = View.GONE   //隐藏上下午
            startHourPosition = if (startHour + 1 == 24) 12 else startHour + 1
            startHourPositionCache = if (startHour + 1 == 24) 12 else startHour + 1
            endHourPosition = if (endHour + 1 == 24) 12 else endHour + 1
            endHourPositionCache = if (endHour + 1 == 24) 12 else endHour + 1

        } else {
            right_data_view?.visibility = View.VISIBLE   //显示上下午
            var isStartPm = false  //开始时间是下午
            var isEndPm = false    //结束时间是下午

            var startHourShow = -1
            var endHourShow = -1
            // Stored 0 gives -1, which is shown as 23 so it passes the PM test and reaches PM
            // index 11. The midnight check further down then forces it back to AM, so midnight
            // appears as the twelfth entry with AM.
            if (startHour == -1) {
                startHourShow = 23
            } else {
                startHourShow = startHour
            }

            if (endHour == -1) {
                endHourShow = 23
            } else {
                endHourShow = endHour
            }

            //开始时间
            if (startHourShow == 11) {
                startHourShow = 12
            }

            if (startHourShow >= 12) {
                isStartPm = true
            }

            if (isStartPm) {
                startamPmPosition = 1
                startamPmPositionCache = 1
                // Worked numbers: stored 18 gives 17, which gives PM position 5. Stored 12 gives
                // 11, then 12, which gives PM position 11; stored 13 gives 12, PM position 0.
                // Stored 9 gives AM position 8.
                startHourPosition = if (startHour == 11) 11 else startHourShow - 12
                startHourPositionCache = if (startHour == 11) 11 else startHourShow - 12
            } else {
                startHourPosition = startHourShow
                startHourPositionCache = startHourShow
                startamPmPosition = 0
                startamPmPositionCache = 0
            }
            //结束时间
            if (endHourShow == 11) {
                endHourShow = 12
            }

            if (endHourShow >= 12) {
                isEndPm = true
            }
            if (isEndPm) {
                endHourPosition = if (endHour == 11) 11 else endHourShow - 12
                endHourPositionCache = if (endHour == 11) 11 else endHourShow - 12
                endamPmPosition = 1
                endamPmPositionCache = 1
            } else {
                endHourPosition = endHourShow
                endHourPositionCache = endHourShow
                endamPmPosition = 0
                endamPmPositionCache = 0
            }
            // 小时为0时显示为上午
            if (startHour == -1) {
                startamPmPosition = 0
                startamPmPositionCache = 0
            }
            if (endHour == -1) {
                endamPmPosition = 0
                endamPmPositionCache = 0
            }
        }
        // Sets both minutes after the format branches. Each minute is its own index, e.g. minute
        // 30 gives index 30.
        startMinutePosition = startMinu
        startMinutePositionCache = startMinu
        endMinutePosition = endMinu
        endMinutePositionCache = endMinu

        // The lists are rebuilt on every call. setTextViewValue at the end indexes them with the
        // positions computed above, so they must be filled before that call.
        ampmDataList = DataHelp.getAMPMList(getContext())
        minuteDataList = DataHelp.getMinuteList()
        //根据app时间格式设置获取
        hourDataList = DataHelp.getHoursList(pvSpCall?.getTimeFormat()!!)

        stepDataList = DataHelp.getInactivitySteps()

        // 500 steps gives 500/50 - 1 = 9. Any count under 50 gives a negative value, which is
        // clamped to 0.
        stepPosition = (steps / 50) - 1
        if (stepPosition < 0) {
            stepPosition = 0
        }
        // The cache is computed separately with the same clamp, so it starts equal to the live
        // index.
        stepPositionCache = (steps / 50) - 1
        if (stepPositionCache < 0) {
            stepPositionCache = 0
        }

        setTextViewValue()
    }

    /**
     * Resolves a resource through context. It is used to compare ampmDataList entries with s_am
     * and s_pm, so getAMPMList must return those same strings for the labels and the +12 in goSave
     * to work.
     */
    fun getString(id: Int): String {
        return  context.getString(id)
    }

    /**
     * Renders only the Cache indexes, so a wheel that was scrolled and then cancelled leaves the
     * texts unchanged. Each cache is clamped to 0 first, which also changes the value goSave reads
     * later.
     */
    private fun setTextViewValue() {
        if (intervalPositionCache < 0) {
            intervalPositionCache = 0
        }
        activity_tv_interval?.setText(intervalDataList[intervalPositionCache])// 间隔
        //开始时间
        if (startamPmPositionCache < 0) {
            startamPmPositionCache = 0
        }
        val startTime = ampmDataList[startamPmPositionCache]//上午下午
        if (startHourPositionCache < 0) {
            startHourPositionCache = 0
        }
        val sHour = hourDataList[startHourPositionCache]
        // Hour entries must parse as integers or parseInt throws. Single digits get a leading
        // zero, e.g. hour 9 is shown as 09 followed by the minute entry.
        var startHour = Integer.parseInt(sHour)
        // Only s_am is tested, so any other entry shows the s_pm label.
        if (startTime == getString(R.string.s_am)) {
            activity_start_tv_am_pm?.setText(getString(R.string.s_am))
        } else {
            activity_start_tv_am_pm?.setText(getString(R.string.s_pm))
        }
        if (startMinutePositionCache < 0) {
            startMinutePositionCache = 0
        }
        if (startHour < 10) {
            activity_tv_start?.setText("0" + startHour + ":" + minuteDataList[startMinutePositionCache])// 开始时间
        } else {
            activity_tv_start?.setText(startHour.toString() + ":" + minuteDataList[startMinutePositionCache])// 开始时间
        }

        //结束时间
        if (endamPmPositionCache < 0) {
            endamPmPositionCache = 0
        }
        if (endamPmPositionCache < 0) {
            endamPmPositionCache = 0
        }
        val endTime = ampmDataList[endamPmPositionCache]//上午下午
        if (endHourPositionCache < 0) {
            endHourPositionCache = 0
        }
        val eHour = hourDataList[endHourPositionCache]
        var endHour = Integer.parseInt(eHour)
        if (endTime == getString(R.string.s_am)) {
            activity_end_tv_am_pm?.setText(getString(R.string.s_am))
        } else {
            activity_end_tv_am_pm?.setText(getString(R.string.s_pm))
        }
        //判断用户的娇式
        if (pvSpCall?.getTimeFormat() == 1) {
            activity_end_tv_am_pm?.setText("")
            activity_start_tv_am_pm?.setText("")

        }

        if (endMinutePositionCache < 0) {
            endMinutePositionCache = 0
        }
        if (endHour < 10) {
            activity_tv_end?.setText("0" + endHour + ":" + minuteDataList[endMinutePositionCache])// 结束时间
        } else {
            activity_tv_end?.setText(endHour.toString() + ":" + minuteDataList[endMinutePositionCache])// 结束时间
        }

        if (stepPositionCache < 0) {
            stepPositionCache = 0
        }
        // Shows the display entry for the committed step index.
        activity_tv_step?.setText(stepDataList[stepPositionCache])// 步数
    }

    /**
     * 设置
     */
    override fun goSave() {
        // Closes an open picker, but its live positions are not committed; only the Cache indexes
        // are sent.
        if (select_view_content?.visibility == View.VISIBLE) {
            select_view_content?.visibility = View.GONE
        }

        if (!ToolUtil.checkBluetoothState(context)) {       //蓝牙开关判断
            ToastUtil.showToast(context as Activity, R.string.s_enable_bluetooth_tip_1)
            return
        }
        if (!pvBluetoothCall.isConnect()) {                 //蓝牙连接判断
            ToastUtil.showToast(context as Activity, R.string.device_is_disconnected)
            return
        }
        if (stepPositionCache < 0) {
            stepPositionCache = 0
        }



        val switchValue = activity_switch?.isChecked//开关

        // Uses the numeric entry at the same index as the displayed one; the span check below
        // compares it with minutes.
        val intervalRealDataString = intervalRealDataList[intervalPositionCache]//时间间隔
        val interval = Integer.parseInt(intervalRealDataString)

        var startHour: Int
        var endHour: Int

        //根据app时间格式设置获取
        if (pvSpCall?.getTimeFormat() == 1) {
            //24小时计时法
            startHour = Integer.parseInt(hourDataList[startHourPositionCache])
            endHour = Integer.parseInt(hourDataList[endHourPositionCache])
        } else {
            //12小时
            val startData = ampmDataList[startamPmPositionCache]//上午下午
            // 12-hour conversion: add 12 for PM, then map 12 to 0 and 24 to 12. So 12 AM becomes
            // 12 then 0, 12 PM becomes 24 then 12, 5 PM becomes 17, and 9 AM stays 9.
            startHour = Integer.parseInt(hourDataList[startHourPositionCache])
            if (startData == getString(R.string.s_pm)) {
                startHour += 12
            }
            val endData = ampmDataList[endamPmPositionCache]//上午下午
            endHour = Integer.parseInt(hourDataList[endHourPositionCache])
            if (endData == getString(R.string.s_pm)) {
                endHour += 12
            }

            if (startHour == 12) {
                startHour = 0
            }
            if (endHour == 12) {
                endHour = 0
            }
            if (startHour == 24) {
                startHour = 12
            }
            if (endHour == 24) {
                endHour = 12
            }
        }


        val startMinute = Integer.parseInt(minuteDataList[startMinutePositionCache])
        LogUtil.e(TAG, "开关：" + switchValue
                + ",间隔：" + interval
                + ",startHour=" + startHour + ":" + startMinute)


        val endMinute = Integer.parseInt(minuteDataList[endMinutePositionCache])
        val realStep = stepDataList[stepPositionCache]  //步数
        // The step entry must be numeric; it is sent as a count, e.g. entry 500 sends 500.
        val stepValue = Integer.parseInt(realStep)
        LogUtil.e(TAG, "endHour：" + endHour + ",endMinute:" + endMinute + ",stepValue = " + stepValue)

        // A seven-character bit string built from tgList in its order. All zeros means no weekday
        // was chosen, and the save stops with a toast.
        val weekDataString = DataHelp.getWeekDataString(tgList)
        if (weekDataString == "0000000") {
            ToastUtil.showToast(context as Activity, R.string.select_day_reminder_tip)
            return
        }
        // Only the first byte of the conversion is sent, and the same byte is persisted after a
        // successful reply.
        val weekDataTotal = DataHelp.binaryStr2Bytes(weekDataString)[0]
        LogUtil.e(TAG, "周期 = " + weekDataTotal)


        val switchOn = if (switchValue == true) 1 else 0


        // Both ends are converted to minutes after midnight, e.g. 9:30 gives 570.
        val startHourMinute: Int = startHour * 60 + startMinute
        var endHourMinute: Int = endHour * 60 + endMinute
        // A start later than the end means the window crosses midnight. For 22:00 to 06:00, the
        // end becomes 360 + 1440 = 1800 and the span is 480 minutes.
        if (startHourMinute > endHourMinute) {
            endHourMinute = endHourMinute + 24 * 60
            val spaceTime = endHourMinute - startHourMinute
            if (spaceTime < interval) {
                ToastUtil.showToast(R.string.reminder_time_star_end_tip)
                return
            }
        } else {
            // For 9:00 to 9:30 with a 60-minute interval, the span is 30 and the save is refused.
            // Equal start and end give 0, which fails for any positive interval.
            val spaceTime = endHourMinute - startHourMinute
            if (spaceTime < interval) {
                ToastUtil.showToast(R.string.reminder_time_star_end_tip)
                return
            }
        }

        // Arguments are positional and the step value comes before endMinute, so their order must
        // follow setInactivityAlert's parameter list. Preferences are not written here, only after
        // a successful reply.
        pvBluetoothCall?.setInactivityAlert(pvBluetoothCallback, switchOn, weekDataTotal, interval, startHour, startMinute, endHour, stepValue, endMinute)
        // onBluetoothResult closes this dialog; it closes it for every command type.
        DialogUtil.showProgressDialog(context, context.getString(R.string.s_data_sync), false, false)
    }

    /**
     * Handles both the read requested by initData and the write sent by goSave.
     */
    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_INACTIVITY_ALERT -> {
                // Rebuilds the screen from pvSpCall; nothing is taken from the reply itself.
                initViewValue()
            }
            PVBluetoothCallback.BluetoothCommandType.SET_INACTIVITY_ALERT -> {
                if (isSuccess) {
                    LogUtil.e(TAG, "久坐提醒设置成功")
                    // The saved values are recomputed from the Cache indexes rather than captured
                    // when goSave sent them, so they match what was sent only while those indexes
                    // are unchanged.
                    val switchValue = activity_switch?.isChecked//开关

                    val intervalRealDataString = intervalRealDataList[intervalPositionCache]//时间间隔
                    val interval = Integer.parseInt(intervalRealDataString)

                    var startHour: Int
                    var endHour: Int
                    if (pvSpCall?.getTimeFormat() == 1) {
                        //24小时计时法
                        startHour = Integer.parseInt(hourDataList[startHourPositionCache])
                        endHour = Integer.parseInt(hourDataList[endHourPositionCache])
                    } else {
                        val startData = ampmDataList[startamPmPositionCache]//上午下午
                        startHour = Integer.parseInt(hourDataList[startHourPositionCache])
                        if (startData == getString(R.string.s_pm)) {
                            startHour += 12
                        }
                        // Same hour mapping as goSave, applied hour by hour; the results are the
                        // same, e.g. 12 AM gives 0 and 12 PM gives 12.
                        if (startHour == 12) {
                            startHour = 0
                        }
                        if (startHour == 24) startHour = 12
                        val endData = ampmDataList[endamPmPositionCache]//上午下午
                        endHour = Integer.parseInt(hourDataList[endHourPositionCache])
                        if (endData == getString(R.string.s_pm)) {
                            endHour += 12
                        }
                        if (endHour == 12) {
                            endHour = 0
                        }
                        if (endHour == 24) endHour = 12
                    }
                    val startMinute = Integer.parseInt(minuteDataList[startMinutePositionCache])
                    val endMinute = Integer.parseInt(minuteDataList[endMinutePositionCache])
                    val realStep = stepDataList[stepPositionCache]  //步数
                    val stepValue = Integer.parseInt(realStep)
                    val weekDataString = DataHelp.getWeekDataString(tgList)
                    val weekDataTotal = DataHelp.binaryStr2Bytes(weekDataString)[0]
                    pvSpCall?.setInactivityAlertSwitch(switchValue!!)
                    pvSpCall.setInactivityAlertInterval(interval)
                    // Hours are stored as 24-hour values here; initViewValue later reads them back
                    // and shifts them down by one.
                    pvSpCall.setInactivityAlertStartHour(startHour)
                    pvSpCall.setInactivityAlertStartMin(startMinute)
                    pvSpCall.setInactivityAlertEndHour(endHour)
                    pvSpCall.setInactivityAlertEndMin(endMinute)
                    pvSpCall.setInactivitySteps(stepValue)
                    pvSpCall.setInactivityAlertCycle(weekDataTotal.toInt())

                    ToastUtil.showToast(context as Activity, R.string.s_successful)
                } else {
                    // On failure nothing is persisted, and the screen keeps the edited values.
                    LogUtil.e(TAG, "久坐提醒设置失败")
                }

            }
            else -> {}
        }
    }

    override fun onClick(v: View) {
        // The weekday branches do nothing because each ToggleButton flips its own checked state,
        // and goSave reads those states through tgList.
        when (v.id) {
            R.id.activity_tb_sun -> {
            }
            R.id.activity_tb_sat -> {
            }
            R.id.activity_tb_mon -> {
            }
            R.id.activity_tb_tue -> {
            }
            R.id.activity_tb_wed -> {
            }
            R.id.activity_tb_thu -> {
            }
            R.id.activity_tb_fri -> {
            }
            R.id.activity_switch -> {
                // Unchecking hides the rows and any open picker. The switch state is only sent and
                // stored through goSave.
                if (activity_switch?.isChecked == true) {
                    content_view?.visibility = View.VISIBLE
                } else {
                    content_view?.visibility = View.GONE
                    select_view_content?.visibility = View.GONE
                }
            }
            R.id.ll_alert_interval -> {
                // Records which setting the shared wheels edit before setSelectViewState loads
                // them.
                CURRENT_TYP = CURRENT_TYPE_INTERVAL
                setSelectViewState(CURRENT_TYP)
            }

            R.id.ll_alert_start -> {
                CURRENT_TYP = CURRENT_TYPE_START
                setSelectViewState(CURRENT_TYP)
            }

            R.id.ll_alert_end -> {
                CURRENT_TYP = CURRENT_TYPE_END
                setSelectViewState(CURRENT_TYP)
            }
            R.id.ll_alert_steps -> {
                CURRENT_TYP = CURRENT_TYPE_STEP
                setSelectViewState(CURRENT_TYP)
            }
            R.id.cancel -> {
                // Live positions keep whatever was scrolled. Reopening the picker loads the Cache
                // index into the wheel again.
                select_view_content?.visibility = View.GONE
            }
            R.id.ok -> {
                select_view_content?.visibility = View.GONE
                // Commits only the pair for the row that opened the picker. For start and end, the
                // hour, minute and AM/PM indexes are copied together.
                if (CURRENT_TYP == CURRENT_TYPE_INTERVAL) {
                    intervalPositionCache = intervalPosition
                } else if (CURRENT_TYP == CURRENT_TYPE_START) {
                    startHourPositionCache = startHourPosition
                    startMinutePositionCache = startMinutePosition
                    startamPmPositionCache = startamPmPosition
                } else if (CURRENT_TYP == CURRENT_TYPE_END) {
                    endHourPositionCache = endHourPosition
                    endMinutePositionCache = endMinutePosition
                    endamPmPositionCache = endamPmPosition
                } else if (CURRENT_TYP == CURRENT_TYPE_STEP) {
                    stepPositionCache = stepPosition
                }

                // Redraws the row texts from the newly committed indexes.
                setTextViewValue()
            }
        }

    }


    /**
     * Toggles the picker, so clicking a row while it is open closes it. The wheels are still
     * reloaded below for the given type.
     */
    fun setSelectViewState(type: Int) {
        if (select_view_content?.visibility != View.GONE) {
            select_view_content?.visibility = View.GONE
        } else {
            select_view_content?.visibility = View.VISIBLE
        }
        if (type == CURRENT_TYPE_INTERVAL) {   //间隔
            middle_data_view?.visibility = View.GONE
            right_data_view?.visibility = View.GONE
            // Interval and steps use only the left wheel; the other two are hidden.
            left_data_view?.setData(intervalDataList, intervalPositionCache, true, true, 6)
        } else if (type == CURRENT_TYPE_START) {  //开始时间
            middle_data_view?.visibility = View.VISIBLE


            //判断用户的娇式
            if (pvSpCall?.getTimeFormat() == 1) {
                right_data_view?.visibility = View.GONE   //隐藏上下午
            } else {
                right_data_view?.visibility = View.VISIBLE   //显示上下午
            }
            left_data_view?.setData(hourDataList, startHourPositionCache, true, true, 6)
            middle_data_view?.setData(minuteDataList, startMinutePositionCache, true, true, 6)
            // The AM/PM wheel is filled even in 24-hour format, where it stays hidden.
            right_data_view?.setData(ampmDataList, startamPmPositionCache,  false,false,2)

        } else if (type == CURRENT_TYPE_END) {  //结束时间
            middle_data_view?.visibility = View.VISIBLE

            //判断用户的娇式
            if (pvSpCall?.getTimeFormat() == 1) {
                right_data_view?.visibility = View.GONE   //隐藏上下午
            } else {
                right_data_view?.visibility = View.VISIBLE   //显示上下午
            }
            left_data_view?.setData(hourDataList, endHourPositionCache, true, true, 6)
            middle_data_view?.setData(minuteDataList, endMinutePositionCache, true, true, 6)
            right_data_view?.setData(ampmDataList, endamPmPositionCache,false,false,2)

        } else if (type == CURRENT_TYPE_STEP) {  //步数
            middle_data_view?.visibility = View.GONE
            right_data_view?.visibility = View.GONE
            left_data_view?.setData(stepDataList, stepPositionCache, true, true, 6)
        }
    }

    /**
     * Stores the left wheel's index in the live field of whichever row opened the picker. While
     * CURRENT_TYP is -1, nothing is stored.
     */
    val leftListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            when (CURRENT_TYP) {
                CURRENT_TYPE_INTERVAL -> {
                    intervalPosition = position
                }
                CURRENT_TYPE_START -> {
                    startHourPosition = position
                }
                CURRENT_TYPE_END -> {
                    endHourPosition = position
                }
                CURRENT_TYPE_STEP -> {
                    stepPosition = position
                }

            }
        }
    }
    /**
     * Only start and end use the minute wheel; its events are ignored for interval and steps.
     */
    val middleListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            when (CURRENT_TYP) {
                CURRENT_TYPE_START -> {
                    startMinutePosition = position
                }
                CURRENT_TYPE_END -> {
                    endMinutePosition = position
                }
            }
        }
    }
    /**
     * Stores the AM/PM index for the open start or end row; 0 and 1 follow ampmDataList order.
     */
    val rightListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            when (CURRENT_TYP) {
                CURRENT_TYPE_START -> {
                    startamPmPosition = position
                }
                CURRENT_TYPE_END -> {
                    endamPmPosition = position
                }
            }
        }
    }


    override fun getID() = ID.SETTINGCOMMINACTIVITYUI
    /**
     * With the picker hidden, returns to L38And42SettingUI, removes this screen, and zeroes every
     * index and the toggle list. With the picker shown, back only closes it.
     */
    override fun goBack() {
        if (select_view_content?.visibility != View.VISIBLE) {   //为掩藏
            UIManager.changeUI(L38And42SettingUI::class.java, false)
            UIManager.deleteUI(SettingCommInactivityUI::class.java)
            intervalPosition = 0
            intervalPositionCache = 0
            startHourPosition = 0
            startHourPositionCache = 0
            startMinutePosition = 0
            startMinutePositionCache = 0
            startamPmPosition = 0
            startamPmPositionCache = 0
            endHourPosition = 0
            endHourPositionCache = 0
            endMinutePosition = 0
            endMinutePositionCache = 0
            endamPmPosition = 0
            endamPmPositionCache = 0
            stepPosition = 0
            stepPositionCache = 0
            // An empty list is refilled by initViewValue, which clears and rebuilds tgList on
            // every run.
            tgList.clear()
        } else {
            select_view_content?.visibility = View.GONE
        }

    }
}
