/*
 * Shows and edits a preset sleep schedule (bedtime, wake time and an auto-sleep switch), sends it
 * to a Bluetooth device and keeps it in pvSpCall. initViewValue turns the stored hours and minutes
 * into list positions for the hour, minute and AM/PM wheels. The wheel listeners write working
 * positions, and the ok button copies them into the *Cache fields, which alone drive the labels
 * and saving. goSave checks Bluetooth and the connection, then saveData converts the cached
 * positions back into 24-hour values and sends the switch and schedule commands. onBluetoothResult
 * closes the dialog and, on success, writes the same values back to pvSpCall.
 */
package cn.selnorex.common.view.ui.threeplus.ui.settingcomm

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.common.view.ui.threeplus.ui.l28setting.L28TSettingUI
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI
import cn.selnorex.presenter.interfaces.PVBluetoothCallback

import com.xlyne.IVE.R

/**
 * Hosts the comm_settting_pre_sleep_ui layout as the BaseUI middle area. One picker panel,
 * select_view_content, serves both the bedtime row and the wake row, and CURRENT_TYPE records
 * which row it is editing.
 */
class SettingCommPreSleepUI(context : Context) : BaseUI(
    context) {
    companion object {
        val TAG = "预设睡眠"
    }

    /**
     * Intro panel shown in place of presleep_content until bt_hint_ok is pressed.
     */
    var rl_presleep_first : RelativeLayout ?=null

    var bt_hint_ok : Button ?=null

    var sleep_cb_auto_sleep : CheckBox ?=null
    var sleep_tv_bed_time_new: TextView? = null
    var layout_sleep_bedtime: RelativeLayout ?= null
    var sleep_tv_bed_ampm: TextView? = null
    var sleep_tv_awake_time_new: TextView? = null
    var layout_sleep_awake_time: RelativeLayout ?= null
    var sleep_tv_awake_ampm: TextView? = null
    var select_view_content: RelativeLayout ?= null
    var hour_view: ProfileWheelView ?= null
    var cancel: TextView? = null
    var ok: TextView? = null
    var minute_view: ProfileWheelView ?= null
    var am_pm_view: ProfileWheelView ?= null
    var presleep_content : LinearLayout ?= null

    /**
     * Working positions written by the wheel listeners while the picker is open. They are list
     * indices, not clock values.
     */
    var bedHourPosition = 0

    var bedMinutePosition = 0

    var awakeHourPosition = 0
    var awakeMinitePosition = 0

    var bedAmpmPosition = 0

    var awakeAmapmPosition = 0


    /**
     * Committed positions. Only the ok button copies the working positions into these, and the
     * labels, saveData and onBluetoothResult read only these.
     */
    var bedHourPositionCache = 0
    var awakeHourPositionCache = 0

    var bedMinutePositionCache = 0
    var awakeMinitePositionCache = 0

    var bedAmpmPositionCache = 0
    var awakeAmapmPositionCache = 0

    /**
     * Stays -1 until a row is tapped; while it is -1, the listeners and the ok button change no
     * position.
     */
    var CURRENT_TYPE = -1
    val CURRENT_TYPE_BED = 1
    val CURRENT_TYPE_AWAKE = CURRENT_TYPE_BED + 1
    /**
     * Replaced in initViewValue on each call. The hour list depends on pvSpCall.timeFormat, so
     * positions only have meaning against the current lists.
     */
    var hourDataList = ArrayList<String>()
    var minuteDataList = ArrayList<String>()
    var ampmDataList = ArrayList<String>()

    override fun init() {
        // The view must be set as middle before the lookups below, since each findViewById goes
        // through middle.
        val view = View.inflate(context, R.layout.comm_settting_pre_sleep_ui, null)
        setMiddle(view as ViewGroup)

        sleep_cb_auto_sleep = middle?.findViewById(R.id.sleep_cb_auto_sleep)
        sleep_tv_bed_time_new = middle?.findViewById(R.id.sleep_tv_bed_time_new)
        layout_sleep_bedtime = middle?.findViewById(R.id.layout_sleep_bedtime)
        sleep_tv_bed_ampm = middle?.findViewById(R.id.sleep_tv_bed_ampm)
        sleep_tv_awake_time_new = middle?.findViewById(R.id.sleep_tv_awake_time_new)
        layout_sleep_awake_time = middle?.findViewById(R.id.layout_sleep_awake_time)
        sleep_tv_awake_ampm = middle?.findViewById(R.id.sleep_tv_awake_ampm)
        select_view_content = middle?.findViewById(R.id.select_view_content)
        presleep_content = middle?.findViewById(R.id.presleep_content)

        rl_presleep_first = middle?.findViewById(R.id.rl_presleep_first)

        bt_hint_ok = middle?.findViewById(R.id.bt_hint_ok)
        cancel = middle?.findViewById(R.id.cancel)
        ok = middle?.findViewById(R.id.ok)
        hour_view = middle?.findViewById(R.id.hour_view)
        minute_view = middle?.findViewById(R.id.minute_view)
        am_pm_view = middle?.findViewById(R.id.am_pm_view)


        // All six views route to onClick, which dispatches by view id.
        setOnClickListener(sleep_cb_auto_sleep, layout_sleep_bedtime, layout_sleep_awake_time,ok,cancel,bt_hint_ok)
    }

    /**
     * Fills the views from stored values first, so the screen shows something even when Bluetooth
     * is off or the device is disconnected. Only then does it show a loading dialog and request
     * the switch and schedule from the device; onBluetoothResult closes that dialog.
     */
    override fun initData() {
        initViewValue()
        if(!ToolUtil.checkBluetoothState(context)){
            ToastUtil.showToast(context as Activity, R.string.need_open_bluetooth_tip)
            return
        }
        if (!pvBluetoothCall.isConnect) {
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
            return
        }
        DialogUtil.showLoadingDialog(context)

        pvBluetoothCall.getSwitchSetting(pvBluetoothCallback)
        pvBluetoothCall.getAutoSleep(pvBluetoothCallback)
    }

    private fun initViewValue() {
        // A false flag means the intro has not been confirmed: the intro panel is shown and the
        // title bar save view is hidden.
        val isShow = pvSpCall.preSleepFirstComeState

        if(!isShow){
            presleep_content?.visibility = View.GONE
            rl_presleep_first?.visibility = View.VISIBLE


            // The title bar save view is touched only when this screen is the current UI.
            if(UIManager.currentUI!=null&&UIManager.currentUI?.getID()==ID.SETTINGPRESLEEPUI){
                TitleManager.getSaveView(true)?.visibility = View.GONE
            }
        }else{
            presleep_content?.visibility = View.VISIBLE
            rl_presleep_first?.visibility = View.GONE
            if(UIManager.currentUI!=null&&UIManager.currentUI?.getID()==ID.SETTINGPRESLEEPUI){
                TitleManager.getSaveView(true)?.visibility = View.VISIBLE
            }
        }



        val value = pvSpCall.autoSleepSwitch
        // With the switch off and both hours 0, the schedule is treated as unset and defaults to a
        // 23:00 bedtime and a 7:00 wake time.
        if (!value && pvSpCall.bedtimeHour == 0 && pvSpCall.awakeTimeHour == 0) {
            pvSpCall.bedtimeHour = 23
            pvSpCall.bedTimeMin = 0
            pvSpCall.awakeTimeHour = 7
            pvSpCall.awakeTimeMin = 0
        }
        LogUtil.e(TAG, "睡眠开关是否打开：$value")

        var bedHour = pvSpCall.bedtimeHour
        var bedMinute = pvSpCall.bedTimeMin
        var awakeHour = pvSpCall.awakeTimeHour
        var awakeMinute = pvSpCall.awakeTimeMin

        sleep_cb_auto_sleep?.isChecked = value

        LogUtil.e(
            TAG,
            "bedHour = ${bedHour + 1}" + ",bedMinute = $bedMinute" + ",awakeHour = ${awakeHour + 1}" + ",awakeMinute = $awakeMinute"
        )

        // The lists are rebuilt on each call, so a change of timeFormat since the last call is
        // picked up.
        hourDataList = DataHelp.getHoursList(pvSpCall.timeFormat)
        minuteDataList = DataHelp.getMinuteList()
        ampmDataList = DataHelp.getAMPMList(context)

        // timeFormat 1 is the 24-hour mode (as the log says): the hour is used directly as the
        // wheel index and the AM/PM wheel is hidden.
        if (pvSpCall.timeFormat == 1) {
            LogUtil.e(TAG,"当前设备的时间格式为24小时制")
            am_pm_view?.visibility = View.GONE
            if (bedHour == 24) {
                bedHour = 12
            }
            if (awakeHour == 24) {
                awakeHour = 12
            }

            bedHourPosition = bedHour
            bedHourPositionCache = bedHour

            awakeHourPosition = awakeHour
            awakeHourPositionCache = awakeHour
        } else {
            LogUtil.e(TAG,"当前设备的时间格式为12小时制")
            am_pm_view?.visibility = View.VISIBLE
            // The 12-hour list starts at 1, so 0 and 12 both map to the last position
            if (bedHour >= 12) {
                bedAmpmPosition = 1
                bedAmpmPositionCache = 1
                // Afternoon hours map to PM. For example, 23 gives 23 - 13 = 10, which is the
                // eleventh entry, and 12 gives 11, the last entry.
                bedHourPosition = if (bedHour == 12) 11 else bedHour - 13
                bedHourPositionCache = bedHourPosition

            } else {
                // Midnight (0) goes to position 11 as AM. Other morning hours shift down by one,
                // so 7 gives position 6.
                if (bedHour == 0) {
                    bedHourPosition = 11
                    bedHourPositionCache = 11
                }else{
                    bedHourPosition = bedHour - 1
                    bedHourPositionCache = bedHourPosition
                }
                bedAmpmPosition = 0
                bedAmpmPositionCache = 0

            }

            // Same mapping as bedtime: 7 gives position 6 AM, 19 gives position 6 PM, and 12 gives
            // position 11 PM.
            if (awakeHour >= 12) {
                awakeHourPosition = if (awakeHour == 12) 11 else awakeHour - 13
                awakeHourPositionCache = awakeHourPosition

                awakeAmapmPosition = 1
                awakeAmapmPositionCache = 1

            } else {
                if (awakeHour == 0) {
                    awakeHourPosition = 11
                    awakeHourPositionCache = 11
                }else{
                    awakeHourPosition = awakeHour - 1
                    awakeHourPositionCache = awakeHourPosition
                }

                awakeAmapmPosition = 0
                awakeAmapmPositionCache = 0

            }
        }

        // Minutes are used directly as indices; saveData turns the list entry back into a number
        // with toInt.
        bedMinutePosition = bedMinute
        bedMinutePositionCache = bedMinute

        awakeMinitePosition = awakeMinute
        awakeMinitePositionCache = awakeMinute


        // The labels come from the cache fields, which were set to the same values above.
        setTextViewValue()

        // The listeners are re-attached on each call; each one routes a selection by CURRENT_TYPE.
        hour_view?.setOnItemSelectedListener(hourListener)

        minute_view?.setOnItemSelectedListener(minuteListener)
        am_pm_view?.setOnItemSelectedListener(ampmListener)

    }
    /**
     * Builds "hour:minute" labels from the list entries at the cached positions. The AM/PM labels
     * are blank in 24-hour mode.
     */
    private fun setTextViewValue() {

        //To keep a default، the minimum value of the variable does not allow less than 0
        if (bedHourPositionCache<0){
            bedHourPositionCache = 0
        }

        if (bedMinutePositionCache<0){
            bedMinutePositionCache = 0
        }

        if (awakeHourPositionCache<0){
            awakeHourPositionCache = 0
        }
        if (awakeMinitePositionCache<0){
            awakeMinitePositionCache = 0
        }

        // Only negative positions are clamped above, so each position must still be below the size
        // of its list.
        sleep_tv_bed_time_new?.text =
            "${hourDataList[bedHourPositionCache]}:${minuteDataList[bedMinutePositionCache]}"

        sleep_tv_awake_time_new?.text = "${hourDataList[awakeHourPositionCache]}:${minuteDataList[awakeMinitePositionCache]}"


        if (pvSpCall.timeFormat == 1) {
            sleep_tv_bed_ampm?.text = ""
            sleep_tv_awake_ampm?.text = ""
        } else {
            //The bedtime and wake-up
            sleep_tv_bed_ampm?.text = ampmDataList.get(bedAmpmPositionCache)
            sleep_tv_awake_ampm?.text = ampmDataList.get(awakeAmapmPositionCache)

        }
    }

    /**
     * Updates only the working position of the active row; nothing is shown or sent until ok and
     * then goSave.
     */
    var hourListener : ProfileWheelView.OnItemSelectedListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            if (CURRENT_TYPE == CURRENT_TYPE_BED) {
                bedHourPosition = position
            } else if (CURRENT_TYPE == CURRENT_TYPE_AWAKE) {
                awakeHourPosition = position
            }
        }

    }
    /**
     * Same routing as hourListener, for minutes.
     */
    var minuteListener : ProfileWheelView.OnItemSelectedListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            if (CURRENT_TYPE == CURRENT_TYPE_BED) {
                bedMinutePosition = position
            } else if (CURRENT_TYPE == CURRENT_TYPE_AWAKE) {
                awakeMinitePosition = position
            }
        }

    }
    /**
     * Same routing for the AM/PM wheel; position 1 is taken as PM elsewhere in this class.
     */
    var ampmListener : ProfileWheelView.OnItemSelectedListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            if (CURRENT_TYPE == CURRENT_TYPE_BED) {
                bedAmpmPosition = position
            } else if (CURRENT_TYPE == CURRENT_TYPE_AWAKE) {
                awakeAmapmPosition = position
            }
        }

    }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_sleep_bedtime -> {
                CURRENT_TYPE = CURRENT_TYPE_BED
                // Loads the picker with the committed bedtime positions. If the picker is already
                // open, this tap closes it instead.
                setTimeSelectViewState(bedHourPositionCache,bedMinutePositionCache,bedAmpmPositionCache)

            }
            R.id.layout_sleep_awake_time -> {
                CURRENT_TYPE = CURRENT_TYPE_AWAKE
                setTimeSelectViewState(awakeHourPositionCache,awakeMinitePositionCache,awakeAmapmPositionCache)
            }
            // Commits the working positions of the active row and refreshes the labels. The device
            // is only updated later, through goSave.
            R.id.ok -> {
                select_view_content?.visibility = View.GONE
                if (CURRENT_TYPE == CURRENT_TYPE_BED){
                    bedHourPositionCache = bedHourPosition
                    bedMinutePositionCache = bedMinutePosition
                    bedAmpmPositionCache = bedAmpmPosition
                }else if (CURRENT_TYPE == CURRENT_TYPE_AWAKE){
                    awakeHourPositionCache = awakeHourPosition
                    awakeMinitePositionCache = awakeMinitePosition
                    awakeAmapmPositionCache = awakeAmapmPosition
                }
                setTextViewValue()
            }
            // Hides the picker without copying anything, so the committed values and labels stay
            // as they were.
            R.id.cancel -> {
                select_view_content?.visibility = View.GONE
            }
            // The checkbox only closes the picker here. Its state is read in saveData and stored
            // only after SET_SWITCH succeeds.
            R.id.sleep_cb_auto_sleep -> {
                select_view_content?.visibility = View.GONE
            }

            // Setting the flag makes later initViewValue calls skip the intro panel.
            R.id.bt_hint_ok -> {
                pvSpCall.preSleepFirstComeState = true
                presleep_content?.visibility = View.VISIBLE
                rl_presleep_first?.visibility = View.GONE

                if(UIManager.currentUI!=null&&UIManager.currentUI?.getID()==ID.SETTINGPRESLEEPUI){
                    TitleManager.getSaveView(true)?.visibility = View.VISIBLE
                }

            }


        }
    }
    /**
     * Used to compare wheel entries with the AM label when converting to 24-hour time.
     */
    fun getString(id : Int):String{
        return context.getString(id)
    }

    /**
     * Converts the committed positions into 24-hour values and sends them. In 12-hour mode, "11"
     * PM gives 23, "12" AM gives 12 then 0, and "12" PM gives 24 then 12.
     */
    private fun saveData() {
        val value = sleep_cb_auto_sleep?.isChecked
        LogUtil.e(TAG,"value = $value")
       val bedAmPm = ampmDataList[bedAmpmPositionCache]
       val bedMinut = minuteDataList[bedMinutePositionCache].toInt()
        val awakeMinute = minuteDataList[awakeMinitePositionCache].toInt()

        //bedHour和awakeHour可能为24，此时应该置换为12
        var bedHour = 0
        // These starting values are overwritten in both branches.
        var awakeHour  =12
        if (pvSpCall.timeFormat==1){
            bedHour = hourDataList[bedHourPositionCache].toInt()
            awakeHour = hourDataList[awakeHourPositionCache].toInt()
        }else{
            bedHour = if (bedAmPm == getString(R.string.s_am)){
                hourDataList[bedHourPositionCache].toInt()
            }else{
                hourDataList[bedHourPositionCache].toInt() + 12
            }
            val awakeAmPm = ampmDataList[awakeAmapmPositionCache]
            awakeHour = if (awakeAmPm == getString(R.string.s_am)){
                hourDataList[awakeHourPositionCache].toInt()
            }else{
                hourDataList[awakeHourPositionCache].toInt() + 12
            }
            // The 12→0 step must come before the 24→12 step. In the other order, noon (24) would
            // become 12 and then 0.
            if (bedHour==12){
                 bedHour = 0
            }
            if (awakeHour==12){
                awakeHour = 0
            }
            if (bedHour==24){
                bedHour=12
            }
            if (awakeHour==24){
                awakeHour=12
            }
        }

        // Identical start and end times are rejected with a toast, before any dialog opens or
        // command is sent.
        if (bedHour==awakeHour&&bedMinut==awakeMinute){
            ToastUtil.showToast(context as Activity,R.string.s_start_not_same_end)
            return
        }
        // This progress dialog is closed by onBluetoothResult when a reply arrives.
        DialogUtil.showProgressDialog(context, context.getString(R.string.s_data_sync), false, false)
        // The switch command and the schedule command are sent back to back, and each reply is
        // handled separately in onBluetoothResult.
        pvBluetoothCall?.setSwitchSetting(pvBluetoothCallback, 3, value!!)
        pvBluetoothCall?.setAutoSleep(pvBluetoothCallback, bedHour, bedMinut,awakeHour, awakeMinute, 0x7f)
    }


    /**
     * Hides an open picker first. Its uncommitted wheel changes are not saved, because saveData
     * reads only the cache fields.
     */
    override fun goSave() {
        if(select_view_content?.visibility == View.VISIBLE){
            select_view_content?.visibility = View.GONE
        }
        if(!ToolUtil.checkBluetoothState(context)){
            ToastUtil.showToast(context as Activity,R.string.s_enable_bluetooth_tip_1)
            return
        }
        if(!pvBluetoothCall.isConnect){
            ToastUtil.showToast(context as Activity,R.string.disconnected)
            return
        }
        saveData()
    }

    /**
     * Closes any open dialog on every reply, whatever the command or outcome.
     */
    override fun onBluetoothResult(
        bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType,
        isSuccess: Boolean
    ) {
        DialogUtil.closeDialog()

        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_AUTO_SLEEP -> {
                if (isSuccess) {
                    ToastUtil.showToast(context as Activity, R.string.s_successful)
                    // Repeats the conversion from saveData on the committed positions, so pvSpCall
                    // receives the same values that were sent.
                    var bedHour = 0
                    var awakeHour =12
                    if (pvSpCall.timeFormat==1){
                        bedHour = hourDataList[bedHourPositionCache].toInt()
                        awakeHour = hourDataList[awakeHourPositionCache].toInt()
                    }else{
                        val bedAmPm = ampmDataList[bedAmpmPositionCache]
                        bedHour = if (bedAmPm == getString(R.string.s_am)){
                            hourDataList[bedHourPositionCache].toInt()
                        }else{
                            hourDataList[bedHourPositionCache].toInt() + 12
                        }
                        // The else-if chain converts 12→0 and 24→12 in one step, so noon does not
                        // fall through to 0.
                        if (bedHour==12)bedHour=0 else if (bedHour==24) bedHour=12
                        val awakeAmPm = ampmDataList[awakeAmapmPositionCache]
                        awakeHour = if (awakeAmPm == getString(R.string.s_am)){
                            hourDataList[awakeHourPositionCache].toInt()
                        }else{
                            hourDataList[awakeHourPositionCache].toInt() + 12
                        }
                        if (awakeHour==12)awakeHour=0 else if (awakeHour==24) awakeHour=12
                    }
                    val bedMinute = minuteDataList[bedMinutePositionCache].toInt()
                    val awakeMinute = minuteDataList[awakeMinitePositionCache].toInt()


                    // These stored values are what the next initViewValue reads to place the
                    // wheels.
                    pvSpCall?.bedtimeHour = bedHour
                    pvSpCall?.bedTimeMin = bedMinute
                    pvSpCall?.awakeTimeHour = awakeHour
                    pvSpCall?.awakeTimeMin = awakeMinute

                } else {
                    ToastUtil.showToast(context as Activity, R.string.s_failed)
                }
            }
            PVBluetoothCallback.BluetoothCommandType.SET_SWITCH -> {
                // The switch is saved only on success; on failure, the stored value keeps its old
                // state.
                if (isSuccess) {
                    //保存开关状态
                    pvSpCall?.autoSleepSwitch = sleep_cb_auto_sleep?.isChecked!!
                }
            }
            else -> {
                // Any other command type reruns initViewValue, which re-reads pvSpCall into the
                // wheels, the labels and the checkbox.
                initViewValue()
            }
        }
    }
    /**
     * Toggles the picker: it opens when hidden, and closes when shown or when the panel is
     * missing. The wheel data and positions are set in both cases.
     */
    fun setTimeSelectViewState(hourPosition : Int,minutePosition : Int,ampmPosition : Int){
        var visibility: Int?=null
        if (select_view_content!=null){
            visibility = select_view_content?.visibility
        }
        if(visibility!=null&&visibility==View.GONE){
            select_view_content?.visibility = View.VISIBLE
        }else{
            select_view_content?.visibility = View.GONE
        }

        hour_view?.setData(hourDataList, hourPosition, true, true, 7)
        minute_view?.setData(minuteDataList, minutePosition, true, true, 7)
        am_pm_view?.setData(ampmDataList,ampmPosition,false,false,2)
    }
    /**
     * Back first closes an open picker and stays on this screen. Only a second back leaves.
     */
    override fun goBack() {
        if(select_view_content?.visibility == View.VISIBLE){
            select_view_content?.visibility = View.GONE
            return
        }
        val deviceType = pvSpCall?.deviceType
        // Only L28T returns to L28TSettingUI; L38I, L42A and any other device type return to
        // L38And42SettingUI.
        if (deviceType==PublicConstant.L28T){
            UIManager.changeUI(L28TSettingUI::class.java,false)
        }else if (deviceType==PublicConstant.L38I){
            UIManager.changeUI(L38And42SettingUI::class.java,false)
        }else if (deviceType==PublicConstant.L42A){
            UIManager.changeUI(L38And42SettingUI::class.java,false)
        }else{
            UIManager.changeUI(L38And42SettingUI::class.java,false)
        }
        // This screen is removed after switching, so a later visit builds a fresh instance.
        UIManager.deleteUI(SettingCommPreSleepUI::class.java)
    }

    /**
     * The currentUI checks above compare against this ID.
     */
    override fun getID(): String {
        return ID.SETTINGPRESLEEPUI
    }
}
