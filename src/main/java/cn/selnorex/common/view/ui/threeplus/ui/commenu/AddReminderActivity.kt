/*
 * Shows a screen for adding a new repeating reminder, or editing one passed in the launch extras,
 * then sends it to the connected device over Bluetooth. onCreate binds the views in findVIewByIds,
 * which calls initData; initData picks add or edit mode, seeds the hour, minute and AM/PM wheel
 * positions, fills the wheel lists and opens the matching category panel. setViewState keeps at
 * most one of six category panels open and records the choice in CURRENT_TYPE. Wheel scrolling
 * writes only the cache positions, and OK copies them into the committed positions. goSave
 * validates the committed positions, turns them into a 24-hour time and checks for clashes, then
 * sends the reminder through PBluetooth; pvBluetoothCallback closes the screen with a result code
 * on success.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity

import cn.selnorex.bluetooth.mode.ReminderBT
import cn.selnorex.bluetooth.mode.ReminderExBT
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.ThreePlusMainActivity
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.db.mode.ReminderDB
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType
import cn.selnorex.presenter.util.LogUtil

import com.vdurmont.emoji.EmojiParser
import com.xlyne.IVE.R

import java.util.Calendar

/**
 * Implements View.OnClickListener, so the single onClick below receives every click that
 * findVIewByIds registers with this activity.
 */
class AddReminderActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Tag for every LogUtil call in this class; it can be read from outside but only set here.
         */
        var TAG = "提醒相关操作"
            private set
    }

    /**
     * Set to this activity in onCreate and cleared in onDestroy; the toasts, dialogs and
     * input-method calls all go through it.
     */
    var activity: Activity? = null
    /**
     * The stored reminder being edited, taken from the "data" extra; it stays null in add mode,
     * and both checkReminder and goSave branch on that.
     */
    var reminderEdit: ReminderDB? = null
    /* 选择时间与是否选择的状态保存 */
    var mCurrentHour: Int = 0
    var mCurrentMinute: Int = 0
    var mCurrentAmPm = 0
    /**
     * Committed wheel indexes: the hour indexes leftDataList and the minute indexes rightDataList.
     * setTimeView displays them and goSave converts them into the hour and minute it sends.
     */
    var mCurrentHourPosition = 0
    var mCurrentMinutePosition = 0
    /* 未选中中间的控件选择的项位置 */
    var mCurrentHourPositionCache = 0
    /**
     * The cache positions are written by the wheel listeners as the user scrolls, and become the
     * committed positions only when OK is pressed.
     */
    var mCurrentMinutePositionCache = 0
    var mCurrentAmPmPositionCache = 0
    /**
     * Index into ampmList, 0 or 1. initData fills it from Calendar.AM_PM in add mode (0 is AM, 1
     * is PM) or from hour >= 12 in edit mode.
     */
    var mCurrentAmPmPosition = 0
    /* 日历 */
    var mCalendar: Calendar? = null
    /* 判断是否是添加还是修改内容 */
    var isAddFlag = false
    var bundle: Bundle? = null
    /**
     * -1 means no category is selected, and goSave refuses to save in that state. setViewState
     * sets it to the panel it opens, or back to -1 when it collapses that panel.
     */
    var CURRENT_TYPE = -1
    val CURRENT_TYPE_BREAK = 1
    val CURRENT_TYPE_SLEEP = 2
    val CURRENT_TYPE_EAT = 3
    val CURRENT_TYPE_MED = 4
    val CURRENT_TYPE_WAKE = 5
    val CURRENT_TYPE_CUSTOM = 6
    /**
     * Each VIEW_STATE_* value equals the CURRENT_TYPE_* value of the same category (1 to 6).
     * initData relies on this when it passes CURRENT_TYPE straight to setViewState.
     */
    var mCurrentViewSate = -1
    val VIEW_STATE_BREAK = 1
    val VIEW_STATE_SLEEP = 2
    val VIEW_STATE_MEAL = 3
    val VIEW_STATE_MED = 4
    val VIEW_STATE_WAKE = 5
    val VIEW_STATE_CUSTOM = 6
    var mCurrentBottomSelectView: Boolean = false
    private var tempTime: Long = 0
    /**
     * Selection bounds of the custom name field, captured in textWatch before an over-long edit is
     * trimmed.
     */
    var editStart: Int = 0
    var editEnd: Int = 0
    /* 数据区域 */
    var leftDataList = arrayListOf<String>()
    /**
     * leftDataList, rightDataList and ampmList are filled from DataHelp in initData, and every
     * position field indexes into them, so they must be filled before setTimeView or
     * setWheelViewDatas runs.
     */
    var rightDataList = arrayListOf<String>()
    var ampmList = arrayListOf<String>()
    /**
     * Refilled by goSave with the selected category's seven toggles in the order Sun, Sat, Fri,
     * Thu, Wed, Tue, Mon. It must be cleared on every exit from goSave, or the next save would
     * append seven more toggles.
     */
    var mSelectToggleButtonList = arrayListOf<ToggleButton>()

    /**
     * Source of the deviceType, timeFormat, is42P and mac settings read throughout this class.
     */
    val pvSpCall = PSP
    /* UI控件区域 */
    var iv_title_left: ImageView? = null
    var go_save: TextView? = null

    var cancel: TextView? = null
    var ok: TextView? = null
    // break time
    var rl_break: RelativeLayout? = null
    var item_break_ll_content: LinearLayout? = null
    var item_break_sun: ToggleButton? = null
    var item_break_mon: ToggleButton? = null
    var item_break_tue: ToggleButton? = null
    var item_break_wed: ToggleButton? = null
    var item_break_thu: ToggleButton? = null
    var item_break_fri: ToggleButton? = null
    var item_break_sat: ToggleButton? = null
    var item_break_rl_time: LinearLayout? = null
    var item_break_tv_time: TextView? = null
    var item_break_tv_am_pm: TextView? = null
    /**
     * The bottom time-picker panel. Its visibility acts as the picker's open flag for
     * setTimeViewState, goSave, onPause and setViewState.
     */
    var select_view_content: RelativeLayout? = null//底部布局
    // sleep
    var rl_sleep: RelativeLayout? = null
    var item_sleep_ll_content: LinearLayout? = null
    var item_sleep_sun: ToggleButton? = null
    var item_sleep_mon: ToggleButton? = null
    var item_sleep_tue: ToggleButton? = null
    var item_sleep_wed: ToggleButton? = null
    var item_sleep_thu: ToggleButton? = null
    var item_sleep_fri: ToggleButton? = null
    var item_sleep_sat: ToggleButton? = null
    var item_sleep_rl_time: LinearLayout? = null
    var item_sleep_tv_time: TextView? = null
    var item_sleep_tv_am_pm: TextView? = null
    // meal time
    var rl_eat: RelativeLayout? = null
    var item_eat_ll_content: LinearLayout? = null
    var item_eat_sun: ToggleButton? = null
    var item_eat_mon: ToggleButton? = null
    var item_eat_tue: ToggleButton? = null
    var item_eat_wed: ToggleButton? = null
    var item_eat_thu: ToggleButton? = null
    var item_eat_fri: ToggleButton? = null
    var item_eat_sat: ToggleButton? = null
    var item_eat_rl_time: LinearLayout? = null
    var item_eat_tv_time: TextView? = null
    var item_eat_tv_am_pm: TextView? = null
    // medicine
    var rl_med: RelativeLayout? = null
    var item_med_ll_content: LinearLayout? = null
    var item_med_sun: ToggleButton? = null
    var item_med_mon: ToggleButton? = null
    var item_med_tue: ToggleButton? = null
    var item_med_wed: ToggleButton? = null
    var item_med_thu: ToggleButton? = null
    var item_med_fri: ToggleButton? = null
    var item_med_sat: ToggleButton? = null
    var item_med_rl_time: LinearLayout? = null
    var item_med_tv_time: TextView? = null
    var item_med_tv_am_pm: TextView? = null
    // wake up
    var rl_alert: RelativeLayout? = null
    var item_alert_ll_content: LinearLayout? = null
    var item_alert_sun: ToggleButton? = null
    var item_alert_mon: ToggleButton? = null
    var item_alert_tue: ToggleButton? = null
    var item_alert_wed: ToggleButton? = null
    var item_alert_thu: ToggleButton? = null
    var item_alert_fri: ToggleButton? = null
    var item_alert_sat: ToggleButton? = null
    var item_alert_rl_time: LinearLayout? = null
    var item_alert_tv_time: TextView? = null
    var item_alert_tv_am_pm: TextView? = null
    // custom
    var rl_custom: RelativeLayout? = null
    var item_custom_ll_content: LinearLayout? = null
    var item_custom_sun: ToggleButton? = null
    var item_custom_mon: ToggleButton? = null
    var item_custom_tue: ToggleButton? = null
    var item_custom_wed: ToggleButton? = null
    var item_custom_thu: ToggleButton? = null
    var item_custom_fri: ToggleButton? = null
    var item_custom_sat: ToggleButton? = null
    var item_custom_ed_name: EditText? = null
    var item_custom_rl_time: LinearLayout? = null
    var item_custom_tv_time: TextView? = null
    var item_custom_tv_am_pm: TextView? = null
    // 底部选择控件
    var select_left_view: ProfileWheelView? = null
    var select_right_view: ProfileWheelView? = null
    /**
     * The AM/PM wheel; setTimeView hides it when timeFormat is 1.
     */
    var select_other_view: ProfileWheelView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_reminder)
        if (savedInstanceState != null) {
            /* 进程被强杀，重启应用 */
            UIManager.clearAllUI()
            // A non-null savedInstanceState means the system is recreating the activity. In that
            // case the main screen is restarted and the early return skips findVIewByIds, so no
            // view is bound and initData never runs.
            startActivity(Intent(this, ThreePlusMainActivity::class.java))
            finish()
            return
        }
        activity = this@AddReminderActivity
        // findVIewByIds ends by calling initData, so all setup starts from this call.
        findVIewByIds()
    }

    /**
     * On every call, resets a fresh Configuration to its defaults and applies it to the resources.
     * Strings and dimensions are then resolved with default settings (for example a font scale of
     * 1), not the system's current ones.
     */
    override fun getResources(): Resources {
        val resource = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        resource.updateConfiguration(config, resource.displayMetrics)
        return resource
    }


    override fun onDestroy() {
        super.onDestroy()
        activity = null
    }

    /**
     * Hides the keyboard and the time picker before the activity leaves the foreground, so neither
     * is still open when the user comes back.
     */
    override fun onPause() {
        LogUtil.e(TAG, "onPause...")
        closeCustomEdNameInput()
        select_view_content?.visibility = View.GONE
        super.onPause()
    }

    /**
     * findviewbyid
     */
    private fun findVIewByIds() {
        // Every view field is bound here. The custom name field is the only one whose layout id,
        // add_remind_et_custom, does not follow the item_* naming of its field.
        rl_break = findViewById(R.id.rl_break)
        go_save = findViewById(R.id.go_save)
        iv_title_left = findViewById(R.id.iv_title_left)
        rl_sleep = findViewById(R.id.rl_sleep)
        rl_eat = findViewById(R.id.rl_eat)
        rl_med = findViewById(R.id.rl_med)
        rl_alert = findViewById(R.id.rl_alert)
        rl_custom = findViewById(R.id.rl_custom)
        item_break_ll_content = findViewById(R.id.item_break_ll_content)
        item_sleep_ll_content = findViewById(R.id.item_sleep_ll_content)
        item_eat_ll_content = findViewById(R.id.item_eat_ll_content)
        item_med_ll_content = findViewById(R.id.item_med_ll_content)
        item_alert_ll_content = findViewById(R.id.item_alert_ll_content)
        item_custom_ll_content = findViewById(R.id.item_custom_ll_content)
        item_break_sun = findViewById(R.id.item_break_sun)
        item_break_mon = findViewById(R.id.item_break_mon)
        item_break_tue = findViewById(R.id.item_break_tue)
        item_break_wed = findViewById(R.id.item_break_wed)
        item_break_thu = findViewById(R.id.item_break_thu)
        item_break_fri = findViewById(R.id.item_break_fri)
        item_break_sat = findViewById(R.id.item_break_sat)
        item_sleep_sun = findViewById(R.id.item_sleep_sun)
        item_sleep_mon = findViewById(R.id.item_sleep_mon)
        item_sleep_tue = findViewById(R.id.item_sleep_tue)
        item_sleep_wed = findViewById(R.id.item_sleep_wed)
        item_sleep_thu = findViewById(R.id.item_sleep_thu)
        item_sleep_fri = findViewById(R.id.item_sleep_fri)
        item_sleep_sat = findViewById(R.id.item_sleep_sat)
        item_eat_sun = findViewById(R.id.item_eat_sun)
        item_eat_mon = findViewById(R.id.item_eat_mon)
        item_eat_tue = findViewById(R.id.item_eat_tue)
        item_eat_wed = findViewById(R.id.item_eat_wed)
        item_eat_thu = findViewById(R.id.item_eat_thu)
        item_eat_fri = findViewById(R.id.item_eat_fri)
        item_eat_sat = findViewById(R.id.item_eat_sat)
        item_med_sun = findViewById(R.id.item_med_sun)
        item_med_mon = findViewById(R.id.item_med_mon)
        item_med_tue = findViewById(R.id.item_med_tue)
        item_med_wed = findViewById(R.id.item_med_wed)
        item_med_thu = findViewById(R.id.item_med_thu)
        item_med_fri = findViewById(R.id.item_med_fri)
        item_med_sat = findViewById(R.id.item_med_sat)
        item_alert_sun = findViewById(R.id.item_alert_sun)
        item_alert_mon = findViewById(R.id.item_alert_mon)
        item_alert_tue = findViewById(R.id.item_alert_tue)
        item_alert_wed = findViewById(R.id.item_alert_wed)
        item_alert_thu = findViewById(R.id.item_alert_thu)
        item_alert_fri = findViewById(R.id.item_alert_fri)
        item_alert_sat = findViewById(R.id.item_alert_sat)
        /* 自定义 */
        item_custom_sun = findViewById(R.id.item_custom_sun)
        item_custom_mon = findViewById(R.id.item_custom_mon)
        item_custom_tue = findViewById(R.id.item_custom_tue)
        item_custom_wed = findViewById(R.id.item_custom_wed)
        item_custom_thu = findViewById(R.id.item_custom_thu)
        item_custom_fri = findViewById(R.id.item_custom_fri)
        item_custom_sat = findViewById(R.id.item_custom_sat)
        item_custom_ed_name = findViewById(R.id.add_remind_et_custom)

        item_break_rl_time = findViewById(R.id.item_break_rl_time)
        item_break_tv_time = findViewById(R.id.item_break_tv_time)
        item_break_tv_am_pm = findViewById(R.id.item_break_tv_am_pm)
        item_sleep_rl_time = findViewById(R.id.item_sleep_rl_time)
        item_sleep_tv_time = findViewById(R.id.item_sleep_tv_time)
        item_sleep_tv_am_pm = findViewById(R.id.item_sleep_tv_am_pm)
        item_eat_rl_time = findViewById(R.id.item_eat_rl_time)
        item_alert_tv_time = findViewById(R.id.item_alert_tv_time)
        item_alert_tv_am_pm = findViewById(R.id.item_alert_tv_am_pm)
        item_eat_tv_time = findViewById(R.id.item_eat_tv_time)
        item_eat_tv_am_pm = findViewById(R.id.item_eat_tv_am_pm)
        item_med_rl_time = findViewById(R.id.item_med_rl_time)
        item_med_tv_time = findViewById(R.id.item_med_tv_time)
        item_med_tv_am_pm = findViewById(R.id.item_med_tv_am_pm)
        item_alert_rl_time = findViewById(R.id.item_alert_rl_time)

        /* 自定义 */
        item_custom_rl_time = findViewById(R.id.item_custom_rl_time)
        item_custom_tv_time = findViewById(R.id.item_custom_tv_time)
        item_custom_tv_am_pm = findViewById(R.id.item_custom_tv_am_pm)

        select_view_content = findViewById(R.id.select_view_content)
        select_left_view = findViewById(R.id.select_left_view)
        select_right_view = findViewById(R.id.select_right_view)
        select_other_view = findViewById(R.id.select_other_view)

        cancel = findViewById(R.id.cancel)
        ok = findViewById(R.id.ok)

        // The same listener serves the panel headers, the time rows, OK, Cancel, save, back and
        // the custom name field; onClick dispatches on the view id.
        rl_break?.setOnClickListener(this)
        iv_title_left?.setOnClickListener(this)
        go_save?.setOnClickListener(this)
        rl_sleep?.setOnClickListener(this)
        rl_eat?.setOnClickListener(this)
        rl_med?.setOnClickListener(this)
        rl_alert?.setOnClickListener(this)

        rl_custom?.setOnClickListener(this)
        item_break_rl_time?.setOnClickListener(this)
        item_sleep_rl_time?.setOnClickListener(this)
        item_eat_rl_time?.setOnClickListener(this)
        item_med_rl_time?.setOnClickListener(this)
        item_custom_rl_time?.setOnClickListener(this)
        item_alert_rl_time?.setOnClickListener(this)
        ok?.setOnClickListener(this)
        cancel?.setOnClickListener(this)
        item_custom_ed_name?.setOnClickListener(this)
        // Must run after binding, because initData writes to the wheels and the custom name field
        // through these fields.
        initData()


    }

    /**
     * initData
     */
    fun initData() {
        // Registers the wheel and text listeners, derives the mode and the starting time from the
        // intent extras, then builds the wheels and the row texts. In edit mode it also opens the
        // reminder's category panel and restores its weekdays.
        val intent = intent
        bundle = intent.extras
        // The wheel listeners update only the *Cache positions; nothing reaches the shown time
        // until OK.
        select_left_view?.setOnItemSelectedListener(leftListener)
        select_right_view?.setOnItemSelectedListener(rightListener)
        select_other_view?.setOnItemSelectedListener(otherListener)
        item_custom_ed_name?.addTextChangedListener(textWatch)
        /* 判断是否传递过来的数据为空，如果为空的话表示新增加的数据 */
        if (null != bundle) {
            // Non-null extras mean edit mode. The non-null cast of "data" throws if the key is
            // missing or holds another type.
            item_custom_ed_name?.isFocusable = false//不能编辑
            LogUtil.e(TAG, "传递过来需要修改的数据")
            isAddFlag = false
            // isL29T is true when the stored deviceType equals PublicConstant.L28T, and it chooses
            // between the two mappings below.
            val isL29T = pvSpCall.deviceType == PublicConstant.L28T
            reminderEdit = bundle?.get("data") as ReminderDB
            // Maps the stored type code to a category: 0 to meal, 1 to medicine, 3 to sleep, 4 to
            // wake and 7 to custom (7 also restores the custom name). Code 2 maps to break when
            // isL29T is true and to sleep otherwise. Code 5 maps to wake when isL29T is true and
            // to break otherwise. Any code outside 0..7 maps to custom.
            when (reminderEdit?.type) {
                0 -> {
                    CURRENT_TYPE = if (isL29T) CURRENT_TYPE_EAT else CURRENT_TYPE_EAT
                }
                1 -> {
                    CURRENT_TYPE = if (isL29T) CURRENT_TYPE_MED else CURRENT_TYPE_MED
                }
                2 -> {
                    CURRENT_TYPE = if (isL29T) CURRENT_TYPE_BREAK else CURRENT_TYPE_SLEEP
                }
                3 -> {
                    CURRENT_TYPE = if (isL29T) CURRENT_TYPE_SLEEP else CURRENT_TYPE_SLEEP
                }
                4 -> {
                    CURRENT_TYPE = if (isL29T) CURRENT_TYPE_WAKE else CURRENT_TYPE_WAKE
                }
                5 -> {
                    CURRENT_TYPE = if (isL29T) CURRENT_TYPE_WAKE else CURRENT_TYPE_BREAK
                }
                6 -> {
                }
                7 -> {
                    CURRENT_TYPE = if (isL29T) CURRENT_TYPE_CUSTOM else CURRENT_TYPE_CUSTOM
                    item_custom_ed_name?.setText(reminderEdit?.content)
                }
                else -> {
                    CURRENT_TYPE = CURRENT_TYPE_CUSTOM
                }
            }
            // Both hour and min of the stored reminder are asserted non-null here.
            val hour = reminderEdit?.hour!!
            val minute = reminderEdit?.min
            mCurrentHour = hour
            mCurrentMinute = minute!!
            // Formats 0 and 2 are handled as 12-hour: the hour of day becomes a 12-hour wheel
            // index plus an AM/PM flag. For example, 15 gives index 2 with PM, 0 gives index 11
            // with AM, 12 gives index 11 with PM, and 7 gives index 6 with AM. Any other format
            // keeps the hour of day as the index.
            when (pvSpCall.timeFormat) {
                0, 2 -> {
                    LogUtil.e(TAG, "12小时制？")
                    mCurrentAmPm = if (hour >= 12) 1 else 0
                    if (mCurrentHour == 0) {
                        mCurrentHour = 11
                    } else if (mCurrentHour == 12) {
                        mCurrentHour = 11
                    } else if (mCurrentHour <= 11) {
                        mCurrentHour--
                    } else if (mCurrentHour > 12) {
                        mCurrentHour -= 13
                    }
                }
                else -> {
                    LogUtil.e(TAG, "24小时制？")
                }
            }
            // In edit mode the committed and cached positions start out equal, so pressing OK
            // without scrolling keeps the stored time.
            mCurrentHourPosition = mCurrentHour
            mCurrentHourPositionCache = mCurrentHourPosition
            mCurrentMinutePosition = mCurrentMinute
            mCurrentMinutePositionCache = mCurrentMinutePosition
            mCurrentAmPmPosition = mCurrentAmPm
            mCurrentAmPmPositionCache = mCurrentAmPmPosition
        } else {
            // Add mode: the starting time is the current local time.
            item_custom_ed_name?.isFocusable = false//不能编辑
            LogUtil.e(TAG, "新增的数据")
            isAddFlag = true
            // In add mode the calendar's HOUR_OF_DAY seeds the hour index directly, MINUTE seeds
            // the minute index and AM_PM seeds the AM/PM flag (0 or 1).
            mCalendar = Calendar.getInstance()
            mCurrentHour = mCalendar!!.get(Calendar.HOUR_OF_DAY)
            mCurrentMinute = mCalendar!!.get(Calendar.MINUTE)
            mCurrentAmPm = mCalendar!!.get(Calendar.AM_PM)
            mCurrentHourPosition = mCalendar!!.get(Calendar.HOUR_OF_DAY)
            mCurrentMinutePosition = mCalendar!!.get(Calendar.MINUTE)
            mCurrentAmPmPosition = mCalendar!!.get(Calendar.AM_PM)
            if (mCurrentAmPm == 1) {
                mCurrentAmPmPosition = 1
            }

            // For 12-hour formats, DataHelp.getHourIndexFromReminder converts the hour of day into
            // an index into the 12-hour list; otherwise the hour of day is already the index into
            // the 24-hour list.
            when (pvSpCall.timeFormat) {
                0, 2 -> {
                    mCurrentHourPosition = DataHelp.getHourIndexFromReminder(mCurrentHourPosition)
                    mCurrentHourPositionCache = mCurrentHourPosition

                }
                else -> {
                    mCurrentHourPositionCache = mCurrentHourPosition
                }
            }
            mCurrentMinutePositionCache = mCurrentMinutePosition
            mCurrentAmPmPositionCache = mCurrentAmPmPosition
        }

        /* L28T 的自定义提醒名称固定，不可编辑 */
        if (pvSpCall.deviceType == PublicConstant.L28T) {
            // On L28T devices the custom name is set to the custom string resource and the field
            // cannot take focus. It also does this in edit mode, replacing any stored name.
            item_custom_ed_name?.isFocusable = false//不能编辑
            item_custom_ed_name?.isFocusableInTouchMode = false
            item_custom_ed_name?.setText(getResources().getString(R.string.custom))
        }
        //获取小时制小时集合
        leftDataList = DataHelp.getHoursList(pvSpCall.timeFormat)
        // The hour list depends on timeFormat, so the hour position computed above must fit the
        // list built here.
        rightDataList = DataHelp.getMinuteList()
        ampmList = DataHelp.getAMPMList(activity!!)
        // The order matters: the wheels need their lists, setViewState(-1) collapses every panel,
        // and setTimeView needs the lists before it indexes them with the positions.
        setWheelViewDatas()
        setViewState(-1)
        setTimeView()
        // In edit mode every panel was just collapsed, so this call toggles the stored category's
        // panel open and sets CURRENT_TYPE to that same value again.
        if (reminderEdit != null) {
            setViewState(CURRENT_TYPE)
            setWeekToggleBittonState()
        }

    }


    /**
     * 设置星期
     */
    fun setWeekToggleBittonState() {
        // Converts the stored cycle into seven booleans via DataHelp. Index 0 is Sunday, then
        // Saturday down to Monday at index 6, the same order goSave uses to build the cycle, so a
        // saved cycle round-trips to the same toggles. It asserts that cycle is non-null.
        val cycle = reminderEdit?.cycle
        val binaryStr = DataHelp.getWeekString(cycle!!)
        val values = DataHelp.getValueFromWeekString(binaryStr)
        if (CURRENT_TYPE == CURRENT_TYPE_BREAK) {
            item_break_sun?.isChecked = values[0]
            item_break_sat?.isChecked = values[1]
            item_break_fri?.isChecked = values[2]
            item_break_thu?.isChecked = values[3]
            item_break_wed?.isChecked = values[4]
            item_break_tue?.isChecked = values[5]
            item_break_mon?.isChecked = values[6]
        } else if (CURRENT_TYPE == CURRENT_TYPE_SLEEP) {
            item_sleep_sun?.isChecked = values[0]
            item_sleep_sat?.isChecked = values[1]
            item_sleep_fri?.isChecked = values[2]
            item_sleep_thu?.isChecked = values[3]
            item_sleep_wed?.isChecked = values[4]
            item_sleep_tue?.isChecked = values[5]
            item_sleep_mon?.isChecked = values[6]
        } else if (CURRENT_TYPE == CURRENT_TYPE_EAT) {
            item_eat_sun?.isChecked = values[0]
            item_eat_sat?.isChecked = values[1]
            item_eat_fri?.isChecked = values[2]
            item_eat_thu?.isChecked = values[3]
            item_eat_wed?.isChecked = values[4]
            item_eat_tue?.isChecked = values[5]
            item_eat_mon?.isChecked = values[6]
        } else if (CURRENT_TYPE == CURRENT_TYPE_MED) {
            item_med_sun?.isChecked = values[0]
            item_med_sat?.isChecked = values[1]
            item_med_fri?.isChecked = values[2]
            item_med_thu?.isChecked = values[3]
            item_med_wed?.isChecked = values[4]
            item_med_tue?.isChecked = values[5]
            item_med_mon?.isChecked = values[6]
        } else if (CURRENT_TYPE == CURRENT_TYPE_WAKE) {
            item_alert_sun?.isChecked = values[0]
            item_alert_sat?.isChecked = values[1]
            item_alert_fri?.isChecked = values[2]
            item_alert_thu?.isChecked = values[3]
            item_alert_wed?.isChecked = values[4]
            item_alert_tue?.isChecked = values[5]
            item_alert_mon?.isChecked = values[6]
        } else if (CURRENT_TYPE == CURRENT_TYPE_CUSTOM) {
            item_custom_sun?.isChecked = values[0]
            item_custom_sat?.isChecked = values[1]
            item_custom_fri?.isChecked = values[2]
            item_custom_thu?.isChecked = values[3]
            item_custom_wed?.isChecked = values[4]
            item_custom_tue?.isChecked = values[5]
            item_custom_mon?.isChecked = values[6]
        }
    }

    /**
     * 设置外层页面的时间内容显示
     */
    private fun setTimeView() {
        // Builds one time string, such as "08" + ":" + "05" from the two lists, and writes it to
        // all six category rows, so every panel shows the same committed time.
        var currentAmpm: String? = null
        val currentHour = leftDataList[mCurrentHourPosition] + ":" +
                rightDataList[mCurrentMinutePosition]
        currentAmpm = ampmList[mCurrentAmPmPosition]
        item_break_tv_time?.text = currentHour
        item_sleep_tv_time?.text = currentHour
        item_eat_tv_time?.text = currentHour
        item_med_tv_time?.text = currentHour
        item_alert_tv_time?.text = currentHour

        item_custom_tv_time?.text = currentHour
        item_break_tv_am_pm?.text = currentAmpm
        item_sleep_tv_am_pm?.text = currentAmpm
        item_eat_tv_am_pm?.text = currentAmpm
        item_med_tv_am_pm?.text = currentAmpm
        item_alert_tv_am_pm?.text = currentAmpm

        item_custom_tv_am_pm?.text = currentAmpm

        // Format 1 is treated as having no AM/PM: the AM/PM wheel is hidden and the labels written
        // just above are blanked.
        if (pvSpCall.timeFormat == 1) {
            select_other_view?.visibility = View.GONE
            item_break_tv_am_pm?.text = ""
            item_sleep_tv_am_pm?.text = ""
            item_eat_tv_am_pm?.text = ""
            item_med_tv_am_pm?.text = ""
            item_alert_tv_am_pm?.text = ""

            item_custom_tv_am_pm?.text = ""
        }

    }

    /**
     * setWheelViewDatas
     */
    fun setWheelViewDatas() {
        // The second argument preselects each wheel at its committed position. Both time wheels
        // get true flags and 6, the AM/PM wheel false flags and 2.
        select_left_view?.setData(leftDataList, mCurrentHourPosition, true, true, 6)
        select_right_view?.setData(rightDataList, mCurrentMinutePosition, true, true, 6)
        select_other_view?.setData(ampmList, mCurrentAmPmPosition, false, false, 2)

    }

    /**
     * setViewState
     *
     * @param type
     */
    fun setViewState(type: Int) {
        // Accordion toggle: the requested panel flips between open and closed, and every other
        // panel is collapsed. Opening sets CURRENT_TYPE to that category and closing sets it to
        // -1. The type -1 collapses everything without toggling.
        if (type == VIEW_STATE_BREAK) {
            if (item_break_ll_content?.visibility!! == View.VISIBLE) {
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
            if (item_sleep_ll_content?.visibility!! == View.VISIBLE) {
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
            if (item_eat_ll_content?.visibility!! == View.VISIBLE) {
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
            if (item_med_ll_content?.visibility!! == View.VISIBLE) {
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
            if (item_alert_ll_content?.visibility!! == View.VISIBLE) {
                CURRENT_TYPE = -1
                item_alert_ll_content?.visibility = View.GONE
            } else {
                CURRENT_TYPE = CURRENT_TYPE_WAKE
                item_alert_ll_content?.visibility = View.VISIBLE
            }
            item_custom_ll_content?.visibility = View.GONE

        } else if (type == VIEW_STATE_CUSTOM) {
            /*
             * 点击自定义
             */
            item_break_ll_content?.visibility = View.GONE
            item_sleep_ll_content?.visibility = View.GONE
            item_eat_ll_content?.visibility = View.GONE
            item_med_ll_content?.visibility = View.GONE
            item_alert_ll_content?.visibility = View.GONE

            // Collapsing the custom panel makes the name field focusable again, hides its cursor
            // and closes the keyboard.
            if (item_custom_ll_content?.visibility!! == View.VISIBLE) {
                CURRENT_TYPE = -1
                item_custom_ll_content?.visibility = View.GONE
                item_custom_ed_name?.isFocusable = true
                item_custom_ed_name?.isFocusableInTouchMode = true
                item_custom_ed_name?.isCursorVisible = false
                AppUtil.closeInputMethod(this, item_custom_ed_name!!)
            } else {
                CURRENT_TYPE = CURRENT_TYPE_CUSTOM
                item_custom_ll_content?.visibility = View.VISIBLE
                // 展开后延时获取焦点并弹出输入法
                Handler().postDelayed({
                    item_custom_ed_name?.isCursorVisible = true
                    item_custom_ed_name?.isFocusable = true
                    item_custom_ed_name?.isFocusableInTouchMode = true
                    if (null != item_custom_ed_name) {
                        item_custom_ed_name?.setSelection(item_custom_ed_name?.text!!.length)
                    }
                    item_custom_ed_name?.requestFocus()
                    if (pvSpCall.deviceType != PublicConstant.L28T) {
                        item_custom_ed_name?.isFocusable = true
                        item_custom_ed_name?.isFocusableInTouchMode = true
                    }
                    select_view_content?.visibility = View.GONE
                    AppUtil.showInputMethod(this, item_custom_ed_name!!)
                }, 500)
            }
        } else if (type == -1) {
            // Full reset used by initData: closes every panel without touching CURRENT_TYPE.
            item_break_ll_content?.visibility = View.GONE
            item_sleep_ll_content?.visibility = View.GONE
            item_eat_ll_content?.visibility = View.GONE
            item_med_ll_content?.visibility = View.GONE
            item_alert_ll_content?.visibility = View.GONE
            
            item_custom_ll_content?.visibility = View.GONE

            // On L28T this writes the literal name "Custom", replacing the resource string set in
            // initData and any name restored for editing.
            if (pvSpCall.deviceType == PublicConstant.L28T) {

                item_custom_ed_name?.isFocusable = true
                item_custom_ed_name?.isFocusableInTouchMode = true
                item_custom_ed_name?.setText("Custom")
            }

        }

        // Every path through setViewState ends with the time picker closed.
        select_view_content?.visibility = View.GONE

    }

    /**
     * Returns a nonzero value when a stored reminder other than the one being edited has the same
     * hour and minute and ToolUtil.checkCycle returns nonzero for its cycle and mCycle. Returns 0
     * otherwise, and goSave saves only on 0.
     */
    private fun checkReminder(mHour: Int, mMinute: Int, mCycle: Int): Int {

        val reminderDBList = PDB.getReminderList()
        LogUtil.i(TAG, "reminderDBList.SIZE = " + reminderDBList.size)
        val targetList = mutableListOf<ReminderDB>()
        // In edit mode this holds the id of the reminder being edited, and the loop skips that
        // record so a reminder cannot clash with itself.
        var reminderCache: Int = -1
        if (null != reminderEdit) {
            reminderCache = reminderEdit?.id!!
        }
        if (reminderDBList.size > 0) {
            for (reminderDB in reminderDBList) {
                LogUtil.i(TAG, "reminderDB.getId() = " + reminderDB.id)
                if (reminderCache == reminderDB.id) {//当前修改提醒忽略
                    continue
                }

                if (reminderDB.hour == mHour && reminderDB.min == mMinute) {
                    targetList.add(reminderDB)
                }
            }
        }
        LogUtil.i(TAG, "targetList.SIZE = " + targetList.size)

        // Only reminders at the same hour and minute are passed to ToolUtil.checkCycle, and the
        // first nonzero result is returned at once.
        if (targetList.size > 0) {
            for (index in targetList.indices) {
                val overlap = ToolUtil.checkCycle(targetList[index].cycle, mCycle)
                if (overlap != 0) {
                    return overlap
                }
            }
        }
        return 0
    }

    /**
     * Checks run in this order, each stopping with a toast: Bluetooth on, device connected, a
     * category chosen, then the picker closed, weekdays selected, a custom name, no time clash,
     * non-empty content and no emoji. After the checks it shows a progress dialog and sends either
     * an add or a change command.
     */
    fun goSave() {

        if (!ToolUtil.checkBluetoothState(activity!!)) {
            ToastUtil.showToast(activity!!, R.string.s_open_bluetooth_tip)
            return
        }

        if (!PBluetooth.isConnect()) {
            ToastUtil.showToast(activity!!, R.string.device_is_disconnected)
            return
        }

        if (CURRENT_TYPE == -1) {
            ToastUtil.showToast(activity!!, R.string.reminder_select_type_tip)
            return
        }
        // If the time picker is open, this press only closes it and returns, so a second press is
        // needed to save.
        if (select_view_content?.visibility == View.VISIBLE) {
            select_view_content?.visibility = View.GONE
            return
        }
        var name = ""
        val bt = ReminderBT()
        val type = pvSpCall.deviceType
        var isCustomType = false
        // Device type codes per category: break 5 (2 on L28T), sleep 3, meal 0, medicine 1, wake
        // 4, custom 7. The name becomes the content text: fixed English labels, or the typed text
        // for custom.
        when (CURRENT_TYPE) {
            CURRENT_TYPE_BREAK -> {
                bt.type = 5
                if (type == PublicConstant.L28T) {
                    LogUtil.e(TAG, "类型")
                    bt.type = 2
                }
                name = "Break Time"
                // The order Sun, Sat, Fri, Thu, Wed, Tue, Mon must match the index order that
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
                bt.type = 3
                if (type == PublicConstant.L28T) {
                    LogUtil.e(TAG, "类型")
                    bt.type = 3
                }
                name = "Sleep"
                mSelectToggleButtonList.add(item_sleep_sun!!)
                mSelectToggleButtonList.add(item_sleep_sat!!)
                mSelectToggleButtonList.add(item_sleep_fri!!)
                mSelectToggleButtonList.add(item_sleep_thu!!)
                mSelectToggleButtonList.add(item_sleep_wed!!)
                mSelectToggleButtonList.add(item_sleep_tue!!)
                mSelectToggleButtonList.add(item_sleep_mon!!)
            }
            CURRENT_TYPE_EAT -> {
                bt.type = 0
                if (type == PublicConstant.L28T) {
                    LogUtil.e(TAG, "类型")
                    bt.type = 0
                }
                name = "Meal Time"
                mSelectToggleButtonList.add(item_eat_sun!!)
                mSelectToggleButtonList.add(item_eat_sat!!)
                mSelectToggleButtonList.add(item_eat_fri!!)
                mSelectToggleButtonList.add(item_eat_thu!!)
                mSelectToggleButtonList.add(item_eat_wed!!)
                mSelectToggleButtonList.add(item_eat_tue!!)
                mSelectToggleButtonList.add(item_eat_mon!!)
            }
            CURRENT_TYPE_MED -> {
                bt.type = 1
                if (type == PublicConstant.L28T) {
                    LogUtil.e(TAG, "类型")
                    bt.type = 1
                }
                name = "Medicine"
                mSelectToggleButtonList.add(item_med_sun!!)
                mSelectToggleButtonList.add(item_med_sat!!)
                mSelectToggleButtonList.add(item_med_fri!!)
                mSelectToggleButtonList.add(item_med_thu!!)
                mSelectToggleButtonList.add(item_med_wed!!)
                mSelectToggleButtonList.add(item_med_tue!!)
                mSelectToggleButtonList.add(item_med_mon!!)
            }
            CURRENT_TYPE_WAKE -> {
                bt.type = 4
                if (type == PublicConstant.L28T) {
                    LogUtil.e(TAG, "类型")
                    bt.type = 4
                }
                name = "Wake up"
                mSelectToggleButtonList.add(item_alert_sun!!)
                mSelectToggleButtonList.add(item_alert_sat!!)
                mSelectToggleButtonList.add(item_alert_fri!!)
                mSelectToggleButtonList.add(item_alert_thu!!)
                mSelectToggleButtonList.add(item_alert_wed!!)
                mSelectToggleButtonList.add(item_alert_tue!!)
                mSelectToggleButtonList.add(item_alert_mon!!)
            }
            CURRENT_TYPE_CUSTOM -> {
                bt.type = 7
                isCustomType = true
                if (type == PublicConstant.L28T) {
                    LogUtil.e(TAG, "类型")
                    bt.type = 7
                }
                name = item_custom_ed_name?.text.toString()
                mSelectToggleButtonList.add(item_custom_sun!!)
                mSelectToggleButtonList.add(item_custom_sat!!)
                mSelectToggleButtonList.add(item_custom_fri!!)
                mSelectToggleButtonList.add(item_custom_thu!!)
                mSelectToggleButtonList.add(item_custom_wed!!)
                mSelectToggleButtonList.add(item_custom_tue!!)
                mSelectToggleButtonList.add(item_custom_mon!!)
            }
        }
        // DataHelp.getWeekDataString turns the toggles into a seven-character string, and
        // "0000000" means no day is checked.
        val binaryStr = DataHelp.getWeekDataString(mSelectToggleButtonList)
        LogUtil.e(TAG, "周期格式 = $binaryStr")
        if (binaryStr == "0000000") {
            ToastUtil.showToast(activity!!, R.string.s_inactivity_alert_no_select_cycle_tip)
            // Each early return after the toggle list is filled clears it, so the next attempt
            // starts with exactly seven toggles.
            mSelectToggleButtonList.clear()
            return
        }
        if (isCustomType) {
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(activity!!, R.string.reminder_custom_name_empty_tip)
                mSelectToggleButtonList.clear()
                return
            }
        }
        // Only the first byte produced from the weekday string is used, as the cycle value.
        val conetnt = DataHelp.binaryStr2Bytes(binaryStr)
        val cycle = conetnt[0]
        val content: String = name
        val enable: Boolean = true
        var min: Int = 0
        var hour: Int = 0
        // In format 1 the hour text is already 24-hour. Otherwise the 12-hour text is adjusted by
        // the AM/PM flag: "03" with PM gives 15, "12" with PM stays 12, "12" with AM gives 0, and
        // "07" with AM stays 7.
        if (pvSpCall.timeFormat == 1) {
            hour = Integer.parseInt(leftDataList[mCurrentHourPosition])
        } else {
            hour = Integer.parseInt(leftDataList[mCurrentHourPosition])
            Log.e("提醒详细内容", "整理前的时 = $hour")
            if (mCurrentAmPmPosition == 1) {
                if (hour == 12) {
                    hour = 12
                } else {
                    hour += 12
                }
            } else {
                if (hour == 12) {
                    hour = 0
                }
            }
        }
        Log.e("BluetoothManager", "$hour 小时")

        // Minute is parsed from the text at the committed minute position, so the wheel labels
        // must be numeric.
        min = Integer.parseInt(rightDataList[mCurrentMinutePosition])
        bt.cycle = cycle.toInt()
        bt.content = content
        bt.enable = enable
        bt.hour = hour
        bt.min = min

        // A nonzero result from checkReminder means another reminder already covers this time on
        // an overlapping cycle.
        if (checkReminder(hour, min, bt.cycle) != 0) {
            ToastUtil.showToast(activity!!, R.string.s_reminder_time_repeated)
            mSelectToggleButtonList.clear()
            return
        }

        if (ViewUtil.judgeTextIsEmpty(bt.content)) {
            ToastUtil.showToast(activity!!, R.string.reminder_content_empty_tip)
            mSelectToggleButtonList.clear()
            return
        }

        // EmojiParser.removeAllEmojis changes the string only if it holds emoji, so any difference
        // means the content is rejected.
        if (EmojiParser.removeAllEmojis(bt.content) != bt.content) {
            ToastUtil.showToast(activity!!, R.string.s_can_not_contain_emoji)
            mSelectToggleButtonList.clear()
            return
        }
        // New and changed reminders are always sent with shock set to 1 and enable set to true.
        bt.shock = 1//震动
        LogUtil.e(TAG, "提醒详细内容 = $bt")

        // Add path: index 0 is sent, and the dialog shown here is closed by pvBluetoothCallback on
        // either outcome.
        if (isAddFlag) {
            LogUtil.e(TAG, "新增操作")
            bt.index = 0
            DialogUtil.showProgressDialog(activity!!, resources.getString(R.string.s_loading), false)
            // is42P devices use ReminderExBT: a single time entry, shockRingType 3, and a custom
            // type string only for type 7 (null otherwise).
            if (pvSpCall.is42P) {
                var content: String? = null
                if (bt.type == 7) {
                    content = bt.content
                }
                val reminderExBT = ReminderExBT.Builder()
                        .customType(content)
                        .cycle(bt.cycle)
                        .enable(bt.enable)
                        .shockRingType(3)
                        .type(bt.type)
                        .timeList(arrayListOf(ReminderExBT.Time(bt.hour, bt.min)))
                        .build()
                PBluetooth.setReminderNew(pvBluetoothCallback, 0, reminderExBT, pvSpCall.mac)
            } else {
                PBluetooth.addReminder(pvBluetoothCallback, bt, pvSpCall.mac)
            }

        } else {
            // Edit path: the new reminder reuses the stored id as its index, and the stored
            // watchRemindId is copied when present.
            LogUtil.e(TAG, "修改操作")
            bt.index = reminderEdit?.id!!
            if (reminderEdit?.watchRemindId != null) {
                bt.watchRemindId = reminderEdit?.watchRemindId!!
            }
            // bt_old is rebuilt from the stored record with shock 0 and enable false, and
            // non-is42P devices receive it together with the new values in changeReminder.
            val bt_old = ReminderBT()
            bt_old.index = reminderEdit?.id!!
            bt_old.type = reminderEdit?.type!!
            bt_old.hour = reminderEdit?.hour!!
            bt_old.min = reminderEdit?.min!!
            bt_old.shock = 0
            bt_old.enable = false
            bt_old.cycle = reminderEdit?.cycle!!
            if (reminderEdit?.content != null) {
                bt_old.content = reminderEdit?.content!!
            }
            DialogUtil.showProgressDialog(activity!!, resources.getString(R.string.s_loading), false)
            if (pvSpCall.is42P) {
                var content: String? = null
                if (bt.type == 7) {
                    content = bt.content
                }
                val reminderExBT = ReminderExBT.Builder()
                        .id(bt.watchRemindId)
                        .index(bt.index)
                        .customType(content)
                        .cycle(bt.cycle)
                        .enable(bt.enable)
                        .shockRingType(3)
                        .type(bt.type)
                        .timeList(arrayListOf(ReminderExBT.Time(bt.hour, bt.min)))
                        .build()
                PBluetooth.changeReminder(pvBluetoothCallback, reminderExBT, pvSpCall.mac)
            } else {
                PBluetooth.changeReminder(pvBluetoothCallback, bt_old, bt)
            }

        }

        // Cleared after a successful send too; the outcome arrives later through
        // pvBluetoothCallback.
        mSelectToggleButtonList.clear()
    }

    /**
     * Handles only the add and change replies; other command types are ignored.
     */
    val pvBluetoothCallback = object : PVBluetoothCallback {
        override fun onSuccess(objects: Array<out Any>?, len: Int, dataType: Int, mac: String?, bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType?) {
            when (bluetoothCommandType) {
                BluetoothCommandType.NEW_REMINDER -> {
                    LogUtil.e(TAG, "新增成功")
                    DialogUtil.closeDialog()
                    ToastUtil.showToast(activity!!, R.string.s_successful)
                    // RESULT_FIRST_USER is 1, so a successful add returns 200 and a successful
                    // change returns 202 to the caller before the screen finishes.
                    setResult(Activity.RESULT_FIRST_USER + 199)//RESULT_FIRST_USER = 1;
                    finish()
                }
                BluetoothCommandType.CHANGE_REMINDER -> {
                    LogUtil.e(TAG, "修改提醒成功")
                    DialogUtil.closeDialog()
                    ToastUtil.showToast(activity!!, R.string.s_successful)
                    setResult(Activity.RESULT_FIRST_USER + 201)//RESULT_FIRST_USER = 1;
                    finish()
                }
                else -> {
                }
            }
        }

        // The progress dialog closes on every failure, and the activity stays open so the user can
        // retry.
        override fun onFail(mac: String?, bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType?) {
            DialogUtil.closeDialog()
            when (bluetoothCommandType) {
                BluetoothCommandType.NEW_REMINDER -> {
                    LogUtil.e(TAG, "新增失败")
                    ToastUtil.showToast(activity!!, R.string.s_failed)
                }
                BluetoothCommandType.CHANGE_REMINDER -> {
                    ToastUtil.showToast(activity!!, R.string.s_failed)
                    LogUtil.e(TAG, "修改提醒失败！")
                }
                else -> {
                }
            }
        }
    }


    /**
     * The four header branches for break, sleep, meal and medicine close the custom name input
     * before toggling their panel. The wake branch only hides the keyboard and cursor, and the
     * custom branch leaves focus to setViewState.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_break -> {//点击久坐提醒
                closeCustomEdNameInput()
                mCurrentViewSate = VIEW_STATE_BREAK
                setViewState(mCurrentViewSate)
            }
            R.id.rl_sleep -> {
                closeCustomEdNameInput()
                mCurrentViewSate = VIEW_STATE_SLEEP
                setViewState(mCurrentViewSate)
            }
            R.id.rl_eat -> {
                closeCustomEdNameInput()
                mCurrentViewSate = VIEW_STATE_MEAL
                setViewState(mCurrentViewSate)
            }
            R.id.rl_med -> {
                closeCustomEdNameInput()
                mCurrentViewSate = VIEW_STATE_MED
                setViewState(mCurrentViewSate)
            }
            R.id.rl_alert -> {
                AppUtil.closeInputMethod(activity!!, item_custom_ed_name!!)
                item_custom_ed_name?.isCursorVisible = false
                mCurrentViewSate = VIEW_STATE_WAKE
                setViewState(mCurrentViewSate)
            }
            R.id.rl_custom -> {
                /* 点击自定义 */
                mCurrentViewSate = VIEW_STATE_CUSTOM
                setViewState(mCurrentViewSate)
            }
            // Any time row toggles the shared picker, whatever the category; the picker always
            // edits the one shared time.
            R.id.item_break_rl_time, R.id.item_sleep_rl_time, R.id.item_eat_rl_time, R.id.item_med_rl_time, R.id.item_alert_rl_time, R.id.item_custom_rl_time -> setTimeViewState()

            // setTimeViewState closes the open picker, then the scrolled cache positions become
            // the committed ones and the rows are redrawn.
            R.id.ok -> {
                setTimeViewState()
                mCurrentHourPosition = mCurrentHourPositionCache
                mCurrentMinutePosition = mCurrentMinutePositionCache
                mCurrentAmPmPosition = mCurrentAmPmPositionCache
                setTimeView()
            }

            // Cancel only closes the picker. The cache keeps whatever was last scrolled, and a
            // later OK commits it.
            R.id.cancel -> setTimeViewState()

            R.id.go_save -> {
                closeCustomEdNameInput()
                goSave()
            }
            R.id.iv_title_left -> {
                closeCustomEdNameInput()
                finish()
            }
        }
    }

    /**
     * Hides the keyboard and cursor but makes the field focusable again, so the next tap can still
     * edit the name. It asserts that both activity and the field are non-null.
     */
    fun closeCustomEdNameInput() {
        AppUtil.closeInputMethod(activity!!, item_custom_ed_name!!)
        item_custom_ed_name?.isCursorVisible = false
        item_custom_ed_name?.isFocusable = true//可编辑
        item_custom_ed_name?.isFocusableInTouchMode = true
    }

    /**
     * 在此设置点击编辑时间
     */
    fun setTimeViewState() {
        // Opens the picker if it is not visible and closes it otherwise; the custom name input is
        // closed either way so the keyboard does not cover the picker.
        if (select_view_content?.visibility != View.VISIBLE) {
            mCurrentBottomSelectView = true
            select_view_content?.visibility = View.VISIBLE
            closeCustomEdNameInput()
        } else {
            mCurrentBottomSelectView = false
            select_view_content?.visibility = View.GONE
            closeCustomEdNameInput()
        }
    }

    /**
     * 时间选择滑动的回调
     */
    var leftListener = object : ProfileWheelView.OnItemSelectedListener {
        // Each listener stores the scrolled index only in its cache, for example scrolling the
        // minute wheel to index 30 sets mCurrentMinutePositionCache to 30.
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            mCurrentHourPositionCache = position
        }
    }

    var rightListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            mCurrentMinutePositionCache = position
        }
    }
    var otherListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            mCurrentAmPmPositionCache = position
        }
    }
    /**
     * 监听文本输入变化
     */
    val textWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Keeps the custom name at no more than 16 characters.
        override fun afterTextChanged(editable: Editable?) {

            editStart = item_custom_ed_name!!.selectionStart
            editEnd = item_custom_ed_name!!.selectionEnd
            // When the text reaches 17 characters, the range from one before the selection start
            // up to the selection end is deleted; for one typed character, that is the character
            // just typed.
            if (item_custom_ed_name?.text.toString().length >= 17) {
                editable?.delete(editStart - 1, editEnd) //超出长度，删除最新输入的字符

                // Writing the trimmed text back runs this watcher again, and the length check then
                // passes. The cursor is moved to the end and a toast reports the limit.
                item_custom_ed_name?.setText(editable)
                if (item_custom_ed_name != null) {
                    item_custom_ed_name?.setSelection(item_custom_ed_name?.text!!.length)
                }
                ToastUtil.showToast(activity!!, R.string.reminder_max_string)
            }
        }
    }
}
