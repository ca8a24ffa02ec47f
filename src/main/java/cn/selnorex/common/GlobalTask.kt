/*
 * Runs a sticky foreground service that hosts the app's Bluetooth, find-phone alarm and
 * weather-location handling. onStartCommand posts a persistent notification once per service
 * instance, then init starts the Bluetooth presenter, registers a receiver for adapter-state and
 * locale changes, and hands one find-phone callback to two remote-control sources. EventBus
 * subscriptions react to token expiry, close requests, GATT discovery, social messages and
 * location updates. The find-phone callback shares the audio, vibrator, media player, handler and
 * alarmType fields with the alarm methods. onDestroy undoes the registrations and releases the
 * player and pending handler callbacks.
 */
package cn.selnorex.common

import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Vibrator
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.NotifyRunnable
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.threeplus.ui.PermissionUtils
import cn.selnorex.library.country.CountryOperator
import cn.selnorex.presenter.PPublicConstant
import cn.selnorex.presenter.PPublicVar
import cn.selnorex.presenter.PresenterAppContext
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PBluetoothScan
import cn.selnorex.presenter.implement.POta
import cn.selnorex.presenter.implement.POther
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.IRemoteFindPhotoControl
import cn.selnorex.presenter.logic.WeatherLocation
import cn.selnorex.presenter.mode.L38ISocialInfo
import cn.selnorex.presenter.mode.LocationInfo
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.LogUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.R

/**
 *@description:全局服务
 */

class GlobalTask : Service() {

    /** 蓝牙服务中介  */
    private val pvBluetoothCall = PBluetooth

    /** OTA服务 */
    private val  pvOtaCall = POta

    /** 搜索服务  */
    private val pvBluetoothScanCall = PBluetoothScan

    /** 其他服务  */
    private val pvOtherCall = POther

    /** sp共享 */
    private val pvSpCall = PSP

    /** 服务器服务 */
    private val pvServerCall = PServer

    /**
     * Guards startForegroundNotify so the notification is built only on the first onStartCommand
     * of this instance. onCreate and onDestroy reset it to false.
     */
    private var isServiceStarted = false
    private var audioMgr: AudioManager? = null
    private var vibrator: Vibrator? = null
    /**
     * True while an alarm is playing. playAlarm returns early when it is set, so repeated
     * find-phone requests do not restart the sound. stopVibratorAlarm and onDestroy clear it.
     */
    private var isPlayRingFlag: Boolean = false

    /**
     * Created lazily by initMedia. stopVibratorAlarm releases it and sets it to null, so each new
     * alarm gets a fresh player.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Registered in onCreate only above API 25, for the same action that the notification's stop
     * button broadcasts.
     */
    private var stopServiceReceiver: StopServiceReceiver? = null
    private var pendingIntentYes: PendingIntent? = null
    private var builder: NotificationCompat.Builder? = null
    /**
     * Created while the service is constructed on the main thread, so its callbacks run there. It
     * only carries the auto-stop timeout of play38IAlarm and is set to null in onDestroy.
     */
    private var mHandler: Handler? = Handler()

    /**
     * Rebuilt on every onStartCommand with a main-looper handler. onDestroy calls onDestroy only
     * on the latest instance.
     */
    private var runnable:NotifyRunnable? = null
    /**
     * Set to the application context in onStartCommand. The notification and the Bluetooth/locale
     * receiver both use it, so they depend on onStartCommand having run first.
     */
    private var context:Context? = null



    companion object {
        //自定义前台通知栏id
        var FOREGROUND_ID = 1
            private set
        internal val TAG = GlobalTask::class.java.simpleName
        /**
         * Delay in milliseconds after which play38IAlarm's posted runnable stops the alarm.
         */
        private var MAX_38I_PLAY_TIMES = 8000L

    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.i(TAG, "431--Service: onCreate  执行了 isServiceStarted: $isServiceStarted")
        // A freshly created instance has shown no notification yet, so the next onStartCommand
        // will post it.
        isServiceStarted = false
        // The stop receiver is only registered above API 25. On older versions the notification's
        // stop broadcast has no receiver here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            if (stopServiceReceiver == null){
                stopServiceReceiver = StopServiceReceiver()
                registerReceiver(stopServiceReceiver, IntentFilter(DiffUIFromCustomTypeUtil.updateReceiverAction()))
            }
        }
        // Because onCallBackHandle is a sticky subscriber, a pending sticky UIModuleCallBackInfo
        // is delivered as soon as this registration happens.
        setEventBus(true)
        // a watch that connected before the service listened (at a restart) gets them too
        if (pvSpCall.logInState && pvBluetoothCall.isConnect) PermissionUtils.INSTANCE.startImportantManager(this)
    }

    /**
     * Can run many times per instance. context and runnable are replaced on every call, the
     * notification is posted only on the first, and init runs on every call. START_STICKY lets the
     * system recreate the service after killing it, with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.i(TAG, "431--Service: onStartCommand  执行了 isServiceStarted: $isServiceStarted")
        this.context = applicationContext
        runnable =  NotifyRunnable(context!!,Handler(Looper.getMainLooper()))
        // Runs before init(), so the presenters started there already have the context available.
        PresenterAppContext.init(context)
        if (!isServiceStarted){
            isServiceStarted = true
            startForegroundNotify()
        }
        init()
        return Service.START_STICKY

    }
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
    /**
     * 开启服务后台通知栏
     */
    private fun startForegroundNotify(){
        LogUtil.i(TAG,"startForegroundNotify")

        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not change its importance, so repeated calls are harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            val channelId = "com.kjtech.app.N1"
            val channelName = "Channel One"
            //创建通道
            val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.setShowBadge(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(notificationChannel)
        }


        //打开主界面并传递数据
        val resultIntent = Intent(context,ThreePlusMainActivity::class.java)
        // Marks the launch of the main screen as coming from this notification.
        resultIntent.putExtra("from_mainservice",true)
        val resultPendingIntent = PendingIntent.getActivity(this.context,0,resultIntent,0)


        /** ---------------------------------通知启动服务，接收广播 */
        var intent_stop =  Bundle()
        // The extra travels with the stop broadcast. Request code 12345 with FLAG_UPDATE_CURRENT
        // reuses the same PendingIntent and refreshes its extras. The action matches the filter of
        // stopServiceReceiver.
        intent_stop.putInt("broadcast_key", 1)
        val mIntent = Intent()
        mIntent.action = DiffUIFromCustomTypeUtil.updateReceiverAction()
        mIntent.putExtras(intent_stop)
        pendingIntentYes = PendingIntent.getBroadcast(context, 12345, mIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        //常住通知栏--接收广播
        builder = NotificationCompat.Builder(context!!,"com.kjtech.app.N1")
                .setContentTitle(resources.getString(R.string.app_name))
                .setTicker(resources.getString(R.string.app_name))
                .setContentText(AppUtil.updateAppName(context!!, com.xlyne.IVE.R.string.s_app_is_running))
                .setLargeIcon(BitmapFactory.decodeResource(resources, DiffUIFromCustomTypeUtil.updateNotifyIcon()))
                .setSmallIcon(com.xlyne.IVE.R.mipmap.foreground_apk)
                .setContentIntent(resultPendingIntent)
                .addAction(com.xlyne.IVE.R.mipmap.foreground_apk, AppUtil.updateAppName(context!!,com.xlyne.IVE.R.string.s_stop_app_capital), pendingIntentYes)
                .setOngoing(true)//永远显示
                .setWhen(0)

        // Any exception from startForeground is printed and swallowed, and the service keeps
        // running without foreground status.
        try {
            startForeground(FOREGROUND_ID, builder?.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Starts the Bluetooth presenter, then the state/locale receiver, then registers the same
     * find-phone callback with both remote-control sources. Because it runs on every
     * onStartCommand, these calls repeat on each start.
     */
    fun init(){
        LogUtil.i(TAG, "准备开启服务...")
        PBluetooth.startService()
        registerBluetoothState()
        pvOtherCall.registerRemoteFindPhone(iRemoteFindPhotoControl)
        L38IRemoteControl.getInstance().registerRemoteFindPhone(iRemoteFindPhotoControl)
    }
    /**
     * Shared by both remote-control sources. startFindPhone raises the music volume to its
     * maximum, brings the app to the front and vibrates for 1500 ms. For one specific device type
     * it plays the timed alarm and sends a response back; otherwise it plays the looping alarm
     * with a dialog. Every exception is caught and printed.
     */
    private var iRemoteFindPhotoControl = object: IRemoteFindPhotoControl{
        override fun startFindPhone() {
            try {
                if (audioMgr == null)
                    audioMgr = this@GlobalTask.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (vibrator == null)
                    vibrator = this@GlobalTask.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (audioMgr != null)
                    // Music stream is used because initMedia routes the player to STREAM_MUSIC.
                    audioMgr!!.setStreamVolume(AudioManager.STREAM_MUSIC, audioMgr!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND)
                moveTaskToFront()
                if (vibrator != null)
                    vibrator!!.vibrate(1500)

                // The value 4 enables playback and marks a first attempt. If a play method throws,
                // it sets 1 and retries once. For example, 4 throws, becomes 1 and retries; if
                // that throws again, 1 is not 4, so the trace is printed and there is no further
                // retry.
                alarmType = 4
                if ("L38I_OEM1_Portronics" == DiffUIFromDeviceTypeUtil.returnDeviceType()){
                    play38IAlarm()
                    L38IRemoteControl.getInstance().sendFindPhoneResponse()
                }else
                    playAlarm()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun endFindPhone() {
            // Also called by the Bluetooth receiver when the adapter turns off.
            stopVibratorAlarm()
        }

    }

    private fun setEventBus(isOpen: Boolean) {
        CommonUtil.setEventBus(isOpen, this)
    }

    private fun registerBluetoothState(){
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(Intent.ACTION_LOCALE_CHANGED)
        filter.priority = 1000

        // Registered on the application context, which is why onDestroy unregisters through
        // context too. If context is null, nothing is registered.
        context?.registerReceiver(mGattUpdateReceiver,filter)
    }

    /**
     * Adapter off tears down Bluetooth work, and adapter on restarts the Bluetooth presenter. A
     * locale change refreshes the notification texts, clears the country cache and posts a
     * close-activity message.
     */
    private val mGattUpdateReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {

            try {
                val action = intent.action
                if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                    // The default of -1 matches neither branch, so a missing extra is ignored, and
                    // so are the transitional TURNING_ON and TURNING_OFF states.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                        LogUtil.i(TAG, "蓝牙断开了")
                        // 关闭了蓝牙, 停止搜索,断开连接
                        PBluetooth.clearSendCommand()
                        pvBluetoothScanCall.stopScan()
                        pvOtaCall.onBluetoothClose()
                        pvBluetoothCall.disConnect()
                        pvBluetoothCall.endService()
                        iRemoteFindPhotoControl.endFindPhone()
                        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_BLUETOOTH_OFF"))
                    } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_BLUETOOTH_ON"))
                        LogUtil.i(TAG, "蓝牙开启了")
                        pvBluetoothCall.startService()
                    }
                } else if(Intent.ACTION_LOCALE_CHANGED == action){
                    LogUtil.i(TAG, "语言切换了")
                    if (builder != null){
                        builder!!.setContentTitle(resources.getString(R.string.app_name))
                            .setTicker(resources.getString(R.string.app_name))
                            .setContentText(AppUtil.updateAppName(context, com.xlyne.IVE.R.string.s_app_is_running))

                        // The builder's action list is cleared before the stop button is re-added
                        // with its new label. Without clearing, each locale change would append
                        // another button. The existing stop PendingIntent is reused.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                            if (builder != null && builder!!.mActions != null)
                                builder!!.mActions.clear()
                            if (builder != null)
                                builder!!.addAction(NotificationCompat.Action(com.xlyne.IVE.R.mipmap.foreground_apk, AppUtil.updateAppName(context,com.xlyne.IVE.R.string.s_stop_app_capital), pendingIntentYes))
                        }
                        // Reposting with FOREGROUND_ID replaces the shown notification with the
                        // translated texts.
                        startForeground(FOREGROUND_ID, builder?.build() ?: null)
                    }
                    CountryOperator.clearCountryMap()
                    // Posted after the country cache is cleared, so screens that close and reopen
                    // rebuild country data in the new locale.
                    EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_CLOSE_ACTIVITY"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Unregister exceptions are swallowed. If the first unregister throws, the stop receiver stays
     * registered and its field is not cleared.
     */
    override fun onDestroy() {
        LogUtil.i(TAG, "----停止服务...")
        WeatherLocation.getInstance().onDestroy()
        setEventBus(false)
        try {
            context?.unregisterReceiver(mGattUpdateReceiver)
            if (stopServiceReceiver != null){
                unregisterReceiver(stopServiceReceiver)
                stopServiceReceiver = null
            }
        } catch (e: Exception) {
        }
        // Passing null detaches this instance, so the remote controls no longer call into a
        // destroyed service.
        pvOtherCall.registerRemoteFindPhone(null)
        L38IRemoteControl.getInstance().registerRemoteFindPhone(null)
        isPlayRingFlag = false
        mediaPlayer?.release()
        mediaPlayer = null
        if (mHandler != null)
            // Drops a pending auto-stop runnable from play38IAlarm before the handler is
            // discarded.
            mHandler!!.removeCallbacksAndMessages(null)
        mHandler = null
        runnable?.onDestroy()

        isServiceStarted = false
        // Passing true also removes the ongoing notification.
        stopForeground(true)
        super.onDestroy()
    }

    /**
     * Only logs. The service is not stopped when the app's task is swiped away.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        LogUtil.i(TAG, "onTaskRemoved执行了...")

    }

    // Sticky: a token expiry answered before this service was created still signs in again
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onCallBackHandle(model: UIModuleCallBackInfo?) {
        if (model == null)
            return

        when (model.msgType) {
            "MSG_TYPE_GOOGLE_EXPERIENCE" -> {
                LogUtil.i(TAG, "谷歌商店评分")
            }

            "MSG_TYPE_TOKEN_EXPIRED" -> {
                // Removed first so this expiry is not delivered again at the next EventBus
                // registration.
                EventBus.getDefault().removeStickyEvent(model)
                // Signed in again, the home screen's timers reconnect the watch that was dropped
                pvServerCall.login(pvSpCall.accountID, pvSpCall.password, object : PVServerCallback {
                    override fun onSuccess(requestType: PVServerCallback.RequestType) {}
                    override fun onSuccess(result: Any?, requestType: PVServerCallback.RequestType) {}
                    override fun onSuccess(response: BaseResponse?, requestType: PVServerCallback.RequestType) =
                            EventBus.getDefault().post(UIModuleCallBackInfo(UIModuleCallBackInfo.MSG_TYPE_START_AUTO_CONNECT))
                    override fun onFail(requestType: PVServerCallback.RequestType, resultCode: Int, resultDescription: String?) {}
                    override fun onFail(requestType: PVServerCallback.RequestType, resultDescription: String?) {}
                })
            }

            "MSG_TYPE_ACTION_EXISTACCOUNT" -> {
                stopVibratorAlarm()
            }
            "MSG_TYPE_CLOSE_FOREGROUND_SERVER" -> {
                // On API 21+ every task of the app is finished and removed; older versions clear
                // the tracked activity list instead. stopSelf then leads to onDestroy.
                val activityManager = this@GlobalTask.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val tasks = activityManager.appTasks
                    for (task in tasks)
                        task.finishAndRemoveTask()
                } else {
                    PublicVar.clearAllActivities()
                }

                stopSelf()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBusMsg(msg: BluetoothMessage?){
        if (msg == null)
            return

        when(msg.msgType){
            "cn.selnorex.bluetooth.ACTION_GATT_DISCOVERED" -> {
                // Scanning is stopped once services of a connected device are discovered.
                pvBluetoothScanCall.stopScan()
                // signed in with a watch: calls, SMS and calendar are relayed to it (also after a restart or a sign-up)
                if (pvSpCall.logInState) PermissionUtils.INSTANCE.startImportantManager(this)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onL38ISocialInfoReceived(model: L38ISocialInfo?){
        if (model == null)
            return
        LogUtil.i(TAG,"发送38I社交消息")
        val socialName = AppUtil.getAppNameByType(this,model.socialType)
        if (TextUtils.isEmpty(socialName))
            return

        PBluetooth.sendSocial(socialName, model.title + ":" + model.content, model.dateTime, 2, model.socialCount, 5,
                pvSpCall.mac)
    }

    /**
     * Runs only when the current UI has a context, which is cast to Activity. The last-experience
     * time is stored before the first dialog appears. Its OK button opens a second dialog, its
     * cancel button opens a feedback dialog, and the buttons of both follow-up dialogs do nothing.
     */
    private fun doGoogleExperience() {
        LogUtil.w(TAG, "接收到handle消息")
        if (UIManager.getCurrentUI() != null && UIManager.getCurrentUI()?.context != null) {
            pvSpCall.lastExperienceTime = System.currentTimeMillis()
            DialogUtil.showChooseGrayGoogleDialog(UIManager.getCurrentUI()?.context as Activity, -1, AppUtil.updateAppName(context!!,com.xlyne.IVE.R.string.s_star_enjoy_app),
                    com.xlyne.IVE.R.string.s_star_enjoy_btn_yes, com.xlyne.IVE.R.string.s_star_enjoy_btn_not, true,
                    object : DialogUtil.DialogOkCallBack {
                        override fun onClickOK() {
                            DialogUtil.closeDialog()

                            DialogUtil.showChooseGrayGoogleDialog(UIManager.getCurrentUI()?.context as Activity, -1, com.xlyne.IVE.R.string.s_star_about_content,
                                    com.xlyne.IVE.R.string.s_star_btn_ok, com.xlyne.IVE.R.string.s_star_btn_no, true,
                                    object : DialogUtil.DialogOkCallBack {
                                        override fun onClickOK() {
                                        }
                                    },
                                    object : DialogUtil.DialogCancelCallBack {
                                        override fun onClickCancel() {}
                                    })
                        }
                    },
                    object : DialogUtil.DialogCancelCallBack {
                        override fun onClickCancel() {
                            DialogUtil.showChooseGrayGoogleDialog(UIManager.getCurrentUI()?.context as Activity, -1, com.xlyne.IVE.R.string.s_star_give_feedback_content,
                                    com.xlyne.IVE.R.string.s_star_btn_ok, com.xlyne.IVE.R.string.s_star_btn_no, true,
                                    object : DialogUtil.DialogOkCallBack {
                                        override fun onClickOK() {

                                        }
                                    },
                                    object : DialogUtil.DialogCancelCallBack {
                                        override fun onClickCancel() {
                                        }
                                    })
                        }
                    })
        }
    }

    /**
     * Walks up to 100 running tasks and moves the first one whose top activity belongs to this
     * package to the front, then returns. If none matches, it only logs.
     */
    private fun moveTaskToFront() {
        val activityManager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val recentTasks = activityManager.getRunningTasks(100)
        var i = 0
        while (i < recentTasks.size) {
            //根据包名，判断是否是否在后台
            if (recentTasks[i].topActivity!!.packageName == packageName) {
                LogUtil.i(TAG, "app在后台,移到前台...")
                activityManager.moveTaskToFront(recentTasks[i].id, 0)
                return
            }
            i++
        }
        LogUtil.i(TAG, "在前台，不需要。。。")
    }

    /** alarm策略根据此变量定，-1表示不播放 */
    private var alarmType = -1
    /**
     *  播放铃声
     */
    private fun playAlarm(){
        try {
            // A ringing alarm is not restarted, and nothing plays before any find-phone request
            // has set alarmType.
            if (isPlayRingFlag || alarmType == -1)
                return

            LogUtil.i(GlobalTask.TAG, "准备播放铃声")
            initMedia()

            // Loops until stopVibratorAlarm. The dialog has only an OK button, which stops the
            // alarm, and it is shown only when a current activity exists.
            mediaPlayer?.isLooping = true
            mediaPlayer?.start()
            isPlayRingFlag = true
            val activity = ActivityLifecycle.getActivity()
            if (activity != null)
                DialogUtil.showNoCancelDialog(activity, -1, com.xlyne.IVE.R.string.s_otherfunction_close_ring, object : DialogUtil.DialogOkCallBack {
                    override fun onClickOK() {
                        stopVibratorAlarm()
                    }
                })
        } catch (e: Exception) {
            // Retries once with alarmType 1, as traced at the assignment of 4 in startFindPhone.
            LogUtil.i(TAG, "播放音乐异常...")
            if(alarmType == 4){
                alarmType = 1
                playAlarm()
            }else
                e.printStackTrace()
        }

    }

    /** 播放38I铃声，MAX_38I_PLAY_TIMES毫秒后自动停止 */
    private fun play38IAlarm(){
        try {
            if (alarmType == -1)
                return

            LogUtil.i(GlobalTask.TAG, "准备播放铃声")
            // Stopping first releases any earlier player and closes its dialog, so initMedia
            // creates a new player for this request.
            stopVibratorAlarm()
            initMedia()
            mediaPlayer?.isLooping = true
            mediaPlayer?.start()
            isPlayRingFlag = true
            if(mHandler != null){
                // Earlier timeouts are removed, so the 8000 ms count starts from the latest
                // request. For example, requests at 0 s and 5 s stop the alarm at 13 s.
                mHandler?.removeCallbacksAndMessages(null)
                mHandler?.postDelayed(object : Runnable{
                    override fun run() {
                        stopVibratorAlarm()
                    }
                }, MAX_38I_PLAY_TIMES)
            }


        } catch (e: Exception) {
            LogUtil.i(TAG, "播放音乐异常...")
            if(alarmType == 4){
                alarmType = 1
                play38IAlarm()
            }else
                e.printStackTrace()
        }

    }

    //初始化铃声
    private fun initMedia() {
        // MediaPlayer.create returns an already prepared player, or null on failure. In the null
        // case the later safe calls do nothing.
        if (mediaPlayer == null)
            mediaPlayer = MediaPlayer.create(context, com.xlyne.IVE.R.raw.beep)
        mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
    }

    //停止播放铃声
    private fun stopVibratorAlarm() {
        // Can be called when nothing is playing, because every step checks for null. It always
        // closes the current dialog.
        isPlayRingFlag = false

        if (mediaPlayer != null) {
            mediaPlayer!!.isLooping = false
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        if (vibrator != null)
            vibrator?.cancel()
        DialogUtil.closeDialog()
    }

    /**
     * 接收到定位信息，经纬度均为RESET_LOCATION_LAT_LNG时重置天气定位
     *
     * @param locationInfo LocationInfo定位信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun obtainGPSLocation(locationInfo:LocationInfo){

        LogUtil.i(TAG,"obtainGPSLocation--WeatherLocation--收到消息...locationInfo: ${locationInfo.toString()},isAutoWeather: ${PSP.isAutoWeather}")
        // A location whose latitude and longitude both equal the reset constant is not stored. It
        // only restarts or pauses weather location according to the auto-weather setting.
        if (locationInfo.longitude == PPublicConstant.RESET_LOCATION_LAT_LNG && locationInfo.latitude == PPublicConstant.RESET_LOCATION_LAT_LNG){
            resetWeatherLocation(PSP.isAutoWeather)
            return
        }

         // Any other location becomes the shared current location.
         PPublicVar.locationInfo = locationInfo


    }

    /**
     *
     * @param isAuto 是否自动获取天气
     */
    private fun resetWeatherLocation(isAuto:Boolean) {
        // With auto weather on, both a stopped and a paused location are restarted through
        // onStart, and other states are left alone. With it off, location is paused.
        if (isAuto) {
            when (WeatherLocation.getInstance().isLocationAlive()) {
                WeatherLocation.LIFE_ON_STOP -> {
                    LogUtil.i(TAG, "WeatherLocation--onStop -> onStart")
                    WeatherLocation.getInstance().onStart(this)
                }
                WeatherLocation.LIFE_ON_PAUSE -> {
                    LogUtil.i(TAG, "WeatherLocation--onPause -> onResume")
                    WeatherLocation.getInstance().onStart(this)
                }
            }
        } else {
            LogUtil.i(TAG, "WeatherLocation----onPause")
            WeatherLocation.getInstance().onPause()
        }
    }
}
