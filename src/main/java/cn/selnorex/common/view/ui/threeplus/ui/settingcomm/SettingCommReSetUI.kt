/*
 * Runs a factory reset in three steps. First, onClick checks that Bluetooth is on and the device
 * is connected, asks for confirmation and requests a server unpair. Second, onServerSuccess for
 * UN_PAIR sends the restore command to the stored MAC and posts message 518 with a 4000 ms delay.
 * Third, the handler unpairs locally, leaves the account, clears every screen and opens the device
 * chooser. Separately, initData starts a connection if needed and shows the picture for the stored
 * device type, and goBack uses the same type to choose the settings screen to return to.
 */
package cn.selnorex.common.view.ui.threeplus.ui.settingcomm

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.DeviceTypeUI
import cn.selnorex.common.view.ui.threeplus.ui.SelectDeviceUI
import cn.selnorex.common.view.ui.threeplus.ui.l28setting.L28TSettingUI
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

/**
 * Factory reset screen. It unpairs on the server, then sends the restore command over Bluetooth
 * and unpairs locally and leaves the account on a timer.
 */
class SettingCommReSetUI(context: Context): BaseUI(context)  {
    companion object {
        /**
         * Used as the tag for every log call in this class.
         */
        private var TAG = "恢复出厂设置"
        fun getTAG(): String {
            return SettingCommReSetUI.TAG;
        }
    }

    var btn_reset:Button? = null;
    var iv_reset: ImageView? = null;
    // 恢复出厂设置命令发出后，延迟收到518消息再解绑并切换界面
    var hanlder = object : Handler() {
        override fun handleMessage(msg: Message?) {
            // Only code 518 is handled. It is the code posted in onServerSuccess.
            if(msg?.what == 518) {
                LogUtil.e(TAG,"接收到延迟的消息，开始切换界面！")
                AppUtil.proUnpair(context,pvSpCall);
                AppUtil.existAccount(pvDbCall,pvSpCall);
                // The whole UI stack is cleared before the switch, so back navigation cannot reach
                // the screens of the device that was reset.
                UIManager.clearAllUI()
                // GlobalApplication.isXlyne decides whether the next screen is DeviceTypeUI or
                // SelectDeviceUI.
                UIManager.changeUI(if(GlobalApplication.isXlyne()) DeviceTypeUI::class.java else SelectDeviceUI::class.java,false)
            }
        }
    }

    override fun init() {
        val inflate = View.inflate(context, R.layout.setting_comm_reset, null);
        setMiddle(inflate as ViewGroup)
        btn_reset = middle?.findViewById(R.id.btn_reset);
        iv_reset = middle?.findViewById(R.id.iv_reset);

        setOnClickListener(btn_reset);
    }

    override fun onClick(v: View) {
        // Both Bluetooth checks run before the dialog, so no server request is made while the
        // device cannot receive the restore command.
        if(!ToolUtil.checkBluetoothState(context)) {
            ToastUtil.showToast(context as Activity,R.string.need_open_bluetooth_tip);
            return;
        }

        if(!pvBluetoothCall.isConnect) {
            ToastUtil.showToast(context as Activity,R.string.device_disconnected_tip);
            return;
        }

        // Only the OK callback starts the work; no other dialog outcome does anything here.
        DialogUtil.showChooseGrayGoogleDialog(context as Activity, R.string.s_reset, AppUtil.updateAppName(context,R.string.s_reset_app1),
                object : DialogUtil.DialogOkCallBack {
                    override fun onClickOK() {
                        DialogUtil.showProgressDialog(context, context.getString(R.string.s_reset), false, false)
                        // The answer arrives in onServerSuccess or onServerFail through
                        // pvServerCallback.
                        pvServerCall.unPair(pvServerCallback)
                    }
                })
    }


    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        // The dialog is closed for every failed request type, but only UN_PAIR shows a toast.
        DialogUtil.closeDialog();
        when( requestType ) {
            PVServerCallback.RequestType.UN_PAIR -> {
                LogUtil.e(TAG,"网络解绑失败")
                ToastUtil.showToast(context as Activity,R.string.s_failed);
            }
            else -> {}
        }
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        when( requestType ) {
            PVServerCallback.RequestType.UN_PAIR -> {
                LogUtil.e(TAG,"网络解绑成功，开始发送命令恢复出厂设置")
                // Restore is sent only after the server unpair succeeds, so a server failure
                // leaves the device as it was.
                pvBluetoothCall.restoreFactory(pvBluetoothCallback,  pvSpCall.getMAC())
                // The screen change depends on this 4000 ms timer and not on the Bluetooth result.
                hanlder.sendEmptyMessageDelayed(518, 4000)
                LogUtil.e(TAG,"已经发送延迟消息")
            }
            else -> {}
        }
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        // Only logs; the result of restoreFactory does not change the flow.
        LogUtil.e(TAG,"有回调吗？？")
    }

    override fun initData() {
        // The connection is only started here and not awaited, so onClick can still find the
        // device disconnected.
        if(!pvBluetoothCall.isConnect) {//未连接蓝牙
            pvBluetoothCall.connect(pvSpCall.getMAC())
        }

        val deviceType = pvSpCall.getDeviceType()

        // L42A and the literal Xlyne_L42A share one image. Any other type keeps the image the
        // layout defines.
        if(deviceType == PublicConstant.L28T) iv_reset?.setImageResource(R.drawable.reset_l28t);
        else if(deviceType == PublicConstant.L38I) iv_reset?.setImageResource(R.drawable.reset_l38i);
        else if(deviceType == PublicConstant.L42A ||  deviceType == "Xlyne_L42A") iv_reset?.setImageResource(R.drawable.reset_l42a);
    }

    override fun getID(): String {
        return ID.SETTINGCPMMRESETUI;
    }

    override fun goBack() {
        val deviceType = pvSpCall?.getDeviceType();

        // Uses the same type mapping as initData. L38I and both L42A values go to
        // L38And42SettingUI.
        if(deviceType ==  PublicConstant.L28T) {
            UIManager.changeUI(L28TSettingUI::class.java,false);
        }else if(deviceType == PublicConstant.L38I) {
            UIManager.changeUI(L38And42SettingUI::class.java, false);
        }else if(deviceType == PublicConstant.L42A || deviceType =="Xlyne_L42A") {
            UIManager.changeUI(L38And42SettingUI::class.java, false);
        }
        // The screen is deleted even when no type matched and no change was requested.
        UIManager.deleteUI(SettingCommReSetUI::class.java);
    }



}
