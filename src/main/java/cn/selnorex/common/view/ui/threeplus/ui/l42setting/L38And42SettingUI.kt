/*
 * Builds and drives the settings screen shared by the L38I and L42A device types. init inflates
 * the layout, caches its rows and checkboxes, and registers them for clicks; initData then fills
 * them from the stored values in pvSpCall and, if Bluetooth is on and the device is connected,
 * asks the device for its unit. Which rows are visible depends on the stored device type. Clicks
 * open another screen through UIManager, start the camera, save a switch to pvSpCall, or send the
 * raise-to-wake switch to the device, whose reply comes back through onBluetoothResult. init must
 * run before every other method, since it sets the view fields and the activity reference.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l42setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.ThreePlusMainActivity
import cn.selnorex.common.camera.CameraActivity
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.PermissionUtils
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommAboutUsUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommCaloriesTypeUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommInactivityUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommNotificationUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommPreSleepUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommReSetUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommUnitUI
import cn.selnorex.presenter.interfaces.PVBluetoothCallback

import com.xlyne.IVE.R

/**
 * 38I or 42A respective
 */
class L38And42SettingUI : BaseUI {

    companion object {
        /**
         * Tag for the LogUtil messages written in onBluetoothResult.
         */
        var TAG = "38I42A设置界面"
    }

    /**
     * View references stay null until init looks them up in the inflated layout, so every use goes
     * through a safe call.
     */
    var rl_quick_view: RelativeLayout? = null
    var camera: RelativeLayout? = null
    var heart_rate: RelativeLayout? = null
    var rl_calories_type: RelativeLayout? = null
    var inactivity_alert: RelativeLayout? = null
    var notification: RelativeLayout? = null
    var pre_sleep: RelativeLayout? = null
    var reset: RelativeLayout? = null
    var units: RelativeLayout? = null
    var layout_wach_face: RelativeLayout? = null
    var layout_timeformat: RelativeLayout? = null
    var vibration: RelativeLayout? = null
    var about_us: RelativeLayout? = null
    var cb_auto_sync: CheckBox? = null
    var cb_switch_googlefit: CheckBox? = null
    var cb_quick_view: CheckBox? = null
    var tv_version: TextView? = null
    var tv_unit: TextView? = null
    /**
     * Set in init by casting context, so this screen needs a ThreePlusMainActivity as its context;
     * reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var threePlusMainActivity: ThreePlusMainActivity

    constructor(context: Context) : super(context)

    override fun init() {
        // The layout is inflated with no parent and stored as middle, and every findViewById below
        // searches only that tree.
        var view: View = View.inflate(context, R.layout.l38and42_setting_ui, null)
        middle = view as ViewGroup
        rl_quick_view = middle?.findViewById(R.id.rl_quick_view)
        camera = middle?.findViewById(R.id.layout_camera)
        heart_rate = middle?.findViewById(R.id.layout_heartrate)
        rl_calories_type = middle?.findViewById(R.id.rl_calories_type)
        inactivity_alert = middle?.findViewById(R.id.rl_inactivity)
        notification = middle?.findViewById(R.id.layout_notification)
        pre_sleep = middle?.findViewById(R.id.rl_preset_sleep)
        reset = middle?.findViewById(R.id.layout_reset)
        units = middle?.findViewById(R.id.layout_lengthunits)
        layout_wach_face = middle?.findViewById(R.id.layout_wach_face)
        layout_timeformat = middle?.findViewById(R.id.layout_timeformat)
        vibration = middle?.findViewById(R.id.layout_vibration)
        about_us = middle?.findViewById(R.id.layout_about_app)
        cb_auto_sync = middle?.findViewById(R.id.cb_auto_sync)
        cb_switch_googlefit = middle?.findViewById(R.id.cb_switch_googlefit)
        cb_quick_view = middle?.findViewById(R.id.cb_quick_view)
        tv_version = middle?.findViewById(R.id.tv_version)
        tv_unit = middle?.findViewById(R.id.tv_unit)

        // onClick tells these views apart by id. rl_quick_view is not registered, so raise-to-wake
        // changes reach onClick only through cb_quick_view.
        setOnClickListener(
                camera, heart_rate, rl_calories_type, inactivity_alert,
                notification, pre_sleep, reset, units, layout_wach_face,
                layout_timeformat, vibration, about_us, cb_auto_sync, cb_switch_googlefit, cb_quick_view
        )
        // 获取MainAct的实例对象
        threePlusMainActivity = context as ThreePlusMainActivity
    }

    /**
     * initViewValue runs first so the stored values show even when either check below returns
     * early. The getUnit reply arrives in onBluetoothResult, whose else branch calls initViewValue
     * again to refresh the unit text.
     */
    override fun initData() {
        initViewValue()
        if (!ToolUtil.checkBluetoothState(context)) {
            ToastUtil.showToast(context as Activity, R.string.need_open_bluetooth_tip)
            return
        }
        // Using !! here means pvBluetoothCall and its isConnect must both be non-null before
        // initData runs.
        if (!pvBluetoothCall!!.isConnect!!) {
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
            return
        }
        pvBluetoothCall!!.getUnit(pvBluetoothCallback)
    }

    private fun initViewValue() {
        // 判断权限
        PermissionUtils.INSTANCE.showRequestPermission(context)
        // When not connected, this only starts a connect to the stored MAC; the rest of the method
        // reads stored values and does not depend on the link.
        if (!pvBluetoothCall!!.isConnect!!)
            pvBluetoothCall!!.connect(pvSpCall?.mac)

        var deviceType = pvSpCall?.deviceType
        // L38I shows raise-to-wake, time format and vibration. Both L42A cases show the watch
        // face, but only the literal "Xlyne_L42A" also shows the calories type row. Any other type
        // matches no branch, so the layout's own visibility stays.
        when (deviceType) {
            PublicConstant.L38I -> {
                rl_quick_view?.visibility = View.VISIBLE // 抬腕亮屏
                layout_timeformat?.visibility = View.VISIBLE // 时间设置
                vibration?.visibility = View.VISIBLE // 振动设置
                layout_wach_face?.visibility = View.GONE // 表盘设置
                rl_calories_type?.visibility = View.GONE // 卡路里类型设置
                // 显示本地持久化抬手亮屏的状态
                var raiseWakeSwitch = pvSpCall?.raiseWakeSwitch
                // Only a stored true is written to the box; a stored false leaves the box in
                // whatever state it already has.
                if (raiseWakeSwitch!!) cb_quick_view?.isChecked = raiseWakeSwitch
            }
            PublicConstant.L42A -> {
                rl_quick_view?.visibility = View.GONE
                layout_timeformat?.visibility = View.GONE
                vibration?.visibility = View.GONE
                layout_wach_face?.visibility = View.VISIBLE
                rl_calories_type?.visibility = View.GONE
            }
            "Xlyne_L42A" -> {
                rl_quick_view?.visibility = View.GONE
                layout_timeformat?.visibility = View.GONE
                vibration?.visibility = View.GONE
                layout_wach_face?.visibility = View.VISIBLE
                rl_calories_type?.visibility = View.VISIBLE
            }
        }

        // Flags 0 ask for the basic package info of this app. If versionName is null, the string
        // concatenation shows the text "null".
        val packageInfo = context?.packageManager?.getPackageInfo(context?.packageName, 0)
        val versionName = packageInfo?.versionName
        tv_version?.text = "" + versionName

        // 自动同步
        var autoSyncSwitch = pvSpCall?.autoSyncSwitch
        // Throws if pvSpCall is null or holds no auto sync value.
        cb_auto_sync?.isChecked = autoSyncSwitch!!

        // Google Fit
        var googleFitSwitch = pvSpCall?.googleFitSwitch
        cb_switch_googlefit?.isChecked = googleFitSwitch!!

        // 单位
        if (pvSpCall!!.unit == 0)
            tv_unit?.text = context.getString(R.string.unit_kolograms_and_kilometers)
        else
            tv_unit?.text = context.getString(R.string.unit_mile_and_pound)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The camera opens as a separate Activity, unlike the other rows, which switch screens
            // through UIManager.
            R.id.layout_camera -> { // 拍照
                val intent = Intent(context, CameraActivity::class.java)
                context.startActivity(intent)
            }
            R.id.layout_heartrate -> { // 心率
                UIManager.changeUI(HeartRateSettingUI::class.java, false)
            }
            R.id.rl_inactivity -> {  // 久坐提醒
                UIManager.changeUI(SettingCommInactivityUI::class.java, false)
            }
            R.id.layout_notification -> { // 消息通知
                UIManager.changeUI(SettingCommNotificationUI::class.java, false)
            }
            R.id.rl_preset_sleep -> {  // 预设睡眠
                UIManager.changeUI(SettingCommPreSleepUI::class.java, false)
            }
            R.id.layout_reset -> { // 恢复出厂设置
                UIManager.changeUI(SettingCommReSetUI::class.java, false)
            }
            R.id.layout_lengthunits -> { // 单位制
                UIManager.changeUI(SettingCommUnitUI::class.java, false)
            }
            R.id.layout_wach_face -> { // 表盘设置
                UIManager.changeUI(L42ADeviceFaceUI::class.java, false)
            }
            R.id.layout_timeformat -> { // 时间格式
                UIManager.changeUI(L38ITimeFormatUI::class.java, false)
            }
            R.id.layout_vibration -> { // 振动设置
                UIManager.changeUI(L38IVirbrationUI::class.java, false)
            }
            R.id.rl_calories_type -> { // L42A卡路里类型设置
                UIManager.changeUI(SettingCommCaloriesTypeUI::class.java, false)
            }
            R.id.layout_about_app -> { // 关于App
                UIManager.changeUI(SettingCommAboutUsUI::class.java, false)
            }
            R.id.cb_auto_sync -> { // 自动同步
                // A CheckBox flips its own state before its click listener runs, so isChecked here
                // is already the new value the user chose.
                pvSpCall?.setAutoSyncSwitch(cb_auto_sync?.isChecked!!)
            }
            R.id.cb_switch_googlefit -> { // 打开运动轨迹
                // Here the stored flag decides the result, not the box's toggled state: a stored
                // false starts the fitness store and saves true, while a stored true closes the
                // fitness service and saves false. The box is forced to match either way.
                val googleFitSwitch = pvSpCall?.googleFitSwitch
                if (!googleFitSwitch!!) {
                    threePlusMainActivity.initFitnessStore()
                    cb_switch_googlefit?.isChecked = true
                    pvSpCall?.setGoogleFitSwitch(cb_switch_googlefit?.isChecked!!)
                } else {
                    threePlusMainActivity.closeFitnessService()
                    cb_switch_googlefit?.isChecked = false
                    pvSpCall?.setGoogleFitSwitch(cb_switch_googlefit?.isChecked!!)
                }
            }
            R.id.cb_quick_view -> { // 抬腕亮屏
                // Without a connection the tap is undone: the box is flipped back to its state
                // before the click, a failure toast shows, and nothing is sent.
                if (!pvBluetoothCall?.isConnect!!) {
                    cb_quick_view?.isChecked = !cb_quick_view?.isChecked!!
                    ToastUtil.showToast(context as Activity, R.string.s_failed)
                    return
                }
                // 14: raise-to-wake switch
                if (cb_quick_view?.isChecked == true) {
                    // The two calls differ only in the boolean, which equals the box's new state.
                    pvBluetoothCall!!.setSwitchSetting(pvBluetoothCallback, 14, true, pvSpCall!!.mac)
                } else {
                    pvBluetoothCall!!.setSwitchSetting(pvBluetoothCallback, 14, false, pvSpCall!!.mac)
                }
                val data_sync_stirng = context.getString(R.string.s_data_sync)
                // The progress dialog stays open until onBluetoothResult calls
                // DialogUtil.closeDialog.
                DialogUtil.showProgressDialog(context, data_sync_stirng, false, false)
            }
        }
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        // The dialog is closed for every reply type, including replies to getUnit that never
        // opened one.
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_SWITCH -> {
                LogUtil.e(TAG, "蓝牙回调成功！")
                // On success the box's current state is saved as the raise-to-wake value; on
                // failure the box is flipped back, so the box and the stored value stay in step.
                if (isSuccess) {
                    pvSpCall?.setRaiseWakeSwitch(cb_quick_view?.isChecked!!)
                    LogUtil.e(TAG, "设置抬手亮屏成功！")
                    ToastUtil.showToast(context as Activity, R.string.s_successful)
                } else {
                    cb_quick_view?.isChecked = !cb_quick_view?.isChecked!!
                    LogUtil.e(TAG, "设置抬手亮屏失败！")
                    ToastUtil.showToast(context as Activity, R.string.s_failed)
                }
            }
            else -> {
                // Every other reply reloads the views from stored values. This also asks for
                // permissions again and starts a reconnect if the link is down.
                initViewValue()
            }
        }
    }

    override fun getID(): String {
        return ID.l38AND42AUI
    }

    override fun goBack() {
        // MainUI is shown first, and only then is this screen removed from UIManager.
        UIManager.changeUI(MainUI::class.java, false)
        UIManager.deleteUI(L38And42SettingUI::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the permission request code from ThreePlusMainActivity is handled here. RESULT_OK
        // opens the fitness service and saves true; any other result saves false, and the box
        // always matches the saved value.
        if (requestCode == threePlusMainActivity.REQUEST_CODE_PERMISSION) {
            if (resultCode == Activity.RESULT_OK) {
                threePlusMainActivity.openFitnessService()
                cb_switch_googlefit?.isChecked = true
                pvSpCall?.setGoogleFitSwitch(cb_switch_googlefit?.isChecked!!)
            } else {
                cb_switch_googlefit?.isChecked = false
                pvSpCall?.setGoogleFitSwitch(cb_switch_googlefit?.isChecked!!)
            }
        }
    }
}
