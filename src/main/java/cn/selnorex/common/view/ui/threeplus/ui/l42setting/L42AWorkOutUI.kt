/*
 * Shows workout records kept in the local database and, on a swipe-down refresh, pulls new records
 * from the Bluetooth device whose MAC is held by pvSpCall. init builds the views. initData fills
 * the list from the database and starts a device sync if a connection exists. Each sync is a chain
 * of device commands whose results come back through onBluetoothResult: read the count, fetch that
 * many records, save them locally, delete them on the device, then reload the list. A zero count,
 * an empty fetch, any failed step and the finished delete all stop the refresh spinner.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l42setting

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.bluetooth.implement.MBluetooth
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.adapter.L42AWordOutAdapter
import cn.selnorex.common.view.ui.threeplus.ui.ApptentiveManager
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.db.mode.RealTimeSportDB
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.ModeConvertUtil

import com.xlyne.IVE.R

import java.util.ArrayList

class L42AWorkOutUI(context: Context) : BaseUI(context) {
    var work_out_tv_recent_data: TextView? = null
    var work_out_sr_refresh: SwipeRefreshLayout? = null
    var work_out_list_view: RecyclerView? = null
    var ll_last_data:LinearLayout? = null
    var mDataList: ArrayList<RealTimeSportDB> = ArrayList()
    var adapter: L42AWordOutAdapter? = null



    /**
     * Inflates the layout and keeps it as middle. All later view lookups go through middle, so
     * this must run before initData.
     */
    override fun init() {
        val view = View.inflate(context, R.layout.l42a_work_out_ui, null)
        middle = view as ViewGroup

        work_out_tv_recent_data = middle?.findViewById(R.id.work_out_tv_recent_data)
        work_out_sr_refresh = middle?.findViewById(R.id.work_out_sr_refresh)
        work_out_list_view = middle?.findViewById(R.id.work_out_list_view)
        ll_last_data = middle?.findViewById(R.id.ll_last_data)
    }

    /**
     * Starts a connection if none exists, then checks isConnect() again before asking for the
     * count, so the first sync runs only when the link is already up at this point.
     */
    override fun initData() {
        if(pvBluetoothCall?.isConnect()!=true){
            pvBluetoothCall?.connect(pvSpCall?.mac)
        }


        var list = pvDbCall?.getRealTimeSportList()
        mDataList = list as (ArrayList<RealTimeSportDB>)
        if(mDataList != null){
            LogUtil.e(TAG,"本地数据条数 = "+mDataList.size)
            if(mDataList.size>0){
                // The empty-state block is hidden once at least one stored row exists. This class
                // only ever hides it.
                ll_last_data?.visibility = View.GONE
            }
        }else{
            mDataList = ArrayList()
            LogUtil.e(TAG,"条数 = 0")
        }

        work_out_sr_refresh?.setOnRefreshListener(refreshListener)
        adapter = L42AWordOutAdapter(mDataList)
        adapter?.unit = pvSpCall.unit
        val manager = LinearLayoutManager(context)
        work_out_list_view?.layoutManager = manager

        work_out_list_view?.adapter = adapter
        adapter?.notifyDataSetChanged()

        if(pvBluetoothCall.isConnect()){
            pvBluetoothCall.getRealTimeSportDataCount(pvBluetoothCallback,pvSpCall.mac)
        }
    }

    override fun onBluetoothResult(
        bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType,
        isSuccess: Boolean
    ) {
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_REAL_TIME_SPORT_DATA_COUNT -> {
                if (isSuccess) {
                    // The callback carries only the command type and a success flag. The count
                    // itself is read from the per-MAC state object that MBluetooth keeps.
                    val mBluetoothVar = MBluetooth.getBluetoothVarByMAC(pvSpCall.mac)
                    val realTimeSportCount = mBluetoothVar.realTimeSportCount
                    LogUtil.e(TAG,"设备上的计时运动数据条数 ："+realTimeSportCount)
                    // A count of zero ends the pull here. With a positive count the spinner keeps
                    // running until the delete finishes or a step fails.
                    if(realTimeSportCount==0){
                        ToastUtil.showToast(context as Activity,R.string.no_more_data_tip)
                        work_out_sr_refresh?.isRefreshing = false
                    }

                    if(realTimeSportCount>0){
                        // The count is passed along so that the fetch asks the device for exactly
                        // that many records.
                        pvBluetoothCall.getRealTimeSportTime(pvBluetoothCallback,realTimeSportCount,pvSpCall.mac)
                    }

                } else {
                    LogUtil.e(TAG,"获取计时运动条数失败")
                    work_out_sr_refresh?.isRefreshing = false
                }
            }
            PVBluetoothCallback.BluetoothCommandType.GET_REAL_TIME_SPORT_DATA-> {
                if (isSuccess) {
                    LogUtil.e(TAG,"获取计时运动数据成功")
                    // The fetched records are also read from the per-MAC state object, not from
                    // the callback arguments.
                    val realTimeSportBTDataList = MBluetooth.getBluetoothVarByMAC(pvSpCall.mac).realTimeSportBTDataList
                    if(realTimeSportBTDataList != null && realTimeSportBTDataList.size>0){
                        LogUtil.w(TAG,"计时运动数据条数："+realTimeSportBTDataList.size)
                       var mRealTimeList = ModeConvertUtil.realTimeSportBTToRealTimeSportDBList(realTimeSportBTDataList)
                        // The records are saved to the database before the device is told to
                        // delete them. This way the device copy is only removed after the local
                        // copy exists.
                        pvDbCall.addRealTimeSportList(mRealTimeList)
                        pvBluetoothCall.deleteRealTimeSportTime(pvBluetoothCallback,pvSpCall.mac)

                    }else{
                        // An empty or missing list ends the sync without deleting anything on the
                        // device.
                        LogUtil.e(TAG,"计时运动数据数据异常？？")
                        work_out_sr_refresh?.isRefreshing = false
                    }
                } else {
                    LogUtil.e(TAG,"获取计时运动数据失败")
                    work_out_sr_refresh?.isRefreshing = false
                }
            }

            PVBluetoothCallback.BluetoothCommandType.DELETE_REAL_TIME_SPORT_TIME->{
                if (isSuccess) {
                    LogUtil.e(TAG,"删除计数运动数据成功")
                    work_out_sr_refresh?.isRefreshing = false
                    updateDataList()
                } else {
                    LogUtil.e(TAG,"删除计数运动数据失败")
                    work_out_sr_refresh?.isRefreshing = false
                    updateDataList()
                }
            }
            else -> {
            }
        }
    }



    /**
     * 刷新列表
     */
    val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        // Runs two checks in order: Bluetooth must be switched on, and then the device must be
        // connected. Only after both pass does the sync start, at the count step, and the spinner
        // stays on until the chain ends it.
        if (!ToolUtil.checkBluetoothState(context)) {
            work_out_sr_refresh?.isRefreshing = false
            ToastUtil.showToast(context as Activity, R.string.need_open_bluetooth_tip)
        } else if (!pvBluetoothCall.isConnect) {
            work_out_sr_refresh?.isRefreshing = false
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
        } else {
            pvBluetoothCall?.getRealTimeSportDataCount(pvBluetoothCallback,pvSpCall.mac)
        }
    }


    /**
     * Reads the whole table again and hands the new list to the adapter, so rows saved during a
     * sync appear in the list.
     */
    fun updateDataList(){
        var list = pvDbCall?.getRealTimeSportList()
        mDataList = list as (ArrayList<RealTimeSportDB>)
        if(mDataList != null){
            if(mDataList.size>0){
                ll_last_data?.visibility = View.GONE
            }
        }
        adapter?.update(mDataList)
    }

    companion object {
        val TAG = "计时运动"
    }


    override fun getID(): String {
        return ID.L42AWORKOUTUI
    }


    /**
     * Records the history view, switches to MainUI and then removes this screen from UIManager.
     */
    override fun goBack() {
        ApptentiveManager.viewWordOutHistory(context)
        UIManager.changeUI(MainUI::class.java, false)
        UIManager.deleteUI(L42AWorkOutUI::class.java)
    }
}
