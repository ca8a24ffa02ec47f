/*
 * Second pairing step: it shows the watch models for the category chosen on
 * SettingConnectStartTipUI. initData reads the category from the bundle into watchType, builds the
 * model list through DiffUIFromDeviceTypeUtil with selectPos marked, and fills the adapter. Row
 * taps update selectPos and rebuild the list. Next maps the selectPos and watchType pair to a
 * device type string, stores it, and moves to the Bluetooth tip; back returns to the start screen.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter

import com.xlyne.IVE.R

class SettingConnectWatchTypeUI(context: Context) : BaseUI(context) {
    private var rv_setting: RecyclerView? = null


    private var adapter: SettingTypeRecyclerAdapter? = null

    /**
     * Row index, compared with the PublicConstant DEVICE_TYPE_* values in saveDeviceTypeUI.
     */
    private var selectPos: Int = 0
    /**
     * Category position written by the previous screen's grid, one of 1 to 3 when it comes from
     * there.
     */
    private var watchType: Int = 0
    private var showItems: MutableList<ShowItem> = mutableListOf()

    override fun init() {
        var v = View.inflate(getContext(), R.layout.ui_setting_connect_watch_type, null)
        setMiddle(v as ViewGroup)
        rv_setting = ViewUtil.returnRecyclerView(getContext(), getMiddle()!!)
        val nextButton = getMiddle()?.findViewById<View>(R.id.btn_next)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(nextButton)
        setOnClickListener(getMiddle()?.findViewById(R.id.btn_next))
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_next) {
            saveDeviceTypeUI()
            UIManager.changeUI(SettingConnectOpenBluetoothTipUI::class.java, false)
        }
    }

    override fun initData() {
        super.initData()
        // Without a bundle nothing is loaded, and the list and adapter stay empty.
        if (bundle == null) return
        // Reset on each entry, so a revisit starts with the first row selected.
        selectPos = 0
        // Bundle.getInt returns 0 for a missing key, and 0 falls through to the last choice in
        // each branch of saveDeviceTypeUI.
        watchType = (bundle?.getInt(PublicConstant.BUNDLE_WATCH_TYPE))!!
        initShowItemList()
        initAdapter()
    }

    private fun initShowItemList() {
        // The helper's returned list replaces showItems, with the toggles marked from the current
        // watchType and selectPos.
        showItems = DiffUIFromDeviceTypeUtil.updatePairWatchTypeList(getContext(), showItems, watchType, selectPos)
    }

    private fun initAdapter() {
        // Created and attached only once; later entries reuse it and just hand over the new list.
        if (adapter == null) {
            adapter = SettingTypeRecyclerAdapter(PublicConstant.ADAPTER_UI_PAIR_WATCH_TYPE)
            adapter?.setFooter(LayoutInflater.from(getContext()).inflate(R.layout.item_team_member_footer_max, rv_setting, false))
            rv_setting?.adapter = adapter
            adapter?.setOnItemClickListener(object : OnMemberItemClickListener {

                override fun onItemClick(v: View, position: Int) {
                    setDeviceType4Position(position)
                }

                override fun onToggleClick(v: View, position: Int) {
                }

            })
        }
        adapter?.addDatas(showItems)
    }

    fun setDeviceType4Position(position: Int) {
        selectPos = position
        initShowItemList()
        if (adapter != null) {
            adapter?.addDatas(showItems)
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingConnectStartTipUI::class.java)
    }

    override fun getID(): String = ID.SETTING_CONNECT_WATCH_TYPE

    private fun saveDeviceTypeUI() {
        // Example: if selectPos equals DEVICE_TYPE_L38I, watchType 1 gives "L42A", 2 gives
        // "L38I_OEM1_Portronics" and any other value gives "X23P"; a selectPos matching no
        // constant gives an empty type.
        var type = if (selectPos == PublicConstant.DEVICE_TYPE_L38I) {
            if (watchType == 2) "L38I_OEM1_Portronics" else if (watchType == 1) "L42A" else "X23P"
        } else if (selectPos == PublicConstant.DEVICE_TYPE_L38I_3PLUS) {
            if (watchType == 2) "L38I_3Plus" else if (watchType == 1) "L42B" else "X3056"
        }else if (selectPos == PublicConstant.DEVICE_TYPE_L53C){
            if (watchType == 2) "L53C" else "L42C"
        } else if (selectPos == PublicConstant.DEVICE_TYPE_L11) {
            if (watchType == 2) "L11" else "S23"
        } else if (selectPos == PublicConstant.DEVICE_TYPE_L38U) {
            "L38U"
        } else if (selectPos == PublicConstant.DEVICE_TYPE_L28U) {
            "L28U"
        } else if (selectPos == PublicConstant.DEVICE_TYPE_L28T) {
            "L28T"
        } else ""
        // Stored before onClick changes screens, so the Bluetooth tip sees the chosen type.
        ToolUtil.setDeviceTypeConfig(type)
    }

}
