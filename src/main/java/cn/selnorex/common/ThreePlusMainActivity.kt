/*
 * Hosts a single activity that swaps in-app screens through UIManager instead of starting further
 * activities. onCreate resets UIManager and sets up Fresco and the layout. init then reads the
 * welcome bundle, applies device, database and OTA settings from PSP, starts GlobalTask,
 * initializes the title, UI and bottom managers, and picks the first screen from the stored
 * account, login and watch state. Lifecycle, back, result, permission and touch callbacks are
 * handed to UIManager's current UI. EventBus subscribers on the main thread react to token expiry,
 * close requests and Bluetooth loss, and onDestroy tears down Bluetooth and OTA.
 */
package cn.selnorex.common

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.FitnessSetting
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.BottomManager
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.FirstInComeUI
import cn.selnorex.common.view.ui.threeplus.ui.DeviceTypeUI
import cn.selnorex.common.view.ui.threeplus.ui.Login3PlusUI
import cn.selnorex.common.view.ui.threeplus.ui.SelectDeviceUI
import cn.selnorex.common.view.ui.threeplus.ui.home.ConnectTransactionManager
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.common.view.ui.threeplus.ui.home.ResetDialogView
import cn.selnorex.easyiotservice.data.NBGlobalValue
import cn.selnorex.fitnessstore.FitnessStore
import cn.selnorex.fitnessstore.util.FitnessPermissionUtil
import cn.selnorex.messagepush.server.NotificationReceiveService
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.POta
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.ServerVal
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.xlyne.IVE.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.EasyPermissions

class ThreePlusMainActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Welcome-screen bundle read in init and later handed to UIManager.changeUI; it stays null
     * when the launching intent carries no such extra.
     */
    private var bundle: Bundle? = null

    private fun onCreateAndInit() {

        // Fresco is set up before setContentView so that any Fresco views in the inflated layout
        // find the pipeline ready; RGB_565 stores 2 bytes per pixel instead of 4, which halves
        // bitmap memory.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565).build())
        setContentView(R.layout.activity_three_plus_main)
        // Clearing and then adding leaves this activity as the only entry in
        // PublicVar.allActivities.
        PublicVar.allActivities.clear()
        PublicVar.allActivities.add(this)
        CommonUtil.enterUIInit(this, false)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("bbbb", "onCreate() savedInstanceState = $savedInstanceState")
        // Runs before onCreateAndInit, which reaches UIManager.init through init, so UIManager's
        // teardown for this activity happens ahead of its setup.
        UIManager.onDestroy()
        onCreateAndInit()
    }

    /**
     * Alias for the PSP object; every stored value this class reads or writes goes through it.
     */
    private val pvSpCall = PSP

    fun init() {
        // Written as true on every launch, before anything else in init.
        pvSpCall.setSPValue(PublicConstant.SP_FIRST_REGISTER, true)
        bundle = intent.getBundleExtra(PublicConstant.BUNDLE_WELCOME_RESULT)
        // Both reads are null when the bundle is missing; later code turns them into false and 0.
        val hasPermission = bundle?.getBoolean(PublicConstant.BUNDLE_WELCOME_HAS_PERMISSION)
        val pairAndInternetResult = bundle?.getInt(PublicConstant.BUNDLE_PAIR_INTERNET_RESULT)
        // startInitConfig must run before the managers start, because it applies the stored device
        // type and database name.
        startInitConfig()
        val intent = Intent()
        if ((pairAndInternetResult ?: 0) > 0) {
            intent.putExtra("is_need_device_register", true)
        }
        CommonUtil.setEventBus(true, this)
        startService(Intent(this, GlobalTask::class.java))
        TitleManager.init(this)
        UIManager.init(this)
        BottomManager.init(this)
        PBluetooth.clearSendCommand()
        // init always passes true here, so the first-entry branch of initView decides the starting
        // screen.
        initView(hasPermission ?: false, true)//启动的时候需要判断UI显示
        DeviceUtil.checkNotificationPermission(this)
        try {
            Log.e("推送服务异常", "开启推送服务")
            val pkm = packageManager
            //禁用组件
            pkm.setComponentEnabledSetting(ComponentName(this, NotificationReceiveService::class.java),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            //启用组件
            pkm.setComponentEnabledSetting(ComponentName(this, NotificationReceiveService::class.java),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

        } catch (e: Exception) {
            Log.e("推送服务异常", "开启推送服务出现异常")
            e.printStackTrace()
        }
        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_START_AUTO_CONNECT "))
        // Only creates FitnessSetting and FitnessStore; the fitness service opens later, through
        // initFitnessStore or openFitnessService.
        initSetting()
    }

    /**
     * Picks the screen class to show. Example on first entry: an account exists, the user is
     * logged in, deviceName and watchID are both set and firstEntryServerless is false. The flag
     * becomes true, logInState becomes false and FirstInComeUI is shown. On the next launch after
     * logging in again, the same state leads to MainUI.
     */
    private fun initView(hasPermission: Boolean, isFistEntry: Boolean) {
        var isConnectNetBackgroundTask = false
        val toClz: Class<*>?
        if (isFistEntry) {
            // The background network task is flagged only on first entry with a non-empty watchID;
            // otherwise it stays false.
            isConnectNetBackgroundTask = !TextUtils.isEmpty(pvSpCall.watchID)
            if (pvSpCall.accountID == null) {//无账号
                pvSpCall.setFirstEntryServerless(true)
                toClz = FirstInComeUI::class.java

            } else {//有账号
                val mCurrentMac = pvSpCall.mac
                LogUtil.e(TAG, "mCurrentMac =  $mCurrentMac")
                val logInState = pvSpCall.logInState
                if (!logInState) {//无登陆
                    toClz = FirstInComeUI::class.java
                } else {//有登陆
                    if (!TextUtils.isEmpty(pvSpCall.deviceName) && !TextUtils.isEmpty(pvSpCall.watchID)) {//有手表
                        // firstEntryServerless works as a one-time gate: the first logged-in
                        // launch with a watch clears the login and sends the user to
                        // FirstInComeUI.
                        if (!pvSpCall.firstEntryServerless) {
                            pvSpCall.firstEntryServerless = true
                            pvSpCall.logInState = false
                            toClz = FirstInComeUI::class.java
                        } else {
                            toClz = MainUI::class.java//跳MainUI
                        }
                    } else {//无手表
                        // Logged in but without a bound watch, the screen depends on the app
                        // flavor: DeviceTypeUI when isXlyne(), otherwise SelectDeviceUI.
                        toClz = if (GlobalApplication.isXlyne()) DeviceTypeUI::class.java else SelectDeviceUI::class.java
                    }
                }
            }

        } else {
            val logInState = pvSpCall.logInState
            // On later entries, only a stored account together with a true login state leads to
            // Login3PlusUI.
            toClz = when {
                pvSpCall.accountID == null -> {//无账号
                    FirstInComeUI::class.java
                }
                !logInState -> {//无登陆
                    FirstInComeUI::class.java
                }
                else -> {//有登陆
                    Login3PlusUI::class.java
                }
            }
        }

        // The welcome bundle, possibly null, goes to the chosen screen.
        UIManager.changeUI(toClz, bundle, true)
        ToolUtil.setConnectNetBackgroundTask(isConnectNetBackgroundTask)
        ToolUtil.setStartNetBackgroundTask(this, true)
    }

    override fun onStart() {
        // The flag is raised before UIManager and the superclass handle onStart, and onStop lowers
        // it first in the same way.
        NBGlobalValue.sIsActivityOn = true
        UIManager.onActivityStart()
        super.onStart()
    }

    private fun startInitConfig() {
        ToolUtil.setDeviceTypeConfig(pvSpCall.deviceType)
        ToolUtil.setDatabaseName(pvSpCall)
        //OTA
        DiffUIFromCustomTypeUtil.isUpdateOTAInit(pvSpCall)
    }

    override fun onStop() {
        NBGlobalValue.sIsActivityOn = false
        // Only for the "WNB11-A" device type, the Int 0x40 is posted to the default bus when the
        // activity stops.
        if ("WNB11-A" == pvSpCall.deviceType) {
            EventBus.getDefault().post(0x40)
        }
        UIManager.onActivityStop()
        super.onStop()
    }

    /**
     * Resets the configuration to defaults on every call, so system settings such as font scale do
     * not change this activity's resources.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val config = android.content.res.Configuration()//重新设置Config
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    fun getManager(): FragmentManager {
        return supportFragmentManager
    }

    /**
     * The activity is removed from the list and its dialog is dismissed before Bluetooth is
     * disconnected and its service ended; OTA is told last, just before the superclass is
     * destroyed.
     */
    override fun onDestroy() {
        Log.e("bbbb", "onDestroy")
        PublicVar.allActivities.remove(this)
        UIManager.onActivityDestroy()
        val dialog = ResetDialogView.peek(this)
        dialog?.dissmiss()
        AppUtil.onlyMainActivityExit(this, true, false)
        PBluetooth.disConnect()
        PBluetooth.endService()
        POta.onBluetoothClose()
        super.onDestroy()
    }


    /**
     * Ignores a null message or an empty type; types not listed in the when do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallBackHandle(messageInfo: UIModuleCallBackInfo?) {
        if (messageInfo == null || TextUtils.isEmpty(messageInfo.msgType)) {
            return
        }
        when (messageInfo.msgType) {
            "MSG_TYPE_CLOSE_FOREGROUND_SERVER" -> {//关闭进程
                CommonUtil.setEventBus(false, this)
            }
            "MSG_TYPE_CLOSE_ACTIVITY" -> {
                PublicVar.clearAllActivities()
            }
            "MSG_TYPE_BLUETOOTH_OFF" -> {
                UIManager.getCurrentUI()?.onBluetoothOff()
            }
            "MSG_TYPE_TOKEN_EXPIRED" -> {
                // Token expiry turns off auto-login, drops the Bluetooth link, resets the service
                // and clears both copies of the token, then fetches the connect manager for the
                // stored mac and device name.
                PSP.autoLogin = false
                PBluetooth.disConnect()
                PBluetooth.resetService()
                ServerVal.accessToken = ""
                PSP.token = ""
                ConnectTransactionManager.getConnectTransactionManager(PSP.mac, PSP.deviceName)
            }
        }
    }


    /**
     * Built lazily on the first showToken call and reused afterwards.
     */
    var tokenAlert: AlertDialog? = null
    /**
     * Synchronized, so concurrent callers cannot both see a null tokenAlert and build two dialogs.
     */
    @Synchronized
    fun showToken() {
        if (tokenAlert == null) {
            val builder = AlertDialog.Builder(this)
            val view = View.inflate(this, R.layout.reset_dialog_ui, null)
            builder.setView(view)
            builder.setCancelable(false)
            tokenAlert = builder.create()
            view?.findViewById<Button>(R.id.ok)?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    tokenAlert?.dismiss()
                    UIManager.changeUI(if (GlobalApplication.isXlyne()) DeviceTypeUI::class.java else SelectDeviceUI::class.java,false)
                    UIManager.deleteUI(MainUI::class.java)
                    PBluetooth.disConnect(pvSpCall.mac)
                }
            })

            // The dialog text is replaced with the token-failure message.
            view?.findViewById<TextView>(R.id.tv_content)?.text = resources.getString(R.string.common_token_fail)
            // The OK button dismisses the dialog, shows FirstInComeUI, removes MainUI and
            // disconnects the stored mac.
            view?.findViewById<Button>(R.id.ok)?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    tokenAlert?.dismiss()
                    UIManager.changeUI(FirstInComeUI::class.java,false)
                    UIManager.deleteUI(MainUI::class.java)
                    PBluetooth.disConnect(pvSpCall.mac)
                }
            })
            tokenAlert?.setCanceledOnTouchOutside(false)

        }
        // Shows the dialog only when it is not already visible, so repeated calls do not stack it.
        if (tokenAlert!=null&&!tokenAlert!!.isShowing){
            tokenAlert?.show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBluetoothMessage(bluetoothMessage: BluetoothMessage?) {
        // Only the GATT-disconnected type is acted on; it is handed to the current UI.
        if (bluetoothMessage == null || TextUtils.isEmpty(bluetoothMessage.msgType)) {
            return
        }
        when (bluetoothMessage.msgType) {
            "cn.selnorex.bluetooth.ACTION_GATT_DISCONNECTED" -> {
                UIManager.getCurrentUI()?.onBluetoothDisconnected()
            }
        }
    }


    /**
     * The current UI gets the result first, then the superclass, which still passes it on to
     * fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (UIManager.getCurrentUI() != null) {
            UIManager.getCurrentUI()?.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)//此句一定不能忘记
    }

    /**
     * Never calls super, so Back never finishes the activity by itself; with no current UI, Back
     * does nothing.
     */
    override fun onBackPressed() {
        if (UIManager.getCurrentUI() != null)
            UIManager.getCurrentUI()?.goBack()
    }

    override fun onPause() {
        // Toasts are turned off while paused and turned back on in onResume.
        PublicVar.showToast = false
        UIManager.onActivityPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        PublicVar.showToast = true
        UIManager.onActivityResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied
        // calls on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Denied and granted permission lists go to the current UI, if there is one.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (UIManager.getCurrentUI() != null)
            UIManager.getCurrentUI()?.onPermissionsDenied(requestCode, perms)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (UIManager.getCurrentUI() != null)
            UIManager.getCurrentUI()?.onPermissionsGranted(requestCode, perms)
    }

    /**
     * With a current UI, its result decides whether the event is consumed; otherwise the default
     * handling applies.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (UIManager.getCurrentUI() != null) {
            UIManager.getCurrentUI()?.onTouchEvent(event)!!
        } else {
            super.onTouchEvent(event)
        }
    }



    companion object {
        /**
         * javaClass is read inside the companion object, so the tag is the companion's class name.
         */
        val TAG: String = javaClass.name
    }

    /**
     * Null until initSetting runs, so the open and close calls below do nothing before then.
     */
    var mFitnessStore: FitnessStore? = null//fitnessKit
    fun initSetting() {
        Log.e(TAG, "initSetting")
        mFitnessSetting = FitnessSetting(this)
        mFitnessStore = FitnessStore(this)
    }
    private var mFitnessSetting: FitnessSetting? = null
    /**
     * Request code passed to FitnessPermissionUtil.requestPermission when the fitness permission
     * is missing.
     */
    val REQUEST_CODE_PERMISSION:Int =0x0011

    /**
     * Opens the fitness service right away if the permission is held; otherwise it only asks for
     * the permission and does not open the service.
     */
    fun initFitnessStore() {
        if (FitnessPermissionUtil.checkPermission(this)) {
            Log.e(TAG, "已拥有权限")
            openFitnessService()
        } else {
            Log.e(TAG, "未拥有权限，开始请求权限")
            FitnessPermissionUtil.requestPermission(this, REQUEST_CODE_PERMISSION)
        }
    }

    fun openFitnessService() {
        mFitnessStore?.setup(this)
    }

    fun closeFitnessService() {
        mFitnessStore?.release()
    }
}
