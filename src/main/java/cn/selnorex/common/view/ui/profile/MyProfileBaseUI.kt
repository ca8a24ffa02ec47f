/*
 * Serves as the shared base for the profile pages, in one of two modes chosen by isDrawerOpen. In
 * wizard mode, one UserInfo travels between pages in the bundle, and goNextOrBack walks STEPS.
 * After the last page, it asks the server for the paired device and then starts pairing. In drawer
 * mode, the page loads the stored profile and saves a changed field with saveUserInfoToServer.
 * Every navigation then returns to the page that opened it. Server replies land in onServerSuccess
 * and onServerFail, which pass the result to each subclass's goServerResult.
 */
package cn.selnorex.common.view.ui.profile

import android.content.Context
import android.os.Bundle
import android.widget.Button
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.RegisterUI
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.widget.ProfileLinearLayout
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse
import com.xlyne.IVE.R
import java.util.Calendar

/**
 * 个人资料界面的父类, 两种模式:
 * 1. 注册向导 (RegisterUI 注册成功后 SP_FIRST_REGISTER 为 false): 名字→性别→生日→身高→体重→国家, 值存在 bundle 的 USER_INFO 里, 最后一页提交服务器
 * 2. 侧滑菜单 (isDrawerOpen): 单项修改, OK 提交服务器 (ACCOUNT_EDIT), 成功后同步到手表并返回打开它的界面
 */
abstract class MyProfileBaseUI(context: Context) : BaseUI(context) {

    var btn_next: Button? = null
    lateinit var pll_profile_top_icon: ProfileLinearLayout
    var showProfileType = -1
    var userInfo: UserInfo? = null

    val isDrawerOpen: Boolean
        /**
         * Only a stored false selects wizard mode; any other returned value counts as drawer mode.
         */
        @JvmName("drawerOpen") get() = pvSpCall.getSPValue(PublicConstant.SP_FIRST_REGISTER, 4) != false

    /**
     * The property's JVM getter is renamed to drawerOpen, so this function can keep the name
     * isDrawerOpen() without a clash.
     */
    fun isDrawerOpen() = isDrawerOpen

    override fun initData() {
        if (isDrawerOpen) {
            // The page that opened the profile becomes the return target. Moving between profile
            // pages keeps the first target, because returnUI is shared in the companion.
            val last = UIManager.getUiCache()[UIManager.lastUI ?: ""]
            if (last != null && last !is MyProfileBaseUI) returnUI = last.javaClass
            userInfo = PublicVar.getUserInfo(pvSpCall)
        } else {
            // The bundle's object comes first, then the current field, and only then a blank
            // UserInfo.
            userInfo = bundle?.getSerializable(PublicConstant.USER_INFO) as? UserInfo ?: userInfo ?: UserInfo()
            // selectPos never decreases: a stored 3 with showProfileType 1 stays 3.
            userInfo!!.selectPos = Math.max(userInfo!!.selectPos, showProfileType)
        }
        // Writing the same object back means the next page, reached through this bundle, edits the
        // same UserInfo.
        bundle = (bundle ?: Bundle()).apply { putSerializable(PublicConstant.USER_INFO, userInfo) }
    }

    /** 生日、身高、体重各步的滚轮: 选中项用该步骤的颜色 */
    fun resetProfileWheelColor(type: Int, vararg wheels: ProfileWheelView?) {
        // type indexes PROFILE_WHEEL_COLORS, so only 0 to 2 are valid; any other value throws.
        val color = DiffUIFromCustomTypeUtil.returnColor(context, PROFILE_WHEEL_COLORS[type])
        for (wheel in wheels) wheel?.setSelectedTextColor(color)
    }

    open fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean) {}

    /** 资料已在 PSP 里 (PServer.accountEdit 保存), 发给手表 */
    fun updateUserInfoToWatch() {
        // Sends nothing when there is no Bluetooth callback.
        AppUtil.updateUserInfoToWatch(pvBluetoothCall, pvBluetoothCallback ?: return, pvSpCall)
    }

    fun saveUserInfoToServer(userInfo: UserInfo) {
        DialogUtil.showLoadingDialog(context, true)
        // The two-part name is joined with a space and trimmed, so "Ann" and "" give "Ann".
        val name = if (CustomConfig.isShowSingleUseName()) userInfo.name else "${userInfo.firstName} ${userInfo.lastName}".trim()
        val birthday = Calendar.getInstance().apply {
            // clear() zeroes the time fields, so the millis mark local midnight. UserInfo months
            // are 1-based: birthdayMonth 3 becomes Calendar month 2, which is March.
            clear()
            set(userInfo.birthdayYear, userInfo.birthdayMonth - 1, userInfo.birthdayDay)
        }.timeInMillis
        // The same unit value goes with both height and weight.
        pvServerCall.accountEdit(name, userInfo.gender, userInfo.height.toDouble(), userInfo.unit, userInfo.weight.toDouble(),
                userInfo.unit, birthday, pvServerCallback)
    }

    fun goNextOrBack(isNext: Boolean) {
        AppUtil.closeInputMethod(context, middle)
        if (isDrawerOpen) {
            // In drawer mode, forward and back both leave to returnUI, or to ActivityUI when none
            // was recorded.
            UIManager.changeUI(returnUI ?: ActivityUI::class.java, false)
            return
        }
        // For example, from MyProfileGenderUI (index 1), next gives 2, the birthday page. Back
        // from MyProfileNameUI gives -1, which goes to RegisterUI. Forward from MyProfileCountryUI
        // gives 6, which starts the device query.
        val next = STEPS.indexOf(javaClass) + if (isNext) 1 else -1
        when {
            next < 0 -> UIManager.changeUI(RegisterUI::class.java, bundle, false)
            next < STEPS.size -> UIManager.changeUI(STEPS[next], bundle, false)
            else -> {
                // 向导结束: 查询帐号绑定的手表, 再进入配对或主页
                DialogUtil.showLoadingDialog(context, true)
                pvServerCall.getPairDevice(pvSpCall.deviceType, pvServerCallback)
            }
        }
    }

    override fun goBack() {
        goNextOrBack(false)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, response: BaseResponse?) {
        DialogUtil.closeDialog()
        when (requestType) {
            PVServerCallback.RequestType.ACCOUNT_EDIT -> {
                userInfo?.let {
                    // After a successful edit, the name parts and country are copied into the
                    // preferences.
                    pvSpCall.firstName = it.firstName
                    pvSpCall.lastName = it.lastName
                    pvSpCall.country = it.country
                }
                PublicVar.setUserInfo(null)
            }
            PVServerCallback.RequestType.GET_PAIR_DEVICE -> {
                // Marks the wizard as finished, so isDrawerOpen is true from now on. The return
                // skips goServerResult, because pairing takes over.
                pvSpCall.setSPValue(PublicConstant.SP_FIRST_REGISTER, true)
                PublicVar.setUserInfo(null)
                ToolUtil.pairDevice(context, pvSpCall)
                return
            }
            else -> {}
        }
        goServerResult(requestType, true)
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        // Generic failure handling happens in the parent first; the subclass then gets isSuccess
        // false.
        super.onServerFail(requestType, errorCode)
        if (requestType == PVServerCallback.RequestType.ACCOUNT_EDIT) {
            PublicVar.setUserInfo(null)
            // The drawer's pages wrote the picks into userInfo before the save: it is read again
            // from the stored profile, which the failed save left as it was.
            if (isDrawerOpen) userInfo = PublicVar.getUserInfo(pvSpCall)
        }
        goServerResult(requestType, false)
    }

    companion object {
        /** 注册向导的顺序 */
        val STEPS: List<Class<out MyProfileBaseUI>> = listOf(MyProfileNameUI::class.java, MyProfileGenderUI::class.java,
                MyProfileBirthdayUI::class.java, MyProfileHeightUI::class.java, MyProfileWeightUI::class.java, MyProfileCountryUI::class.java)

        /** TYPE_MY_PROFILE_BIRTHDAY, _HEIGHT, _WEIGHT 的滚轮颜色 */
        private val PROFILE_WHEEL_COLORS = intArrayOf(R.color.colorActivityDetailSleep, R.color.colorActivityDetailDistance,
                R.color.colorActivityDetailCalories)

        /** 侧滑菜单模式下返回的界面 */
        private var returnUI: Class<*>? = null
    }
}
