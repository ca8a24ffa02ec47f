/*
 * Shows the stored shortcut locations as a list of names and lets the user rename them while edit
 * mode is on. init builds the RecyclerView and adapter. initData loads locations from pvDbCall
 * into locationList, and showList pushes each entry's addressName to the adapter. goSave switches
 * edit mode and the title's right button. Item clicks open a text dialog only in edit mode, and
 * closeEditText copies the typed text into presetStr before the OK handler checks and stores it.
 * locationList is lateinit, so initList must run from init before initData or goSave.
 */
package cn.selnorex.common.view.ui.shortcutSettings

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.LocationSettingsModel
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SettingTypeRecyclerAdapter
import cn.selnorex.common.view.ui.dialog.CustomNewDialog
import com.xlyne.IVE.R

class KeyMapSettingsUI(context: Context) : BaseUI(context) {
    /**
     * Loaded from PublicVar.locationEditStatus in initData and flipped by goSave; item clicks open
     * the rename dialog only while this is true.
     */
    private var isEditStatus: Boolean = false
    private lateinit var locationList: MutableList<LocationSettingsModel>
    private lateinit var rv_setting: RecyclerView
    /**
     * Holds the last text read from the dialog field by closeEditText; the OK handler validates
     * this copy, not the field itself.
     */
    private var presetStr = ""
    private var dialog: CustomNewDialog? = null
    private var lastPosition: Int = 0
    private lateinit var adapter: SettingTypeRecyclerAdapter

    override fun getID(): String = ID.KEY_LOCATION_SETTINGS

    override fun init() {
        initList()
        val activity = context as Activity
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        rv_setting = middle?.findViewById<View>(R.id.rv_activity_show) as RecyclerView
        rv_setting.setHasFixedSize(true)
        // Only horizontal scrolling is turned off, so the list scrolls vertically only.
        rv_setting.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollHorizontally(): Boolean = false
        }
        adapter = SettingTypeRecyclerAdapter()
        rv_setting.adapter = adapter
        adapter.setOnItemClickListener(object : OnMemberItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                if (isEditStatus) showEditDialog(position)
            }

            override fun onToggleClick(v: View, position: Int) {}
        })
    }

    /** 列表显示各位置的名字 */
    private fun showList() = adapter.addDatas(locationList.map { ShowItem(it.location.addressName ?: "") })

    /**
     * 编辑备注
     */
    private fun showEditDialog(position: Int) {
        // Opens the dialog prefilled with the current name; the callbacks capture position, which
        // must still index the same entry when OK is pressed.
        dialog = DialogUtil.showEditTextDialog("备注",
            locationList[position].location.addressName, object : DialogUtil.DialogOkCallBack {
            override fun onClickOK() {
                // Must come before the checks so presetStr holds the newly typed text; without it,
                // the value from an earlier edit would be tested and saved.
                closeEditText()
                if (ViewUtil.judgeTextIsEmpty(presetStr)) {
                    ViewUtil.showToast(context, "内容不能为空")
                    return
                }
                // For example, a 17-character name is rejected with a toast and a 16-character
                // name is accepted.
                if (presetStr.length > 16) {
                    ViewUtil.showToast(context, "超出了最大保存字数")
                    return
                }
                val locationModel = locationList[position]
                locationModel.location.addressName = presetStr
                // Changes the in-memory model first, then the database row by location id, and
                // showList then refreshes the displayed names.
                pvDbCall.updateShortcutLocation(locationModel.location.id, presetStr)
                showList()
            }
        }, object : DialogUtil.DialogCancelCallBack {
            override fun onClickCancel() {
                closeEditText()
            }
        })

        dialog?.isCancelable = false
        dialog?.show(context as Activity)
    }

    /**
     * 关闭输入法，获取最后值
     */
    private fun closeEditText() {
        val dialogEditText = dialog?.dialogEditText
        if (dialogEditText != null) {
            //关闭输入法
            AppUtil.closeInputMethod(context, dialogEditText)
            //获取最后的值
            presetStr = dialogEditText.text.toString()
        }
    }

    /**
     * 保存处理
     */
    override fun goSave() {
        // With no locations, edit mode cannot be turned on and the title button keeps its current
        // type.
        if (locationList.isNullOrEmpty()) return
        isEditStatus = !isEditStatus
        TitleManager.updateShowRightType(if (isEditStatus) PublicConstant.TYPE_SAVE else PublicConstant.TYPE_EDIT)
        for (i in 0 until locationList.size) {
            // Every entry gets isCheck 0 when entering edit mode and -1 when leaving it.
            locationList[i].isCheck = if (isEditStatus) 0 else -1
        }
    }

    override fun goBack() {
        ViewUtil.goBack2ShortcutSettings()
    }

    override fun initData() {
        isEditStatus = PublicVar.locationEditStatus
        val list = pvDbCall.getShortcutLocations()
        // Cleared before refilling so that repeated initData calls do not add duplicate rows.
        locationList.clear()
        // Only a non-empty result is copied, each wrapped with isCheck -1, and the first entry is
        // marked isClick.
        if (!list.isNullOrEmpty()) {
            for (i in list.indices) {
                locationList.add(LocationSettingsModel(-1, false, list[i]))
            }
            //默认选中第一个
            locationList[0].isClick = true
        }
        // Runs even when nothing was loaded, so the adapter receives an empty list.
        showList()
    }

    fun initList() {
        locationList = ArrayList()
    }

}
