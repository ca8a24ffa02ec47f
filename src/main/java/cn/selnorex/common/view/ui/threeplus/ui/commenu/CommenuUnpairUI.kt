/*
 * Shows the paired watch's picture with an unpair button and runs the unpair request against the
 * server. A tap opens a progress dialog that cannot be dismissed and calls unPair. The server
 * answer comes back through onServerSuccess or onServerFail, and both close the dialog. On success
 * the app drops the local pairing and account state, wipes the screen stack and opens the
 * device-choice screen. It also posts an unpair event on EventBus. initData chooses the picture
 * from the stored device type.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.DeviceTypeUI
import cn.selnorex.common.view.ui.threeplus.ui.SelectDeviceUI
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

import org.greenrobot.eventbus.EventBus

class CommenuUnpairUI(context: Context) : BaseUI(context) {

	var pedometer: ImageView? = null
	var un_pair: Button? = null

	/**
	 * Fills pedometer and un_pair from the inflated layout, so initData and onClick depend on this
	 * having run first.
	 */
	override fun init() {
		val view: View = View.inflate(context, R.layout.commenu_unpair_ui, null)
		setMiddle(view as ViewGroup)
		pedometer = middle?.findViewById(R.id.pedometer)
		un_pair = middle?.findViewById(R.id.un_pair)
		setOnClickListener(un_pair)
	}

	/**
	 * un_pair is the only view registered for clicks, so every click starts an unpair. The two
	 * false flags keep the dialog up until a server callback closes it.
	 */
	override fun onClick(v: View) {
		DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_unpair), false, false)
		unPair()
	}

	//解绑
	private fun unPair() {
		pvServerCall.unPair(pvServerCallback)
	}

	override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
		// The dialog closes on both success and failure. An UN_PAIR success then forgets the watch
		// locally; other request types only close it.
		DialogUtil.closeDialog()
		when (requestType) {
			PVServerCallback.RequestType.UN_PAIR -> {
				ToastUtil.showToast(context as Activity, R.string.s_successful)
				AppUtil.proUnpair(context, pvSpCall)
				AppUtil.existAccount(pvDbCall, pvSpCall)
				// The stack is cleared before changeUI, so back navigation cannot return to this
				// screen or to other screens of the unpaired watch.
				UIManager.clearAllUI()
				UIManager.changeUI(if (GlobalApplication.isXlyne()) DeviceTypeUI::class.java else SelectDeviceUI::class.java, false)
				// Lets other modules subscribed on EventBus react to the unpair without depending
				// on this screen.
				EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_ACTION_UNPAIR"))
			}
		    else -> {}
		}
	}

	/**
	 * errorCode is not used, so every UN_PAIR failure shows the same toast.
	 */
	override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
		DialogUtil.closeDialog()
		when (requestType) {
			PVServerCallback.RequestType.UN_PAIR -> {
				ToastUtil.showToast(context as Activity, R.string.s_failed)
			}
		    else -> {}
		}
	}

	/**
	 * If the stored type matches none of these branches, the image defined in the layout stays.
	 * "Xlyne_L42A" gets the same picture as L42A.
	 */
	override fun initData() {
		val deviceType = pvSpCall.deviceType
		when {
			deviceType == PublicConstant.L28T -> {
				pedometer?.setImageResource(R.drawable.ic_l28t_big)
			}
			deviceType == PublicConstant.L38I -> {
				pedometer?.setImageResource(R.drawable.ic_l38i)

			}
			deviceType == PublicConstant.L42A || deviceType == "Xlyne_L42A" -> {
				pedometer?.setImageResource(R.drawable.ic_42a)
			}
		}
	}

	override fun getID(): String {
		return ID.COMMENUUNPAIRUI
	}

	override fun goBack() {
		UIManager.changeUI(CommenuDeviceUI::class.java, false)
	}

}
