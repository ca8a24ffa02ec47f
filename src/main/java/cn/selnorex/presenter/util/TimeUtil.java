/*
 * Formats and parses time strings by numeric type, and derives day, week and month boundaries in
 * seconds from Calendar values in the phone's time zone. The boundary helpers clone their input,
 * while resetDayStart and resetCalendar4MonthEnd change the calendar they are given. Parse
 * failures surface as IllegalArgumentException. findMonthView packs marked days into month bit
 * masks, and getTimeZone4City splits the phone's offset into sign, hours and minutes.
 */
package cn.selnorex.presenter.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具。格式类型：1 "yyyy-MM-dd HH:mm:ss"，2 "yyyy-MM-dd"，18 "HH:mm:ss"（18 的时间戳单位是秒）
 */
public class TimeUtil {

    private static String pattern(int type) {
        switch (type) {
            case 1:
                return "yyyy-MM-dd HH:mm:ss";
            case 2:
                return "yyyy-MM-dd";
            case 18:
                return "HH:mm:ss";
            default:
                // Any other type falls back to yyyy-MM-dd HH:mm.
                return "yyyy-MM-dd HH:mm";
        }
    }

    private static SimpleDateFormat format(int type, boolean isEnglish) {
        // A new formatter per call shares no SimpleDateFormat state between threads; isEnglish
        // chooses Locale.ENGLISH over the phone locale.
        return new SimpleDateFormat(pattern(type), isEnglish ? Locale.ENGLISH : Locale.getDefault());
    }

    public static String timeStampToString(long timeStamp, int type) {
        return timeStampToString(timeStamp, type, false);
    }

    public static String timeStampToString(long timeStamp, int type, boolean isEnglish) {
        // Only type 18 takes seconds; every other type takes milliseconds. The output is in the
        // phone's time zone.
        return format(type, isEnglish).format(new Date(type == 18 ? timeStamp * 1000 : timeStamp));
    }

    /** 字符串转时间戳（毫秒），解析失败抛 IllegalArgumentException */
    public static long getTimeStamp(String time, int type) {
        return getTimeStamp(time, type, false);
    }

    public static long getTimeStamp(String time, int type, boolean isEnglish) {
        return getDateFromString(time, type, isEnglish).getTime();
    }

    /** "yyyy-MM-dd HH:mm:ss" 转毫秒 */
    public static long getTimeStampNew(String time) {
        return getTimeStamp(time, 1);
    }

    public static Date getDateFromString(String time, int type) {
        return getDateFromString(time, type, false);
    }

    private static Date getDateFromString(String time, int type, boolean isEnglish) {
        try {
            return format(type, isEnglish).parse(time);
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("bad time: " + time, e);
        }
    }

    public static void resetDayStart(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void resetCalendar4MonthEnd(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Milliseconds are zeroed, so the end falls at 23:59:59.000 of the month's last day.
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** 当天零点的时间戳（秒） */
    public static long getDayStartTimeStampNew(Calendar calendar) {
        // Cloning keeps the caller's calendar from being moved to midnight.
        Calendar c = (Calendar) calendar.clone();
        resetDayStart(c);
        return c.getTimeInMillis() / 1000;
    }

    public static long getDayStartTimeStamp(Calendar calendar) {
        return getDayStartTimeStampNew(calendar);
    }

    /** 当天 23:59:59 的时间戳（秒） */
    public static long getDayEndTimeStamp(Calendar calendar) {
        // This is the start plus 86399 seconds, the last whole second of a 24-hour day.
        return getDayStartTimeStampNew(calendar) + 24 * 60 * 60 - 1;
    }

    /** 周一零点到周日 23:59:59（秒） */
    public static long[] returnWeekStartAndEndTime(Calendar calendar) {
        long start = getThisWeekMonday(calendar).getTimeInMillis() / 1000;
        // The end is seven days minus one second after Monday midnight.
        return new long[]{start, start + 7 * 24 * 60 * 60 - 1};
    }

    /** 月初零点到月末 23:59:59（秒） */
    public static long[] returnMonthStartAndEndTime(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        resetDayStart(c);
        long start = c.getTimeInMillis() / 1000;
        // The clone is reused while it is still on day 1 of the same month, so getActualMaximum
        // gives that month's length, for example 29 in a leap February.
        resetCalendar4MonthEnd(c);
        return new long[]{start, c.getTimeInMillis() / 1000};
    }

    /** 该周周一零点 */
    public static Calendar getThisWeekMonday(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        resetDayStart(c);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // Weeks start on Monday whatever the locale. Sunday steps back six days, and Wednesday
        // (4), for example, steps MONDAY (2) - 4 = -2 days.
        c.add(Calendar.DATE, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
        return c;
    }

    public static int getMonthDay(Calendar calendar) {
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 时间戳加上分钟数（时间戳单位保持不变，毫秒或秒由调用者决定：单位为秒时加 minute*60） */
    public static long minToTimeStamp(long timeStamp, int minute) {
        // Adds minute * 60, so 10 minutes adds 600; the long multiply keeps the product out of int
        // range.
        return timeStamp + minute * 60L;
    }

    public static long minToTimeStamp(int timeStamp, int minute) {
        return minToTimeStamp((long) timeStamp, minute);
    }

    /** 是否在今天之后 */
    public static boolean isGreaterThanToday(Calendar calendar) {
        Calendar today = Calendar.getInstance();
        resetDayStart(today);
        // The cut-off is tomorrow's midnight, so any moment today still counts as not after today.
        today.add(Calendar.DATE, 1);
        return !calendar.before(today);
    }

    /** 日期（月、日从 1 开始，可越界进位）不在今天之后 */
    public static boolean checkDateIsAvailable(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so month 13 rolls into January of the next year;
        // milliseconds keep their current value.
        c.set(year, month - 1, day, 0, 0, 0);
        return !isGreaterThanToday(c);
    }

    public static boolean isCurrentMonth(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
    }

    /**
     * 日历月视图：8 个月（上月 ~ 往后 6 个月），每月一个 long，第 day-1 位表示当天有日程。
     * 上个月放在下标 7，本月下标 0。month 从 1 开始。
     */
    public static void findMonthView(long[] monthView, int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        // Counts the months between now and the given month as year * 12 + zero-based month; month
        // is one-based, hence the - 1.
        int offset = year * 12 + month - 1 - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        if (offset < -1 || offset > 6 || day < 1 || day > 31) return;
        // The previous month (-1) wraps to index 7, and offsets 0..6 map to themselves. Day 5 sets
        // bit 4 (value 16), and monthView needs at least eight slots.
        monthView[(offset + 8) % 8] |= 1L << (day - 1);
    }

    /** 手机时区，发给手表：[0] 0 东时区/1 西时区，[1] 小时，[2] 分钟 */
    public static int[] getTimeZone4City() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        int abs = Math.abs(offsetMinutes);
        // For example, UTC-3:30 is -210 minutes, which gives [1, 3, 30], and UTC+5:45 gives [0, 5,
        // 45].
        return new int[]{offsetMinutes < 0 ? 1 : 0, abs / 60, abs % 60};
    }
}
