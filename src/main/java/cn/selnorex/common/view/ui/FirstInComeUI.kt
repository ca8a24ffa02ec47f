/*
 * Welcome screen with sign-in and sign-up buttons. Each button switches to a screen chosen by host
 * type. Back is treated as the double-press exit, since no screen lies behind this one.
 */
package cn.selnorex.common.view.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.selnorex.common.MainActivity
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.threeplus.ui.Login3PlusUI
import cn.selnorex.common.view.ui.threeplus.ui.RegistUI
import com.xlyne.IVE.R

/**
 * 首次进入（未登录）的欢迎界面：登录或注册（MainActivity 宿主里是 LoginUI / RegisterUI）
 */
class FirstInComeUI(context: Context) : BaseUI(context) {

    override fun init() {
        setMiddle(View.inflate(context, R.layout.first_in_come_ui, null) as ViewGroup)
        setOnClickListener(middle?.findViewById(R.id.first_btn_sign_in), middle?.findViewById(R.id.first_btn_sign_up))
    }

    override fun onClick(v: View) {
        when (v.id) {
            // MainActivity hosts LoginUI, and any other host gets Login3PlusUI. Both switches
            // reuse cached instances.
            R.id.first_btn_sign_in -> UIManager.changeUI(if (activity is MainActivity) LoginUI::class.java else Login3PlusUI::class.java, false)
            // 不带 bundle，注册界面返回时回到这里
            R.id.first_btn_sign_up -> UIManager.changeUI(if (activity is MainActivity) RegisterUI::class.java else RegistUI::class.java, false)
        }
    }

    override fun goBack() {
        ViewUtil.showExitApp(activity)
    }

    override fun getID() = ID.FIRSTINCOMEUI
}
