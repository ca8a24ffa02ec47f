/*
 * A singleton of LitePal queries over the sport, sleep, heart-rate, workout, reminder, location
 * and height-weight tables. Range helpers turn a Calendar into local midnight, the start of its
 * week or the start of its month. Those dates then become second-based bounds or yyyy-MM-dd
 * strings for the queries. Heart-rate saves merge detail strings through DBUtil and recompute the
 * average. checkAccount keeps the last account id in SharedPreferences, so DBAppContext.init must
 * have run first.
 */
package cn.selnorex.db.implement

import android.content.Context
import android.util.SparseArray
import cn.selnorex.db.DBAppContext
import cn.selnorex.db.mode.HeartRateDB
import cn.selnorex.db.mode.HeightWeightDB
import cn.selnorex.db.mode.RealTimeSportDB
import cn.selnorex.db.mode.ReminderDB
import cn.selnorex.db.mode.ShortcutLocationDB
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.db.util.DBUtil
import org.litepal.LitePal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 数据库操作（LitePal）。时间戳均为秒，日期串为 yyyy-MM-dd。
 * 运动/睡眠/心率/锻炼是当前账号的本地缓存（可从服务器重新下载）：带 accountId 的查询发现换了账号时先清掉旧缓存。
 */
object MDB {

    // ---------- 运动 ----------

    /** 同一时间戳的记录覆盖，其余新增 */
    fun addSportCacheList(list: List<SportCacheDB>?) {
        list?.forEach { it.saveOrUpdate("timeStamp=?", "${it.timeStamp}") }
    }

    fun getTodaySportData(startSec: Long, endSec: Long, accountId: String?): MutableList<SportCacheDB> {
        checkAccount(accountId)
        return sportBetween(startSec, endSec)
    }

    /** 当天的原始记录 */
    fun getDaySportCacheList(cal: Calendar): MutableList<SportCacheDB> {
        val start = dayStart(cal).timeInMillis / 1000
        // Both bounds are inclusive, so the end is the start plus 86399, the day's last second.
        return sportBetween(start, start + 24 * 60 * 60 - 1)
    }

    /** 一周每天一条合计（timeStamp 为当天零点），无数据的天不返回 */
    fun getWeekSportCacheList(cal: Calendar, mondayFirst: Boolean, accountId: String?): MutableList<SportCacheDB> {
        checkAccount(accountId)
        // weekStart gives local midnight on the first day of the week that contains cal.
        return sportPerDay(weekStart(cal, mondayFirst), 7)
    }

    /** 一月每天一条合计 */
    fun getMonthSportCacheList(cal: Calendar, accountId: String?): MutableList<SportCacheDB> {
        checkAccount(accountId)
        // The day count is the real length of cal's month, for example 28 or 29 for February.
        return sportPerDay(monthStart(cal), cal.getActualMaximum(Calendar.DAY_OF_MONTH))
    }

    private fun sportBetween(startSec: Long, endSec: Long): MutableList<SportCacheDB> =
        LitePal.where("timeStamp >= ? and timeStamp <= ?", "$startSec", "$endSec").order("timeStamp").find(SportCacheDB::class.java)

    private fun sportPerDay(start: Calendar, days: Int): MutableList<SportCacheDB> {
        val result = ArrayList<SportCacheDB>()
        // Cloned so stepping day by day does not move the start Calendar itself.
        val c = start.clone() as Calendar
        repeat(days) {
            val from = c.timeInMillis / 1000
            c.add(Calendar.DAY_OF_MONTH, 1)
            // The upper bound is one second before the next midnight, so a row stamped exactly at
            // midnight counts toward the later day.
            val rows = sportBetween(from, c.timeInMillis / 1000 - 1)
            if (rows.isNotEmpty()) result.add(SportCacheDB().apply {
                timeStamp = from
                // The summary row is built in memory only and is never saved; it adds up the four
                // counters of every row that day.
                rows.forEach { step += it.step; distance += it.distance; calories += it.calories; sportTime += it.sportTime }
            })
        }
        return result
    }

    // ---------- 睡眠 ----------

    fun addSleepList(list: List<SleepDB>?) {
        // A row is matched on both date and detail, so two rows with the same date but different
        // detail are both kept.
        list?.forEach { it.saveOrUpdate("date=? and detail=?", "${it.date}", "${it.detail}") }
    }

    fun getSleepList(date: String?): MutableList<SleepDB> =
        LitePal.where("date=?", "$date").order("id").find(SleepDB::class.java)

    /** 一周 7 个下标（0 为周一或周日），每天一个列表（可为空） */
    fun getWeekDetailSleep(cal: Calendar, mondayFirst: Boolean): SparseArray<List<SleepDB>> = sleepPerDay(weekStart(cal, mondayFirst), 7)

    /**
     * Index 0 is the first of the month, with one entry per day of that month.
     */
    fun getMonthDetailSleep(cal: Calendar): SparseArray<List<SleepDB>> =
        sleepPerDay(monthStart(cal), cal.getActualMaximum(Calendar.DAY_OF_MONTH))

    fun getMonthSleepData(cal: Calendar, accountId: String?): MutableList<SleepDB> {
        checkAccount(accountId)
        // The yyyy-MM- prefix followed by a LIKE wildcard matches every date string in cal's
        // month.
        val prefix = SimpleDateFormat("yyyy-MM-", Locale.US).format(cal.time)
        return LitePal.where("date like ?", "$prefix%").order("date").find(SleepDB::class.java)
    }

    /** 一月 31 格，每格为当天睡眠总时长（分钟） */
    fun getMonthSleep(cal: Calendar, accountId: String?): IntArray {
        val days = IntArray(31)
        // Characters 8 and 9 of yyyy-MM-dd are the day of month, so day 05 adds to slot 4, and
        // several rows on one day are summed.
        getMonthSleepData(cal, accountId).forEach { days[it.date.substring(8, 10).toInt() - 1] += it.total }
        return days
    }

    private fun sleepPerDay(start: Calendar, days: Int): SparseArray<List<SleepDB>> {
        val result = SparseArray<List<SleepDB>>(days)
        val c = start.clone() as Calendar
        for (i in 0 until days) {
            // One query per day; a day with no rows still gets an empty list at its index.
            result.put(i, getSleepList(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.time)))
            c.add(Calendar.DAY_OF_MONTH, 1)
        }
        return result
    }

    // ---------- 心率 ----------

    fun getHeartRateList(date: String?): MutableList<HeartRateDB> =
        LitePal.where("date=?", "$date").find(HeartRateDB::class.java)

    /** 手表同步来的心率（日期 -> "时段&值,"）：并入当天的 submit 与 detail */
    fun addHeartRateSubmitList(map: Map<String, String>?) {
        map?.forEach { (date, detail) ->
            val db = heartRateOf(date)
            // The watch part is also kept on its own in submit, and then the same detail is merged
            // into detail.
            db.submit = DBUtil.mergeDetail(db.submit, detail)
            saveHeartRate(db, detail)
        }
    }

    /** 服务器下载的心率：并入当天的 detail */
    fun updateHeartRateDetailList(list: List<HeartRateDB>?) {
        // Server rows merge only their detail; the stored row's submit is left unchanged.
        list?.forEach { saveHeartRate(heartRateOf(it.date), it.detail) }
    }

    private fun heartRateOf(date: String): HeartRateDB =
        LitePal.where("date=?", date).findFirst(HeartRateDB::class.java) ?: HeartRateDB().apply { this.date = date }

    private fun saveHeartRate(db: HeartRateDB, detail: String?) {
        db.detail = DBUtil.mergeDetail(db.detail, detail)
        // avg is recomputed from the whole merged detail, not only the newly added pairs.
        db.avg = DBUtil.countHeartRateAvg(db.detail)
        db.save()
    }

    // ---------- 计时运动 ----------

    fun addRealTimeSportList(list: List<RealTimeSportDB>?) {
        // Workouts are matched by their start time, so saving one with a known start replaces the
        // stored row.
        list?.forEach { it.saveOrUpdate("startTimeStamp=?", "${it.startTimeStamp}") }
    }

    fun getRealTimeSportList(): MutableList<RealTimeSportDB> = LitePal.order("startTimeStamp").find(RealTimeSportDB::class.java)

    fun getRealTimeSportListByDesc(startSec: Long, endSec: Long): MutableList<RealTimeSportDB> =
        LitePal.where("startTimeStamp >= ? and startTimeStamp <= ?", "$startSec", "$endSec")
            .order("startTimeStamp desc").find(RealTimeSportDB::class.java)

    // ---------- 提醒、快捷位置、身高体重 ----------

    fun getReminderList(): MutableList<ReminderDB> = LitePal.order("id").find(ReminderDB::class.java)

    fun delAllReminder() {
        LitePal.deleteAll(ReminderDB::class.java)
    }

    fun getShortcutLocations(): MutableList<ShortcutLocationDB> = LitePal.order("id").find(ShortcutLocationDB::class.java)

    fun updateShortcutLocation(id: Long, addressName: String?) {
        // An unknown id finds nothing, and nothing is saved.
        LitePal.where("id=?", "$id").findFirst(ShortcutLocationDB::class.java)?.apply {
            this.addressName = addressName
            save()
        }
    }

    fun getHeightWeightDB(accountId: String?): HeightWeightDB? =
        LitePal.where("accountId=?", "$accountId").findFirst(HeightWeightDB::class.java)

    fun updateUnitDbs(accountId: String?, db: HeightWeightDB?) {
        db?.accountId = accountId
        // The account id is set before saving so the row matches its own condition; a null db does
        // nothing.
        db?.saveOrUpdate("accountId=?", "$accountId")
    }

    // ---------- 工具 ----------

    /** 缓存属于另一个账号时清掉 */
    private fun checkAccount(accountId: String?) {
        // A null or empty id skips the check and leaves the cache as it is.
        if (accountId.isNullOrEmpty()) return
        val sp = DBAppContext.context.getSharedPreferences("db_account", Context.MODE_PRIVATE)
        val owner = sp.getString("owner", null)
        if (owner == accountId) return
        // With no stored owner, as on first use, existing rows are kept and claimed by this
        // account. A different owner clears the sport, sleep, heart-rate and workout tables;
        // reminders, locations and height-weight rows are not touched.
        if (owner != null) {
            listOf(SportCacheDB::class.java, SleepDB::class.java, HeartRateDB::class.java, RealTimeSportDB::class.java)
                .forEach { LitePal.deleteAll(it) }
        }
        sp.edit().putString("owner", accountId).apply()
    }

    private fun dayStart(cal: Calendar): Calendar = (cal.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun weekStart(cal: Calendar, mondayFirst: Boolean): Calendar = dayStart(cal).apply {
        val first = if (mondayFirst) Calendar.MONDAY else Calendar.SUNDAY
        // Steps back to the week's first day: with mondayFirst and a Wednesday (4), (4 - 2 + 7) %
        // 7 = 2 days; for a Sunday (1) it is 6 days.
        add(Calendar.DAY_OF_MONTH, -((get(Calendar.DAY_OF_WEEK) - first + 7) % 7))
    }

    /**
     * Setting day 1 on a copy already at midnight gives the first of the month at 00:00.
     */
    private fun monthStart(cal: Calendar): Calendar = dayStart(cal).apply { set(Calendar.DAY_OF_MONTH, 1) }
}
