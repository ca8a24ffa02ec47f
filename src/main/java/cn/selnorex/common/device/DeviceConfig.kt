/*
 * Global capability flags for the paired watch model. setConfig sorts the model string into four
 * groups (bands, HR watches, L42-family watches and hybrids) and assigns every flag from that
 * membership, so each call fully replaces the previous model's flags. Java reads the flags as
 * static fields. printfConfig logs some of them.
 */
package cn.selnorex.common.device

import cn.selnorex.presenter.device.DeviceType
import cn.selnorex.presenter.util.LogUtil

/**
 * 不同手表型号支持的功能，setConfig(型号) 后各界面按这些开关显示设置项
 */
object DeviceConfig {
    private const val TAG = "DeviceConfig"
    /**
     * Membership is exact string equality with DeviceType values; a model in none of the four sets
     * gets every boolean flag false, an empty watch-face type and uiAutomaticTime 0.
     */
    private val L28T_TYPES = setOf(DeviceType.L28T_LITE, DeviceType.L28T, DeviceType.L28U, DeviceType.L11)
    private val HR_TYPES = setOf(DeviceType.L38I_HR, DeviceType.L38I_3PLUS, DeviceType.L38I, DeviceType.L38U)
    private val L42_TYPES = setOf(DeviceType.L42A_VIBE, DeviceType.XLYNE_L42A, DeviceType.XLYNE_L42P, DeviceType.L42A,
            DeviceType.L42B, DeviceType.L42C, DeviceType.L53C, DeviceType.X23P, DeviceType.X3056, DeviceType.S23,
            DeviceType.W06S, DeviceType.WBT21_A, DeviceType.WNB11_A)
    private val HYBRID_TYPES = setOf(DeviceType.P01A, DeviceType.P01B, DeviceType.P02A, DeviceType.W007C,
            DeviceType.W007D, DeviceType.W007G, DeviceType.W007H, DeviceType.W007I, DeviceType.W007K)

    @JvmField var deviceType = ""
    @JvmField var dfuName = ""
    @JvmField var isSupportProtocolSet = false
    @JvmField var uiUnit = false
    @JvmField var uiHeartRateSetting = false
    @JvmField var uiGoal = false
    @JvmField var uiNotification = false
    @JvmField var uiInactivityAlert = false
    @JvmField var uiCaloriesType = false
    @JvmField var uiPresetSleep = false
    @JvmField var uiLeftMode = false
    @JvmField var uiPowerOffMode = false
    @JvmField var uiScreenTime = false
    @JvmField var uiTimeFormat = false
    @JvmField var uiDoNotDisturb = false
    @JvmField var uiSnooze = false
    @JvmField var uiPhoneBook = false
    @JvmField var uiSecondTimeZone = false
    @JvmField var uiHandyTime = false
    @JvmField var uiCamera = false
    @JvmField var uiWatchFaceType = ""
    @JvmField var uiAdvancedSetting = false
    @JvmField var uiReset = false
    /** 2 = 配对成功后用相机自动校表 */
    @JvmField var uiAutomaticTime = 0
    @JvmField var uiSecondHand = false
    @JvmField var uiNotificationShock = false
    @JvmField var uiNotDisturbTimeSetting = false
    private var funSleepTime = false

    fun setConfig(type: String?) {
        // A null model is stored and tested as an empty string.
        val t = type ?: ""
        deviceType = t
        dfuName = DeviceType.getOTAPrefixByDeviceType(t)
        val band = t in L28T_TYPES
        val watch = t in HR_TYPES || t in L42_TYPES
        val hybrid = t in HYBRID_TYPES
        val known = band || watch || hybrid
        // L42-family models except the three A variants, e.g. L42B gets true but L42A_VIBE false;
        // uiNotificationShock copies this result.
        isSupportProtocolSet = t in L42_TYPES && t != DeviceType.L42A_VIBE && t != DeviceType.XLYNE_L42A && t != DeviceType.L42A
        uiUnit = known
        uiGoal = known
        uiNotification = known
        uiReset = known
        // Bands and watches share the preset-sleep, time-format and sleep-time settings; hybrids
        // get none of these three.
        uiPresetSleep = band || watch
        uiTimeFormat = band || watch
        funSleepTime = band || watch
        // Heart rate, inactivity, camera and both do-not-disturb settings exist only for HR and
        // L42-family watches.
        uiHeartRateSetting = watch
        uiInactivityAlert = watch
        uiCamera = watch
        uiDoNotDisturb = watch
        uiNotDisturbTimeSetting = watch
        // Advanced settings go to watches and hybrids, but not to bands.
        uiAdvancedSetting = watch || hybrid
        uiCaloriesType = t == DeviceType.XLYNE_L42A
        // Watch-face screens receive the model string itself, or an empty string for bands and
        // hybrids.
        uiWatchFaceType = if (watch) t else ""
        uiHandyTime = hybrid
        uiSecondTimeZone = hybrid
        uiSecondHand = hybrid
        uiSnooze = hybrid
        // Only hybrids get 2; every other model gets 0.
        uiAutomaticTime = if (hybrid) 2 else 0
        uiLeftMode = hybrid
        uiPowerOffMode = hybrid
        uiScreenTime = t in L42_TYPES
        uiPhoneBook = t == DeviceType.WNB11_A
        uiNotificationShock = isSupportProtocolSet
    }

    fun isSupportProtocolSet() = isSupportProtocolSet

    fun getFunSleepTime() = funSleepTime

    /** 二维码配对时判断型号是否为本应用支持的型号 */
    fun isSupportType(type: String?) = type != null && (type in L28T_TYPES || type in HR_TYPES || type in L42_TYPES || type in HYBRID_TYPES)

    fun printfConfig() {
        // Logs ten of the fields; the remaining flags are not printed.
        LogUtil.i(TAG, "deviceType=$deviceType dfuName=$dfuName protocolSet=$isSupportProtocolSet unit=$uiUnit " +
                "heartRate=$uiHeartRateSetting goal=$uiGoal notification=$uiNotification watchFace=$uiWatchFaceType " +
                "advanced=$uiAdvancedSetting automaticTime=$uiAutomaticTime")
    }
}
