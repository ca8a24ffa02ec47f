/*
 * Shared helpers for the screens that UIManager hosts: toasts through ToastUtil, list setup, a
 * spin animation, title-button and toggle states, drawer locking, and dialogs through DialogUtil.
 * The object also holds the back-press timer for double-press exit. Both sign-out entry points run
 * one private teardown, which empties UIManager's cache, and then switch to a login screen, so
 * that screen is built new. The drawer's user info is filled from PublicVar's user record and
 * passed on in a bundle.
 */
package cn.selnorex.common.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.LoginUI
import cn.selnorex.common.view.ui.setting.SettingOTAUpdatingUI
import cn.selnorex.common.view.ui.threeplus.ui.Login3PlusUI
import cn.selnorex.common.view.ui.threeplus.ui.home.ConnectTransactionManager
import cn.selnorex.common.view.ui.widget.AdvanceDrawerLayout
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PDB
import cn.selnorex.presenter.interfaces.PVDBCall
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.navigation.NavigationView
import com.xlyne.IVE.R
import org.greenrobot.eventbus.EventBus

/** 界面工具: 提示、列表、动画、退出/注销 */
object ViewUtil {
    /**
     * Time of the last back press that showed the exit hint. A value of 0 means no press is
     * pending, so the next press only starts a new two-second window.
     */
    private var lastBackTime = 0L

    fun showToast(context: Context, @StringRes resId: Int) = ToastUtil.toast(context, resId)

    fun showToast(context: Context, msg: String?) = ToastUtil.toast(context, msg)

    fun showToastSuccess(context: Context, isShow: Boolean = true) {
        if (isShow) showToast(context, R.string.s_successful)
    }

    fun showToastFailed(context: Context, isShow: Boolean = true) {
        if (isShow) showToast(context, R.string.s_failed)
    }

    fun showToastResult(context: Context, isSuccess: Boolean) = if (isSuccess) showToastSuccess(context) else showToastFailed(context)

    /**
     * Whitespace-only text counts as empty: "  " gives true, as does null.
     */
    fun judgeTextIsEmpty(text: String?): Boolean = text == null || text.trim().isEmpty()

    /**
     * Sets a vertical LinearLayoutManager and returns the same view, so the call can be chained.
     */
    fun setRecyclerView(context: Context, recyclerView: RecyclerView): RecyclerView {
        recyclerView.layoutManager = LinearLayoutManager(context)
        return recyclerView
    }

    /** 设置类界面的列表 (布局里的 rv_activity_show) */
    fun returnRecyclerView(context: Context, root: ViewGroup): RecyclerView =
            setRecyclerView(context, root.findViewById(R.id.rv_activity_show))

    /** 转圈动画, 每秒一圈, 共 durationMs */
    fun rotateAnim(durationMs: Int): Animation {
        // The angle is 360 degrees for each whole second of durationMs, rounded down and at least
        // one turn. For example, 2500 ms gives 720 degrees over 2.5 s, and 400 ms still gives one
        // full 360-degree turn.
        val anim = RotateAnimation(0f, 360f * Math.max(durationMs / 1000, 1), Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = durationMs.toLong()
        // Keeps the speed constant over the whole duration instead of easing in and out.
        anim.interpolator = LinearInterpolator()
        return anim
    }

    fun rotateAnim3Plus(durationMs: Int): Animation = rotateAnim(durationMs)

    /** 按钮上显示结果: 成功 "下一步", 失败 "重试" */
    fun showButtonSuccessOrFailed(button: TextView?, isSuccess: Boolean) {
        button?.setText(if (isSuccess) R.string.s_next else R.string.try_again_tip)
    }

    /** 两个切换按钮, isSecondSelect 时第二个为选中态 */
    fun setSwitchButtonToggleBackground(context: Context, first: TextView?, second: TextView?, isSecondSelect: Boolean) {
        first?.isSelected = !isSecondSelect
        second?.isSelected = isSecondSelect
    }

    /** 升级过程中锁住侧滑菜单 */
    fun setDrawerLockMode(isUnlock: Boolean) {
        PublicVar.drawer?.setDrawerLockMode(if (isUnlock) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /** 两秒内按两次返回退出 */
    fun showExitApp(activity: Activity) {
        val now = System.currentTimeMillis()
        // A second press within 2000 ms finishes the activity and clears the timer. A first press,
        // or one after a longer gap, only records the time and shows the hint.
        if (now - lastBackTime < 2000) {
            lastBackTime = 0
            activity.finish()
        } else {
            lastBackTime = now
            showToast(activity, R.string.s_double_click2back)
        }
    }

    fun showUnbindDialog(activity: Activity, content: String, okCallBack: DialogUtil.DialogOkCallBack) {
        DialogUtil.showChooseGrayGoogleDialog(activity, R.string.s_unpair, content, okCallBack)
    }

    /** 有新固件: 电量够时确认后进入升级界面; 没有新固件时提示已是最新版本 */
    fun showOTAUpdateDialog(activity: Activity, pvSpCall: PVSPCall) {
        // The order of checks matters: with no newer firmware, the latest-version toast wins even
        // when the battery is low.
        if (!ToolUtil.isShowUpdateOtaView()) {
            showToast(activity, R.string.device_latest_version_tip)
            return
        }
        // A battery level below 30 blocks the update: 29 shows the battery toast, while 30 goes on
        // to the dialog.
        if (pvSpCall.batteryPower < 30) {
            showToast(activity, R.string.battery_power_request)
            return
        }
        // The dialog shows the server's firmware version. OK closes the dialog before switching to
        // the updating screen, and the switch reuses that screen's cached instance.
        DialogUtil.showChooseGrayGoogleDialog(activity, R.string.s_updates, PublicVar.serverVersion, object : DialogUtil.DialogOkCallBack {
            override fun onClickOK() {
                DialogUtil.closeDialog()
                UIManager.changeUI(SettingOTAUpdatingUI::class.java, false)
            }
        })
    }

    /** 快捷键设置的子界面返回打开它的界面 */
    fun goBack2ShortcutSettings() {
        // lastUI is a simple class name used as a key into UIManager's cache. If it is null, or
        // that screen is no longer cached, nothing happens; otherwise the cached screen is
        // reopened with its state kept.
        val last = UIManager.getUiCache()[UIManager.lastUI ?: return] ?: return
        UIManager.changeUI(last.javaClass, false)
    }

    /** 侧滑菜单能否打开: 已登录 */
    fun canDrawerOpen(pvSpCall: PVSPCall): Boolean = pvSpCall.logInState

    /** 侧滑菜单里显示用户信息, 返回带 USER_INFO 的 bundle 给个人资料界面 */
    fun updateNavigationViewFromUserInfo(context: Context, bundle: Bundle?, drawer: AdvanceDrawerLayout,
                                         draweeView: SimpleDraweeView, pvSpCall: PVSPCall): Bundle? {
        val info = PublicVar.getUserInfo(pvSpCall)
        drawer.findViewById<NavigationView>(R.id.nav_view)?.menu?.let { menu ->
            val height = if (info.unit == 0) "${info.height} cm" else ToolUtil.heightMetricToInch(info.height).replace(".", "'") + "\""
            val weight = if (info.unit == 0) "${info.weight} kg" else "${ToolUtil.KgToPound(info.weight)} lbs"
            // A non-empty name wins. Otherwise the first and last names are joined and trimmed, so
            // a missing part leaves no stray space.
            menu.findItem(R.id.menu_nav_username)?.title = if (info.name.isNotEmpty()) info.name else "${info.firstName} ${info.lastName}".trim()
            // Only gender 1 maps to female; every other value shows male.
            menu.findItem(R.id.menu_nav_gender)?.setTitle(if (info.gender == 1) R.string.item_female else R.string.item_male)
            menu.findItem(R.id.menu_nav_birthday)?.title = "${info.birthdayYear}-${FormatUtil.addZero(info.birthdayMonth)}-${FormatUtil.addZero(info.birthdayDay)}"
            menu.findItem(R.id.menu_nav_height)?.title = height
            menu.findItem(R.id.menu_nav_weight)?.title = weight
            menu.findItem(R.id.menu_nav_country)?.title = ToolUtil.getCountryName(context, info)
        }
        AppUtil.updateHeadPhoto(draweeView, pvSpCall)
        // A bundle passed in is modified in place; otherwise a new one is made. Menu items missing
        // from the drawer are skipped, but the head photo and bundle are still updated.
        return (bundle ?: Bundle()).apply { putSerializable(PublicConstant.USER_INFO, info) }
    }

    /** 注销 (三加界面): 回到登录 */
    fun ExistAccount(activity: Activity, pvDbCall: PVDBCall, pvSpCall: PVSPCall) {
        // The teardown empties UIManager's cache first, so the login screen switched to here is
        // created new rather than taken from the cache.
        logout(activity, pvDbCall, pvSpCall)
        UIManager.changeUI(Login3PlusUI::class.java, false)
    }

    /** 注销 (侧滑菜单界面): 回到登录 */
    fun Logout(activity: Activity) {
        // Uses the PDB and PSP objects directly instead of caller-supplied ones.
        logout(activity, PDB, cn.selnorex.presenter.implement.PSP)
        UIManager.changeUI(LoginUI::class.java, false)
    }

    /**
     * Order matters: mac and device name are read for the connect transaction before
     * AppUtil.existAccount runs. Then the login, auto-login and token state is reset and an event
     * is posted. Last, every cached screen is paused and destroyed.
     */
    private fun logout(activity: Activity, pvDbCall: PVDBCall, pvSpCall: PVSPCall) {
        PBluetooth.disConnect()
        ConnectTransactionManager.getConnectTransactionManager(pvSpCall.mac, pvSpCall.deviceName).endConnectTransaction()
        ToolUtil.setConnectNetBackgroundTask(false)
        AppUtil.existAccount(pvDbCall, pvSpCall)
        pvSpCall.setLogInState(false)
        pvSpCall.autoLogin = false
        pvSpCall.token = ""
        pvSpCall.tokenTime = 0
        EventBus.getDefault().post(UIModuleCallBackInfo(UIModuleCallBackInfo.MSG_TYPE_ACTION_EXISTACCOUNT))
        UIManager.clearAllUI()
    }
}
