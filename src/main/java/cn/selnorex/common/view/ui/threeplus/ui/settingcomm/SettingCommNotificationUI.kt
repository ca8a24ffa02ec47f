/*
 * Shows seven per-category notification switches plus a master switch, fills them from the values
 * saved in pvSpCall, and pushes them to a connected device over Bluetooth. init must run first: it
 * inflates the layout and binds the checkboxes that every other method reads, several of them
 * through !!. initData fills the boxes from storage and, for a connected device that is not LITE,
 * asks the device for its switch settings. goSave leads to syncData, which sends seven commands.
 * onBluetoothResult counts the replies in total and writes the boxes back to pvSpCall only after
 * the seventh, while onBluetoothFail and the Bluetooth-off event reset total and sendState.
 */
package cn.selnorex.common.view.ui.threeplus.ui.settingcomm

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.l28setting.L28TSettingUI
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.DeviceUtil

import com.xlyne.IVE.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingCommNotificationUI(context: Context) : BaseUI(context) {

    /**
     * Master box; checkAllState keeps it checked exactly when all seven category boxes below are
     * checked. All eight stay null until init binds them.
     */
    var notification_all: CheckBox? = null
    var notification_income_call: CheckBox? = null
    var notification_miss_call: CheckBox? = null
    var notification_sms: CheckBox? = null
    var notification_email: CheckBox? = null
    var notification_social: CheckBox? = null
    var notification_calendar: CheckBox? = null
    var notification_loss: CheckBox? = null

    override fun init() {
        // Registers on the event bus so that onCallBackHandle gets Bluetooth-off events; goBack
        // unregisters it.
        setEventBus(true)
        middle = View.inflate(context, R.layout.comm_notifaction_ui, null) as ViewGroup
        notification_all = middle?.findViewById(R.id.notification_all)
        notification_income_call =
                middle?.findViewById(R.id.notification_income_call)
        notification_miss_call =
                middle?.findViewById(R.id.notification_miss_call)
        notification_sms =
                middle?.findViewById(R.id.notification_sms)
        notification_email =
                middle?.findViewById(R.id.notification_email)
        notification_social =
                middle?.findViewById(R.id.notification_social)
        notification_calendar =
                middle?.findViewById(R.id.notification_calendar)
        notification_loss =
                middle?.findViewById(R.id.notification_loss)
        // The master box and each category box send their clicks to onClick.
        setOnClickListener(
                notification_all, notification_miss_call,
                notification_income_call,
                notification_sms,
                notification_email,
                notification_social,
                notification_calendar,
                notification_loss
        )

    }

    override fun initData() {
        // The cast requires the context given to the constructor to be an Activity.
        DeviceUtil.checkNotificationPermission(context as Activity)
        val callSwitch = pvSpCall.callSwitch
        notification_income_call?.isChecked = callSwitch

        val lossSwitch = pvSpCall.missCallSwitch
        notification_miss_call?.isChecked = lossSwitch!!
        val smsSwitch = pvSpCall.getSMSSwitch()
        notification_sms?.isChecked = smsSwitch
        val emailSwitch = pvSpCall.emailSwitch
        notification_email?.isChecked = emailSwitch
        val socialSwitch = pvSpCall.socialSwitch
        notification_social?.isChecked = socialSwitch
        val calendarSwitch = pvSpCall.calendarSwitch
        notification_calendar?.isChecked = calendarSwitch
        val antiSwitch = pvSpCall.antiSwitch
        notification_loss?.isChecked = antiSwitch

        // Example: if all seven stored values are true, the master box is checked; one false
        // value, such as smsSwitch, leaves it unchecked.
        val allCheck = callSwitch && lossSwitch && smsSwitch && emailSwitch && socialSwitch && calendarSwitch && antiSwitch
        notification_all?.isChecked = allCheck
        // Only a connected device whose type is not LITE is queried. The loading dialog stays open
        // until onBluetoothResult gets GET_SWITCH or onBluetoothFail closes it.
        if (pvBluetoothCall?.isConnect!! && pvSpCall.deviceType != "LITE") {
            DialogUtil.showLoadingDialog(context, true)
            pvBluetoothCall?.getSwitchSetting(pvBluetoothCallback, pvSpCall?.mac)
        }
    }

    override fun goBack() {
        setEventBus(false)
        // The return screen is picked by device type. For a type not matched here, this screen is
        // deleted and no other screen is opened.
        val deviceType = pvSpCall?.deviceType
        if (deviceType == PublicConstant.L28T) {
            UIManager.changeUI(L28TSettingUI::class.java, false)
        } else if (deviceType == PublicConstant.L38I) {
            UIManager.changeUI(L38And42SettingUI::class.java, false)
        } else if (deviceType == PublicConstant.L42A || deviceType == "Xlyne_L42A") {
            UIManager.changeUI(L38And42SettingUI::class.java, false)
        }
        UIManager.deleteUI(SettingCommNotificationUI::class.java)
    }

    override fun getID(): String {
        return ID.COMMSETTINGNOTIFICATIONUI
    }

    override fun goSave() {
        // The Bluetooth adapter state is checked before the connection, so the user sees the "turn
        // on Bluetooth" message first.
        if (!ToolUtil.checkBluetoothState(context)) {
            ToastUtil.showToast(context as Activity, R.string.need_open_bluetooth_tip)
            return
        }
        if (pvBluetoothCall!!.isConnect) {
            syncData()
        } else if (!pvBluetoothCall!!.isConnect) {
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
            return
        }
    }

    /**
     * Count of results other than GET_SWITCH since the last reset. Seven means every command sent
     * by syncData has answered.
     */
    var total = 0
    /**
     * True from syncData until the batch finishes or fails. A Bluetooth-off event reports a
     * failure only while it is true.
     */
    var sendState = false
    fun syncData() {
        sendState = true
        DialogUtil.showProgressDialog(context, context.getString(R.string.s_data_sync), false, false)
        // One command per category, each with a fixed index, and email is sent before social.
        // onBluetoothResult waits for exactly seven results, so adding or removing a command also
        // means changing that threshold.
        pvBluetoothCall?.setSwitchSetting(pvBluetoothCallback, 4, notification_income_call!!.isChecked)
        pvBluetoothCall?.setSwitchSetting(pvBluetoothCallback, 5, notification_miss_call!!.isChecked)
        pvBluetoothCall?.setSwitchSetting(pvBluetoothCallback, 6, notification_sms!!.isChecked)
        pvBluetoothCall?.setSwitchSetting(pvBluetoothCallback, 8, notification_email!!.isChecked)
        pvBluetoothCall?.setSwitchSetting(pvBluetoothCallback, 7, notification_social!!.isChecked)
        pvBluetoothCall?.setSwitchSetting(pvBluetoothCallback, 9, notification_calendar!!.isChecked)
        pvBluetoothCall?.setSwitchSetting(pvBluetoothCallback, 0, notification_loss!!.isChecked)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallBackHandle(obj: UIModuleCallBackInfo?) {
        // A null event has a null msgType, so no branch runs.
        when (obj?.msgType) {
            "MSG_TYPE_BLUETOOTH_OFF" -> {
                if (sendState) {
                    // The boxes go back to the stored values, because nothing from the failed
                    // batch was saved.
                    initData()
                    DialogUtil.closeDialog()
                    ToastUtil.showToast(context as Activity, R.string.s_failed)
                    sendState = false
                }
            }
        }
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        // Every result other than GET_SWITCH is counted, whether isSuccess is true or false.
        if (bluetoothCommandType != PVBluetoothCallback.BluetoothCommandType.GET_SWITCH) total++
        if (total >= 7) {
            DialogUtil.closeDialog()
            ToastUtil.showToast(context as Activity, R.string.s_successful)
            pvSpCall?.setCallSwitch(notification_income_call!!.isChecked)
            pvSpCall?.setMissCallSwitch(notification_miss_call!!.isChecked)
            pvSpCall?.setSMSSwitch(notification_sms!!.isChecked)
            pvSpCall?.setEmailSwitch(notification_email!!.isChecked)
            pvSpCall?.setSocialSwitch(notification_social!!.isChecked)
            pvSpCall?.setCalendarSwitch(notification_calendar!!.isChecked)
            pvSpCall?.setAntiSwitch(notification_loss!!.isChecked)
            total = 0
            sendState = false
        }

        // This is the reply to the request made in initData: the boxes are refilled from pvSpCall
        // and the master box is recomputed.
        if(bluetoothCommandType===PVBluetoothCallback.BluetoothCommandType.GET_SWITCH){
            Log.e("TAG","蓝牙 = "+isSuccess)
            DialogUtil.closeDialog()
            val callSwitch = pvSpCall.callSwitch
            notification_income_call?.isChecked = callSwitch

            val lossSwitch = pvSpCall?.missCallSwitch
            notification_miss_call?.isChecked = lossSwitch!!
            val smsSwitch = pvSpCall.getSMSSwitch()
            notification_sms?.isChecked = smsSwitch
            val emailSwitch = pvSpCall.emailSwitch
            notification_email?.isChecked = emailSwitch
            val socialSwitch = pvSpCall.socialSwitch
            notification_social?.isChecked = socialSwitch
            val calendarSwitch = pvSpCall.calendarSwitch
            notification_calendar?.isChecked = calendarSwitch
            val antiSwitch = pvSpCall.antiSwitch
            notification_loss?.isChecked = antiSwitch

            checkAllState()
        }
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        // Example: a failure after three results (total is 3) shows the failure toast. A failure
        // with total at 0, such as a failed GET_SWITCH request, only closes the dialog.
        if (total in 1..6) {
            ToastUtil.showToast(context as Activity, R.string.s_failed)
        }
        // Resets the batch state so that the next syncData counts from zero.
        total = 0
        sendState = false
        DialogUtil.closeDialog()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The master box sets all seven category boxes to its own new state.
            R.id.notification_all -> if (notification_all?.isChecked == true) {
                notification_income_call?.isChecked = true
                notification_miss_call?.isChecked = true
                notification_sms?.isChecked = true
                notification_email?.isChecked = true
                notification_social?.isChecked = true
                notification_calendar?.isChecked = true
                notification_loss?.isChecked = true
            } else {
                notification_income_call?.isChecked = false
                notification_miss_call?.isChecked = false
                notification_sms?.isChecked = false
                notification_email?.isChecked = false
                notification_social?.isChecked = false
                notification_calendar?.isChecked = false
                notification_loss?.isChecked = false
            }

            // Each category case sets the box to the state the click already gave it;
            // checkAllState after the when is what updates the master box.
            R.id.notification_income_call -> {
                notification_income_call?.setChecked(notification_income_call!!.isChecked)
            }
            R.id.notification_miss_call -> {
                notification_miss_call?.setChecked(notification_miss_call!!.isChecked)
            }
            R.id.notification_sms ->{
                notification_sms?.setChecked(notification_sms!!.isChecked)
            }
            R.id.notification_email -> {
                notification_email?.setChecked(notification_email!!.isChecked)
            }
            R.id.notification_social -> {
                notification_social?.setChecked(notification_social!!.isChecked)
            }
            R.id.notification_calendar -> {
                notification_calendar?.setChecked(notification_calendar!!.isChecked)
            }
            R.id.notification_loss -> {
                notification_loss?.setChecked(notification_loss!!.isChecked)
            }
            else -> {
            }
        }
        // Runs after every click, so the master box matches the category boxes again.
        checkAllState()
    }

    fun checkAllState() {
        // Every category box is dereferenced with !!, so this may only run after init has bound
        // them.
        val check = notification_income_call!!.isChecked && notification_miss_call!!.isChecked &&
                notification_sms!!.isChecked && notification_email!!.isChecked
                && notification_social!!.isChecked && notification_calendar!!.isChecked && notification_loss!!.isChecked
        notification_all?.setChecked(check)
    }


}
