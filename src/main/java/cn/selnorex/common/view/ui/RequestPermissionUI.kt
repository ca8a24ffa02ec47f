/*
 * Permission gate screen. Each way it can be reached re-checks the full permission list: first
 * data load, activity resume, the open button, and the grant callback. Once all permissions are
 * held, each path calls enterApp; otherwise the button calls openPermissionAll. Back uses the
 * double-press exit.
 */
package cn.selnorex.common.view.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.selnorex.common.MainActivity
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.threeplus.ui.Login3PlusUI
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import com.xlyne.IVE.R

/**
 * 申请 PublicConstant.permissionArray 里的全部权限; 都有了才进入 app
 * (回到之前的界面, 否则按 BUNDLE_WELCOME_ENTER_RESULT / 帐号 / 宿主 选择第一个界面)
 */
class RequestPermissionUI(context: Context) : BaseUI(context) {

    override fun getID(): String = "REQUEST_PERMISSION"

    override fun init() {
        middle = View.inflate(context, R.layout.ui_request_permission, null) as ViewGroup
        middle?.findViewById<TextView>(R.id.tv_permission_tip)?.text =
                context.getString(R.string.app_name) + " " + context.getString(R.string.s_permission_all_open)
        setOnClickListener(middle?.findViewById(R.id.btn_permission_open))
    }

    override fun initData() {
        if (hasAllPermission()) enterApp()
    }

    override fun onActivityResume() {
        if (hasAllPermission()) enterApp()
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_permission_open) return
        if (hasAllPermission()) enterApp() else openPermissionAll()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (hasAllPermission()) enterApp()
    }

    override fun goBack() {
        ViewUtil.showExitApp(activity)
    }

    private fun hasAllPermission() = AppUtil.isOpenPermission(context, *PublicConstant.permissionArray)

    private fun enterApp() {
        // Acts only while this screen is current. A check that arrives after it was left cannot
        // switch away from another screen, and two checks in a row switch only once.
        if (UIManager.getCurrentUI() !== this) return
        val last = UIManager.getUiCache()[UIManager.lastUI ?: ""]
        // The first match wins: a cached previous screen other than this one, then the host's home
        // screen if the welcome-result flag is set, then the welcome screen if no account ID is
        // stored, and otherwise the host's login screen.
        UIManager.changeUI(when {
            last != null && last !== this -> last.javaClass
            bundle?.getBoolean(PublicConstant.BUNDLE_WELCOME_ENTER_RESULT) == true -> if (activity is MainActivity) ActivityUI::class.java else MainUI::class.java
            pvSpCall.accountID == null -> FirstInComeUI::class.java
            activity is MainActivity -> LoginUI::class.java
            else -> Login3PlusUI::class.java
        }, false)
    }
}
