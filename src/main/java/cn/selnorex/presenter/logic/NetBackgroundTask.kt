/*
 * Runs a once-a-minute timer on the main thread. Each tick reconnects the paired watch, starts
 * periodic Bluetooth data syncs, and fetches weather from the server to push to the device. init
 * must run first: it stores the context and registers for EventBus, and only then should onStart
 * start the timer. onDestroy stops the timer and unregisters. Each tick checks the last-attempt
 * time stamps through checkFlag, then calls sendSync2Device or the weather chain of
 * reStartAutoWeather, startHandleWeather and startAutoWeather. Bluetooth results, server results
 * and the Bluetooth-off event write back into the shared state fields, setting stamps to -1 on
 * failure so the next tick retries, and clearing the sending state that otherwise blocks a new
 * sync.
 */
package cn.selnorex.presenter.logic

import android.content.Context
import android.text.TextUtils
import cn.selnorex.bluetooth.mode.WeatherBT
import cn.selnorex.presenter.PPublicVar
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.implement.PMessagePush
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVServerCallback.RequestType
import cn.selnorex.presenter.mode.LocationInfo
import cn.selnorex.presenter.mode.RecentWeatherInfo
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.mode.Weather
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.DeviceUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.device.GetWeatherNet
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NetBackgroundTask private constructor() {
    private val pvBluetoothCall = PBluetooth
    private val pvspCall = PSP
    private val pvServerCall = PServer
    private var context: Context? = null
    /**
     * Millisecond time of the last weather request. Both 0, set by init and setIsAllowConnect, and
     * -1, set after a failure, make checkFlag report the check as due, so weather is requested on
     * the following tick.
     */
    private var weatherSyncLastTime: Long = 0
    private var weatherFailedNum = 0
    /**
     * Same scheme for the Bluetooth data sync: a real time after a send, 0 after a reset, -1 after
     * a failed sync result.
     */
    private var dataSyncLastTime: Long = 0
    /**
     * Holds one of TYPE_INIT, TYPE_SENDING or TYPE_RESULT_FAILED, not a count; while it is
     * TYPE_SENDING, onTimer starts no new sync.
     */
    private var failedSyncDeviceCount: Int = 0
    private var failedWeatherDeviceCount: Int = 0
    /**
     * Location of the last location-based weather request; reStartAutoWeather compares fresh fixes
     * against it, and null means no such request was made yet.
     */
    private var locationInfo: LocationInfo? = null
    private var countNum = 0
    private var startSendLocationMsg = 0
    private var isAllowConnect = false
    /**
     * Sync period in milliseconds, 0 until setSyncInterval or onStart sets it; with 0 every tick
     * is due, since checkFlag compares elapsed seconds against 0.
     */
    private var syncInterval: Long = 0
    private var disposable: Disposable? = null
    private var weather: Weather? = null
    private var weatherBTList: MutableList<WeatherBT>? = null

    /**
     * Routes every Bluetooth result into resetValueFromBluetooth; only weather and sync command
     * types change state there.
     */
    private val pvBluetoothCallback: PVBluetoothCallback = object : PVBluetoothCallback {
        override fun onSuccess(objects: Array<Any>, len: Int, dataType: Int, mac: String, bluetoothCommandType: BluetoothCommandType) {
            resetValueFromBluetooth(true, bluetoothCommandType)
        }

        override fun onFail(mac: String, bluetoothCommandType: BluetoothCommandType) {
            resetValueFromBluetooth(false, bluetoothCommandType)
        }
    }
    /**
     * Only weather requests are acted on, and only through the response-code failure overload and
     * the BaseResponse success overload; the other overloads are empty.
     */
    private val pvServerCallback: PVServerCallback = object : PVServerCallback {
        override fun onFail(requestType: RequestType, message: String) {}
        override fun onSuccess(requestType: RequestType) {}
        override fun onSuccess(obj: Any, requestType: RequestType) {}
        override fun onFail(requestType: RequestType, responseCode: Int, message: String) {
            if (requestType === RequestType.GET_WEATHER_BY_PLACE_ID || requestType === RequestType.GET_WEATHER_BY_LOCATION) {
                weatherFailedNum = 0
                // A stamp of -1 makes the next tick treat weather as due again, provided the
                // network is up.
                weatherSyncLastTime = TYPE_RESULT_FAILED.toLong()
            }
        }
        override fun onSuccess(baseResponse: BaseResponse, requestType: RequestType) {
            if (requestType === RequestType.GET_WEATHER_BY_PLACE_ID || requestType === RequestType.GET_WEATHER_BY_LOCATION) {
                weatherFailedNum = 0
                // A fresh Weather replaces the previous one; it is filled and sent only when the
                // response is a GetWeatherNet.
                weather = Weather()
                if (baseResponse is GetWeatherNet) {

                    weather?.setForecastList(baseResponse.forecast)

                    weather?.condition = baseResponse.condition
                    weather?.location = baseResponse.location
                    weather?.city = baseResponse.location.city
                    // save recent weather info
                    val recentWeatherInfo = RecentWeatherInfo(weather?.city, weather!!.condition.temp, System.currentTimeMillis(), weather!!.condition.text)
                    pvspCall.setSPValue("recent_weather_info", Gson().toJson(recentWeatherInfo))
                    // The converted list is kept in weatherBTList because sendWeather2Device reads
                    // it; WNB11-A passes 5 as the last argument, other device types 4.
                    weatherBTList = ModeConvertUtil.weatherInfoDetailToWeatherBTList(weather, pvspCall.getTemperatureUnit(), if ("WNB11-A" == pvspCall.getDeviceType()) 5 else 4)
                    sendWeather2Device()
                    LogUtil.i(TAG, "weather: $weather")

                    // with auto weather on, store the reported city when it differs from the saved one
                    if (pvspCall.getIsAutoWeather() && !TextUtils.isEmpty(weather?.city)
                        && (TextUtils.isEmpty(pvspCall.getWeatherCity()) || pvspCall.getWeatherCity() != weather?.city)) {
                        pvspCall.setWeatherCity(weather?.city)
                    }
                }
            }
        }
    }

    /**
     * For SEND_WEATHER, success sets the weather state to TYPE_INIT and failure to
     * TYPE_RESULT_FAILED. For SYNC_SUCCESS, success clears the sending state, and failure also
     * sets dataSyncLastTime to -1 so the next tick retries the sync. Other command types,
     * including results of setUserInfo, leave state unchanged.
     */
    private fun resetValueFromBluetooth(isSuccess: Boolean, bluetoothCommandType: BluetoothCommandType) {
        when (bluetoothCommandType) {
            BluetoothCommandType.SEND_WEATHER -> {
                LogUtil.i(TAG, "weather bluetooth result is:$isSuccess")
                if (isSuccess) {
                    this.failedWeatherDeviceCount = TYPE_INIT
                } else {
                    this.failedWeatherDeviceCount = TYPE_RESULT_FAILED
                }
            }
            BluetoothCommandType.SYNC_SUCCESS -> {
                LogUtil.i(TAG, "sync data bluetooth result is:$isSuccess")
                if (!isSuccess) {
                    this.failedSyncDeviceCount = TYPE_RESULT_FAILED
                    this.dataSyncLastTime = TYPE_RESULT_FAILED.toLong()
                } else {
                    this.failedSyncDeviceCount = TYPE_INIT
                }
            }
            else -> {
            }
        }
    }

    /**
     * Stores the context used by the network, Bluetooth and location checks. Zeroes both stamps so
     * the first tick syncs and checks weather at once, and registers this object on the EventBus
     * for onCallBackHandle.
     */
    fun init(context: Context) {
        LogUtil.i(TAG, "init...")
        this.context = context
        weather = null
        weatherBTList?.clear()
        weatherSyncLastTime = VALUE_ZERO.toLong()
        dataSyncLastTime = VALUE_ZERO.toLong()
        failedSyncDeviceCount = TYPE_INIT
        failedWeatherDeviceCount = TYPE_INIT

        CommonUtil.setEventBus(true, this)
    }

    /**
     * Any earlier timer is disposed first, so calling onStart twice still leaves one timer. With
     * auto sync off the interval is forced to one hour; otherwise the value from setSyncInterval
     * is kept. The interval has an initial delay of 0, so the first tick runs immediately.
     */
    fun onStart() {
        LogUtil.i(TAG, "onStart...")
        countNum = 0
        weatherFailedNum = 0
        startSendLocationMsg = 0
        syncInterval = if (!pvspCall.getAutoSyncSwitch()) ONE_HOUR else syncInterval
        // 每分钟检查一次：后台连接、整点同步、天气
        disposable = CommonUtil.dispose(disposable)
        disposable = Observable.interval(0, ONE_MINUTE, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onTimer() }
    }

    /**
     * Order per tick: reconnect attempt, then data sync, then weather. A sync runs when none is in
     * flight and checkFlag returns a new time. startHandleWeather runs only if reStartAutoWeather
     * did not already request weather this tick, an hour has passed, and the network is up.
     */
    private fun onTimer() {
        countNum++
        if (isAllowConnect) checkBluetoothConnect()
        if (failedSyncDeviceCount != TYPE_SENDING && checkFlag(dataSyncLastTime, syncInterval) != dataSyncLastTime) {
            sendSync2Device()
        }
        val isAutoWeather = pvspCall.getIsAutoWeather()
        if (isAutoWeather) context?.let { WeatherLocation.getInstance().onStart(it) }
        if (!reStartAutoWeather(isAutoWeather) && checkFlag(weatherSyncLastTime, ONE_HOUR) != weatherSyncLastTime
            && CommonUtil.checkNetWork(context)) {
            startHandleWeather()
        }
    }

    /**
     * Returns early for L11, L28T, L28U and L38U without touching state. When connected, the state
     * becomes TYPE_SENDING until the Bluetooth callback reports; when not, it is marked failed and
     * nothing is queued. WNB11-A also receives the weather through an EventBus UI message,
     * connected or not.
     */
    private fun sendWeather2Device() {
        LogUtil.i(TAG, "sendWeather2Device...")

        when (pvspCall.getDeviceType()) {
            "L11", "L28T", "L28U", "L38U" -> return
        }

        if (pvBluetoothCall.isConnect()) {
            this.failedWeatherDeviceCount = TYPE_SENDING
            if ("L38I_OEM1_Portronics" == pvspCall.getDeviceType()) {
                pvBluetoothCall.send38IWeather(pvBluetoothCallback, weather)
            } else {
                pvBluetoothCall.sendWeather(pvBluetoothCallback, weather?.city, pvspCall.getTemperatureUnit(), weatherBTList)
            }
        } else {
            this.failedWeatherDeviceCount = TYPE_RESULT_FAILED
        }

        if ("WNB11-A" == pvspCall.getDeviceType()) {
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_UPDATE_NB_WEATHER", weather?.city, weatherBTList))
        }
    }

    private fun sendSync2Device() {
        LogUtil.i(TAG, "sendSync2Device...")
        if (pvBluetoothCall.isConnect()) {
            this.failedSyncDeviceCount = TYPE_SENDING
            // The one-second back-dating absorbs the rounding to seconds. If the next tick lands
            // 3,599,500 ms after this send, elapsed is 3,600,500 ms, or 3600 s, which meets a
            // one-hour interval. Without the offset it would be 3599 s and the sync would wait one
            // more tick.
            dataSyncLastTime = System.currentTimeMillis() - 1000
            if (!pvspCall.isSyncUserInfoToWatch()) {
                BindDevice.setUserInfo(pvBluetoothCallback)
            }
            // A new sync request is queued only if none is already pending in the Bluetooth layer;
            // the sync flags depend on the device type.
            if (!pvBluetoothCall.checkContainSyncCommand()) {
                if ("L38I_OEM1_Portronics" == pvspCall.getDeviceType()) {
                    pvBluetoothCall.syncBluetoothData(pvBluetoothCallback, PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE or PVBluetoothCall.SYNC_TYPE_GET_UNIT or PVBluetoothCall.SYNC_TYPE_GET_DEVICE_DISPLAY)
                } else if ("WNB11-A" == pvspCall.getDeviceType()) {
                    pvBluetoothCall.syncBluetoothData(pvBluetoothCallback, PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE or PVBluetoothCall.SYNC_TYPE_GET_UNIT or PVBluetoothCall.SYNC_TYPE_GET_REAL_TIME_SPORT or PVBluetoothCall.SYNC_TYPE_GET_GPS)
                }else {
                    pvBluetoothCall.syncBluetoothData(pvBluetoothCallback, PVBluetoothCall.SYNC_TYPE_GET_HEART_RATE or PVBluetoothCall.SYNC_TYPE_GET_UNIT)
                }
            }
            // The calendar view push is skipped for the listed device types.
            when (pvspCall.getDeviceType()) {
                "WNB11-A", "L38I_3Plus", "L11", "L28T", "L28U", "L38U", "L38I_OEM1_Portronics" -> {
                }
                else -> PMessagePush.INSTANCE.sendCalendarView(context)
            }
            EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_SYNC_ING"))

        } else {
            // dataSyncLastTime is left unchanged here, so the sync stays due and is tried again on
            // the next tick.
            this.failedSyncDeviceCount = TYPE_RESULT_FAILED
            LogUtil.w(TAG, "整点同步 : 失败(蓝牙未连接)")
        }
    }

    /**
     * Returns true only right after calling startAutoWeather, which lets onTimer skip its own
     * weather request this tick. Without network it returns false at once.
     */
    private fun reStartAutoWeather(isAutoWeather: Boolean): Boolean {
        if (!CommonUtil.checkNetWork(context)) return false

        var hasRestarted = false
        val locationInfo = PPublicVar.getLocationInfo()

        // Locations are compared only by their truncated whole degrees, and both latitude and
        // longitude must change for a restart. Any location other than (0, 0) counts as a usable
        // fix here.
        if (isAutoWeather && (locationInfo.latitude != 0.0 || locationInfo.longitude != 0.0)
            && (this.locationInfo == null || locationInfo.latitude.toInt() != this.locationInfo?.latitude?.toInt())
            && (this.locationInfo == null || locationInfo.longitude.toInt() != this.locationInfo?.longitude?.toInt())
        ) {
            // For example, a stored 31.9, 120.2 and a new 31.1, 121.0 do not reach this point:
            // latitude truncates to 31 both times, even though longitude went from 120 to 121.
            LogUtil.w(TAG, "WeatherLocation---latitude and longitude has been updated")
            startAutoWeather()
            hasRestarted = true
        }

        return hasRestarted
    }

    /**
     * With auto weather on and a saved city id, weather is requested by that id and the stamp is
     * set. Otherwise startAutoWeather decides: it uses the location when auto weather is on and
     * the saved city id when it is off.
     */
    private fun startHandleWeather() {
        LogUtil.i(TAG, "startHandleWeather...")
        val weatherCityId = if (pvspCall.getIsAutoWeather()) pvspCall.getWeatherCityId() else null

        if (!TextUtils.isEmpty(weatherCityId)) {
            LogUtil.e(TAG, "get weather from weatherCityId")
            weatherSyncLastTime = System.currentTimeMillis() - 1000
            pvServerCall.getWeatherByPlaceId(PPublicVar.getWeatherListKey(), weatherCityId, false, pvServerCallback)
        } else {
            LogUtil.e(TAG, "weather city is empty")
            startAutoWeather()
        }
    }

    /**
     * Storing the fetched location in the locationInfo field is what reStartAutoWeather later
     * compares against.
     */
    private fun startAutoWeather() {
        LogUtil.i(TAG, "startAutoWeather...")
        if (pvspCall.getIsAutoWeather()) {
            locationInfo = PPublicVar.getLocationInfo()
            // Without a fix, no request is made. The failure is counted and the stamp set
            // to -1 so the attempt is due again.
            if (locationInfo!!.latitude < VALUE_ZERO || locationInfo!!.latitude > VALUE_ZERO
                || locationInfo!!.longitude < VALUE_ZERO || locationInfo!!.longitude > VALUE_ZERO) {
                weatherSyncLastTime = System.currentTimeMillis() - 1000
                startSendLocationMsg = TYPE_INIT
                if("L38I_OEM1_Portronics" == pvspCall.getDeviceType()){
                    // L38I_OEM1_Portronics passes 201 in place of the value from
                    // CommonUtil.returnLanguage.
                    pvServerCall.getWeatherByLocation(locationInfo!!.latitude, locationInfo!!.longitude, 201, pvServerCallback)
                }else {
                    pvServerCall.getWeatherByLocation(locationInfo!!.latitude, locationInfo!!.longitude, CommonUtil.returnLanguage(), pvServerCallback)
                }
            } else {
                // no valid location yet
                weatherFailedNum++
                weatherSyncLastTime = TYPE_RESULT_FAILED.toLong()
            }
        } else {
            // With auto weather off, the request uses the saved city id.
            pvServerCall.getWeatherByPlaceId(PPublicVar.getWeatherListKey(), pvspCall.getWeatherCityId(), false, pvServerCallback)
        }
        LogUtil.i(TAG, "locationInfo: ${locationInfo?.toString()},weatherFailedNum: $weatherFailedNum" +
                ",weatherSyncLastTime: $weatherSyncLastTime")
    }

    /**
     * Returns the current time when the interval has passed and lastSyncTime otherwise, so callers
     * read "result != lastSyncTime" as due. Both sides are cut to whole seconds: with a one-hour
     * interval, 3,599,999 ms elapsed gives 3599 s, not due, while 3,600,000 ms gives 3600 s, due.
     * A stamp of 0 or -1 always yields due.
     */
    private fun checkFlag(lastSyncTime: Long, timeInterval: Long): Long {
        return if ((System.currentTimeMillis() - lastSyncTime) / 1000 >= timeInterval / 1000) {
            System.currentTimeMillis()
        } else {
            lastSyncTime
        }
    }

    /**
     * Starts a scan-based reconnect only when a watch id is saved, the device is disconnected, and
     * Bluetooth, location permission and GPS are all available. onTimer calls this only while
     * isAllowConnect is true.
     */
    private fun checkBluetoothConnect() {
        if (!TextUtils.isEmpty(pvspCall.getWatchID()) && !pvBluetoothCall.isConnect()
            && DeviceUtil.checkBluetoothStatus(context) && DeviceUtil.checkLocationPermission(context)
            && DeviceUtil.checkGPSStatus(context)
        ) {
            LogUtil.i(TAG, "background connect：scanning connect")
            pvBluetoothCall.connectByScan()
        } else {
            LogUtil.w(TAG, "background connect：do not need to scan")
        }
    }

    /**
     * Stops the timer, resets state through setIsAllowConnect(false), then unregisters from the
     * EventBus; only init registers it again.
     */
    fun onDestroy() {
        disposable = CommonUtil.dispose(disposable)
        this.setIsAllowConnect(false)
        CommonUtil.setEventBus(false, this)
    }

    /**
     * Resets only on an actual change, and calling with the current value does nothing. Zeroing
     * both stamps and the counters makes the next tick sync and fetch weather right away.
     */
    fun setIsAllowConnect(isAllowConnect: Boolean) {
        if (isAllowConnect != this.isAllowConnect) {
            weatherSyncLastTime = VALUE_ZERO.toLong()
            dataSyncLastTime = VALUE_ZERO.toLong()
            failedSyncDeviceCount = TYPE_INIT
            failedWeatherDeviceCount = TYPE_INIT
            countNum = 0
            weatherFailedNum = 0
            startSendLocationMsg = 0
            this.isAllowConnect = isAllowConnect
        }
    }

    /**
     * Takes effect on the next tick, but onStart replaces it with one hour when auto sync is off.
     */
    fun setSyncInterval(syncInterval: Long) {
        this.syncInterval = syncInterval
    }

    /**
     * Only MSG_TYPE_BLUETOOTH_OFF is handled. A state above TYPE_INIT, which can only be
     * TYPE_SENDING, becomes TYPE_RESULT_FAILED. A send cut off by Bluetooth switching off then no
     * longer blocks onTimer from starting the next sync.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallBackHandle(uiModuleCallBackInfo: UIModuleCallBackInfo?) {
        if (uiModuleCallBackInfo == null || TextUtils.isEmpty(uiModuleCallBackInfo.msgType)) return

        when (uiModuleCallBackInfo.msgType) {
            "MSG_TYPE_BLUETOOTH_OFF" -> {
                LogUtil.i(TAG, "bluetooth is off")
                if (failedWeatherDeviceCount > TYPE_INIT) {
                    this.failedWeatherDeviceCount = TYPE_RESULT_FAILED
                }
                if (failedSyncDeviceCount > TYPE_INIT) {
                    this.failedSyncDeviceCount = TYPE_RESULT_FAILED
                }
            }
            else -> {
            }
        }
    }

    companion object {

        val TAG = "NetBackgroundTask"
        val ONE_HOUR = 3600000L
        val ONE_MINUTE = 60000L

        var autoSyncSwitch = false

        val VALUE_ZERO = 0

        /**
         * The three states stored in failedSyncDeviceCount and failedWeatherDeviceCount;
         * TYPE_RESULT_FAILED, -1, is also written into the time stamps to force a retry.
         */
        val TYPE_INIT = 0
        val TYPE_SENDING = 1
        val TYPE_RESULT_FAILED = -1
        /**
         * Single shared instance, created on first access under a lock; with the constructor
         * private, this is the only way to obtain one.
         */
        val instance: NetBackgroundTask by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
            NetBackgroundTask()
        }
    }
}
