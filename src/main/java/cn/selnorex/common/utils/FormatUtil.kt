/*
 * String helpers for input checks and date labels. It checks an email against a regex and pads
 * numbers to two digits. It also gives locale month abbreviations and a date or date-range title
 * for activity details. The last two read the locale from the context's configuration.
 */
package cn.selnorex.common.utils

import android.content.Context
import cn.selnorex.common.PublicConstant
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

object FormatUtil {
    private val EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    fun checkEmailFormat(email: String?): Boolean = email != null && EMAIL.matcher(email).matches()

    /** 补零: 5 -> "05" */
    fun addZero(value: Int): String = if (value in 0..9) "0$value" else value.toString()

    /** 月份简称 (Jan..Dec), 按当前语言 */
    fun getMonthShortArray(context: Context): List<String> =
        DateFormatSymbols(context.resources.configuration.locale).shortMonths.filter { it.isNotEmpty() }

    /** 活动详情的日期标题: 日 "dd MMM yyyy", 周/月 "dd MMM - dd MMM yyyy" (参数为毫秒) */
    fun getDayFormatInActivityNew(context: Context, startMs: Long, endMs: Long, dateType: Int): String {
        // The configuration locale can be null, in which case the JVM default is used.
        val locale = context.resources.configuration.locale ?: Locale.getDefault()
        val full = SimpleDateFormat("dd MMM yyyy", locale)
        // A day view, or an end at or below zero, shows only the start date. Otherwise the start
        // is shown without a year, so a range crossing New Year shows only the end's year.
        if (dateType == PublicConstant.DATE_TYPE_DAY || endMs <= 0) return full.format(startMs)
        return SimpleDateFormat("dd MMM", locale).format(startMs) + " - " + full.format(endMs)
    }
}
