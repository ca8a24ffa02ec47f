/*
 * Shows a prompt to turn on Bluetooth, with a next button. The button runs the GPS permission,
 * Bluetooth and GPS status checks in that order and stops at the first one that fails. Only when
 * all three pass does it open DeviceTypeUI.
 */
package cn.selnorex.common.view.ui.threeplus.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.util.DeviceUtil
import com.xlyne.IVE.R

class OpenBlueToothUI(context: Context) : BaseUI(context) {
    override fun init() {
        setMiddle(View.inflate(context, R.layout.open_bluetooth_tip, null) as ViewGroup)

        setOnClickListener(middle?.findViewById<View>(R.id.btn_next))
    }

    override fun onClick(v: View) {
        if (!DeviceUtil.checkGPSPermission(context)) {
            return
        }
        if (!ToolUtil.checkBluetoothStatus(context, context.resources.getString(R.string.s_bluetooth_not_supported))) {
            return
        }
        // The second argument is true here. Unless this check passes, the screen stays where it
        // is.
        if (AppUtil.checkGPSStatus(context, true)) {
            UIManager.changeUI(DeviceTypeUI::class.java, false)
        }
    }

    override fun getID(): String {
        return ID.OPENBLUETOOTHUI
    }

    override fun goBack() {
        // Back returns to Login3PlusUI when GlobalApplication.isXlyne is set and to SelectDeviceUI
        // otherwise, matching the screen that led here.
        UIManager.changeUI(if(GlobalApplication.isXlyne) Login3PlusUI::class.java else SelectDeviceUI::class.java)
        UIManager.deleteUI(OpenBlueToothUI::class.java)
    }
}
