/*
 * Shared helpers for screens and presenters. They check the network, phone Bluetooth and the
 * watch's binding and connection, and toast when a check fails. They run the post-login flow:
 * startPairProgress saves credentials and asks the server for the paired watch, pairDevice picks
 * the next screen, and showPairResult saves a scanned watch. They fetch an avatar from the album
 * or camera, crop it into PATH_TEMP_PHOTO and pass its path to the current UI. Other helpers total
 * sport and sleep records and build lists, weekday bit masks and unit conversions for settings.
 */
package cn.selnorex.common.utils

import android.app.Activity
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.EditText
import android.widget.ToggleButton
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.box.ui.BoxingActivity
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.setting.SettingConnectPairResultUI
import cn.selnorex.common.view.ui.threeplus.ui.share.ShareCutPhotoActivity
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.setting.SettingConnectStartTipUI
import cn.selnorex.common.GlobalApplication
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVDBCall
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.interfaces.PVServerCall
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.logic.NetBackgroundTask
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.TimeUtil
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.config.BoxingConfig
import com.xlyne.IVE.R
import org.litepal.LitePal
import java.io.File
import java.util.Calendar
import java.util.Locale

/** 通用工具: 蓝牙/网络检查、配对流程、头像选取、列表与单位换算 */
object ToolUtil {

    // ---------------- 进程 / 配置 ----------------
    fun getProcessName(pid: Int): String? {
        val am = GlobalApplication.context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // Null when there is no global context or ActivityManager, or when no running process has
        // this pid.
        return am?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /** 选定手表型号: 保存并按型号加载功能配置 */
    fun setDeviceTypeConfig(type: String?) {
        // The feature configuration is loaded first; the stored type is written only when it
        // differs.
        DeviceConfig.setConfig(type)
        if (PSP.deviceType != type) PSP.deviceType = type
    }

    /** 只用一个数据库, 换账号时由 MDB 清掉旧账号的缓存 */
    fun setDatabaseName(pvSpCall: PVSPCall) {
        // Switches LitePal to its default database configuration.
        LitePal.useDefault()
    }

    fun setConnectNetBackgroundTask(isAllowConnect: Boolean) = NetBackgroundTask.instance.setIsAllowConnect(isAllowConnect)

    fun setStartNetBackgroundTask(context: Context, isStart: Boolean) {
        if (isStart) {
            // Initialised with the application context before onStart so the task does not hold an
            // activity; false tears the task down.
            NetBackgroundTask.instance.init(context.applicationContext)
            NetBackgroundTask.instance.onStart()
        } else {
            NetBackgroundTask.instance.onDestroy()
        }
    }

    // ---------------- 检查 ----------------
    fun checkEmailAndPasswordType(context: Context, email: String, password: String): Boolean {
        // Checks run in order and the first failure picks the toast. A space in the password is
        // reported before its length. Lengths 6 to 16 inclusive pass, so "abc" gives the length
        // tip. Email length is checked only after the format passes.
        val tip = when {
            email.isEmpty() -> R.string.s_input_email
            !FormatUtil.checkEmailFormat(email) -> R.string.s_email_wrong
            email.length > 50 -> R.string.s_email_length_long
            password.contains(" ") -> R.string.s_password_can_not_contain_space
            password.length < 6 || password.length > 16 -> R.string.s_password_length_tip
            else -> return true
        }
        ToastUtil.toast(context, tip)
        return false
    }

    /** 有网络返回 true, 否则 (isShowTip 时) 提示 */
    fun showNetResult(context: Context, isShowTip: Boolean = true): Boolean {
        // Returns true as soon as the network check passes; a toast is shown only when it fails
        // and isShowTip is set.
        if (CommonUtil.checkNetWork(context)) return true
        if (isShowTip) ToastUtil.toast(context, R.string.s_net_unconnect)
        return false
    }

    /** 手机蓝牙是否打开 (不提示) */
    fun checkBluetoothState(context: Context): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    /** 手机蓝牙: 不支持时提示 msg, 未打开时请求打开 */
    fun checkBluetoothStatus(context: Context, notSupportedMsg: String): Boolean {
        // A null default adapter means the phone has no Bluetooth.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            ToastUtil.toast(context, notSupportedMsg)
            return false
        }
        if (adapter.isEnabled) return true
        try {
            // This only asks the system to turn Bluetooth on and still returns false, so the
            // caller must check again later. If startActivity throws, as it does for a
            // non-activity context without FLAG_ACTIVITY_NEW_TASK, the user gets a tip instead.
            context.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        } catch (e: Exception) {
            ToastUtil.toast(context, R.string.s_open_bluetooth_tip)
        }
        return false
    }

    /** 已绑定手表 */
    fun checkWatchBindState(): Boolean = !TextUtils.isEmpty(PSP.mac)

    /** 手机蓝牙已开且手表已连接; 否则 (isShowTip 时) 提示 */
    fun checkWatchBluetoothConn(context: Context, pvBluetoothCall: PVBluetoothCall, isShowTip: Boolean = true): Boolean {
        // Phone Bluetooth is checked before the watch link, so with Bluetooth off the tip asks to
        // turn it on rather than reporting a disconnect.
        val tip = when {
            !checkBluetoothState(context) -> R.string.s_open_bluetooth_tip
            !pvBluetoothCall.isConnect -> R.string.s_public_ble_disconnected
            else -> return true
        }
        if (isShowTip) ToastUtil.toast(context, tip)
        return false
    }

    /**
     * Same check as checkWatchBluetoothConn, with isShowTip required.
     */
    fun checkWatchBluetoothConnType(context: Context, pvBluetoothCall: PVBluetoothCall, isShowTip: Boolean): Boolean =
            checkWatchBluetoothConn(context, pvBluetoothCall, isShowTip)

    /** 已绑定 + 蓝牙 + 已连接 */
    fun checkWatchStateAll(context: Context, pvBluetoothCall: PVBluetoothCall): Boolean {
        // An unbound watch always toasts the disconnected tip, whatever tip setting the caller
        // uses later.
        if (!checkWatchBindState()) {
            ToastUtil.toast(context, R.string.s_public_ble_disconnected)
            return false
        }
        return checkWatchBluetoothConn(context, pvBluetoothCall)
    }

    /** NB 设备不走蓝牙: isCheckBluetooth 为 false 时直接通过 */
    fun checkNBDeviceBluetoothState(context: Context, pvBluetoothCall: PVBluetoothCall, isShowTip: Boolean,
                                    isCheckBluetooth: Boolean, isShowNBTip: Boolean): Boolean {
        // When Bluetooth is not to be checked the result is true with no tip.
        if (!isCheckBluetooth) return true
        return checkWatchBluetoothConn(context, pvBluetoothCall, isShowTip)
    }

    /**
     * Accepts the literal "L28T" or the PublicConstant value.
     */
    fun deviceTypeIsL28T(): Boolean = PSP.deviceType.let { it == "L28T" || it == PublicConstant.L28T }

    /**
     * Compares only the language code, so every Chinese region returns true.
     */
    fun isChinese(): Boolean = Locale.getDefault().language == "zh"

    fun goToWebsite(context: Context, url: String) {
        try {
            // With no app able to open the URL, the error is only logged.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    // ---------------- 登录后的配对流程 ----------------
    /** 登录成功: 记住账号密码 (三方登录除外), 再向服务器查询绑定的手表 */
    fun startPairProgress(context: Context, etEmail: EditText?, etPassword: EditText?, isFacebook: Boolean,
                          pvSpCall: PVSPCall, pvServerCall: PVServerCall, callback: PVServerCallback?) {
        // Credentials are stored only for ordinary logins; a third-party login keeps the stored
        // values.
        if (!PublicVar.thirdPartyLogin) {
            // The trim removes leading and trailing spaces and control characters, that is any
            // char up to ' '.
            pvSpCall.email = etEmail?.text.toString().trim { it <= ' ' }
            pvSpCall.password = etPassword?.text.toString()
        }
        pvSpCall.setThirdPartLogin(PublicVar.thirdPartyLogin)
        var deviceType = pvSpCall.deviceType
        // A missing saved type falls back to "Xlyne_L42A" only when GlobalApplication.isXlyne is
        // set.
        if (deviceType.isNullOrEmpty() && GlobalApplication.isXlyne) deviceType = "Xlyne_L42A"
        pvServerCall.getPairDevice(deviceType, callback)
    }

    /** GET_PAIR_DEVICE 之后: 没有手表去配对开始页, 有则进活动页; 启动后台服务 */
    fun pairDevice(context: Context, pvSpCall: PVSPCall) {
        // The login flag and device configuration are set before switching screens, so the next
        // screen sees them.
        pvSpCall.setLogInState(true)
        setDeviceTypeConfig(pvSpCall.deviceType)
        // An empty saved device name means no watch is paired yet, so the pairing start page opens
        // instead of ActivityUI.
        if (TextUtils.isEmpty(pvSpCall.deviceName)) {
            UIManager.changeUI(SettingConnectStartTipUI::class.java, false)
        } else {
            UIManager.changeUI(ActivityUI::class.java, false)
        }
        // The background service is started by class name after either screen change.
        context.startService(Intent().setClassName(context, "cn.selnorex.common.GlobalTask"))
    }

    /** 扫码配对结束: 成功时保存手表信息; 进入配对结果页 (bundle "pairResult") */
    fun showPairResult(context: Context, bundle: Bundle?, isSuccess: Boolean, isNB: Boolean, mac: String?, deviceName: String?,
                       deviceType: String?, deviceVersion: String?, watchID: String?, pvSpCall: PVSPCall,
                       pvDbCall: PVDBCall, pvBluetoothCall: PVBluetoothCall) {
        if (isSuccess) {
            // Existing reminders are deleted before the new watch's details are stored, so
            // reminders do not carry over to it.
            pvDbCall.delAllReminder()
            pvSpCall.mac = mac
            pvSpCall.deviceName = deviceName
            pvSpCall.deviceVersion = deviceVersion
            pvSpCall.watchID = watchID
            pvSpCall.setDeviceBondState(true)
            setDeviceTypeConfig(deviceType)
            // Auto-reconnect is enabled only when a MAC was supplied.
            if (!mac.isNullOrEmpty()) pvBluetoothCall.setIsAutoReconnect(mac, true)
            setConnectNetBackgroundTask(true)
        }
        // On failure nothing is saved and the result page just receives pairResult false; a
        // caller's bundle is reused and gets the extra key.
        val b = bundle ?: Bundle()
        b.putBoolean("pairResult", isSuccess)
        UIManager.changeUI(SettingConnectPairResultUI::class.java, b, false)
    }

    // ---------------- 固件升级 ----------------
    fun setPublicOTAPathAndVersion(info: UIModuleCallBackInfo) {
        PublicVar.otaPathVersion = info.otaPathVersion
        // A null server version is stored as an empty string.
        PublicVar.serverVersion = info.serverVersion ?: ""
        // A new version counts as available exactly when an OTA path was returned.
        PublicVar.existNewVersion = info.otaPathVersion != null
    }

    fun isShowUpdateOtaView(): Boolean = PublicVar.existNewVersion && PublicVar.otaPathVersion != null

    // ---------------- 头像: 相册 / 相机 ----------------
    private val avatarFile: File get() = File(PublicConstant.PATH_TEMP_PHOTO)

    /** 相册为本应用的选图界面 (BoxingActivity), 相机为系统拍照; 结果见 onActivityResult */
    fun openCameraOrAlbum(activity: Activity, isCamera: Boolean) {
        if (!isCamera) {
            // The album opens the Boxing single-image picker; its result returns with
            // REQUEST_CODE_ALBUM.
            Boxing.of(BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).withMediaPlaceHolderRes(R.drawable.ic_boxing_default_image))
                    .withIntent(activity, BoxingActivity::class.java).start(activity, PublicConstant.REQUEST_CODE_ALBUM)
            return
        }
        // The temp photo's folder is created first so the camera app has somewhere to write.
        avatarFile.parentFile?.mkdirs()
        try {
            // EXTRA_OUTPUT asks the camera to write the full image into avatarFile; the result
            // returns with REQUEST_CODE_CAMERA.
            activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.fileUri(activity, avatarFile)),
                    PublicConstant.REQUEST_CODE_CAMERA)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun openBandUpdateCameraOrAlbum(activity: Activity, isCamera: Boolean) = openCameraOrAlbum(activity, isCamera)

    /**
     * 相册/相机返回: 图片存到 PATH_TEMP_PHOTO, 路径放进当前界面 bundle 的 AVATAR_PHOTO, 然后重新 initData 显示
     */
    fun onActivityResult(context: Context, bundle: Bundle?, extra: Any?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results, and other request codes, leave the current UI untouched.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            PublicConstant.REQUEST_CODE_ALBUM -> {
                // Only the first picked item is used; an empty or null result stops here.
                val media = Boxing.getResult(data)?.firstOrNull() ?: return
                if (!cropAvatar(context, Uri.fromFile(File(media.path)))) return
            }
            // For the camera the photo must already be at avatarFile, and that same file is
            // cropped and overwritten.
            PublicConstant.REQUEST_CODE_CAMERA -> if (!avatarFile.exists() || !cropAvatar(context, Uri.fromFile(avatarFile))) return
            else -> return
        }
        // Both successful branches reach here. The avatar path goes into the bundle and onResume
        // is called so the current UI reloads and shows it.
        val ui = UIManager.getCurrentUI() ?: return
        val b = bundle ?: Bundle()
        b.putString(PublicConstant.AVATAR_PHOTO, avatarFile.absolutePath)
        ui.bundle = b
        ui.onResume()
    }

    /** 头像裁成正方形 (与分享背景同样的裁剪), 存为 PATH_TEMP_PHOTO */
    private fun cropAvatar(context: Context, input: Uri): Boolean {
        // A null crop result means failure; otherwise the cropped file replaces any earlier temp
        // avatar.
        val cropped = ShareCutPhotoActivity.crop(context, input, null)?.path ?: return false
        File(cropped).copyTo(avatarFile, true)
        return true
    }

    // ---------------- 运动 / 睡眠数据 ----------------
    /** 某天的运动合计 (calendar 所在日), lastQueryTime 为上次查询的时间 (毫秒) */
    fun returnSportDB(pvSpCall: PVSPCall, pvDbCall: PVDBCall, calendar: Calendar, lastQueryTime: Long): SportCacheDB {
        // Adds step, distance, calorie and sport-time values over all cached rows for the calendar
        // day. A null or empty day gives a record of zeros stamped with the day's start.
        val total = SportCacheDB()
        pvDbCall.getDaySportCacheList(calendar)?.forEach {
            total.step += it.step
            total.distance += it.distance
            total.calories += it.calories
            total.sportTime += it.sportTime
        }
        total.timeStamp = TimeUtil.getDayStartTimeStamp(calendar)
        return total
    }

    /**
     * A null result from the database becomes an empty list.
     */
    fun returnSleepDBList(pvSpCall: PVSPCall, pvDbCall: PVDBCall, date: String, lastQueryTime: Long): List<SleepDB> =
            pvDbCall.getSleepList(date) ?: emptyList()

    /** 睡眠时长 (分钟): 按明细 "时间&类型" 从开始算到结束, 和 total 一样含清醒, 明细无法解析时用 total */
    fun getSleepTotalTime(list: List<SleepDB>?): Float {
        var minutes = 0f
        // Each record uses minutes from its detail and falls back to its total only when the
        // detail gives null.
        list?.forEach { db -> minutes += sleepMinutes(db.detail) ?: db.total.toFloat() }
        return minutes
    }

    private fun sleepMinutes(detail: String?): Float? {
        if (detail.isNullOrEmpty()) return null
        // Any parse error makes the result null, so the caller uses the record's total.
        return try {
            // Detail is a comma list of "time&type" items; items without '&' are skipped and the
            // rest are sorted by time.
            val items = detail.split(",").filter { it.contains("&") }.map {
                val s = it.split("&")
                TimeUtil.getTimeStamp(s[0], 1, true) to s[1]
            }.sortedBy { it.first }
            if (items.isEmpty()) return null
            var ms = 0L
            // The sum of gaps between neighbours equals last minus first: points at 0, 3,600,000
            // and 5,400,000 ms give 90 minutes. A single point gives 0, not null.
            for (i in 0 until items.size - 1) {
                ms += items[i + 1].first - items[i].first
            }
            ms / 60000f
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Uses the time before the first '&' in detail. An unparseable detail yields Long.MAX_VALUE,
     * so that record sorts last and falls outside any normal range filter.
     */
    private fun firstTime(db: SleepDB): Long = try {
        TimeUtil.getTimeStamp(db.detail.split("&")[0], 1, true)
    } catch (e: Exception) {
        Long.MAX_VALUE
    }

    /** 按每条记录的开始时间排序 */
    fun orderSleepDBListByTime(list: List<SleepDB>?) {
        (list as? MutableList<SleepDB>)?.sortBy { firstTime(it) }
    }

    /**
     * 时区偏移时连相邻一天一起取出, 这里只留开始时间落在 [startMs, endMs] 平移 offset 小时 (手机与 GMT+8 之差,
     * 即 GMT+8 的那一天) 内的记录
     */
    fun startAddWeekData(startAndEnd: LongArray, list: List<SleepDB>, offset: Int): List<SleepDB> =
            list.filter { firstTime(it) in startAndEnd[0] + offset * 3600000L..startAndEnd[1] + offset * 3600000L }

    /**
     * Rounds half up to one decimal: 7.25 → round(72.5) = 73 → 7.3.
     */
    fun parseFloatNum(value: Float): Float = Math.round(value * 10) / 10f

    // ---------------- 提醒 / 设置列表 ----------------
    /** 两个重复周期是否冲突: 返回重叠的星期位; 有一个只响一次 (0) 则视为冲突 (1) */
    fun checkCycle(existCycle: Int, newCycle: Int): Int = if (existCycle == 0 || newCycle == 0) 1 else existCycle and newCycle

    fun <T> initList(list: MutableList<T>?): MutableList<T> {
        // Clears and returns the caller's list, so existing references see the change; null gives
        // a new empty list.
        list?.clear()
        return list ?: ArrayList()
    }

    /** 单选行: 选中 0, 未选 1 */
    fun returnToggleType(selectPos: Int, index: Int): Int = if (selectPos == index) 0 else 1

    /** 通知设置行 -> 手表开关号: 来电 4, 未接来电 5, 短信 6, 社交 7, 邮件 8, 日历 9, 防丢 0 */
    fun returnSwitchType(index: Int): Int = intArrayOf(4, 5, 6, 7, 8, 9, 0).getOrElse(index) { -1 }

    /** 下标即数值: 24 小时制 "00".."23", 12 小时制 "01".."12" */
    fun returnHourList(is24h: Boolean): MutableList<String> =
            (if (is24h) 0..23 else 1..12).map { FormatUtil.addZero(it) }.toMutableList()

    /**
     * Index equals minute: "00" to "59".
     */
    fun returnMinuteList(): MutableList<String> = (0..59).map { FormatUtil.addZero(it) }.toMutableList()

    /** 久坐提醒间隔 (分钟) 15, 30 ... 180 */
    fun returnSettingAdvancedTrackList(): MutableList<String> = (1..12).map { (it * 15).toString() }.toMutableList()

    /** 星期开关 -> 位掩码 (第 i 个按钮为第 i 位) */
    fun getToggleButtons(buttons: List<ToggleButton>): Int {
        // Bit i is set when button i is checked: buttons 0 and 2 give 0b101 = 5.
        var cycle = 0
        buttons.forEachIndexed { i, b -> if (b.isChecked) cycle = cycle or (1 shl i) }
        return cycle
    }

    fun setToggleButtons(cycle: Int, buttons: List<ToggleButton>) {
        // Inverse of getToggleButtons; `and` binds tighter than `!=`, and bits beyond the button
        // count are ignored.
        buttons.forEachIndexed { i, b -> b.isChecked = cycle and (1 shl i) != 0 }
    }

    fun return24HTextDesc(is24h: Boolean, hour: Int, min: Int, sec: Int = -1): String {
        // In 12-hour mode 0 and 12 both show 12 and 13 shows 1, so hour 0, minute 5 gives "12:05";
        // a negative sec leaves the seconds out.
        val h = if (is24h) hour else (if (hour % 12 == 0) 12 else hour % 12)
        return FormatUtil.addZero(h) + ":" + FormatUtil.addZero(min) + if (sec >= 0) ":" + FormatUtil.addZero(sec) else ""
    }

    /**
     * Empty in 24-hour mode; hours 0–11 are AM and the rest PM.
     */
    fun returnAmTextDesc(context: Context, is24h: Boolean, hour: Int): String =
            if (is24h) "" else context.getString(if (hour < 12) R.string.s_am else R.string.s_pm)

    // ---------------- 用户信息 ----------------
    fun getCountryName(context: Context, userInfo: UserInfo?): String? {
        val code = userInfo?.country
        // A missing user or country code gives an empty string.
        if (code.isNullOrEmpty()) return ""
        // The country name is shown in the configuration's language; a code with no known name is
        // returned as is.
        return Locale("", code).getDisplayCountry(context.resources.configuration.locale).ifEmpty { code }
    }

    /** "5.7" (5 英尺 7 英寸) -> 厘米 */
    fun heightInchToMetric(feetInch: String): Int {
        // The part after the dot counts inches, not tenths: "5.7" → 67 in → 170 cm, "6" → 72 in →
        // 183 cm. A non-numeric feet part throws NumberFormatException.
        val s = feetInch.split(".")
        val inches = s[0].toInt() * 12 + (s.getOrNull(1)?.toIntOrNull() ?: 0)
        return Math.round(inches * 2.54f)
    }

    /** 厘米 -> "5.7" */
    fun heightMetricToInch(cm: Int): String {
        // 170 cm → 66.93 → 67 in → "5.7", matching heightInchToMetric.
        val inches = Math.round(cm / 2.54f)
        return "${inches / 12}.${inches % 12}"
    }

    /**
     * Rounded to one decimal: 70 kg → 154.32 → 154.3 lb.
     */
    fun KgToPound(kg: Float): Float = Math.round(kg * 2.2046226f * 10) / 10f

    /**
     * 154.3 lb → 69.99 → rounded to 70.0 kg.
     */
    fun PoundToKg(pound: Float): Float = Math.round(pound / 2.2046226f * 10) / 10f
}
