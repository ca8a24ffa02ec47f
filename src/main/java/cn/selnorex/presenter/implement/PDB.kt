/*
 * Implements the database presenter by forwarding every call to MDB, adding nothing but argument
 * shaping. Calendar parameters are nullable in the interface but are unwrapped with !!, so a null
 * calendar throws NullPointerException here before MDB runs. String, list and map arguments are
 * passed on as given. Overloads that take no account id fill that argument with fixed values.
 */
package cn.selnorex.presenter.implement

import cn.selnorex.db.implement.MDB
import cn.selnorex.db.mode.HeartRateDB
import cn.selnorex.db.mode.RealTimeSportDB
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.presenter.interfaces.PVDBCall
import java.util.Calendar

/** 数据库 presenter: delegates to MDB. */
object PDB : PVDBCall {
    override fun addSportCacheList(list: List<SportCacheDB>?) = MDB.addSportCacheList(list)
    override fun getTodaySportData(startSec: Long, endSec: Long, accountId: String?) = MDB.getTodaySportData(startSec, endSec, accountId)
    override fun getDaySportCacheList(calendar: Calendar?) = MDB.getDaySportCacheList(calendar!!)
    /**
     * Without an account id, the week query passes true and a null account id. The overload below
     * passes false with the caller's id, so the two calls differ in the flag as well as in the id.
     */
    override fun getWeekSportCacheList(calendar: Calendar?) = MDB.getWeekSportCacheList(calendar!!, true, null)
    override fun getWeekSportCacheList(calendar: Calendar?, accountId: String?) = MDB.getWeekSportCacheList(calendar!!, false, accountId)
    /**
     * The month overloads differ only in the account id, which is null here. The getMonthSleep
     * pair below follows the same pattern.
     */
    override fun getMonthSportCacheList(calendar: Calendar?) = MDB.getMonthSportCacheList(calendar!!, null)
    override fun getMonthSportCacheList(calendar: Calendar?, accountId: String?) = MDB.getMonthSportCacheList(calendar!!, accountId)

    override fun addSleepList(list: List<SleepDB>?) = MDB.addSleepList(list)
    override fun getSleepList(date: String?) = MDB.getSleepList(date)
    override fun getWeekDetailSleep(calendar: Calendar?, mondayFirst: Boolean) = MDB.getWeekDetailSleep(calendar!!, mondayFirst)
    override fun getMonthDetailSleep(calendar: Calendar?) = MDB.getMonthDetailSleep(calendar!!)
    override fun getMonthSleepData(calendar: Calendar?, accountId: String?) = MDB.getMonthSleepData(calendar!!, accountId)
    override fun getMonthSleep(calendar: Calendar?) = MDB.getMonthSleep(calendar!!, null)
    override fun getMonthSleep(calendar: Calendar?, accountId: String?) = MDB.getMonthSleep(calendar!!, accountId)

    override fun getHeartRateList(date: String?) = MDB.getHeartRateList(date)
    override fun addHeartRateSubmitList(map: Map<String, String>?) = MDB.addHeartRateSubmitList(map)
    override fun updateHeartRateDetailList(list: List<HeartRateDB>?) = MDB.updateHeartRateDetailList(list)

    override fun addRealTimeSportList(list: List<RealTimeSportDB>?) = MDB.addRealTimeSportList(list)
    override fun getRealTimeSportList() = MDB.getRealTimeSportList()
    override fun getRealTimeSportListByDesc(startSec: Long, endSec: Long) = MDB.getRealTimeSportListByDesc(startSec, endSec)

    override fun getReminderList() = MDB.getReminderList()
    override fun delAllReminder() = MDB.delAllReminder()
    override fun getShortcutLocations() = MDB.getShortcutLocations()
    override fun updateShortcutLocation(id: Long, addressName: String?) = MDB.updateShortcutLocation(id, addressName)
}
