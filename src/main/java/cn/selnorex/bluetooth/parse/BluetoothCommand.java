/*
 * Builds every LeafData the app sends. Static factories pick cmd, action and key, pack the payload
 * with the small helpers at the end, and attach a parser. Writes and deletes share ACK. Reads get
 * a lambda that decodes the reply into the given BluetoothVar and returns DONE, except the record
 * fetches built by records. Those return CONTINUE for each frame and RESEND on a gap, so
 * BluetoothManager keeps the command open or rewrites it. Nothing here sends; callers pass the
 * LeafData to BluetoothManager.send.
 */
package cn.selnorex.bluetooth.parse;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.mode.CalendarBT;
import cn.selnorex.bluetooth.mode.HeartRateBT;
import cn.selnorex.bluetooth.mode.MoodBT;
import cn.selnorex.bluetooth.mode.Protocol;
import cn.selnorex.bluetooth.mode.RealTimeSportBT;
import cn.selnorex.bluetooth.mode.ReminderBT;
import cn.selnorex.bluetooth.mode.ReminderExBT;
import cn.selnorex.bluetooth.mode.SleepBT;
import cn.selnorex.bluetooth.mode.SportBT;
import cn.selnorex.bluetooth.mode.WeatherBT;
import cn.selnorex.bluetooth.parse.base.LeafCommandSendData;
import cn.selnorex.bluetooth.parse.base.LeafData;
import cn.selnorex.bluetooth.parse.base.LeafDataParser;
import cn.selnorex.bluetooth.util.ParseUtil;
import cn.selnorex.bluetooth.util.ReminderProtocolType;
import cn.selnorex.bluetooth.util.ReminderProtocolUtil;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import static cn.selnorex.bluetooth.parse.base.LeafDataParser.CONTINUE;
import static cn.selnorex.bluetooth.parse.base.LeafDataParser.DONE;
import static cn.selnorex.bluetooth.parse.base.LeafDataParser.RESEND;
import static cn.selnorex.bluetooth.parse.base.PerfectProtocolParser.entry;
import static cn.selnorex.bluetooth.util.ParseUtil.concat;
import static cn.selnorex.bluetooth.util.ParseUtil.utf8;

/**
 * 每条命令的帧（cmd / action / key / 数据）和回复的解析。帧格式见 LeafCommandSendData，整数都是小端。
 * 写和删除的回复: [状态]，0 = 成功。读的回复写进 BluetoothVar。
 */
public class BluetoothCommand {
    /**
     * Command groups; each key constant below has meaning only together with its group.
     */
    public static final int CMD_DEVICE = 0x01;
    public static final int CMD_SETTING = 0x02;
    public static final int CMD_DATA = 0x03;
    public static final int CMD_PUSH = 0x05;

    // CMD_DEVICE
    public static final int KEY_UID = 0x01, KEY_BATTERY = 0x02, KEY_VERSION = 0x03, KEY_VERSION_EX = 0x04, KEY_WATCH_ID = 0x05,
            KEY_INIT = 0x06, KEY_MODE = 0x07, KEY_DATE_TIME = 0x08, KEY_LANGUAGE = 0x09, KEY_UNIT = 0x0A, KEY_USER_INFO = 0x0B,
            KEY_L28T_USER_INFO = 0x0C, KEY_BIND = 0x0D, KEY_RESTORE = 0x0F, KEY_DISPLAY = 0x10, KEY_CALORIES_TYPE = 0x11,
            KEY_SHOCK_STRENGTH = 0x12, KEY_SHOCK_MODE = 0x13, KEY_ANALOG_MODE = 0x14, KEY_MACHINE_TIME = 0x15, KEY_WATCH_MOVE = 0x16,
            KEY_PROTOCOL_SET = 0x17, KEY_LEMOVT_VERSION = 0x18, KEY_BIND_6E = 0x6E;
    // CMD_SETTING
    public static final int GOAL_STEP = 0x01, GOAL_CALORIES = 0x02, GOAL_DISTANCE = 0x03, GOAL_SLEEP = 0x04, GOAL_SPORT_TIME = 0x05,
            KEY_GOALS = 0x06, KEY_SWITCH = 0x07, KEY_AUTO_SLEEP = 0x08, KEY_INACTIVITY = 0x09, KEY_DO_NOT_DISTURB = 0x0A,
            KEY_HEART_RATE_ALARM = 0x0B, KEY_HEART_RATE_FREQUENCY = 0x0C, KEY_FACE = 0x0D;
    // CMD_DATA
    public static final int KEY_COUNTS = 0x01, DATA_SPORT = 0x02, DATA_SLEEP = 0x03, DATA_HEART_RATE = 0x04,
            DATA_REAL_TIME_SPORT = 0x05, DATA_MOOD = 0x06;
    // CMD_PUSH
    public static final int PUSH_MESSAGE = 0x01, PUSH_WEATHER = 0x02, PUSH_CALENDAR_MONTH = 0x03, PUSH_CALENDAR_DAY = 0x04;
    // PUSH_MESSAGE 的种类
    public static final int MSG_INCOME_CALL = 0, MSG_MISS_CALL = 1, MSG_OFF_CALL = 2, MSG_SMS = 3, MSG_EMAIL = 4,
            MSG_SCHEDULE = 5, MSG_SOCIAL = 6, MSG_NEW_PUSH = 7;

    /**
     * Short aliases for the action byte of LeafCommandSendData.
     */
    private static final int R = LeafCommandSendData.READ, W = LeafCommandSendData.WRITE, D = LeafCommandSendData.DELETE;

    /**
     * Success only when the reply has at least one byte and that byte is zero; an empty reply
     * fails.
     */
    private static final LeafDataParser ACK = (d, v) -> d.length > 0 && d[0] == 0 ? DONE : LeafDataParser.FAIL;

    /** 版本回复: "设备类型|软件|硬件|通讯协议|功能|设备信息|其他"（UTF-8） */
    private static final LeafDataParser VERSION = (d, v) -> {
        // Six extra separators guarantee at least seven fields even when the watch sends fewer,
        // and limit -1 keeps empty trailing fields. Example: "L28T|1.0" becomes "L28T|1.0||||||",
        // so s[0] is "L28T", s[1] is "1.0" and s[2] to s[6] are empty. Fields past the seventh are
        // ignored.
        String[] s = (new String(d, StandardCharsets.UTF_8) + "||||||").split("\\|", -1);
        v.deviceType = s[0];
        v.softVersion = s[1];
        v.hardwareVersion = s[2];
        v.commProtocol = s[3];
        v.functionVersion = s[4];
        v.deviceInfo = s[5];
        v.otherVersion = s[6];
        return DONE;
    };

    // ---------------- 设备 ----------------

    public static LeafData getUID() {
        return read(CMD_DEVICE, KEY_UID, (d, v) -> {
            // Reads bytes 0 to 3 as one little-endian value; the end index of bytesToLong is
            // inclusive, as in le.
            v.uid = (int) ParseUtil.bytesToLong(d, 0, 3);
            return DONE;
        });
    }

    public static LeafData setUID(int uid) {
        // Four little-endian bytes, the same width getUID reads back.
        return write(CMD_DEVICE, KEY_UID, le(uid, 4));
    }

    public static LeafData checkInit() {
        return read(CMD_DEVICE, KEY_INIT, (d, v) -> {
            // Any non-zero first byte means initialized. An empty reply throws here, which
            // onReceive turns into a failed command; the same holds for every parser that reads
            // d[0].
            v.initState = d[0] != 0;
            return DONE;
        });
    }

    public static LeafData getBatteryPower() {
        return read(CMD_DEVICE, KEY_BATTERY, (d, v) -> {
            v.batteryPower = d[0] & 0xFF;
            return DONE;
        });
    }

    public static LeafData getDeviceVersion(boolean ex) {
        // Both keys share the VERSION parser.
        return read(CMD_DEVICE, ex ? KEY_VERSION_EX : KEY_VERSION, VERSION);
    }

    public static LeafData getLemovtDeviceVersion(int type) {
        // The one-byte type goes in the request payload; the reply has the same layout as
        // getDeviceVersion.
        return read(CMD_DEVICE, KEY_LEMOVT_VERSION, VERSION, b(type));
    }

    public static LeafData getWatchID() {
        return read(CMD_DEVICE, KEY_WATCH_ID, (d, v) -> {
            v.watchID = new String(d, StandardCharsets.UTF_8);
            return DONE;
        });
    }

    public static LeafData getSportSleepMode() {
        return read(CMD_DEVICE, KEY_MODE, (d, v) -> {
            v.sportSleepMode = d[0] & 0xFF;
            return DONE;
        });
    }

    /** 时区: timeZoneUnit 正负/单位, 时, 分（TimeUtil.getTimeZone4City） */
    public static LeafData setDateTime(int year, int month, int day, int hour, int minute, int second, int timeFormat, int mode,
                                       int timeZoneUnit, int timeZoneHour, int timeZoneMin) {
        // 12 bytes: year as 2 little-endian bytes, then one byte each from month to timeZoneMin,
        // in parameter order.
        return write(CMD_DEVICE, KEY_DATE_TIME, concat(le(year, 2),
                b(month, day, hour, minute, second, timeFormat, mode, timeZoneUnit, timeZoneHour, timeZoneMin)));
    }

    public static LeafData setLanguage(int language) {
        return write(CMD_DEVICE, KEY_LANGUAGE, b(language));
    }

    public static LeafData setUnit(int unit) {
        return write(CMD_DEVICE, KEY_UNIT, b(unit));
    }

    public static LeafData getUnit() {
        return read(CMD_DEVICE, KEY_UNIT, (d, v) -> {
            v.unit = d[0] & 0xFF;
            return DONE;
        });
    }

    /** 身高厘米，体重公斤 */
    public static LeafData setUserInfo(int sex, int age, int height, int weight, int stepLength) {
        // 7 bytes: sex, age, height 2, weight 2, step length.
        return write(CMD_DEVICE, KEY_USER_INFO, concat(b(sex, age), le(height, 2), le(weight, 2), b(stepLength)));
    }

    public static LeafData setL28TUserInfo(int sex, int year, int month, int day, int height, int weight, int stepLength, int goal, int gar) {
        // 15 bytes: sex, year 2, month, day, height 2, weight 2, step length, goal 4, then gar.
        return write(CMD_DEVICE, KEY_L28T_USER_INFO, concat(b(sex), le(year, 2), b(month, day), le(height, 2), le(weight, 2),
                b(stepLength), le(goal, 4), b(gar)));
    }

    /** 配对: 配对协议(1/2/3), 设备类型(18 L28T, 19 L38I, 20 L42A), UID */
    public static LeafData bind(int pairProtocol, int deviceType, int uid) {
        // 6 bytes: two single bytes, then the UID as 4 little-endian bytes.
        return write(CMD_DEVICE, KEY_BIND, concat(b(pairProtocol, deviceType), le(uid, 4)));
    }

    /** L28T 配对确认 */
    public static LeafData bindConfirm() {
        // Empty payload under its own key.
        return write(CMD_DEVICE, KEY_BIND_6E);
    }

    public static LeafData restoreFactory() {
        return write(CMD_DEVICE, KEY_RESTORE);
    }

    /** 当天显示: 步数 4, 距离 4, 卡路里 4, 心率 1, 睡眠分钟 2, 运动分钟 2 */
    public static LeafData getDeviceDisplay() {
        return read(CMD_DEVICE, KEY_DISPLAY, (d, v) -> {
            // Needs a reply of at least 17 bytes; offsets 0, 4, 8, 12, 13 and 15 follow the layout
            // above.
            v.deviceStep = le(d, 0, 4);
            v.deviceDistance = le(d, 4, 4);
            v.deviceCalories = le(d, 8, 4);
            v.deviceHeartRate = d[12] & 0xFF;
            v.deviceSleep = le(d, 13, 2);
            v.deviceSportTime = le(d, 15, 2);
            return DONE;
        });
    }

    public static LeafData setCaloriesType(boolean activeAndResting) {
        // One byte, 1 for active plus resting calories and 0 otherwise; getCaloriesType reads any
        // non-zero byte as true.
        return write(CMD_DEVICE, KEY_CALORIES_TYPE, b(activeAndResting ? 1 : 0));
    }

    public static LeafData getCaloriesType() {
        return read(CMD_DEVICE, KEY_CALORIES_TYPE, (d, v) -> {
            v.caloriesType = d[0] != 0;
            return DONE;
        });
    }

    public static LeafData setShockStrength(int strength) {
        return write(CMD_DEVICE, KEY_SHOCK_STRENGTH, b(strength));
    }

    public static LeafData getShockMode() {
        return read(CMD_DEVICE, KEY_SHOCK_MODE, (d, v) -> {
            v.shockMode = d[0] & 0xFF;
            return DONE;
        });
    }

    public static LeafData setAnalogMode(int mode, boolean scale) {
        return write(CMD_DEVICE, KEY_ANALOG_MODE, b(mode, scale ? 1 : 0));
    }

    public static LeafData getAnalogMode() {
        return read(CMD_DEVICE, KEY_ANALOG_MODE, (d, v) -> {
            // Missing bytes read as 0; see ints.
            v.analogMode = ints(d, 2);
            return DONE;
        });
    }

    /** 指针识别出的角度（0~359）和手机当前时间 */
    public static LeafData machineTiming(int hourAngle, int minuteAngle, int hour, int minute, int second) {
        // 7 bytes: each angle takes 2 bytes since it can exceed 255, then hour, minute and second.
        return write(CMD_DEVICE, KEY_MACHINE_TIME, concat(le(hourAngle, 2), le(minuteAngle, 2), b(hour, minute, second)));
    }

    public static LeafData watchMove(int step, boolean clockwise, int mode, boolean single) {
        // 4 bytes, with the booleans sent as 1 or 0.
        return write(CMD_DEVICE, KEY_WATCH_MOVE, b(step, clockwise ? 1 : 0, mode, single ? 1 : 0));
    }

    /** 请求: 各项 id；回复: 每项 id | len | 值（len ≤ 4 为小端整数，否则 UTF-8） */
    public static LeafData getProtocolSet(List<Protocol> protocols) {
        // The request payload lists each id as its low byte.
        byte[] ids = new byte[protocols.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = (byte) protocols.get(i).id;
        return read(CMD_DEVICE, KEY_PROTOCOL_SET, (d, v) -> {
            int i = 0;
            while (i + 2 <= d.length) {
                // len is clamped to the bytes left, so a short last entry cannot read past the
                // end.
                int id = d[i] & 0xFF, len = Math.min(d[i + 1] & 0xFF, d.length - i - 2);
                for (Protocol p : protocols) {
                    // Every Protocol with this id gets the value. A Protocol whose id is absent
                    // keeps its old value, and ids not requested are skipped. Example: 05 02 34 12
                    // sets id 5 to the Integer 0x1234 (4660).
                    if (p.id == id) p.value = len <= 4 ? (Object) le(d, i + 2, len) : new String(d, i + 2, len, StandardCharsets.UTF_8);
                }
                // Moves to the next id and len header; the loop stops once fewer than 2 bytes
                // remain.
                i += 2 + len;
            }
            // Stores the caller's own list, now holding the parsed values.
            v.protocolList = protocols;
            return DONE;
        }, ids);
    }

    // ---------------- 设置 ----------------

    public static LeafData setGoal(int goalKey, int value) {
        // goalKey is one of GOAL_STEP to GOAL_SPORT_TIME; the value always takes 4 bytes.
        return write(CMD_SETTING, goalKey, le(value, 4));
    }

    /** 回复: 步数, 卡路里, 距离, 睡眠, 运动时间 各 4 字节 */
    public static LeafData getGoals() {
        return read(CMD_SETTING, KEY_GOALS, (d, v) -> {
            // 20 bytes; goals[i] takes bytes 4i to 4i+3, e.g. distance comes from bytes 8 to 11.
            for (int i = 0; i < 5; i++) v.goals[i] = le(d, i * 4, 4);
            return DONE;
        });
    }

    public static LeafData setSwitch(int type, boolean open) {
        return write(CMD_SETTING, KEY_SWITCH, b(type, open ? 1 : 0));
    }

    /** 回复: 第 i 字节是开关类型 i 的状态 */
    public static LeafData getSwitches() {
        return read(CMD_SETTING, KEY_SWITCH, (d, v) -> {
            // The array length follows the reply, so a watch with more switch types yields a
            // longer array.
            v.switches = new boolean[d.length];
            for (int i = 0; i < d.length; i++) v.switches[i] = d[i] != 0;
            return DONE;
        });
    }

    public static LeafData setAutoSleep(int bedHour, int bedMin, int awakeHour, int awakeMin, int cycle) {
        // 5 single bytes.
        return write(CMD_SETTING, KEY_AUTO_SLEEP, b(bedHour, bedMin, awakeHour, awakeMin, cycle));
    }

    public static LeafData getAutoSleep() {
        return read(CMD_SETTING, KEY_AUTO_SLEEP, (d, v) -> {
            // Missing trailing bytes read as 0.
            v.autoSleep = ints(d, 5);
            return DONE;
        });
    }

    /** 开关, 周期, 间隔(分钟), 开始时, 分, 结束时, 分, 步数(2) */
    public static LeafData setInactivityAlert(int enable, int cycle, int interval, int startHour, int startMin, int endHour, int endMin, int steps) {
        // 9 bytes: seven single bytes, then steps as 2 bytes.
        return write(CMD_SETTING, KEY_INACTIVITY, concat(b(enable, cycle, interval, startHour, startMin, endHour, endMin), le(steps, 2)));
    }

    public static LeafData getInactivityAlert() {
        return read(CMD_SETTING, KEY_INACTIVITY, (d, v) -> {
            int[] a = ints(d, 8);
            // ints put only byte 7 into a[7]; the 2-byte steps at bytes 7 and 8 replace it.
            a[7] = le(d, 7, 2);
            v.inactivityAlert = a;
            return DONE;
        });
    }

    public static LeafData setDoNotDisturb(boolean enable, int startHour, int startMin, int endHour, int endMin) {
        return write(CMD_SETTING, KEY_DO_NOT_DISTURB, b(enable ? 1 : 0, startHour, startMin, endHour, endMin));
    }

    public static LeafData getDoNotDisturb() {
        return read(CMD_SETTING, KEY_DO_NOT_DISTURB, (d, v) -> {
            v.doNotDisturb = ints(d, 5);
            return DONE;
        });
    }

    public static LeafData setHeartRateAlarm(int enable, int low, int high) {
        return write(CMD_SETTING, KEY_HEART_RATE_ALARM, b(enable, low, high));
    }

    public static LeafData getHeartRateAlarm() {
        return read(CMD_SETTING, KEY_HEART_RATE_ALARM, (d, v) -> {
            v.heartRateAlarm = ints(d, 3);
            return DONE;
        });
    }

    public static LeafData setHeartRateFrequency(int minutes) {
        return write(CMD_SETTING, KEY_HEART_RATE_FREQUENCY, b(minutes));
    }

    public static LeafData getHeartRateFrequency() {
        return read(CMD_SETTING, KEY_HEART_RATE_FREQUENCY, (d, v) -> {
            v.heartRateFrequency = d[0] & 0xFF;
            return DONE;
        });
    }

    /** 表盘 8 字节: 日期格式, 时间格式, 电量显示, 农历, 屏幕格式, 背景风格, 心率/运动数据显示, 用户名显示 */
    public static LeafData setFace(byte[] face) {
        // The caller's array is sent unchanged.
        return write(CMD_SETTING, KEY_FACE, face);
    }

    public static LeafData getFace() {
        return read(CMD_SETTING, KEY_FACE, (d, v) -> {
            int[] a = ints(d, 8);
            v.dateFormat = a[0];
            v.timeFormat = a[1];
            v.batteryShow = a[2];
            v.lunarFormat = a[3];
            v.screenFormat = a[4];
            v.backgroundStyle = a[5];
            // Byte 6 feeds both heartRateFormat and sportDataShow.
            v.heartRateFormat = a[6];
            v.sportDataShow = a[6];
            v.usernameFormat = a[7];
            return DONE;
        });
    }

    // ---------------- 数据 ----------------

    /** 回复: 运动, 睡眠, 心率, 计时运动, 情绪 的条数，各 2 字节 */
    public static LeafData getDataCount() {
        return read(CMD_DATA, KEY_COUNTS, (d, v) -> {
            // 10 bytes holding five 2-byte counts; remindCount is not part of this reply and comes
            // from getReminderCount.
            v.sportCount = le(d, 0, 2);
            v.sleepCount = le(d, 2, 2);
            v.heartRateCount = le(d, 4, 2);
            v.realTimeSportCount = le(d, 6, 2);
            v.moodCount = le(d, 8, 2);
            return DONE;
        });
    }

    /** 记录: 时间戳 4, 步数 4, 距离 4, 卡路里 4, 运动分钟 2 */
    public static LeafData getSportData(int count) {
        // Each SportBT starts at offset 4 of its frame; see records.
        return BluetoothCommand.<SportBT>records(DATA_SPORT, count, (v, reset) -> v.sportBTDataList = fresh(v.sportBTDataList, reset),
                (d, o, i) -> new SportBT(i, time(d, o), le(d, o + 4, 4), le(d, o + 8, 4), le(d, o + 12, 4), le(d, o + 16, 2)));
    }

    /** 记录: 时间戳 4, 类型 1 */
    public static LeafData getSleepData(int count) {
        return BluetoothCommand.<SleepBT>records(DATA_SLEEP, count, (v, reset) -> v.sleepBTDataList = fresh(v.sleepBTDataList, reset),
                (d, o, i) -> new SleepBT(i, time(d, o), d[o + 4] & 0xFF));
    }

    /** 记录: 时间戳 4, 心率 1 */
    public static LeafData getHeartRateData(int count) {
        return BluetoothCommand.<HeartRateBT>records(DATA_HEART_RATE, count, (v, reset) -> v.heartRateBTDataList = fresh(v.heartRateBTDataList, reset),
                (d, o, i) -> new HeartRateBT(i, time(d, o), d[o + 4] & 0xFF));
    }

    /** 记录: 开始 4, 结束 4, 类型 1, 步数 4, 卡路里 4, 距离 4, 运动秒数 2, 平均心率 1 */
    public static LeafData getRealTimeSportData(int count) {
        return BluetoothCommand.<RealTimeSportBT>records(DATA_REAL_TIME_SPORT, count, (v, reset) -> v.realTimeSportBTDataList = fresh(v.realTimeSportBTDataList, reset),
                (d, o, i) -> {
                    RealTimeSportBT bt = new RealTimeSportBT();
                    bt.index = i;
                    bt.startTimeStamp = time(d, o);
                    bt.endTimeStamp = time(d, o + 4);
                    bt.type = d[o + 8] & 0xFF;
                    bt.step = le(d, o + 9, 4);
                    bt.calories = le(d, o + 13, 4);
                    bt.distance = le(d, o + 17, 4);
                    bt.sportTime = le(d, o + 21, 2);
                    bt.heartRateAvg = d[o + 23] & 0xFF;
                    return bt;
                });
    }

    /** 记录: 时间戳 4, 疲劳度 1 */
    public static LeafData getMoodData(int count) {
        return BluetoothCommand.<MoodBT>records(DATA_MOOD, count, (v, reset) -> v.moodBTDataList = fresh(v.moodBTDataList, reset),
                (d, o, i) -> new MoodBT(time(d, o), d[o + 4] & 0xFF));
    }

    public static LeafData deleteData(int dataKey) {
        // Deletes one whole data type, such as DATA_SPORT, with no payload; ACK checks the reply.
        return new LeafData(new LeafCommandSendData(CMD_DATA, D, dataKey), ACK);
    }

    // ---------------- 提醒 ----------------

    /** 回复: 条数, 提醒协议类型 */
    public static LeafData getReminderCount() {
        return read(ReminderProtocolUtil.CMD_REMINDER, ReminderProtocolUtil.KEY_COUNT, (d, v) -> {
            v.remindCount = d[0] & 0xFF;
            // A one-byte reply means the watch uses the plain protocol.
            v.reminderProtocol = d.length > 1 ? d[1] & 0xFF : ReminderProtocolType.NORMAL;
            return DONE;
        });
    }

    public static LeafData getReminder(int protocolType) {
        return new ReminderGetData(protocolType);
    }

    /** 新增(index 0，由手表分配)或修改一条提醒，记录布局与 ReminderGetData 读回的相同 */
    public static LeafData setReminder(ReminderBT bt, int protocolType) {
        // The text, as produced by utf8 with 64, is the last field of every fixed layout below.
        byte[] text = utf8(bt.content, 64);
        // 4 bytes: year as 2, then month and day.
        byte[] date = concat(le(bt.year, 2), b(bt.month, bt.day));
        int enable = bt.enable ? 1 : 0;
        byte[] record;
        // The layouts differ by which of date, shock and repeat they carry, and each starts with
        // index. Example, EX_DATE_SHOCK: index, type, date 4, hour, min, cycle, enable, shock,
        // then text.
        switch (protocolType) {
            case ReminderProtocolType.EX_DATE:
                record = concat(b(bt.index, bt.type), date, b(bt.hour, bt.min, bt.cycle, enable), text);
                break;
            case ReminderProtocolType.EX_SHOCK:
                record = concat(b(bt.index, bt.type, bt.hour, bt.min, bt.cycle, enable, bt.shock), text);
                break;
            case ReminderProtocolType.EX_DATE_SHOCK:
                record = concat(b(bt.index, bt.type), date, b(bt.hour, bt.min, bt.cycle, enable, bt.shock), text);
                break;
            case ReminderProtocolType.EX_DATE_SHOCK_REPEAT:
                // Only this layout and PERFECT carry watchRemindId, right after index; repeatValue
                // takes 2 bytes.
                record = concat(b(bt.index, bt.watchRemindId, bt.type), date, b(bt.hour, bt.min, bt.cycle, enable, bt.shock, bt.repeatType),
                        le(bt.repeatValue, 2), text);
                break;
            case ReminderProtocolType.PERFECT:
                record = perfect(bt.index, bt.watchRemindId, bt.type, bt.content, bt.cycle, bt.hour, bt.min, bt.enable, bt.shock);
                break;
            default:
                // NORMAL and any other type use the shortest layout: index, type, hour, min,
                // cycle, enable, text.
                record = concat(b(bt.index, bt.type, bt.hour, bt.min, bt.cycle, enable), text);
        }
        return reminderWrite(protocolType, record);
    }

    public static LeafData setReminder(ReminderExBT bt) {
        // Only the first time is sent; an empty or null list gives 00:00.
        ReminderExBT.Time time = bt.timeList == null || bt.timeList.isEmpty() ? new ReminderExBT.Time(0, 0) : bt.timeList.get(0);
        return reminderWrite(ReminderProtocolType.PERFECT,
                perfect(bt.index, bt.id, bt.type, bt.customType, bt.cycle, time.hour, time.min, bt.enable, bt.shockRingType));
    }

    public static LeafData deleteReminder(int index, int id) {
        // Uses the count key with the delete action; the payload is index then id, one byte each.
        return new LeafData(new LeafCommandSendData(ReminderProtocolUtil.CMD_REMINDER, D, ReminderProtocolUtil.KEY_COUNT, b(index, id)), ACK);
    }

    private static LeafData reminderWrite(int protocolType, byte[] record) {
        // Both cmd and key come from ReminderProtocolUtil for the protocol type, and ACK checks
        // the reply.
        return new LeafData(new LeafCommandSendData(ReminderProtocolUtil.getCommandCode(protocolType), W,
                ReminderProtocolUtil.getDataOperationCode(protocolType), record), ACK);
    }

    private static byte[] perfect(int index, int id, int type, String text, int cycle, int hour, int min, boolean enable, int shock) {
        // Index and id as plain bytes, then entries keyed 0 type, 1 text, 2 cycle, 4 hour and
        // minute, 6 enable, 7 shock; keys 3 and 5 are not written.
        return concat(b(index, id), entry(0, b(type)), entry(1, utf8(text, 64)), entry(2, b(cycle)), entry(4, b(hour, min)),
                entry(6, b(enable ? 1 : 0)), entry(7, b(shock)));
    }

    // ---------------- 推送 ----------------

    /** 种类, 类型, 时间(年 2, 月, 日, 时, 分), 条数, 标题长度, 标题, 内容 */
    public static LeafData message(int kind, int type, Date date, int count, String title, String content) {
        // Title and content go through utf8 with 64 and 160 respectively.
        byte[] t = utf8(title, 64);
        byte[] c = utf8(content, 160);
        // Only the title's byte length is sent, so the content is whatever follows the title; date
        // adds 6 bytes, for a payload of 10 bytes plus title plus content.
        return write(CMD_PUSH, PUSH_MESSAGE, concat(b(kind, type), date(date), b(count, t.length), t, c));
    }

    /** 单位, 天数, 城市长度, 城市, 每天: 图标, 最低, 最高, 当前（有符号） */
    public static LeafData weather(String city, boolean temperatureUnit, List<WeatherBT> list) {
        byte[] name = utf8(city, 48);
        // At most 7 days are sent; a null list sends a header with zero days.
        int days = list == null ? 0 : Math.min(list.size(), 7);
        // Header: unit flag (1 when temperatureUnit is true), day count, city byte length, then
        // the city.
        byte[] out = concat(b(temperatureUnit ? 1 : 0, days, name.length), name);
        for (int i = 0; i < days; i++) {
            WeatherBT w = list.get(i);
            // Each day takes 4 bytes cast to signed bytes, e.g. -5 becomes 0xFB; the date string
            // is not sent.
            out = concat(out, b(w.weatherCode, w.tempLow, w.tempHigh, w.temp));
        }
        return write(CMD_PUSH, PUSH_WEATHER, out);
    }

    /** 8 个 long（小端），每个是一段日期有无日程的位图 */
    public static LeafData calendarMonth(long[] months) {
        byte[] out = new byte[0];
        // Each long becomes 8 little-endian bytes; the array length is sent as given, not forced
        // to 8.
        for (long m : months) out = concat(out, le(m, 8));
        return write(CMD_PUSH, PUSH_CALENDAR_MONTH, out);
    }

    /** 标志, 年 2, 月, 日, 时, 分, 内容 */
    public static LeafData calendarDay(CalendarBT c) {
        // flag, year 2, month, day, hour, min, then content via utf8 with 64; location and
        // reminderMinutes are not sent.
        return write(CMD_PUSH, PUSH_CALENDAR_DAY, concat(b(c.flag), le(c.year, 2), b(c.month, c.day, c.hour, c.min), utf8(c.content, 64)));
    }

    // ---------------- 工具 ----------------

    private interface ListOf<T> {
        /**
         * Returns the record list held in the BluetoothVar, first replacing it with a new empty
         * one when reset is true.
         */
        LinkedList<T> get(BluetoothVar v, boolean reset);
    }

    private interface ItemOf<T> {
        /**
         * Builds one record from d starting at offset, tagged with its 1-based index.
         */
        T parse(byte[] d, int offset, int index);
    }

    /**
     * 请求数据: [条数 2]。手表每条记录回一帧: [总条数 2][序号 2，从 1 开始][记录]；没有数据时回 [0 0 0 0]。
     * 序号不连续时重新获取。
     */
    private static <T> LeafData records(int key, int count, ListOf<T> listOf, ItemOf<T> itemOf) {
        // The only state is the list in BluetoothVar: index 1, or 0 on an empty reply, starts a
        // new list, and each later frame must be the next one. Example with total 3: frames 1 and
        // 2 return CONTINUE and frame 3 returns DONE. If frame 3 arrives right after frame 1, size
        // 1 expects index 2, so the list is reset and RESEND rewrites the whole request.
        return read(CMD_DATA, key, (d, v) -> {
            int total = le(d, 0, 2), index = le(d, 2, 2);
            LinkedList<T> list = listOf.get(v, index <= 1);
            // No data; the reset above has already left an empty list.
            if (total == 0) return DONE;
            if (index != list.size() + 1) {
                listOf.get(v, true);
                // BluetoothManager rewrites the request while writes remain and fails the command
                // otherwise.
                return RESEND;
            }
            list.add(itemOf.parse(d, 4, index));
            // CONTINUE makes BluetoothManager wait for the next frame with a fresh timeout.
            return index >= total ? DONE : CONTINUE;
        }, le(count, 2));
    }

    private static <T> LinkedList<T> fresh(LinkedList<T> old, boolean reset) {
        // Keeps appending to the existing list unless a reset is asked for or no list exists yet.
        return reset || old == null ? new LinkedList<>() : old;
    }

    private static LeafData read(int cmd, int key, LeafDataParser parser, byte... data) {
        // Every read carries its parser; the optional bytes form the request payload.
        return new LeafData(new LeafCommandSendData(cmd, R, key, data), parser);
    }

    private static LeafData write(int cmd, int key, byte... data) {
        return new LeafData(new LeafCommandSendData(cmd, W, key, data), ACK);
    }

    private static int le(byte[] d, int from, int len) {
        // Reads len bytes starting at from as one little-endian value; bytesToLong takes an
        // inclusive end, so le(d, 4, 4) reads bytes 4 to 7. Values above Integer.MAX_VALUE wrap
        // when cast to int.
        return (int) ParseUtil.bytesToLong(d, from, from + len - 1);
    }

    private static long time(byte[] d, int from) {
        // A 4-byte timestamp starting at from, kept as long.
        return ParseUtil.bytesToLong(d, from, from + 3);
    }

    private static byte[] le(long value, int len) {
        // Encodes value as len bytes; every multi-byte field sent goes through here.
        return ParseUtil.longToBytes(value, len);
    }

    private static byte[] b(int... values) {
        byte[] out = new byte[values.length];
        // Keeps only the low 8 bits of each int, e.g. 300 becomes 44 and -1 becomes 0xFF.
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    private static int[] ints(byte[] d, int n) {
        int[] a = new int[n];
        // Reads unsigned bytes up to the shorter of n and the reply, leaving later entries 0 and
        // ignoring extra bytes.
        for (int i = 0; i < n && i < d.length; i++) a[i] = d[i] & 0xFF;
        return a;
    }

    private static byte[] date(Date date) {
        Calendar c = Calendar.getInstance();
        // null means now; the fields use the default time zone.
        c.setTime(date == null ? new Date() : date);
        // 6 bytes: year 2, then month converted from Calendar's zero-based value, day, hour and
        // minute.
        return concat(le(c.get(Calendar.YEAR), 2), b(c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
    }
}
