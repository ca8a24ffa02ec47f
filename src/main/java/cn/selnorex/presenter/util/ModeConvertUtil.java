/*
 * Turns watch records and server records into database rows with timestamps in seconds. Sleep
 * points are sorted and split into sessions, and addSleep sums each session using sleepType to
 * label every interval. Heart rates are averaged into five-minute slots per day. Real-time sports
 * pass through TZDataHelper unless the 42P flag is set. Server sports are split by type into two
 * lists, and forecasts become watch weather entries with an optional Fahrenheit switch.
 */
package cn.selnorex.presenter.util;

import cn.selnorex.bluetooth.mode.HeartRateBT;
import cn.selnorex.bluetooth.mode.RealTimeSportBT;
import cn.selnorex.bluetooth.mode.SleepBT;
import cn.selnorex.bluetooth.mode.SportBT;
import cn.selnorex.bluetooth.mode.WeatherBT;
import cn.selnorex.db.mode.RealTimeSportDB;
import cn.selnorex.db.mode.SleepDB;
import cn.selnorex.db.mode.SportCacheDB;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.logic.tzhelp.TZDataHelper;
import cn.selnorex.presenter.logic.tzhelp.TimeConverter;
import cn.selnorex.presenter.mode.Weather;
import cn.selnorex.server.mode.device.Forecast;
import cn.selnorex.server.mode.sport.SportSER;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * 手表/服务器数据 → 数据库数据的转换（时间戳为秒）
 */
public class ModeConvertUtil {
    private static final int SLEEP_BEGIN = 16;
    private static final int SLEEP_END = 17;

    /**
     * Fields are copied one to one with no time conversion; null input gives an empty list.
     */
    public static List<SportCacheDB> sportBTToSportCacheDBListTZ(List<SportBT> sportBTs) {
        List<SportCacheDB> list = new ArrayList<>();
        if (sportBTs == null) return list;
        for (SportBT bt : sportBTs) {
            SportCacheDB db = new SportCacheDB();
            db.setTimeStamp(bt.timeStamp);
            db.setStep(bt.step);
            db.setDistance(bt.distance);
            db.setCalories(bt.calories);
            db.setSportTime(bt.sportTime);
            list.add(db);
        }
        return list;
    }

    /**
     * 睡眠状态点按 开始(16)…结束(17) 分成一次次睡眠。每个状态持续到下一个点，开始后的一段算浅睡。
     * detail 为 "yyyy-MM-dd HH:mm:ss&BEGIN|DEEP|LIGHT|AWAKE|END,"，date 为醒来那天，时长为分钟。
     */
    public static ArrayList<SleepDB> sleepBTToSleepDBListNew(List<SleepBT> sleepBTs) {
        ArrayList<SleepDB> result = new ArrayList<>();
        if (sleepBTs == null || sleepBTs.isEmpty()) return result;
        // Sorting a copy leaves the caller's list in its original order.
        List<SleepBT> points = new ArrayList<>(sleepBTs);
        Collections.sort(points, (a, b) -> Long.compare(a.timeStamp, b.timeStamp));
        List<SleepBT> session = new ArrayList<>();
        for (SleepBT point : points) {
            // A new start while a session is open closes the old session without an end point;
            // that session is still kept if it has two points.
            if (point.type == SLEEP_BEGIN && !session.isEmpty()) {
                addSleep(result, session);
                session.clear();
            }
            session.add(point);
            // The end point belongs to the session it closes.
            if (point.type == SLEEP_END) {
                addSleep(result, session);
                session.clear();
            }
        }
        // A trailing session without an end point is still recorded.
        addSleep(result, session);
        return result;
    }

    private static void addSleep(List<SleepDB> result, List<SleepBT> session) {
        // A lone point has no interval, so it is dropped.
        if (session.size() < 2) return;
        int deep = 0, light = 0, awake = 0, awakeCount = 0;
        StringBuilder detail = new StringBuilder();
        for (int i = 0; i < session.size(); i++) {
            SleepBT point = session.get(i);
            boolean last = i == session.size() - 1;
            // The first point is always BEGIN and the last is always END, whatever their raw
            // types.
            String type = last ? "END" : sleepType(point.type, i == 0);
            detail.append(TimeUtil.timeStampToString(point.timeStamp * 1000, 1, true)).append('&').append(type).append(',');
            if (last) break;
            // Each label covers the time until the next point, in whole minutes. For example,
            // begin 22:00, deep 23:00, awake 02:00, light 02:30 and end 06:00 give light
            // 60+210=270, deep 180, awake 30 with one wake, sleep 450 and total 480.
            int minutes = (int) ((session.get(i + 1).timeStamp - point.timeStamp) / 60);
            if ("DEEP".equals(type)) {
                deep += minutes;
            } else if ("AWAKE".equals(type)) {
                awake += minutes;
                awakeCount++;
            } else {
                // BEGIN intervals land here, so they count as light sleep.
                light += minutes;
            }
        }
        SleepDB db = new SleepDB();
        // The date is taken from the last point, formatted in phone time.
        db.setDate(TimeUtil.timeStampToString(session.get(session.size() - 1).timeStamp * 1000, 2, true));
        db.setDeep(deep);
        db.setLight(light);
        db.setAwake(awake);
        db.setSleep(deep + light);
        db.setTotal(deep + light + awake);
        db.setAwakeTime(awakeCount);
        db.setDetail(detail.toString());
        result.add(db);
    }

    private static String sleepType(int type, boolean first) {
        // Type 1 and any other unlisted type count as light sleep.
        if (type == SLEEP_BEGIN || first) return "BEGIN";
        switch (type) {
            case 0:
                return "DEEP";
            case 2:
            case 3:
            case 4:
                return "AWAKE";
            default:
                return "LIGHT";
        }
    }

    /** 按天分组："yyyy-MM-dd" → "5分钟时段序号&平均心率,"（同一时段取平均） */
    public static Map<String, String> heartRateBTListToMapNew(List<HeartRateBT> heartRateBTs) {
        Map<String, TreeMap<Integer, int[]>> days = new TreeMap<>();
        if (heartRateBTs != null) {
            Calendar calendar = Calendar.getInstance();
            for (HeartRateBT bt : heartRateBTs) {
                // Zero or negative readings are skipped.
                if (bt.heartRate <= 0) continue;
                calendar.setTimeInMillis(bt.timeStamp * 1000);
                // The slot is the minute of the day divided by five, in the phone's time zone; for
                // example, 08:07 gives (480+7)/5 = 97.
                int slot = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / 5;
                TreeMap<Integer, int[]> slots = days.get(TimeUtil.timeStampToString(bt.timeStamp * 1000, 2, true));
                if (slots == null) {
                    slots = new TreeMap<>();
                    days.put(TimeUtil.timeStampToString(bt.timeStamp * 1000, 2, true), slots);
                }
                int[] sumCount = slots.get(slot);
                // Each slot keeps a running sum in [0] and a count in [1].
                if (sumCount == null) slots.put(slot, sumCount = new int[2]);
                sumCount[0] += bt.heartRate;
                sumCount[1]++;
            }
        }
        // Day keys come from a TreeMap, so the yyyy-MM-dd strings are in ascending date order, and
        // the LinkedHashMap keeps that order.
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, TreeMap<Integer, int[]>> day : days.entrySet()) {
            StringBuilder detail = new StringBuilder();
            for (Map.Entry<Integer, int[]> slot : day.getValue().entrySet()) {
                // The average is an integer: for example, 70 and 75 in one slot give 72, and a
                // day's output reads like 97&72,98&80,.
                detail.append(slot.getKey()).append('&').append(slot.getValue()[0] / slot.getValue()[1]).append(',');
            }
            result.put(day.getKey(), detail.toString());
        }
        return result;
    }

    public static List<RealTimeSportDB> realTimeSportBTToRealTimeSportDBList(List<RealTimeSportBT> realTimeSportBTs) {
        List<RealTimeSportDB> list = new ArrayList<>();
        if (realTimeSportBTs == null) return list;
        // 手表的时间是 GMT+8，和运动、睡眠、心率数据一样换成手机时区的时间
        boolean gmt8 = !PSP.INSTANCE.getIs42P();
        for (RealTimeSportBT bt : realTimeSportBTs) {
            list.add(realTimeSportDB(gmt8 ? TZDataHelper.INSTANCE.convertFromGmt8(bt.startTimeStamp) : bt.startTimeStamp,
                    gmt8 ? TZDataHelper.INSTANCE.convertFromGmt8(bt.endTimeStamp) : bt.endTimeStamp, bt.type, bt.step,
                    bt.calories, bt.distance, bt.sportTime, bt.heartRateAvg));
        }
        return list;
    }

    /**
     * Copies the eight values into a new row; both conversion paths above build real-time rows
     * through here.
     */
    private static RealTimeSportDB realTimeSportDB(long start, long end, int type, int step, int calories, int distance,
                                                   int sportTime, int heartRateAvg) {
        RealTimeSportDB db = new RealTimeSportDB();
        db.setStartTimeStamp(start);
        db.setEndTimeStamp(end);
        db.setType(type);
        db.setStep(step);
        db.setCalories(calories);
        db.setDistance(distance);
        db.setSportTime(sportTime);
        db.setHeartRateAvg(heartRateAvg);
        return db;
    }

    /**
     * 天气预报前 days 天转成发给手表的数据（预报代码在 Weather.setForecastList 里已换成手表图标）。
     * isCelsius 为 false 时温度换成华氏度；第一天带当前温度。
     */
    public static List<WeatherBT> weatherInfoDetailToWeatherBTList(Weather weather, boolean isCelsius, int days) {
        List<WeatherBT> list = new ArrayList<>();
        if (weather == null || weather.forecastList == null) return list;
        // Stops at whichever is shorter, the forecast list or days; days of 0 or less gives an
        // empty list.
        for (int i = 0; i < weather.forecastList.size() && i < days; i++) {
            Forecast f = weather.forecastList.get(i);
            // The first day uses the current temperature when one exists. Other days use the
            // integer midpoint; for example, low 18 and high 25 give 21.
            int temp = i == 0 && weather.condition != null ? weather.condition.temp : (f.low + f.high) / 2;
            list.add(new WeatherBT(f.date, f.code, toUnit(f.low, isCelsius), toUnit(f.high, isCelsius), toUnit(temp, isCelsius)));
        }
        return list;
    }

    private static int toUnit(int celsius, boolean isCelsius) {
        // For example, 21 gives 189 / 5f = 37.8, plus 32 is 69.8, which rounds to 70.
        return isCelsius ? celsius : Math.round(celsius * 9 / 5f + 32);
    }

    /**
     * 服务器运动数据（GMT+8 时间）→ {List<SportCacheDB>, List<RealTimeSportDB>}；type 1 为计时运动。
     * 服务器的运动时长是秒，SportCacheDB 的是分钟。
     */
    public static Object[] sportSERToSportCacheDBListNew(List<SportSER> details) {
        List<SportCacheDB> sportCacheDBs = new ArrayList<>();
        List<RealTimeSportDB> realTimeSportDBs = new ArrayList<>();
        if (details != null) {
            for (SportSER ser : details) {
                // The GMT+8 string is rewritten in phone time and then parsed as phone time. A
                // null or unparsable start ends up as an IllegalArgumentException from TimeUtil
                // and stops the whole conversion.
                long start = TimeUtil.getTimeStamp(TimeConverter.convertFromGmt8(ser.startTime, TimeZone.getDefault()), 1, true) / 1000;
                if (ser.type == 1) {
                    // Timed sports keep the duration in seconds and end at start plus that
                    // duration.
                    realTimeSportDBs.add(realTimeSportDB(start, start + ser.sportTime, ser.type, ser.step, ser.calories,
                            ser.distance, ser.sportTime, ser.heartRateAvg));
                } else {
                    SportCacheDB db = new SportCacheDB();
                    db.setTimeStamp(start);
                    db.setStep(ser.step);
                    db.setDistance(ser.distance);
                    db.setCalories(ser.calories);
                    // Seconds become minutes with truncation, so 150 s becomes 2.
                    db.setSportTime(ser.sportTime / 60);
                    sportCacheDBs.add(db);
                }
            }
        }
        // Index 0 holds the cache list and index 1 the real-time list; callers must cast each one.
        return new Object[]{sportCacheDBs, realTimeSportDBs};
    }

    /** 手机时区与 GMT+8 相差的小时数（手机在西边为负） */
    public static int getTimeOffsetInt() {
        // Uses the phone's offset at this moment, DST included, and truncates hours toward zero.
        // For example, UTC gives -8, UTC+5:30 gives 5-8 = -3, and UTC-3:30 gives -3-8 = -11.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000 - 8;
    }
}
