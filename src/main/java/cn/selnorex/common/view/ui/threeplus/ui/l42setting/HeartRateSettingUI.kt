/*
 * Shows and edits a device's heart-rate settings: automatic measurement on or off with its period,
 * and an alarm on or off with low and high limits. Stored values are read from pvSpCall, clamped,
 * turned into list positions and shown as text. Tapping a value opens one shared wheel panel,
 * whose pick goes into a working position until ok copies it into the committed Cache position.
 * goSave sends the committed values over pvBluetoothCall and shows a progress dialog, and
 * onBluetoothResult closes the dialog and writes confirmed values back to pvSpCall.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l42setting

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import com.xlyne.IVE.R

class HeartRateSettingUI(context: Context) : BaseUI(context) {
    var heart_rate_cb_auto : CheckBox? = null
    var heart_rate_cb_alert : CheckBox? = null
    var heart_rate_tv_frequency : TextView? = null
    var heart_rate_tv_low_limit : TextView? = null
    var heart_rate_tv_high_limit : TextView? = null
    var cancel : TextView? = null
    var ok : TextView? = null
    var select_view_content : RelativeLayout? = null
    var data_wheel_view : ProfileWheelView? = null
    var heart_rate_content_view: LinearLayout? = null
    var layout_frequency: RelativeLayout? = null
    var layout_limit: LinearLayout? = null

    var bt_hint_ok: Button? = null
    var sv_hint: ScrollView? = null

    /**
     * Which list the wheel panel is editing; it stays -1 until a value field is tapped, and ok
     * with -1 commits nothing but still redraws the texts.
     */
    var CURRENT_TYPE = -1
    val CURRENT_FREQUENCY = 1 // 当前选择列表为心率测量周期
    val CURRENT_LOW  = 2 // 当前选择列表为心率低值
    val CURRENT_HEIGH  = 3 // 当前选择列表为心率高值

    /**
     * Each setting has a pair: the plain position is the working index written by the wheel
     * listener, and the Cache position is the committed index that the texts show and goSave
     * sends.
     */
    var heartReateFPosition = 0
    var heartReateFPositionCache = 0

    var heartRateLowPosition = 0
    var heartRateLowPositionCache = 0

    var heartRateHeighPosition = 0
    var heartRateHeighPositionCache = 0

    /**
     * These start empty and are filled from DataHelp in initViewValue. setTextViewValue, goSave
     * and onBluetoothResult index them by the Cache positions and parse entries with toInt, so
     * they must be filled before any of those run.
     */
    var heartRateFrequencyList = arrayListOf<String>()
    var heartRateLowList = arrayListOf<String>()
    var heartRateHeighList = arrayListOf<String>()

    override fun init() {
        // setMiddle must run before the lookups below, because each lookup searches under middle.
        val view = View.inflate(context, R.layout.heart_rate_setting_ui, null)
        setMiddle(view as ViewGroup)
        sv_hint = middle?.findViewById(R.id.sv_hint)
        heart_rate_content_view = middle?.findViewById(R.id.heart_rate_content_view)

        heart_rate_cb_auto = middle?.findViewById(R.id.heart_rate_cb_auto)
        heart_rate_tv_frequency = middle?.findViewById(R.id.heart_rate_tv_frequency)

        cancel = middle?.findViewById(R.id.cancel)
        ok = middle?.findViewById(R.id.ok)

        select_view_content = middle?.findViewById(R.id.select_view_content)
        data_wheel_view = middle?.findViewById(R.id.data_wheel_view)

        heart_rate_cb_alert = middle?.findViewById(R.id.heart_rate_cb_alert)
        heart_rate_tv_low_limit = middle?.findViewById(R.id.heart_rate_tv_low_limit)
        heart_rate_tv_high_limit = middle?.findViewById(R.id.heart_rate_tv_high_limit)
        layout_frequency = middle?.findViewById(R.id.layout_frequency)
        layout_limit = middle?.findViewById(R.id.layout_limit)
        bt_hint_ok = middle?.findViewById(R.id.bt_hint_ok)
        // All eight clickable views are routed to onClick.
        setOnClickListener(heart_rate_cb_auto, heart_rate_cb_alert,
            heart_rate_tv_frequency, heart_rate_tv_low_limit, heart_rate_tv_high_limit, ok, cancel, bt_hint_ok)
    }


    override fun initData() {
        // Runs before the Bluetooth checks, so stored values are still shown when the device
        // cannot be read.
        initViewValue()
        if(!ToolUtil.checkBluetoothState(context)){
            ToastUtil.showToast(context as Activity, R.string.need_open_bluetooth_tip)
            return
        }

        if(!pvBluetoothCall.isConnect){
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
            return
        }
        // Both read requests report back through onBluetoothResult.
        pvBluetoothCall.getHeartRateAlarmThreshold(pvBluetoothCallback)
        pvBluetoothCall.getAutoHeartRateFrequency(pvBluetoothCallback)
    }

    private fun initViewValue() {
        // The flag is true once the first-visit hint has been dismissed through bt_hint_ok. The
        // title save view is changed only when this UI is the current one, so another screen's
        // title is left alone.
        if (pvSpCall?.getHeartFirstComeState()!!) {
            if (UIManager.getCurrentUI() != null) {
                if (UIManager.getCurrentUI()?.getID() == ID.HEARTRATESETTINGUI) {
                    TitleManager.getSaveView(true)?.visibility = View.VISIBLE
                }
            }
            sv_hint?.visibility = View.GONE
            heart_rate_content_view?.visibility = View.VISIBLE
        } else {
            sv_hint?.visibility = View.VISIBLE
            if (UIManager.getCurrentUI() != null) {
                if (UIManager.getCurrentUI()?.getID() == ID.HEARTRATESETTINGUI) {
                    TitleManager.getSaveView(true)?.visibility = View.GONE
                }
            }
            heart_rate_content_view?.visibility = View.GONE
        }
        // Wheel selections go to listener, which writes the working position of whichever list
        // CURRENT_TYPE names.
        data_wheel_view?.setOnItemSelectedListener(listener)
        val auto = pvSpCall?.getHeartRateAutoTrackSwitch()!! // 自动心率开关
        if(auto){
            layout_frequency?.visibility = View.VISIBLE
        }else{
            layout_frequency?.visibility = View.GONE
        }
        val alert = pvSpCall?.getHeartRateRangeAlertSwitch()!! // 心率报警开关
        if(alert){
            layout_limit?.visibility = View.VISIBLE
        }else{
            layout_limit?.visibility = View.GONE
        }
        heart_rate_cb_auto?.isChecked = auto
        heart_rate_cb_alert?.isChecked = alert

        // Out-of-range stored values fall back to the lowest allowed value: a period of 75 becomes
        // 5, a low limit of 20 becomes 30 and a high limit of 250 becomes 90.
        var frequencyValue = pvSpCall?.getHeartRateFrequency()!! // 自动心率测量周期
        if(frequencyValue > 60 || frequencyValue < 5){
            frequencyValue = 5
        }
        var lowValue = pvSpCall?.getHeartRateMin()!! // 心率报警最小值
        if(lowValue > 80 || lowValue < 30){
            lowValue = 30
        }
        var heighValue = pvSpCall?.getHeartRateMax()!! // 心率报警最大值
        if(heighValue > 230 || heighValue < 90){
            heighValue = 90
        }

        LogUtil.e(TAG, "auto = $auto,alert = $alert,frequencyValue = $frequencyValue,lowValue = $lowValue,heighValue = $heighValue")

        // Integer division maps the period to an index: 30 gives 2, 60 gives 4, and both 5 and 10
        // give 0.
        heartReateFPosition = (frequencyValue / 15)
        heartReateFPositionCache = if(frequencyValue == 5){
            0
        }else{
            heartReateFPosition
        }

        // The low limit maps as 30 to 0, 45 to 1 and 80 to 5.
        heartRateLowPosition = (lowValue / 10) - 3
        heartRateLowPositionCache = heartRateLowPosition

        // The high limit maps as 90 to 0, 125 to 3 and 230 to 14.
        heartRateHeighPosition = (heighValue / 10) - 9
        heartRateHeighPositionCache = heartRateHeighPosition

        // The lists load only while empty, so later calls from onBluetoothResult reuse them. The
        // positions above are computed before this step, but nothing indexes the lists until
        // setTextViewValue.
        if(heartRateFrequencyList.size <= 0){
            heartRateFrequencyList = DataHelp.getHeartFrequencyData()
        }

        if(heartRateLowList.size <= 0){
            heartRateLowList = DataHelp.getHeartLowData()
        }

        if(heartRateHeighList.size <= 0){
            heartRateHeighList = DataHelp.getHeartHeighData()
        }

        setTextViewValue()
    }
    fun setTextViewValue(){
        // Each Cache position must be inside its list's size, or the lookup throws.
        heart_rate_tv_frequency?.text = "${heartRateFrequencyList[heartReateFPositionCache]} min"
        heart_rate_tv_low_limit?.text = "${heartRateLowList[heartRateLowPositionCache]} bpm"
        heart_rate_tv_high_limit?.text = "${heartRateHeighList[heartRateHeighPositionCache]} bpm"
    }
    override fun onClick(v: View) {
        when (v.id) {
            // Unchecking a section also hides the wheel panel, in case the panel was editing that
            // section's list.
            R.id.heart_rate_cb_auto -> {
                val check = if (heart_rate_cb_auto != null) {
                    heart_rate_cb_auto!!.isChecked
                } else null
                if (check == true) {
                    layout_frequency?.visibility = View.VISIBLE
                } else {
                    layout_frequency?.visibility = View.GONE
                    select_view_content?.visibility = View.GONE
                }

            }
            R.id.heart_rate_cb_alert -> {
                val check = if (heart_rate_cb_alert != null) {
                    heart_rate_cb_alert!!.isChecked
                } else null
                if (check == true) {
                    layout_limit?.visibility = View.VISIBLE
                } else {
                    layout_limit?.visibility = View.GONE
                    select_view_content?.visibility = View.GONE
                }

            }
            // The panel opens at the committed position, not at any uncommitted working position.
            R.id.heart_rate_tv_frequency -> {
                CURRENT_TYPE = CURRENT_FREQUENCY
                setDataViewSelectType(CURRENT_TYPE, heartReateFPositionCache)
            }
            R.id.heart_rate_tv_low_limit -> {
                CURRENT_TYPE = CURRENT_LOW
                setDataViewSelectType(CURRENT_TYPE, heartRateLowPositionCache)
            }
            R.id.heart_rate_tv_high_limit -> {
                CURRENT_TYPE = CURRENT_HEIGH
                setDataViewSelectType(CURRENT_TYPE, heartRateHeighPositionCache)
            }
            // Cancel leaves the working position wherever the wheel was moved, but the panel
            // reopens from the Cache position.
            R.id.cancel -> {
                select_view_content?.visibility = View.GONE
            }
            // Only the list that is open is committed, and the other Cache positions keep their
            // values.
            R.id.ok -> {
                select_view_content?.visibility = View.GONE
                if (CURRENT_TYPE == CURRENT_FREQUENCY) {
                    heartReateFPositionCache = heartReateFPosition
                } else if(CURRENT_TYPE == CURRENT_LOW) {
                    heartRateLowPositionCache = heartRateLowPosition
                } else if(CURRENT_TYPE == CURRENT_HEIGH){
                    heartRateHeighPositionCache = heartRateHeighPosition
                }
                setTextViewValue()
            }
            R.id.bt_hint_ok -> {
                // The flag is saved so the hint stays hidden on later visits.
                pvSpCall?.setHeartFirstComeState(true)
                sv_hint?.visibility = View.GONE
                heart_rate_content_view?.visibility = View.VISIBLE
                if (UIManager.getCurrentUI() != null) {
                    if (UIManager.getCurrentUI()?.getID() == ID.HEARTRATESETTINGUI) {
                        TitleManager.getSaveView(true)?.visibility = View.VISIBLE
                    }
                }
            }
            else -> {}
        }
    }
    override fun goSave() {
        // The panel is hidden first, and wheel moves that were not confirmed with ok are not sent.
        select_view_content?.visibility = View.GONE
        if(!ToolUtil.checkBluetoothState(context)){
            ToastUtil.showToast(context as Activity, context!!.getString(R.string.need_open_bluetooth_tip))
            return
        }

        if(!pvBluetoothCall.isConnect){
            ToastUtil.showToast(context as Activity, context!!.getString(R.string.device_disconnected_tip))
            return
        }
        val newAuto = if (heart_rate_cb_auto != null) {
            heart_rate_cb_auto!!.isChecked
        } else null
        // The switch command with the value 18 goes out only when auto is checked. When it is
        // unchecked, only a period of 0 is sent.
        if (newAuto == true) {
            LogUtil.e(TAG, "开启自动心率")
            pvBluetoothCall?.setSwitchSetting(pvBluetoothCallback, 18, newAuto)
            val frequency = heartRateFrequencyList[heartReateFPositionCache].toInt()
            LogUtil.e(TAG, "开启自动心率->测量周期：$frequency 分钟")
            pvBluetoothCall?.setAutoHeartRateFrequency(pvBluetoothCallback, frequency, pvSpCall.mac)
        } else {
            LogUtil.e(TAG, "关闭自动心率")
            pvBluetoothCall?.setAutoHeartRateFrequency(pvBluetoothCallback, 0, pvSpCall.mac)
        }

        val newAlert = if (heart_rate_cb_alert != null) {
            heart_rate_cb_alert!!.isChecked
        } else null
        // The frequency commands have already gone out before this comparison. Equal limits
        // therefore return here without the threshold command or the progress dialog.
        val low = heartRateLowList[heartRateLowPositionCache].toInt()
        val heigh = heartRateHeighList[heartRateHeighPositionCache].toInt()
        if(low == heigh){
            ToastUtil.showToast(R.string.heart_rate_not_equal)
            return
        }
        // Flag 1 turns the alarm on and 0 turns it off. The limits are sent in both cases.
        if (newAlert == true ) {
            LogUtil.e(TAG, "心率自动报警打开,最小值 = $low,最大值 = $heigh")
            pvBluetoothCall?.setHeartRateAlarmThreshold(pvBluetoothCallback, 1, low, heigh, pvSpCall.mac)
        } else{
            LogUtil.e(TAG, "心率自动报警关闭,最小值 = $low,最大值 = $heigh")
            pvBluetoothCall?.setHeartRateAlarmThreshold(pvBluetoothCallback, 0, low, heigh, pvSpCall.mac)
        }
        // The dialog is closed in onBluetoothResult.
        DialogUtil.showProgressDialog(context, context!!.getString(R.string.s_data_sync), false, false)
    }

    override fun getID(): String {
        return ID.HEARTRATESETTINGUI
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        // Any reply closes the dialog, so the first of the replies to goSave's several commands
        // closes it.
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_SWITCH -> {
                if (isSuccess) {
                    LogUtil.e(TAG, "自动心率开关设置成功！")
                    pvSpCall?.run {
                        // On success the checkbox state is stored. On failure the opposite of the
                        // checkbox state is stored.
                        setHeartRateAutoTrackSwitch(heart_rate_cb_auto?.isChecked!!)
                    }
                } else {
                    LogUtil.e(TAG, "自动心率开关设置失败！")
                    pvSpCall?.run {
                        setHeartRateAutoTrackSwitch(!heart_rate_cb_auto?.isChecked!!)
                    }
                }
            }
            PVBluetoothCallback.BluetoothCommandType.SET_HEART_RATE_FREQUENCY -> {
                if (isSuccess) {
                    LogUtil.e(TAG, "自动心率周期设置成功！")
                    pvSpCall?.run {
                        // Stores the list entry at the committed period position.
                        setHeartRateFrequency(heartRateFrequencyList[heartReateFPositionCache].toInt())

                    }
                } else {
                    LogUtil.e(TAG, "自动心率周期设置失败！")
                }
            }
            PVBluetoothCallback.BluetoothCommandType.SET_HEART_RATE_ALARM_THRESHOLD -> {
                if (isSuccess) {
                    LogUtil.e(TAG, "自动心率阈值设置成功！")
                    pvSpCall?.run {
                        // Both limits are stored from the committed positions, and a success toast
                        // follows.
                        setHeartRateMin(heartRateLowList[heartRateLowPositionCache].toInt())
                    }
                    pvSpCall?.run {
                        setHeartRateMax(heartRateHeighList[heartRateHeighPositionCache].toInt())
                    }
                    ToastUtil.showToast(context as Activity, R.string.s_successful)
                } else {
                    LogUtil.e(TAG, "自动心率阈值设置失败！")
                }
            }
            else -> {
                // Any other command type re-reads the stored values, so switches, sections and
                // texts match what pvSpCall now holds.
                initViewValue()
            }
        }
    }

    /**
     * Only the working position is written here, and ok in onClick commits it.
     */
    val listener = object: ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            if(CURRENT_TYPE == CURRENT_FREQUENCY){
                heartReateFPosition = position
            }else if(CURRENT_TYPE == CURRENT_LOW){
                heartRateLowPosition = position
            }else if(CURRENT_TYPE == CURRENT_HEIGH){
                heartRateHeighPosition = position
            }
        }

    }
    /**
     * The branch reads CURRENT_TYPE rather than the type argument, so callers set CURRENT_TYPE
     * first. Tapping a field while the panel is open hides the panel but still reloads the wheel
     * data.
     */
    fun setDataViewSelectType(type:Int, position:Int){
        val visibility: Int? = select_view_content?.visibility
        if (visibility != null && visibility == View.GONE) {
            select_view_content?.visibility = View.VISIBLE
        } else {
            select_view_content?.visibility = View.GONE
        }
        if(CURRENT_TYPE == CURRENT_FREQUENCY){
            data_wheel_view?.setData(heartRateFrequencyList,position,true,true,6)
        }else if(CURRENT_TYPE == CURRENT_LOW){
            data_wheel_view?.setData(heartRateLowList,position,true,true,6)
        }else if(CURRENT_TYPE == CURRENT_HEIGH){
            data_wheel_view?.setData(heartRateHeighList,position,true,true,6)
        }
    }


    override fun goBack(){
        // An open wheel panel is closed first. Only when it is not visible does back switch to
        // L38And42SettingUI and remove this UI.
        val visibility: Int? = select_view_content?.visibility
        if (visibility == null || visibility != View.VISIBLE) {
            UIManager.changeUI(L38And42SettingUI::class.java, false)
            UIManager.deleteUI(HeartRateSettingUI::class.java)
        } else {
            select_view_content?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Used as the log tag for every LogUtil call in this class.
         */
        var TAG = "心率设置"
    }
}
