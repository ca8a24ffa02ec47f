/*
 * Divides two decimal strings with BigDecimal at the given scale and rounding mode.
 */
package cn.selnorex.common.utils

import java.math.BigDecimal
import java.math.RoundingMode

/** 精确的十进制运算 */
object CalcUtils {
    fun divide(a: String, b: String, scale: Int, mode: RoundingMode): BigDecimal =
        BigDecimal(a).divide(BigDecimal(b), scale, mode)
}
