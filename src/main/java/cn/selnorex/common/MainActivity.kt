/*
 * Serves as the single activity that hosts the app's screens, which UIManager swaps in and out.
 * onCreate sets up Fresco, resets the shared activity list, inflates the layout and calls init.
 * init reads the welcome bundle, loads device-specific configuration, starts GlobalTask,
 * initialises the title, UI and bottom managers, then builds the drawer and picks the first screen
 * in initView. Lifecycle, back, touch, permission, menu and activity-result callbacks are passed
 * on to UIManager's current UI when there is one. EventBus subscribers react to app-wide messages
 * such as token expiry and Bluetooth disconnects.
 */
package cn.selnorex.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.BottomManager
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.FirstInComeUI
import cn.selnorex.common.view.ui.LoginUI
import cn.selnorex.common.view.ui.RequestPermissionUI
import cn.selnorex.common.view.ui.activity.ActivityUI
import cn.selnorex.common.view.ui.threeplus.ui.DeviceTypeUI
import cn.selnorex.common.view.ui.threeplus.ui.Login3PlusUI
import cn.selnorex.common.view.ui.threeplus.ui.SelectDeviceUI
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.common.view.ui.widget.AdvanceDrawerLayout
import cn.selnorex.easyiotservice.data.NBGlobalValue
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.logic.NetOTA
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.LogUtil

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.google.android.material.navigation.NavigationView
import com.xlyne.IVE.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.EasyPermissions

/**
 * The activity registers itself as the listener for the navigation menu, EasyPermissions results,
 * the footer click, drawer events and menu-row attachment, so each of those callbacks lands in the
 * overrides below.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, EasyPermissions.PermissionCallbacks, View.OnClickListener, DrawerLayout.DrawerListener, RecyclerView.OnChildAttachStateChangeListener {

    /**
     * Set in initView and copied into PublicVar.drawer; onDrawerOpened dereferences it with !!, so
     * it must be set before that method runs.
     */
    private var drawer: AdvanceDrawerLayout? = null
    /**
     * Built lazily by showToken on its first call and reused on every later token-expiry message.
     */
    var tokenAlert: AlertDialog? = null
    private val pvSpCall = PSP
    /**
     * Assigned in onCreate before init runs, so onClick can pass it to ViewUtil.Logout.
     */
    private lateinit var activity: Activity
    private var iv_footer_item: SimpleDraweeView? = null
    /**
     * Holds the welcome result from the launching intent and may be null; onStart creates it when
     * it needs to hand a flag to RequestPermissionUI.
     */
    private var bundle: Bundle? = null

    /**
     * Runs for each row the navigation menu's RecyclerView attaches, including rows re-attached
     * while scrolling. Only a LinearLayoutCompat whose first child is a CheckedTextView gets
     * changed: its label is kept to one line and cut with an ellipsis at the end. Any other row is
     * left as it is.
     */
    override fun onChildViewAttachedToWindow(view: View) {
        if (view !is LinearLayoutCompat){
            return
        }
        if (0 == view.childCount){
            return
        }
        val firstChild = view.getChildAt(0)
        if (firstChild !is CheckedTextView){
            return
        }
        firstChild.maxLines = 1
        firstChild.ellipsize = TextUtils.TruncateAt.END
    }

    override fun onChildViewDetachedFromWindow(view: View) {

    }


    /**
     * Fresco is initialised before setContentView because the layout contains a SimpleDraweeView
     * (iv_footer_item), and Fresco has to be set up before such views are inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.i(TAG, "MainActivity 执行 onCreate()")
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha, which halves
        // decoded bitmap memory.
        val config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .build()
        Fresco.initialize(this, config)
        // UIManager.onDestroy runs before the activity list is rebuilt and before init calls
        // UIManager.init.
        UIManager.onDestroy()
        // After these two calls the list holds only this instance.
        PublicVar.allActivities.clear()
        PublicVar.allActivities.add(this)
        setContentView(R.layout.activity_main)
        activity = this
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        init()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * SP_FIRST_REGISTER is written as true on every launch. If the intent carries no welcome
     * bundle, the three values below are null.
     */
    private fun init() {
        pvSpCall.setSPValue(PublicConstant.SP_FIRST_REGISTER, true)
        bundle = intent.getBundleExtra(PublicConstant.BUNDLE_WELCOME_RESULT)
        val hasPermission = bundle?.getBoolean(PublicConstant.BUNDLE_WELCOME_HAS_PERMISSION)
        val isEnter = bundle?.getBoolean(PublicConstant.BUNDLE_WELCOME_ENTER_RESULT)
        // Bundle.getInt returns 0 when the key is absent, so a bundle without this key behaves
        // like a result of 0.
        val pairInternetResult = bundle?.getInt(PublicConstant.BUNDLE_PAIR_INTERNET_RESULT)
        LogUtil.i(TAG, "获取到设备的网络请求返回结果: $pairInternetResult")
        startInitConfig()

        val intent = Intent()
        // For example, a result of 1 sets is_need_device_register to true, while 0, a negative
        // value or a null bundle adds no extra.
        pairInternetResult?.takeIf { it > 0 }?.apply {
            intent.putExtra("is_need_device_register", true)
        }
        // A new Intent is passed here, not the one that launched the activity, so only the
        // register flag travels.
        DiffUIFromCustomTypeUtil.resetNBService(activity, intent, false)
        // init passes true to this call, and the MSG_TYPE_CLOSE_FOREGROUND_SERVER handler later
        // passes false for the same activity.
        CommonUtil.setEventBus(true, this)
        val intentGlobalTask = Intent(this, GlobalTask::class.java)
        startService(intentGlobalTask)
        TitleManager.init(this)
        UIManager.init(this)
        BottomManager.init(this)
        // Null bundle values fall back to false, and with hasPermission false initView routes to
        // RequestPermissionUI.
        initView(hasPermission?:false, isEnter?:false)

        DeviceUtil.checkNotificationPermission(this)
    }

    /**
     * Each step reads from the PSP store: the device type configuration is set first, then the
     * database name, then the OTA flag, then the network OTA check.
     */
    private fun startInitConfig() {
        ToolUtil.setDeviceTypeConfig(pvSpCall.deviceType)
        ToolUtil.setDatabaseName(pvSpCall)// 设置数据库名称
        DiffUIFromCustomTypeUtil.isUpdateOTAInit(pvSpCall)//判断是否可以强制走OTA
        NetOTA.INSTANCE.checkInit() // 手表连上后查询固件更新，同设备界面
    }

    private fun initView(isHasPermission: Boolean, result: Boolean) {
        iv_footer_item = findViewById(R.id.iv_footer_item)
        findViewById<View>(R.id.tv_footer_item).setOnClickListener(this)

        val navView = findViewById<NavigationView>(R.id.nav_view)
        navView.setNavigationItemSelectedListener(this)
        // design_navigation_view is the RecyclerView that NavigationView uses internally to list
        // its menu, so this hook reaches the menu rows.
        val menu = findViewById<RecyclerView>(R.id.design_navigation_view)
        menu.addOnChildAttachStateChangeListener(this)
        drawer = findViewById(R.id.drawer_layout)
        // A scale of 0.88 shrinks the main view to 88% of its height while the start drawer opens.
        drawer?.setViewScale(Gravity.START, 0.88f) //set height scale for main view (0f to 1f)
        drawer?.setViewElevation(Gravity.START, 20f) //set main view elevation when drawer open (dimension)
        drawer?.useCustomBehavior(Gravity.END) //use custom behavior for Gravity.END
        drawer?.addDrawerListener(this)

        val vLine = findViewById<View>(R.id.v_bottom_line)
        DiffUIFromCustomTypeUtil.updatePXLineBG(this, vLine)
        val llContent = findViewById<View>(R.id.ll_content)
        DiffUIFromCustomTypeUtil.updateBaseBackground(llContent)

        val tvFooterItem = findViewById<TextView>(R.id.tv_footer_item)
        val textViews = arrayOf(tvFooterItem)
        DiffUIFromCustomTypeUtil.updateTitleTextColor(this, true, *textViews)
        DiffUIFromCustomTypeUtil.updateNavigationViewMenu(this, drawer, navView)

        // The drawer is shared through PublicVar so that code outside this activity can reach it.
        PublicVar.drawer = drawer
        // This is called directly and not because the drawer opened, so it only does work if
        // UIManager already reports a current UI. The changeUI call below has not run yet at this
        // point.
        onDrawerOpened(drawer!!)

        // No permission leads to RequestPermissionUI. Permission and entered leads to ActivityUI.
        // Otherwise a null accountID leads to FirstInComeUI and any other value, even empty, to
        // Login3PlusUI.
        var classz: Class<*>? = null
        var hasDevice = false
        if (!isHasPermission) {
            classz = RequestPermissionUI::class.java
        } else {
            if (result) {
                classz = ActivityUI::class.java
                hasDevice = !TextUtils.isEmpty(pvSpCall.watchID)
            } else {
                classz = if (null == pvSpCall.accountID) {
                    FirstInComeUI::class.java
                } else {
                    Login3PlusUI::class.java
                }
            }
        }
        UIManager.changeUI(classz, bundle, false)
        // hasDevice can only be true on the ActivityUI path with a non-empty watchID.
        ToolUtil.setConnectNetBackgroundTask(hasDevice)
        // This runs for every route, while the connect task above gets the hasDevice result.
        ToolUtil.setStartNetBackgroundTask(this, true)
    }

    /**
     * If the UI cache is not empty and any permission in permissionArray is no longer granted, the
     * app switches to RequestPermissionUI. For example, with ActivityUI cached, the bundle passed
     * on has BUNDLE_WELCOME_ENTER_RESULT set to true.
     */
    override fun onStart() {
        LogUtil.i(TAG, "MainActivity 执行 onStart()")
        NBGlobalValue.sIsActivityOn = true
        UIManager.onActivityStart()
        // Events 63 here and 64 in onStop are posted only for the WNB11-A device type.
        if ("WNB11-A" == pvSpCall.deviceType) {
            EventBus.getDefault().post(63)
        }
        if (!UIManager.getUiCache().isEmpty()) {
            if (!AppUtil.isOpenPermission(this, *PublicConstant.permissionArray)) {
                if (null == bundle) {
                    bundle = Bundle()
                }
                bundle?.putBoolean(PublicConstant.BUNDLE_WELCOME_ENTER_RESULT, UIManager.getUiCache()[ActivityUI::class.java.simpleName] != null)
                UIManager.changeUI(RequestPermissionUI::class.java, bundle, false)
            } else {
                LogUtil.i(TAG, "拥有权限 enter app")
            }
        }
        super.onStart()
    }

    /**
     * This clears the flag that onStart set and tells UIManager the activity stopped.
     */
    override fun onStop() {
        LogUtil.i(TAG, "MainActivity 执行 onStop()")
        NBGlobalValue.sIsActivityOn = false
        if ("WNB11-A" == pvSpCall.deviceType) {
            EventBus.getDefault().post(64)
        }
        UIManager.onActivityStop()
        super.onStop()
    }

    /**
     * The activity removes itself from the shared list, lets UIManager tear down, then calls
     * AppUtil's exit helper.
     */
    override fun onDestroy() {
        LogUtil.i(TAG, "MainActivity 执行 onStop()")
        PublicVar.allActivities.remove(this)
        UIManager.onActivityDestroy()
        AppUtil.onlyMainActivityExit(this, true, false)
        super.onDestroy()
    }

    //接收前台自定义事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallBackHandle(callback: UIModuleCallBackInfo?) {
        // Null callbacks and empty message types are ignored, and a type not listed below does
        // nothing.
        if (null == callback || TextUtils.isEmpty(callback.msgType)) {
            return
        }
        when (callback.msgType) {
            "MSG_TYPE_CLOSE_FOREGROUND_SERVER" -> {
                LogUtil.i(TAG, "关闭前台服务" + this.packageName)
                CommonUtil.setEventBus(false, this)
            }
            "MSG_TYPE_CLOSE_ACTIVITY" -> {
                LogUtil.i(TAG, "收到切换语言的消息,activity全部finish")
                // This finishes every activity in the shared list, this one included.
                PublicVar.clearAllActivities()
            }
            "MSG_TYPE_BLUETOOTH_OFF" -> UIManager.getCurrentUI()?.onBluetoothOff()
            "MSG_TYPE_TOKEN_EXPIRED" -> {
                showToken()
            }
            "MSG_TYPE_PASSWORD_ERROR" -> UIManager.changeUI(LoginUI::class.java, null, false)
            "MSG_TYPE_NEW_VERSION" -> ToolUtil.setPublicOTAPathAndVersion(callback) // 配对结果页发起的检查: 之后打开的界面也能看到新固件
        }
    }

    //Token过期
    @Synchronized
    fun showToken() {
        // The dialog is built only once. It cannot be closed with back or an outside touch, so its
        // OK button is the only way out.
        if (null == tokenAlert) {
            val builder = AlertDialog.Builder(this)
            val view: View = View.inflate(this, R.layout.reset_dialog_ui, null)
            builder.setView(view)
            builder.setCancelable(false)
            val dialog: AlertDialog = builder.create()
            if (null != view) {
                val btnOk: Button? = view.findViewById<Button>(R.id.ok)
                btnOk?.setOnClickListener {
                    dialog.dismiss()
                    val isNetVersion = GlobalApplication.isXlyne()
                    val classz = if (isNetVersion) {
                        DeviceTypeUI::class.java
                    } else {
                        SelectDeviceUI::class.java
                    }
                    UIManager.changeUI(classz, false)
                    UIManager.deleteUI(MainUI::class.java)
                    PBluetooth.disConnect(pvSpCall.mac)
                }
            }
            if (null != view) {
                val idTitle: TextView? = view.findViewById<TextView>(R.id.tv_content)
                idTitle?.text = resources.getString(R.string.common_token_fail)
            }
            if (null != view) {
                // A View keeps a single click listener, so the listener set here is the one that
                // runs when OK is pressed: it dismisses the dialog, opens Login3PlusUI, removes
                // MainUI from UIManager and disconnects the stored mac.
                val btnOk: Button? = view.findViewById<Button>(R.id.ok)
                btnOk?.setOnClickListener {
                    dialog.dismiss()
                    UIManager.changeUI(Login3PlusUI::class.java, false)
                    UIManager.deleteUI(MainUI::class.java)
                    PBluetooth.disConnect(pvSpCall.mac)
                }
            }
            dialog.setCanceledOnTouchOutside(false)
            tokenAlert = dialog
        }
        // The dialog is shown only if it is not already visible, so repeated expiry messages never
        // stack dialogs.
        if (null != tokenAlert && tokenAlert?.isShowing == false) {
            tokenAlert?.show()
        }
    }

    //蓝牙相关消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBluetoothMessage(bluetoothMessage: BluetoothMessage?) {
        // Only a GATT disconnect is forwarded, as onBluetoothDisconnected on the current UI. Other
        // message types are ignored.
        if (null == bluetoothMessage || TextUtils.isEmpty(bluetoothMessage.msgType)) {
            return
        }
        when (bluetoothMessage.msgType) {
            "cn.selnorex.bluetooth.ACTION_GATT_DISCONNECTED" -> {
                UIManager.getCurrentUI()?.onBluetoothDisconnected()
            }
        }
    }

    //菜单栏点击事件
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // The drawer closes before the current UI handles the item. Returning true tells
        // NavigationView to show the item as selected.
        drawer?.closeDrawer(Gravity.START)
        if (null != UIManager.getCurrentUI()) {
            UIManager.getCurrentUI()?.onNavigationItemSelected(menuItem)
        }
        return true
    }

    //Activity回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (null != UIManager.getCurrentUI()) {
            UIManager.getCurrentUI()?.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    //点击返回键
    override fun onBackPressed() {
        // An open start drawer takes the back press. Otherwise the current UI decides, and super
        // is never called, so the activity does not finish by itself.
        if (drawer?.isDrawerOpen(Gravity.START) == true) {
            drawer?.closeDrawer(Gravity.START)
        } else {
            if (null != UIManager.getCurrentUI()) {
                UIManager.getCurrentUI()?.goBack()
            }
        }
    }

    override fun onPause() {
        LogUtil.i(TAG, "MainActivity 执行 onPause()")
        PublicVar.showToast = false
        UIManager.onActivityPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        PublicVar.showToast = true
        UIManager.onActivityResume()
        LogUtil.i(TAG, "MainActivity 执行 onResume()")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions passes the result back to this activity's onPermissionsGranted or
        // onPermissionsDenied, which forward it to the current UI.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@MainActivity)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (null != UIManager.getCurrentUI()) {
            // With a current UI, its answer is returned as is and the activity's own onTouchEvent
            // is skipped.
            UIManager.getCurrentUI()?.onTouchEvent(event)!!
        } else super.onTouchEvent(event)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (null != UIManager.getCurrentUI()) {
            UIManager.getCurrentUI()?.onPermissionsGranted(requestCode, perms)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (null != UIManager.getCurrentUI()) {
            UIManager.getCurrentUI()?.onPermissionsDenied(requestCode, perms)
        }
    }

    override fun onClick(view: View) {
        LogUtil.i(TAG, "退出账号")
        // Only the footer item has this activity as its click listener, and it logs the account
        // out.
        if (view.id == R.id.tv_footer_item) {
            ViewUtil.Logout(activity)
        }
    }

    companion object {
        private var TAG = "MainActivity"
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    /**
     * Both drawer and iv_footer_item are set in initView before this first runs. The weather block
     * is refreshed only when a current UI exists.
     */
    override fun onDrawerOpened(drawerView: View) {
        if (null != UIManager.getCurrentUI()) {
            UIManager.getCurrentUI()?.onDrawerChange(drawer!!, iv_footer_item!!)
            val llWeather = findViewById<View>(R.id.ll_weather)
            DiffUIFromDeviceTypeUtil.updateNavWeather(llWeather, pvSpCall)

        }
    }

    override fun onDrawerClosed(drawerView: View) {

    }

    override fun onDrawerStateChanged(newState: Int) {

    }

}
