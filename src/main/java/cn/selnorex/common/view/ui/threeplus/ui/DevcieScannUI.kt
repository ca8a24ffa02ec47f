/*
 * Scans for Bluetooth bands of the device type held in preferences, lists the matching ones, pairs
 * the one the user picks through BandManager, and then opens a settings or account screen.
 * initData starts the scan with callBack, whose onLeScan filters names by type and posts message 0
 * so hanlder closes the loading dialog and refreshes the list. A row click stores mCurrentDevice,
 * and onClick then rescans, starts pairing or moves on, depending on mCurrentDevice and
 * mBondState. onBluetoothResult records the bond outcome in mBondState and posts it to hanlder,
 * which calls setBondState only while this screen is current. deviceList is handed to the adapter
 * once and is only ever cleared in place, never reassigned.
 */
package cn.selnorex.common.view.ui.threeplus.ui

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.adapter.DeviceScannAdapter
import cn.selnorex.common.view.ui.threeplus.model.CommBeans
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.BandManager
import cn.selnorex.common.view.ui.threeplus.ui.l28setting.L28TSettingUI
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

import org.greenrobot.eventbus.Subscribe

class DevcieScannUI(context: Context) : BaseUI(context) {

    /**
     * STATE_SUCCESS and STATE_FAIL serve both as mBondState values and as message codes for
     * hanlder, so the two uses must stay in step.
     */
    val STATE_SUCCESS = 1

    val STATE_FAIL = -1

    /**
     * Set only by the row listener and cleared on rescan, navigation or back; while null, onClick
     * restarts the scan instead of pairing.
     */
    var mCurrentDevice: CommBeans.ScannDevicesBeans? = null

    /**
     * deviceList and deviceListName grow together in onLeScan, and deviceListName is the duplicate
     * check, so two bands with the same name but different MACs show once and the first one seen
     * wins.
     */
    var deviceList = ArrayList<CommBeans.ScannDevicesBeans>()

    var deviceListName = ArrayList<String>()

    /**
     * 0 means no bond result yet; otherwise STATE_SUCCESS or STATE_FAIL as set by
     * onBluetoothResult, which selects the branch taken in onClick and goBack.
     */
    var mBondState: Int = 0

    var deviceAdapter: DeviceScannAdapter? = null

    var search_device_tv_state: TextView? = null

    var search_device_iv_28t: ImageView? = null
    var search_device_iv_38i: ImageView? = null
    var search_device_iv_42a: ImageView? = null

    var recyclerview: RecyclerView? = null

    // -1: bond failed, 0: scan list changed, 1: bond succeeded, 2: restart scanning
    val hanlder: Handler = object : Handler() {
        // A Handler built with no Looper argument binds to the Looper of the thread that
        // constructs this UI, so work posted from the scan and bond callbacks runs on that thread.
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                STATE_FAIL -> {
                    // A bond result that arrives after the user has left this screen is dropped,
                    // so setBondState never changes views or stored pairing data for a screen that
                    // is not shown.
                    if (UIManager.getCurrentUI()?.getID() != ID.DEVIECSCANNUI) {
                        return
                    }
                    setBondState(false)
                }

                0 -> {
                    DialogUtil.closeDialog()
                    deviceAdapter?.notifyDataSetChanged()
                }

                STATE_SUCCESS -> {
                    if (UIManager.getCurrentUI()?.getID() != ID.DEVIECSCANNUI) {
                        return
                    }
                    setBondState(true)
                    // A selected name containing "+" is stored as the 42P flag; a name such as
                    // "VIBE+" gives true and "VIBE" gives false.
                    pvSpCall?.setGoalState(false)
                    if (mCurrentDevice != null && !TextUtils.isEmpty(mCurrentDevice?.deivceName)) {
                        pvSpCall?.setMAC(mCurrentDevice?.deviceMac)
                        pvSpCall?.setIs42P(mCurrentDevice!!.deivceName!!.contains("+"))
                        pvBluetoothCall?.setIsAutoReconnect(mCurrentDevice?.deviceMac!!, true)
                    }
                }
                2 -> {
                    // The scan is stopped before it is restarted so two scans never run at once;
                    // onClick's failure branch sends this message 500 ms late.
                    pvBluetoothScanCall?.stopScan()
                    pvBluetoothScanCall?.startScan(callBack)
                    DialogUtil.showLoadingDialog(context)
                }
            }
        }
    }

    private val callBack = object : IBluetoothScanResultCallBack {
        override fun onStart() {
        }

        override fun onStopScan(isTimeoutStopScan: Boolean) {
            LogUtil.i(TAG, "关闭扫描了！！！！")
            // The dialog is closed here only when nothing was found, since message 0 already
            // closes it once the first device is added.
            if (deviceList.size == 0) {
                DialogUtil.closeDialog()
            }
        }

        // A device is kept only if both its name and address are non-empty and the name contains
        // the substring for the current type: L28T "BASIC", L38I "HR", L42A "VIBE", "Xlyne_L42A"
        // "IVE XW". Any other type adds nothing. For example, with type L38I an advert named
        // "HR-7" is added once, and later adverts with that name are ignored.
        override fun onLeScan(device: BluetoothDevice?, signalStrength: Int) {
            val deviceName = device?.name
            if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(device?.address)) {
                LogUtil.e(TAG, "deviceName = $deviceName")
                when (pvSpCall?.getDeviceType()) {
                    PublicConstant.L28T -> {
                        if (deviceName?.contains("BASIC") == true && !deviceListName.contains(deviceName)) {
                            deviceList.add(CommBeans.ScannDevicesBeans(deviceName, device?.address!!, false))
                            deviceListName.add(deviceName)
                            // Each addition posts message 0, which closes the loading dialog and
                            // redraws the list.
                            hanlder.sendEmptyMessage(0)
                        }
                    }
                    PublicConstant.L38I -> {
                        if (deviceName?.contains("HR") == true && !deviceListName.contains(deviceName)) {
                            deviceList.add(CommBeans.ScannDevicesBeans(deviceName, device?.address!!, false))
                            deviceListName.add(deviceName)
                            hanlder.sendEmptyMessage(0)
                        }
                    }
                    PublicConstant.L42A -> {
                        if (deviceName?.contains("VIBE") == true && !deviceListName.contains(deviceName)) {
                            deviceList.add(CommBeans.ScannDevicesBeans(deviceName, device?.address!!, false))
                            deviceListName.add(deviceName)
                            hanlder.sendEmptyMessage(0)
                        }
                    }
                    "Xlyne_L42A" -> {
                        if (deviceName?.contains("IVE XW") == true && !deviceListName.contains(deviceName)) {
                            deviceList.add(CommBeans.ScannDevicesBeans(deviceName, device?.address!!, false))
                            deviceListName.add(deviceName)
                            hanlder.sendEmptyMessage(0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates the layout into the middle area, caches the result images, state text and list, and
     * registers the next button as the click target that onClick serves.
     */
    override fun init() {
        setEventBus(true)
        val view = View.inflate(getContext(), R.layout.device_scann_ui, null)
        setMiddle(view as ViewGroup)
        search_device_iv_28t = getMiddle()?.findViewById(R.id.search_device_iv_28t)
        search_device_iv_38i = getMiddle()?.findViewById(R.id.search_device_iv_38i)
        search_device_iv_42a = getMiddle()?.findViewById(R.id.search_device_iv_42a)
        search_device_tv_state = getMiddle()?.findViewById(R.id.search_device_tv_state)
        recyclerview = getMiddle()?.findViewById(R.id.recyclerview)
        setOnClickListener(getMiddle()?.findViewById(R.id.search_device_btn_next))
    }

    /**
     * Each entry empties both lists and starts a new scan with the loading dialog shown. The
     * adapter is created only when it is null, so one adapter is kept for the life of this UI
     * instance.
     */
    override fun initData() {
        reset()
        deviceList.clear()
        deviceListName.clear()
        pvBluetoothScanCall?.startScan(callBack)
        DialogUtil.showLoadingDialog(getContext())
        if (deviceAdapter == null) {
            deviceAdapter = DeviceScannAdapter(deviceList)
        }
        reset()
        val manager = LinearLayoutManager(getContext())
        if (deviceList.size > 0) deviceList.clear()
        if (deviceListName.size > 0) deviceListName.clear()
        recyclerview?.layoutManager = manager
        recyclerview?.adapter = deviceAdapter
        deviceAdapter?.notifyDataSetChanged()
        deviceAdapter?.setOnItemClickListener(listener)
    }

    /**
     * Bluetooth and GPS must both be on before anything runs. The cases are tested in this order:
     * a failed bond resets and rescans; with no device selected, the scan restarts; a selected
     * device that is not yet bonded starts pairing; a bonded device leads on to the next screen.
     */
    override fun onClick(v: View) {
        if (!ToolUtil.checkBluetoothStatus(getContext(), getContext().resources.getString(R.string.s_bluetooth_not_supported))) {
            return
        }
        if (!AppUtil.checkGPSStatus(getContext(), true)) {
            return
        }
        // After a failed bond the screen returns to its list state, the selection is dropped, and
        // message 2 restarts scanning 500 ms later with the loading dialog shown.
        if (mBondState == STATE_FAIL) {
            reset()
            deviceList.clear()
            deviceListName.clear()
            hanlder.sendEmptyMessage(0)
            if (mCurrentDevice != null) {
                pvBluetoothCall?.disConnect(mCurrentDevice?.deviceMac)
                mCurrentDevice = null
            }
            mBondState = 0
            pvBluetoothCall?.disConnect(mCurrentDevice?.deviceMac)
            hanlder.sendEmptyMessageDelayed(2, 500L)
            return
        }
        if (mCurrentDevice == null) {
            pvBluetoothScanCall?.stopScan()
            deviceList.clear()
            deviceListName.clear()
            deviceAdapter?.notifyDataSetChanged()
            pvBluetoothScanCall?.startScan(callBack)
            DialogUtil.showLoadingDialog(getContext(), false)
            return
        }

        // Pairing: each type sets its BandManager bond type and its pair-protocol flags, where
        // only L28T passes the third flag as true. Then BandManager.init gets the MAC, hanlder and
        // callbacks, and the scan stops. onBluetoothResult later records the outcome.
        if (mCurrentDevice != null && mBondState != STATE_SUCCESS) {
            when (pvSpCall?.getDeviceType()) {
                PublicConstant.L28T -> {
                    pvBluetoothCall?.setIsSend03PairProtocolType(false, false, true)
                    BandManager.initBondType(BandManager.L28T)
                }
                PublicConstant.L38I -> {
                    BandManager.initBondType(BandManager.L38I)
                    pvBluetoothCall?.setIsSend03PairProtocolType(true, false, false)
                }
                PublicConstant.L42A -> {
                    BandManager.initBondType(BandManager.L42A)
                    pvBluetoothCall?.setIsSend03PairProtocolType(true, false, false)
                }
                "Xlyne_L42A" -> {
                    BandManager.initBondType(BandManager.XLYNE_L42A)
                    pvBluetoothCall?.setIsSend03PairProtocolType(true, false, false)
                }
            }
            if (mCurrentDevice?.deviceMac != null && hanlder != null && pvBluetoothCallback != null) {
                DialogUtil.showProgressDialog(getContext(), getContext().resources.getString(R.string.s_pair_device), false, false, false)
                removeAllDevices()
                BandManager.init(getContext(), mCurrentDevice?.deviceMac!!, hanlder, pvSpCall, pvBluetoothCallback!!)
                pvBluetoothScanCall?.stopScan()
            } else {
                // Pairing does not start without a MAC or callback; the values are logged and the
                // user sees a failure toast.
                LogUtil.e(TAG, "mCurrentDevice?.deviceMac = ${mCurrentDevice?.deviceMac} hanlder $hanlder pvBluetoothCallback $pvBluetoothCallback")
                ToastUtil.showToast(R.string.s_pairing_failed_tip)
            }
            return
        }

        // Reached only with a device selected and mBondState equal to STATE_SUCCESS. The selection
        // and bond state are cleared, auto-start checking is enabled, BandManager is torn down and
        // the screen for the type opens.
        pvBluetoothScanCall?.stopScan()
        mCurrentDevice = null
        mBondState = 0
        pvSpCall?.setCheckAutoStart(true)
        if (pvSpCall?.getDeviceType() == PublicConstant.L28T) {
            BandManager.onDestory()
            UIManager.changeUI(L28TSettingUI::class.java, false)
            UIManager.deleteUI(DevcieScannUI::class.java)
        } else if (pvSpCall?.getDeviceType() == PublicConstant.L38I) {
            BandManager.onDestory()
            UIManager.changeUI(L38And42SettingUI::class.java, false)
            UIManager.deleteUI(DevcieScannUI::class.java)
        } else if (pvSpCall?.getDeviceType() == PublicConstant.L42A) {
            BandManager.onDestory()
            UIManager.changeUI(L38And42SettingUI::class.java, false)
            UIManager.deleteUI(DevcieScannUI::class.java)
        } else if (pvSpCall?.getDeviceType() == "Xlyne_L42A") {
            BandManager.onDestory()
            // For Xlyne_L42A the register flag picks the target. When it is set, the flag is
            // cleared and settings open while this UI is kept; otherwise the account screen opens
            // and this UI is deleted.
            if (pvSpCall?.getIsRegister() == true) {
                pvSpCall?.setIsRegister(false)
                UIManager.changeUI(L38And42SettingUI::class.java, false)
            } else {
                UIManager.changeUI(BandUpdateAccountUI::class.java, false)
                UIManager.deleteUI(DevcieScannUI::class.java)
            }

        }

    }

    /**
     * Returns the view to its list state and puts the success drawables back, so a failure image
     * from an earlier attempt is not shown next time an image is made visible.
     */
    private fun reset() {
        search_device_tv_state?.text = getContext().getString(R.string.select_device_tip)
        search_device_iv_28t?.visibility = View.GONE
        search_device_iv_38i?.visibility = View.GONE
        search_device_iv_42a?.visibility = View.GONE
        recyclerview?.visibility = View.VISIBLE
        search_device_iv_28t?.setImageResource(R.drawable.bind_success_l28t)
        search_device_iv_38i?.setImageResource(R.drawable.bind_success_l38i)
        search_device_iv_42a?.setImageResource(R.drawable.bind_success_l42c)
    }

    override fun getID(): String? {
        return ID.DEVIECSCANNUI
    }

    /**
     * After a successful bond, back leads on much as onClick does, but both L42A types go to
     * BandUpdateAccountUI and PBluetooth's L28T flag is set. Otherwise the scan stops, the
     * selected device is disconnected and the device type screen opens. Both paths clear the lists
     * and reset mBondState.
     */
    override fun goBack() {
        if (mBondState == STATE_SUCCESS) {
            if (pvSpCall?.getDeviceType() == PublicConstant.L28T) {
                BandManager.onDestory()
                PBluetooth.setL28T(true)
                UIManager.changeUI(L28TSettingUI::class.java, false)
                UIManager.deleteUI(DevcieScannUI::class.java)
            } else if (pvSpCall?.getDeviceType() == PublicConstant.L38I) {
                PBluetooth.setL28T(false)
                BandManager.onDestory()
                UIManager.changeUI(L38And42SettingUI::class.java, false)
                UIManager.deleteUI(DevcieScannUI::class.java)
            } else if (pvSpCall?.getDeviceType() == PublicConstant.L42A || pvSpCall?.getDeviceType() == "Xlyne_L42A") {
                PBluetooth.setL28T(false)
                BandManager.onDestory()
                UIManager.changeUI(BandUpdateAccountUI::class.java, false)
                UIManager.deleteUI(DevcieScannUI::class.java)
            }
            deviceList.clear()
            deviceListName.clear()
            mBondState = 0
            UIManager.deleteUI(DevcieScannUI::class.java)
            return
        }
        pvBluetoothScanCall?.stopScan()
        UIManager.changeUI(DeviceTypeUI::class.java, false)
        if (mCurrentDevice != null) {
            pvBluetoothCall?.disConnect(mCurrentDevice?.deviceMac)
            mCurrentDevice = null
        }
        deviceList.clear()
        deviceListName.clear()
        mBondState = 0
        UIManager.deleteUI(DevcieScannUI::class.java)
    }

    /**
     * Hides the list, tears down BandManager and shows the result image for the current type; the
     * two L42A types also hide the title's back view. The text and toast report the outcome.
     */
    fun setBondState(state: Boolean) {
        recyclerview?.visibility = View.GONE
        BandManager.onDestory()
        if (pvSpCall?.getDeviceType() == PublicConstant.L28T) {
            search_device_iv_28t?.visibility = View.VISIBLE
            if (!state) {
                search_device_iv_28t?.setImageResource(R.drawable.bind_fail_l28t)
            } else {
                search_device_iv_28t?.setImageResource(R.drawable.bind_success_l28t)
            }
        } else if (pvSpCall?.getDeviceType() == PublicConstant.L38I) {
            search_device_iv_38i?.visibility = View.VISIBLE
            if (!state) {
                search_device_iv_38i?.setImageResource(R.drawable.bind_fail_l38i)
            } else {
                search_device_iv_38i?.setImageResource(R.drawable.bind_success_l38i)
            }
        } else if (pvSpCall?.getDeviceType() == PublicConstant.L42A || pvSpCall?.getDeviceType() == "Xlyne_L42A") {
            search_device_iv_42a?.visibility = View.VISIBLE
            if (!state) {
                search_device_iv_42a?.setImageResource(R.drawable.bind_fail_l42a)
            } else {
                search_device_iv_42a?.setImageResource(R.drawable.bind_success_l42c)
            }
            TitleManager.showBackView(false)
        }
        if (!state) {
            // The context is cast to Activity, so this throws ClassCastException if the UI was
            // built with any other kind of Context.
            ToastUtil.showToast(getContext() as Activity, R.string.s_pairing_failed_tip1)
            search_device_tv_state?.setText(R.string.s_pairing_failed_tip1)
        } else {
            ToastUtil.showToast(getContext() as Activity, R.string.s_pairing_successful_tip1)
            search_device_tv_state?.setText(R.string.s_pairing_successful_tip1)
            // On success, reminders are deleted, the MAC, name and bond flag are stored for the
            // selected device, and the pairing is sent to the server.
            pvDbCall?.delAllReminder()
            pvSpCall?.setMAC(mCurrentDevice?.deviceMac)
            pvSpCall?.setDeviceName(mCurrentDevice?.deivceName)
            pvSpCall?.setDeviceBondState(true)
            pvServerCall.pair(pvServerCallback)
        }
    }

    /**
     * The clicked row is marked in the adapter and taken from deviceList at the same position, so
     * the adapter's rows and deviceList must stay in the same order.
     */
    val listener = object : DeviceScannAdapter.OnItemClickListener {
        override fun ClickListener(view: DeviceScannAdapter.ViewHolder, position: Int) {
            deviceAdapter?.updateDeviceState(position)
            mCurrentDevice = deviceList[position]
        }

    }

    /**
     * The server reply to the pair request sent from setBondState decides the stored bond flag: it
     * stays true on success and is set to false on failure.
     */
    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        when (requestType) {
            PVServerCallback.RequestType.PAIR -> {
                pvSpCall?.setDeviceBondState(true)
            }
            else -> {}
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        when (requestType) {
            PVServerCallback.RequestType.PAIR -> {
                pvSpCall?.setDeviceBondState(false)
            }
            else -> {}
        }
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        super.onBluetoothFail(bluetoothCommandType)
    }

    /**
     * The dialog is closed whatever the outcome. mBondState is set here, before the message is
     * handled, so onClick and goBack see the result even when hanlder drops it because another
     * screen is current.
     */
    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        DialogUtil.closeDialog()
        if (isSuccess) {
            Log.e(TAG, "绑定成功！")
            mBondState = STATE_SUCCESS
            hanlder.sendEmptyMessage(STATE_SUCCESS)
        } else if (isSuccess == false) {
            Log.e(TAG, "绑定失败！")
            mBondState = STATE_FAIL
            hanlder.sendEmptyMessage(STATE_FAIL)
        }
    }

    /**
     * EventBus delivers every posted String to this method, but only the timeout string acts. It
     * clears the lists, refreshes the view through message 0 and starts a scan without stopping
     * the previous one.
     */
    @Subscribe
    fun onConnectFailEvent(type: String) {
        if ("cn.selnorex.bluetooth.timeout".equals(type)) {
            DialogUtil.closeDialog()
            deviceList.clear()
            deviceListName.clear()
            hanlder.sendEmptyMessage(0)
            pvBluetoothScanCall?.startScan(callBack)
        }
    }

    override fun onBluetoothOff() {
        super.onBluetoothOff()
        DialogUtil.closeDialog()
    }

    override fun onBluetoothDisconnected() {
        super.onBluetoothDisconnected()
    }

    companion object {
        /**
         * Log tag for every log call in this class.
         */
        private var TAG = "DeviceScannUI -> 绑定"
    }

}
