/*
 * Shared constants for the app: build switches, Bundle and SharedPreferences keys, storage paths,
 * request codes, and small integer codes for detail pages, date ranges, pairing rows and profile
 * fields. Everything lives in the companion object. Java sees const members as static fields,
 * while plain val members and the APP_VERSION var are reached through Companion getters. The path
 * values are built once, when the companion is first initialised, from the external storage
 * directory at that moment.
 */
package cn.selnorex.common

import android.Manifest
import android.os.Environment
import java.io.File

/**
 * 公共常量：构建开关、Bundle/SP 的 key、文件路径、设备类型
 * permissionArray 和 PATH_MYKRONOZ 由 Java 以 PublicConstant.Companion.getX() 读取，所以是普通 val
 */
class PublicConstant {
    companion object {
        /**
         * As const vals these switches are inlined into every caller at compile time, so changing
         * one only takes effect in code that is recompiled.
         */
        const val isRelease = true
        const val isPrintfLog = true
        const val isWriteLog = false
        /**
         * Empty until code elsewhere assigns it; the feedback dialog in DiffUIFromCustomTypeUtil
         * sends whatever value it holds when OK is pressed.
         */
        var APP_VERSION = ""
        const val xlynePackageName = "com.xlyne.IVE"
        const val TechFusionPackageName = "com.techfusion.watch"
        const val helpAllviewPDF = "file:///android_asset/help.pdf"

        // 手环类型（与 DeviceType 中的取值一致）
        const val L28T = "LITE"
        const val L38I = "HR"
        const val L42A = "VIBE"
        /**
         * Method forms of the three band-type strings above, e.g. getL38I() returns "HR", not the
         * pairing-row number DEVICE_TYPE_L38I.
         */
        fun getL28T() = L28T
        fun getL38I() = L38I
        fun getL42A() = L42A

        /**
         * A plain val holding one shared array of nine permissions, so a write into it by any
         * caller changes the array for every other reader.
         */
        val permissionArray = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CALENDAR)

        // 文件路径
        const val BASE_PTAH_NAME = "IVE"
        /**
         * Evaluated once from Environment.getExternalStorageDirectory(); the four paths below are
         * appended to it, e.g. a root of /storage/emulated/0 gives
         * /storage/emulated/0/IVE/avatarTemp.jpg.
         */
        val PATH_MYKRONOZ = Environment.getExternalStorageDirectory().path + File.separator + BASE_PTAH_NAME
        val PATH_TEMP_PHOTO = "$PATH_MYKRONOZ/avatarTemp.jpg"
        val PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP = "$PATH_MYKRONOZ/watchFaceBigTemp.bmp"
        val PATH_WATCH_FACE_TAKE_PHOTO_SMALL_TEMP = "$PATH_MYKRONOZ/watchFaceSmallTemp.bmp"
        val PATH_WATCH_FACE_MERGE = "$PATH_MYKRONOZ/watchFaceMerge"
        const val WEATHER_LIST_KEY = "weather_list_key"

        // Bundle key
        const val BUNDLE_WELCOME_RESULT = "BUNDLE_WELCOME_RESULT"
        const val BUNDLE_WELCOME_ENTER_RESULT = "BUNDLE_WELCOME_ENTER_RESULT"
        const val BUNDLE_WELCOME_HAS_PERMISSION = "BUNDLE_WELCOME_HAS_PERMISSION"
        const val BUNDLE_PAIR_INTERNET_RESULT = "BUNDLE_PAIR_INTERNET_RESULT"
        const val BUNDLE_ACCOUNTID = "BUNDLE_ACCOUNTID"
        const val BUNDLE_CALENDAR = "BUNDLE_CALENDAR"
        const val BUNDLE_WATCH_TYPE = "BUNDLE_WATCH_TYPE"
        const val BUNDLE_WEATHER_CITY = "BUNDLE_WEATHER_CITY"
        const val BUNDLE_WEATHER_PLACE_ID = "BUNDLE_WEATHER_PLACE_ID"
        const val USER_INFO = "USER_INFO"
        const val AVATAR_PHOTO = "AVATAR_PHOTO"
        const val SHARE_ALL_INFOS = "SHARE_ALL_INFOS"
        const val SET_VALUE = "SET_VALUE"
        const val WATCH_FACE_PHOTO = "WATCH_FACE_PHOTO"
        const val NOTIFICATIONS_TYPE = "NOTIFICATIONS_TYPE"
        const val SHARE_CROP_PHOTO = "SHARE_CROP_PHOTO"
        const val SHARE_PHOTO_ASPECT = "SHARE_PHOTO_ASPECT"
        const val SHARE_CROP_WIDTH = "SHARE_CROP_WIDTH"
        const val SHARE_CROP_HEIGHT = "SHARE_CROP_HEIGHT"

        // SP key
        const val SP_FIRST_REGISTER = "SP_FIRST_REGISTER"
        const val SP_LAST_LOCALE = "SP_LAST_LOCALE"
        const val SP_OTA_UPDATEING = "SP_OTA_UPDATEING"
        const val SP_SYNC_LAST_TIME = "SP_SYNC_LAST_TIME"
        const val SP_INTERNET_PAIR_TYPE = "SP_INTERNET_PAIR_TYPE"
        const val SP_PERSON_PROFILE_REGISTER = "SP_PERSON_PROFILE_REGISTER"
        const val SP_NOTIFICATION_SINGLE_ENABLE = "SP_NOTIFICATION_SINGLE_ENABLE"
        const val SP_ORDER_OF_WATCH_FACE_LIST = "SP_ORDER_OF_WATCH_FACE_LIST"
        const val SP_WATCH_FACE_CURRENT_SHOW = "SP_WATCH_FACE_CURRENT_SHOW"
        const val SP_WATCH_FACE_XY = "SP_WATCH_FACE_XY"
        const val BUNDLE_WATCH_FACE_WALLPAPER_INDEX = "BUNDLE_WATCH_FACE_WALLPAPER_INDEX"
        const val EMERGENCY_CONTACT_IFNO = "EMERGENCY_CONTACT_IFNO"

        // 第三方登录
        const val TAG_FACEBOOK = "facebook"
        const val TAG_TWITTER = "twitter"
        const val TAG_GOOGLE = "google"
        const val TAG_WECHAT = "wechat"

        // 请求码
        const val REQUEST_CODE_ALBUM = 0x101
        const val REQUEST_CODE_CAMERA = 0x102

        // 详情类型，顺序即颜色/图标数组的下标
        const val ACTIVITY_DETAIL_STEPS = 0
        const val ACTIVITY_DETAIL_HEART_RATE = 1
        const val ACTIVITY_DETAIL_DISTANCE = 2
        const val ACTIVITY_DETAIL_CALORIES = 3
        const val ACTIVITY_DETAIL_SPORT_TIME = 4
        const val ACTIVITY_DETAIL_SLEEP = 5

        /**
         * Day, week and month are 0, 1 and 2, values that other groups in this object also use, so
         * a stored number only has meaning together with the key it was saved under.
         */
        const val DATE_TYPE_DAY = 0
        const val DATE_TYPE_WEEK = 1
        const val DATE_TYPE_MONTH = 2

        // 配对型号列表的行号
        const val DEVICE_TYPE_L38I = 0
        const val DEVICE_TYPE_L38I_3PLUS = 1
        const val DEVICE_TYPE_L53C = 2
        const val DEVICE_TYPE_L11 = 3
        const val DEVICE_TYPE_L38U = 4
        const val DEVICE_TYPE_L28U = 5
        const val DEVICE_TYPE_L28T = 6
        const val ADAPTER_UI_PAIR_WATCH_TYPE = 1

        /**
         * These are separate small code sets; TYPE_EDIT, TYPE_INTERNET_PAIR_SUCCEED and
         * TYPE_MY_PROFILE_HEIGHT are all 1, so compare a value only with constants from its own
         * set.
         */
        const val TYPE_SAVE = 0
        const val TYPE_EDIT = 1
        const val TYPE_INTERNET_PAIR_SUCCEED = 1
        const val TYPE_INTERNET_PAIR_FAILED = 2
        const val TYPE_MY_PROFILE_BIRTHDAY = 0
        const val TYPE_MY_PROFILE_HEIGHT = 1
        const val TYPE_MY_PROFILE_WEIGHT = 2

        // 睡眠明细 "时间&类型" 中的类型
        const val TYPE_SLEEP_END = "END"
        const val TYPE_SLEEP_AWAKE = "AWAKE"
        /**
         * -1 lies below every other integer constant in this object, so it cannot collide with any
         * of them.
         */
        const val SLEEP_TYPE_NOTHING = -1
        const val SPORT_TYPE_DAY = 0
    }
}
