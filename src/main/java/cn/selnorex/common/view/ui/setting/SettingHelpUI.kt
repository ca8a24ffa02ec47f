/*
 * Shows a help screen whose header image fills the screen width at a 1080:504 aspect ratio. init
 * inflates the layout and finds the image view, so initData must run after it to decode and apply
 * the bitmap. Going back returns to SettingUI.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.util.ImageUtil
import com.xlyne.IVE.R

/**
 * description:  Instructions for use
 */
class SettingHelpUI(context: Context) : BaseUI(context) {

    private var iv_setting_about_us: ImageView? = null

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_help, null) as ViewGroup
        iv_setting_about_us = middle?.findViewById<ImageView>(R.id.iv_setting_about_us)
    }

    override fun initData() {
        val widthAndHeightByPixels = AppUtil.getScreenWidthAndHeight(context)
        val screenWidth = widthAndHeightByPixels[0]
        // Integer math sets the height: a 1080 px width gives 504 px, and 720 px gives
        // 720*504/1080 = 336 px, with any remainder truncated.
        val params = LinearLayout.LayoutParams(screenWidth, screenWidth * 504 / 1080)
        val bitmap = ImageUtil.getBitmap(context, R.mipmap.setting_about_us_head, screenWidth, screenWidth * 504 / 1080)
        iv_setting_about_us?.layoutParams = params
        iv_setting_about_us?.setImageBitmap(bitmap)
    }

    override fun goBack() {
        UIManager.changeUI(SettingUI::class.java)
    }

    override fun getID(): String {
        return ID.SETTING_ABOUT_US
    }
}
