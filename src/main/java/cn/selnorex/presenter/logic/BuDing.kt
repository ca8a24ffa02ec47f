/*
 * Rewrites a local-time timestamp string as the same instant in GMT+8 text for the server.
 */
package cn.selnorex.presenter.logic

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * 补丁：服务器的时间都是 GMT+8
 */
object BuDing {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    /** 本地时区的 "yyyy-MM-dd HH:mm:ss" 转成 GMT+8 的同格式字符串 */
    fun toGmt8DateString(localTime: String?): String? {
        // Null and empty strings come back unchanged.
        if (localTime.isNullOrEmpty()) return localTime
        // Parsing uses the device's default time zone. On a device set to UTC, 10:00:00 comes out
        // as 18:00:00.
        val date = SimpleDateFormat(PATTERN, Locale.ENGLISH).parse(localTime) ?: return localTime
        return SimpleDateFormat(PATTERN, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("GMT+8") }.format(date)
    }
}
