/*
 * Holds the name page of the profile: a single name or first and last name, depending on
 * CustomConfig. The page requires the needed fields and caps their combined length. In drawer
 * mode, a changed name is saved to the server. Otherwise, or in the wizard, the page writes into
 * UserInfo and moves on.
 */
package cn.selnorex.common.view.ui.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.presenter.interfaces.PVServerCallback
import com.xlyne.IVE.R

/**
 * 名字 (单名或 名+姓, 看 CustomConfig.isShowSingleUseName)
 */
class MyProfileNameUI(context: Context) : MyProfileBaseUI(context) {

    private var et_profile_first_name: EditText? = null
    private var et_profile_last_name: EditText? = null

    override fun getID(): String = "SET_PROFILE_NAME"

    override fun init() {
        middle = View.inflate(context, R.layout.ui_my_profile_name, null) as ViewGroup
        btn_next = middle?.findViewById(R.id.btn_next)
        et_profile_first_name = middle?.findViewById(R.id.et_profile_first_name)
        et_profile_last_name = middle?.findViewById(R.id.et_profile_last_name)
        et_profile_last_name?.visibility = if (CustomConfig.isShowSingleUseName()) View.GONE else View.VISIBLE
        setOnClickListener(btn_next)
    }

    override fun initData() {
        super.initData()
        et_profile_first_name?.setText(if (CustomConfig.isShowSingleUseName()) userInfo?.name else userInfo?.firstName)
        et_profile_last_name?.setText(userInfo?.lastName)
        btn_next?.setText(if (isDrawerOpen) R.string.s_ok else R.string.s_next)
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_next) return
        val info = userInfo ?: return
        val single = CustomConfig.isShowSingleUseName()
        val first = et_profile_first_name?.text.toString().trim()
        val last = if (single) "" else et_profile_last_name?.text.toString().trim()
        // In single-name mode, only the first field is required; otherwise both are.
        if (first.isEmpty() || !single && last.isEmpty()) {
            ViewUtil.showToast(context, R.string.s_user_name_null)
            return
        }
        // The limit applies to the trimmed parts together: 30 + 21 = 51 is rejected.
        if (first.length + last.length > 50) {
            ViewUtil.showToast(context, R.string.account_username_length_max)
            return
        }
        // The change is measured against the loaded UserInfo, before the new values are written
        // into it.
        val changed = if (single) first != info.name else first != info.firstName || last != info.lastName
        // The network check comes before the fields are written, so a stop here leaves info
        // unchanged.
        if (isDrawerOpen && changed && !ToolUtil.showNetResult(context)) return
        if (single) {
            info.name = first
        } else {
            info.firstName = first
            info.lastName = last
        }
        // An unchanged name in drawer mode skips the request and returns through goNextOrBack.
        if (isDrawerOpen && changed) saveUserInfoToServer(info) else goNextOrBack(true)
    }

    override fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean) {
        if (requestType == PVServerCallback.RequestType.ACCOUNT_EDIT && isSuccess) goNextOrBack(true)
    }
}
