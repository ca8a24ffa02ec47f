/*
 * Searches weather cities by name on the server and lists the place descriptions it returns.
 * Tapping one returns to the weather settings with the description and place_id in a bundle.
 * places holds the latest reply and backs both the list and the tap handler.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.device.GetCityListNet
import com.xlyne.IVE.R

/** 天气城市搜索: 按名字向服务器查城市, 点选后带城市名和 place_id 回到天气设置 */
class SettingAdvancedWeatherSearchCityUI(context: Context) : BaseUI(context) {
    private lateinit var etCity: EditText
    private lateinit var listView: ListView
    /**
     * Replaced on every city-list reply; the adapter is rebuilt from it, so positions match.
     */
    private var places: List<GetCityListNet.Place> = ArrayList()

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_search_city, null) as ViewGroup
        etCity = middle!!.findViewById(R.id.et_search_city)
        listView = middle!!.findViewById(R.id.lv_search_city)
        setOnClickListener(middle?.findViewById(R.id.btn_search_city))
        // The position indexes places directly, which holds because the adapter was made from
        // places in the same order.
        listView.setOnItemClickListener { _, _, position, _ ->
            val result = Bundle()
            result.putString(PublicConstant.BUNDLE_WEATHER_CITY, places[position].description)
            result.putString(PublicConstant.BUNDLE_WEATHER_PLACE_ID, places[position].place_id)
            UIManager.changeUI(SettingAdvancedWeatherUI::class.java, result, false)
        }
    }

    override fun onClick(v: View) {
        val city = etCity.text.toString().trim()
        // An empty query, or showNetResult returning false, stops before the loading dialog
        // appears.
        if (TextUtils.isEmpty(city) || !ToolUtil.showNetResult(context)) return
        DialogUtil.showLoadingDialog(context, true)
        pvServerCall.getCityList(PublicConstant.WEATHER_LIST_KEY, city, false, pvServerCallback)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, response: BaseResponse?) {
        DialogUtil.closeDialog()
        // Other response types only close the loading dialog.
        if (response !is GetCityListNet) return
        // A null list counts as empty: it clears the list view and shows the toast.
        places = response.placeList ?: ArrayList()
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, places.map { it.description })
        if (places.isEmpty()) ViewUtil.showToast(context, R.string.s_not_obtain_weather)
    }

    /**
     * Back returns without a bundle, so no city is passed.
     */
    override fun goBack() = UIManager.changeUI(SettingAdvancedWeatherUI::class.java, false)

    override fun getID(): String = "SETTING_ADVANCED_SETTING_WEATHER_SEARCH_CITY"
}
