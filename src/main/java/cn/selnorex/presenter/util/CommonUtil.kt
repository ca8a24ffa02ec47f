/*
 * Shared presenter helpers for EventBus registration, network and subscription checks, start-up
 * work when the main screen opens, and firmware bookkeeping. checkFirmwareDownload creates the
 * directory given by getOTADir and records one target path per firmware part inside it;
 * clearOTAFiles empties that directory. The version getters all use OtaUtil's parser. The last two
 * helpers map the phone language and new notification types to numeric codes; for example, type 7
 * gives 1, type 12 gives 6, and any other type gives 0.
 */
package cn.selnorex.presenter.util

import android.content.Context
import android.net.ConnectivityManager
import cn.selnorex.ota.mode.OTAPathVersion
import cn.selnorex.ota.util.OtaUtil
import cn.selnorex.presenter.implement.PMessagePush
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.logic.NetDownloadCache
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.server.ServerVal
import cn.selnorex.server.mode.device.FirmwareVersionNew
import io.reactivex.disposables.Disposable
import java.io.File
import org.greenrobot.eventbus.EventBus

/**
 * presenter 层通用工具
 */
object CommonUtil {
    private const val TAG = "CommonUtil"

    /** 注册/注销 EventBus，重复调用无副作用 */
    @JvmStatic
    fun setEventBus(isOpen: Boolean, subscriber: Any) {
        val bus = EventBus.getDefault()
        if (isOpen && !bus.isRegistered(subscriber)) bus.register(subscriber)
        else if (!isOpen && bus.isRegistered(subscriber)) bus.unregister(subscriber)
    }

    @JvmStatic
    fun checkNetWork(context: Context?): Boolean {
        // A null context, a missing connectivity service or no active network all yield false.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** 取消订阅，返回 null 以便赋值回字段 */
    @JvmStatic
    fun dispose(disposable: Disposable?): Disposable? {
        // Null or already-disposed subscriptions are left alone. Returning null lets a caller
        // write field = dispose(field) in one step.
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
        return null
    }

    /**
     * 进入主界面时的初始化：token 交给服务器模块，开始消息推送，准备下载云端历史数据。
     * 已登录且第一次（或 isDownloadData 为 true）时请求下载历史数据。
     */
    @JvmStatic
    fun enterUIInit(context: Context?, isDownloadData: Boolean) {
        LogUtil.i(TAG, "enterUIInit isDownloadData: $isDownloadData")
        // A missing token becomes an empty string, which also sets the server module's token to
        // empty and skips the download request below.
        val token = PSP.getToken() ?: ""
        ServerVal.accessToken = token
        if (context != null) PMessagePush.INSTANCE.init(context.applicationContext)
        NetDownloadCache.INSTANCE.init()
        // Download is requested only with a non-empty token, and then only when it is forced or
        // the stored flag says history has not been downloaded yet.
        if (token.isNotEmpty() && (isDownloadData || !PSP.getDownLoadDataBeforeState())) {
            EventBus.getDefault().post(UIModuleCallBackInfo(UIModuleCallBackInfo.MSG_DOWNLOAD_DATA))
        }
    }

    /** 固件包存放目录 */
    @JvmStatic
    fun getOTADir(context: Context): File = File(context.filesDir, "ota")

    /**
     * Deletes everything inside the firmware directory but keeps the directory. If the directory
     * doesn't exist, listFiles returns null and nothing happens.
     */
    @JvmStatic
    fun clearOTAFiles(context: Context?) {
        context ?: return
        getOTADir(context).listFiles()?.forEach { it.deleteRecursively() }
    }

    /** 设备版本字符串如 "N1.2R0.5H0.1" */
    @JvmStatic
    fun getL38INordicVersions(deviceVersion: String?): Float = OtaUtil.parseDeviceVersion(deviceVersion).nordicVersion

    @JvmStatic
    fun getL42ANordicVersions(deviceVersion: String?): Float = OtaUtil.parseDeviceVersion(deviceVersion).nordicVersion

    @JvmStatic
    fun getL42AFreeScaleVersion(deviceVersion: String?): Float = OtaUtil.parseDeviceVersion(deviceVersion).freeScaleVersion

    /**
     * 检查第 part 个固件（0 触摸屏 1 图库 2 Apollo 3 Nordic 4 心率 5 Free scale）是否要下载，
     * 并把服务器版本和本地保存路径写入 server。
     * @return -2 已是最新；1 需要（删除后重新）下载
     */
    @JvmStatic
    fun checkFirmwareDownload(context: Context, firmware: FirmwareVersionNew?, server: OTAPathVersion?,
                              device: OTAPathVersion?, part: Int): Int {
        // Any null input reports up to date (-2) and leaves server untouched.
        if (firmware == null || server == null || device == null) return -2
        // Missing or unparsable version and build strings count as 0.
        val serverVersion = firmware.version?.toFloatOrNull() ?: 0f
        val build = firmware.build?.toFloatOrNull() ?: 0f
        val deviceVersion = when (part) {
            0 -> device.touchPanelVersion
            1 -> device.pictureVersion
            2 -> device.apolloVersion
            3 -> device.nordicVersion
            4 -> device.heartRateVersion
            else -> device.freeScaleVersion
        }
        // Apart from a higher version, only Apollo (part 2) also treats an equal version with a
        // larger build as new. Build is compared with ten times the device beta and stored as
        // build / 10. For example, build 35 against beta 3.0 gives 35 > 30, so the part is new and
        // the server beta becomes 3.5.
        val isNew = serverVersion > deviceVersion ||
                (part == 2 && serverVersion == deviceVersion && build > device.betaVersion * 10)
        val url = firmware.downloadUrl ?: ""
        // part must be 0..5 here, because the name array throws for any other index. For example,
        // part 3, version 1.2 and a URL ending in .zip give nordic_1.2.zip; any other URL ends in
        // .bin.
        val name = arrayOf("touch", "picture", "apollo", "nordic", "heartrate", "freescale")[part] +
                "_" + firmware.version + (if (url.endsWith(".zip")) ".zip" else ".bin")
        // The directory is created only when a download is needed. Otherwise the path stays empty,
        // and for pictures the path array is empty.
        val path = if (isNew) File(getOTADir(context).apply { mkdirs() }, name).absolutePath else ""
        when (part) {
            0 -> { server.touchPanelVersion = serverVersion; server.touchPanelPath = path }
            1 -> { server.pictureVersion = serverVersion; server.picturePathArray = if (isNew) arrayOf(path) else arrayOf() }
            2 -> { server.apolloVersion = serverVersion; server.betaVersion = build / 10; server.apolloPath = path }
            3 -> { server.nordicVersion = serverVersion; server.nordicPath = path }
            4 -> { server.heartRateVersion = serverVersion; server.heartRatePath = path }
            else -> { server.freeScaleVersion = serverVersion; server.freeScalePath = path }
        }
        // The overall server version is set only when a download is needed, while this part's
        // version and path above are written in both cases.
        if (!isNew) return -2
        server.version = firmware.version
        return 1
    }

    /** 天气接口的语言：1 中文，2 英文 */
    @JvmStatic
    fun returnLanguage(): Int = if (LanguageUtil.getLanguage() == LanguageUtil.CHINESE) 1 else 2

    /** 新社交类型转换成旧协议（L11）的类型 */
    @JvmStatic
    fun getOldNotificationType(type: Byte): Byte = when (type.toInt()) {
        in 7..12 -> (type - 6).toByte()
        else -> 0
    }
}
