/*
 * Lets the user pick 12-hour or 24-hour time on the device, and keeps the choice only after the
 * device confirms it. A click checks that Bluetooth is on and connected, records the pending
 * choice in TIME_CURRENT, shows a progress dialog and sends setTimeSurfaceSetting.
 * onBluetoothResult closes the dialog and, on success, swaps the checkmarks and stores 0 for
 * 12-hour or 1 for 24-hour. initData shows the stored format. goBack picks the parent screen from
 * the device type.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l28setting

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI
import cn.selnorex.presenter.interfaces.PVBluetoothCallback

import com.xlyne.IVE.R

/*
 * L28T设置界面的时间格式模块
 */
class L28TimeFormatUI : BaseUI {

    /**
     * These are the two checkmarks, and each code path makes exactly one of them visible.
     */
    var time_12: ImageView? = null
    var time_24: ImageView? = null
    var time_rl_12: RelativeLayout? = null
    var time_rl_24: RelativeLayout? = null

    /**
     * These constants only mark the pending choice and differ from the stored encoding: TIME_12 is
     * 1, but 12-hour is stored as 0.
     */
    val TIME_12 = 1 // 12小时制
    val TIME_24 = 2 // 24小时制
    /**
     * With 0 no choice has been sent yet, so a success result matches neither branch and changes
     * nothing.
     */
    var TIME_CURRENT = 0

    constructor(context: Context) : super(context){}

    override fun init() {
        middle = View.inflate(context, R.layout.l28t_time_format_ui, null) as ViewGroup
        time_rl_12 = middle?.findViewById(R.id.time_rl_12)
        time_rl_24 = middle?.findViewById(R.id.time_rl_24)
        time_12 = middle?.findViewById(R.id.time_12)
        time_24 = middle?.findViewById(R.id.time_24)
        setOnClickListener(time_rl_12, time_rl_24)
    }


    override fun onClick(v: View) {
        when (v.id) {
        // 12小时制度
            R.id.time_rl_12 -> {
                // The method returns before TIME_CURRENT changes, so an earlier pending choice is
                // kept.
                if (!ToolUtil.checkBluetoothState(context)) {
                    ToastUtil.showToast(context as Activity, "Please open bluetooth!!")
                    return
                }
                if (pvBluetoothCall.isConnect) {
                    TIME_CURRENT = TIME_12
                    // The dialog stays up until onBluetoothResult closes it.
                    DialogUtil.showProgressDialog(context, context.getString(R.string.s_data_sync), false, false)
                    // The 12-hour request passes 2 as the second argument and the 24-hour request
                    // passes 1; all other arguments are 0 in both.
                    pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, 0, 2, 0, 0, 0, 0, 0, 0)
                } else {
                    ToastUtil.showToast(context as Activity, "Device disconnected,please try again!")
                }
            }
        // 24小时制度
            R.id.time_rl_24 -> {
                // This is the same gating as the 12-hour branch.
                if (!ToolUtil.checkBluetoothState(context)) {
                    ToastUtil.showToast(context as Activity, "Please open bluetooth!!")
                    return
                }
                if (pvBluetoothCall.isConnect) {
                    TIME_CURRENT = TIME_24
                    DialogUtil.showProgressDialog(context, context.getString(R.string.s_data_sync), false, false)
                    pvBluetoothCall.setTimeSurfaceSetting(pvBluetoothCallback, 0, 1, 0, 0, 0, 0, 0, 0)
                } else {
                    ToastUtil.showToast(context as Activity, "Device disconnected,please try again!")
                }
            }
        }
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        // The dialog closes for every command type, even ones ignored below.
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_TIME_FORMAT_UNIT_DATE_FORMAT_BATTERY_SHOW -> {
                // On failure the checkmarks and the stored format stay as they were, while
                // TIME_CURRENT keeps the pending value.
                if (isSuccess) {
                    if (TIME_CURRENT == TIME_12) {
                        time_12?.visibility = View.VISIBLE
                        time_24?.visibility = View.GONE
                        pvSpCall?.setTimeFormat(0)
                    } else if (TIME_CURRENT == TIME_24) {
                        time_12?.visibility = View.GONE
                        time_24?.visibility = View.VISIBLE
                        pvSpCall?.setTimeFormat(1)
                    }
                }
            }
            else -> {}
        }
    }

    override fun initData() {
        // When not connected, this reconnects to the stored mac address.
        if (pvBluetoothCall?.isConnect != true) {
            pvBluetoothCall.connect(pvSpCall.mac)
        }
        // The !! requires pvSpCall and its stored format to be non-null.
        val timeFormat: Int = pvSpCall?.timeFormat!!
        LogUtil.e(TAG, "当前时间格式：" + timeFormat)
        // stored format 1: 24-hour
        if (timeFormat == 1) {
            LogUtil.e(TAG, "24小时制？？")
            time_12?.visibility = View.GONE
            time_24?.visibility = View.VISIBLE
        } else {
            // Any stored value other than 1, including 0, shows the 12-hour checkmark.
            time_12?.visibility = View.VISIBLE
            time_24?.visibility = View.GONE
            LogUtil.e(TAG, "12小时制？？")
        }
    }

    override fun getID(): String? {
        return ID.L28TTIMEFORMATUI
    }

    override fun goBack() {
        val deviceType = pvSpCall?.deviceType
        // L38I and both L42A strings share L38And42SettingUI; any other type opens no screen here.
        if (deviceType == PublicConstant.L28T) {
            UIManager.changeUI(L28TSettingUI::class.java, false)
        } else if (deviceType == PublicConstant.L38I){
            UIManager.changeUI(L38And42SettingUI::class.java, false)
        } else if (deviceType == PublicConstant.L42A || deviceType == "Xlyne_L42A") {
            UIManager.changeUI(L38And42SettingUI::class.java, false)
        }
        // This screen is deleted in every branch, including when no parent screen was opened.
        UIManager.deleteUI(L28TimeFormatUI::class.java)
    }

    companion object {

        /**
         * The log calls in initData use this tag.
         */
        val TAG = "28T时间格式设置"
    }
}
