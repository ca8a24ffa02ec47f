/*
 * Holds the gender page of the profile, using two radio buttons. In the wizard, the choice is
 * stored in the shared UserInfo and the page advances. In the drawer, only a changed gender is
 * saved to the server. After a successful save, the profile is sent to the watch and the page
 * returns.
 */
package cn.selnorex.common.view.ui.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.sp.SPDefaultCommonValue
import com.xlyne.IVE.R

/**
 * 性别: 0 男, 1 女
 */
class MyProfileGenderUI(context: Context) : MyProfileBaseUI(context) {

    private var rb_profile_male: RadioButton? = null
    private var rb_profile_female: RadioButton? = null

    override fun getID(): String = "SET_PROFILE_GENDER"

    override fun init() {
        middle = View.inflate(context, R.layout.ui_my_profile_gender, null) as ViewGroup
        btn_next = middle?.findViewById(R.id.btn_next)
        rb_profile_male = middle?.findViewById(R.id.rb_profile_male)
        rb_profile_female = middle?.findViewById(R.id.rb_profile_female)
        setOnClickListener(btn_next)
    }

    override fun initData() {
        super.initData()
        // A missing or negative gender falls back to the default.
        val gender = if ((userInfo?.gender ?: -1) < 0) SPDefaultCommonValue.DEFAULT_GENDER else userInfo!!.gender
        rb_profile_female?.isChecked = gender == 1
        // Any value other than 1 shows male.
        rb_profile_male?.isChecked = gender != 1
        btn_next?.setText(if (isDrawerOpen) R.string.s_ok else R.string.s_next)
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_next) return
        val info = userInfo ?: return
        val gender = if (rb_profile_female?.isChecked == true) 1 else 0
        // In drawer mode, an unchanged gender falls through to goNextOrBack, which only returns to
        // the caller.
        if (isDrawerOpen && gender != info.gender) {
            if (!ToolUtil.showNetResult(context)) return
            info.gender = gender
            saveUserInfoToServer(info)
            return
        }
        info.gender = gender
        goNextOrBack(true)
    }

    override fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean) {
        if (requestType == PVServerCallback.RequestType.ACCOUNT_EDIT && isSuccess) {
            // The watch is updated only after the server accepted the change.
            updateUserInfoToWatch()
            goNextOrBack(true)
        }
    }
}
