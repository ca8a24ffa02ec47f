/*
 * Writes watch sport, heart-rate and sleep records into Google Fit history through one client.
 * setup creates the client only when permission is already granted. Every add method returns
 * without writing while the client is null, which covers no permission, no setup yet and after
 * release.
 */
package cn.selnorex.fitnessstore

import android.app.Activity
import android.content.Context
import cn.selnorex.fitnessstore.mode.HeartRateMode
import cn.selnorex.fitnessstore.mode.SleepMode
import cn.selnorex.fitnessstore.mode.SportMode
import cn.selnorex.fitnessstore.util.FitnessPermissionUtil
import cn.selnorex.stubs.googlefit.FitnessHistory

/**
 * 把运动、心率、睡眠数据写入 Google Fit（setup 之后、release 之前有效）
 */
class FitnessStore(private val context: Context) {
    private var client: FitnessHistory? = null

    fun setup(activity: Activity) {
        client = if (FitnessPermissionUtil.checkPermission(activity)) FitnessHistory.getClient(activity) else null
    }

    fun release() {
        client = null
    }

    fun addSportData(appName: String, list: List<SportMode>) {
        val c = client ?: return
        for (m in list) {
            // Each record spans its sport minutes converted to seconds, with at least one minute:
            // timeStamp 1000 with sportTime 30 ends at 2800, and with sportTime 0 it ends at 1060.
            val end = m.timeStamp + maxOf(m.sportTime, 1) * 60L
            c.insert(appName, FitnessHistory.TYPE_STEP_COUNT_DELTA, m.timeStamp, end, m.step.toFloat())
            c.insert(appName, FitnessHistory.TYPE_DISTANCE_DELTA, m.timeStamp, end, m.distance.toFloat())
            c.insert(appName, FitnessHistory.TYPE_CALORIES_EXPENDED, m.timeStamp, end, m.calories.toFloat())
        }
    }

    fun addHeartRateData(list: List<HeartRateMode>) {
        val c = client ?: return
        // Heart rate is a point sample whose start and end are equal, recorded under this app's
        // own package name instead of appName.
        for (m in list) c.insert(context.packageName, FitnessHistory.TYPE_HEART_RATE_BPM, m.timeStamp, m.timeStamp, m.value.toFloat())
    }

    /** 每个状态持续到下一个状态开始，最后一个到睡眠结束 */
    fun addSleepData(appName: String, list: List<SleepMode>) {
        val c = client ?: return
        for (sleep in list) {
            // Sorting lets each state end where the next one begins: LIGHT at 100, DEEP at 400 and
            // end 700 give 100–400 with value 4 and 400–700 with value 5.
            val items = sleep.items.sortedBy { it.timeStamp }
            items.forEachIndexed { i, item ->
                val end = if (i + 1 < items.size) items[i + 1].timeStamp else sleep.end
                // Empty or negative spans, from equal timestamps or from a state starting after
                // the sleep end, are skipped.
                if (end > item.timeStamp) c.insert(appName, FitnessHistory.TYPE_SLEEP_SEGMENT, item.timeStamp, end, item.state.value.toFloat())
            }
        }
    }
}
