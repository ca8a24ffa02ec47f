/*
 * Holds process-wide mutable app state in a singleton: UI flags, version and update info, login
 * mode, the tracked activities, the drawer, the device name and a cached user profile. getUserInfo
 * builds the cached UserInfo from a PVSPCall. It rebuilds only when the cache is empty, or when
 * the unit, userInfoId or third-party login flag differs; otherwise it returns the same instance.
 * setUserInfo replaces or clears that cache. clearAllActivities finishes whatever activities the
 * list holds.
 */
package cn.selnorex.common

import android.app.Activity
import android.os.Build
import android.text.TextUtils

import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.view.ui.widget.AdvanceDrawerLayout
import cn.selnorex.ota.mode.OTAPathVersion
import cn.selnorex.presenter.device.DiffValueFromCutomType
import cn.selnorex.presenter.implement.PDB
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.sp.SPDefaultCommonValue

import java.util.LinkedList
import java.util.Locale

/**
 *
 * 全局共用变量
 *
 */
object PublicVar {

    private const val TAG = "PPublicVar"

    var showToast: Boolean = true
    var serverVersion: String = ""
    var existNewVersion: Boolean = false
    var otaPathVersion: OTAPathVersion? = null
    /**
     * Renaming the setter for Java callers keeps it from clashing with the JVM signature of the
     * explicit setThirdPartyLogin function below.
     */
    @set:JvmName("thirdPartyLogin")
    var thirdPartyLogin: Boolean = false
    fun setThirdPartyLogin(value: Boolean) { thirdPartyLogin = value }
    var allActivities: LinkedList<Activity> = LinkedList()
    var authority: String? = null
    var drawer: AdvanceDrawerLayout? = null
    /**
     * An unset or empty value falls back to Build.DEVICE, so assigning null or "" restores the
     * platform name.
     */
    var device: String? = null
        get() = if (TextUtils.isEmpty(field)) Build.DEVICE else field
    var locationEditStatus: Boolean = false
    get() {
        return PDB.shortcutLocations.size >= 6
    }
        private set

    /**
     * 获取系统语言。
     *
     * @return 语言
     */
    val language: String
        get() {
            val locale = Locale.getDefault()
            return locale.language
        }

    /**
     * 获取系统地区。
     *
     * @return 地区
     */

    val country: String
        get() {
            val locale = Locale.getDefault()
            return locale.country
        }


    fun clearAllActivities() {
        // Removing from the tail finishes the most recently added activity first, and the list is
        // always empty afterwards.
        while (!allActivities.isEmpty()) {
            val activity = allActivities.removeLast()
            activity?.finish()
        }
    }

    private var userInfo: UserInfo? = null

    fun getUserInfo(pvSpCall: PVSPCall): UserInfo{
        var userChanged = userInfo == null
        userChanged = userChanged or (userInfo?.unit != pvSpCall.unit)
        userChanged = userChanged or (userInfo?.userInfoId != pvSpCall.userInfoId)
        userChanged = userChanged or (userInfo?.isThirdPartyLogin != thirdPartyLogin)

        // Other fields such as name or weight are not compared, so changes to them only appear
        // after setUserInfo(null).
        if(!userChanged) return userInfo!!

        // A non-positive stored height uses DEFAULT_HEIGHT / 10; for weight the division also
        // happens before toFloat.
        val height = if (pvSpCall.height <= 0) (SPDefaultCommonValue.DEFAULT_HEIGHT / 10)
        else pvSpCall.height.toInt()
        val weight = if (pvSpCall.weight <= 0) (SPDefaultCommonValue.DEFAULT_WEIGHT / 10).toFloat()
        else pvSpCall.weight
        val firstName = pvSpCall.firstName
        val lastName = pvSpCall.lastName
        // Only negative gender values fall back to the default; zero is kept.
        val gender =
            if (pvSpCall.gender < 0) SPDefaultCommonValue.DEFAULT_GENDER else pvSpCall.gender
        val country = pvSpCall.country
        val name = pvSpCall.name

        // Null names become empty strings, and a null country is taken from getDiffCountry.
        if (CustomConfig.isShowSingleUseName()) {
            userInfo = UserInfo(
                name ?: "",
                gender,
                pvSpCall.birthdayYear,
                pvSpCall.birthdayMonth,
                pvSpCall.birthdayDay,
                weight,
                height,
                pvSpCall.unit,
                country ?: DiffValueFromCutomType.getDiffCountry(),
                if (thirdPartyLogin) "Regiser" else "unRegiser",
                pvSpCall.userInfoId
            )
        } else {
            userInfo = UserInfo(
                firstName ?: "",
                lastName ?: "",
                gender,
                pvSpCall.birthdayYear,
                pvSpCall.birthdayMonth,
                pvSpCall.birthdayDay,
                weight,
                height,
                pvSpCall.unit,
                country ?: DiffValueFromCutomType.getDiffCountry(),
                if (thirdPartyLogin) "Regiser" else "unRegiser",
                pvSpCall.userInfoId
            )
        }
        // This is set explicitly because the constructor receives only a string label; it keeps
        // the login comparison above matching on the next call.
        userInfo?.isThirdPartyLogin = thirdPartyLogin
        return userInfo!!
    }

    /**
     * Passing null forces a rebuild on the next getUserInfo.
     */
    fun setUserInfo(userInfo: UserInfo?) {
        this.userInfo = userInfo
    }

}
