/*
 * Sets up process-wide state once when the application starts. onCreate checks which process it is
 * running in. Only in the main process, or when the process name can't be read, does it pick the
 * custom configuration from the package name, store the application context in the companion
 * object, initialise the logging, Bluetooth, storage, server, database, login-share and OTA
 * modules, and record the time-zone offset. Order matters: CustomConfig is set before initBase so
 * that initAppCode and ServerVal.customerCode read the chosen customType. attachBaseContext
 * installs MultiDex before onCreate runs.
 */
package cn.selnorex.common

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import cn.selnorex.bluetooth.BluetoothAppContext
import cn.selnorex.bluetoothscan.BluetoothScanAppContext
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.CrashHandler
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.custom.BoxingGlideLoader
import cn.selnorex.db.DBAppContext
import cn.selnorex.ota.util.OtaAppContext
import cn.selnorex.presenter.PPublicVar
import cn.selnorex.presenter.PresenterAppContext
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.ServerVal
import cn.selnorex.server.util.ServerAppContext
import cn.selnorex.sp.SpAppContext
import cn.selnorex.thirdpartyloginshare.ThirdPartLoginShareAppContext

import com.bilibili.boxing.BoxingMediaLoader
import com.bumptech.glide.request.target.ViewTarget
import com.mic.etoast2.EToastUtils
import com.xlyne.IVE.R

import java.util.TimeZone

class GlobalApplication : MultiDexApplication() {

    override fun onCreate() {
        // The process name is looked up from this pid; an empty result is treated the same as the
        // main process.
        val processName = ToolUtil.getProcessName(android.os.Process.myPid())
        val appName = packageName
        // only initialise in the main process
        if (TextUtils.isEmpty(processName) || processName == appName) {
            // This must come first, because initBase, initAppCode and the customer code all read
            // CustomConfig.customType.
            CustomConfig.setConfig(appName)
            DiffUIFromCustomTypeUtil.setIsAllview()
            ViewUIConfig.setConfig()

            // The context is assigned before initBase hands it to every module, and before the
            // getString call below uses it.
            context = applicationContext
            ViewTarget.setTagId(R.id.glide_tag)
            initBase()
            L38IRemoteControl.getInstance().init(this)
            PPublicVar.setWeatherListKey(PublicConstant.WEATHER_LIST_KEY)
            // The localised picture description is wrapped in parentheses before it is stored.
            PPublicVar.setMMSImageDesc("(${context?.getString(R.string.s_picture_desc)})")
            PPublicVar.setTempAvatar(PublicConstant.PATH_TEMP_PHOTO)
            BoxingMediaLoader.getInstance().init(BoxingGlideLoader())
            handleTimeZoneOffSet()
            ActivityLifecycle.initApplication(this)
            CrashHandler.getInstance().init(this)
            super.onCreate()
        }
    }

    /**
     * 配置参数
     */
    private fun initBase() {
        // LogUtil is configured first so the modules initialised after it log with the chosen
        // print and write flags.
        LogUtil.init(PublicConstant.isPrintfLog, PublicConstant.isWriteLog)
        BluetoothAppContext.init(context, PublicConstant.isPrintfLog)
        BluetoothScanAppContext.init(context)
        SpAppContext.init(context, AppUtil.stateSPMap, AppUtil.defaultMap)
        PresenterAppContext.setContext(context)
        ServerAppContext.init(context, PublicConstant.isPrintfLog)
        ServerVal.isRelease = PublicConstant.isRelease
        ServerVal.avatarPath = PublicConstant.PATH_TEMP_PHOTO
        ServerVal.customerCode = CustomConfig.customType
        DBAppContext.init(context)
        ThirdPartLoginShareAppContext.init(context)
        OtaAppContext.init(context)

        ServerVal.isRelease = PublicConstant.isRelease
        ServerVal.avatarPath = PublicConstant.PATH_TEMP_PHOTO
        Log.e(TAG, "ServerVal: ${ServerVal.isRelease}")
        // The app id depends on both the custom type and the release flag, so this runs after
        // CustomConfig is set.
        initAppCode()
        // The installed versionName is read from the package manager and copied into ServerVal for
        // server requests.
        PublicConstant.APP_VERSION = packageManager.getPackageInfo(packageName, 0).versionName
        ServerVal.appVersion = PublicConstant.APP_VERSION
        PPublicVar.setCustomType(CustomConfig.customType)
        EToastUtils.init(this)
    }

    /**
     * 加上自己app码
     */
    private fun initAppCode() {
        // Each known custom type maps to two app ids, one for release builds and one otherwise.
        // Any other value leaves ServerVal.appId unchanged. Only "xlyne" also stores a fixed
        // device type in PSP.
        when (CustomConfig.customType) {
            "TianWangINO" ->
                ServerVal.appId = if (PublicConstant.isRelease) 55 else 33
            "TechFusion" ->
                ServerVal.appId = if (PublicConstant.isRelease) 82 else 37
            "ALLVIEW" ->
                ServerVal.appId = if (PublicConstant.isRelease) 43 else 20
            "3plus" ->
                ServerVal.appId = if (PublicConstant.isRelease) 70 else 34
            "xlyne" -> {
                ServerVal.appId = if (PublicConstant.isRelease) 97 else 42
                PSP.setDeviceType("Xlyne_L42A")
            }
            "selnorex" ->
                ServerVal.appId = if (PublicConstant.isRelease) 25 else 17
            "WatchLife" ->
                ServerVal.appId = if (PublicConstant.isRelease) 28 else 18
        }
    }

    private fun handleTimeZoneOffSet() {
        // getOffset returns milliseconds for the current instant, including daylight saving, and
        // it is converted to seconds. For example, UTC+8 gives 28800000 ms, which becomes 28800.
        val newOffSet = (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000).toLong()
        // The stored offset is rewritten only when it differs from the value measured now.
        if (newOffSet != PSP.getTimeOffSet()) {
            PSP.setTimeOffSet(newOffSet)
        } else {
            Log.e("时区问题啊", "2.时区正常")
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here so that classes in secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(base)
    }


    companion object {
        /**
         * Stays null until onCreate runs in the main process, and only this class can set it.
         */
        var context: Context? = null
            private set
        private var TAG = GlobalApplication::class.java.simpleName

        /**
         * The JvmName renames the getter so it doesn't clash on the JVM with the isXlyne()
         * function below. Reading it before context is set throws, because of the !! on context.
         */
        @get:JvmName("xlyne")
        val isXlyne: Boolean
            get() = PublicConstant.xlynePackageName == context!!.packageName
        fun isXlyne() = isXlyne
    }
}
