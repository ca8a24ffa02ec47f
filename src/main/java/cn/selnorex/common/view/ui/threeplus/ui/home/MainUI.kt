/*
 * Runs the home screen for a paired Bluetooth device. It shows today's steps, calories, distance,
 * active time and sleep against the stored goals, along with the device's connection state and
 * battery. MainUI.init inflates the layout and binds the views, and initData reads them, so init
 * has to run first. initData picks the device panels and starts three Rx timers: status refresh,
 * reconnect and auto-sync. It then queues a Bluetooth sync and loads today's records from the
 * database on a background thread. Results come back through Bluetooth callbacks and EventBus
 * messages, which stop the sync animation, refresh the numbers, handle firmware, reset and unpair
 * events, and forward synced sport, heart-rate and sleep data to the activity's fitness store when
 * its switch is on.
 */
package cn.selnorex.common.view.ui.threeplus.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.bluetooth.mode.BluetoothScanEvent
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.ThreePlusMainActivity
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.utils.clickUtils
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.model.CommBeans
import cn.selnorex.common.view.ui.threeplus.ui.ApptentiveManager
import cn.selnorex.common.view.ui.threeplus.ui.PermissionUtils
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuDeviceUI
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuFindFriendUI
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuLeaderUI
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.BandManager
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.SyncUserInfoToDevice
import cn.selnorex.common.view.ui.threeplus.ui.detail.SportDetailActivity
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.HearRateDetailUI
import cn.selnorex.common.view.ui.threeplus.ui.ota.OtaUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommReSetUI
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.util.DBUtil
import cn.selnorex.fitnessstore.filed.SleepState
import cn.selnorex.fitnessstore.mode.HeartRateMode
import cn.selnorex.fitnessstore.mode.SleepItemMode
import cn.selnorex.fitnessstore.mode.SleepMode
import cn.selnorex.fitnessstore.mode.SportMode
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.logic.HeartRateSyncManager
import cn.selnorex.presenter.logic.tzhelp.HeartRateDataLog
import cn.selnorex.presenter.logic.tzhelp.TZDataHelper
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.LanguageUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.presenter.util.TimeUtil
import cn.selnorex.server.ServerVal
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Timer callbacks, EventBus handlers and click handling all share the fields below. All Rx timers
 * here observe on the Android main thread, and most subscribers use ThreadMode.MAIN, so most
 * updates run on the UI thread.
 */
class MainUI(context: Context) : BaseUI(context) {
    var datas: ArrayList<CommBeans.L38ITimeFormatBeans>? = ArrayList()
    /**
     * Used by startAnim, which multiplies it by 1000, so the sync icon spins for at most 60000 ms
     * unless a finished sync clears it first.
     */
    val SYNC_TIME_OUT = 60 //同步超时，以s为单位
    /**
     * 30 * 60 = 1800 seconds. Observable.interval uses it both as the initial delay and as the
     * period, so the first auto-sync tick comes 30 minutes after the timer starts.
     */
    val AUTO_SYNC_TIME = (30 * 60).toLong() //自动同步时间间隔 以s为单位
    /**
     * Starts true and is cleared on the first initData, so the permission prompt is shown at most
     * once per MainUI instance.
     */
    var isRequestPermission: Boolean = true
    var deviceUID: Int = 123
    private var isAllowConnect: Boolean = true
    private lateinit var threePlusMainActivity: ThreePlusMainActivity
    /**
     * Null means the auto-sync timer is not running. initHeartDataListener only creates a timer
     * whose field is null, so the code that stops it also sets it back to null so it can be
     * recreated.
     */
    var autoSync: Disposable? = null//自动同步
    /**
     * Guards the one-time token copy and HeartRateDataLog setup in init, so a repeated init on the
     * same instance skips them.
     */
    var firstLoad: Boolean = false
    /**
     * Reset to the current time in init, refreshData and on a finished sync.
     * TZDataHelper.getDaySleepData reads it to pick the day whose sleep records are loaded.
     */
    var calendar: Calendar? = null

    /**
     * Makes initData start the connect transaction only on its first call; later connects come
     * from the reconnect timer.
     */
    var firstConnect: Boolean = false
    var main_new_drawer: DrawerLayout? = null
    var main_new_ibn_menu: ImageButton? = null
    var main_new_ibn_sync: ImageButton? = null
    var main_new_pb_sync_progress: ProgressBar? = null
    var main_new_tv_update: TextView? = null


    var main_new_ll_right_content_heart_rate: LinearLayout? = null
    var main_new_tv_heart_value: TextView? = null
    var main_new_ll_right_content_l28t_device: LinearLayout? = null


    var main_new_ll_l38i: LinearLayout? = null
    var main_new_tv_l38i_state: TextView? = null
    var main_new_tv_l38i_battery: TextView? = null
    var main_new_ll_l28t: LinearLayout? = null
    var main_new_tv_l28t_state: TextView? = null
    var main_new_tv_l28t_battery: TextView? = null
    var main_new_ll_l42a: LinearLayout? = null
    var main_new_tv_l42a_state: TextView? = null
    var main_new_tv_l42a_battery: TextView? = null

    var main_new_tv_goal_step: TextView? = null
    var main_new_sb_stepSeekBar: SeekBar? = null
    var main_new_tv_stepValue: TextView? = null

    var main_new_tv_goal_cal: TextView? = null
    var main_new_sb_caloriesSeekBar: SeekBar? = null
    var main_new_tv_calValue: TextView? = null

    var main_new_tv_goal_dis: TextView? = null
    var main_new_sb_distanceSeekBar: SeekBar? = null
    var main_new_distanceValue: TextView? = null
    var tv_distance_unit: TextView? = null

    var main_new_tv_goal_act: TextView? = null
    var main_new_sb_activitySeekBar: SeekBar? = null
    var main_new_tv_actValue: TextView? = null

    var main_new_tv_goal_sleep: TextView? = null
    var main_new_sb_sleepSeekBar: SeekBar? = null
    var main_new_tv_sleepValue: TextView? = null

    var main_new_ll_leader_board: LinearLayout? = null
    var main_new_ll_addFriend: LinearLayout? = null

    var menu_list: RecyclerView? = null

    var main_new_ll_content_step: LinearLayout? = null
    var main_new_ll_content_cal: LinearLayout? = null
    var main_new_ll_content_activity: LinearLayout? = null
    var main_new_ll_content_dis: LinearLayout? = null

    var main_new_ll_content_sleep: LinearLayout? = null

    /**
     * Builds the view tree and does the setup that must happen before initData. It registers on
     * EventBus, tears down BandManager, binds every view field, wires clicks, and decides how the
     * fitness store is started.
     */
    override fun init() {
        setEventBus(true)
        LogUtil.e(TAG, "accountId: " + pvSpCall.accountID)
        try {
            // Wrapped in try so that a failure while tearing down BandManager only prints a trace
            // and does not stop the screen from being built.
            BandManager.onDestory()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Inflated with no parent and handed to setMiddle. Every findViewById below searches this
        // tree, and a missing id leaves that field null, which is why later code reaches views
        // through ?.
        val middle = View.inflate(context, R.layout.main_ui, null) as ViewGroup
        setMiddle(middle)

        main_new_drawer = middle!!.findViewById<DrawerLayout>(R.id.main_new_drawer)
        main_new_ibn_menu = middle!!.findViewById<ImageButton>(R.id.main_new_ibn_menu)
        main_new_ibn_sync = middle!!.findViewById<ImageButton>(R.id.main_new_ibn_sync)
        main_new_pb_sync_progress = middle!!.findViewById<ProgressBar>(R.id.main_new_pb_sync_progress)
        main_new_tv_update = middle!!.findViewById<TextView>(R.id.main_new_tv_update)

        main_new_ll_right_content_heart_rate =
            middle!!.findViewById<LinearLayout>(R.id.main_new_ll_right_content_heart_rate)
        main_new_tv_heart_value = middle!!.findViewById<TextView>(R.id.main_new_tv_heart_value)
        main_new_ll_right_content_l28t_device =
            middle!!.findViewById<LinearLayout>(R.id.main_new_ll_right_content_l28t_device)

        main_new_ll_l38i = middle!!.findViewById<LinearLayout>(R.id.main_new_ll_l38i)
        main_new_tv_l38i_state = middle!!.findViewById<TextView>(R.id.main_new_tv_l38i_state)
        main_new_tv_l38i_battery = middle!!.findViewById<TextView>(R.id.main_new_tv_l38i_battery)

        main_new_ll_l28t = middle!!.findViewById<LinearLayout>(R.id.main_new_ll_l28t)
        main_new_tv_l28t_state = middle!!.findViewById<TextView>(R.id.main_new_tv_l28t_state)
        main_new_tv_l28t_battery = middle!!.findViewById<TextView>(R.id.main_new_tv_l28t_battery)

        main_new_ll_l42a = middle!!.findViewById<LinearLayout>(R.id.main_new_ll_l42a)
        main_new_tv_l42a_state = middle!!.findViewById<TextView>(R.id.main_new_tv_l42a_state)
        main_new_tv_l42a_battery = middle!!.findViewById<TextView>(R.id.main_new_tv_l42a_battery)

        main_new_tv_goal_step = middle!!.findViewById<TextView>(R.id.main_new_tv_goal_step)
        main_new_tv_l42a_battery = middle!!.findViewById<TextView>(R.id.main_new_tv_l42a_battery)
        main_new_tv_goal_cal = middle!!.findViewById<TextView>(R.id.main_new_tv_goal_cal)
        main_new_sb_caloriesSeekBar = middle!!.findViewById<SeekBar>(R.id.main_new_sb_caloriesSeekBar)
        main_new_tv_calValue = middle!!.findViewById<TextView>(R.id.main_new_tv_calValue)
        main_new_sb_stepSeekBar = middle!!.findViewById<SeekBar>(R.id.main_new_sb_stepSeekBar)
        main_new_tv_stepValue = middle!!.findViewById<TextView>(R.id.main_new_tv_stepValue)
        main_new_tv_goal_dis = middle!!.findViewById<TextView>(R.id.main_new_tv_goal_dis)
        main_new_sb_distanceSeekBar = middle!!.findViewById<SeekBar>(R.id.main_new_sb_distanceSeekBar)
        main_new_distanceValue = middle!!.findViewById<TextView>(R.id.main_new_distanceValue)
        main_new_tv_goal_act = middle!!.findViewById<TextView>(R.id.main_new_tv_goal_act)
        main_new_sb_activitySeekBar = middle!!.findViewById<SeekBar>(R.id.main_new_sb_activitySeekBar)
        main_new_tv_actValue = middle!!.findViewById<TextView>(R.id.main_new_tv_actValue)
        main_new_tv_goal_sleep = middle!!.findViewById<TextView>(R.id.main_new_tv_goal_sleep)
        main_new_sb_sleepSeekBar = middle!!.findViewById<SeekBar>(R.id.main_new_sb_sleepSeekBar)
        main_new_tv_sleepValue = middle!!.findViewById<TextView>(R.id.main_new_tv_sleepValue)

        main_new_ll_leader_board = middle!!.findViewById<LinearLayout>(R.id.main_new_ll_leader_board)
        main_new_ll_addFriend = middle!!.findViewById<LinearLayout>(R.id.main_new_ll_addFriend)




        menu_list = middle!!.findViewById<RecyclerView>(R.id.menu_list)


        main_new_ll_content_step = middle!!.findViewById<LinearLayout>(R.id.main_new_ll_content_step)
        main_new_ll_content_cal = middle!!.findViewById<LinearLayout>(R.id.main_new_ll_content_cal)
        main_new_ll_content_activity = middle!!.findViewById<LinearLayout>(R.id.main_new_ll_content_activity)
        main_new_ll_content_dis = middle!!.findViewById<LinearLayout>(R.id.main_new_ll_content_dis)

        main_new_ll_content_sleep = middle!!.findViewById<LinearLayout>(R.id.main_new_ll_content_sleep)
        tv_distance_unit = middle!!.findViewById<TextView>(R.id.tv_distance_unit)


        // Every view listed here is dispatched by id in onClick. A view left out of this list does
        // nothing when tapped, even if onClick has a branch for it.
        setOnClickListener(
            main_new_ibn_menu,
            main_new_ibn_sync,
            main_new_tv_update,
            main_new_ll_right_content_heart_rate,
            main_new_ll_l28t,
            main_new_ll_l38i,
            main_new_ll_l42a
            , main_new_ll_content_step,
            main_new_ll_content_cal,
            main_new_ll_content_activity
            , main_new_ll_content_dis,
            main_new_ll_content_sleep, main_new_ll_leader_board, main_new_ll_addFriend
        )


        // The seek bars only display progress. refreshGoal sets their max and refreshData sets
        // their progress, so dragging is turned off.
        main_new_sb_stepSeekBar?.setEnabled(false)
        main_new_sb_caloriesSeekBar?.setEnabled(false)
        main_new_sb_distanceSeekBar?.setEnabled(false)
        main_new_sb_activitySeekBar?.setEnabled(false)
        main_new_sb_sleepSeekBar?.setEnabled(false)


        if (datas != null && datas!!.size > 0) {
            datas!!.clear()
        }


        // A fresh calendar is needed before any sleep query reads it; refreshData and a finished
        // sync replace it again later.
        calendar = Calendar.getInstance()

        // Runs once per instance. The access token is copied from stored preferences only when the
        // global ServerVal holds none.
        if (!firstLoad) {
            firstLoad = true
            if (TextUtils.isEmpty(ServerVal.accessToken)) {
                ServerVal.accessToken = pvSpCall.token
            }
            HeartRateDataLog.init(PublicConstant.isRelease)
        }


        //时区变化取得监听
        TimeZoneChangeHelper.getInstance().startMonitor(GlobalApplication.context)


        // The cast throws ClassCastException if the hosting context is not ThreePlusMainActivity;
        // the fitness-store and permission code below depend on it.
        threePlusMainActivity = context as ThreePlusMainActivity
        //判断是否显示google fit的开关
        Log.e(TAG, "是否显示google fit  " + pvSpCall.getisShowGoogleFitSwitch())

        // While the show-switch flag is set, the store is set up once and the flag is cleared, so
        // later inits take the else branch. There, if the user already turned the switch on, the
        // service is closed and then set up again one second later.
        if (pvSpCall.getisShowGoogleFitSwitch()) {
            //初始化FitnessStore对象
            Log.e(TAG, "Google fit 初始化")
            threePlusMainActivity!!.initFitnessStore()
            pvSpCall.setisShowGoogleFitSwitch(false)
        } else {
            //如果已经显示开关 在过了切换界面后需要打开fit
            if (pvSpCall?.getGoogleFitSwitch() == true) {
                Log.e(TAG, "已有权限 直接打开服务")
                threePlusMainActivity!!.closeFitnessService()
                // Handler() with no argument binds to the looper of the calling thread, so the
                // delayed initFitnessStore runs on that thread after 1000 ms.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        threePlusMainActivity!!.initFitnessStore()
                    }
                }, 1000)
            }
        }


    }

    /**
     * Request code 905 is the one every SportDetailActivity launch in onClick uses, so coming back
     * from a detail screen with result code 0 or 1 starts a sync. The activity's permission
     * request code instead records the fitness-store permission result in the stored switch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 905) {
            if (resultCode == 1 || resultCode == 0) {
                startSync(true)
            }
        } else if (requestCode == threePlusMainActivity!!.REQUEST_CODE_PERMISSION) {
            //判断请求结果


            if (resultCode == Activity.RESULT_OK) {
                //打开fit
                threePlusMainActivity!!.openFitnessService()

                // Stored so later inits and the upload branches in onCallBackHandle know the store
                // may be written to.
                pvSpCall?.setGoogleFitSwitch(true)
                Log.e(TAG, "请求已获得权限")
            } else {
                Log.e(TAG, "请求未获得权限")
                pvSpCall?.setGoogleFitSwitch(false)
            }
        }
    }

    /**
     * Updated by startBluetooth, which only overwrites it once more than 10 seconds have passed
     * since the stored value.
     */
    private var startTime: Long = 0
    /**
     * Proceeds only when clickUtils.isFastClick() returns true. The shared bundle is created
     * lazily and reused across branches, so keys put by one navigation stay in it for the next
     * one.
     */
    override fun onClick(v: View) {
        if (!clickUtils.isFastClick()) {
            return
        }
        if (bundle == null) {
            bundle = Bundle()
        }
        when (v.id) {
            R.id.main_new_ibn_menu -> {
                //菜单界面
                this.main_new_drawer?.setScrimColor(Color.TRANSPARENT)
                this.main_new_drawer?.openDrawer(Gravity.LEFT)
            }
            R.id.main_new_ibn_sync -> {
                //同步功能
                startSync(true)
            }
            R.id.main_new_tv_update -> {
                //更新功能
                if (!pvBluetoothCall!!.isConnect) {
                    ToastUtil.showToast(context as Activity, R.string.device_is_disconnected)
                } else {
                    if (pvSpCall!!.getBatteryPower() < 30) {
                        ToastUtil.showToast(context as Activity, R.string.battery_power_request)
                    } else {
                        if (bundle == null) {
                            bundle = Bundle()
                        }
                        // "from" = 0 is what this screen passes to OtaUI; the invite-friend branch
                        // puts "from" = 1 into the same bundle.
                        bundle!!.putInt("from", 0)
                        UIManager.changeUI(OtaUI::class.java, bundle, false)
                    }
                }
            }
            R.id.main_new_ll_right_content_heart_rate//心率天数据界面
            ->
                UIManager.changeUI(HearRateDetailUI::class.java, false)
            // All three device panels open the same device menu screen; initData shows only the
            // panel that matches the device type.
            R.id.main_new_ll_l28t
            -> UIManager.changeUI(CommenuDeviceUI::class.java, false)
            R.id.main_new_ll_l38i
            -> UIManager.changeUI(CommenuDeviceUI::class.java, false)
            R.id.main_new_ll_l42a
            -> UIManager.changeUI(CommenuDeviceUI::class.java, false)
            R.id.main_new_ll_leader_board
            -> UIManager.changeUI(CommenuLeaderUI::class.java, bundle, false)
            R.id.main_new_ll_addFriend//邀请好友
            -> {
                if (bundle == null) {
                    bundle = Bundle()
                }
                bundle?.putInt("from", 1)
                UIManager.changeUI(CommenuFindFriendUI::class.java, bundle, false)
            }
            // Each detail branch puts a "type" code (0 steps, 1 calories, 2 distance, 3 active
            // time, 10 sleep) and starts SportDetailActivity for result 905, so returning from it
            // triggers the sync in onActivityResult.
            R.id.main_new_ll_content_step//步数详情
            -> {
                if (bundle == null) {
                    bundle = Bundle()
                }
                bundle?.putInt("type", 0)//步数
                val intent = Intent(activity, SportDetailActivity::class.java)
                intent.putExtras(bundle!!)
                activity.startActivityForResult(intent, 905)
            }
            R.id.main_new_ll_content_cal //卡路里详情
            -> {
                if (bundle == null) {
                    bundle = Bundle()
                }
                bundle?.putInt("type", 1)
                val intent = Intent(activity, SportDetailActivity::class.java)
                intent.putExtras(bundle!!)
                activity.startActivityForResult(intent, 905)
            }
            R.id.main_new_ll_content_dis //距离详情
            -> {
                if (bundle == null) {
                    bundle = Bundle()
                }
                bundle?.putInt("type", 2)
                val intent = Intent(activity, SportDetailActivity::class.java)
                intent.putExtras(bundle!!)
                activity.startActivityForResult(intent, 905)
            }
            R.id.main_new_ll_content_activity//活动时间详情
            -> {
                if (bundle == null) {
                    bundle = Bundle()
                }
                bundle?.putInt("type", 3)
                val intent = Intent(activity, SportDetailActivity::class.java)
                intent.putExtras(bundle!!)
                activity.startActivityForResult(intent, 905)
            }
            R.id.main_new_ll_content_sleep//睡眠时间详情
            -> {
                if (bundle == null) {
                    bundle = Bundle()
                }
                bundle?.putInt("type", 10)
                val intent = Intent(activity, SportDetailActivity::class.java)
                intent.putExtras(bundle!!)
                activity.startActivityForResult(intent, 905)
            }
        }
    }

    /**
     * Identifies this screen to the UI manager by the MAINUI constant.
     */
    override fun getID(): String? {
        return ID.MAINUI
    }

    /**
     * Configures the screen for the stored device type, restarts the timers and connection, shows
     * stored goals and today's data, and finally tries a sync if an access token is available.
     */
    override fun initData() {
        if (isRequestPermission) {
            isRequestPermission = false
            PermissionUtils.INSTANCE.showRequestPermission(context)
        }

        // Unit 1 shows the mile label and any other value the km label; refreshData uses the same
        // unit value to convert distance (0 means km there).
        if (pvSpCall!!.unit == 1) {
            tv_distance_unit?.setText(R.string.s_share_distance_mile_unit)
        } else {
            tv_distance_unit?.setText(R.string.s_share_distance_km_unit)
        }


        val deviceType = pvSpCall?.deviceType
        // Each device branch does the same things: it sets PBluetooth.isL28T, shows only the
        // matching status panel, selects a DeviceConfig profile, starts the timers and sets the
        // pairing protocol flags. A device type that matches no branch gets none of this, so no
        // status or reconnect timers run for it.
        if (deviceType == PublicConstant.L28T) { //L28T设备
            // The L28T layout hides the heart-rate and active-time tiles and shows the L28T device
            // panel instead; it is also the only branch that passes true as the third pairing
            // flag.
            PBluetooth.isL28T = true
            main_new_ll_right_content_heart_rate?.visibility = View.GONE
            main_new_ll_content_activity?.visibility = View.GONE


            main_new_ll_right_content_l28t_device?.visibility = View.VISIBLE
            main_new_ll_l38i?.visibility = View.GONE
            main_new_ll_l42a?.visibility = View.GONE
            main_new_ll_l28t?.visibility = View.VISIBLE
            initHeartDataListener()
            DeviceConfig.setConfig("LITE")
            pvBluetoothCall!!.setIsSend03PairProtocolType(false, false, true)
        } else if (deviceType == PublicConstant.L38I) {
            PBluetooth.isL28T = false
            main_new_ll_content_activity?.visibility = View.VISIBLE
            main_new_ll_right_content_heart_rate?.visibility = View.VISIBLE


            main_new_ll_right_content_l28t_device?.visibility = View.GONE
            main_new_ll_l38i?.visibility = View.VISIBLE
            main_new_ll_l42a?.visibility = View.GONE
            main_new_ll_l28t?.visibility = View.GONE
            DeviceConfig.setConfig("HR")
            initHeartDataListener()
            pvBluetoothCall!!.setIsSend03PairProtocolType(true, false, false)
        } else if (deviceType == PublicConstant.L42A) {
            PBluetooth.isL28T = false
            main_new_ll_content_activity?.visibility = View.VISIBLE
            main_new_ll_right_content_heart_rate?.visibility = View.VISIBLE


            main_new_ll_right_content_l28t_device?.visibility = View.GONE
            main_new_ll_l38i?.visibility = View.GONE
            main_new_ll_l42a?.visibility = View.VISIBLE
            main_new_ll_l28t?.visibility = View.GONE

            DeviceConfig.setConfig("VIBE")
            initHeartDataListener()
            pvBluetoothCall!!.setIsSend03PairProtocolType(true, false, false)
        } else if (deviceType == "Xlyne_L42A") {
            PBluetooth.isL28T = false
            main_new_ll_content_activity?.visibility = View.VISIBLE
            main_new_ll_right_content_heart_rate?.visibility = View.VISIBLE


            main_new_ll_right_content_l28t_device?.visibility = View.GONE
            main_new_ll_l38i?.visibility = View.GONE
            main_new_ll_l42a?.visibility = View.VISIBLE
            main_new_ll_l28t?.visibility = View.GONE

            DeviceConfig.setConfig("Xlyne_L42A")
            initHeartDataListener()
            pvBluetoothCall!!.setIsSend03PairProtocolType(true, false, false)
        }


        // 初始化 EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // showReset unregisters from EventBus, so this re-registers when the screen is
            // configured again.
            setEventBus(true)
        }


        // 设置下拉导航菜单数据
        MainUIManager.setAdapter(pvSpCall?.deviceType!!, menu_list!!, context, main_new_drawer!!)


        // A false bond state is only logged and then set to true here; onServerFail for PAIR is
        // the code that sets it back to false.
        val isBond = pvSpCall!!.getDeviceBondState()
        if (!isBond) {
            Log.e(TAG, "尚未将设备绑定信息同步至服务器")
            pvSpCall?.setDeviceBondState(true)
        } else {
            Log.e(TAG, "设备绑定信息已同步至服务器")
        }


        //第一次连接
        if (!firstConnect) {
            // Guarded so the connect transaction is started directly only on the first initData of
            // this instance.
            firstConnect = true
            ConnectTransactionManager.getConnectTransactionManager(pvSpCall?.mac, pvSpCall.deviceName).beginTranscationConnect()
        }

        // Goals go first because refreshData's progress values are only meaningful against the
        // maximums refreshGoal sets.
        refreshGoal()
        refreshData()
        if (TextUtils.isEmpty(ServerVal.accessToken)) {
            ServerVal.accessToken = pvSpCall.token
        }
        // Without a token there is no auto-sync; the screen still shows goals and stored data.
        if (TextUtils.isEmpty(ServerVal.accessToken)) {
            return
        }

        Log.e(TAG, "ServerVal.accessToken is set")
        autoSync()
    }


    /**
     * 连接上后是否有同步，没有则进行同步，有则进行动画处理
     */
    private fun autoSync() {

        // Does nothing while disconnected. When a sync command is already queued it only restarts
        // the spinning icon, so a second sync is not queued on top of it.
        if (pvBluetoothCall!!.isConnect) {
            if (pvBluetoothCall!!.checkContainSyncCommand()) {
                LogUtil.i(TAG, "处于同步中")
                startAnim()
            } else {
                startSync(true)
            }
        }
    }

    /**
     * 更新目标数据
     */
    private fun refreshGoal() {
        // Sets each seek bar's max in the units refreshData uses for progress. For example, a
        // distance goal of 5 km gives max 500, and 3.27 km walked gives progress 327. A sleep goal
        // of 8 hours gives max 480 minutes.
        val stepGoal = pvSpCall!!.stepGoal
        val caloriesGoal = pvSpCall!!.caloriesGoal
        val distanceKm = pvSpCall!!.distanceGoal
        val sleepGoal = pvSpCall!!.sleepGoal
        val sportTimeGoal = pvSpCall!!.sportTimeGoal

        //显示目标值
        main_new_tv_goal_step?.text = stepGoal.toString()
        main_new_tv_goal_cal?.text = caloriesGoal.toString()
        main_new_tv_goal_dis?.text = distanceKm.toString()
        main_new_tv_goal_sleep?.text = sleepGoal.toString()
        main_new_tv_goal_act?.text = sportTimeGoal.toString()

        //设置滑动条
        main_new_sb_stepSeekBar?.max = stepGoal
        //卡路里进度条的值为卡路里除以1000
        main_new_sb_caloriesSeekBar?.max = caloriesGoal
        //里程进度条 = 距离*100
        main_new_sb_distanceSeekBar?.max = distanceKm * 100
        //睡眠目标以小时计，进度条以分钟计 = 小时*60
        main_new_sb_sleepSeekBar?.max = sleepGoal * 60
        //活动时间以分钟计
        main_new_sb_activitySeekBar?.max = sportTimeGoal
    }

    /**
     * Only PAIR and UN_PAIR are handled; every other request type is ignored here.
     */
    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        when (requestType) {
            PVServerCallback.RequestType.PAIR -> {
                //同步绑定信息至服务器成功
                Log.e(TAG, "成功将设备绑定信息同步至服务器")
                pvSpCall?.setDeviceBondState(true)
            }
            PVServerCallback.RequestType.UN_PAIR -> {
                //网络解绑成功
                LogUtil.e(SettingCommReSetUI.getTAG(), "网络解绑成功")
                // After a successful server unbind, the local pairing and account data are cleared
                // through AppUtil, the same two calls used when the device reports a reset.
                AppUtil.proUnpair(context, pvSpCall)
                AppUtil.existAccount(pvDbCall, pvSpCall)
            }
            else -> {}
        }
    }

    /**
     * A failed PAIR upload marks the bond as not synced; other failures are ignored.
     */
    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        when (requestType) {
            PVServerCallback.RequestType.PAIR -> {
                //同步绑定信息至服务器失败
                Log.e(TAG, "设备绑定信息同步至服务器失败")
                pvSpCall?.setDeviceBondState(false)
            }
            else -> {}
        }
    }

    /**
     * Disposes the three timers, each in its own try so one failure does not skip the others. The
     * fields keep their disposed objects, so initHeartDataListener, which only builds timers for
     * null fields, will not restart them; reSetDisposable is the path that nulls them.
     */
    private fun onDisable() {
        try {
            disposable?.let { disposable?.dispose() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            reConnectAble?.let { reConnectAble?.dispose() }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            autoSync?.let { autoSync?.dispose() }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onActivityDestroy() {
        // Timers are stopped before the base class handles destruction, so their callbacks do not
        // run against a destroyed activity.
        onDisable()
        super.onActivityDestroy()
    }

    /**
     * Back closes the open drawer first. Otherwise it fires the launcher HOME intent, which sends
     * the app to the background instead of finishing this screen.
     */
    override fun goBack() {
        if (main_new_drawer?.isDrawerOpen(Gravity.LEFT) == true) {
            main_new_drawer?.closeDrawers()
        } else {
            val intent = Intent()
            intent.action = "android.intent.action.MAIN"
            intent.addCategory("android.intent.category.HOME")
            context.startActivity(intent)
        }
    }

    /**
     * Handle of the one-second status timer created in initHeartDataListener.
     */
    var disposable: Disposable? = null
    /**
     * Handle of the reconnect timer. It holds either the one-second timer from
     * initHeartDataListener or the ten-second scan timer from onBluetoothScanEvent, whichever was
     * created while the field was free.
     */
    var reConnectAble: Disposable? = null


    /**
     * Starts the status, reconnect and auto-sync timers, creating each one only when its field is
     * null. Repeated calls from initData and from the auto-connect message therefore do not stack
     * duplicate timers. It also creates a main-looper handler if the base class has none.
     */
    private fun initHeartDataListener() {
        isAllowConnect = true
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }

        if (disposable == null) {
            // Ticks every second on the main thread while the activity is not finishing. It writes
            // the connection word and the stored battery value into the status panel that matches
            // the device type; the Xlyne_L42A type shares the L42A views.
            disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(aLong: Long?) {
                        if (!isActivityFinishing) {
                            var bluetoothState = if (pvBluetoothCall?.isConnect == true) true else false
                            var bluetoothStateStr: String? = context?.getString(R.string.s_connect)
                            bluetoothStateStr = if (bluetoothState) {
                                context?.getString(R.string.s_connect)
                            } else {
                                context?.getString(R.string.s_nb_disconnected)
                            }
                            var battery = pvSpCall!!.getBatteryPower()
                            val s = pvSpCall?.getDeviceType()
                            if (s == PublicConstant.L28T) {
                                MainUIManager.showState(main_new_tv_l28t_state, bluetoothStateStr, main_new_tv_l28t_battery, battery, getContext())

                            } else if (s == PublicConstant.L38I) {
                                MainUIManager.showState(main_new_tv_l38i_state, bluetoothStateStr, main_new_tv_l38i_battery, battery, getContext())

                            } else if (s == PublicConstant.L42A) {
                                MainUIManager.showState(main_new_tv_l42a_state, bluetoothStateStr, main_new_tv_l42a_battery, battery, getContext())
                            } else if (s == "Xlyne_L42A") {
                                MainUIManager.showState(main_new_tv_l42a_state, bluetoothStateStr, main_new_tv_l42a_battery, battery, getContext())
                            }
                        }
                    }
                })
        }

        if (reConnectAble == null) {
            // Every second, while logged in, it asks the connect transaction manager for the
            // stored MAC and name to begin connecting. Whether an already-connected device is left
            // alone is up to that manager.
            reConnectAble = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(aLong: Long?) {
                        LogUtil.e(TAG, "-----------2.1------------")
                        if (!isActivityFinishing) {
                            if (pvSpCall?.getLogInState() == true) {
                                ConnectTransactionManager.getConnectTransactionManager(pvSpCall?.mac, pvSpCall.deviceName).beginTranscationConnect()
                            }
                        }
                    }
                })
        }


        if (autoSync == null) {//自动同步
            // Every 1800 seconds it calls autoSync if the user's auto-sync switch is on; the
            // actual sync still requires a connected device.
            autoSync = Observable.interval(AUTO_SYNC_TIME, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(aLong: Long?) {
                        LogUtil.e(TAG, "-----3.1------------------")
                        if (!isActivityFinishing) {
                            if (pvSpCall?.getAutoSyncSwitch() == true) {
                                //说明已经打开自动同步的开关，则进行自动同步
                                LogUtil.e(TAG, "自动同步开关已经打开，开始自动同步")

                                autoSync()
                            } else {
                                LogUtil.e(TAG, "自动同步开关已经关闭")
                            }
                        }
                    }
                })
        }


    }

    /**
     * Casts the context to Activity on each read. Timer and EventBus callbacks check it so they do
     * not touch views once the activity is finishing.
     */
    private val isActivityFinishing: Boolean
        get() {
            return (context as Activity).isFinishing()
        }

    /**
     * 同步开始
     *
     * @param isAutoSync
     */
    private fun startSync(isAutoSync: Boolean) {
        if (!pvBluetoothCall!!.isConnect) {
            if (!DeviceUtil.checkGPSPermission(context)) {
                LogUtil.e(TAG, "没有位置权限，不能往下执行了")
                return
            }
            AppUtil.checkGPSStatus(context, true, true)
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
        }
        startBluetooth(isAutoSync)
    }

    /**
     * If the Bluetooth check fails, it starts a connect and returns; if a sync is already queued,
     * it shows a toast and returns. Otherwise it queues battery, goal and language requests, then
     * the device-specific activity order, and starts the spinning icon. The activity order and
     * animation are skipped when no callback is set.
     */
    private fun startBluetooth(isAuto: Boolean) {
        val l = System.currentTimeMillis() - startTime
        if (l > 1000 * 10) {
            startTime = System.currentTimeMillis()
        }
        val checkBluetoothSync = ActivityUtil.checkBluetoothSync(context, isAuto, pvBluetoothCall)
        if (!checkBluetoothSync) {
            ConnectTransactionManager.getConnectTransactionManager(pvSpCall?.mac, pvSpCall?.deviceName).beginTranscationConnect()
            return
        }

        if (pvBluetoothCall!!.checkContainSyncCommand()) {
            LogUtil.i(TAG, "处于同步中")
            ViewUtil.showToast(context, R.string.s_syncing_back)
            return
        }


        pvBluetoothCall?.getBatteryPower(pvBluetoothCallback, pvSpCall?.mac)
        pvBluetoothCall.getGoal(pvBluetoothCallback)
        pvBluetoothCall.setLanguage(pvBluetoothCallback, LanguageUtil.getLanguage(), pvSpCall?.mac)


        if (pvBluetoothCallback != null) {
            DiffNotUIFromDeviceTypeUtil.updateActivityOrder(pvBluetoothCall, pvBluetoothCallback!!)


            startAnim()

        }
    }

    /**
     * After the device reports its goal settings, refreshGoal re-reads the stored goals so the
     * goal labels and seek bar maximums match.
     */
    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        super.onBluetoothSuccess(bluetoothCommandType)
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_GOAL_SETTING -> {
                //目标设置同步成功
                refreshGoal()
            }
            else -> {}
        }
    }

    /**
     * 旋转动画
     */
    private fun startAnim() {
        // Clearing first makes a repeated call restart the rotation instead of layering
        // animations; the MSG_TYPE_SYNC_ALL_SUCCESS message clears it when the sync ends.
        main_new_ibn_sync?.clearAnimation()
        main_new_ibn_sync?.startAnimation(ViewUtil.rotateAnim3Plus(SYNC_TIME_OUT * 1000))

    }

    /**
     * Takes epoch seconds and reads them as wall-clock time in GMT+8 in the local zone. With a
     * local zone of GMT+0, input 0 (08:00:00 in GMT+8) becomes 28800.
     */
    private fun convertFromGmt8(srcTime: Long): Long {
        val srcTimeZone = TimeZone.getTimeZone("GMT+8")
        val destTimeZone = TimeZone.getDefault() // 获取当前本地的时区
        return convert(srcTime, srcTimeZone, destTimeZone)
    }

    /**
     * Formats the instant as text in the source zone, then parses the same text in the destination
     * zone; the result shifts by the difference between the two offsets, in seconds. Input and
     * output are seconds, so the value is scaled by 1000 on the way in and divided on the way out.
     * Any offset below one second is lost by the seconds-only pattern.
     */
    private fun convert(srcTime: Long, srcTimeZone: TimeZone, destTimeZone: TimeZone): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = srcTimeZone

        val calSrc = Calendar.getInstance()
        calSrc.timeInMillis = srcTime * 1000

        val date = sdf.format(calSrc.time)

        sdf.timeZone = destTimeZone
        try {
            return sdf.parse(date).time / 1000
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // 0 is returned when the formatted text cannot be parsed back.
        return 0
    }


    //eventbus通知UI层
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallBackHandle(event: UIModuleCallBackInfo?) {
        if (isActivityFinishing) {
            return
        }
        if (event != null && !TextUtils.isEmpty(event.msgType)) {
            val msgType = event.msgType
            when (msgType) {
                //------------------------------------------------方案升级相关------------------------------------------------

                //新的固件可用
                "MSG_TYPE_NEW_VERSION" -> {
                    LogUtil.i(TAG, "ActivityUI : 新的固件可用")
                    // Shows the update button and records the firmware path and version from the
                    // event for the OTA screen, which the update button opens.
                    main_new_tv_update?.visibility = View.VISIBLE
                    ToolUtil.setPublicOTAPathAndVersion(event)
                    UIModuleCallBackInfo.isCanOTANow = true

                }
                //空中升级成功
                "MSG_TYPE_UPDATE_SUCCESS" -> {
                    main_new_tv_update?.visibility = View.GONE
                }
                //更新当月数据
                "MSG_TYPE_UPDATE_CURR_MONTH_DATA" -> LogUtil.i(TAG, "ActivityUI : 更新当月数据")
                //更新运动/睡眠数据
                "MSG_TYPE_UPDATE_SLEEP_DATA" -> LogUtil.i(TAG, "ActivityUI : 更新运动/睡眠数据")
                "MSG_PERMIT_START_DOWNLOAD_DATA" -> LogUtil.i(TAG, "ActivityUI : 更新运动/睡眠数据")
                //更新运动/睡眠数据
                "MSG_TYPE_UPDATE_SPORT_DATA" -> LogUtil.i(TAG, "ActivityUI : 更新运动/睡眠数据")
                //所有同步流程都完成
                "MSG_TYPE_SYNC_ALL_SUCCESS" -> {
                    // The end of a full sync stops the spinning icon and reloads goals and today's
                    // data from storage.
                    LogUtil.i(TAG, "ActivityUI : 所有同步流程都完成!!!")
                    calendar = Calendar.getInstance()
                    main_new_ibn_sync?.clearAnimation()
                    ViewUtil.showToast(context, R.string.s_sync_finish)
                    refreshGoal()
                    refreshData()


                }
                //实时数据整点同步成功
                "MSG_TYPE_SYNC_SUCCESS" -> LogUtil.i(TAG, "ActivityUI : 整点同步成功")
                "MST_TYPE_UPDATE_UI" -> LogUtil.i(TAG, "ActivityUI : 更新UI")
                //帐号异地登陆，需要重新登录
                "MSG_TYPE_TOKEN_EXPIRED" -> {
                    // A login on another device stops all timers and ends the connection
                    // transaction through reSetDisposable.
                    reSetDisposable()
                }
                //设备重置，需要重新配对
                "MSG_TYPE_DEVICE_RESET" -> {
                    // The device reported a reset: local pairing and account data are cleared,
                    // then showReset stops the timers, unregisters from EventBus and shows the
                    // reset dialog.
                    LogUtil.i(TAG, "设备已经重置，需要重新绑定，请跳转到绑定界面")
                    AppUtil.proUnpair(context, pvSpCall)
                    AppUtil.existAccount(pvDbCall, pvSpCall)
                    showReset()
                }
                //蓝牙未被打开
                "MSG_TYPE_BLUETOOTH_OFF" -> {
                    // The heart-rate sync manager's state is skipped when the stored device type
                    // is LITE; the user-info sync state is set in every case.
                    if (pvSpCall?.deviceType != "LITE") {
                        HeartRateSyncManager.INSTANCE.setSyncState(2)
                    }
                    SyncUserInfoToDevice.setSyncState(2)
                }
                //------------------------------------业务需要层面的--------------------------------------------------------------------------
                //重新连接机制被屏蔽掉
                "MSG_TYPE_CANCEL_AUTO_CONNECT " -> {
                    LogUtil.e(TAG, "OTA开始，屏蔽自动重连机制")
                    try {
                        // Stops reconnect and auto-sync and sets them to null so that a later
                        // start message can build them again; the status timer keeps running
                        // during the update.
                        isAllowConnect = false
                        reConnectAble?.let { reConnectAble?.dispose() }
                        reConnectAble = null
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        autoSync?.let { autoSync?.dispose() }
                        autoSync = null
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    //OTA开始了，就断开连接
                    ConnectTransactionManager.getConnectTransactionManager(pvSpCall?.mac, pvSpCall?.deviceName).endConnectTransaction()
                }
                //重新连接机制被打开了
                "MSG_TYPE_START_AUTO_CONNECT " -> {
                    LogUtil.e(TAG, "OTA结束，打开自动重连机制")
                    LogUtil.e(TAG, "-----------重新打开定时任务------------")
                    // Rebuilds only the timers whose fields are null, so after the cancel branch
                    // above this restores reconnect and auto-sync without duplicating the status
                    // timer.
                    initHeartDataListener()
                }


                "MSG_TYPE_ACTION_UNPAIR" -> {
                    reSetDisposable()
                }

                //------------------------------------业务需要层面 与google fit相关的--------------------------------------------------------------------------
                //需要同步GoogleFitdb
                "MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_SPORT " -> {

                    LogUtil.i(TAG, "ActivityUI : 同步获取运动数据 提交给google fit")

                    //1.取得运动数据
                    val sportBTDataList = PBluetooth.getBluetoothVarByMAC(pvSpCall.mac).sportBTDataList
                    if (sportBTDataList != null && sportBTDataList.size > 0) {
                        //2.转为GoolgeFitDb
                        val tempSportDBList = ModeConvertUtil.sportBTToSportCacheDBListTZ(sportBTDataList)
                        val listLater = java.util.ArrayList<SportMode>()
                        for (tempDB in tempSportDBList) {
                            // Calories are divided by 1000 with integer division, the same scaling
                            // refreshData uses for the calorie tile.
                            val tempMode = SportMode(
                                tempDB.getDistance(),
                                tempDB.getStep(),
                                tempDB.getSportTime(),
                                tempDB.getCalories() / 1000,
                                tempDB.getTimeStamp()
                            )

                            listLater.add(tempMode)
                        }

                        // The write happens only while the stored switch is on; any exception from
                        // the store is printed and swallowed.
                        try {
                            if (pvSpCall.getGoogleFitSwitch()) {
                                val MFitnessStore = threePlusMainActivity!!.mFitnessStore
                                MFitnessStore?.addSportData("IVE XW FIT", listLater)
                                Log.e(TAG, "保存运动数据google fit成功")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                //需要同步GoogleFitdb
                "MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_HEART_RATE " -> {

                    LogUtil.i(TAG, "ActivityUI : 同步获取心率数据 提交给google fit")

                    //1.取得心率数据
                    val heartRateBTList = PBluetooth.getBluetoothVarByMAC(pvSpCall.mac).heartRateBTDataList
                    if (heartRateBTList != null && heartRateBTList.size > 0) {
                        Log.e(TAG, "将心率数据的时间改为真实的时间")
                        Log.e("--心率数据--", "")

                        //2.将得到的数据先转为Map
                        val map = ModeConvertUtil.heartRateBTListToMapNew(heartRateBTList)
                        val listFinal = java.util.ArrayList<HeartRateMode>()
                        if (map != null && map.size > 0) {
                            val it = map.entries.iterator()
                            while (it.hasNext()) {
                                val entry = it.next()
                                val v = entry.value
                                DBUtil.countHeartRateAvg(v)

                                val date = entry.key
                                val sdf = SimpleDateFormat("yyyy-MM-dd")

                                val datas = v.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                for (data in datas) {
                                    // For an item "30&72", 30000 is passed to minToTimeStamp and
                                    // 72 becomes the heart-rate value. A malformed item throws
                                    // from parse or toInt, which are outside any try here.
                                    val sets = data.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                                    val d = sdf.parse(date)

                                    val time = TimeUtil.minToTimeStamp(d.time, sets[0].toInt() * 1000)
                                    val value = sets[1].toInt()
                                    val temp = HeartRateMode(value, time / 1000)

                                    listFinal.add(temp)
                                }
                            }

                            // The upload happens only when the map had entries and the switch is
                            // on; store exceptions are swallowed.
                            try {
                                if (pvSpCall.getGoogleFitSwitch()) {
                                    val MFitnessStore = threePlusMainActivity!!.mFitnessStore
                                    MFitnessStore?.addHeartRateData(listFinal)
                                    Log.e(TAG, "保存心率数据google fit成功")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                //需要同步GoogleFitdb
                "MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_SLEEP " -> {

                    LogUtil.i(TAG, "ActivityUI : 同步获取睡眠数据 提交给google fit")

                    //1.取得睡眠数据
                    val sleepBTDataList = PBluetooth.getBluetoothVarByMAC(pvSpCall.mac).sleepBTDataList
                    if (sleepBTDataList != null && sleepBTDataList.size > 0) {
                        // Today's freshly synced sleep is combined with the stored sleep for the
                        // calendar's day before conversion.
                        val sleepDBListToday = ModeConvertUtil.sleepBTToSleepDBListNew(sleepBTDataList)
                        //添加当天之前的数据
                        val sleepDBList = TZDataHelper.INSTANCE.getDaySleepData(calendar, pvDbCall!!)
                        sleepDBListToday.addAll(sleepDBList)

                        //2.转为GoolgeFitDb
                        val mList = ArrayList<SleepMode>()
                        // The cast requires the converter to return an ArrayList;
                        // getSleepDetailList then folds all records into one SleepMode.
                        val sleepMode = getSleepDetailList(sleepDBListToday as ArrayList<SleepDB>)
                        mList.add(sleepMode)

                        try {
                            if (pvSpCall.getGoogleFitSwitch()) {
                                val MFitnessStore = threePlusMainActivity!!.mFitnessStore
                                MFitnessStore?.addSleepData("IVE XW FIT", mList)
                                Log.e(TAG, "保存睡眠数据google fit成功")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }


        }
    }


    /**
     * Plain string events. A new connection starts a sync after 2000 ms, and a real-time
     * heart-rate event copies the latest value into the heart-rate tile for every device type
     * except L28T.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBusMsg(msg: String?) {
        if (msg == null) {
            return
        }
        when (msg) {
            "cn.selnorex.bluetooth.connected" -> {
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        startSync(true)
                    }
                }, 2000)
            }
            "ACTION_GATT_REAL_TIME_HEART_RATE" -> {
                if (!isActivityFinishing) {
                    if (pvSpCall?.deviceType != PublicConstant.L28T) {
                        val realTimeHeartRateValue = pvBluetoothCall.realTimeHeartRateValue
                        main_new_tv_heart_value?.text = realTimeHeartRateValue.toString()
                    }
                }
            }
        }
    }

    /**
     * Has no thread mode, so it runs on the posting thread, while its timer observes on the main
     * thread. It returns while a reconnect timer is still live. Otherwise it starts a ten-second
     * timer that, while logged in, disconnected and with a stored MAC, disconnects and reconnects
     * by scanning.
     */
    @Subscribe
    fun onBluetoothScanEvent(event: BluetoothScanEvent) {

        // Because initHeartDataListener's one-second timer normally occupies this field, the scan
        // timer only starts after that timer has been disposed, as in the cancel, token-expiry,
        // unpair and reset paths.
        if (reConnectAble != null) {
            if (!reConnectAble!!.isDisposed) {
                return
            }
        }

        reConnectAble = Observable.interval(10, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long?) {
                    Log.e(TAG, "我开始搜索重连")
                    if (!isActivityFinishing) {
                        if (pvSpCall?.getLogInState() == true) {
                            if (pvBluetoothCall?.isConnect == false) {
                                if (!TextUtils.isEmpty(pvSpCall.mac)) {
                                    pvBluetoothCall?.disConnect()
                                    pvBluetoothCall?.connectByScan()
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Disposes all three timers, ends the connection transaction and nulls the fields, so a later
     * initHeartDataListener call can start fresh timers.
     */
    private fun reSetDisposable() {
        try {
            autoSync?.let { autoSync?.dispose() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            reConnectAble?.let { reConnectAble?.dispose() }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            disposable?.let { disposable?.dispose() }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ConnectTransactionManager.getConnectTransactionManager(pvSpCall?.mac, pvSpCall?.deviceName).endConnectTransaction()
        autoSync = null
        reConnectAble = null
        disposable = null

    }

    /**
     * Synchronized on this instance so concurrent reset events cannot interleave the unregister,
     * teardown and dialog. EventBus is turned off first so no further messages reach this screen
     * while the dialog is up.
     */
    @Synchronized
    fun showReset() {
        setEventBus(false)
        LogUtil.i(TAG, "设备主动重置了，需要重新绑定")
        reSetDisposable()
        ResetDialogView.getInstance(context as Activity).show(activity)

    }


    var lastQuerySportDataTime: Long = 0
    var lastQuerySleepDataTime: Long = 0

    /**
     * Loads today's day summary and sleep on Schedulers.single, then writes the tiles and seek
     * bars on the main thread. Ref holders carry the values from the background map into the
     * main-thread consumer, and each keeps its zero default when the database has nothing.
     */
    private fun refreshData() {

        if (lastQuerySportDataTime <= 0) {
            lastQuerySportDataTime = System.currentTimeMillis()
        }
        if (lastQuerySleepDataTime <= 0) {
            lastQuerySleepDataTime = System.currentTimeMillis()
        }
        calendar = Calendar.getInstance()
        // The day key passed to FillupHelper uses TimeUtil's format 2 of the current time.
        val currTime = TimeUtil.timeStampToString(
            calendar!!.timeInMillis,
            2
        )


        val unit = pvSpCall!!.unit


        val stepValue = Ref.IntRef()
        stepValue.element = 0

        val calValue = Ref.IntRef()
        calValue.element = 0

        val disValue = Ref.DoubleRef()
        disValue.element = 0.0

        val timeValue = Ref.IntRef()
        timeValue.element = 0

        val sleepValue = Ref.ObjectRef<String?>()
        sleepValue.element = "0.0"



        val totalSleep = Ref.FloatRef()
        totalSleep.element = 0.0f

        val refrash = Flowable.just(true)

        refrash.map(object : Function<Boolean, Boolean> {
            override fun apply(t: Boolean?): Boolean? {

                // Only the first record of the day list is read, and only when it is a day-type
                // record; otherwise the sport values stay 0.
                val currDayList = FillupHelper.getCurrDayList(currTime, pvDbCall!!)
                if (currDayList != null) {
                    val sportDB = currDayList[0]
                    if (sportDB != null && sportDB.type == PublicConstant.SPORT_TYPE_DAY) {
                        stepValue.element = sportDB.step
                        disValue.element = sportDB.distanceKm.toDouble()
                        calValue.element = sportDB.getCalories()
                        timeValue.element = sportDB.sportTime
                    }


                }

                //查询 该时间 距离上次查询时间的 睡眠数据
                val sleepDBList = TZDataHelper.INSTANCE.getDaySleepData(calendar, pvDbCall!!)
                // Sleep records for the calendar day are summed into hours by MainUIManager; with
                // no records the text is "0.0" and the bar is 0.
                if (sleepDBList != null && sleepDBList.size > 0) {


                    totalSleep.element = MainUIManager.getSleepTotalSleepValue(convertToSleepHashMap(sleepDBList))

                    LogUtil.i(TAG, "当天睡眠时间为：" + totalSleep.element)
                    sleepValue.element = SportUnitUtil.changeOnedata2Onedata(totalSleep.element).toString() + ""

                } else {
                    sleepValue.element = "0.0"
                    totalSleep.element = 0.0f
                }


                return true
            }
        })!!.subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Boolean> {
                override fun accept(subscriber: Boolean?) {
                    //step 步数
                    main_new_tv_stepValue?.text = stepValue.element.toString()
                    main_new_sb_stepSeekBar?.progress = stepValue.element

                    // cal 卡路里
                    main_new_tv_calValue?.text = (calValue.element / 1000).toString()
                    main_new_sb_caloriesSeekBar?.progress = calValue.element / 1000

                    //dis 距离
                    if (unit == 0) {
                        val distanceStr = MainUIManager.getFormatOneData(disValue.element.toString())
                        main_new_distanceValue?.text = distanceStr
                        main_new_sb_distanceSeekBar?.progress = (disValue.element * 100).toInt()
                    } else {
                        val disKmToMile = MainUIManager.KM2Mile(disValue.element!!)
                        val distanceStr = MainUIManager.getFormatOneData(disKmToMile.toString())
                        main_new_distanceValue?.text = distanceStr
                        main_new_sb_distanceSeekBar?.progress = (disKmToMile * 100).toInt()
                    }

                    //time 活动时间
                    main_new_tv_actValue?.text = timeValue.element.toString()
                    main_new_sb_activitySeekBar?.progress = timeValue.element


                    main_new_tv_sleepValue?.text = MainUIManager.getFormatOneData(sleepValue?.element?.toString().orEmpty())
                    // Sleep hours become minutes for the bar: 7.5 hours gives 450, against a max
                    // of goal × 60.
                    main_new_sb_sleepSeekBar?.progress = (totalSleep.element * 60).toInt()


                    // Checked on every refresh, so reaching the step goal is reported again each
                    // time data reloads while steps stay at or above it.
                    apptentiveJude(stepValue.element)
                }
            })
    }

    /**
     * Folds sleep records into one SleepMode. Each record's detail is a comma-separated list of
     * "time&type" items; LIGHT, AWAKE and DEEP become items with their time in seconds. Later
     * BEGIN and END values overwrite earlier ones, so the result keeps those from the last record
     * that has them, and 0 when none appear.
     */
    private fun getSleepDetailList(sleepDBList: java.util.ArrayList<SleepDB>): SleepMode {
        var begin: Long = 0
        var end: Long = 0

        val list = java.util.ArrayList<SleepItemMode>()


        var i = 0
        val size = sleepDBList.size
        while (i < size) {
            val sleepDB = sleepDBList[i]
            val detail = sleepDB.detail
            val sleepDetails = detail.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            for (sleepDetail in sleepDetails) {
                LogUtil.i(TAG, "time111--i: " + i + ",detail: " + sleepDetail)
                val s = sleepDetail.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                var type = s[1]
                // The end-marker type is parsed outside the try, so an unparsable time there
                // throws out of the method; the other types are caught per item.
                if (type == PublicConstant.TYPE_SLEEP_END) {
                    end = (TimeUtil.getTimeStamp(s[0], 1, true) / 1000).toInt().toLong()
                } else {
                    try {
                        val ts = TimeUtil.getTimeStamp(s[0], 1, true)
                        val time = (ts / 1000).toInt()
                        // When the awake display is turned off in CustomConfig, the type is
                        // blanked, so no case below matches and the awake item is dropped.
                        if (!CustomConfig.getUiSleepAwake() && type == PublicConstant.TYPE_SLEEP_AWAKE) {
                            type = ""
                        }
                        when (type) {
                            "LIGHT" -> list.add(
                                SleepItemMode(
                                    SleepState.LIGHT,
                                    time.toLong()
                                )
                            )
                            "BEGIN" -> begin = time.toLong()
                            "AWAKE" -> list.add(
                                SleepItemMode(
                                    SleepState.AWAKE,
                                    time.toLong()
                                )
                            )
                            "DEEP" -> list.add(
                                SleepItemMode(
                                    SleepState.DEEP,
                                    time.toLong()
                                )
                            )
                            "END" -> end = time.toLong()
                        }
                        LogUtil.i(TAG, "type--i: " + type + ",time: " + time)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            i++
        }

        return SleepMode(begin, end, list)
    }

    /**
     * Reports to ApptentiveManager once steps reach or pass the stored step goal; below it,
     * nothing happens.
     */
    private fun apptentiveJude(step: Int) {
        if (step >= pvSpCall!!.getStepGoal()) {
            ApptentiveManager.reachStepGoal(context)
        }
    }

    /**
     * TAG has a private setter, so only this class can change it; the other screens read it
     * through the companion.
     */
    companion object {
        var TAG: String = "主界面"
            private set
    }

}
