/*
 * Shows the pairing setting page, whose button opens an unbind dialog, and keeps the watch's
 * paired state in step with the server. init inflates the layout and wires the button, and
 * initData sets the artwork, clears a per-user register flag and labels the button from the
 * current bind state. Confirming the dialog makes okCallBack check the network, show a loading
 * dialog and send an unpair request. The server reply arrives in onServerSuccess or onServerFail,
 * and both can lead to proUnPair. proUnPair drops the Bluetooth link, clears the stored pairing
 * and reruns initData so the page shows the new state.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

class SettingConnectBindUnbindUI(context: Context) : BaseUI(context) {
    companion object {
        private var TAG = SettingConnectBindUnbindUI::class.java.simpleName
    }
    private var btn_setting_connect_unbind_next: Button? = null
    private var iv_setting_connect_bind: ImageView? = null
    /**
     * Confirming the unbind dialog sends UN_PAIR to the server; the local unpair runs in its reply.
     */
    private val okCallBack = object : DialogUtil.DialogOkCallBack {
        override fun onClickOK() {
            // When ToolUtil.showNetResult returns false this stops before the loading dialog, so
            // no request is sent and no dialog is left waiting for a reply.
            if (!ToolUtil.showNetResult(context)) return
            // onServerSuccess closes this with DialogUtil.closeDialog.
            DialogUtil.showLoadingDialog(context)
            pvServerCall.unPair(pvServerCallback)
        }
    }

    override fun init() {
        // init must run before initData, because initData works on the views found here.
        middle = View.inflate(context, R.layout.ui_setting_connect_bind_unbind, null) as ViewGroup
        btn_setting_connect_unbind_next = middle?.findViewById<View>(R.id.btn_setting_connect_unbind_next) as Button?
        iv_setting_connect_bind = middle?.findViewById<View>(R.id.iv_setting_connect_bind) as ImageView?
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_setting_connect_unbind_next!!)
        setOnClickListener(btn_setting_connect_unbind_next!!)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The cast requires the UI's context to be an Activity. The dialog calls
            // okCallBack.onClickOK only when the user confirms.
            R.id.btn_setting_connect_unbind_next -> ViewUtil.showUnbindDialog(context as Activity, AppUtil.updateAppName(context, R.string.s_unpair_capital), okCallBack)
        }
    }

    override fun initData() {
        DiffUIFromCustomTypeUtil.updatePairUIBG(context, iv_setting_connect_bind, true)

        // The key is per user: the prefix, "_", then the user info id, so user id 12 reads
        // "<prefix>_12". The cast throws if the stored value is not a Boolean.
        val register = getPvSpCall().getSPValue(PublicConstant.SP_PERSON_PROFILE_REGISTER + "_" + getPvSpCall().getUserInfoId(), 4) as Boolean
        // A true flag is written back as false once, and a false flag is left as it is.
        if (register) {
            getPvSpCall().setSPValue(PublicConstant.SP_PERSON_PROFILE_REGISTER + "_" + getPvSpCall().getUserInfoId(), !register)
        }
        if (btn_setting_connect_unbind_next != null)
            // The label follows ToolUtil.checkWatchBindState: s_unpair while bound and
            // s_start_pairing otherwise.
            btn_setting_connect_unbind_next!!.setText(if (ToolUtil.checkWatchBindState()) R.string.s_unpair else R.string.s_start_pairing)
    }

    override fun goBack() {
        UIManager.changeUI(SettingUI::class.java)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        // Closes the loading dialog for every request type, before the type is checked.
        DialogUtil.closeDialog()

        when (requestType) {
            PVServerCallback.RequestType.UN_PAIR -> proUnPair()
            else -> {}
        }

    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        super.onServerFail(requestType, errorCode)
        when (requestType) {
            PVServerCallback.RequestType.UN_PAIR -> {
                // Codes 500 to 8034 and 8036 upward count as a failed unbind and show a failure
                // toast. Every other code, such as 404 or exactly 8035, is treated as already
                // unbound and unpaired locally.
                if (errorCode in 500..8034 || errorCode >= 8036) {
                    LogUtil.i(TAG, "网络解绑失败")
                    ViewUtil.showToastFailed(context, false)
                } else {
                    LogUtil.i(TAG, "该设备已解绑")
                    proUnPair()
                }
            }
            else -> {}
        }
    }

    override fun getID(): String {
        return ID.SETTING_CONNECT_BIND_UNBIND
    }

    /**
     * 断开连接
     */
    private fun disConnect() {
        // The link is closed only when checkWatchBluetoothConnType, called with false, returns
        // true.
        if (ToolUtil.checkWatchBluetoothConnType(context, pvBluetoothCall, false))
            pvBluetoothCall.disConnect()
    }

    private fun proUnPair() {
        LogUtil.i(TAG, "网络解绑成功")
        // The Bluetooth link is dropped first, then AppUtil.proUnpair clears the stored pairing,
        // and initData then reads that cleared state.
        disConnect()
        AppUtil.proUnpair(context, getPvSpCall())
        initData() // 按钮随绑定状态变为开始配对
    }
}
