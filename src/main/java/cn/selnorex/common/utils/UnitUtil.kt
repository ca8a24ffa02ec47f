/*
 * Stateless conversions: dp to rounded pixels by screen density, and meters to miles.
 */
package cn.selnorex.common.utils

import android.content.Context

object UnitUtil {
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** 米 -> 英里 */
    fun meterToMile(meter: Number): Float = meter.toFloat() / 1609.344f
}
