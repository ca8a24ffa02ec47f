/*
 * Builds the about screen. One text view shows the app name, the localized word for version and
 * the installed versionName, separated by spaces. The help row switches to SettingHelpUI, and back
 * goes to SettingUI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import com.xlyne.IVE.R

/** 关于我们: 应用名和版本; 帮助行打开使用说明 (SettingHelpUI) */
class SettingInfoUI(context: Context) : BaseUI(context) {

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_info, null) as ViewGroup
        // versionName is read from the package manager, so it matches the build actually
        // installed.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        middle?.findViewById<TextView>(R.id.tv_setting_info_version)?.text =
                context.getString(R.string.app_name) + " " + context.getString(R.string.s_version) + " " + version
        setOnClickListener(middle?.findViewById(R.id.tv_setting_info_help))
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_setting_info_help) UIManager.changeUI(SettingHelpUI::class.java, false)
    }

    override fun goBack() = UIManager.changeUI(SettingUI::class.java, false)

    override fun getID(): String = "SETTING_INFO"
}
