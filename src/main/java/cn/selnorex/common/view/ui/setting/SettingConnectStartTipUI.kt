/*
 * Lets the user pick a watch category and routes the pairing flow from that choice. init first
 * decides whether the custom type is "ALLVIEW", and everything after depends on that flag. In
 * ALLVIEW mode three selectable rows are shown with a Next button, and Next turns selectPos into a
 * device type string. Otherwise a grid of four categories is shown with no Next button, and
 * tapping a cell navigates at once, either straight to the Bluetooth tip or to
 * SettingConnectWatchTypeUI with the category in the bundle.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.ReminderItem
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.adapter.ReminderGridAdapter
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.presenter.util.LogUtil

import com.xlyne.IVE.R

import java.util.ArrayList

/**
 * Note: 选择手表的界面
 */
class SettingConnectStartTipUI(context: Context) : BaseUI(context) {

    companion object {
        private var TAG = "SettingConnectStartTipUI"
    }

    private var adapter: SettingTypeRecyclerAdapter? = null
    private var gridAdapter: ReminderGridAdapter? = null
    /**
     * Filled only in grid mode; initAdapter's non-null assertion depends on initShowItemList
     * having run in that mode first.
     */
    private var reminderItems: MutableList<ReminderItem>? = null

    private var rv_select_device: RecyclerView? = null

    /**
     * Index of the chosen ALLVIEW row, starting at 0 so the first row is preselected;
     * saveDeviceTypeUI maps it to a type string.
     */
    private var selectPos: Int = 0
    private var showItems: MutableList<ShowItem> = mutableListOf()
    /**
     * Set once in init; the Next button's visibility, which list is built and which adapter is
     * attached all follow it.
     */
    private var isAllView: Boolean = false

    override fun init() {
        // Must be set before initShowItemList and initAdapter run, because both branch on it.
        isAllView = CustomConfig.getCustomType() == "ALLVIEW"
        val v = View.inflate(getContext(), R.layout.ui_setting_connect_watch_type, null)
        setMiddle(v as ViewGroup)
        var nextButton = getMiddle()?.findViewById<Button>(R.id.btn_next)
        rv_select_device = ViewUtil.returnRecyclerView(getContext(), getMiddle()!!)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(nextButton)
        setOnClickListener(nextButton)
        initShowItemList()
        initAdapter()
        // Hidden in grid mode because a grid tap already navigates, so there is nothing for Next
        // to confirm.
        nextButton?.visibility = if (isAllView) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_next) {
            // The type is saved before changing screens, so the next screen sees the new config.
            saveDeviceTypeUI()
            LogUtil.i(TAG, "DeviceConfig.INSTANCE.deviceType: ${DeviceConfig.deviceType},selectPos: $selectPos")
            UIManager.changeUI(SettingConnectOpenBluetoothTipUI::class.java, false)
        }
    }

    private fun saveDeviceTypeUI() {
        // Example: selectPos 2 gives "L42B"; any index outside 0 to 2 falls back to "P01A", the
        // same as 0.
        var type = when (selectPos) {
            0 -> {
                "P01A"
            }
            1 -> {
                "W007C"
            }
            2 -> {
                "L42B"
            }
            else -> {"P01A"}
        }
        ToolUtil.setDeviceTypeConfig(type)
    }

    override fun initData() {
        // Resets the device type on each data load: "Xlyne_L42A" when GlobalApplication.isXlyne()
        // is true, otherwise an empty type.
        ToolUtil.setDeviceTypeConfig(if (GlobalApplication.isXlyne()) "Xlyne_L42A" else "")
    }

    override fun goBack() {
        // Goes back to ActivityUI only when lastUI equals that class's simple name; an empty
        // lastUI or any other name leads to SettingUI.
        val preUi = if (!TextUtils.isEmpty(UIManager.lastUI) && UIManager.lastUI == ActivityUI::class.java.simpleName) ActivityUI::class.java else SettingUI::class.java
        UIManager.changeUI(preUi)
    }

    override fun getID(): String = ID.SETTING_CONNECT_START_TIP

    private fun initShowItemList() {
        // Runs again on every ALLVIEW selection change; each row's toggle comes from
        // ToolUtil.returnToggleType given selectPos and that row's own index 0, 1 or 2.
        if (isAllView) {
            showItems = ToolUtil.initList(showItems)
            showItems.add(ShowItem(R.mipmap.pair_device00_allview, getContext().getString(R.string.s_device_type_allview_Hybrid_T),ToolUtil.returnToggleType(selectPos,0)))
            showItems.add(ShowItem(R.mipmap.pair_device01_allview, getContext().getString(R.string.s_device_type_allview_Hybrid_S),ToolUtil.returnToggleType(selectPos,1)))
            showItems.add(ShowItem(R.mipmap.pair_device_12_l42b, getContext().getString(R.string.s_device_type_allview_Allwatch_V),ToolUtil.returnToggleType(selectPos,2)))
        } else {
            // A fresh list is built each time; its order matters because grid positions index into
            // it, so position 0 is the hybrid watch cell and 1 to 3 are the others.
            reminderItems = ArrayList()
            reminderItems?.add(ReminderItem(R.mipmap.pair_watchtype_hybridwatch, R.string.s_hybird_watch_type))
            reminderItems?.add(ReminderItem(R.mipmap.pair_watchtype_smartwatch, R.string.s_smart_watch_type))
            reminderItems?.add(ReminderItem(R.mipmap.pair_watchtype_smartband, R.string.s_smart_band_type))
            reminderItems?.add(ReminderItem(R.mipmap.smar_movment_watch, R.string.s_smart_movement_type))
        }
    }

    private fun initAdapter() {
        // Each adapter is built at most once, and only in its own mode.
        if ((gridAdapter == null) && !isAllView) {
            gridAdapter = ReminderGridAdapter(getContext(), reminderItems!!, ReminderGridAdapter.UI_TYPE_SELECT_PAIR_WATCH)
            gridAdapter?.setOnRecyclerViewItemClickListener(object : OnRecyclerItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Position 0 clears the device config and goes straight to the Bluetooth tip;
                    // any other position is stored under BUNDLE_WATCH_TYPE. For example, tapping
                    // the third cell sends 2, which SettingConnectWatchTypeUI reads as watchType.
                    if (position != 0) {
                        // The bundle is created only when absent, so extras already in it are
                        // kept.
                        if (bundle == null) bundle = Bundle()
                        bundle?.putInt(PublicConstant.BUNDLE_WATCH_TYPE, position)
                        UIManager.changeUI(SettingConnectWatchTypeUI::class.java,bundle, false)
                    } else {
                        DeviceConfig.setConfig("")
                        DeviceConfig.printfConfig()
                        UIManager.changeUI(SettingConnectOpenBluetoothTipUI::class.java,false)
                    }
                }
            })

        }
        if (adapter == null && isAllView) {
            adapter = SettingTypeRecyclerAdapter(PublicConstant.ADAPTER_UI_PAIR_WATCH_TYPE)
            // The footer is inflated with rv_select_device as its parent for layout params but is
            // not attached to it.
            adapter?.setFooter(LayoutInflater.from(getContext()).inflate(R.layout.item_team_member_footer_max, rv_select_device, false))
            adapter?.addDatas(showItems)
            adapter?.setOnItemClickListener(object : OnMemberItemClickListener {

                override fun onItemClick(v: View, position: Int) {
                    setDeviceType4Position(position)
                }

                // Toggle taps do nothing; the selection changes only through row taps.
                override fun onToggleClick(v: View, position: Int) {
                }

            })
        }
        // Attaches whichever adapter matches the mode; the other one stays null.
        rv_select_device?.adapter = if (isAllView) adapter else gridAdapter
    }

    /**
     * Rebuilds the list with the new selection and hands it to the adapter; in grid mode the
     * adapter is null, so only the list is rebuilt.
     */
    fun setDeviceType4Position(position: Int) {
        selectPos = position
        initShowItemList()
        if (adapter != null) {
            adapter?.addDatas(showItems)
        }
    }
}
