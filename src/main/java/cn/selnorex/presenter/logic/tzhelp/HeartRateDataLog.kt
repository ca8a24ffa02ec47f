/*
 * Appends one timestamped line per call to a text file under the app's files directory, but only
 * after init was given false; until init runs, nothing is written.
 */
package cn.selnorex.presenter.logic.tzhelp

import cn.selnorex.presenter.PresenterAppContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 心率数据时间转换日志（非正式版本写到 files/log/heart_rate.log）
 */
object HeartRateDataLog {
    private var isWrite = false

    fun init(isRelease: Boolean) {
        isWrite = !isRelease
    }

    /**
     * Synchronized so lines from different threads don't interleave in the shared file. A missing
     * app context or any I/O error skips the line without throwing.
     */
    @Synchronized
    fun writeHeartRate(index: String, timeStamp: String, date: String) {
        if (!isWrite) return
        val context = PresenterAppContext.context ?: return
        try {
            val file = File(context.filesDir, "log/heart_rate.log")
            file.parentFile?.mkdirs()
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
            file.appendText("$now $index $timeStamp $date\n")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
