/*
 * Shows a screen whose one button opens the system's app details settings for this app, where the
 * user can let it keep running in the background. Back returns to SettingNotificationUI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import com.xlyne.IVE.R

/** 后台运行权限: 说明文字, 按钮打开系统的应用设置, 由用户允许后台运行 */
class SettingBgRunPermissionUI(context: Context) : BaseUI(context) {

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_bg_run_permission, null) as ViewGroup
        setOnClickListener(middle?.findViewById(R.id.btn_bg_run_permission))
    }

    override fun onClick(v: View) {
        // The package: URI opens this app's own details page rather than the general app list.
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)))
    }

    override fun goBack() = UIManager.changeUI(SettingNotificationUI::class.java, false)

    override fun getID(): String = "SETTING_BG_RUN_PERMISSION"
}
