/*
 * Shows one screen whose only action is the next button: init inflates the layout, styles the
 * title and button and registers the button for clicks, and initData logs the device type and sets
 * the image background. A next click routes through goBack, which picks the following screen by
 * device type.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.presenter.util.LogUtil
import com.xlyne.IVE.R

class SettingAllSetUI(context: Context) : BaseUI(context) {
    companion object {
        val TAG = "SettingAllSetUI"
    }
    /**
     * Set in init and read in initData, so init must run first or a null view is passed on.
     */
    private var iv_setting_all_set: ImageView? = null

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_all_set, null) as ViewGroup
        iv_setting_all_set = middle?.findViewById(R.id.iv_setting_all_set)

        // The non-null cast throws if tv_show_text is missing or is not a TextView.
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context, middle?.findViewById<View>(R.id.tv_show_text) as TextView)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(middle?.findViewById<View>(R.id.btn_next))
        setOnClickListener(middle?.findViewById<View>(R.id.btn_next))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> goBack()
            else -> {

            }
        }
    }

    override fun initData() {
        super.initData()
        LogUtil.i(TAG, "deviceType: ${DiffUIFromDeviceTypeUtil.returnDeviceType()}")
        DiffUIFromCustomTypeUtil.updatePairUIBG(context, iv_setting_all_set, false)
    }

    override fun goBack() {
        // Only an exact, case-sensitive match on "WNB11-A" leads to SettingEmergencyContactUI; any
        // other device type, including null, goes to ActivityUI.
        UIManager.changeUI(if ("WNB11-A" == DiffUIFromDeviceTypeUtil.returnDeviceType()) SettingEmergencyContactUI::class.java else ActivityUI::class.java, false)
    }

    override fun getID(): String {
        return ID.SET_ALL_SET
    }

}
