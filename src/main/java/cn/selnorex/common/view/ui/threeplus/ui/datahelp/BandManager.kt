/*
 * Drives the binding of a watch over Bluetooth as one shared singleton. initBondType picks the
 * watch type, and init then stores the MAC, handler, preferences and callback before calling
 * startBond. If the device is already connected, startBond runs the bind sequence for that type
 * right away. Otherwise it connects, and getConnectedMessage starts the bind when the GATT
 * discovered event arrives. Any disconnect event reports BIND_FAIL to the callback. startBond also
 * arms a 60-second timeout (message 819) and a delayed dialog close on the caller's handler.
 */
package cn.selnorex.common.view.ui.threeplus.ui.datahelp

import android.content.Context
import android.os.Handler

import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.logic.BindDevice

import com.xlyne.IVE.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object BandManager {

	private var TAG = "28T绑定"

	/**
	 * Shared by every method below and overwritten on each init, so the latest call's MAC and
	 * callback are the ones used.
	 */
	var deviceMac: String? = null
	var callBack: PVBluetoothCallback? = null
	var pspCall: PVSPCall? = null
	var handler: Handler? = null
	/**
	 * Keeps the handler that holds the pending closeDialogTask, so a later startBond can cancel it
	 * even if a different handler is passed in.
	 */
	private var closeDialogHandler: Handler? = null
	private val closeDialogTask = Runnable { DialogUtil.closeDialog() }

	/**
	 * Stops a second EventBus registration, because registering the same subscriber twice makes
	 * EventBus throw.
	 */
	var isReg = false//判断是否注册eventbus

	val L28T = "LITE"//绑定L28T
	val L38I = "HR"//绑定L38I
	val L42A = "VIBE" //绑定L42A
	val XLYNE_L42A = "IVE"//这个是Xlyne_L42A
	/**
	 * Read only when a bind actually starts, so initBondType must come before init for the chosen
	 * type to apply.
	 */
	var mCurrentBondType = L28T //当前绑定的手表类型

	//绑定所选的手表类型
	fun initBondType(bondType: String) {
		mCurrentBondType = bondType
	}

	/**
	 * startBond runs before registration, so a device that is already connected starts binding
	 * without waiting for any event.
	 */
	fun init(context: Context, mac: String, handler: Handler, pspCall: PVSPCall, callBack: PVBluetoothCallback) {
		deviceMac = mac
		this.handler = handler
		this.pspCall = pspCall
		this.callBack = callBack
		startBond(context)
		if (!isReg) {
			EventBus.getDefault().register(this)
		}
		isReg = true
	}

	fun onDestory() {
		isReg = false
		EventBus.getDefault().unregister(this)
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun getConnectedMessage(message: BluetoothMessage) {
		when (message.msgType) {
			"cn.selnorex.bluetooth.ACTION_GATT_DISCOVERED" -> {
				//发送自动连接为true，代表着点了去连接，连接上之后需要自动连接置为false
				PBluetooth.setIsAutoReconnect(deviceMac!!, false)
				// Uses the type held in mCurrentBondType at this moment, not the type held when
				// init ran.
				start(mCurrentBondType)
			}
			//连接失败的情况
			"cn.selnorex.bluetooth.ACTION_GATT_DISCONNECTED",
			"ACTION_GATT_DISCONNECTED_BLUETOOTH_OFF",
			"ACTION_GATT_DISCONNECTED_NO_DEVICE_FOUND",
			"ACTION_GATT_DISCONNECTED_FLIGHT_MODE",
			"ACTION_GATT_DISCONNECTED_LONG_DISTANCE_OR_SHUTDOWN" -> {
				// Every disconnect reason in this group maps to the same BIND_FAIL result with the
				// stored MAC.
				if (callBack != null) {
					if (callBack != null)
						callBack!!.onFail(deviceMac, PVBluetoothCallback.BluetoothCommandType.BIND_FAIL)
				}
			}
		}
	}

	//选择类型绑定
	fun start(deviceTypt: String) {
		// A string matching none of the four constants starts no bind and no error is reported.
		// The timeout still fires later.
		when (deviceTypt) {
			L28T -> {
				L28T()
			}
			L38I -> {
				L38I()
			}
			L42A -> {
				L42A()
			}
			XLYNE_L42A -> {
				XLYNE_L42A()
			}
		}
	}

	/**
	 * Each bind variant follows the same pattern: it sets the DeviceConfig name, ORs the bind
	 * steps into a bitmask, sets the numeric device type and starts BindDevice. XLYNE_L42A adds
	 * the time-surface step and L28T adds protocol 6E.
	 */
	fun L38I() {
		DeviceConfig.setConfig("L38I_3Plus")
		var bindType = PVBluetoothCall.BIND_TYPE_GET_WATCH_ID or PVBluetoothCall.BIND_TYPE_GET_DEVICE_VERSION or PVBluetoothCall.BIND_TYPE_SET_LANGUAGE or PVBluetoothCall.BIND_TYPE_SET_UNIT or PVBluetoothCall.BIND_TYPE_SET_USER_INFO
		BindDevice.setCurrentDeviceType(19)
		BindDevice.start(callBack, bindType, "L38I_3Plus", deviceMac)
	}

	fun L42A() {
		DeviceConfig.setConfig("VIBE")
		var bindType = PVBluetoothCall.BIND_TYPE_GET_WATCH_ID or PVBluetoothCall.BIND_TYPE_GET_DEVICE_VERSION or PVBluetoothCall.BIND_TYPE_SET_LANGUAGE or PVBluetoothCall.BIND_TYPE_SET_UNIT or PVBluetoothCall.BIND_TYPE_SET_USER_INFO
		BindDevice.setCurrentDeviceType(20)
		BindDevice.start(callBack, bindType, "L42A", deviceMac)
	}

	fun XLYNE_L42A() {
		DeviceConfig.setConfig("Xlyne_L42A")
		var bindType = PVBluetoothCall.BIND_TYPE_GET_WATCH_ID or PVBluetoothCall.BIND_TYPE_GET_DEVICE_VERSION or PVBluetoothCall.BIND_TYPE_SET_LANGUAGE or PVBluetoothCall.BIND_TYPE_SET_UNIT or PVBluetoothCall.BIND_TYPE_SET_USER_INFO or PVBluetoothCall.BIND_TYPE_SET_TIME_SURFACE_SETTING
		BindDevice.setCurrentDeviceType(20)
		BindDevice.start(callBack, bindType, "Xlyne_L42A", deviceMac)
	}


	fun L28T() {
		DeviceConfig.setConfig("L28T")
		var bindType = PVBluetoothCall.BIND_TYPE_GET_WATCH_ID or PVBluetoothCall.BIND_TYPE_GET_DEVICE_VERSION or PVBluetoothCall.BIND_TYPE_SET_LANGUAGE or PVBluetoothCall.BIND_TYPE_SET_UNIT or PVBluetoothCall.BIND_TYPE_SET_USER_INFO or PVBluetoothCall.BIND_TYPE_PROTOCOL_6E
		BindDevice.setCurrentDeviceType(18)
		BindDevice.start(callBack, bindType, "L28T", deviceMac)
	}

	/**
	 * Matches L28T() except that it never calls setCurrentDeviceType, so BindDevice keeps whatever
	 * type was set before.
	 */
	fun start() {
		DeviceConfig.setConfig("L28T")
		var bindType = PVBluetoothCall.BIND_TYPE_GET_WATCH_ID or PVBluetoothCall.BIND_TYPE_GET_DEVICE_VERSION or PVBluetoothCall.BIND_TYPE_SET_LANGUAGE or PVBluetoothCall.BIND_TYPE_SET_UNIT or PVBluetoothCall.BIND_TYPE_SET_USER_INFO or PVBluetoothCall.BIND_TYPE_PROTOCOL_6E
		BindDevice.start(callBack, bindType, "L28T", deviceMac)
	}


	private fun startBond(context: Context) {
		if (PBluetooth.isConnect(deviceMac)) {
			start(mCurrentBondType)//连接过尝试绑定
		} else {
			PBluetooth.connect(deviceMac)//根据当前的Device
		}
		//绑定超时
		handler?.removeMessages(819)
		handler?.sendEmptyMessageDelayed(819, 60000L)
		DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_pair_device), false, false, true)
		// Cancels the close posted by an earlier attempt before switching handlers, so the old
		// 60-second close cannot dismiss this attempt's dialog early.
		closeDialogHandler?.removeCallbacks(closeDialogTask)
		closeDialogHandler = handler
		handler?.postDelayed(closeDialogTask, 60000L)
	}
}
