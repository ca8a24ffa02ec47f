/*
 * Lets the user switch the device's distance unit between miles and kilometres on a settings page.
 * A tap first checks that Bluetooth is on and the device is connected, then records the chosen
 * option in mCurrentState, sends the unit code over Bluetooth and shows a progress dialog.
 * onBluetoothResult closes that dialog and, on success, moves the check mark and stores the same
 * code through pvSpCall. initData draws the check mark from the stored unit, and goBack clears the
 * pending choice and returns to a settings page picked by device type.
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

class SettingCommUnitUI(context: Context) : BaseUI(context) {

    var layout_unit_miles: RelativeLayout? = null
    var layout_unit_km: RelativeLayout? = null
    var iv_units_miles: ImageView? = null
    var iv_units_km: ImageView? = null
    /**
     * Which option the last tap chose, MILES_STATE or KM_STATE; -1 means none is pending, and
     * onBluetoothResult then moves no check mark though it still shows the success or failure
     * toast.
     */
    var mCurrentState = -1

    //初始化
    override fun init() {
        val view = View.inflate(context, R.layout.setting_unit, null) as ViewGroup
        setMiddle(view)
        layout_unit_miles = middle?.findViewById(R.id.layout_unit_miles)
        layout_unit_km = middle?.findViewById(R.id.layout_unit_km)
        iv_units_miles = middle?.findViewById(R.id.iv_units_miles)
        iv_units_km = middle?.findViewById(R.id.iv_units_km)
        setOnClickListener(layout_unit_km, layout_unit_miles)
    }

    override fun onClick(v: View) {
        // Both checks run before any command, so with Bluetooth off or the device disconnected a
        // tap only shows a toast and mCurrentState keeps its old value.
        if (!ToolUtil.checkBluetoothState(context)) {
            ToastUtil.showToast(context as Activity, R.string.need_open_bluetooth_tip)
            return
        } else if (!pvBluetoothCall.isConnect()) {
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
            return
        }
        val mac = pvSpCall?.getMAC()
        when (v.id) {
            R.id.layout_unit_miles -> {
                // The state constants and the unit codes run opposite ways: MILES_STATE is 0 but
                // the miles command sends 1, while KM_STATE is 1 and the km command sends 0.
                mCurrentState = MILES_STATE
                PBluetooth.setUnit(pvBluetoothCallback, 1, mac)
                // The progress dialog stays up until onBluetoothResult closes it.
                DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false)
            }

            R.id.layout_unit_km -> {
                mCurrentState = KM_STATE
                PBluetooth.setUnit(pvBluetoothCallback, 0, mac)
                DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false)
            }
        }
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        // The dialog is closed first on every result, success or failure.
        DialogUtil.closeDialog()
        if (isSuccess) {
            when (mCurrentState) {
                MILES_STATE -> {
                    iv_units_miles?.setVisibility(View.VISIBLE)
                    iv_units_km?.setVisibility(View.GONE)
                    // The stored unit is written only after the device confirms, so pvSpCall keeps
                    // the old value when the command fails.
                    pvSpCall?.setUnit(1)
                }

                KM_STATE -> {
                    iv_units_miles?.visibility = View.GONE
                    iv_units_km?.visibility = View.VISIBLE
                    pvSpCall?.setUnit(0)
                }
            }
            ToastUtil.showToast(context as Activity, context.getString(R.string.s_successful))
        } else if (!isSuccess) {
            ToastUtil.showToast(context as Activity, R.string.s_failed)
        }
    }

    override fun getID(): String = ID.SETTINGUNITUI

    override fun initData() {
        // A stored unit of 0 shows the kilometre check mark; any other value, not only 1, shows
        // miles.
        if (pvSpCall.getUnit() == 0) {
            iv_units_miles?.visibility = View.GONE
            iv_units_km?.visibility = View.VISIBLE
        } else {
            iv_units_miles?.visibility = View.VISIBLE
            iv_units_km?.visibility = View.GONE
        }
    }

    override fun goBack() {
        // With the pending choice cleared, a result arriving after leaving the page moves no check
        // mark and stores no unit.
        mCurrentState = -1
        // The back target depends on device type; L38I and the L42A names share one page, and
        // other types stay here.
        val deviceType = pvSpCall?.getDeviceType()
        if (deviceType == PublicConstant.L28T) {
            UIManager.changeUI(L28TSettingUI::class.java, false)
        } else if (deviceType == PublicConstant.L38I) {
            UIManager.changeUI(L38And42SettingUI::class.java, false)
        } else if (deviceType == PublicConstant.L42A || deviceType == "Xlyne_L42A" || deviceType == "L42A") {
            UIManager.changeUI(L38And42SettingUI::class.java, false)
        }
    }

    companion object {
        /**
         * Local tags for mCurrentState only; they are not the unit codes sent to the device or
         * stored.
         */
        private const val MILES_STATE: Int = 0
        private const val KM_STATE: Int = 1
    }
}
