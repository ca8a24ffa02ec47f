/*
 * Shows the device-type step of setup. init inflates the layout and wires the next button, and
 * initData asks for location permissions and picks the device picture from the saved device type.
 * onClick checks Bluetooth, GPS permission and GPS status, then removes devices and switches to
 * the scan screen. goBack picks the previous screen by GlobalApplication.isXlyne.
 */
package cn.selnorex.common.view.ui.threeplus.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.FirstInComeUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.util.DeviceUtil

import com.xlyne.IVE.R

/**
 * Purpose 设备类型界面
 */
class DeviceTypeUI(context: Context) : BaseUI(context) {
    var device_type: ImageView? = null

    override fun init() {
        setMiddle(View.inflate(context, R.layout.device_type_ui, null) as ViewGroup)
        device_type = middle?.findViewById(R.id.device_type)
        setOnClickListener(middle?.findViewById<View>(R.id.btn_next))
    }

    /**
     * Each check returns early on failure, so the scan screen opens only when Bluetooth, the GPS
     * permission and the GPS status all pass, in that order.
     */
    override fun onClick(v: View) {
        if (!ToolUtil.checkBluetoothStatus(context, context.resources.getString(R.string.s_bluetooth_not_supported))) {
            return
        }

        if (!DeviceUtil.checkGPSPermission(context)) {
            return
        }

        //Check GPS Open
        val gpsResult = AppUtil.checkGPSStatus(context, true)
        if (gpsResult) {
            removeAllDevices()
            UIManager.changeUI(DevcieScannUI::class.java, false)
        }
    }

    override fun initData() {
        PermissionUtils.INSTANCE.showLocationPermissions(context)
        //Initialize the device interface
        val deviceType = pvSpCall?.deviceType
        // A null or unmatched device type sets no image, so the picture from the layout stays.
        if (deviceType == PublicConstant.L28T) {
            device_type?.setImageResource(R.drawable.device_type_28t)
        } else if (deviceType == PublicConstant.L38I) {
            device_type?.setImageResource(R.drawable.device_type_38i)
        } else if (deviceType == PublicConstant.L42A || deviceType == "Xlyne_L42A") {
            device_type?.setImageResource(R.drawable.device_type_42a)
        }
    }

    override fun getID(): String {
        return ID.DEIVCETYPEUI
    }

    /**
     * Both branches delete this screen from UIManager after switching away.
     */
    override fun goBack() {
        if (GlobalApplication.isXlyne) {
            UIManager.changeUI(FirstInComeUI::class.java, false)
            UIManager.deleteUI(DeviceTypeUI::class.java)
        } else {
            UIManager.changeUI(OpenBlueToothUI::class.java, false)
            UIManager.deleteUI(DeviceTypeUI::class.java)
        }
    }
}
