/*
 * Process-wide switches chosen by customer type. setConfig maps the package name to a CustomType
 * and derives six switches from it, and Java reads most of them as static fields. uiSleepAwake,
 * uiManualTime and isShowBgRuning keep their initial values, because setConfig does not assign
 * them.
 */
package cn.selnorex.common.device

import cn.selnorex.common.PublicConstant
import cn.selnorex.presenter.device.CustomType

/**
 * 不同客户（由包名决定）的界面开关。本构建包名 com.xlyne.IVE -> "xlyne"
 */
object CustomConfig {
    @JvmField
    var customType: String = CustomType.Selnorex
    @JvmField
    var uiSleepAwake = true
    @JvmField
    var uiHelp = false
    @JvmField
    var uiWallpaper = false
    @JvmField
    var uiNightMode = false
    @JvmField
    var uiNotificationTextLarge = false
    @JvmField
    var uiManualTime = true
    @JvmField
    var isSupportSingleSocial = false
    @JvmField
    var isShowBgRuning = true
    private var showSingleUseName = false

    fun setConfig(packageName: String?) {
        // Only the two known package names get their own type; any other name, or null, falls back
        // to Selnorex.
        customType = when (packageName) {
            PublicConstant.xlynePackageName -> CustomType.XLYNE
            PublicConstant.TechFusionPackageName -> CustomType.TECH_FUSION
            else -> CustomType.Selnorex
        }
        // The five switches below are all set together and are true only when the mapped type
        // equals Allview.
        val isAllview = customType == CustomType.Allview
        uiHelp = isAllview
        uiWallpaper = isAllview
        uiNightMode = isAllview
        uiNotificationTextLarge = isAllview
        isSupportSingleSocial = isAllview
        // 3plus 系列（含 xlyne）只有一个用户名
        showSingleUseName = customType == CustomType.XLYNE || customType == CustomType.THREE_PLUS
    }

    fun getCustomType() = customType

    fun getUiSleepAwake() = uiSleepAwake

    fun isShowSingleUseName() = showSingleUseName

    /**
     * Fixed answers that do not depend on the customer type.
     */
    fun isShowBatteryView() = true

    fun isShowTemperatureToggle() = true
}
