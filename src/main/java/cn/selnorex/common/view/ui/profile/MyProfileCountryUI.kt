/*
 * Holds the country page of the profile, storing a country code. The wheel shows the names from
 * CountryOperator's map. The key list kept in the same map order turns a wheel position into a
 * code. In the wizard, this page submits the whole profile. In the drawer, it saves only a changed
 * country. A successful save moves on through goNextOrBack.
 */
package cn.selnorex.common.view.ui.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.library.country.CountryOperator
import cn.selnorex.presenter.interfaces.PVServerCallback
import com.xlyne.IVE.R

/**
 * 国家 (保存 ISO 代码); 注册向导的最后一页: 提交全部资料到服务器
 */
class MyProfileCountryUI(context: Context) : MyProfileBaseUI(context) {

    private var pwv_profile_country: ProfileWheelView? = null
    /**
     * Built from the same map as the wheel's names, so a wheel position indexes both lists alike.
     */
    private var codes: List<String> = ArrayList()
    private var countryPos = 0

    override fun getID(): String = "SET_PROFILE_COUNTRY"

    override fun init() {
        middle = View.inflate(context, R.layout.ui_my_profile_country, null) as ViewGroup
        btn_next = middle?.findViewById(R.id.btn_next)
        pwv_profile_country = middle?.findViewById(R.id.pwv_profile_country)
        pwv_profile_country?.setOnItemSelectedListener(object : ProfileWheelView.OnItemSelectedListener {
            override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
                countryPos = position
            }
        })
        setOnClickListener(btn_next)
    }

    override fun initData() {
        super.initData()
        val map = CountryOperator.getCountryMap()
        codes = ArrayList(map.keys)
        // The saved country comes first, then the locale, then 0. For example, no country and
        // locale code at index 10 gives 10; if neither is found, the result is 0.
        countryPos = codes.indexOf(userInfo?.country).takeIf { it >= 0 } ?: codes.indexOf(userInfo?.locale).coerceAtLeast(0)
        pwv_profile_country?.setData(ArrayList(map.values), countryPos, true, true, 7)
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_next) return
        val info = userInfo ?: return
        // A position past the end of codes does nothing.
        val code = codes.getOrNull(countryPos) ?: return
        // An unchanged country in drawer mode just returns, without a request.
        if (isDrawerOpen && code == info.country) {
            goNextOrBack(true)
            return
        }
        // In both modes, nothing is changed or sent while showNetResult returns false.
        if (!ToolUtil.showNetResult(context)) return
        info.country = code
        saveUserInfoToServer(info)
    }

    override fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean) {
        // On success, the wizard goes on to the device query and the drawer returns to its caller.
        if (requestType == PVServerCallback.RequestType.ACCOUNT_EDIT && isSuccess) goNextOrBack(true)
    }
}
