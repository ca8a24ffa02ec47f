/*
 * Shows a tip screen ahead of QR-code pairing and gates the scan button behind device checks. init
 * inflates the layout into the middle area, styles the title and scan button for the custom type,
 * and makes the button call onClick; initData then sets the tip image. A tap checks GPS
 * permission, Bluetooth and GPS status in turn and asks for the camera only if all pass. Once the
 * camera is granted the flow moves to the QR pairing screen, and back returns to the
 * open-Bluetooth tip.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

class SettingConnectQRCodeTipUI(context: Context) : BaseUI(context) {

    companion object {
        private var TAG = "SettingConnectQRCodeTipUI"
    }

    private var iv_setting_connect_qr_code_tip: ImageView? = null

    override fun init() {
        var v = View.inflate(getContext(), R.layout.ui_setting_connect_open_device_qrcode_tip, null)
        setMiddle(v as ViewGroup)
        iv_setting_connect_qr_code_tip = getMiddle()?.findViewById(R.id.iv_setting_connect_qr_code_tip)

        // The cast has no null check, so the middle view must contain tv_show_text as a TextView
        // or init throws.
        DiffUIFromCustomTypeUtil.updateTitleTextColor(getContext(), getMiddle()?.findViewById<View>(R.id.tv_show_text) as TextView)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(getMiddle()?.findViewById(R.id.btn_setting_connect_open_scanning))
        setOnClickListener(getMiddle()?.findViewById(R.id.btn_setting_connect_open_scanning))
    }

    override fun initData() {
        DiffUIFromCustomTypeUtil.updateConnectQRCodeTipeImage(getContext(), iv_setting_connect_qr_code_tip)
    }

    override fun onClick(v: View) {
        // Each guard returns early, so a failed GPS permission check stops before Bluetooth is
        // looked at, and the camera request is reached only when all three checks succeed.
        if (!DeviceUtil.checkGPSPermission(getContext())) return
        
        if (!ToolUtil.checkBluetoothStatus(getContext(), getContext().resources.getString(R.string.s_bluetooth_not_supported))) return

        if (AppUtil.checkGPSStatus(getContext(), true)) openPermissionCamera()
    }

    /**
     * Only this request code leads to the pairing screen; grants for any other code are ignored.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // camera permission request code
        if (requestCode == 34315) grantedCameraDetail()
    }

    override fun grantedCameraDetail() {
        UIManager.changeUI(SettingConnectQRCodePairNewUI::class.java)
    }

    override fun goBack() {
        // Passes the current bundle on, so the Bluetooth tip screen gets the same arguments this
        // screen received.
        UIManager.changeUI(SettingConnectOpenBluetoothTipUI::class.java, bundle)
    }

    override fun getID(): String = ID.SETTING_CONNECT_OPEN_DEVICE_QR_CODE_TIP

    /**
     * A server success only writes a log line; it does not change the screen.
     */
    override fun onServerSuccess(requestType: PVServerCallback.RequestType, response: BaseResponse?) {
        LogUtil.i(TAG, "onServerSuccess: 绑定成功")
    }
}
