/*
 * Shows a tip asking for Bluetooth before binding, themed for the app's custom type, with a single
 * next button. Tapping the button runs three checks in order: GPS permission, Bluetooth status and
 * GPS status. It stops at the first one that fails and otherwise hands this UI's bundle to
 * DiffUIFromCustomTypeUtil.changeBindPage. Going back depends on the running app's package name
 * and on which UI was shown before.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.presenter.util.DeviceUtil

import com.xlyne.IVE.R

class SettingConnectOpenBluetoothTipUI(context: Context) : BaseUI(context) {
    companion object {
        private val TAG = SettingConnectOpenBluetoothTipUI::class.java.simpleName
    }

    override fun getID(): String {
        return ID.SETTING_CONNECT_OPEN_BLUETOOTH_TIP
    }

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_connect_open_bluetooth_tip, null) as ViewGroup
        /** 更改文字颜色 */
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context, middle?.findViewById<TextView>(R.id.tv_show_text))

        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(middle?.findViewById<View>(R.id.btn_next))
        DiffUIFromCustomTypeUtil.updateOpenBluetoothTipImage(context, middle?.findViewById<View>(R.id.iv_show_image) as ImageView)
        // Only btn_next gets a click listener, so onClick does not check the view id.
        setOnClickListener(middle?.findViewById<View>(R.id.btn_next))
    }

    override fun onClick(v: View) {
        // Any failing check returns silently here, and the user taps again after fixing it.
        if (!DeviceUtil.checkGPSPermission(context))
            return
        if (!ToolUtil.checkBluetoothStatus(context, context.resources.getString(R.string.s_bluetooth_not_supported)))
            return
        if (AppUtil.checkGPSStatus(context, true) == false)
            return
        // Passes on the bundle this UI received, so the bind page gets the same data.
        DiffUIFromCustomTypeUtil.changeBindPage(bundle)
    }

    override fun goBack() {
        // In the TechFusion package, the page returns to SettingUI only when UIManager.lastUI is
        // SettingUI's simple name. A null or empty lastUI, or any other name, goes to ActivityUI.
        // Every other package goes to the start-bind UI given by DiffUIFromCustomTypeUtil.
        if (GlobalApplication.context!!.getPackageName()!!.equals(PublicConstant.TechFusionPackageName)) {
            UIManager.changeUI(if (TextUtils.isEmpty(UIManager.lastUI) == false && UIManager.lastUI!!.equals(SettingUI::class.java.simpleName)) SettingUI::class.java else ActivityUI::class.java)
        } else {
            UIManager.changeUI(DiffUIFromCustomTypeUtil.returnBackStartBindUI())
        }
    }
}
