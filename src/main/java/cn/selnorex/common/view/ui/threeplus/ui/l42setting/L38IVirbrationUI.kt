/*
 * Shows four vibration-strength choices in a list, marks the one that matches the stored strength,
 * and sends a new strength to the connected device when a row is tapped. init inflates the layout
 * and finds the list. initData then rebuilds the rows and wires up the adapter and click listener,
 * so init has to run first. A tap records the chosen position and strength, sends the Bluetooth
 * command and shows a progress dialog. onBluetoothResult then saves the strength and updates the
 * adapter on success, and closes the dialog in every case.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l42setting

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.adapter.L38IVibrationAdapter
import cn.selnorex.common.view.ui.threeplus.model.CommBeans
import cn.selnorex.presenter.interfaces.PVBluetoothCallback

import com.xlyne.IVE.R

class L38IVirbrationUI(context: Context) : BaseUI(context) {
    companion object {
        val TAG = "38I震动强度"
    }

    override fun init() {
        val view = View.inflate(getContext(), R.layout.l38i_vibration_ui, null)
        setMiddle(view as ViewGroup)
        vibration_view = middle?.findViewById(R.id.vibration_view)
    }

    var adapter: L38IVibrationAdapter? = null
    override fun initData() {
        // Clearing first keeps rows from being duplicated when initData runs again on the same
        // instance.
        if (datas.size > 0) {
            datas.clear()
        }
        mShockStrength = pvSpCall?.shockStrength!!
        LogUtil.e(TAG, "镇定强度:$mShockStrength")
        datas.add(CommBeans.L38IVibrationBeans("Off", false))
        datas.add(CommBeans.L38IVibrationBeans("Weak", false))
        datas.add(CommBeans.L38IVibrationBeans("Standard", false))
        datas.add(CommBeans.L38IVibrationBeans("Strong", false))
        // Only the stored values 0, 50, 75 and 100 match a row. Any other value, for example 60,
        // leaves every row unselected.
        when (mShockStrength) {
            0 -> datas[0].select = true
            50 -> datas[1].select = true
            75 -> datas[2].select = true
            100 -> datas[3].select = true
        }

        adapter = L38IVibrationAdapter(datas)
        adapter?.listener = listener
        vibration_view?.layoutManager = LinearLayoutManager(getContext())
        vibration_view?.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    override fun getID(): String {
        return ID.L38IVIBRATION
    }

    override fun goBack() {
        // Switches back to the settings screen and then removes this screen from UIManager.
        UIManager.changeUI(L38And42SettingUI::class.java, false)
        UIManager.deleteUI(L38IVirbrationUI::class.java)
    }

    override fun onBluetoothResult(
        bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType,
        isSuccess: Boolean
    ) {
        when (bluetoothCommandType) {
            // mShockStrength and mPosition were set by the listener before the command was sent,
            // so success saves the pending strength and passes that row index to adapter.update.
            PVBluetoothCallback.BluetoothCommandType.SET_SHOCK_STRENGTH -> if (isSuccess) {
                LogUtil.e(TAG, "震动强度设置成功！")
                pvSpCall?.setShockStrength(mShockStrength)
                adapter?.update(mPosition)

            } else {
                LogUtil.e(TAG, "震动强度设置失败！")
            }
            else -> {
            }
        }
        // The dialog closes for every command type and outcome, including types this screen did
        // not send.
        DialogUtil.closeDialog()
    }

    var listener = object : L38IVibrationAdapter.OnClickListener {
        override fun onClick(view: View, position: Int) {
            // If Bluetooth is off or the device is disconnected, only a toast is shown. mPosition
            // and mShockStrength stay unchanged and nothing is sent.
            if (!ToolUtil.checkBluetoothState(context)) {

                ToastUtil.showToast(context as Activity, "Please open bluetooth!!")
            } else if (!pvBluetoothCall.isConnect) {
                ToastUtil.showToast(
                    context as Activity,
                    "Device disconnected,please try again!"
                )
            } else {
                // Each row index maps to a strength: 0 to 0, 1 to 50, 2 to 75 and 3 to 100. These
                // are the same values that initData matches. A position outside 0..3 sends
                // nothing, but the progress dialog still opens.
                mPosition = position
                if (position == 0) {
                    mShockStrength = 0
                    pvBluetoothCall?.setShockStrength(pvBluetoothCallback, 0, pvSpCall.getMAC());
                } else if (position == 1) {
                    mShockStrength = 50
                    pvBluetoothCall?.setShockStrength(pvBluetoothCallback, 50, pvSpCall.getMAC());
                } else if (position == 2) {
                    mShockStrength = 75
                    pvBluetoothCall?.setShockStrength(pvBluetoothCallback, 75, pvSpCall.getMAC());
                } else if (position == 3) {
                    mShockStrength = 100;
                    pvBluetoothCall?.setShockStrength(pvBluetoothCallback, 100, pvSpCall.getMAC());
                }
                DialogUtil.showProgressDialog(
                    context,
                    context.getString(R.string.s_data_sync),
                    false,
                    false
                );

            }
        }

    }
    /**
     * Holds the strength of the command in flight until onBluetoothResult saves it.
     */
    var mShockStrength = 0
    var mPosition = 0

    var vibration_view: RecyclerView? = null
    var datas: ArrayList<CommBeans.L38IVibrationBeans> = arrayListOf()
}
