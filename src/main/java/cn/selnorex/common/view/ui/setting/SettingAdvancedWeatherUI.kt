/*
 * Settings screen where the user picks weather for either a manually chosen city or the phone's
 * GPS position, fetches a forecast for that choice and sends it to the watch. initData restores
 * the saved choice, city, place id and coordinates, then calls getWeather. getWeather starts a
 * server request, and onServerSuccess writes the result into the shared weather object, sometimes
 * after first resolving the city to a place id. goSave stores the choice and city, converts the
 * forecast and sends it over Bluetooth or the NB path. The temperature unit is stored only in the
 * success handlers, and the EventBus subscription lasts from initData until onPause.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.easyiotservice.utils.NBIotUtils
import cn.selnorex.presenter.PPublicConstant
import cn.selnorex.presenter.PPublicVar
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.mode.LocationInfo
import cn.selnorex.presenter.mode.Weather
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.device.GetCityListNet
import cn.selnorex.server.mode.device.GetWeatherNet

import com.xlyne.IVE.R

import java.util.Arrays

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every step reads and writes the single weather field, so its isAuto, city, temperatureUnit and
 * forecastList must stay consistent between the request, display and send paths.
 */
class SettingAdvancedWeatherUI(context: Context) : BaseUI(context) {
    companion object {
        private var TAG = "SettingAdvancedWeatherUI"
    }

    private var tb_weather_select_switch: ToggleButton? = null
    private var tv_weather_country: TextView? = null
    private var tv_weather_country_auto: TextView? = null

    private var tb_weather_auto_switch: ToggleButton? = null
    private var tb_weather_temper_switch: ToggleButton? = null
    private var ll_show_city_name: LinearLayout? = null
    private var ll_show_city_name_auto: LinearLayout? = null
    private var v_show_city_name_line: View? = null
    private var v_show_city_name_line_auto: View? = null

    private var isFirstLocation = false
    /**
     * Server place id for the manual city. When it is null or empty, getWeather resolves cityName
     * through getCityList first. It is set to "" after a GPS result, so the next manual fetch
     * looks the city up again.
     */
    private var weatherPlaceId: String? = null
    /**
     * Created only when null in initData, so the same object and its forecast survive a return to
     * this screen.
     */
    private var weather: Weather? = null
    /**
     * Manual city text. getWeather sends only the part before the first comma, so "Paris,France"
     * is looked up as "Paris".
     */
    private  var cityName = ""
    private var locationInfo: LocationInfo? = null
    /**
     * Both start at 0.0. They are updated from PPublicVar in initData and from obtainGPSLocation,
     * and startRequestWeatherPos sends whatever values they hold.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    override fun init() {
        setMiddle(View.inflate(context, R.layout.ui_setting_advanced_setting_weather, null) as ViewGroup)
        tb_weather_select_switch = middle?.findViewById(R.id.tb_weather_select_switch)
        tv_weather_country = middle?.findViewById(R.id.tv_weather_country)
        tv_weather_country_auto = middle?.findViewById(R.id.tv_weather_country_auto)
        tb_weather_auto_switch = middle?.findViewById(R.id.tb_weather_auto_switch)
        tb_weather_temper_switch = middle?.findViewById(R.id.tb_weather_temper_switch)

        ll_show_city_name = middle?.findViewById(R.id.ll_show_city_name)
        ll_show_city_name_auto = middle?.findViewById(R.id.ll_show_city_name_auto)

        v_show_city_name_line = middle?.findViewById(R.id.v_show_city_name_line)
        v_show_city_name_line_auto = middle?.findViewById(R.id.v_show_city_name_line_auto)

        // Exactly one of the temperature toggle and the plain temperature text is visible, chosen
        // by CustomConfig.isShowTemperatureToggle.
        tb_weather_temper_switch?.visibility = if (CustomConfig.isShowTemperatureToggle()) View.VISIBLE else View.GONE
        val temperText = middle?.findViewById<View>(R.id.tv_weather_temper) as TextView
        temperText.visibility = if (CustomConfig.isShowTemperatureToggle()) View.GONE else View.VISIBLE


        DiffUIFromCustomTypeUtil.updateTitleTextColor(context,
            middle?.findViewById<View>(R.id.tv_manual_select_desc) as TextView,
            middle?.findViewById<View>(R.id.tv_automatic_select_desc) as TextView,
            middle?.findViewById<View>(R.id.tv_temperature_desc) as TextView,
            tv_weather_country,
            tv_weather_country_auto,
            temperText)
        DiffUIFromCustomTypeUtil.updateTemperature(middle?.findViewById<View>(R.id.tv_temperature_desc) as TextView)
        DiffUIFromCustomTypeUtil.updateToggleStyle(tb_weather_auto_switch, tb_weather_select_switch)

        // The automatic city row is not registered, so only the manual city row opens the search
        // screen.
        setOnClickListener(tb_weather_select_switch, tb_weather_auto_switch, tb_weather_temper_switch, ll_show_city_name)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // When the search screen returns here, initData sees it as lastUI and forces manual
            // mode, taking the picked city and place id from the bundle.
            R.id.ll_show_city_name -> UIManager.changeUI(SettingAdvancedWeatherSearchCityUI::class.java, false)

            R.id.tb_weather_temper_switch -> {
                weather?.let {
                    val temperature = tb_weather_temper_switch!!.isChecked
                    // A checked temperature switch stores temperatureUnit as false. The unit is
                    // persisted only when a send succeeds (Bluetooth, or message 32 from NB), not
                    // on toggle.
                    it.temperatureUnit = !temperature
                }
            }
            else -> {
                // Both switches reduce to a single "manual chosen" flag. Turning the auto switch
                // on gives false, which means automatic mode.
                val isShowCityName: Boolean
                if (v.id == R.id.tb_weather_select_switch) {
                    isShowCityName = tb_weather_select_switch!!.isChecked
                } else {
                    isShowCityName = !tb_weather_auto_switch!!.isChecked

                }
                // goneOrShowCityName sets both switches, which keeps them mutually exclusive, and
                // getWeather then refetches for the new mode.
                goneOrShowCityName(isShowCityName)
                getWeather()

            }
        }
    }

    /**
     * A true flag selects manual mode. It checks the manual switch, shows the manual city row and
     * its line, and hides the automatic ones.
     */
    private fun goneOrShowCityName(isAuto: Boolean) {
        tb_weather_select_switch?.isChecked = isAuto
        tb_weather_auto_switch?.isChecked = !isAuto
        ll_show_city_name?.visibility = if (isAuto) View.VISIBLE else View.GONE //隐藏查看城市
        v_show_city_name_line?.visibility = if (isAuto) View.VISIBLE else View.GONE //隐藏查看城市的横线
        v_show_city_name_line_auto?.visibility = if (isAuto) View.GONE else View.VISIBLE //显示自动获取的横线
        ll_show_city_name_auto?.visibility = if (isAuto) View.GONE else View.VISIBLE //显示自动获取的城市图标

        // weather.isAuto is the inverse of the flag, and getWeather and goSave branch on it.
        weather?.isAuto = !isAuto
    }

    private fun getWeather() {
        val showNetResult = ToolUtil.showNetResult(context)
        // Nothing is requested when ToolUtil.showNetResult returns false.
        if (!showNetResult) {
            return
        }
        if (weather!!.isAuto!!) {
            startRequestWeatherPos() // 自动获取的，就是重新请求服务器，然后修改天气
        } else {
            DialogUtil.showLoadingDialog(context, true)
            // This first step of the manual path continues in onServerSuccess, which takes the
            // first returned place and then requests its weather.
            if (TextUtils.isEmpty(weatherPlaceId)) { // 如果是手动调用的，且第一次请求，则请求服务器获取city_id
                pvServerCall.getCityList(PublicConstant.WEATHER_LIST_KEY, cityName.split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()[0], false, pvServerCallback)
            } else {  //获取到city_id，则去请求服务器获取天气
                pvServerCall.getWeatherByPlaceId(PublicConstant.WEATHER_LIST_KEY, weatherPlaceId, false, pvServerCallback)
            }
        }
    }


    override fun initData() {
        setEventBus(true)
        isFirstLocation = false
        if (null == weather) {
            weather = Weather()
        }
        // A stored city is preferred. Otherwise the default city string from
        // DiffUIFromCustomTypeUtil is used.
        weather?.city = if (!TextUtils.isEmpty(pvSpCall.weatherCity)) pvSpCall.weatherCity else context.getString(DiffUIFromCustomTypeUtil.getCityName())
        cityName = bundle?.getString(PublicConstant.BUNDLE_WEATHER_CITY) ?: ""
        // A city from the bundle (from the search screen) overrides the stored or default city for
        // the manual label and lookup.
        cityName = if (TextUtils.isEmpty(cityName)) weather?.city!! else cityName
        weatherPlaceId = bundle?.getString(PublicConstant.BUNDLE_WEATHER_PLACE_ID)
        // Likewise, a bundle place id wins over the saved one.
        weatherPlaceId = if (TextUtils.isEmpty(weatherPlaceId)) pvSpCall.weatherCityId else weatherPlaceId
        weather?.isAuto = if (UIManager.lastUI == SettingAdvancedWeatherSearchCityUI::class.java.simpleName) false else pvSpCall.getIsAutoWeather()
        weather?.temperatureUnit = pvSpCall.temperatureUnit

        tv_weather_country?.text = cityName
        tv_weather_country_auto?.text = weather?.city
        // The switch is checked when temperatureUnit is false, matching the inversion in onClick.
        tb_weather_temper_switch?.isChecked = !weather?.temperatureUnit!!
        // Negated because goneOrShowCityName's flag means manual mode.
        goneOrShowCityName(!weather?.isAuto!!)

        locationInfo = PPublicVar.locationInfo
        // Coordinates are copied only when neither is the reset value. Otherwise the previous values stay,
        // starting at 0.0. A null locationInfo or null coordinate throws here.
        if (locationInfo?.latitude!! != PPublicConstant.RESET_LOCATION_LAT_LNG && locationInfo?.longitude!! != PPublicConstant.RESET_LOCATION_LAT_LNG) {
            latitude = locationInfo!!.latitude!!
            longitude = locationInfo!!.longitude!!
        }
        // A fresh forecast is requested on every initData, so goSave has data only after that
        // response arrives.
        getWeather()
    }

    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_WEATHER
    }

    override fun onPause() {
        super.onPause()
        // After this, messages 32, 33 and 70 and location events no longer reach this screen.
        setEventBus(false)
    }

    override fun goBack() {
        UIManager.changeUI(SettingAdvancedSettingUI::class.java, false)
    }

    override fun goSave() {
        // Devices other than NB11 must have a Bluetooth connection before anything else. NB11 may
        // continue over the network instead.
        if (!DiffNotUIFromDeviceTypeUtil.isNB11()) { //NB11支持连接蓝牙或者连接网络，所以单独处理
            if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                return
            }
        }
        // A forecast must already have been filled in by onServerSuccess; otherwise a failure
        // toast is shown and nothing is sent.
        if (weather?.forecastList == null || weather?.forecastList?.size == 0) {
            ViewUtil.showToastFailed(context, false)
            return
        }
        if (!DiffNotUIFromDeviceTypeUtil.isNB11()) {
            DialogUtil.showLoadingDialog(context, true)
        } else {
            if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall, false)) { //判断是否连接了设备
                if (!CommonUtil.checkNetWork(context)) {
                    ViewUtil.showToast(context, R.string.s_ble_net_disconnected)
                    return
                }
                DialogUtil.showLoadingDialog(context, true)
            } else {
                DialogUtil.showLoadingDialog(context, true)
            }

        }
        // The mode, place id and city are saved before sending, so they persist even if the send
        // later fails.
        pvSpCall.setIsAutoWeather(weather!!.isAuto!!)
        pvSpCall.weatherCityId = weatherPlaceId
        LogUtil.i(TAG, "1388-goSave--weather: " + weather.toString())
        if (!TextUtils.isEmpty(weather!!.city)) {
            pvSpCall.weatherCity = weather!!.city
        }
        // The count passed is 5 when the device type is "WNB11-A" and 4 otherwise, together with
        // the current temperature unit.
        val weatherBTList = ModeConvertUtil.weatherInfoDetailToWeatherBTList(weather, weather!!.temperatureUnit!!, if ("WNB11-A" == pvSpCall.deviceType) 5 else 4)

        // This event reaches obtainGPSLocation here too, but it is ignored there because both
        // coordinates equal the reset value.
        EventBus.getDefault().post(LocationInfo(PPublicConstant.RESET_LOCATION_LAT_LNG, PPublicConstant.RESET_LOCATION_LAT_LNG))
        if (DiffNotUIFromDeviceTypeUtil.isNB11()) {
            if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall, false)) {
                //已经连接手表蓝牙
                pvBluetoothCall.sendWeather(pvBluetoothCallback, weather!!.city, weather!!.temperatureUnit!!, weatherBTList)
                // A connected NB11 gets the weather both over Bluetooth and through NBIotUtils,
                // with the final flag false. Without Bluetooth, the flag is true.
                NBIotUtils.sendWeatherToNB(context, weather!!.city, weatherBTList, false)
            } else {
                //手表蓝牙没有连接，则依赖服务器
                NBIotUtils.sendWeatherToNB(context, weather!!.city, weatherBTList, true)
            }
        } else {
            pvBluetoothCall.sendWeather(pvBluetoothCallback, weather!!.city, weather!!.temperatureUnit!!, weatherBTList)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBusMsg(msg: Int?) {
        // 33 shows a failure toast. 32 saves the temperature unit and leaves the screen. 70 shows
        // a notice and closes the loading dialog.
        when (msg) {
            33 -> ViewUtil.showToastFailed(context)

            32 -> {
                pvSpCall.setTemperatureUnit(weather!!.temperatureUnit!!) // 设置天气成功，保存温度单位
                LogUtil.i(TAG, "设置天气成功!")
                ViewUtil.showToastSuccess(context)
                goBack()
            }

            70 -> {
                ViewUtil.showToast(context, R.string.s_nb_command_over)
                DialogUtil.closeDialog()
            }
        }
    }

    /**
     * Only a SEND_WEATHER success saves the temperature unit and returns to the advanced settings
     * screen.
     */
    override fun onBluetoothSuccess(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SEND_WEATHER) {
            pvSpCall.setTemperatureUnit(weather!!.temperatureUnit!!) // 设置天气成功，保存温度单位
            ViewUtil.showToastSuccess(context)
            goBack()
        }
    }

    override fun onBluetoothFail(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType) {
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SEND_WEATHER) {
            ViewUtil.showToastFailed(context)
        }
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        // The loading dialog is closed on every successful server response, including the
        // city-list step before the weather request.
        DialogUtil.closeDialog()
        if (requestType == PVServerCallback.RequestType.GET_CITY_LIST) {
            if (baseResponse is GetCityListNet) {
                val places = baseResponse.placeList
                if (places != null && places.size > 0) {
                    LogUtil.i(TAG, "获取到城市列表的返回结果了: " + Arrays.toString(places.toTypedArray()))
                    // Only the first matching place is used.
                    weatherPlaceId = places[0].place_id
                    if (ToolUtil.showNetResult(context)) {
                        // The result comes back through this same method as
                        // GET_WEATHER_BY_PLACE_ID.
                        pvServerCall.getWeatherByPlaceId(PublicConstant.WEATHER_LIST_KEY, weatherPlaceId, false, pvServerCallback)
                    }
                } else {
                    ViewUtil.showToast(context, R.string.s_not_obtain_weather)
                }
            }
        } else if (requestType == PVServerCallback.RequestType.GET_WEATHER_BY_PLACE_ID || requestType == PVServerCallback.RequestType.GET_WEATHER_BY_LOCATION) {
            if (baseResponse is GetWeatherNet) {
                LogUtil.i(TAG, "获取到城市天气的结果了...requestType: " + requestType)
                val netResult = baseResponse
                // The old forecast is cleared before the new one is set, so the list holds only
                // the latest response.
                weather?.forecastList?.clear()
                weather?.setForecastList(netResult.forecast)
                weather?.condition = netResult.condition
                weather?.location = netResult.location
                weather?.let {
                    val location = netResult.location
                    // For a place-id result with an empty location city, the previous city is
                    // kept. Otherwise the response's city is taken, so a GPS result with no city
                    // leaves city null.
                    it.city = if (requestType == PVServerCallback.RequestType.GET_WEATHER_BY_PLACE_ID && TextUtils.isEmpty(location?.city)) weather!!.city else location?.city
                }
                if (requestType == PVServerCallback.RequestType.GET_WEATHER_BY_LOCATION) {   // 通过GPS定位获取到的天气结果，显示在布局，否则不显示
                    tv_weather_country?.text = weather?.city
                    tv_weather_country_auto?.text = weather?.city
                    // Clearing the place id makes a later switch to manual mode resolve cityName
                    // again instead of reusing an id.
                    weatherPlaceId = ""
                }
                LogUtil.i(TAG, "通过城市返回weather.city = " + weather?.city + ",requestType: " + requestType)
            }
        }
    }

    private fun startRequestWeatherPos() {
        DialogUtil.showLoadingDialog(context, true)
        LogUtil.i(TAG, " 253--向服务器请求天气--weather.latitude: " + latitude + ",weather.longitude: " + longitude)
        // If no location has arrived yet, the request goes out with 0.0, 0.0.
        pvServerCall.getWeatherByLocation(latitude, longitude, CommonUtil.returnLanguage(), pvServerCallback)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun obtainGPSLocation(locationInfo: LocationInfo) {
        // Coordinates are taken only when neither equals the reset value. No request is started
        // here; the next getWeather call uses them.
        if (locationInfo.longitude != PPublicConstant.RESET_LOCATION_LAT_LNG && locationInfo.latitude != PPublicConstant.RESET_LOCATION_LAT_LNG) {
            latitude = locationInfo.latitude
            longitude = locationInfo.longitude
        }
    }
}
