/*
 * Lets the user pick the watch's night (analog) mode from four rows with a left and a right image
 * each, giving eight cells indexed row*2 + side, with left cells even and right cells odd. init
 * builds the rows, choosing 24-hour or AM images for the fourth row from pvSpCall.timeFormat, and
 * inflates the recycler. initData sets size, attaches the adapter once, highlights the stored mode
 * and may ask the watch for its current one. A tap highlights the cell and sends the mode at once;
 * a failed set re-highlights from stored values, and a successful one leaves the screen.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.WatchScale
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.WatchScaleRecyclerAdapter
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil

import com.xlyne.IVE.R

class SettingAdvancedNightModeUI(context: Context): BaseUI(context) {

    companion object {
        private var TAG = "SettingAdvancedNightMod"
    }

    private var adapter: WatchScaleRecyclerAdapter? = null
    private var rlv_watch_face_default: RecyclerView? = null
    private var watchScales: MutableList<WatchScale>? = null
    private var is24h = false
    private var size = 0
    private var curIndex = -1
    /**
     * Last index of the scale modes: cells 0..5 are sent as scale modes through index2Mode, and
     * cells 6 and 7 as non-scale modes 1 and 2 (curIndex - pointIndex).
     */
    private val pointIndex = 5
    // Maps the watch's 1-based scale mode to a list index, and a list index back to the mode
    private val mode2Index = intArrayOf(0, 2, 4, 1, 3, 5)
    /**
     * The two arrays invert each other: cell 1 sends mode 4, and a stored mode 4 gives
     * mode2Index[3] = 1.
     */
    private val index2Mode = intArrayOf(1, 4, 2, 5, 3, 6)

    override fun init() {
        initList()

        val v = View.inflate(context, R.layout.ui_setting_custom, null)
        middle = v as ViewGroup

        rlv_watch_face_default = ViewUtil.returnRecyclerView(context, middle!!)
    }

    private fun initList() {
        is24h = pvSpCall.timeFormat == 1
        watchScales = mutableListOf()
        watchScales?.add(
            WatchScale(
                R.mipmap.setting_night_mode_allview0,
                false,
                R.mipmap.setting_night_mode_allview4,
                false
            )
        )
        watchScales?.add(
            WatchScale(
                R.mipmap.setting_night_mode_allview2,
                false,
                R.mipmap.setting_night_mode_allview6,
                false
            )
        )
        watchScales?.add(
            WatchScale(
                R.mipmap.setting_night_mode_allview3,
                false,
                R.mipmap.setting_night_mode_allview7,
                false
            )
        )
        watchScales?.add(
            WatchScale(
                if (is24h) R.mipmap.setting_night_mode_allview1 else R.mipmap.setting_night_mode_allview1_am,
                false,
                if (is24h) R.mipmap.setting_night_mode_allview5 else R.mipmap.setting_night_mode_allview5_am,
                false
            )
        )
    }

    override fun initData() {
        // size must be set before initDataFromSp, because its range check and the highlight loop
        // depend on it.
        size = watchScales!!.size
        initAdapter()

        initDataFromSp()

        initDataFromWatch()

    }

    private fun initAdapter() {
        // The null check keeps repeated initData calls from creating a second adapter and
        // listener.
        if (adapter == null) {
            adapter = WatchScaleRecyclerAdapter(watchScales)
            adapter?.setOnRecyclerItemClickListener(object : OnRecyclerItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                        isUpdateLeftOrRight(position)
                        showDialog(position)
                    }
                }
            })
            rlv_watch_face_default?.adapter = adapter
        }
    }

    private fun initDataFromSp(){
        var modelType = pvSpCall.analogModeType
        var scaleSupport = pvSpCall.analogModeScale
        if (!scaleSupport) {
            // Non-scale mode: stored type 1 gives cell 6, and type 2 gives cell 7.
            curIndex = pointIndex + modelType
        } else {
            curIndex = mode2Index[modelType - 1]
        }
        // Any index outside the eight cells (0 until size*2) falls back to the first cell.
        if (curIndex < 0 || curIndex >= size * 2) {
            curIndex = 0
        }
        LogUtil.i(TAG, "102---curIndex: $curIndex,analogModeScale: $scaleSupport")
        isUpdateLeftOrRight(curIndex)

    }

    private fun initDataFromWatch() {
        // When DeviceConfig.isSupportProtocolSet is true the watch is not queried, and only the
        // stored value is shown.
        if (DeviceConfig.isSupportProtocolSet)return
        if (ToolUtil.checkWatchStateAll(context, pvBluetoothCall)) {
            DialogUtil.showLoadingDialog(context, true)
            pvBluetoothCall?.getAnalogMode(pvBluetoothCallback)
        }
    }

    private fun isUpdateLeftOrRight(position: Int) {
        curIndex = position
        for (i in 0 until size) {
            // Only row position / 2 gets a highlight, on the left for an even position and on the
            // right for an odd one. For example, position 5 marks row 2 right and clears every
            // other cell.
            watchScales!![i].selectLeft = position % 2 == 0 && i == position / 2
            watchScales!![i].selectRight = position % 2 != 0 && i == position / 2
            watchScales!![i] = watchScales!![i]
        }
        adapter?.notifyDataSetChanged()
    }

    private fun showDialog(position: Int) {
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            curIndex = position
            isUpdateLeftOrRight(curIndex)
            // Example: curIndex 3 sends scale mode index2Mode[3] = 5 with scale true, while
            // curIndex 7 sends 2 with scale false.
            val scale = curIndex <= pointIndex
            DialogUtil.showLoadingDialog(context, true)
            val result = if (scale && curIndex in 0..pointIndex) index2Mode[curIndex] else curIndex - pointIndex
            pvBluetoothCall?.setAnalogMode(pvBluetoothCallback, result, scale)
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java, false)
    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_ANALOG_MODE) {
            LogUtil.i(TAG, "获取夜间模式: $isSuccess")
            // Closes the loading dialog opened by initDataFromWatch; the highlight is refreshed
            // only on success.
            DialogUtil.closeDialog()
            if (isSuccess) {
                initDataFromSp()
            }
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_ANALOG_MODE) {
            LogUtil.i(TAG, "设置夜间模式: $isSuccess")
            ViewUtil.showToastResult(context, isSuccess)
            if (isSuccess) {
                goBack()
            } else {
                // On failure the highlight set by the tap is replaced by one derived again from
                // the stored mode.
                initDataFromSp()
            }
        }
    }

    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_ANALOG_MODE
    }

}
