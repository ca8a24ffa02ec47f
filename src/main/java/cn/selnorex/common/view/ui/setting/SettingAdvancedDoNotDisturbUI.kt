/*
 * Edits the watch's do-not-disturb setting: an on/off switch plus a start and an end time, held in
 * local working fields and shown as a recycler list. init builds the hour and minute wheel lists
 * and the view. initData fills the fields from pvSpCall, shows them, then asks the watch for its
 * current values; each GET success callback re-reads pvSpCall and redraws the list. Taps and the
 * time dialog change only the local fields, and nothing reaches the watch until goSave sends a set
 * command, whose success callback returns to the advanced settings screen.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.common.view.ui.dialog.WheelCustomDialog
import cn.selnorex.common.view.ui.widget.WheelLinearLayout
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil

import com.xlyne.IVE.R

class SettingAdvancedDoNotDisturbUI(context: Context) : BaseUI(context) {

    companion object {
        private var TAG = SettingAdvancedDoNotDisturbUI::class.java.simpleName
    }
    private var rv_setting : RecyclerView? = null
    private var adapter: SettingTypeRecyclerAdapter? = null
    private var showItems : MutableList<ShowItem> = mutableListOf()
    private var hourList : MutableList<String>? = null
    private var minList : MutableList<String>? = null
    /**
     * Working copy of the start and end times and of the switch (sw): loaded from pvSpCall, edited
     * in the UI, and sent to the watch only by goSave.
     */
    private var sHour = 0
    private var sMin = 0
    private var eHour = 0
    private var eMin = 0
    private var sw = false

    override fun init() {
        initList()
        initView()
    }

    override fun initData() {
        initDataFromSp()

        // Stored values are shown before the watch is queried, so the list is already filled while
        // the request is pending or if it fails.
        updateShowItemList()

        initDataFromWatch()
    }

    private fun initDataFromSp() {
        sw = DiffNotUIFromDeviceTypeUtil.updateDoNotDisturbGetSp(pvSpCall)
        sHour = pvSpCall.doNotDisturbStartHour
        sMin = pvSpCall.doNotDisturbStartMin
        eHour = pvSpCall.doNotDisturbEndHour
        eMin = pvSpCall.doNotDisturbEndMin
    }

    private fun updateShowItemList() {
        initShowItemList()
        adapter?.addDatas(showItems)
    }

    private fun initDataFromWatch() {
        DiffNotUIFromDeviceTypeUtil.updateDoNotDisturbGetOrder(context,pvBluetoothCall,pvBluetoothCallback!!)
    }

    private fun initShowItemList() {

      // The helper receives the current list and returns the list to use, which replaces
      // showItems; updateShowItemList then hands it to the adapter.
      showItems = DiffUIFromDeviceTypeUtil.updateDoNotDisturbList(showItems,sw,sHour,sMin,eHour,eMin)
    }

    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java)
    }

    override fun goSave() {
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            // An active window whose start equals its end is rejected, e.g. switch on with 22:00
            // to 22:00; the same times with the switch off are still sent.
            if (sHour == eHour && sMin == eMin && sw) {
                ViewUtil.showToast(context, R.string.s_start_not_same_end)
                return
            }
            // The loading dialog is shown only after validation, so a rejected save leaves no
            // dialog open.
            DialogUtil.showLoadingDialog(context, true)
            DiffNotUIFromDeviceTypeUtil.updateDoNotDisturbSetOrder(context, sw, sHour, sMin, eHour, eMin, pvBluetoothCall, pvBluetoothCallback!!)
        }
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_DO_NOT_DISTURB) {
            LogUtil.i(TAG, "设置免打扰成功")
            ViewUtil.showToastSuccess(context)
            goBack()
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_DO_NOT_DISTURB) {
            // After the watch replies, values are re-read from pvSpCall rather than taken from the
            // callback, so the list shows whatever is stored there.
            DialogUtil.closeDialog()
            initDataFromSp()
            updateShowItemList()
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_SWITCH) {
            LogUtil.i(TAG, "获取开关设置项成功")
            // For this one device type the stored raise-wake flag is inverted after a switch read
            // and before the values are reloaded; the SET_SWITCH branch applies the same
            // inversion.
            if ("L38I_OEM1_Portronics" == DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                pvSpCall.raiseWakeSwitch = !pvSpCall.raiseWakeSwitch
            }
            DialogUtil.closeDialog()
            initDataFromSp()
            updateShowItemList()
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_SWITCH) {
            LogUtil.i(TAG, "设置免打扰成功")
            if ("L38I_OEM1_Portronics" == DiffUIFromDeviceTypeUtil.returnDeviceType()) {
                pvSpCall.raiseWakeSwitch = !pvSpCall.raiseWakeSwitch
            }
            ViewUtil.showToastSuccess(context)
            goBack()
        }
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_DO_NOT_DISTURB) {
            LogUtil.i(TAG, "设置免打扰失败")
            ViewUtil.showToastFailed(context)
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_DO_NOT_DISTURB) {
            DialogUtil.closeDialog()
            LogUtil.i(TAG, "获取免打扰失败")
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_SWITCH) {
            DialogUtil.closeDialog()
            LogUtil.i(TAG, "获取开关项成功")
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_SWITCH) {
            LogUtil.i(TAG, "设置免打扰失败")
            ViewUtil.showToastFailed(context)
        }
    }

    override fun getID(): String {
        return ID.SETTING_DO_NOT_DISTURB
    }

    private fun initList() {
        // Both lists feed the hour and minute wheels in showTimeDialog, and endSelect parses the
        // chosen entries back with toInt.
        hourList = ToolUtil.returnHourList(true)
        minList = ToolUtil.returnMinuteList()
    }

    private fun initView() {
        val v = View.inflate(context, R.layout.ui_setting_custom, null)
        middle = v as ViewGroup
        rv_setting = ViewUtil.returnRecyclerView(context, middle!!)
        adapter = SettingTypeRecyclerAdapter()
        adapter?.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Row 0 never opens the dialog; row 1 edits the start time and any other row edits
                // the end time, and only while DeviceConfig.uiNotDisturbTimeSetting is set.
                if (DeviceConfig.uiNotDisturbTimeSetting && position != 0) {
                    showTimeDialog(position)
                }
            }
            override fun onToggleClick(v: View, position: Int) {
                // The toggle only flips the local switch and redraws; the watch is updated on
                // save.
                sw = !sw
                updateShowItemList()
            }
        })
        rv_setting?.adapter = adapter
    }

    private fun showTimeDialog(position: Int) {
        DialogUtil.showWheelCustomDialog(context as Activity, hourList,if (position == 1) sHour else eHour,null,0,minList,if (position == 1) sMin else eMin,object : WheelCustomDialog.OnWheelDialogStatusClickListener {
            // Pending values start from the current fields and are copied back only in
            // onOkWheelStatusClick, so closing the dialog any other way leaves sHour, sMin, eHour
            // and eMin unchanged.
            private var tempSHour = sHour
            private var tempEHour = eHour
            private var tempSMin = sMin
            private var tempEMin = eMin

            override fun onOkWheelStatusClick() {
                sHour = tempSHour
                eHour = tempEHour
                sMin = tempSMin
                eMin = tempEMin
                updateShowItemList()
            }

            override fun endSelect(v: View, id: Int, text: String) {
                // The wheel's tag tells which column stopped: the left wheel sets the hour and the
                // right wheel the minute, for the start time when position is 1 and for the end
                // time otherwise. For example, the right wheel stopping on "30" at position 2 sets
                // tempEMin to 30.
                val tag = v.tag as Int
                when(tag) {
                    WheelLinearLayout.LEFT_TAG -> {
                        if (position == 1)
                            tempSHour = text.toInt()
                        else
                            tempEHour = text.toInt()
                    }
                    WheelLinearLayout.RIGHT_TAG -> {
                        if (position == 1)
                            tempSMin = text.toInt()
                        else
                            tempEMin = text.toInt()
                    }
                }
            }
        })
    }
}
