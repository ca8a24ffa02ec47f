/*
 * Lets the user choose between two calorie modes, active only or active plus resting, and sends
 * the choice to the connected device over Bluetooth. initData asks the device for its current mode
 * and, in the meantime, sets the checkmark from the value stored in pvSpCall. A tap first checks
 * that Bluetooth is on and the device is connected, then sends the setting and shows a progress
 * dialog. onBluetoothResult closes that dialog, redraws the checkmark from the stored boolean and
 * reports success or failure. The stored value is true for active plus resting and false for
 * active only.
 */
package cn.selnorex.common.view.ui.threeplus.ui.settingcomm

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.l28setting.L28TSettingUI
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.interfaces.PVBluetoothCallback

import com.xlyne.IVE.R

/**
 *
 * 卡路里类型ui
 */
class SettingCommCaloriesTypeUI(context: Context) : BaseUI(context) {
    var layout_active_calories: RelativeLayout? = null
    var layout_active_resting_calories: RelativeLayout? = null
    var iv_active_calories: ImageView? = null
    var iv_active_resting_calories: ImageView? = null
    /**
     * -1 before any choice and after goBack, 1 for active plus resting, and 0 for active only.
     */
    var mCurrentState: Int = -1

    override fun init() {
        val view = View.inflate(context, R.layout.setting_calories_type, null)
        middle = view as ViewGroup
        layout_active_calories = middle?.findViewById<RelativeLayout>(R.id.layout_active_calories)
        layout_active_resting_calories = middle?.findViewById<RelativeLayout>(R.id.layout_active_resting_calories)
        iv_active_calories = middle?.findViewById<ImageView>(R.id.iv_active_calories)
        iv_active_resting_calories = middle?.findViewById<ImageView>(R.id.iv_active_resting_calories)
        setOnClickListener(layout_active_resting_calories, layout_active_calories)
    }

    /**
     * The progress dialog is closed first, so it goes away on both success and failure.
     */
    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        DialogUtil.closeDialog()
        // 1: active + resting calories, 0: active calories
        if (pvSpCall?.getCaloriesType() == true) {
            // mCurrentState is taken again from the stored value here, not from the value set in
            // onClick. A null pvSpCall makes the comparison false and gives 0.
            mCurrentState = 1
        } else {
            mCurrentState = 0
        }
        // On success, exactly one checkmark is made visible and the same boolean is written back
        // to storage.
        if (isSuccess) {
            when (mCurrentState) {
                0 -> {
                    iv_active_calories?.setVisibility(View.VISIBLE)
                    iv_active_resting_calories?.setVisibility(View.GONE)
                    pvSpCall?.setCaloriesType(false)
                }
                1 -> {
                    iv_active_calories?.setVisibility(View.GONE)
                    iv_active_resting_calories?.setVisibility(View.VISIBLE)
                    pvSpCall?.setCaloriesType(true)
                }
            }
            // Requires context to be an Activity; with any other Context the cast throws
            // ClassCastException.
            ToastUtil.showToast(context as Activity, context.getString(R.string.s_successful))
        } else if (!isSuccess) {
            ToastUtil.showToast(context as Activity, R.string.s_failed)
        }
    }

    override fun onClick(v: View) {
        // Each check returns early with a toast, so no command is sent and no dialog is shown
        // unless Bluetooth is on and the device is connected.
        if (!ToolUtil.checkBluetoothState(context)) {
            ToastUtil.showToast(context as Activity, R.string.need_open_bluetooth_tip)
            return
        }

        if (!pvBluetoothCall.isConnect()) {
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
            return
        }
        // If pvSpCall is null this is null, and it is passed to PBluetooth unchanged.
        val mac = pvSpCall?.getMAC()
        when (v.id) {
            R.id.layout_active_resting_calories -> { //活动静息卡路里
                mCurrentState = 1
                PBluetooth.setCaloriesType(pvBluetoothCallback, true, mac)
                // The dialog stays open until onBluetoothResult closes it.
                DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false,false)
            }
            R.id.layout_active_calories -> { //活动卡路里
                mCurrentState = 0
                PBluetooth.setCaloriesType(pvBluetoothCallback, false, mac)
                DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false,false)
            }
        }
    }

    override fun getID(): String {
        return ID.SETTINGCALORIESTYPE
    }

    override fun initData() {
        val mac = pvSpCall?.getMAC()
        // The device's reply arrives through pvBluetoothCallback; until then, the checkmark below
        // reflects only the stored value.
        PBluetooth.getCaloriesType(pvBluetoothCallback, mac)

        if (pvSpCall.getCaloriesType()) {
            iv_active_calories?.setVisibility(View.GONE)
            iv_active_resting_calories?.setVisibility(View.VISIBLE)
        } else {
            iv_active_calories?.setVisibility(View.VISIBLE)
            iv_active_resting_calories?.setVisibility(View.GONE)
        }
    }

    override fun goBack() {
        // Clears any pending choice, then moves to the settings screen for the device type;
        // unmatched types stay on this screen.
        mCurrentState = -1
        when (pvSpCall?.getDeviceType()) {
            PublicConstant.L28T -> {
                UIManager.changeUI(L28TSettingUI::class.java, false)
            }
            PublicConstant.L38I -> {
                UIManager.changeUI(L38And42SettingUI::class.java, false)
            }
            PublicConstant.L42A,"Xlyne_L42A" -> {
                UIManager.changeUI(L38And42SettingUI::class.java, false)
            }
        }
    }
}
