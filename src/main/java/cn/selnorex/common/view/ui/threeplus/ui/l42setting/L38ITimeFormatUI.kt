/*
 * Provides the settings screen that lists watch time-face layouts and keeps the selected layout in
 * step with the connected device. initData loads the stored face type and fills the RecyclerView
 * from DataHelp. If a device is connected and no type is stored yet, it also asks the device for
 * its current face. Tapping a row sends a set command and shows a progress dialog.
 * onBluetoothResult closes that dialog, then saves and highlights the tapped position after a
 * successful set, or highlights the row matching the settings that a query returned.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l42setting

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.bluetooth.implement.MBluetooth
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.adapter.L38ITimeFormatAdapter
import cn.selnorex.common.view.ui.threeplus.model.CommBeans
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.presenter.interfaces.PVBluetoothCallback

import com.xlyne.IVE.R

import java.util.ArrayList

class L38ITimeFormatUI(context: Context) : BaseUI(context) {
    /**
     * Stored face index read in initData; a negative value means nothing is stored, which triggers
     * a query to the device.
     */
    var CURRENT_FACE_TYPE = 0
    var adapter: L38ITimeFormatAdapter? = null
    var time_format_view: RecyclerView? = null
    var datas: ArrayList<CommBeans.L38ITimeFormatBeans> = ArrayList()
    var timeFaceStringDataList: ArrayList<String> = ArrayList()
    /**
     * Assigned in the init block and attached to each adapter that initData creates, so every
     * rebuilt list routes taps here.
     */
    var listener: L38ITimeFormatAdapter.OnItemClickListener
    /**
     * Holds the last tapped row, so the SET result handler knows which position to save and
     * highlight.
     */
    var mCurrentPosition = 0

    init {
        listener = object : L38ITimeFormatAdapter.OnItemClickListener {
            override fun onClick(view: View, position: Int) {
                // Bluetooth must be on and the device connected before a command is sent; either
                // failure shows a toast and leaves mCurrentPosition unchanged.
                if (!ToolUtil.checkBluetoothState(context)) {
                    ToastUtil.showToast(context as Activity, "Please open bluetooth!!")
                    return
                }
                if (!pvBluetoothCall.isConnect) {
                    ToastUtil.showToast(context as Activity, "Device disconnected,please try again!")
                    return
                }
                // Stored before the command goes out, because the result arrives later through
                // onBluetoothResult, which reads it.
                mCurrentPosition = position
                // Rows 0 to 11 each send a fixed byte set that differs only in a few arguments.
                // The fourth argument is 2 on even rows and 1 on odd rows, and the seventh is 1
                // only on rows 6 to 11. For example, row 3 sends 4 then 1, with the rest zero.
                when (position) {
                    0 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 0.toByte(), 2.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                    1 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 0.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                    2 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 4.toByte(), 2.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                    3 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 4.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                    4 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 4.toByte(), 2.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                    5 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 4.toByte(), 1.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                    6 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 0.toByte(), 2.toByte(), 0.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                    7 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 0.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                    8 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 4.toByte(), 2.toByte(), 0.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                    9 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 4.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                    10 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 4.toByte(), 2.toByte(), 1.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                    11 -> {
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 4.toByte(), 1.toByte(), 1.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), pvSpCall?.mac)
                    }
                }
                // The dialog stays open until onBluetoothResult closes it, and it cannot be
                // cancelled by the user.
                DialogUtil.showProgressDialog(context, context.getString(R.string.s_data_sync), false, false)
            }
        }
    }

    override fun init() {
        // Inflates the screen layout into middle; time_format_view must be found here before
        // initData can attach an adapter to it.
        middle = View.inflate(context, R.layout.l38i_time_format_ui, null) as ViewGroup
        time_format_view = middle?.findViewById(R.id.time_format_view)
    }

    override fun initData() {
        // Empties the old list before datas is replaced by a freshly built one.
        if (datas.size > 0) {
            datas.clear()
        }
        CURRENT_FACE_TYPE = pvSpCall.l38ITimeFace
        // A query is sent only when connected and nothing is stored. The list below is still built
        // from the negative value at once and corrected later by adapter.update when the query
        // result arrives.
        if (pvBluetoothCall?.isConnect!! && CURRENT_FACE_TYPE < 0) {
            DialogUtil.showProgressDialog(context, context.getString(R.string.s_data_sync), false, false)
            pvBluetoothCall?.getL38ITimeFace(pvBluetoothCallback)
        }
        // Each entry is a key string; its index is the row position compared against the query
        // result.
        timeFaceStringDataList = DataHelp.getL38ITimeFaceStringList()
        // The initial selection comes from the stored face type, so the list opens on the last
        // saved choice without waiting for the device.
        datas = DataHelp.getL38ITimeFaceDataList(CURRENT_FACE_TYPE, context)
        adapter = L38ITimeFormatAdapter(datas)
        adapter?.listener = listener
        time_format_view?.layoutManager = LinearLayoutManager(context)
        time_format_view?.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        // Closed for every command type, including the ones this screen ignores, so any result
        // ends the progress dialog.
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_CUSTOMIZE_WATCH_FACE -> {
                if (isSuccess) {
                    LogUtil.e(TAG, "设置表盘成功！")
                    // The position is saved only after the device confirms the set; on failure the
                    // stored value and the highlight stay as they were.
                    pvSpCall?.setL38ITimeFace(mCurrentPosition)
                    adapter?.update(mCurrentPosition)
                } else {
                    LogUtil.e(TAG, "设置表盘失败！")
                }
            }
            PVBluetoothCallback.BluetoothCommandType.GET_CUSTOMIZE_WATCH_FACE -> {
                if (isSuccess) {
                    LogUtil.e(TAG, "查询表盘成功！")
                    // Reads the values the query left in the per-device Bluetooth state, looked up
                    // by the stored MAC.
                    val mBluetoothVar = MBluetooth.getBluetoothVarByMAC(pvSpCall?.mac)
                    val dataFormat = mBluetoothVar.dateFormat
                    val timeFormat = mBluetoothVar.timeFormat
                    val batteryShow = mBluetoothVar.batteryShow
                    val lunarFormat = mBluetoothVar.lunarFormat
                    val screenFormat = mBluetoothVar.screenFormat
                    val backgroundStyle = mBluetoothVar.backgroundStyle
                    val usernameFormat = mBluetoothVar.usernameFormat
                    val heartRateFormat = mBluetoothVar.heartRateFormat
                    LogUtil.e(TAG, "dataFormat:$dataFormat,timeFormat:$timeFormat,batteryShow:$batteryShow")
                    LogUtil.e(TAG, "lunarFormat:$lunarFormat,screenFormat:$screenFormat,backgroundStyle:$backgroundStyle")
                    LogUtil.e(TAG, "usernameFormat:$usernameFormat,heartRateFormat:$heartRateFormat" + " ")

                    // Face settings joined into the key used by the face string list
                    val faceData = dataFormat.toString() + "" + timeFormat.toString() + "" + batteryShow.toString() + "" + lunarFormat.toString() + "" + screenFormat.toString() + "" + backgroundStyle.toString() + "" + heartRateFormat.toString() + "" + usernameFormat.toString()
                    // With dateFormat 1, timeFormat 2 and every other field 0, the key is
                    // "12000000". A field of two or more digits makes the key longer, and it then
                    // matches no single-digit entry.
                    LogUtil.e(TAG, "查询返回的表盘数据：$faceData")

                    // Defaults to row 0 when no entry matches. The loop does not stop at a match,
                    // so if the same key appears twice, the last index wins.
                    var position = 0
                    for (i in 0 until timeFaceStringDataList.size) {
                        if (timeFaceStringDataList[i] == faceData) {
                            position = i
                        }
                    }
                    // A query result only moves the highlight. It is not written to pvSpCall, so
                    // the next initData still reads the old stored value.
                    adapter?.update(position)
                } else {
                    LogUtil.e(TAG, "查询表盘失败！")
                }
            }
            else -> {}
        }
    }

    override fun getID(): String? {
        return ID.L38ITIMEFORMATUI
    }

    override fun goBack() {
        // Switches back to the parent settings screen first, then removes this screen so that the
        // next visit builds it afresh.
        UIManager.changeUI(L38And42SettingUI::class.java, false)
        UIManager.deleteUI(L38ITimeFormatUI::class.java)
    }

    companion object {
        /**
         * Log tag used for every result and key message in onBluetoothResult.
         */
        val TAG: String? = "38I表盘设置"
    }
}
