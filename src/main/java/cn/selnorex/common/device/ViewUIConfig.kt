package cn.selnorex.common.device

import com.xlyne.IVE.R

/**
 * 界面资源（图标、背景、颜色）配置，ViewUIConfigUtil 和 DiffUIFromCustomTypeUtil 从这里取资源ID。
 * 以 BitmapFactory 解码的图标（表盘控件、删除/单选图标）必须是位图（mipmap）
 */
object ViewUIConfig {
    @JvmField
    var isAllview = false

    fun isAllview() = isAllview

    // 颜色（R.color）
    var topTextColor = R.color.colorTextCustomDeep
    var floatActionButtonColor = R.color.colorActivityDetailSteps
    var stepTextColorNotWhite = R.color.colorActivityDetailSteps
    var heartRateTextColorNotWhite = R.color.colorActivityDetailHeartRate
    var distanceTextColorNotWhite = R.color.colorActivityDetailDistance
    var caloriesTextColorNotWhite = R.color.colorActivityDetailCalories
    var activeTimeTextColorNotWhite = R.color.colorActivityDetailSportTime
    var sleepTextColorNotWhite = R.color.colorActivityDetailSleep

    // 按钮背景
    var blueButtonBackground = R.drawable.btn_blue_bg
    var settingBlueButtonBackground = R.drawable.btn_blue_bg
    var phoneBookBlueButtonBG = R.drawable.btn_blue_bg
    var settingEmptyButtonBackground = R.drawable.btn_empty_bg

    // 标题栏图标
    var syncIcon = R.drawable.title_sync
    var saveIcon = R.drawable.title_save
    var editIcon = R.drawable.title_edit
    var dateIcon = R.drawable.title_date
    var updateIcon = R.drawable.title_update
    var reverseIcon = R.drawable.title_sync

    // 设置列表图标
    var settingUnpairIcon = R.drawable.draw_layout_device
    var settingUnitsIcon = R.drawable.draw_layout_setting
    var settingSOSIcon = R.drawable.draw_layout_contact_us
    var settingPhoneBookIcon = R.drawable.draw_layout_contact_us
    var settingHeartRateIcon = R.drawable.heart_ico
    var settingNotificationsIcon = R.drawable.draw_layout_reminder
    var settingGoalsIcon = R.drawable.draw_layout_goals
    var settingCameraIcon = R.drawable.draw_layout_share
    var settingWatchFaceIcon = R.drawable.draw_layout_device
    var settingAdvancedSettingsIcon = R.drawable.draw_layout_setting
    var settingResetIcon = R.drawable.draw_layout_setting
    var settingAutoSyncIcon = R.drawable.title_sync
    var settingPasswordIcon = R.drawable.draw_layout_account
    var settingInfoIcon = R.drawable.draw_layout_faq
    var settingHelpIcon = R.drawable.draw_layout_faq
    var settingFeedbackIcon = R.drawable.draw_layout_feedback
    var settingLogoutIcon = R.drawable.draw_layout_account
    var settingAdvancedInactivityIcon = R.drawable.draw_layout_workouts
    var settingAdvancedCaloriesIcon = R.drawable.draw_layout_workouts
    var settingAdvancedPresetSleepIcon = R.drawable.draw_layout_reminder
    var settingAdvancedNotificationTextIcon = R.drawable.draw_layout_reminder
    var settingAdvancedNightModeIcon = R.drawable.draw_layout_setting
    var settingAdvancedWeatherIcon = R.drawable.draw_layout_setting
    var settingAdvancedLeftHandIcon = R.drawable.draw_layout_setting
    var settingAdvancedPowerIcon = R.drawable.draw_layout_setting
    var settingAdvancedWristFlickIcon = R.drawable.draw_layout_setting
    var settingAdvancedDoubleClickIcon = R.drawable.draw_layout_setting
    var settingAdvancedTimeOutIcon = R.drawable.draw_layout_setting
    var settingAdvancedScreenBrightnessIcon = R.drawable.draw_layout_setting
    var settingAdvancedPresetAnswersIcon = R.drawable.draw_layout_setting
    var settingAdvancedTimeFormatIcon = R.drawable.draw_layout_setting
    var settingAdvancedDateFormatIcon = R.drawable.draw_layout_setting
    var settingAdvancedCalibrationIcon = R.drawable.draw_layout_setting
    var settingAdvancedHomeZoneIcon = R.drawable.draw_layout_setting
    var settingAdvancedDisturbIcon = R.drawable.draw_layout_setting
    var settingAdvancedSnoozeIcon = R.drawable.draw_layout_setting
    var settingAdvancedVibrationIcon = R.drawable.draw_layout_setting
    var settingAdvancedVibrateSlideIcon = R.drawable.draw_layout_setting
    var settingAdvancedVibrateClickIcon = R.drawable.draw_layout_setting
    var settingGoalStepIcon = R.drawable.draw_layout_goals
    var settingGoalDistanceIcon = R.drawable.draw_layout_goals
    var settingGoalCaloriesIcon = R.drawable.draw_layout_goals
    var settingGoalActiveTimeIcon = R.drawable.draw_layout_goals
    var settingGoalSleepIcon = R.drawable.draw_layout_goals
    var settingSelectRadioButtonIcon = R.drawable.dot_on
    var showItemDeleteIcon = R.drawable.dot_off

    // 自动校表
    var automaticTimeIncreaseIcon = R.drawable.dot_on
    var automaticTimeReduceIcon = R.drawable.dot_off
    var automaticTimeMinuteBG = R.drawable.btn_empty_bg
    var automaticTimeHourBG = R.drawable.btn_empty_bg
    var automaticTimeCompleteBG = R.drawable.btn_blue_bg

    // 以下图标会被解码成 Bitmap，只能用 mipmap 位图
    var settingDeleteRadioButtonIcon = R.mipmap.setting_handy_time
    var showItemSingleTypeIcon = R.mipmap.setting_handy_time
    var settingWatchFaceShowHeartRate = R.mipmap.hr_good
    var settingWatchFaceShowStep = R.mipmap.setting_watchface_img
    var settingWatchFaceShowCalories = R.mipmap.setting_watchface_img
    var settingWatchFaceShowDistance = R.mipmap.setting_watchface_img
    var settingWatchFaceShowDate = R.mipmap.setting_watchface_img
    var settingWatchFaceShowWeather = R.mipmap.setting_watchface_img
    var settingWatchFaceShowBattery = R.mipmap.setting_watchface_img
    var settingWatchFaceShowActiveTime = R.mipmap.setting_watchface_img
    var settingWatchFaceWidgetHeartRate = R.mipmap.hr_good
    var settingWatchFaceWidgetHeartRateSelect = R.mipmap.hr_perfect
    var settingWatchFaceWidgetStep = R.mipmap.setting_watchface_img
    var settingWatchFaceWidgetStepSelect = R.mipmap.setting_watch_face_merge_bg
    var settingWatchFaceWidgetCalories = R.mipmap.setting_watchface_img
    var settingWatchFaceWidgetCaloriesSelect = R.mipmap.setting_watch_face_merge_bg
    var settingWatchFaceWidgetDistance = R.mipmap.setting_watchface_img
    var settingWatchFaceWidgetDistanceSelect = R.mipmap.setting_watch_face_merge_bg
    var settingWatchFaceWidgetDate = R.mipmap.setting_watchface_img
    var settingWatchFaceWidgetDateSelect = R.mipmap.setting_watch_face_merge_bg
    var settingWatchFaceWidgetDial = R.mipmap.setting_watchface_img
    var settingWatchFaceWidgetDialSelect = R.mipmap.setting_watch_face_merge_bg
    var settingWatchFaceWidgetWeather = R.mipmap.setting_watchface_img
    var settingWatchFaceWidgetWeatherSelect = R.mipmap.setting_watch_face_merge_bg
    var settingWatchFaceWidgetSecondHand = R.mipmap.setting_handy_time
    var settingWatchFaceWidgetSecondHandSelect = R.mipmap.setting_watch_face_merge_bg
    var settingWatchFaceWidgetBattery = R.mipmap.setting_watchface_img
    var settingWatchFaceWidgetBatterySelect = R.mipmap.setting_watch_face_merge_bg
    var settingWatchFaceWidgetActiveTime = R.mipmap.setting_watchface_img
    var settingWatchFaceWidgetActiveTimeSelect = R.mipmap.setting_watch_face_merge_bg
    var settingWatchFaceWidgetHomeTimeZone = R.mipmap.setting_second_timezone
    var settingWatchFaceWidgetHomeTimeZoneSelect = R.mipmap.setting_watch_face_merge_bg

    /**
     * 按客户类型调整颜色（ALLVIEW 为白字，其他客户为深色字），须在 DiffUIFromCustomTypeUtil.setIsAllview() 之后调用
     */
    fun setConfig() {
        topTextColor = if (isAllview) R.color.colorTextSelectWhite else R.color.colorTextCustomDeep
    }
}
