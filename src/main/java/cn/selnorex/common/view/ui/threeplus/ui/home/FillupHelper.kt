/*
 * Turns the date text into a Calendar, reads that day's cached sport rows through PVDBCall, and
 * sums them into a single DaySport of type SPORT_TYPE_DAY.
 */
package cn.selnorex.common.view.ui.threeplus.ui.home

import cn.selnorex.common.PublicConstant
import cn.selnorex.presenter.interfaces.PVDBCall
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** 主界面当天运动数据: 把当天的原始记录汇总成一条日合计 */
object FillupHelper {

    /** 日合计; calories 单位为卡 (显示时 /1000 为千卡), sportTime 为分钟 */
    class DaySport(val type: Int, val step: Int, val distanceKm: Float, private val calories: Int, val sportTime: Int) {
        fun getCalories() = calories
    }

    /** @param currTime "yyyy-MM-dd"; 当天无记录返回 null, 否则第 0 条为日合计 (type == SPORT_TYPE_DAY) */
    fun getCurrDayList(currTime: String, pvDbCall: PVDBCall): List<DaySport>? {
        val cal = Calendar.getInstance()
        // Text that cannot be parsed makes SimpleDateFormat.parse throw a ParseException; the null
        // branch only covers a null result.
        cal.time = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(currTime) ?: return null
        val rows = pvDbCall.getDaySportCacheList(cal)
        if (rows.isNullOrEmpty()) return null
        // The summed distance is divided by 1000 into distanceKm, so a sum of 2500 gives 2.5.
        return listOf(DaySport(PublicConstant.SPORT_TYPE_DAY, rows.sumOf { it.step }, rows.sumOf { it.distance } / 1000f,
                rows.sumOf { it.calories }, rows.sumOf { it.sportTime }))
    }
}
