/*
 * Shows an about screen with a list of items. Tapping the DAT or NUT item replaces the list with
 * that item's text inside the same view, and the about-us entry opens a web page in an external
 * viewer. mCurrentState records which of these is shown, and goBack reads it to decide between two
 * actions: restore the list in place, or leave for the settings screen that matches the stored
 * device type. The view fields stay null until init runs, and the safe calls on them do nothing
 * before then.
 */
package cn.selnorex.common.view.ui.threeplus.ui.settingcomm

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.l28setting.L28TSettingUI
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI

import com.xlyne.IVE.R

class SettingCommAboutUsUI(context: Context) : BaseUI(context) {
    var tv_title_center: TextView? = null
    var iv_title_left: ImageView? = null
    var tv_about_us: TextView? = null
    var layout_about_items: LinearLayout? = null
    var layout_dat: RelativeLayout? = null
    var layout_nut: RelativeLayout? = null
    var tv_about_dat: TextView? = null
    var tv_about_nut: TextView? = null
    /**
     * -1 means the item list is shown, 0 means the DAT text is shown, and 1 means the NUT text is
     * shown.
     */
    var mCurrentState: Int = -1

    override fun init() {
        val view = View.inflate(context, R.layout.setting_comm_about_us_ui, null)
        middle = view as ViewGroup
        tv_title_center = middle?.findViewById<TextView>(R.id.tv_title_center)
        iv_title_left = middle?.findViewById<ImageView>(R.id.iv_title_left)
        tv_title_center?.setText(R.string.s_about_us)
        tv_about_us = middle?.findViewById<TextView>(R.id.about_us)
        layout_about_items = middle?.findViewById<LinearLayout>(R.id.layout_about_items)
        layout_dat = middle?.findViewById<RelativeLayout>(R.id.layout_dat)
        layout_nut = middle?.findViewById<RelativeLayout>(R.id.layout_nut)
        tv_about_dat = middle?.findViewById<TextView>(R.id.tv_about_dat)
        tv_about_nut = middle?.findViewById<TextView>(R.id.tv_about_nut)
        // Registers the four views whose ids onClick dispatches on.
        setOnClickListener(tv_about_us, layout_dat, layout_nut, iv_title_left)
    }

    override fun getID(): String {
        return ID.SETTINGCOMMABOUTUSUI
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_left -> {
                goBack()
            }
            R.id.about_us -> {
                // Opening the web page keeps the list state, so a later back leaves this screen
                // instead of restoring anything.
                mCurrentState = -1
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.brand.example"))
                context.startActivity(intent)
            }
            R.id.layout_dat -> {
                // 0: showing the DAT page
                mCurrentState = 0
                tv_title_center?.setText(R.string.s_title_dat)
                // Hiding the list and showing only one text view leaves exactly one sub-page
                // visible; goBack undoes these three changes.
                layout_about_items?.setVisibility(View.GONE)
                tv_about_dat?.setVisibility(View.VISIBLE)
                tv_about_nut?.setVisibility(View.GONE)
            }
            R.id.layout_nut -> {
                // 1: showing the NUT page
                mCurrentState = 1
                tv_title_center?.setText(R.string.s_title_nut)
                layout_about_items?.setVisibility(View.GONE)
                tv_about_dat?.setVisibility(View.GONE)
                tv_about_nut?.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun goBack() {
        // A sub-page is open, so it is closed in place and the state is reset to -1; the next back
        // then leaves the screen.
        if (mCurrentState == 0 || mCurrentState == 1) {
            tv_title_center?.setText(R.string.s_about_us)
            layout_about_items?.setVisibility(View.VISIBLE)
            tv_about_dat?.setVisibility(View.GONE)
            tv_about_nut?.setVisibility(View.GONE)
            mCurrentState = -1
        } else {
            // A device type that matches no branch, including null when pvSpCall is null, leaves
            // the current screen as it is.
            when (pvSpCall?.getDeviceType()) {
                PublicConstant.L28T -> {
                    UIManager.changeUI(L28TSettingUI::class.java, false)
                }
                PublicConstant.L38I -> {
                    UIManager.changeUI(L38And42SettingUI::class.java, false)
                }
                // The literal string is accepted as a second name for the same device type.
                PublicConstant.L42A,"Xlyne_L42A" -> {
                    UIManager.changeUI(L38And42SettingUI::class.java, false)
                }
            }
        }
    }
}
