/*
 * The main activity screen. It shows sport-ring items in a horizontal list and detail rows in a
 * vertical list, and it starts Bluetooth sync and OTA checks. init() inflates the layout,
 * registers on EventBus and attaches the adapters; initData() and refreshUI() then start the
 * one-second heart-rate poll and the connection scan. refreshActivityUIData reads sport and sleep
 * data on a background thread and hands both lists to the adapters on the main thread. EventBus
 * messages (module callbacks, integer codes, Bluetooth actions) trigger later refreshes and syncs
 * through the shared calendar and mIsSyncInManual fields. onDestroy unregisters from EventBus and
 * disposes both timers.
 */
package cn.selnorex.common.view.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.ActivityBean
import cn.selnorex.common.model.ShareAllInfo
import cn.selnorex.common.model.SportRingItem
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.share.ShareUI
import cn.selnorex.common.view.ui.adapter.ActivityDetailRecyclerAdapter
import cn.selnorex.common.view.ui.adapter.SportRingRecyclerAdapter
import cn.selnorex.common.view.ui.custom.BatteryView
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.easyiotservice.data.NBGlobalValue
import cn.selnorex.easyiotservice.utils.NBIotUtils
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil
import com.xlyne.IVE.R
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主界面
 */
class ActivityUI(context: Context) : BaseUI(context), View.OnClickListener {

    /** 显示环形Item的RecyclerView */
    private var rv_activity_show: RecyclerView? = null
    /** 显示详细项的RecyclerView */
    private var rv_activity_desc: RecyclerView? = null

    /**
     * Container for the Bluetooth and NB status icons; refreshUI shows it only in NB mode, and
     * showNBState swaps its images.
     */
    private var iv_state_back: LinearLayout? = null


    /** 显示环形Item的适配器 */
    private var adapter: SportRingRecyclerAdapter? = null
    /** 详细项的适配器 */
    private var detailRecyclerAdapter: ActivityDetailRecyclerAdapter? = null

    /**
     * Holds the one-shot delayed timer started when GATT services are discovered; disposed in
     * onDestroy.
     */
    private var mdDisposable: Disposable? = null
    /** 定时刷新显示心率的Observable */
    private var disposable: Disposable? = null

    /** 上次心率值 */
    private var lastHeart: Int = 0
    /** 日期对象(保持全局,减少对象创建  */
    private var calendar: Calendar? = null
    /** 上次点击同步时间,防止两次点击间隔太短   */
    private var lastSyncTime: Long = 0
    /** 上次点击OTA按钮的时间 */
    private var lastClickUpdate: Long = 0

    /** 活动详细数据的实体Bean集合 */
    private var activityBeanList: MutableList<ActivityBean> = ArrayList()
    /** 环形Item的实体Bean集合 */
    private var mSportRingItems: MutableList<SportRingItem> = ArrayList()

    /** 同步按钮View，用于旋转动画 */
    private var syncView: View? = null
    /** 电池视图 */
    private var batteryView: BatteryView? = null
    /**
     * Passed with the stored battery power to BatteryView.setData every time the battery icon is
     * redrawn.
     */
    private val lowBatteryValue = 20
    /** 是否NB状态 */
    private var isNBUI: Boolean = false
    /** 是否手动手表确认更新OTA 1:是 -1: 否 */
    private var isUpdateOTA = 0
    /** 是否手动同步，有些UI和从线程的刷新，会受影响  */
    private var mIsSyncInManual: Boolean = false

    /** 上次查询睡眠数据的时间 */
    private var lastQuerySleepDataTime: Long = 0
    /** 上次查询运动 */
    private var lastQuerySportDataTime: Long = 0

    /** 分享 */
    private var mShareAllInfo: ShareAllInfo? = null

    /**
     * Order matters: calendar must exist before any refresh reads it, and initView must find the
     * RecyclerViews before initAdapter attaches adapters to them.
     */
    override fun init() {
        initDefaultValue()
        setEventBus(true)
        initView()
        initAdapter()
    }

    private fun initDefaultValue() {
        calendar = Calendar.getInstance()
    }

    private fun initView() {
        // Every later findViewById in this class searches this inflated root.
        middle = View.inflate(context, R.layout.ui_activity, null) as ViewGroup

        rv_activity_show = middle?.findViewById<RecyclerView>(R.id.rv_activity_show)
        iv_state_back = middle?.findViewById<LinearLayout>(R.id.iv_state_back)
        // The cast throws if the layout has no rv_activity_desc view.
        rv_activity_desc = ViewUtil.setRecyclerView(context, middle?.findViewById<RecyclerView>(R.id.rv_activity_desc) as RecyclerView)
        // The title-bar save view serves as the sync button, and sync progress is shown by
        // rotating it.
        syncView = TitleManager.getSaveView(false)


        rv_activity_show?.setHasFixedSize(true)

        //设置布局方向,线性,水平
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_activity_show?.layoutManager = layoutManager

        batteryView = TitleManager.getBatteryView()
    }


    //region 生命周期方法
    override fun onResume() {
        // The bundle can be null on first show; it is created so user info can be cached in it and
        // the calendar derived from it.
        if (bundle == null) {
            bundle = Bundle()
        }

        // User info comes from the bundle first; otherwise it is loaded from preferences and
        // stored back, so later resumes skip the lookup.
        var userInfo: UserInfo? = bundle?.getSerializable(PublicConstant.USER_INFO) as UserInfo?
        if (userInfo == null) {
            userInfo = PublicVar.getUserInfo(pvSpCall)
            bundle?.putSerializable(PublicConstant.USER_INFO, userInfo)
        }

        // Safe to force here because the bundle was created above if it was missing.
        calendar = ActivityUtil.returnCalendar(bundle!!)

        // Default nickname joins first and last name with a space, e.g. "Ann" and "Lee" give "Ann
        // Lee"; the single-name config replaces it with userInfo.name.
        var userInfoNick: String = userInfo.firstName + " " + userInfo.lastName
        if (CustomConfig.isShowSingleUseName()) {
            userInfoNick = userInfo.name
        }
        LogUtil.i(TAG, "name: $userInfoNick")
        // Throws if getCountryName returns null.
        val country: String = ToolUtil.getCountryName(context, userInfo)!!

        TitleManager.updateActivityUserInfo(userInfoNick, country)
        TitleManager.updateHeadPhoto(pvSpCall)
        super.onResume()
    }

    override fun initData() {
        batteryView?.setData(pvSpCall.batteryPower, lowBatteryValue)

        // Resetting isUpdateOTA to -1 means a battery read not started by goUpdate never opens the
        // OTA dialog.
        isNBUI = ActivityUtil.isShowNB()
        isUpdateOTA = -1

        refreshFirstBase()
        refreshUI()
    }



    override fun onDestroy() {
        setEventBus(false)
        // Both the heart-rate poll and the delayed sync timer are released here so they stop
        // firing into a destroyed screen.
        disposable = CommonUtil.dispose(disposable)
        mdDisposable = CommonUtil.dispose(mdDisposable)
        super.onDestroy()
    }


    override fun onActivityStart() {
        // Only NB mode refreshes when the activity starts: it resets the calendar to now and
        // refreshes without marking the scan as manual.
        if (isNBUI) {
            calendar = Calendar.getInstance()
            refreshUI(false)
        }
    }
    //endregion

    override fun goBack() {
        ViewUtil.showExitApp(context as Activity)
    }

    override fun grantedLocationDetail() {
        if (AppUtil.checkGPSStatus(context, true)) {
            startSync(false)
        }
    }

    override fun goUpdate() {
        LogUtil.i(TAG, "主页面：空中升级")
        // Ten-second throttle, e.g. a click at 0 s proceeds, one at 9 s is ignored, and one at 10
        // s proceeds.
        if (System.currentTimeMillis() - lastClickUpdate < 10 * 1000) {
            return
        }
        lastClickUpdate = System.currentTimeMillis()
        // Marks the battery read as OTA-driven so onBluetoothSuccess opens the upgrade dialog.
        isUpdateOTA = 1
        goBatteryUpdate()
    }

    override fun goBatteryUpdate() {
        // The battery read runs only if checkUpdateState passes; its result arrives in
        // onBluetoothSuccess.
        if (ActivityUtil.checkUpdateState(context, pvBluetoothCall)) {
            pvBluetoothCall.getBatteryPower(pvBluetoothCallback)
        }
    }

    override fun goSync() {
        // A user-started sync passes true, which spins the sync icon and later shows the finish
        // toast.
        startSync(true)
    }

    override fun goShare() {
        val shareBundle = Bundle()
        // mShareAllInfo stays null until the first background query in refreshActivityUIData has
        // finished.
        shareBundle.putSerializable(PublicConstant.SHARE_ALL_INFOS, mShareAllInfo)
        UIManager.changeUI(ShareUI::class.java, shareBundle, false)
    }

    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.GET_BATTERY_POWER) {
            LogUtil.i(TAG, "获取电池电量成功")
            // 手动触发OTA时，获取电量成功后弹出升级确认框
            if (isUpdateOTA > 0) {
                ViewUtil.showOTAUpdateDialog(context as Activity, pvSpCall)
                isUpdateOTA = -1
            }
            batteryView?.setData(pvSpCall.batteryPower, lowBatteryValue)
        }
    }


    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        LogUtil.i(TAG, "同步失败类型：" + bluetoothCommandType.name)

        // Any failure stops the sync spinner.
        syncView?.clearAnimation()

        // Clearing this flag makes the next startBluetooth resend the user info to the watch.
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_USER_INFO) {
            pvSpCall.setSyncUserInfoToWatch(false)
        } else if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SYNC_FAIL && mIsSyncInManual && currentUIIsActivityUI()) {
            syncView?.clearAnimation()
            ViewUtil.showToast(context, R.string.s_public_sync_faild)
        }
    }

    override fun getID(): String {
        return ID.ACTIVITY
    }


    //region EventBus 响应
    /**
     * 处理模块回调的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallBackHandle(event: UIModuleCallBackInfo?) {

        if (event == null || TextUtils.isEmpty(event.msgType)) {
            return
        }

        when (event.msgType) {
            "MST_TYPE_UPDATE_UI" -> {
                LogUtil.i(TAG, "ActivityUI : 更新UI")
                // A full UI update runs onPause and then the same path as the first display.
                onPause()
                initData()
            }

            "MSG_TYPE_UPDATE_SPORT_DATA", "MSG_TYPE_UPDATE_SLEEP_DATA", "MSG_PERMIT_START_DOWNLOAD_DATA" -> {
                LogUtil.i(TAG, "ActivityUI : 更新运动/睡眠数据")
                calendar = Calendar.getInstance()
                refreshActivityUIData(false)
            }

            "MSG_TYPE_SYNC_SUCCESS" -> {
                LogUtil.i(TAG, "ActivityUI : 整点同步成功")
                // Throws if the event carries no command type; otherwise it is handled like a
                // direct Bluetooth success.
                onBluetoothSuccess(event.bluetoothCommandType!!)
            }

            "MSG_TYPE_SYNC_ALL_SUCCESS" -> {
                LogUtil.i(TAG, "ActivityUI : 所有同步流程都完成!!!")
                calendar = Calendar.getInstance()
                // Passing mIsSyncInManual lets the main-thread subscriber finish a manual sync by
                // stopping the spinner and showing the toast.
                refreshActivityUIData(mIsSyncInManual)
                pvSpCall.setSPValue(PublicConstant.SP_SYNC_LAST_TIME, System.currentTimeMillis())
            }

            "MSG_TYPE_UPDATE_CURR_MONTH_DATA" -> {
                LogUtil.i(TAG, "ActivityUI : 更新当月数据")
                calendar = Calendar.getInstance()
                refreshActivityUIData(false)
            }

            "MSG_TYPE_NEW_VERSION" -> {
                LogUtil.i(TAG, "ActivityUI : 新的固件可用")
                // The OTA path and version are stored first so that isShowUpdateOtaView sees the
                // new firmware.
                ToolUtil.setPublicOTAPathAndVersion(event)
                TitleManager.showUpdateView(ID.ACTIVITY, ToolUtil.isShowUpdateOtaView())
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun refreshActivityUIData(isManual: Boolean) {
        // The heart value cached in preferences seeds both the share snapshot and the detail rows.
        lastHeart = pvSpCall.lastRealTimeHeartrate
        val date: String = TimeUtil.timeStampToString(calendar!!.timeInMillis, 2)

        // The first query time is set once and reused on every later refresh; nothing here updates
        // it again.
        if (lastQuerySportDataTime <= 0) {
            lastQuerySportDataTime = System.currentTimeMillis()
        }

        // The flag rides through the background map to the main-thread subscriber. The database
        // reads run on Schedulers.single, so the list fields are reassigned there and read back on
        // the main thread.
        Flowable.just(isManual).map {
            val sportDB = ToolUtil.returnSportDB(pvSpCall, pvDbCall, calendar!!, lastQuerySportDataTime)
            val sleepDBs = arrayListOf<SleepDB>()
            // Sleep records are loaded only when the device config enables the sleep function;
            // otherwise the lists are built from an empty sleep list.
            if (DeviceConfig.getFunSleepTime()) {
                if (lastQuerySleepDataTime <= 0) {
                    lastQuerySleepDataTime = System.currentTimeMillis()
                }
                sleepDBs.addAll(ToolUtil.returnSleepDBList(pvSpCall, pvDbCall, date, lastQuerySleepDataTime))
            }

            // The share snapshot is rebuilt on each refresh from the sport totals and the
            // formatted heart value.
            mShareAllInfo = ShareAllInfo(sportDB.step, sportDB.distance, sportDB.sportTime, ActivityUtil.returnHeartRateValue(lastHeart, pvSpCall, 111).toInt(), sportDB.calories)

            // The current list is handed to returnActivityBeanList together with the new sport and
            // sleep data.
            activityBeanList = ActivityUtil.returnActivityBeanList(activityBeanList, lastHeart.toLong(), sportDB, date, pvSpCall, sleepDBs)
            mSportRingItems = ActivityUtil.initShowItemList(context, sportDB, date, pvSpCall, sleepDBs)
            isManual
        }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { isSyncSuccess ->
            adapter?.addDatas(mSportRingItems)
            detailRecyclerAdapter?.addDatas(activityBeanList)
            // Automatic refreshes pass false, so a running manual sync keeps spinning until a
            // refresh with true arrives, such as the one from MSG_TYPE_SYNC_ALL_SUCCESS.
            if (mIsSyncInManual) {
                if (isSyncSuccess) {
                    if (currentUIIsActivityUI()) {
                        ViewUtil.showToast(context, R.string.s_sync_finish)
                    }
                    syncView?.clearAnimation()
                    mIsSyncInManual = false
                }
            }
        }, Consumer<Throwable> { it.printStackTrace() })

        // Logged as soon as the query is scheduled, before the data is shown.
        LogUtil.i(TAG, "当前日期:$date")
    }
    //endregion

    private fun currentUIIsActivityUI(): Boolean {
        return UIManager.getCurrentUI() != null && UIManager.getCurrentUI()?.getID() == ID.ACTIVITY
    }


    /**
     * 刷新UI
     */
    private fun refreshUI(isManual: Boolean = true) {

        // The status bar is shown only in NB mode, and its icons are refreshed only then.
        iv_state_back?.visibility = if (isNBUI) View.VISIBLE else View.GONE
        if (isNBUI) {
            showNBState(NBIotUtils.getConnectMode(context))
        }
        // The heart-rate poll starts only on the first refresh, because initHandler guards on
        // handler.
        initHandler()
        TitleManager.showUpdateView(ID.ACTIVITY, ToolUtil.isShowUpdateOtaView())
        // isManual defaults to true; onActivityStart and the integer-code handler pass false.
        ActivityUtil.startConnScan(context, true, pvBluetoothCall, isManual)
        // The data query itself always runs as non-manual.
        refreshActivityUIData(false)
    }

    /**
     * 初始化适配器
     */
    private fun initAdapter() {
        // Each adapter is created and attached once; later calls find them already set.
        if (adapter == null) {
            //创建RecyclerView适配器
            adapter = SportRingRecyclerAdapter()
            rv_activity_show?.adapter = adapter
            //点击事件
            adapter?.setOnRecyclerViewItemClickListener(object : OnRecyclerItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // true selects the ring list's navigation; the current calendar decides which
                    // date the next screen opens on.
                    ActivityUtil.changeUI(position, true, bundle, calendar!!)
                }
            })
        }


        if (detailRecyclerAdapter == null) {
            detailRecyclerAdapter = ActivityDetailRecyclerAdapter()

            rv_activity_desc?.adapter = detailRecyclerAdapter

            detailRecyclerAdapter?.setOnRecyclerItemClickListener(object : OnRecyclerItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // false selects the detail list's navigation.
                    ActivityUtil.changeUI(position, false, bundle, calendar!!)
                }

            })
        }
    }

    private fun initHandler() {
        // handler doubles as a once-only gate, so repeated refreshUI calls never start a second
        // interval.
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())

            if (disposable == null) {
                //定时刷新显示实时心率
                disposable = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                    val realHeartRateValue = pvBluetoothCall.realTimeHeartRateValue

                    // Only positive readings that differ from lastHeart pass, e.g. lastHeart 72
                    // with a reading of 75 updates, while a reading of 0 is ignored.
                    if (realHeartRateValue > 0 && realHeartRateValue != lastHeart) {
                        LogUtil.i(TAG, "心率值更新...实时心率值: $realHeartRateValue")
                        updateHeartTime(realHeartRateValue)
                        refreshHeartRatesShow(if (realHeartRateValue <= 0) lastHeart else realHeartRateValue)
                    }
                })
            }
        }
    }

    /**
     * 更新缓存的心率值
     */
    private fun updateHeartTime(realHeartRateValue: Int) {
        //缓存数据
        if (AppUtil.resetHeartRateValue(realHeartRateValue)) {
            // lastHeart is refreshed only when resetHeartRateValue returns true; otherwise it
            // keeps its old value and the same reading passes the check again on the next tick.
            lastHeart = pvBluetoothCall.realTimeHeartRateValue
        }
    }

    /**
     * 刷新心率值显示
     */
    private fun refreshHeartRatesShow(heartRateValue: Int) {
        // The raw heart value is turned into the displayed record by ActivityUtil.
        val lastRecord: Long = ActivityUtil.returnHeartRateValue(heartRateValue, pvSpCall, 206)

        // The heart-rate row is at index 2, so fewer than three rows means there is nothing to
        // update.
        if (activityBeanList.size <= 2) {
            return
        }

        val itemBean: ActivityBean = activityBeanList[2]
        // Skips redraws when the text is unchanged or when both old and new mean "no value", e.g.
        // shown "---" with a record of 0 is skipped, and shown "72" with a record of 75 becomes
        // "75".
        if (itemBean.getItemRight().value != lastRecord.toString() && (itemBean.getItemRight().value != "---" || lastRecord > 0)) {
            itemBean.getItemRight().value = if (lastRecord > 0) lastRecord.toString() else "---"
            activityBeanList[2] = itemBean
            // The whole list is pushed again to show the changed row.
            detailRecyclerAdapter?.addDatas(activityBeanList)
        }
    }

    private fun showNBState(connectedMode: Int) {
        val img_state_ble = iv_state_back?.findViewById<ImageView>(R.id.img_state_ble)
        val img_state_nb = iv_state_back?.findViewById<ImageView>(R.id.img_state_nb)

        if (pvBluetoothCall.isConnect) {
            img_state_ble?.setImageResource(R.mipmap.nb_iot_ble_on)
        } else {
            img_state_ble?.setImageResource(R.mipmap.nb_iot_ble_off)
        }

        // 0: 未连接, 2: 已连接NB
        when (connectedMode) {
            // Connection modes other than 0 and 2 match no branch, so the NB icon keeps its
            // previous image.
            0 -> {
                img_state_nb?.setImageResource(R.mipmap.nb_iot_nb_off)
            }
            2 -> {
                img_state_nb?.setImageResource(R.mipmap.nb_iot_nb_on)
            }
        }
    }

    /**
     * 点击蓝牙同步
     */
    private fun startSync(isAutoSync: Boolean) {
        // In NB mode the integer code 105 is posted on EventBus when a network is available.
        if (isNBUI) {
            if (CommonUtil.checkNetWork(context)) {
                EventBus.getDefault().post(105)
            }

            // With the watch disconnected, the GPS checks run; with a network the icon spins and
            // Bluetooth sync is skipped, and without one a toast is shown and the Bluetooth path
            // still runs.
            if (!pvBluetoothCall.isConnect) {
                DeviceUtil.checkGPSPermission(context)

                AppUtil.checkGPSStatus(context, true, true)
                if (CommonUtil.checkNetWork(context)) {
                    startAnimation(0)
                    return
                } else {
                    ViewUtil.showToast(context, R.string.s_ble_net_disconnected)
                }
            }
        }

        startBluetooth(isAutoSync)
    }

    /**
     * 权限判断及手表的同步操作
     * @param isAuto 是否允许手动触发的同步，手动同步需要更新UI
     */
    private fun startBluetooth(isAuto: Boolean) {
        // ActivityUtil decides whether Bluetooth sync may start at all.
        if (!ActivityUtil.checkBluetoothSync(context, isAuto, pvBluetoothCall)) {
            return
        }

        // A sync command already in the queue blocks a second one.
        if (pvBluetoothCall.checkContainSyncCommand()) {
            LogUtil.i(TAG, "处于同步中")
            ViewUtil.showToast(context, R.string.s_syncing_back)
            return
        }


        // The battery read runs before the throttle, so even throttled calls refresh the battery.
        if (CustomConfig.isShowBatteryView()) {
            goBatteryUpdate()
        }
        // Two-second throttle, e.g. lastSyncTime 1000 and now 2500 give 1500 < 2000, so the call
        // returns.
        if (abs(System.currentTimeMillis() - lastSyncTime) < 2000) {
            return
        }

        // Only calls with true spin the icon; goSync passes true, while the location and GATT
        // paths pass false.
        if (isAuto) {
            startAnimation(0)
        }
        // Read later by the refresh subscriber, onBluetoothFail and onBluetoothOff to decide on
        // toasts and stopping the spinner.
        mIsSyncInManual = isAuto
        lastSyncTime = System.currentTimeMillis()

        // User info is pushed only while the preference says it has not reached the watch; a
        // SET_USER_INFO failure clears that preference.
        if (!pvSpCall.isSyncUserInfoToWatch) {
            AppUtil.updateUserInfoToWatch(pvBluetoothCall, pvBluetoothCallback!!, pvSpCall)
        }
        // Throws if pvBluetoothCallback is null.
        DiffNotUIFromDeviceTypeUtil.updateActivityOrder(pvBluetoothCall, pvBluetoothCallback!!)
    }

    /**
     * 开始旋转动画
     */
    private fun startAnimation(type: Int) {
        // Animates only while this screen is on top; type 0 or more rotates for 180 seconds, a
        // negative type for 10 seconds.
        if (currentUIIsActivityUI()) {
            syncView?.clearAnimation()
            syncView?.startAnimation(ViewUtil.rotateAnim(if (type >= 0) 180 * 1000 else 10 * 1000))
        }
    }

    override fun onBluetoothOff() {
        LogUtil.i(TAG, "蓝牙关闭")
        syncView?.clearAnimation()
        if (mIsSyncInManual && currentUIIsActivityUI()) {
            ViewUtil.showToast(context, R.string.s_public_sync_faild)
        }
        // Clearing the manual flag stops a later success from showing the finish toast.
        mIsSyncInManual = false
    }

    override fun onBluetoothDisconnected(isBluetoothOff: Boolean) {
        // A disconnect with isBluetoothOff false is handled the same way as Bluetooth turning off.
        if (!isBluetoothOff) {
            onBluetoothOff()
        }
    }


    //region eventbus msg
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBusMsg(msg: Int?) {
        // These codes count as fresh data; the screen reloads only if NBGlobalValue.sIsActivityOn
        // is set and this screen is resumed.
        if (msg == 106 || msg == 111 || msg == 36 || msg == 37) {
            LogUtil.i(TAG, "获取最新的数据成功!")
            syncView?.clearAnimation()
            if (NBGlobalValue.sIsActivityOn && mIsResume) {
                calendar = Calendar.getInstance()
                refreshUI(false)
            }
        } else if (msg == 13 || msg == 107) {
            // Failure codes only stop the spinner and leave the data as it is.
            LogUtil.i(TAG, "获取最新的NB数据失败!")
            syncView?.clearAnimation()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventBusMsg(bluetoothMessage: BluetoothMessage?) {

        if (bluetoothMessage == null || TextUtils.isEmpty(bluetoothMessage.msgType)) {
            return
        }

        val msgType = bluetoothMessage.msgType
        when (msgType) {
            "cn.selnorex.bluetooth.ACTION_GATT_DISCOVERED" -> {
                //蓝牙连接完毕,开始传输数据
                LogUtil.i(TAG, "蓝牙连接完毕,开始传输数据")
                // Auto sync is scheduled only when a device MAC and device type are stored.
                if (!TextUtils.isEmpty(pvSpCall.mac) && !TextUtils.isEmpty(pvSpCall.deviceType)) {
                    // intervalRange(0, 1, 3, 1) emits one value after a three-second delay and
                    // then completes, which runs the completion action.
                    mdDisposable = Observable.intervalRange(0, 1, 3, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete(object : Action {
                        override fun run() {
                            LogUtil.i(TAG, "蓝牙连接完毕,开始更新UI显示,mac: " + pvSpCall.mac + ",deviceType:" + pvSpCall.deviceType)
                            // false makes this an automatic sync, with no spinner and no finish
                            // toast.
                            startSync(false)
                        }
                    }).subscribe()
                }
            }
        }
    }
    //endregion


    private fun refreshFirstBase() {
    }

    companion object {
        /**
         * Log tag used by every LogUtil call in this class.
         */
        internal var TAG = ActivityUI::class.java.simpleName
    }
}
