/*
 * Formats exercise records. A start time in Unix seconds is shown in the default locale, following
 * the device's 12- or 24-hour setting, and a duration in seconds is shown as hours, minutes and
 * seconds.
 */
package cn.selnorex.common.utils

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

object DateUtil {
    /** NB 运动记录的时间 (秒级时间戳), 跟随系统 12/24 小时制 */
    fun getNBExerciseStartTime(context: Context, timeStampSec: Number): String {
        val pattern = if (DateFormat.is24HourFormat(context)) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd hh:mm a"
        // Seconds are scaled to milliseconds; toLong drops any fractional second first.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(timeStampSec.toLong() * 1000)
    }

    /** 运动时长 (秒) -> "HH:mm:ss" */
    fun getNBExerciseSportTime(context: Context, seconds: Number): String {
        val s = seconds.toLong()
        // Hours do not wrap at 24: 90061 s gives 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
    }
}
