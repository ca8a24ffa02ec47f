/*
 * Hosts every screen as a BaseUI cached by class simple name. Only the current screen's view sits
 * in the content container, and only the previous screen's name is remembered. changeUI pauses and
 * detaches the old screen, creates or reuses the new one, and attaches it. It then has
 * TitleManager and BottomManager update and resumes the new screen. init must run first. onDestroy
 * clears everything and drops the activity, after which changeUI is ignored until init runs again.
 */
package cn.selnorex.common.view.manager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.selnorex.common.MainActivity
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.setting.SettingUI
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.common.view.ui.threeplus.ui.l28setting.L28TSettingUI
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI
import com.xlyne.IVE.R

/**
 * 界面管理：宿主 Activity 里的界面都是 BaseUI，按类名缓存，切换时把它的 view 放进宿主的内容容器
 */
object UIManager {
    private var activity: Activity? = null
    private var container: ViewGroup? = null
    /**
     * Classes that share a simple name share one slot. clearAllUI destroys screens in insertion
     * order.
     */
    private val uiCache = LinkedHashMap<String, BaseUI>()

    var currentUI: BaseUI? = null
        @JvmName("currentUI") get
        private set

    /** 上一个界面的类名（simpleName） */
    var lastUI: String? = null
        @JvmName("lastUI") get
        private set

    fun getCurrentUI() = currentUI

    fun getLastUI() = lastUI

    fun getUiCache(): Map<String, BaseUI> = uiCache

    /** 内容容器，也用作 PopupWindow 的锚点 */
    val uiView: View
        get() = container!!

    fun init(activity: Activity) {
        this.activity = activity
        container = activity.findViewById(R.id.rl_content)
    }

    fun changeUI(clazz: Class<*>?, flag: Boolean) = changeUI(clazz, null, flag)

    /**
     * @param bundle 不为 null 时交给界面（initData 里读取）；为 null 时界面保留原来的 bundle
     * @param flag true 表示丢掉缓存的实例，重新创建
     */
    @JvmOverloads
    fun changeUI(clazz: Class<*>?, bundle: Bundle? = null, flag: Boolean = false) {
        val act = activity ?: return
        if (clazz == null) return
        // MainActivity 没有 threeplus 的主页和设备设置页: 从 threeplus 的设置界面返回时到本宿主的主页和设置页
        val clazz = if (act !is MainActivity) clazz else when (clazz) {
            MainUI::class.java -> ActivityUI::class.java
            L38And42SettingUI::class.java, L28TSettingUI::class.java -> SettingUI::class.java
            else -> clazz
        }
        val name = clazz.simpleName
        // flag drops and destroys the cached instance only when that instance is not the one
        // showing; asking to rebuild the current screen reuses it.
        if (flag && uiCache[name] !== currentUI) uiCache.remove(name)?.onDestroy()
        // New screens are created by reflection through a public constructor that takes only a
        // Context; a class without one throws here.
        val ui = uiCache[name] ?: (clazz.getConstructor(Context::class.java).newInstance(act) as BaseUI).also { uiCache[name] = it }

        val old = currentUI
        if (old != null) {
            old.onPause()
            old.getView()?.let { container?.removeView(it) }
            // lastUI changes only when moving to a different screen, so showing the current screen
            // again keeps the earlier name.
            if (old !== ui) lastUI = old.javaClass.simpleName
        }
        if (bundle != null) ui.bundle = bundle
        currentUI = ui
        // The view is first removed from any parent it still has, because addView rejects a view
        // that already has a parent.
        ui.getView()?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            container?.addView(it)
        }
        TitleManager.updateTitleView(ui.getID())
        BottomManager.updateBottomView(ui.getID())
        // While the activity is finishing, onResume is skipped, but the switch and bar updates
        // still take place.
        if (!act.isFinishing) ui.onResume()
    }

    /** 删除缓存的界面，下次 changeUI 时重新创建 */
    fun deleteUI(clazz: Class<*>?) {
        val ui = uiCache.remove(clazz?.simpleName ?: return) ?: return
        // Removing the showing screen first pauses and detaches it, which leaves no current
        // screen.
        if (ui === currentUI) dropCurrent()
        ui.onDestroy()
    }

    fun clearAllUI() {
        dropCurrent()
        for (ui in uiCache.values) ui.onDestroy()
        uiCache.clear()
    }

    private fun dropCurrent() {
        val cur = currentUI ?: return
        cur.onPause()
        cur.getView()?.let { container?.removeView(it) }
        lastUI = cur.javaClass.simpleName
        currentUI = null
    }

    /** 宿主创建时调用：清掉上一个宿主留下的所有界面 */
    fun onDestroy() {
        clearAllUI()
        lastUI = null
        container = null
        // With activity null, later changeUI calls return at once until init is called again.
        activity = null
    }

    /**
     * These forwarders reach only the current screen; cached screens in the background get none of
     * these calls.
     */
    fun onActivityStart() {
        currentUI?.onActivityStart()
    }

    fun onActivityStop() {
        currentUI?.onActivityStop()
    }

    fun onActivityPause() {
        currentUI?.onActivityPause()
    }

    fun onActivityResume() {
        currentUI?.onActivityResume()
    }

    fun onActivityDestroy() {
        currentUI?.onActivityDestroy()
    }
}
