/*
 * Lets the user create a reminder or edit an existing one on a connected device, by choosing one
 * of six categories, a set of weekdays and a time. initData picks add or edit mode from the
 * bundle, sets the committed hour, minute and AM/PM positions, and fills the three picker wheels.
 * The wheel listeners write only the cache positions; the ok button copies these into the
 * committed ones before setTimeView refreshes the labels. setViewState keeps one category panel
 * open at most and keeps CURRENT_TYPE in step with it. goSave builds a ReminderBT from the open
 * panel, its seven toggles and the committed time, checks it against stored reminders and sends it
 * over Bluetooth; onBluetoothResult closes the progress dialog and, on success, returns to
 * CommenuRemindsUI.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import cn.selnorex.bluetooth.mode.ReminderBT
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.db.mode.ReminderDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil

import com.vdurmont.emoji.EmojiParser
import com.xlyne.IVE.R

import java.util.Calendar

/**
 * 添加或者修改提醒
 */

class CommenuAddRemindUI(context: Context) : BaseUI(context) {

    /**
     * Header rows of the six category panels. Tapping one sends the matching VIEW_STATE value to
     * setViewState through onClick.
     */
    var rl_break: RelativeLayout? = null
    var rl_sleep: RelativeLayout? = null
    var rl_eat: RelativeLayout? = null
    var rl_med: RelativeLayout? = null
    var rl_alert: RelativeLayout? = null
    var rl_custom: RelativeLayout? = null
    /**
     * Collapsible bodies of the six panels. setViewState reads their visibility to decide whether
     * a tap opens or closes a panel, and it dereferences them with !!, so each id must exist in
     * the layout.
     */
    var item_break_ll_content: LinearLayout? = null
    var item_sleep_ll_content: LinearLayout? = null
    var item_eat_ll_content: LinearLayout? = null
    var item_med_ll_content: LinearLayout? = null
    var item_alert_ll_content: LinearLayout? = null
    var item_custom_ll_content: LinearLayout? = null

    /**
     * Weekday toggles for each panel. setWeekToggleBittonState and goSave both walk them in the
     * order sun, sat, fri, thu, wed, tue, mon, which is the index order of the weekday boolean
     * list and of the list given to DataHelp.getWeekDataString. If one order changes without the
     * other, the days shift.
     */
    var item_break_sun: ToggleButton? = null
    var item_break_mon: ToggleButton? = null
    var item_break_tue: ToggleButton? = null
    var item_break_wed: ToggleButton? = null
    var item_break_thu: ToggleButton? = null
    var item_break_fri: ToggleButton? = null
    var item_break_sat: ToggleButton? = null

    var item_sleep_sun: ToggleButton? = null
    var item_sleep_mon: ToggleButton? = null
    var item_sleep_tue: ToggleButton? = null
    var item_sleep_wed: ToggleButton? = null
    var item_sleep_thu: ToggleButton? = null
    var item_sleep_fri: ToggleButton? = null
    var item_sleep_sat: ToggleButton? = null

    var item_eat_sun: ToggleButton? = null
    var item_eat_mon: ToggleButton? = null
    var item_eat_tue: ToggleButton? = null
    var item_eat_wed: ToggleButton? = null
    var item_eat_thu: ToggleButton? = null
    var item_eat_fri: ToggleButton? = null
    var item_eat_sat: ToggleButton? = null

    var item_med_sun: ToggleButton? = null
    var item_med_mon: ToggleButton? = null
    var item_med_tue: ToggleButton? = null
    var item_med_wed: ToggleButton? = null
    var item_med_thu: ToggleButton? = null
    var item_med_fri: ToggleButton? = null
    var item_med_sat: ToggleButton? = null

    var item_alert_sun: ToggleButton? = null
    var item_alert_mon: ToggleButton? = null
    var item_alert_tue: ToggleButton? = null
    var item_alert_wed: ToggleButton? = null
    var item_alert_thu: ToggleButton? = null
    var item_alert_fri: ToggleButton? = null
    var item_alert_sat: ToggleButton? = null

    var item_custom_sun: ToggleButton? = null
    var item_custom_mon: ToggleButton? = null
    var item_custom_tue: ToggleButton? = null
    var item_custom_wed: ToggleButton? = null
    var item_custom_thu: ToggleButton? = null
    var item_custom_fri: ToggleButton? = null
    var item_custom_sat: ToggleButton? = null
    /**
     * Name field of the custom panel. For CURRENT_TYPE_CUSTOM its text becomes the reminder
     * content; textWatch limits its length and goSave checks it again.
     */
    var item_custom_ed_name: EditText? = null

    /**
     * Time rows for each panel. Tapping any of them toggles the shared picker. setTimeView writes
     * the same text to all six time and AM/PM labels, so the time shown does not depend on which
     * panel is open.
     */
    var item_break_rl_time: LinearLayout? = null
    var item_break_tv_time: TextView? = null
    var item_break_tv_am_pm: TextView? = null

    var item_sleep_rl_time: LinearLayout? = null
    var item_sleep_tv_time: TextView? = null
    var item_sleep_tv_am_pm: TextView? = null

    var item_eat_rl_time: LinearLayout? = null
    var item_eat_tv_time: TextView? = null
    var item_eat_tv_am_pm: TextView? = null

    var item_med_rl_time: LinearLayout? = null
    var item_med_tv_time: TextView? = null
    var item_med_tv_am_pm: TextView? = null

    var item_alert_rl_time: LinearLayout? = null
    var item_alert_tv_time: TextView? = null
    var item_alert_tv_am_pm: TextView? = null

    var item_custom_rl_time: LinearLayout? = null
    var item_custom_tv_time: TextView? = null
    var item_custom_tv_am_pm: TextView? = null

    /**
     * Bottom time picker: the left wheel holds hours, the right wheel minutes and the other wheel
     * AM/PM. ok commits the wheel choices and cancel only hides the picker.
     */
    var select_view_content: RelativeLayout? = null
    var select_left_view: ProfileWheelView? = null
    var select_right_view: ProfileWheelView? = null
    var select_other_view: ProfileWheelView? = null
    var cancel: TextView? = null
    var ok: TextView? = null
    //当前设置的时间
    var mCalendar: Calendar? = null
    /**
     * Hour, minute and AM/PM taken from the edited reminder or from the clock in initData. After
     * initData, only the position fields below are read.
     */
    var mCurrentHour: Int = 0
    var mCurrentMinute: Int = 0
    var mCurrentAmPm: Int = 0
    /**
     * Committed wheel positions, read by setTimeView, setWheelViewDatas and goSave. In 12-hour
     * mode the hour position runs from 1 to 12; in 24-hour mode it is the hour of day.
     */
    var mCurrentHourPosition: Int = 0
    var mCurrentMinutePosition: Int = 0
    var mCurrentAmPmPosition: Int = 0
    /**
     * Pending positions written by the wheel listeners. They become committed only when ok is
     * tapped, so cancel or back leaves the time to be saved unchanged.
     */
    var mCurrentHourPositionCache: Int = 0
    var mCurrentMinutePositionCache: Int = 0
    var mCurrentAmPmPositionCache: Int = 0
    //是否处于添加备注状态还是编辑状态
    var isAddFlag: Boolean = false
    //是否点击了选择时间
    var mCurrentBottomSelectView: Boolean = false

    //当前操作的提醒DB
    var reminderEdit: ReminderDB? = null

    /**
     * Category chosen for saving, or -1 when no panel is open; goSave refuses to save at -1. The
     * values 1 to 6 equal the VIEW_STATE values below, and initData passes CURRENT_TYPE straight
     * to setViewState, so the two sets must keep the same numbers.
     */
    var CURRENT_TYPE: Int = -1
    val CURRENT_TYPE_BREAK: Int = 1
    val CURRENT_TYPE_SLEEP: Int = 2
    val CURRENT_TYPE_EAT: Int = 3
    val CURRENT_TYPE_MED: Int = 4
    val CURRENT_TYPE_WAKE: Int = 5
    val CURRENT_TYPE_CUSTOM: Int = 6

    /**
     * Last panel requested by a click or by focus on the name field. It is passed to setViewState,
     * where -1 closes all panels.
     */
    var mCurrentViewSate = -1
    val VIEW_STATE_BREAK = 1
    val VIEW_STATE_SLEEP = 2
    val VIEW_STATE_MEAL = 3
    val VIEW_STATE_MED = 4
    val VIEW_STATE_WAKE = 5
    val VIEW_STATE_CUSTOM = 6

    //防快速双击
    private var tempTime: Long = 0

    /**
     * Wheel data, filled in initData from DataHelp. The hour list is indexed by the mapped hour
     * position and the minute list directly by the minute position; goSave calls toInt on both
     * entries, so they must parse as integers.
     */
    var leftDataList = ArrayList<String>()
    var rightDataList = ArrayList<String>()
    var ampmList = ArrayList<String>()
    /**
     * Scratch list of the open panel's toggles, filled by goSave in the order sun, sat, fri, thu,
     * wed, tue, mon. Because it is a field and not a local, goSave clears it after reading it so
     * that a later attempt does not see buttons left from an earlier one.
     */
    var mSelectToggleButtonList = ArrayList<ToggleButton>()

    companion object {
        val TAG = "提醒相关操作"
    }


    /**
     * In 12-hour mode the hour row is shifted by one: row 0 caches 1 and row 11 caches 12, which
     * setTimeView maps back to leftDataList[0] and leftDataList[11]. In 24-hour mode row 13 caches
     * 13 and reads leftDataList[13].
     */
    var leftListener: ProfileWheelView.OnItemSelectedListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            mCurrentHourPositionCache = if (pvSpCall?.timeFormat == 1) position else (position + 1)
        }

    }
    /**
     * The minute and AM/PM wheels cache the row unchanged; that row is the index into
     * rightDataList or ampmList.
     */
    var rightListener: ProfileWheelView.OnItemSelectedListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            mCurrentMinutePositionCache = position
        }

    }
    var otherListener: ProfileWheelView.OnItemSelectedListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            mCurrentAmPmPositionCache = position
        }

    }


    /**
     * Inflates the layout into the middle area and binds each view field by id. The panel headers,
     * time rows, ok, cancel and the custom name field are passed to setOnClickListener, and
     * onClick dispatches on their ids.
     */
    override fun init() {
        var view = View.inflate(context, R.layout.commenu_add_remind_ui, null)
        setMiddle(view as ViewGroup)
        rl_break = middle?.findViewById(R.id.rl_break)
        rl_sleep = middle?.findViewById(R.id.rl_sleep)
        rl_eat = middle?.findViewById(R.id.rl_eat)
        rl_med = middle?.findViewById(R.id.rl_med)
        rl_alert = middle?.findViewById(R.id.rl_alert)
        rl_custom = middle?.findViewById(R.id.rl_custom)

        item_break_ll_content = middle?.findViewById(R.id.item_break_ll_content)
        item_sleep_ll_content = middle?.findViewById(R.id.item_sleep_ll_content)
        item_eat_ll_content = middle?.findViewById(R.id.item_eat_ll_content)
        item_med_ll_content = middle?.findViewById(R.id.item_med_ll_content)
        item_alert_ll_content = middle?.findViewById(R.id.item_alert_ll_content)
        item_custom_ll_content = middle?.findViewById(R.id.item_custom_ll_content)

        item_break_sun = middle?.findViewById(R.id.item_break_sun)
        item_break_mon = middle?.findViewById(R.id.item_break_mon)
        item_break_tue = middle?.findViewById(R.id.item_break_tue)
        item_break_wed = middle?.findViewById(R.id.item_break_wed)
        item_break_thu = middle?.findViewById(R.id.item_break_thu)
        item_break_fri = middle?.findViewById(R.id.item_break_fri)
        item_break_sat = middle?.findViewById(R.id.item_break_sat)

        item_sleep_sun = middle?.findViewById(R.id.item_sleep_sun)
        item_sleep_mon = middle?.findViewById(R.id.item_sleep_mon)
        item_sleep_tue = middle?.findViewById(R.id.item_sleep_tue)
        item_sleep_wed = middle?.findViewById(R.id.item_sleep_wed)
        item_sleep_thu = middle?.findViewById(R.id.item_sleep_thu)
        item_sleep_fri = middle?.findViewById(R.id.item_sleep_fri)
        item_sleep_sat = middle?.findViewById(R.id.item_sleep_sat)

        item_eat_sun = middle?.findViewById(R.id.item_eat_sun)
        item_eat_mon = middle?.findViewById(R.id.item_eat_mon)
        item_eat_tue = middle?.findViewById(R.id.item_eat_tue)
        item_eat_wed = middle?.findViewById(R.id.item_eat_wed)
        item_eat_thu = middle?.findViewById(R.id.item_eat_thu)
        item_eat_fri = middle?.findViewById(R.id.item_eat_fri)
        item_eat_sat = middle?.findViewById(R.id.item_eat_sat)

        item_med_sun = middle?.findViewById(R.id.item_med_sun)
        item_med_mon = middle?.findViewById(R.id.item_med_mon)
        item_med_tue = middle?.findViewById(R.id.item_med_tue)
        item_med_wed = middle?.findViewById(R.id.item_med_wed)
        item_med_thu = middle?.findViewById(R.id.item_med_thu)
        item_med_fri = middle?.findViewById(R.id.item_med_fri)
        item_med_sat = middle?.findViewById(R.id.item_med_sat)

        item_alert_sun = middle?.findViewById(R.id.item_alert_sun)
        item_alert_mon = middle?.findViewById(R.id.item_alert_mon)
        item_alert_tue = middle?.findViewById(R.id.item_alert_tue)
        item_alert_wed = middle?.findViewById(R.id.item_alert_wed)
        item_alert_thu = middle?.findViewById(R.id.item_alert_thu)
        item_alert_fri = middle?.findViewById(R.id.item_alert_fri)
        item_alert_sat = middle?.findViewById(R.id.item_alert_sat)

        item_custom_sun = middle?.findViewById(R.id.item_custom_sun)
        item_custom_mon = middle?.findViewById(R.id.item_custom_mon)
        item_custom_tue = middle?.findViewById(R.id.item_custom_tue)
        item_custom_wed = middle?.findViewById(R.id.item_custom_wed)
        item_custom_thu = middle?.findViewById(R.id.item_custom_thu)
        item_custom_fri = middle?.findViewById(R.id.item_custom_fri)
        item_custom_sat = middle?.findViewById(R.id.item_custom_sat)
        // Bound from add_remind_et_custom, which is also the id onClick matches for taps on the
        // field.
        item_custom_ed_name = middle?.findViewById(R.id.add_remind_et_custom)

        item_break_rl_time = middle?.findViewById(R.id.item_break_rl_time)
        item_break_tv_time = middle?.findViewById(R.id.item_break_tv_time)
        item_break_tv_am_pm = middle?.findViewById(R.id.item_break_tv_am_pm)

        item_sleep_rl_time = middle?.findViewById(R.id.item_sleep_rl_time)
        item_sleep_tv_time = middle?.findViewById(R.id.item_sleep_tv_time)
        item_sleep_tv_am_pm = middle?.findViewById(R.id.item_sleep_tv_am_pm)

        item_eat_rl_time = middle?.findViewById(R.id.item_eat_rl_time)
        item_eat_tv_time = middle?.findViewById(R.id.item_eat_tv_time)
        item_eat_tv_am_pm = middle?.findViewById(R.id.item_eat_tv_am_pm)

        item_med_rl_time = middle?.findViewById(R.id.item_med_rl_time)
        item_med_tv_time = middle?.findViewById(R.id.item_med_tv_time)
        item_med_tv_am_pm = middle?.findViewById(R.id.item_med_tv_am_pm)

        item_alert_rl_time = middle?.findViewById(R.id.item_alert_rl_time)
        item_alert_tv_time = middle?.findViewById(R.id.item_alert_tv_time)
        item_alert_tv_am_pm = middle?.findViewById(R.id.item_alert_tv_am_pm)

        item_custom_rl_time = middle?.findViewById(R.id.item_custom_rl_time)
        item_custom_tv_time = middle?.findViewById(R.id.item_custom_tv_time)
        item_custom_tv_am_pm = middle?.findViewById(R.id.item_custom_tv_am_pm)

        select_view_content = middle?.findViewById(R.id.select_view_content)
        select_left_view = middle?.findViewById(R.id.select_left_view)
        select_right_view = middle?.findViewById(R.id.select_right_view)
        select_other_view = middle?.findViewById(R.id.select_other_view)
        cancel = middle?.findViewById(R.id.cancel)
        ok = middle?.findViewById(R.id.ok)

        setOnClickListener(rl_break, rl_sleep, rl_eat, rl_med, rl_alert,
                rl_custom, item_break_rl_time, item_sleep_rl_time, item_eat_rl_time,
                item_med_rl_time, item_alert_rl_time, item_custom_rl_time, ok, cancel, item_custom_ed_name)
    }

    /**
     * Sets up the screen in this order: mode, starting positions, wheel lists, wheels, labels,
     * then the edit panel. The lists must exist before setWheelViewDatas and setTimeView index
     * into them, and setViewState(-1) must reset every panel before the edited reminder's panel is
     * opened, because setViewState toggles.
     */
    override fun initData() {

        var calendar = Calendar.getInstance()
        Log.e("时间问题", "当前小时Calendar.HOUR = " + calendar?.get(Calendar.HOUR))
        Log.e("时间问题", "当前小时Calendar.HOUR_OF_DAY = " + calendar?.get(Calendar.HOUR_OF_DAY))
        Log.e("时间问题", "当前小时AMPM = " + calendar?.get(Calendar.AM_PM))


        // These listeners only update the cache positions; nothing is committed until ok.
        select_left_view?.onItemSelectedListener = leftListener
        select_right_view?.onItemSelectedListener = rightListener
        select_other_view?.onItemSelectedListener = otherListener
        item_custom_ed_name?.addTextChangedListener(textWatch)
        // Focusing the name field opens the custom panel. It is debounced with tempTime, so a
        // focus and a click within 500 ms act once. Because setViewState toggles, a second trigger
        // after 500 ms closes the panel again.
        item_custom_ed_name?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus && System.currentTimeMillis() - tempTime > 500) {
                    tempTime = System.currentTimeMillis()

                    LogUtil.e(TAG, "onFocusChange")
                    CURRENT_TYPE = CURRENT_TYPE_CUSTOM
                    mCurrentViewSate = VIEW_STATE_CUSTOM
                    setViewState(mCurrentViewSate)

                } else {
                    LogUtil.e(TAG, "onFocusChange ------------ >>")

                }

            }

        }
        // A bundle means edit mode, and it must carry a ReminderDB under "data", since the cast
        // throws otherwise. Stored type codes map to categories, but codes 2 and 5 depend on
        // whether the device type is L28T. Code 2 opens as break on L28T and as sleep elsewhere;
        // code 5 opens as wake on L28T and as break elsewhere.
        if (bundle != null) {
            var hasPeeler: Boolean = pvSpCall?.deviceType == PublicConstant.L28T
            isAddFlag = false
            reminderEdit = bundle?.get("data") as ReminderDB
            when (reminderEdit?.type) {
                0 -> {
                    CURRENT_TYPE = CURRENT_TYPE_EAT
                }
                1 -> {
                    CURRENT_TYPE = CURRENT_TYPE_MED
                }
                2 -> {
                    if (hasPeeler) {
                        CURRENT_TYPE = CURRENT_TYPE_BREAK
                    } else {
                        CURRENT_TYPE = CURRENT_TYPE_SLEEP
                    }

                }
                3 -> {
                    CURRENT_TYPE = CURRENT_TYPE_SLEEP
                }
                4 -> {
                    CURRENT_TYPE = CURRENT_TYPE_WAKE
                }
                5 -> {
                    if (hasPeeler) {
                        CURRENT_TYPE = CURRENT_TYPE_WAKE
                    } else {
                        CURRENT_TYPE = CURRENT_TYPE_BREAK
                    }
                }
                // Code 6 leaves CURRENT_TYPE at its earlier value, which is -1 on a fresh screen.
                // In that case no panel opens and setWeekToggleBittonState sets no toggle.
                6 -> {

                }
                // Only the custom code copies the stored content into the name field, and setting
                // the text runs textWatch.
                7 -> {
                    CURRENT_TYPE = CURRENT_TYPE_CUSTOM
                    item_custom_ed_name?.setText(reminderEdit?.content)
                }
                else -> {
                    // Unknown codes also fall back to custom, but the name field is not filled
                    // from the stored content.
                    CURRENT_TYPE = CURRENT_TYPE_CUSTOM
                }
            }



            // Stored hours are treated as 0 to 23, with 12 and above meaning PM. Example in
            // 12-hour mode: 15:05 gives PM, hour 3 and positions 3, 5 and 1; 0:05 gives AM, hour
            // 12 and positions 12, 5 and 0.
            mCurrentHour = reminderEdit!!.hour
            mCurrentMinute = reminderEdit!!.min
            mCurrentAmPm = if (mCurrentHour >= 12) Calendar.PM else Calendar.AM
            //如果是12小时制度
            if (PSP.getTimeFormat() != 1) {
                // Any format value other than 1 gets this conversion: 0 becomes 12, and 13 to 23
                // drop by 12. 12 stays 12, and because AM/PM was taken above, noon stays PM.
                if (mCurrentHour == 0) {
                    mCurrentHour = 12
                } else if (mCurrentHour == 12) {
                    mCurrentHour = 12
                } else if (mCurrentHour > 12) {
                    mCurrentHour = mCurrentHour - 12
                }

            }

            // The cache starts equal to the committed value, so committing before any wheel
            // reports a change keeps the time as loaded.
            mCurrentHourPosition = mCurrentHour
            mCurrentHourPositionCache = mCurrentHourPosition

            mCurrentMinutePosition = mCurrentMinute
            mCurrentMinutePositionCache = mCurrentMinutePosition

            mCurrentAmPmPosition = mCurrentAmPm
            mCurrentAmPmPositionCache = mCurrentAmPmPosition

        } else {
            //当前设置的时间
            isAddFlag = true
            // Add mode starts from the current clock time. At 00:40 in 12-hour mode this gives
            // AM/PM position 0, hour position 12 and minute 40. At 18:40 it gives AM/PM position 1
            // and hour position 6, while 24-hour mode keeps position 18.
            mCalendar = Calendar.getInstance()

            mCurrentHour = mCalendar!![Calendar.HOUR_OF_DAY]
            mCurrentMinute = mCalendar!![Calendar.MINUTE]
            mCurrentAmPm = mCalendar!![Calendar.AM_PM]
            mCurrentHourPosition = mCalendar!![Calendar.HOUR_OF_DAY]
            mCurrentMinutePosition = mCalendar!![Calendar.MINUTE]
            mCurrentAmPmPosition = mCalendar!![Calendar.AM_PM]
            if (mCurrentAmPm == Calendar.PM) {
                mCurrentAmPmPosition = 1

            }
            //如果是12小时制度
            if (PSP.getTimeFormat() != 1) {
                if (mCurrentHourPosition == 0) {
                    mCurrentHourPosition = 12
                } else if (mCurrentHourPosition == 12) {
                    mCurrentHourPosition = 12
                } else if (mCurrentHourPosition > 12) {
                    mCurrentHourPosition = mCurrentHourPosition - 12
                }
            }
            mCurrentHourPositionCache = mCurrentHourPosition
            mCurrentMinutePositionCache = mCurrentMinutePosition
            mCurrentAmPmPositionCache = mCurrentAmPmPosition
        }
        // On L28T the name field is made non-focusable with a fixed custom label. The
        // setViewState(-1) call further down then makes it focusable again and sets its text to
        // "Custom", so that later call decides the final state.
        if (pvSpCall?.deviceType == PublicConstant.L28T) {
            item_custom_ed_name?.setFocusable(false)
            item_custom_ed_name?.setFocusableInTouchMode(false)
            item_custom_ed_name?.setText(context.getString(R.string.reminder_custom))
        }
        //设置时间数据源
        leftDataList = DataHelp.getHoursList(PSP.getTimeFormat())
        rightDataList = DataHelp.getMinuteList()
        ampmList = DataHelp.getAMPMList()

        setWheelViewDatas()


        // Closes every panel and the picker without touching CURRENT_TYPE. Because setViewState
        // toggles, opening a panel that is already visible would close it instead.
        setViewState(-1)
        setTimeView()
        if (reminderEdit != null) {
            // CURRENT_TYPE is passed as a view state. The numbers match, so the stored category's
            // panel opens and CURRENT_TYPE is set to the same value again.
            setViewState(CURRENT_TYPE)
            setWeekToggleBittonState()
        }
    }

    //设置周期的按钮状态
    fun setWeekToggleBittonState() {
        // Restores the edited reminder's weekdays into the open category's toggles. The cycle
        // passes through DataHelp.getWeekString and getValueFromWeekString; index 0 goes to
        // sunday, then indexes 1 to 6 go to saturday down to monday. A CURRENT_TYPE outside 1 to 6
        // sets nothing, and reminderEdit must be non-null.
        var mWeekString = DataHelp.getWeekString(reminderEdit!!.cycle)
        var mWeekBooleanList = DataHelp.getValueFromWeekString(mWeekString)

        when (CURRENT_TYPE) {
            CURRENT_TYPE_BREAK -> {
                item_break_sun?.isChecked = mWeekBooleanList.get(0)
                item_break_sat?.isChecked = mWeekBooleanList.get(1)
                item_break_fri?.isChecked = mWeekBooleanList.get(2)
                item_break_thu?.isChecked = mWeekBooleanList.get(3)
                item_break_wed?.isChecked = mWeekBooleanList.get(4)
                item_break_tue?.isChecked = mWeekBooleanList.get(5)
                item_break_mon?.isChecked = mWeekBooleanList.get(6)

            }
            CURRENT_TYPE_SLEEP -> {
                item_sleep_sun?.isChecked = mWeekBooleanList.get(0)
                item_sleep_sat?.isChecked = mWeekBooleanList.get(1)
                item_sleep_fri?.isChecked = mWeekBooleanList.get(2)
                item_sleep_thu?.isChecked = mWeekBooleanList.get(3)
                item_sleep_wed?.isChecked = mWeekBooleanList.get(4)
                item_sleep_tue?.isChecked = mWeekBooleanList.get(5)
                item_sleep_mon?.isChecked = mWeekBooleanList.get(6)

            }
            CURRENT_TYPE_EAT -> {
                item_eat_sun?.isChecked = mWeekBooleanList.get(0)
                item_eat_sat?.isChecked = mWeekBooleanList.get(1)
                item_eat_fri?.isChecked = mWeekBooleanList.get(2)
                item_eat_thu?.isChecked = mWeekBooleanList.get(3)
                item_eat_wed?.isChecked = mWeekBooleanList.get(4)
                item_eat_tue?.isChecked = mWeekBooleanList.get(5)
                item_eat_mon?.isChecked = mWeekBooleanList.get(6)

            }
            CURRENT_TYPE_MED -> {
                item_med_sun?.isChecked = mWeekBooleanList.get(0)
                item_med_sat?.isChecked = mWeekBooleanList.get(1)
                item_med_fri?.isChecked = mWeekBooleanList.get(2)
                item_med_thu?.isChecked = mWeekBooleanList.get(3)
                item_med_wed?.isChecked = mWeekBooleanList.get(4)
                item_med_tue?.isChecked = mWeekBooleanList.get(5)
                item_med_mon?.isChecked = mWeekBooleanList.get(6)

            }
            CURRENT_TYPE_WAKE -> {
                item_alert_sun?.isChecked = mWeekBooleanList.get(0)
                item_alert_sat?.isChecked = mWeekBooleanList.get(1)
                item_alert_fri?.isChecked = mWeekBooleanList.get(2)
                item_alert_thu?.isChecked = mWeekBooleanList.get(3)
                item_alert_wed?.isChecked = mWeekBooleanList.get(4)
                item_alert_tue?.isChecked = mWeekBooleanList.get(5)
                item_alert_mon?.isChecked = mWeekBooleanList.get(6)

            }
            CURRENT_TYPE_CUSTOM -> {
                item_custom_sun?.isChecked = mWeekBooleanList.get(0)
                item_custom_sat?.isChecked = mWeekBooleanList.get(1)
                item_custom_fri?.isChecked = mWeekBooleanList.get(2)
                item_custom_thu?.isChecked = mWeekBooleanList.get(3)
                item_custom_wed?.isChecked = mWeekBooleanList.get(4)
                item_custom_tue?.isChecked = mWeekBooleanList.get(5)
                item_custom_mon?.isChecked = mWeekBooleanList.get(6)

            }
        }
    }

    //限制自定义名称的长度,超过16个字符时删掉新输入的字符
    val textWatch: TextWatcher = object : TextWatcher {
        // Caps the custom name at 16 characters. When the text reaches 17, the range ending at the
        // cursor, starting one character before it, is removed, and the cursor goes back to where
        // that character was. Typing a 17th character at the end gives a selection start of 17,
        // so delete(16, 17) drops it and the cursor is set to 16. Changing the text here
        // re-enters this watcher, but by then the length is 16 and it does nothing.
        override fun afterTextChanged(s: Editable?) {
            editStart = item_custom_ed_name!!.getSelectionStart()
            editEnd = item_custom_ed_name!!.getSelectionEnd()
            if (item_custom_ed_name?.text.toString().length >= 17) {

                s?.delete(editStart - 1, editEnd)
                var tempSelection = editStart - 1
                item_custom_ed_name?.setText(s)
                item_custom_ed_name?.setSelection(tempSelection)
                ToastUtil.showToast(context as Activity, R.string.reminder_max_string)

            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

    }

    /**
     * Selection bounds captured by textWatch on each text change; only textWatch reads them.
     */
    var editStart: Int = 0
    var editEnd: Int = 0

    /**
     * Writes the committed time to all six time labels. For the hour, 12-hour position 3 reads
     * leftDataList[2], 24-hour position 15 reads leftDataList[15], and position 0 reads index 0 in
     * either mode. The minute position indexes rightDataList directly, and the AM/PM position
     * indexes ampmList.
     */
    private fun setTimeView() {
        //-------设置时间--
        var tempHour = when {
            mCurrentHourPosition == 0 -> 0
            pvSpCall?.timeFormat == 1 -> mCurrentHourPosition
            else -> mCurrentHourPosition - 1
        }
        var timeString = leftDataList[tempHour] + ":" + rightDataList[mCurrentMinutePosition]
        var mAmPmString = ""
        // With an empty ampmList the AM/PM text stays empty.
        if (ampmList.size != 0) {
            mAmPmString = ampmList[mCurrentAmPmPosition]
        }

        item_break_tv_am_pm?.text = mAmPmString
        item_sleep_tv_am_pm?.text = mAmPmString
        item_eat_tv_am_pm?.text = mAmPmString
        item_med_tv_am_pm?.text = mAmPmString
        item_alert_tv_am_pm?.text = mAmPmString
        item_custom_tv_am_pm?.text = mAmPmString

        item_break_tv_time?.text = timeString
        item_sleep_tv_time?.text = timeString
        item_eat_tv_time?.text = timeString
        item_med_tv_time?.text = timeString
        item_alert_tv_time?.text = timeString
        item_custom_tv_time?.text = timeString

    }

    //更新WheelView的数据
    fun setWheelViewDatas() {
        // Sets the wheel start rows using the same hour index mapping as setTimeView. The AM/PM
        // wheel starts on the stored AM/PM position.
        var tempHour = when {
            mCurrentHourPosition == 0 -> 0
            pvSpCall?.timeFormat == 1 -> mCurrentHourPosition
            else -> mCurrentHourPosition - 1
        }
        var amPMPosition = when {
            pvSpCall?.timeFormat == 1 -> mCurrentAmPmPosition
            else -> mCurrentAmPmPosition

        }

        select_left_view?.setData(leftDataList, tempHour, true, true, 6)
        select_right_view?.setData(rightDataList, mCurrentMinutePosition, true, true, 6)
        select_other_view?.setData(ampmList, amPMPosition)

    }

    /**
     * Toggles the picker and keeps mCurrentBottomSelectView equal to whether it is shown. goBack
     * reads that flag so it can close the picker before leaving the screen.
     */
    fun setTimeViewState() {

        if (select_view_content?.visibility != View.VISIBLE) {
            mCurrentBottomSelectView = true
            select_view_content?.visibility = View.VISIBLE
        } else {
            mCurrentBottomSelectView = false
            select_view_content?.visibility = View.GONE
        }
    }

    /**
     * Panel headers other than custom close the keyboard and hide the name field's cursor before
     * switching panels. The custom header and the field itself share the tempTime debounce with
     * the focus listener. The time rows only toggle the picker.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_break -> {//-----提醒---------------------------
                AppUtil.closeInputMethod(context, item_custom_ed_name!!)
                item_custom_ed_name?.isCursorVisible = false
                mCurrentViewSate = VIEW_STATE_BREAK
                setViewState(mCurrentViewSate)
            }
            R.id.rl_sleep -> {
                AppUtil.closeInputMethod(context, item_custom_ed_name!!)
                item_custom_ed_name?.isCursorVisible = false

                mCurrentViewSate = VIEW_STATE_SLEEP
                setViewState(mCurrentViewSate)
            }
            R.id.rl_eat -> {
                AppUtil.closeInputMethod(context, item_custom_ed_name!!)
                item_custom_ed_name?.isCursorVisible = false

                mCurrentViewSate = VIEW_STATE_MEAL
                setViewState(mCurrentViewSate)
            }
            R.id.rl_med -> {
                AppUtil.closeInputMethod(context, item_custom_ed_name!!)
                item_custom_ed_name?.isCursorVisible = false

                mCurrentViewSate = VIEW_STATE_MED
                setViewState(mCurrentViewSate)
            }
            R.id.rl_alert -> {
                AppUtil.closeInputMethod(context, item_custom_ed_name!!)
                item_custom_ed_name?.isCursorVisible = false

                mCurrentViewSate = VIEW_STATE_WAKE
                setViewState(mCurrentViewSate)
            }
            R.id.rl_custom -> {//---自定义和提示文字----------------------------
                // A trigger within 500 ms of the last custom trigger is ignored, so a tap that
                // both focuses and clicks the field toggles the panel once.
                if (System.currentTimeMillis() - tempTime > 500) {
                    mCurrentViewSate = VIEW_STATE_CUSTOM
                    setViewState(mCurrentViewSate)
                    tempTime = System.currentTimeMillis()

                }

            }
            R.id.add_remind_et_custom -> {
                if (System.currentTimeMillis() - tempTime > 500) {
                    mCurrentViewSate = VIEW_STATE_CUSTOM
                    setViewState(mCurrentViewSate)
                    tempTime = System.currentTimeMillis()

                }

            }
            R.id.item_break_rl_time -> {
                setTimeViewState()
            }
            R.id.item_sleep_rl_time -> {
                setTimeViewState()
            }
            R.id.item_eat_rl_time -> {
                setTimeViewState()
            }
            R.id.item_med_rl_time -> {
                setTimeViewState()
            }
            R.id.item_alert_rl_time -> {
                setTimeViewState()
            }
            R.id.item_custom_rl_time -> {
                setTimeViewState()
            }
            R.id.ok -> { //----底部弹出的时间滚动视图操作---------
                // ok and cancel sit inside the picker, so the toggle here hides it.
                setTimeViewState()
                // Only ok copies the cached positions into the committed ones. Cancel leaves the
                // previous time in place, while the cache keeps the last wheel rows.
                mCurrentHourPosition = mCurrentHourPositionCache
                mCurrentMinutePosition = mCurrentMinutePositionCache
                // In 12-hour mode, hour 12 keeps the chosen AM/PM: 12:30 AM is saved as 0:30 and
                // 12:30 PM as 12:30.
                mCurrentAmPmPosition = mCurrentAmPmPositionCache
                setTimeView()
            }
            R.id.cancel -> {
                setTimeViewState()
            }
        }
    }

    //设置显示UI
    fun setViewState(type: Int) {
        // Opens the requested panel, or closes it and sets CURRENT_TYPE to -1 if it is already
        // open; every other panel is hidden. For example, tapping sleep twice leaves no panel open
        // and CURRENT_TYPE at -1, so goSave shows the select-type tip. Type -1 hides all panels
        // without changing CURRENT_TYPE, and the picker is hidden in every case.
        if (type == VIEW_STATE_BREAK) {
            if (item_break_ll_content!!.visibility == View.VISIBLE) {
                CURRENT_TYPE = -1
                item_break_ll_content?.visibility = View.GONE
            } else {
                item_break_ll_content?.visibility = View.VISIBLE
                CURRENT_TYPE = CURRENT_TYPE_BREAK
            }
            item_sleep_ll_content?.visibility = View.GONE
            item_eat_ll_content?.visibility = View.GONE
            item_med_ll_content?.visibility = View.GONE
            item_alert_ll_content?.visibility = View.GONE
            item_custom_ll_content?.visibility = View.GONE
        } else if (type == VIEW_STATE_SLEEP) {
            item_break_ll_content?.visibility = View.GONE
            if (item_sleep_ll_content!!.visibility == View.VISIBLE) {
                CURRENT_TYPE = -1
                item_sleep_ll_content?.visibility = View.GONE
            } else {
                CURRENT_TYPE = CURRENT_TYPE_SLEEP
                item_sleep_ll_content?.visibility = View.VISIBLE
            }
            item_eat_ll_content?.visibility = View.GONE
            item_med_ll_content?.visibility = View.GONE
            item_alert_ll_content?.visibility = View.GONE
            item_custom_ll_content?.visibility = View.GONE
        } else if (type == VIEW_STATE_MEAL) {
            item_break_ll_content?.visibility = View.GONE
            item_sleep_ll_content?.visibility = View.GONE
            if (item_eat_ll_content!!.visibility == View.VISIBLE) {
                CURRENT_TYPE = -1
                item_eat_ll_content?.visibility = View.GONE
            } else {
                CURRENT_TYPE = CURRENT_TYPE_EAT
                item_eat_ll_content?.visibility = View.VISIBLE
            }
            item_med_ll_content?.visibility = View.GONE
            item_alert_ll_content?.visibility = View.GONE
            item_custom_ll_content?.visibility = View.GONE

        } else if (type == VIEW_STATE_MED) {
            item_break_ll_content?.visibility = View.GONE
            item_sleep_ll_content?.visibility = View.GONE
            item_eat_ll_content?.visibility = View.GONE
            if (item_med_ll_content!!.visibility == View.VISIBLE) {
                CURRENT_TYPE = -1
                item_med_ll_content?.visibility = View.GONE
            } else {
                CURRENT_TYPE = CURRENT_TYPE_MED
                item_med_ll_content?.visibility = View.VISIBLE
            }
            item_alert_ll_content?.visibility = View.GONE
            item_custom_ll_content?.visibility = View.GONE

        } else if (type == VIEW_STATE_WAKE) {
            item_break_ll_content?.visibility = View.GONE
            item_sleep_ll_content?.visibility = View.GONE
            item_eat_ll_content?.visibility = View.GONE
            item_med_ll_content?.visibility = View.GONE
            if (item_alert_ll_content!!.visibility == View.VISIBLE) {
                CURRENT_TYPE = -1
                item_alert_ll_content?.visibility = View.GONE
            } else {
                CURRENT_TYPE = CURRENT_TYPE_WAKE
                item_alert_ll_content?.visibility = View.VISIBLE
            }
            item_custom_ll_content?.visibility = View.GONE

        } else if (type == VIEW_STATE_CUSTOM) {
            item_break_ll_content?.visibility = View.GONE
            item_sleep_ll_content?.visibility = View.GONE
            item_eat_ll_content?.visibility = View.GONE
            item_med_ll_content?.visibility = View.GONE
            item_alert_ll_content?.visibility = View.GONE
            // Closing the custom panel also hides the cursor and closes the keyboard. Opening it
            // shows the cursor and, except on L28T, makes the field focusable.
            if (item_custom_ll_content!!.visibility == View.VISIBLE) {
                CURRENT_TYPE = -1
                item_custom_ll_content?.visibility = View.GONE
                item_custom_ed_name?.isCursorVisible = false
                AppUtil.closeInputMethod(context, item_custom_ed_name!!)
            } else {
                CURRENT_TYPE = CURRENT_TYPE_CUSTOM
                item_custom_ll_content?.visibility = View.VISIBLE
                item_custom_ed_name?.setCursorVisible(true)
                if (pvSpCall?.deviceType != PublicConstant.L28T) {
                    item_custom_ed_name?.setFocusable(true)
                    item_custom_ed_name?.setFocusableInTouchMode(true)
                }
            }
        } else if (type == -1) {
            item_break_ll_content?.visibility = View.GONE
            item_sleep_ll_content?.visibility = View.GONE
            item_eat_ll_content?.visibility = View.GONE
            item_med_ll_content?.visibility = View.GONE
            item_alert_ll_content?.visibility = View.GONE
            item_custom_ll_content?.visibility = View.GONE
            // On L28T the reset makes the name field focusable and fills it with "Custom"; that
            // text change runs textWatch.
            if (pvSpCall?.deviceType == PublicConstant.L28T) {
                item_custom_ed_name?.setFocusable(true)
                item_custom_ed_name?.setFocusableInTouchMode(true)
                item_custom_ed_name?.setText("Custom")
            }
        }
        select_view_content?.visibility = View.GONE
    }

    override fun getID(): String {
        return ID.COMMENUADDREMINDUI
    }

    /**
     * Checks and sends the reminder in this order: Bluetooth on, device connected, a category
     * open, at least one weekday, a custom name that is present and at most 16 characters, no time
     * clash, non-empty content, no emoji. Each failure shows a message and returns before any
     * Bluetooth command is sent.
     */
    override fun goSave() {
        if (!ToolUtil.checkBluetoothState(context)) {
            ToastUtil.showToast(context as Activity, R.string.need_open_bluetooth_tip)
            return
        }
        if (!pvBluetoothCall.isConnect) {
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
            return
        }
        if (CURRENT_TYPE == -1) {
            ToastUtil.showToast(context as Activity, R.string.reminder_select_type_tip)
            return

        }
        // Each category sets the content text and the device type code. Break is code 5, or 2 on
        // L28T; the other codes are the same on every device type: sleep 3, meal 0, medicine 1,
        // wake 4, custom 7.
        var reminderBT = ReminderBT()
        var mContent: String = ""
        var hasPeeler: Boolean = pvSpCall?.deviceType == PublicConstant.L28T
        when (CURRENT_TYPE) {
            CURRENT_TYPE_BREAK -> {
                mContent = context.getString(R.string.reminder_break_time)
                reminderBT.type = 5

                if (hasPeeler) {
                    LogUtil.e(TAG, "类型")
                    reminderBT.type = 2

                }

                // Toggles are added in the order sun, sat, fri, thu, wed, tue, mon, the same order
                // setWeekToggleBittonState reads back.
                mSelectToggleButtonList.add(item_break_sun!!)
                mSelectToggleButtonList.add(item_break_sat!!)
                mSelectToggleButtonList.add(item_break_fri!!)
                mSelectToggleButtonList.add(item_break_thu!!)
                mSelectToggleButtonList.add(item_break_wed!!)
                mSelectToggleButtonList.add(item_break_tue!!)
                mSelectToggleButtonList.add(item_break_mon!!)
            }
            CURRENT_TYPE_SLEEP -> {
                mContent = context.getString(R.string.reminder_sleep)
                reminderBT.type = 3

                if (hasPeeler) {
                    LogUtil.e(TAG, "类型")
                    reminderBT.type = 3

                }

                mSelectToggleButtonList.add(item_sleep_sun!!)
                mSelectToggleButtonList.add(item_sleep_sat!!)
                mSelectToggleButtonList.add(item_sleep_fri!!)
                mSelectToggleButtonList.add(item_sleep_thu!!)
                mSelectToggleButtonList.add(item_sleep_wed!!)
                mSelectToggleButtonList.add(item_sleep_tue!!)
                mSelectToggleButtonList.add(item_sleep_mon!!)
            }
            CURRENT_TYPE_EAT -> {
                mContent = context.getString(R.string.reminder_meal_time)
                reminderBT.type = 0

                if (hasPeeler) {
                    LogUtil.e(TAG, "类型")
                    reminderBT.type = 0

                }
                mSelectToggleButtonList.add(item_eat_sun!!)
                mSelectToggleButtonList.add(item_eat_sat!!)
                mSelectToggleButtonList.add(item_eat_fri!!)
                mSelectToggleButtonList.add(item_eat_thu!!)
                mSelectToggleButtonList.add(item_eat_wed!!)
                mSelectToggleButtonList.add(item_eat_tue!!)
                mSelectToggleButtonList.add(item_eat_mon!!)
            }
            CURRENT_TYPE_MED -> {
                mContent = context.getString(R.string.reminder_Medicine)
                reminderBT.type = 1
                if (hasPeeler) {
                    LogUtil.e(TAG, "类型")
                    reminderBT.type = 1

                }

                mSelectToggleButtonList.add(item_med_sun!!)
                mSelectToggleButtonList.add(item_med_sat!!)
                mSelectToggleButtonList.add(item_med_fri!!)
                mSelectToggleButtonList.add(item_med_thu!!)
                mSelectToggleButtonList.add(item_med_wed!!)
                mSelectToggleButtonList.add(item_med_tue!!)
                mSelectToggleButtonList.add(item_med_mon!!)
            }
            CURRENT_TYPE_WAKE -> {
                mContent = context.getString(R.string.reminder_wake_up)
                reminderBT.type = 4
                if (hasPeeler) {
                    LogUtil.e(TAG, "类型")
                    reminderBT.type = 4

                }

                mSelectToggleButtonList.add(item_alert_sun!!)
                mSelectToggleButtonList.add(item_alert_sat!!)
                mSelectToggleButtonList.add(item_alert_fri!!)
                mSelectToggleButtonList.add(item_alert_thu!!)
                mSelectToggleButtonList.add(item_alert_wed!!)
                mSelectToggleButtonList.add(item_alert_tue!!)
                mSelectToggleButtonList.add(item_alert_mon!!)
            }
            CURRENT_TYPE_CUSTOM -> {
                reminderBT.type = 7
                if (hasPeeler) {
                    LogUtil.e(TAG, "类型")
                    reminderBT.type = 7

                }

                // Custom content is the raw text of the name field; the emptiness and length
                // checks below apply only to this category.
                mContent = item_custom_ed_name?.text.toString()

                mSelectToggleButtonList.add(item_custom_sun!!)
                mSelectToggleButtonList.add(item_custom_sat!!)
                mSelectToggleButtonList.add(item_custom_fri!!)
                mSelectToggleButtonList.add(item_custom_thu!!)
                mSelectToggleButtonList.add(item_custom_wed!!)
                mSelectToggleButtonList.add(item_custom_tue!!)
                mSelectToggleButtonList.add(item_custom_mon!!)

            }
            else -> {
            }
        }
        //周期二进制字符串
        var mWeekData = DataHelp.getWeekDataString(mSelectToggleButtonList)
        LogUtil.e(TAG, "周期格式 = " + mWeekData)
        // The save stops only when the weekday string equals seven zeros, which is the value
        // compared for no day selected.
        if (mWeekData == "0000000") {
            ToastUtil.showToast(context as Activity, R.string.select_day_reminder_tip)
            mSelectToggleButtonList.clear()
            return

        }

        //验证内容是否为空
        if (CURRENT_TYPE == CURRENT_TYPE_CUSTOM) {
            if (TextUtils.isEmpty(mContent)) {
                ToastUtil.showToast(context as Activity, R.string.reminder_custom_name_empty_tip)
                mSelectToggleButtonList.clear()
                return
            }
            // A name longer than 16 characters shows the same tip as an empty name.
            if (mContent.length > 16) {
                ToastUtil.showToast(context as Activity, R.string.reminder_custom_name_empty_tip)
                return

            }

        }
        // Only the first byte produced from the weekday string is used as the cycle. It is sent as
        // an Int in reminderBT.cycle and compared in checkReminder.
        var mCycle = DataHelp.binaryStr2Bytes(mWeekData)[0]

        reminderBT.content = mContent
        //是否开启
        reminderBT.enable = true
        //时
        var tempHour = when {
            mCurrentHourPosition == 0 -> 0
            pvSpCall?.timeFormat == 1 -> mCurrentHourPosition
            else -> mCurrentHourPosition - 1
        }
        // Reads the hour from the label list rather than from the position, then converts it to 0
        // to 23 in 12-hour mode. Example: position 3 reads leftDataList[2]; if that parses as 3,
        // choosing PM sends 15 and choosing AM keeps 3.
        reminderBT.hour = leftDataList[tempHour].toInt()
        Log.e("提醒详细内容", "整理前的时 = " + reminderBT.hour)
        if (pvSpCall?.timeFormat != 1) {
            if (mCurrentAmPmPosition == 1) {
                if (reminderBT.hour == 12) {
                    reminderBT.hour = 12
                } else {
                    reminderBT.hour = reminderBT.hour + 12

                }
            } else {
                if (reminderBT.hour == 12) {
                    reminderBT.hour = 0
                }
            }
        }
        Log.e("BluetoothManager", reminderBT.hour.toString() + " 小时")
        //分
        reminderBT.min = rightDataList[mCurrentMinutePosition].toInt()
        //周期
        reminderBT.cycle = mCycle.toInt()

        //验证同一时间段里面的周期

        //验证重复时间

        if (checkReminder(reminderBT.hour, reminderBT.min, reminderBT.cycle) != 0) {
            // checkReminder found another reminder at the same hour and minute whose cycle
            // ToolUtil.checkCycle reports as conflicting.
            var tempString = context.getString(R.string.s_reminder_time_repeated)
            ViewUtil.showToast(context, tempString)
            mSelectToggleButtonList.clear()
            return
        }

        // Emptiness is tested again on the final content, which covers the fixed category texts as
        // well as the custom name.
        if (ViewUtil.judgeTextIsEmpty(reminderBT.content)) {
            ViewUtil.showToast(context, R.string.reminder_content_empty_tip)
            mSelectToggleButtonList.clear()
            return
        }
        // Emoji are detected by comparing the content with its emoji-stripped copy; any difference
        // means at least one was removed.
        var mInputEditString = EmojiParser.removeAllEmojis(reminderBT.content)
        if (mInputEditString != reminderBT.content) {
            ViewUtil.showToast(context, R.string.s_can_not_contain_emoji)
            mSelectToggleButtonList.clear()
            return
        }
        reminderBT.shock = 1

        LogUtil.e(TAG, "提醒详细内容 = " + reminderBT.toString())


        // New reminders are sent with index 0, while edits carry the stored id. The progress
        // dialog opened here is closed in onBluetoothResult.
        if (isAddFlag) {//--------新建------
            LogUtil.e(TAG, "新增操作")

            reminderBT.index = 0
            var tempMessage = context.resources.getString(R.string.s_loading)
            DialogUtil.showProgressDialog(context, tempMessage, false)
            pvBluetoothCall.addReminder(pvBluetoothCallback, reminderBT, pvSpCall.mac)

        } else {//------编辑-------
            LogUtil.e(TAG, "修改操作")

            reminderBT.index = reminderEdit!!.id

            // The edit sends the stored reminder, rebuilt with shock 0 and enable false, to
            // changeReminder together with the new one. Its content uses !!, so an edited reminder
            // needs non-null content.
            var mEditOldReminderBT = ReminderBT()
            mEditOldReminderBT.index = reminderEdit!!.id
            mEditOldReminderBT.type = reminderEdit!!.type
            mEditOldReminderBT.hour = reminderEdit!!.hour
            mEditOldReminderBT.min = reminderEdit!!.min
            mEditOldReminderBT.shock = 0
            mEditOldReminderBT.enable = false
            mEditOldReminderBT.cycle = reminderEdit!!.cycle
            mEditOldReminderBT.content = reminderEdit?.content!!


            var tempMessage = context.resources.getString(R.string.s_loading)
            DialogUtil.showProgressDialog(context, tempMessage, false)
            pvBluetoothCall.changeReminder(pvBluetoothCallback, mEditOldReminderBT, reminderBT)

        }

        // Reached after either command is sent, so the toggle list is empty for the next save.
        mSelectToggleButtonList.clear()

    }

    /**
     * Closes the progress dialog for every command type, then handles only new and changed
     * reminders. On success it shows a message, switches to CommenuRemindsUI and removes this
     * screen; on failure the screen and its inputs stay, so the user can retry.
     */
    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.NEW_REMINDER -> {
                if (isSuccess) {
                    LogUtil.e(TAG, "新增成功")
                    ToastUtil.showToast(context as Activity, R.string.s_successful)
                    UIManager.changeUI(CommenuRemindsUI::class.java, false)
                    UIManager.deleteUI(CommenuAddRemindUI::class.java)
                } else {
                    LogUtil.e(TAG, "新增失败")
                    ToastUtil.showToast(context as Activity, R.string.try_again_tip)
                }
            }
            PVBluetoothCallback.BluetoothCommandType.CHANGE_REMINDER -> {
                if (isSuccess) {
                    LogUtil.e(TAG, "修改提醒成功")
                    ToastUtil.showToast(context as Activity, R.string.s_successful)
                    UIManager.changeUI(CommenuRemindsUI::class.java, false)
                    UIManager.deleteUI(CommenuAddRemindUI::class.java)
                } else {
                    ToastUtil.showToast(context as Activity, R.string.try_again_tip)
                    LogUtil.e(TAG, "修改提醒失败！")
                }
            }
            else -> {
            }
        }
    }


    //验证同一时间段里面的周期

    //验证重复时间
    private fun checkReminder(time: Int, min: Int, cycleByte: Int): Int {

        // Returns 0 when no other stored reminder clashes, otherwise the first non-zero
        // ToolUtil.checkCycle result among reminders at the same hour and minute. A stored 7:30
        // reminder is checked against a new 7:30 one, while one at 7:31 is ignored. When editing,
        // the record with the edited id is skipped so it cannot clash with itself; when adding,
        // editID is -1.
        var reminderDBList = pvDbCall.reminderList
        LogUtil.i(TAG, "reminderDBList.SIZE = " + reminderDBList.size)

        //获取跟当前操作时间一样的提醒列表
        var targetList = ArrayList<ReminderDB>()

        //除了本条外,其它的提醒记录
        var editID = if (reminderEdit != null) reminderEdit!!.id else -1

        if (reminderDBList.size > 0) {
            for (reminderDB in reminderDBList) {
                LogUtil.i(TAG, "reminderDB.getId() = " + reminderDB.id)
                if (editID != reminderDB.id) {
                    if (reminderDB.hour == time && reminderDB.min == min) {//时间相同
                        targetList.add(reminderDB)
                    }
                }

            }
        }
        LogUtil.i(TAG, "targetList.SIZE = " + targetList.size)
        if (targetList.size > 0) {
            //返回提醒时间冲突的结果
            for (reminderDB in targetList) {
                var mInfo = ToolUtil.checkCycle(reminderDB.cycle, cycleByte)
                if (mInfo != 0) {
                    return mInfo
                }
            }
        }
        return 0
    }


    /**
     * Back first closes an open picker and stays on the screen. Otherwise it clears the panels and
     * the category, closes the keyboard, returns to CommenuRemindsUI and removes this screen.
     */
    override fun goBack() {
        if (mCurrentBottomSelectView) {
            select_view_content?.visibility = View.GONE
            mCurrentBottomSelectView = false
        } else {

            mCurrentViewSate = -1
            setViewState(mCurrentViewSate)
            CURRENT_TYPE = -1
            AppUtil.closeInputMethod(context, middle)
            UIManager.changeUI(CommenuRemindsUI::class.java, false)
            UIManager.deleteUI(CommenuAddRemindUI::class.java)
        }
    }
}
