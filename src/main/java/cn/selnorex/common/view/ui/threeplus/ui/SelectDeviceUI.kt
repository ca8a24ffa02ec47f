/*
 * Lets the user pick one of three device models. The choice is stored as the device type in
 * pvSpCall, which the login flow later reads. Any pick clears the OTA files and moves on to
 * OpenBlueToothUI.
 */
package cn.selnorex.common.view.ui.threeplus.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.PresenterAppContext
import cn.selnorex.presenter.util.CommonUtil
import com.xlyne.IVE.R

class SelectDeviceUI(context: Context) : BaseUI(context) {

    var l28T: RelativeLayout? = null
    var l38I: RelativeLayout? = null

    var l42A: RelativeLayout? = null
    override fun init() {
        setMiddle(View.inflate(context, R.layout.select_device_ui, null) as ViewGroup)
        l28T = middle?.findViewById<View>(R.id.layout_l28t) as RelativeLayout?
        l38I = middle?.findViewById<View>(R.id.layout_l38i) as RelativeLayout?
        l42A = middle?.findViewById<View>(R.id.layout_l42a) as RelativeLayout?
        setOnClickListener(l28T, l38I, l42A)
    }

    /**
     * Every click clears the OTA files and navigates, even when its id matches none of the three
     * layouts. In that case the stored type stays as it was.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_l28t -> pvSpCall?.setDeviceType(PublicConstant.L28T)
            R.id.layout_l38i -> pvSpCall?.setDeviceType(PublicConstant.L38I)
            R.id.layout_l42a -> pvSpCall?.setDeviceType(PublicConstant.L42A)
            else -> {
            }
        }
        CommonUtil.clearOTAFiles(PresenterAppContext.getContext());
        UIManager.changeUI(OpenBlueToothUI::class.java, false)
    }

    override fun getID(): String {
        return ID.SELECTDEVICE
    }

    /**
     * Back marks the user logged out. It clears the stored account ID only after a third-party
     * login, then returns to Login3PlusUI and removes this screen.
     */
    override fun goBack() {
        pvSpCall.setLogInState(false)
        if (pvSpCall.thirdPartLogin) {
            pvSpCall?.setAccountID("")
        }
        UIManager.changeUI(Login3PlusUI::class.java)
        UIManager.deleteUI(SelectDeviceUI::class.java)
    }

}
