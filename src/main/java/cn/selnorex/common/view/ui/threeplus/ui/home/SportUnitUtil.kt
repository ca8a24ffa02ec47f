/*
 * Rounds a float to one decimal, half up, going through its decimal text so that 2.35f becomes
 * 2.4.
 */
package cn.selnorex.common.view.ui.threeplus.ui.home

import java.math.BigDecimal
import java.math.RoundingMode

object SportUnitUtil {
    /** 保留一位小数 (四舍五入), 如 7.46 -> 7.5 */
    fun changeOnedata2Onedata(value: Float): Number =
        BigDecimal(value.toString()).setScale(1, RoundingMode.HALF_UP).toFloat()
}
