/*
 * Shows one of two policy texts inside the shared middle area of a BaseUI screen. init inflates
 * the layout and caches both text views; initData then reads an int title resource ID from the
 * bundle, shows the matching view and passes the same ID to TitleManager as the title. Because
 * initData dereferences the bundle with !!, the caller must set it before the screen shows. goBack
 * clears the bundle and returns to RegistUI.
 */
package cn.selnorex.common.view.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.threeplus.ui.RegistUI

import com.xlyne.IVE.R

/**
 * 服务协议 隐私政策
 */
class PolicyUI(context: Context) : BaseUI(context) {

    companion object{
        private val TAG:String="PolicyUI"
        val KEY_TITLE_RES_ID = "titleResId"
    }

    var tv_about_dat : TextView? = null

    var tv_about_nut : TextView? = null

    override fun init() {
        val view = View.inflate(context, R.layout.ui_policy, null)
        setMiddle(view as ViewGroup)

        tv_about_dat = middle?.findViewById(R.id.tv_about_dat)
        tv_about_nut = middle?.findViewById(R.id.tv_about_nut)

    }

    override fun goBack() {
        // After this, re-entering the screen needs a new bundle, since initData requires one.
        bundle=null
        UIManager.changeUI(RegistUI::class.java,false)
    }

    override fun getID(): String {
        return ID.KEY_POLICY
    }

    override fun initData() {
        super.initData()
        Log.e(TAG,"----  "+bundle!!.getInt(KEY_TITLE_RES_ID))
        // If the title ID matches neither string resource, both views keep their earlier
        // visibility, but the title is still set from that ID.
        if (bundle!!.getInt(KEY_TITLE_RES_ID) == R.string.s_title_dat){
            tv_about_dat?.visibility = View.VISIBLE
            tv_about_nut?.visibility = View.GONE
        }else if (bundle!!.getInt(KEY_TITLE_RES_ID) == R.string.s_title_nut){
            tv_about_dat?.visibility = View.GONE
            tv_about_nut?.visibility = View.VISIBLE
        }
        TitleManager.setCustomChildView(bundle!!.getInt(KEY_TITLE_RES_ID), -1, -1)


    }
}
