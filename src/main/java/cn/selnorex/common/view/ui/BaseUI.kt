/*
 * Base class for screens that sit on a shared Android context and talk to the presenter singletons
 * for Bluetooth, server, preferences, database, OTA and other calls. Results come back through two
 * callback objects: the Bluetooth callback stores the payload in a typed field chosen by its data
 * type and then calls onBluetoothResult, while the server callback forwards to onServerSuccess and
 * onServerFail. The constructor stores the context before calling init. The lifecycle hooks
 * onResume, onPause and onDestroy manage the resume flag, the stored locale, open dialogs, a
 * one-second polling timer and the EventBus registration.
 */
package cn.selnorex.common.view.ui

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import cn.selnorex.bluetooth.BluetoothManager
import cn.selnorex.bluetooth.mode.CustomDialSettingBT
import cn.selnorex.bluetooth.mode.HeartRateBT
import cn.selnorex.bluetooth.mode.ReminderBT
import cn.selnorex.bluetooth.mode.SleepBT
import cn.selnorex.bluetooth.mode.SportBT
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.listener.OnShareClickListener
import cn.selnorex.common.listener.OnViewSaveListener
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.profile.MyProfileBirthdayUI
import cn.selnorex.common.view.ui.profile.MyProfileCountryUI
import cn.selnorex.common.view.ui.profile.MyProfileGenderUI
import cn.selnorex.common.view.ui.profile.MyProfileHeightUI
import cn.selnorex.common.view.ui.profile.MyProfileNameUI
import cn.selnorex.common.view.ui.profile.MyProfileWeightUI
import cn.selnorex.common.view.ui.widget.AdvanceDrawerLayout
import cn.selnorex.common.view.ui.widget.SharePopupWindow
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PBluetoothScan
import cn.selnorex.presenter.implement.PDB
import cn.selnorex.presenter.implement.POta
import cn.selnorex.presenter.implement.POther
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVBluetoothScanCall
import cn.selnorex.presenter.interfaces.PVDBCall
import cn.selnorex.presenter.interfaces.PVOtaCall
import cn.selnorex.presenter.interfaces.PVOtherCall
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.interfaces.PVServerCall
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse

import com.facebook.drawee.view.SimpleDraweeView
import com.xlyne.IVE.R

import java.util.ArrayList
import java.util.Arrays
import java.util.Locale

import pub.devrel.easypermissions.AfterPermissionGranted

/**
 * 在view层新建UI的父类，主要功能有
 * 1. 持有P层调用及服务器、蓝牙回调
 * 2. 提供一些需要多次调用的方法
 *
 */
abstract class BaseUI : View.OnClickListener {

    /**
     * Set to true in onResume and back to false in onPause, so subclasses can tell whether the
     * screen is currently in front.
     */
    protected var mIsResume = false
    @get:JvmName("middle") @set:JvmName("middle")
    protected var middle: ViewGroup? = null // 保存创建的UI布局

    /**
     * The bluetoothData fields hold the latest payload of each type, written by
     * pvBluetoothCallback just before onBluetoothSuccess runs. A field keeps its old value until a
     * result of the same type arrives.
     */
    var bluetoothDataInt: Int = 0
    var bluetoothDataFloat: Float = 0f
    var bluetoothDataIntArray: IntArray? = null
    var bluetoothDataLongArray: LongArray? = null
    var bluetoothDataBoolean: Boolean = false
    var bluetoothDataString: String? = null
    var bluetoothDataListSport: MutableList<SportBT>? = null
    var bluetoothDataListSleep: MutableList<SleepBT>? = null
    var bluetoothDataListCustomDialSettings: MutableList<CustomDialSettingBT>? = null
    var bluetoothDataListHeartRate: MutableList<HeartRateBT>? = null
    var bluetoothDataListReminder: MutableList<ReminderBT>? = null
    var bluetoothDataListInt: MutableList<Int>? = null

    /**
     * MAC address of the device behind the most recent Bluetooth callback, set on both success and
     * failure.
     */
    protected var deviceMac: String? = null
    val id: String? = null

    /**
     * Created lazily by startTimer and released in onDestroy, so it is null before the first timer
     * and after destruction.
     */
    var handler: Handler? = null
        protected set
    /**
     * Current timer task and its elapsed-second counter; startTimer replaces the task and resets
     * the counter on each call.
     */
    private var mTimerRunnable: Runnable? = null
    private var mCurrTimeSecond: Int = 0

    /**
     * Assigned once in the constructor; getActivity casts it to Activity, so it is expected to be
     * an Activity.
     */
    var context: Context
        @JvmName("context") get
        protected set

    /**
     * The presenter fields default to the shared presenter objects, and each is a var so a screen
     * can swap in another implementation.
     */
    @get:JvmName("pvBluetoothCall")
    var pvBluetoothCall: PVBluetoothCall = PBluetooth
    @get:JvmName("pvBluetoothScanCall")
    var pvBluetoothScanCall: PVBluetoothScanCall = PBluetoothScan
    var pvServerCall: PVServerCall = PServer
    @get:JvmName("pvSpCall")
    var pvSpCall: PVSPCall = PSP
    @get:JvmName("pvDbCall")
    var pvDbCall: PVDBCall = PDB
    var pvOtaCall: PVOtaCall = POta
    var pvOtherCall: PVOtherCall = POther
    /**
     * Stays at -1 until a subclass sets it; onPermissionsGranted does nothing while the value is
     * negative.
     */
    @get:JvmName("grantedPermissionType") @set:JvmName("grantedPermissionType")
    var grantedPermissionType = -1
    @get:JvmName("pvServerCallback")
    var pvServerCallback: PVServerCallback? = object : PVServerCallback {
        override fun onSuccess(requestType: PVServerCallback.RequestType) {
            this@BaseUI.onServerSuccess(requestType, null)
        }

        override fun onSuccess(result: Any?, requestType: PVServerCallback.RequestType?) {}

        override fun onFail(requestType: PVServerCallback.RequestType?, message: String?) {
        }

        override fun onSuccess(baseResponse: BaseResponse, requestType: PVServerCallback.RequestType) {
            this@BaseUI.onServerSuccess(requestType, baseResponse)
        }

        override fun onFail(requestType: PVServerCallback.RequestType, errorCode: Int, message: String) {
            this@BaseUI.onServerFail(requestType, errorCode)
        }
    }

    /**
     * Decodes a Bluetooth result by dataType: 0 Int, 1 Float, 2 Boolean, 3 String, 4 IntArray, 5
     * LongArray, 6 sport list, 7 sleep list, 8 heart-rate list, 9 reminder list, 10 Int list, 14
     * dial-settings list. Only element 0 is read.
     */
    var pvBluetoothCallback: PVBluetoothCallback? = object : PVBluetoothCallback {
        override fun onSuccess(`object`: Array<out Any>?, len: Int, dataType: Int, mac: String, bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
            this@BaseUI.deviceMac = mac
            // The payload counts as success only when it is non-null, len is positive and len
            // equals the array size. For example, len 1 with [42] and dataType 0 sets
            // bluetoothDataInt to 42, then calls onBluetoothSuccess. A null array or len 0 goes to
            // onBluetoothFail.
            if (`object` != null && len > 0 && len == `object`.size) {
                // dataType表示返回数据的类型
                when (dataType) {
                    2 -> bluetoothDataBoolean = `object`[0] as Boolean
                    1 -> bluetoothDataFloat = `object`[0] as Float
                    0 -> bluetoothDataInt = `object`[0] as Int
                    4 -> bluetoothDataIntArray = `object`[0] as IntArray
                    5 -> bluetoothDataLongArray = `object`[0] as LongArray
                    6 -> bluetoothDataListSport = `object`[0] as MutableList<SportBT>
                    7 -> bluetoothDataListSleep = `object`[0] as MutableList<SleepBT>
                    8 -> bluetoothDataListHeartRate = `object`[0] as MutableList<HeartRateBT>
                    9 -> bluetoothDataListReminder = `object`[0] as MutableList<ReminderBT>
                    3 -> bluetoothDataString = `object`[0] as String
                    14 -> bluetoothDataListCustomDialSettings = `object`[0] as MutableList<CustomDialSettingBT>
                    10 -> bluetoothDataListInt = `object`[0] as MutableList<Int>
                }
                this@BaseUI.onBluetoothSuccess(bluetoothCommandType)
            } else {
                this@BaseUI.onBluetoothFail(bluetoothCommandType)
            }
        }

        override fun onFail(mac: String, bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
            this@BaseUI.deviceMac = mac
            this@BaseUI.onBluetoothFail(bluetoothCommandType)
        }
    }

    /**
     * init runs inside the constructor, after context is set and after every field initializer
     * above. Subclass property initializers have not yet run at that point.
     */
    constructor(context: Context) {
        this.context = context
        init()
    }

    abstract fun init()

    // Java-style accessors, as the subclasses call them
    fun getContext() = context
    fun getMiddle() = middle
    fun setMiddle(view: ViewGroup?) { middle = view }
    fun getPvSpCall() = pvSpCall
    fun getPvDbCall() = pvDbCall
    fun getPvBluetoothCall() = pvBluetoothCall
    fun getPvBluetoothScanCall() = pvBluetoothScanCall
    fun getPvServerCallback() = pvServerCallback
    fun getGrantedPermissionType() = grantedPermissionType
    fun setGrantedPermissionType(type: Int) { grantedPermissionType = type }
    fun getBundle() = bundle
    val activity: Activity
        @JvmName("activity") get() = getActivity()

    /**
     * Returns null until a layout has been stored in middle. Before returning, it gives the layout
     * full-width, full-height RelativeLayout params if it has none, so the host can attach it
     * directly.
     */
    fun getView():View? {
        if (middle == null) return null

        if (middle!!.layoutParams == null) {
            middle!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        }
        return middle
    }

    fun getActivity(): Activity {
        return context as Activity
    }

    /**
     * Registers this object as the click listener for every non-null view passed in, so all clicks
     * arrive in onClick. Null entries are skipped.
     */
    fun setOnClickListener(vararg views: View?) {
        if (views.isEmpty()) return
        for (view in views) {
            view?.setOnClickListener(this)
        }
    }

    /**
     * Searches only inside the stored layout and returns null while no layout is set.
     */
    fun findViewById(id: Int): View? {
        return middle?.findViewById(id)
    }

    abstract fun getID(): String?

    open fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }

    override fun onClick(v: View) {}

    open fun onStart() {}
    open fun onStop() {}

    open fun initData() {}

    /**
     * Each resume re-checks the stored locale against the system one and then reloads screen data
     * through initData.
     */
    open fun onResume() {

        if (getActivity() == null || getActivity()!!.isFinishing) {
            Process.killProcess(Process.myPid())
        }

        mIsResume = true

        recoverLanguage()
        initData()
    }

    open fun onPause() {
        mIsResume = false
        // Any dialog still shown through DialogUtil is closed when the screen leaves the
        // foreground.
        DialogUtil.closeDialog()
    }

    /**
     * Drops both callback objects and clears every pending message of the handler, which also
     * halts a running timer. It then unregisters from the event bus.
     */
    open fun onDestroy() {
        if (pvServerCallback != null) {
            pvServerCallback = null
        }
        if (pvBluetoothCallback != null) {
            pvBluetoothCallback = null
        }

        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }

        setEventBus(false)

    }

    open fun onActivityResume() {}

    /**
     *
     * 调用了EventBus.getDefault().register(BaseUI.this);这个方法后activity有回调onDestroy().中调用EventBus.getDefault().unregister(BaseUI.this);
     *
     * @param isOpen
     */
    protected fun setEventBus(isOpen: Boolean) {
        CommonUtil.setEventBus(isOpen, this)
    }

    open fun onActivityPause() {}

    open fun onActivityStart() {}

    open fun onActivityStop() {}

    open fun onActivityDestroy() {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (UIManager.getCurrentUI() == null) return

    }

    open fun onBluetoothSuccess(type: PVBluetoothCallback.BluetoothCommandType) {
        onBluetoothResult(type, true)
    }

    open fun onBluetoothFail(type: PVBluetoothCallback.BluetoothCommandType) {
        onBluetoothResult(type, false)
    }

    open fun onServerSuccess(requestType: PVServerCallback.RequestType, response: BaseResponse?) {
        LogUtil.i(TAG, "onServerSuccess--onServerSuccess: " + requestType.name)
    }

    /**
     * Maps server error codes to a tip dialog. 9999, 8034 and 8032 always pick a message. 2018
     * does so only for LOGIN, 8003 for LOGIN or FORGET_PASSWORD, and 8002 and 8033 only for
     * REGISTER. 404 shows a toast instead and leaves type at -1. For example, 2018 on REGISTER
     * shows nothing beyond closing the open dialog.
     */
    open fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        var type = -1
        DialogUtil.closeDialog()
        when (errorCode) {
            404 -> {
                ToastUtil.showToast(R.string.s_net_unconnect)
            }
            9999 -> {
                type = R.string.s_server_error
            }
            2018 -> {
                if (requestType == PVServerCallback.RequestType.LOGIN) {
                    type = R.string.s_login_username_password_wrong
                }
            }
            8003 -> {
                if (requestType == PVServerCallback.RequestType.LOGIN || requestType == PVServerCallback.RequestType.FORGET_PASSWORD) {
                    type = R.string.s_login_account_no_exit
                }
            }
            8002 -> {
                if (requestType == PVServerCallback.RequestType.REGISTER) {
                    type = R.string.s_account_has_exist
                }
            }
            8034 -> {
                type = R.string.s_forget_password_over
            }
            8032 -> {
                type = R.string.s_email_msg_wrong
            }
            8033 -> if (requestType == PVServerCallback.RequestType.REGISTER) type = R.string.s_emoji_wrong
        }

        // String resource ids are positive, so a type still at -1 means no dialog is shown.
        if (type > 0) {
            DialogUtil.showTipDialog(context as Activity, type)
        }
    }

    open fun onBluetoothDisconnected() {
        // Works out whether the adapter is switched off and passes that to the one-argument
        // overload. With the adapter disabled, true is passed.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        var isBluetoothOff: Boolean? = null
        if (bluetoothAdapter != null) {
            // The inverse of the adapter's enabled state is passed on; without an adapter false is
            // passed.
            isBluetoothOff = !bluetoothAdapter.isEnabled
        }
        if (isBluetoothOff == null) {
            onBluetoothDisconnected(false)
        } else {
            onBluetoothDisconnected(isBluetoothOff)
        }
    }

    open fun onBluetoothDisconnected(isBluetoothOff: Boolean) {}

    open fun onBluetoothOff() {}

    /**
     *
     * 蓝牙命令结果回调，调用该方法之前已保存传递过来的数据
     * 为避免设备返回数据和app传递的格式不匹配导致app崩溃，需在该方法中判断传递过来
     * 的数据是否为null
     *
     * @param type
     * @param isSuccess
     */
    open fun onBluetoothResult(type: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {}

    open fun onOverTime() {

    }

    /**
     * Compares the country saved in preferences with the current default locale's country. For
     * example, with "CN" saved and a current default of "US", the resources configuration is
     * switched to the default locale and "US" is saved. With nothing saved, only the current
     * country is stored.
     */
    private fun recoverLanguage() {
        val lastLocale = pvSpCall.getSPValue(PublicConstant.SP_LAST_LOCALE, 1) as String
        if (!TextUtils.isEmpty(lastLocale) && lastLocale == Locale.getDefault().country) return

        if (!TextUtils.isEmpty(lastLocale)) {
            val resources = context.resources
            val config = resources.configuration
            config.locale = Locale.getDefault()
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        pvSpCall.setSPValue(PublicConstant.SP_LAST_LOCALE, Locale.getDefault().country)
    }

    /**
     * Once a permission type is set, every granted-detail hook is called, whatever the request
     * code. Each subclass override has to check grantedPermissionType or the permission state
     * itself.
     */
    open fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (grantedPermissionType < 0) return

        grantedWriteStorageDetail()
        grantedCameraDetail()
        grantedLocationDetail()
        grantedAllDetail()

    }

    /**
     * Logs the denied permissions and leaves the follow-up dialog to AppUtil with the same request
     * code.
     */
    fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        LogUtil.i(TAG, "list: " + Arrays.toString(perms.toTypedArray()))
        AppUtil.showPermissionDialog(context, requestCode, perms)
    }

    /**
     * The EasyPermissions annotation re-invokes this method after every permission for request
     * code 34316 is granted. That lets the same method either continue or issue the request.
     */
    @AfterPermissionGranted(34316)
    fun openPermissionWriteStorage() {
        val storagePermission = AppUtil.isOpenPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (storagePermission) {
            grantedWriteStorageDetail()
        } else {
            AppUtil.showRequestPermission(context, 34316)
        }
    }

    /**
     * 写入缓存申请结果回调
     */
    open fun grantedWriteStorageDetail() {

    }


    /**
     * Same pattern for the camera permission under request code 34315.
     */
    @AfterPermissionGranted(34315)
    fun openPermissionCamera() {
        val cameraPermission = AppUtil.isOpenPermission(context, Manifest.permission.CAMERA)
        if (cameraPermission) {
            grantedCameraDetail()
        } else {
            AppUtil.showRequestPermission(context, 34315)
        }
    }

    /**
     * 打开相机申请结果回调
     */
    open fun grantedCameraDetail() {

    }

    /**
     * Both coarse and fine location must be granted before the location hook runs.
     */
    @AfterPermissionGranted(34312)
    fun openPermissionLocation() {
        val locationPermission = AppUtil.isOpenPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        if (locationPermission) {
            grantedLocationDetail()
        } else {
            AppUtil.showRequestPermission(context, 34312)
        }
    }

    /**
     * 打开地理位置申请结果回调
     */
    open fun grantedLocationDetail() {

    }

    /**
     * Checks the whole permission array from PublicConstant under request code 34319.
     */
    @AfterPermissionGranted(34319)
    fun openPermissionAll() {
        val allPermission = AppUtil.isOpenPermission(context, *PublicConstant.permissionArray)
        if (allPermission) {
            grantedAllDetail()
        } else {
            AppUtil.showRequestPermission(context, 34319)
        }
    }

    /**
     * 全部权限申请结果回调
     */
    fun grantedAllDetail() {

    }

    /**
     * Each profile drawer entry opens its editing screen, passing this screen's bundle along.
     * Other menu ids are ignored.
     */
    fun onNavigationItemSelected(item: MenuItem) {
        when (item.itemId) {
            R.id.menu_nav_birthday -> UIManager.changeUI(MyProfileBirthdayUI::class.java, bundle, false)
            R.id.menu_nav_country -> UIManager.changeUI(MyProfileCountryUI::class.java, bundle, false)
            R.id.menu_nav_gender -> UIManager.changeUI(MyProfileGenderUI::class.java, bundle, false)
            R.id.menu_nav_height -> UIManager.changeUI(MyProfileHeightUI::class.java, bundle, false)
            R.id.menu_nav_username -> UIManager.changeUI(MyProfileNameUI::class.java, bundle, false)
            R.id.menu_nav_weight -> UIManager.changeUI(MyProfileWeightUI::class.java, bundle, false)
        }
    }

    /**
     * Carries the user data that onDrawerChange refreshes and that the profile screens receive on
     * navigation.
     */
    @get:JvmName("bundle")
    var bundle: Bundle? = null
    /**
     * Renders the view with id layout_share to an image file while a progress dialog is shown. On
     * success it opens a share popup at the bottom of the screen. Choosing a target then calls
     * shareToActivity with the image Uri and the chosen flag, and dismisses the popup.
     */
    open fun goShare() {
        val viewGroup = middle?.findViewById<ViewGroup>(R.id.layout_share)
        DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false, false)
        AppUtil.saveViewToPhotoFile(getActivity(), viewGroup!!, object : OnViewSaveListener {
            override fun onSaveSuccess(filePath: String, imgUri: Uri) {
                DialogUtil.closeDialog()
                SharePopupWindow(context, OnShareClickListener { sharePopupWindow, flag ->
                    shareToActivity(imgUri, flag)
                    sharePopupWindow.dismiss()
                }).showAtLocation(middle, Gravity.BOTTOM, 0, 0)
            }

            override fun onSaveFailed() {
                DialogUtil.closeDialog()
            }
        })
    }

    /**
     * Before starting the share intent, checks that an app can handle it; otherwise it shows a
     * not-installed message for that flag.
     */
    open fun shareToActivity(imgUri: Uri, flag: Int) {
        val shareIntent = AppUtil.getShareIntent(imgUri, flag)
        if (!AppUtil.isInstalled(context, shareIntent)) {
            AppUtil.showShareAppNotInstalled(context, flag)// app未安装錯誤信息顯示
        } else {
            context.startActivity(shareIntent)
        }
    }

    /**
     * Refreshes the bundle from the stored user info only when ViewUtil reports that the drawer
     * may open.
     */
    fun onDrawerChange(drawerLayout: AdvanceDrawerLayout, draweeView: SimpleDraweeView) {
        if (ViewUtil.canDrawerOpen(pvSpCall)) {
            bundle = ViewUtil.updateNavigationViewFromUserInfo(context, bundle, drawerLayout, draweeView, pvSpCall)
        }
    }

    open fun goSave() {}
    open fun goSync() {}
    open fun goUpdate() {}
    open fun goShortcutSettings(isSave: Boolean) {}
    open fun goDate() {}
    open fun goBack() {}
    open fun goBatteryUpdate() {}

    /**
     * Polls once a second on handler, starting immediately. With timeout 3, the runs see counters
     * 0, 1 and 2 and reschedule themselves; the run about three seconds later sees 3 and calls
     * onOverTime. A new call cancels the previous task first and restarts the count at zero.
     */
    fun startTimer(timeout: Int) {
        if (handler == null) {
            handler = Handler()
        } else {
            handler!!.removeCallbacks(mTimerRunnable)
        }
        mCurrTimeSecond = 0
        mTimerRunnable = Runnable {

            // The check runs before the increment, so a timeout of 0 calls onOverTime on the first
            // run.
            if (mCurrTimeSecond >= timeout) {
                if (handler != null) {
                    handler!!.removeCallbacks(mTimerRunnable)
                }
                onOverTime()
            } else {
                if (handler != null) {
                    handler!!.postDelayed(mTimerRunnable, 1000)
                }
                mCurrTimeSecond++
                LogUtil.i(TAG, "startTimer->mCurrTimeSecond:$mCurrTimeSecond")
            }
        }
        if (handler != null) {
            handler!!.post(mTimerRunnable)
        }
    }

    /**
     * Removes only the timer task and leaves the handler for reuse by the next startTimer.
     */
    fun stopTimer() {
        if (handler != null && handler != null) {
            handler!!.removeCallbacks(mTimerRunnable)
        }
    }

    /**
     * 跳转界面
     * @param clazz
     */
    open fun changeUI(clazz: Class<out BaseUI>?, bundle: Bundle? = null) {
        if (clazz == null) return
        UIManager.changeUI(clazz, bundle, false)
    }

    /**
     * 断开所有的手表连接
     */
    fun removeAllDevices() {
        val list = getConnectedGattDevices()
        if (list == null || list.size == 0) return
        for (bluetoothDevice in list) {
            if (bluetoothDevice == null || TextUtils.isEmpty(bluetoothDevice.name) || TextUtils.isEmpty(bluetoothDevice.address))
                continue
            if (bluetoothDevice.name.startsWith("BASIC") ||
                    bluetoothDevice.name.startsWith("HR") ||
                    bluetoothDevice.name.startsWith("VIBE") ||
                    bluetoothDevice.name.startsWith("IVE XW"))
                BluetoothManager.disConnect(bluetoothDevice.address)
        }
    }

    /**
     * 获取已连接设备
     * @return
     */
    fun getConnectedGattDevices(): MutableList<BluetoothDevice>? {
        try {
            val bluetoothManager =
                    context.getSystemService(Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager
            val devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)
            if (devices == null || devices.size <= 0) return null

            return ArrayList(devices)

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    companion object {
        private val TAG = "BaseUI"
    }

}
