/*
 * Lists the built-in wallpapers as the localized wallpaper word followed by 1 to N, where N is the
 * size of the array from DiffUIFromDeviceTypeUtil.updateWallpaperWatchFaceScaleArray. Tapping a
 * row stores its zero-based index under BUNDLE_WATCH_FACE_WALLPAPER_INDEX and returns to
 * SettingWatchFacesAddChgUI. initData checks the stored row on entry.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import com.xlyne.IVE.R

/** 表盘壁纸: 选一张内置壁纸, 下标存进 BUNDLE_WATCH_FACE_WALLPAPER_INDEX, 回到编辑页 */
class SettingWatchFacesAddChgWallpaperUI(context: Context) : BaseUI(context) {
    private lateinit var listView: ListView

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_list, null) as ViewGroup
        listView = middle!!.findViewById(R.id.lv_setting_list)
        val count = DiffUIFromDeviceTypeUtil.updateWallpaperWatchFaceScaleArray().size
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice,
                (1..count).map { context.getString(R.string.s_wallpaper) + " " + it })
        listView.setOnItemClickListener { _, _, position, _ ->
            pvSpCall.setSPValue(PublicConstant.BUNDLE_WATCH_FACE_WALLPAPER_INDEX, position)
            goBack()
        }
    }

    override fun initData() {
        // The stored index is cast to Int and checked, so reopening the screen shows the last
        // pick.
        listView.setItemChecked(pvSpCall.getSPValue(PublicConstant.BUNDLE_WATCH_FACE_WALLPAPER_INDEX, 2) as Int, true)
    }

    override fun goBack() = UIManager.changeUI(SettingWatchFacesAddChgUI::class.java, false)

    override fun getID(): String = "SETTING_WATCH_FACES_ADD_CHG_WALLPAPER"
}
