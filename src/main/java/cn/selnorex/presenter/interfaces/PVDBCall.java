/*
 * Declares the local database reads and writes the presenter uses for sport, sleep, heart rate,
 * real-time sport, reminders and saved locations. Writes take whole lists or maps. Reads are keyed
 * by a Calendar, a date string or a range of seconds. The accountId overloads are the
 * account-aware forms.
 */
package cn.selnorex.presenter.interfaces;

import android.util.SparseArray;

import cn.selnorex.db.mode.HeartRateDB;
import cn.selnorex.db.mode.RealTimeSportDB;
import cn.selnorex.db.mode.ReminderDB;
import cn.selnorex.db.mode.ShortcutLocationDB;
import cn.selnorex.db.mode.SleepDB;
import cn.selnorex.db.mode.SportCacheDB;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作。时间戳为秒，日期串为 yyyy-MM-dd。
 * 周：带 accountId 的（threeplus 界面）从周日开始，不带的从周一开始；accountId 换了账号时清掉旧账号的缓存。
 */
public interface PVDBCall {

    void addSportCacheList(List<SportCacheDB> list);

    /** 时间段内的原始运动记录 */
    List<SportCacheDB> getTodaySportData(long startSec, long endSec, String accountId);

    /**
     * Takes a Calendar, whereas getTodaySportData takes explicit bounds in seconds.
     */
    List<SportCacheDB> getDaySportCacheList(Calendar calendar);

    /** 每天一条合计（timeStamp 为当天零点），无数据的天不返回 */
    List<SportCacheDB> getWeekSportCacheList(Calendar calendar);

    List<SportCacheDB> getWeekSportCacheList(Calendar calendar, String accountId);

    List<SportCacheDB> getMonthSportCacheList(Calendar calendar);

    List<SportCacheDB> getMonthSportCacheList(Calendar calendar, String accountId);

    void addSleepList(List<SleepDB> list);

    /**
     * Keyed by a single date string in the stated format.
     */
    List<SleepDB> getSleepList(String date);

    /** 下标 0..6 为一周每天的睡眠列表（可为空） */
    SparseArray<List<SleepDB>> getWeekDetailSleep(Calendar calendar, boolean mondayFirst);

    /** 下标 0..月天数-1 */
    SparseArray<List<SleepDB>> getMonthDetailSleep(Calendar calendar);

    /**
     * Returns the raw records for the month, unlike getMonthSleep's per-day totals.
     */
    List<SleepDB> getMonthSleepData(Calendar calendar, String accountId);

    /** 31 格，每天睡眠总时长（分钟） */
    int[] getMonthSleep(Calendar calendar);

    /**
     * The account form of the 31-slot totals. Because 31 covers the longest month, shorter months
     * leave trailing slots with no date, such as the last two in a 29-day month.
     */
    int[] getMonthSleep(Calendar calendar, String accountId);

    List<HeartRateDB> getHeartRateList(String date);

    /** 手表同步来的心率：日期 -> "时段&值," */
    void addHeartRateSubmitList(Map<String, String> map);

    /** 服务器下载的心率 */
    void updateHeartRateDetailList(List<HeartRateDB> list);

    void addRealTimeSportList(List<RealTimeSportDB> list);

    /**
     * The no-argument form has no time bounds, unlike getRealTimeSportListByDesc.
     */
    List<RealTimeSportDB> getRealTimeSportList();

    List<RealTimeSportDB> getRealTimeSportListByDesc(long startSec, long endSec);

    List<ReminderDB> getReminderList();

    void delAllReminder();

    List<ShortcutLocationDB> getShortcutLocations();

    /**
     * Renames one saved location, found by its id.
     */
    void updateShortcutLocation(long id, String addressName);
}
