package cn.selnorex.presenter.device

import cn.selnorex.library.timezone.TimeZoneOperator
import java.util.Locale

/**
 * 不同定制版本的默认值
 */
object DiffValueFromCutomType {
    /** 默认国家：手机地区的国家名 */
    fun getDiffCountry(): String = Locale.getDefault().displayCountry.ifEmpty { Locale.US.displayCountry }

    /** 默认家乡时区的城市 id */
    fun diffCityCountryHomeZone(): Int = TimeZoneOperator.getHomeZoneId()
}
