/*
 * Builds the rows and images shown on the device-settings screens from flags and resource ids read
 * at call time from ViewUIConfig, DeviceConfig and CustomConfig. A caller first makes the sync row
 * with updateSyncShowItem, then passes it to updateSettingDeviceList, which empties and refills
 * the caller's list in place, so the same list object can be handed back on every refresh. The
 * advanced-setting builders each return one ShowItem that carries the caller's toggle value
 * unchanged. The widget helpers decode a selected or unselected bitmap into an ImageView. The
 * remaining getters hand back ViewUIConfig values as they are stored.
 */
package cn.selnorex.common.device

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.widget.ImageView

import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.library.timezone.TimeZoneOperator
import cn.selnorex.presenter.device.DiffValueFromCutomType
import cn.selnorex.presenter.util.LogUtil

import com.xlyne.IVE.R

import java.util.ArrayList

 object ViewUIConfigUtil {


     /**
      * Log tag taken from the class's simple name and passed to every LogUtil call here.
      */
     private var TAG = ViewUIConfigUtil::class.java.simpleName

     /**
      * Returns the same list object it was given, or a new ArrayList when given null, filled with
      * exactly 13 rows in a fixed order: the sync row, bind or connect, units or SOS, phone book,
      * heart rate, second time zone, auto calibration, notifications, goals, camera, watch face,
      * advanced settings and reset. No row is ever dropped; the config flags only go into each
      * row's boolean argument, so row positions stay the same whatever the flags are.
      */
     fun updateSettingDeviceList(deviceList: MutableList<ShowItem>?, syncShowItem: ShowItem,  isShowAll: Boolean): MutableList<ShowItem> {
         var deviceList = deviceList
         if (deviceList == null) {
             deviceList = ArrayList()
         }
         // Emptying first means repeated refreshes replace the rows instead of appending a second
         // set after the first.
         if (deviceList.size > 0) {
             deviceList.clear()
         }
         LogUtil.i(TAG, "isShowAll: $isShowAll")

         deviceList.add(syncShowItem)
         // The label follows the current bind state: s_unpair when ToolUtil.checkWatchBindState()
         // is true, s_connect when it is false.
         deviceList.add(ShowItem(ViewUIConfig.settingUnpairIcon, if (ToolUtil.checkWatchBindState()) R.string.s_unpair else R.string.s_connect, -1))
         // With isShowAll true this row is Units, and its flag is DeviceConfig.uiUnit. With
         // isShowAll false it becomes SOS with the flag forced to true. Every row below ANDs its
         // flag with isShowAll, so for isShowAll=false the SOS row's flag is true and all the
         // later flags are false.
         deviceList.add(ShowItem(if (isShowAll) ViewUIConfig.settingUnitsIcon else ViewUIConfig.settingSOSIcon, if (isShowAll) R.string.s_units else R.string.s_sos, -1, !(isShowAll) || DeviceConfig.uiUnit))

         //增加电话簿
         deviceList.add(ShowItem(ViewUIConfig.settingPhoneBookIcon, R.string.s_phone_book, -1, isShowAll && DeviceConfig.uiPhoneBook))

         // The row is built on every call. Its flag is true only when the full view is shown and
         // DeviceConfig enables heart-rate settings.
         deviceList.add(ShowItem(ViewUIConfig.settingHeartRateIcon, R.string.s_heart_rate, -1, isShowAll && DeviceConfig.uiHeartRateSetting))
         //增加第二时区
         deviceList.add(ShowItem(R.mipmap.setting_second_timezone, R.string.s_second_time_zone, -1, isShowAll && DeviceConfig.uiSecondTimeZone))
         //增加自动校表
         deviceList.add(ShowItem(R.mipmap.setting_handy_time, R.string.s_auto_calbration, -1, isShowAll && DeviceConfig.uiHandyTime))

         deviceList.add(ShowItem(ViewUIConfig.settingNotificationsIcon, R.string.s_notifications, -1, isShowAll && DeviceConfig.uiNotification))
         deviceList.add(ShowItem(ViewUIConfig.settingGoalsIcon, R.string.s_goals, -1, isShowAll && DeviceConfig.uiGoal))
         deviceList.add(ShowItem(ViewUIConfig.settingCameraIcon, R.string.s_setting_camera, -1, isShowAll && DeviceConfig.uiCamera))
         // TextUtils.isEmpty is true for both null and "", so the watch-face flag needs a
         // non-empty uiWatchFaceType as well as isShowAll.
         deviceList.add(ShowItem(ViewUIConfig.settingWatchFaceIcon, R.string.s_watch_face, -1, isShowAll && !TextUtils.isEmpty(DeviceConfig.uiWatchFaceType)))
         deviceList.add(ShowItem(ViewUIConfig.settingAdvancedSettingsIcon, R.string.s_advanced_settings, -1, isShowAll && DeviceConfig.uiAdvancedSetting))
         deviceList.add(ShowItem(ViewUIConfig.settingResetIcon, R.string.s_reset, -1, isShowAll && DeviceConfig.uiReset))
         return deviceList
     }

     /**
      * The third value depends on both inputs. With isShowAll true the label is s_auto_sync and
      * the value is 0 when currentAutoSync is true or 1 when it is false. With isShowAll false the
      * label is s_data_sync and the value is -1, the same value the other list rows pass.
      */
     fun updateSyncShowItem(isShowAll:Boolean,currentAutoSync:Boolean):ShowItem{
         return ShowItem(ViewUIConfig.settingAutoSyncIcon, if (isShowAll) R.string.s_auto_sync else R.string.s_data_sync, if (isShowAll) {
             if (currentAutoSync) 0 else 1
         } else {
             -1
         })
    }

     /**
      * Uses the same reuse-or-create and clear steps as the device list, then adds five rows:
      * change password, info, help, feedback and log out. Help is the only row whose visibility is
      * set from config.
      */
     fun updateSettingSystemList(systemList: MutableList<ShowItem>?): MutableList<ShowItem> {
         var systemList = systemList
         if (systemList == null) {
             systemList = ArrayList()
         }
         if (systemList.size > 0) {
             systemList.clear()
         }
         systemList.add(ShowItem(ViewUIConfig.settingPasswordIcon, R.string.s_change_password, -1))
         systemList.add(ShowItem(ViewUIConfig.settingInfoIcon, R.string.s_info, -1))
         // apply sets showView from CustomConfig.uiHelp on the new item before it is added, so the
         // row enters the list already carrying that value.
         systemList.add(ShowItem(ViewUIConfig.settingHelpIcon, R.string.s_help, -1).apply {
             showView = CustomConfig.uiHelp
         })
         systemList.add(ShowItem(ViewUIConfig.settingFeedbackIcon, R.string.s_feedback, -1))
         systemList.add(ShowItem(ViewUIConfig.settingLogoutIcon, R.string.s_log_out, -1))
         return systemList
    }

     /**
      * Each updateSettingAdvance builder pairs one icon with one label and passes toggle through
      * unchanged. Nothing here checks its range, so the meaning of the number is left to the
      * caller and the adapter.
      */
     fun updateSettingAdvanceInactivityAlert(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedInactivityIcon, R.string.s_inactivity_alert, toggle)
     }

     fun updateSettingAdvanceCaloriesType(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedCaloriesIcon, R.string.s_calories_type, toggle)
     }

     fun updateSettingAdvancePresetSleep(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedPresetSleepIcon, R.string.s_preset_sleep, toggle)
     }

     fun updateSettingAdvanceNotificationText(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedNotificationTextIcon, R.string.s_notifications_text_size, toggle)
     }

     fun updateSettingAdvanceNightMode(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedNightModeIcon, R.string.s_night_mode, toggle)
     }

     fun updateSettingAdvanceWeather(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedWeatherIcon, R.string.s_weather, toggle)
     }

     fun updateSettingAdvanceLeftHand(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedLeftHandIcon, R.string.s_left_handy_mode, toggle)
     }

     fun updateSettingAdvancePower(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedPowerIcon, R.string.s_power_off_mode, toggle)
     }

     fun updateSettingAdvanceWristFlick(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedWristFlickIcon, R.string.s_raise_wake, toggle)
     }

     fun updateSettingAdvanceDoubleClick(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedDoubleClickIcon, R.string.s_double_click2back, toggle)
     }

     fun updateSettingAdvanceTimeOut(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedTimeOutIcon, R.string.s_screen_time_out, toggle)
     }

     fun updateSettingAdvanceScreenBrightness(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedScreenBrightnessIcon, R.string.s_brightness, toggle)
     }

     fun updateSettingAdvancePresetAnswers(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedPresetAnswersIcon, R.string.s_preset_answers, toggle)
     }

     fun updateSettingAdvanceTimeFormat(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedTimeFormatIcon, R.string.s_time_format, toggle)
     }

     fun updateSettingAdvanceDateFormat(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedDateFormatIcon, R.string.s_date_format, toggle)
     }

     fun updateSettingAdvanceCalibration(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedCalibrationIcon, R.string.s_calibration, toggle)
     }

     /**
      * Unlike the other advanced rows, this uses the four-argument form and places the resolved
      * "city,country" text between the label and the toggle.
      */
     fun updateSettingAdvanceHomeZone(context: Context, countryId: Int, toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedHomeZoneIcon, R.string.s_home_timezone, returnCountryTimeZoneName(context, countryId), toggle)
     }

     /**
      * A new TimeZoneOperator is made on every call. The id is first passed through
      * returnCountryTimeZoneId, and the result is city and country joined by a comma with no
      * space, e.g. city "A" and country "B" give "A,B".
      */
     private fun returnCountryTimeZoneName(context: Context, countryId: Int): String {
         val cityWithId = TimeZoneOperator(context).getCityWithId(returnCountryTimeZoneId(countryId))
         return "${cityWithId?.city},${cityWithId.country}"
     }


     /**
      * Any countryId of 0 or below is swapped for the default from
      * DiffValueFromCutomType.diffCityCountryHomeZone(). A positive id is returned unchanged, so 0
      * and -3 both give the default while 12 gives 12. The incoming value is logged before the
      * choice is made.
      */
     fun returnCountryTimeZoneId(countryId: Int):Int{
         LogUtil.i(TAG,"countryId:$countryId")
         return if(countryId<=0) DiffValueFromCutomType.diffCityCountryHomeZone() else countryId
    }

     fun updateSettingAdvanceDisturb(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedDisturbIcon, R.string.s_do_not_disturb, toggle)
     }

     fun updateSettingAdvanceSnooze(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedSnoozeIcon, R.string.s_snooze, toggle)
     }

     fun updateSettingAdvanceVibration(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedVibrationIcon, R.string.s_vibration, toggle)
     }

     fun updateSettingAdvanceVibrateSlide(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedVibrateSlideIcon, R.string.s_vibrate_slide, toggle)
     }

     fun updateSettingAdvanceVibrateClick(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingAdvancedVibrateClickIcon, R.string.s_vibrate_click, toggle)
     }

     /**
      * Uses the same settingSOSIcon as the SOS variant of the device list, with the caller's
      * toggle instead of -1.
      */
     fun updateSettingAdvanceSos(toggle: Int): ShowItem {
         return ShowItem(ViewUIConfig.settingSOSIcon, R.string.s_sos, toggle)
     }


     /**
      * flag true picks the Select image and false the plain one. When imageView is null the safe
      * call skips the whole call, so no bitmap is decoded. Every updateSettingWatchFaceWidget
      * method below follows this pattern with its own image pair.
      */
     fun updateSettingWatchFaceWidgetHeartRate(context: Context, imageView: ImageView?, flag: Boolean) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, if (flag) ViewUIConfig.settingWatchFaceWidgetHeartRateSelect else ViewUIConfig.settingWatchFaceWidgetHeartRate))
     }

     /**
      * Decodes a new Bitmap from the resource on every call and keeps no cache, so each widget
      * refresh decodes its image again.
      */
     private fun returnBaseResIdBitmap(context: Context, resId: Int): Bitmap {
         val bmp = BitmapFactory.decodeResource(context.resources, resId)
         return bmp
     }

     fun updateSettingWatchFaceWidgetStep(context: Context, imageView: ImageView?, flag: Boolean) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, if (flag) ViewUIConfig.settingWatchFaceWidgetStepSelect else ViewUIConfig.settingWatchFaceWidgetStep))
     }

     fun updateSettingWatchFaceWidgetCalories(context: Context, imageView: ImageView?, flag: Boolean) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, if (flag) ViewUIConfig.settingWatchFaceWidgetCaloriesSelect else ViewUIConfig.settingWatchFaceWidgetCalories))
     }

     fun updateSettingWatchFaceWidgetDistance(context: Context, imageView: ImageView?, flag: Boolean) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, if (flag) ViewUIConfig.settingWatchFaceWidgetDistanceSelect else ViewUIConfig.settingWatchFaceWidgetDistance))
     }

     fun updateSettingWatchFaceWidgetDate(context: Context, imageView: ImageView?, flag: Boolean) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, if (flag) ViewUIConfig.settingWatchFaceWidgetDateSelect else ViewUIConfig.settingWatchFaceWidgetDate))
     }

     fun updateSettingWatchFaceWidgetDial(context: Context, imageView: ImageView?, flag: Boolean) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, if (flag) ViewUIConfig.settingWatchFaceWidgetDialSelect else ViewUIConfig.settingWatchFaceWidgetDial))
     }

     fun updateSettingWatchFaceWidgetWeather(context: Context, imageView: ImageView?, flag: Boolean) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, if (flag) ViewUIConfig.settingWatchFaceWidgetWeatherSelect else ViewUIConfig.settingWatchFaceWidgetWeather))
     }

     fun updateSettingWatchFaceWidgetSecondHand(context: Context, imageView: ImageView?, flag: Boolean) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, if (flag) ViewUIConfig.settingWatchFaceWidgetSecondHandSelect else ViewUIConfig.settingWatchFaceWidgetSecondHand))
     }

     fun updateSettingWatchFaceWidgetBattery(context: Context, imageView: ImageView?, flag: Boolean) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, if (flag) ViewUIConfig.settingWatchFaceWidgetBatterySelect else ViewUIConfig.settingWatchFaceWidgetBattery))
     }

     fun updateSettingWatchFaceWidgetActiveTime(context: Context, imageView: ImageView?, flag: Boolean) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, if (flag) ViewUIConfig.settingWatchFaceWidgetActiveTimeSelect else ViewUIConfig.settingWatchFaceWidgetActiveTime))
     }

     fun updateSettingWatchFaceWidgetHomeZoneTime(context: Context, imageView: ImageView?, flag: Boolean) {
         // The Select and plain ids here are the HomeTimeZone pair, read from ViewUIConfig.
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, if (flag) ViewUIConfig.settingWatchFaceWidgetHomeTimeZoneSelect else ViewUIConfig.settingWatchFaceWidgetHomeTimeZone))
     }

     /**
      * These getters return the resource id itself and decode nothing, unlike the update helpers,
      * so the caller chooses how to load the image.
      */
     fun returnSettingWatchFaceHeartRateImage(): Int {
         return ViewUIConfig.settingWatchFaceShowHeartRate
     }

     fun returnSettingWatchFaceStepImage(): Int {
         return ViewUIConfig.settingWatchFaceShowStep
     }

     fun returnSettingWatchFaceCaloriesImage(): Int {
         return ViewUIConfig.settingWatchFaceShowCalories
     }

     fun returnSettingWatchFaceDistanceImage(): Int {
         return ViewUIConfig.settingWatchFaceShowDistance
     }

     fun returnSettingWatchFaceDateImage(): Int {
         return ViewUIConfig.settingWatchFaceShowDate
     }

     fun returnSettingWatchFaceWeatherImage(): Int {
         return ViewUIConfig.settingWatchFaceShowWeather
     }

     fun returnSettingWatchFaceBatteryImage(): Int {
         return ViewUIConfig.settingWatchFaceShowBattery
     }

     fun returnSettingWatchFaceActiveTimeImage(): Int {
         return ViewUIConfig.settingWatchFaceShowActiveTime
     }

     fun returnSelectRadioBG(): Int {
         return ViewUIConfig.settingSelectRadioButtonIcon
     }

     /**
      * Gets its id through returnDeleteRadioBG, so the decoded image and the id given to other
      * callers always match.
      */
     fun updateDeleteRadioBG(context: Context, imageView: ImageView?) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, returnDeleteRadioBG()))
     }

     fun returnDeleteRadioBG(): Int {
         return ViewUIConfig.settingDeleteRadioButtonIcon
     }

     /**
      * Always decodes the same single-type icon and has no selected variant.
      */
     fun updateShowItemSingleType(context: Context, imageView: ImageView?) {
         imageView?.setImageBitmap(returnBaseResIdBitmap(context, ViewUIConfig.showItemSingleTypeIcon))
     }

     fun returnShowItemDeleteIcon(): Int {
         return ViewUIConfig.showItemDeleteIcon
     }

     /**
      * Returns the stored ViewUIConfig value unchanged, as do all the icon and background getters
      * below.
      */
     fun returnFloatActionButtonColor(): Int {
         return ViewUIConfig.floatActionButtonColor
     }

     fun returnSyncIcon(): Int {
         return ViewUIConfig.syncIcon
     }


     fun returnSaveIcon(): Int {
         return ViewUIConfig.saveIcon
     }

     fun returnEditIcon(): Int {
         return ViewUIConfig.editIcon
     }

     fun returnDateIcon(): Int {
         return ViewUIConfig.dateIcon
     }

     fun returnCameraReverseIcon(): Int {
         return ViewUIConfig.reverseIcon
     }

     fun returnUpdateIcon(): Int {
         return ViewUIConfig.updateIcon
     }

     fun returnBlueButtonBG(): Int {
         return ViewUIConfig.blueButtonBackground
     }

     fun returnSettingTypeBlueButtonBG(): Int {
         return ViewUIConfig.settingBlueButtonBackground
     }

     fun returnPhoneBookBlueButtonBG(): Int {
         return ViewUIConfig.phoneBookBlueButtonBG
     }

     fun returnSettingTypeEmptyButtonBG(): Int {
         return ViewUIConfig.settingEmptyButtonBackground
     }

     /**
      * Each of these six color getters returns the matching NotWhite value from ViewUIConfig, and
      * both activity-detail arrays are built from them.
      */
     fun returnStepColor(): Int {
         return ViewUIConfig.stepTextColorNotWhite
     }

     fun returnHeartRateColor(): Int {
         return ViewUIConfig.heartRateTextColorNotWhite
     }

     fun returnDistanceColor(): Int {
         return ViewUIConfig.distanceTextColorNotWhite
     }

     fun returnCaloriesColor(): Int {
         return ViewUIConfig.caloriesTextColorNotWhite
     }

     fun returnActiveTimeColor(): Int {
         return ViewUIConfig.activeTimeTextColorNotWhite
     }

     fun returnSleepColor(): Int {
         return ViewUIConfig.sleepTextColorNotWhite
     }

     /**
      * The order is fixed: steps, heart rate, distance, calories, active time, sleep. Callers can
      * index by position, e.g. index 3 is calories.
      */
     fun returnActivityDetailAllColors(): IntArray {
         return intArrayOf(returnStepColor(),
                 returnHeartRateColor(),
                 returnDistanceColor(),
                 returnCaloriesColor(),
                 returnActiveTimeColor(),
                 returnSleepColor())
     }

     /**
      * When ViewUIConfig.isAllview is true this returns the same six values as
      * returnActivityDetailAllColors. Otherwise it returns the R.color ids. Both branches keep the
      * same order, so index 4 is active time in one and sport time in the other.
      */
     fun returnActivityDetailAllDiffColors(): IntArray {
         return if (ViewUIConfig.isAllview) {
             intArrayOf(returnStepColor(),
                     returnHeartRateColor(),
                     returnDistanceColor(),
                     returnCaloriesColor(),
                     returnActiveTimeColor(),
                     returnSleepColor())
         } else {
             // These are R.color resource ids, not resolved color values, while the other branch
             // returns the ViewUIConfig values as stored.
             intArrayOf(R.color.colorActivityDetailSteps,
                     R.color.colorActivityDetailHeartRate,
                     R.color.colorActivityDetailDistance,
                     R.color.colorActivityDetailCalories,
                     R.color.colorActivityDetailSportTime,
                     R.color.colorActivityDetailSleep)
         }


     }

     /**
      * The goal icon getters each map one goal type to its ViewUIConfig icon id: step, distance,
      * calories, active time and sleep.
      */
     fun returnSettingGoalStepIcon(): Int {
         return ViewUIConfig.settingGoalStepIcon
     }

     fun returnSettingGoalDistanceIcon(): Int {
         return ViewUIConfig.settingGoalDistanceIcon
     }

     fun returnSettingGoalCaloriesIcon(): Int {
         return ViewUIConfig.settingGoalCaloriesIcon
     }

     fun returnSettingGoalActiveTimeIcon(): Int {
         return ViewUIConfig.settingGoalActiveTimeIcon
     }

     fun returnSettingGoalSleepIcon(): Int {
         return ViewUIConfig.settingGoalSleepIcon
     }

     /**
      * The increase and reduce icons belong to the automatic time controls, and the three BG
      * getters below belong to the same controls.
      */
     fun returnSettingAutomaticIncreaseIcon(): Int {
         return ViewUIConfig.automaticTimeIncreaseIcon
     }

     fun returnSettingAutomaticReduceIcon(): Int {
         return ViewUIConfig.automaticTimeReduceIcon
     }

     fun returnSettingAutomaticMinuteBG(): Int {
         return ViewUIConfig.automaticTimeMinuteBG
     }

     /**
      * Minute and hour have separate backgrounds, and each is read fresh from ViewUIConfig on
      * every call.
      */
     fun returnSettingAutomaticHourBG(): Int {
         return ViewUIConfig.automaticTimeHourBG
     }


     /**
      * The last automatic-time getter returns the completion background id, also read from
      * ViewUIConfig on each call.
      */
     fun returnSettingAutomaticCompleteBG(): Int {
         return ViewUIConfig.automaticTimeCompleteBG
     }



 }
