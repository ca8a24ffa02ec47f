/*
 * Builds and drives the host's bottom tab bar. init finds the bar, adds one equal-width button per
 * tab, tags each button with its screen ID, and starts the bar hidden. UIManager calls
 * updateBottomView on every switch; the bar shows only on the two tab screens, with the current
 * tab's button disabled.
 */
package cn.selnorex.common.view.manager

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.setting.SettingUI
import com.xlyne.IVE.R

/**
 * 宿主底部栏（ll_bottom_bar）: 两个根界面 ActivityUI 和 SettingUI 上显示它们的标签, 其它界面隐藏
 */
object BottomManager {
    private var bottomBar: LinearLayout? = null
    private val tabs = mapOf(ID.ACTIVITY to ActivityUI::class.java, ID.SETTING to SettingUI::class.java)

    fun init(activity: Activity) {
        bottomBar = activity.findViewById(R.id.ll_bottom_bar)
        bottomBar?.orientation = LinearLayout.HORIZONTAL
        for ((id, text, viewId) in listOf(Triple(ID.ACTIVITY, R.string.s_home, R.id.tab_activity),
                Triple(ID.SETTING, R.string.menu_settings, R.id.tab_setting))) {
            bottomBar?.addView(Button(activity).apply {
                setText(text)
                setId(viewId)
                tag = id
                // The tag's ID is looked up in tabs to find the class to open, and the cached
                // instance is reused.
                setOnClickListener { UIManager.changeUI(tabs[id], false) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        updateBottomView(null)
    }

    fun updateBottomView(id: String?) {
        val bar = bottomBar ?: return
        bar.visibility = if (id in tabs) View.VISIBLE else View.GONE
        // Disabling the current tab makes a repeat tap do nothing. A null id is not in tabs, so it
        // hides the bar.
        for (i in 0 until bar.childCount) bar.getChildAt(i).isEnabled = bar.getChildAt(i).tag != id
    }
}
