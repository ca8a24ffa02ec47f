/*
 * Declares every command the presenter can send to a watch over Bluetooth, plus connection
 * control. Most calls take a PVBluetoothCallback and report through it instead of returning a
 * value, and the varargs macs choose the target devices. BIND_TYPE_* and SYNC_TYPE_* are
 * single-bit flags that are OR-ed into one int. COMMAND_* are plain category codes passed as the
 * int category argument. BindDevice builds its step list from a BIND_TYPE_* mask and tags its
 * reads with COMMAND_BIND.
 */
package cn.selnorex.presenter.interfaces;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.mode.CalendarBT;
import cn.selnorex.bluetooth.mode.Protocol;
import cn.selnorex.bluetooth.mode.ReminderBT;
import cn.selnorex.bluetooth.mode.ReminderExBT;
import cn.selnorex.bluetooth.mode.WeatherBT;
import cn.selnorex.presenter.mode.Weather;

import java.util.Date;
import java.util.List;

/**
 * 手表命令。结果走 PVBluetoothCallback；macs 为空时发给 PSP 里保存的 MAC。
 * 带 int category 的重载：命令分类（COMMAND_*），checkContainSyncCommand/checkContainPageCommand 按它判断。
 */
public interface PVBluetoothCall {

    // 绑定步骤（位掩码）
    int BIND_TYPE_GET_WATCH_ID = 1;
    /**
     * Each bind flag is its own bit, so a mask is tested with (mask and FLAG) != 0. For example, 1
     * | 1<<3 = 9 asks only for the watch id step and the unit step.
     */
    int BIND_TYPE_GET_DEVICE_VERSION = 1 << 1;
    int BIND_TYPE_SET_LANGUAGE = 1 << 2;
    int BIND_TYPE_SET_UNIT = 1 << 3;
    int BIND_TYPE_SET_USER_INFO = 1 << 4;
    int BIND_TYPE_SET_TIME_SURFACE_SETTING = 1 << 5;
    /**
     * Value 64; BindDevice maps this bit to its bindConfirm step, the last in its list.
     */
    int BIND_TYPE_PROTOCOL_6E = 1 << 6;

    // 同步项（位掩码）
    int SYNC_TYPE_GET_HEART_RATE = 1;
    /**
     * The sync flags reuse the same bit positions as the bind flags but form a separate set, so
     * the masks must not be mixed: 2 means unit here but device version in the bind set.
     */
    int SYNC_TYPE_GET_UNIT = 1 << 1;
    int SYNC_TYPE_GET_DEVICE_DISPLAY = 1 << 2;
    int SYNC_TYPE_GET_REAL_TIME_SPORT = 1 << 3;
    int SYNC_TYPE_GET_GPS = 1 << 4;

    // 命令分类
    int COMMAND_BIND = 0;
    /**
     * Category codes are compared as whole values, not bits. COMMAND_BIND is 0, so and-ing any
     * category with it always gives zero.
     */
    int COMMAND_PAGE = 1;
    int COMMAND_PUSH = 2;
    int COMMAND_SYNC = 4;

    // ---------------- 连接 ----------------
    void startService();

    void endService();

    void resetService();

    void connect(String mac);

    /**
     * Connects with no MAC argument, unlike connect(String).
     */
    void connectByScan();

    void disConnect();

    /**
     * The MAC overload targets one device; the no-argument form names no target.
     */
    void disConnect(String mac);

    boolean isConnect();

    boolean isConnect(String mac);

    /**
     * A per-device setting keyed by MAC.
     */
    void setIsAutoReconnect(String mac, boolean isAutoReconnect);

    void setIsSend03PairProtocolType(boolean send01, boolean send02, boolean send03);

    boolean isL28T();

    void setL28T(boolean isL28T);

    int getRealTimeHeartRateValue();

    BluetoothVar getBluetoothVarByMAC(String mac);

    /**
     * Takes and returns an array of MACs, so a varargs parameter can be passed straight through.
     */
    String[] checkMACs(String... macs);

    boolean checkContainSyncCommand();

    boolean checkContainPageCommand();

    void clearSendCommand();

    /**
     * The MAC overload limits the clearing to one device.
     */
    void clearSendCommand(String mac);

    void clearContactCalendarCommand();

    // ---------------- 设备信息 / 绑定 ----------------
    void getUID(PVBluetoothCallback cb, int category, String... macs);

    /**
     * isBind chooses between binding and unbinding the given uid within the same command.
     */
    void bindUID(PVBluetoothCallback cb, int category, boolean isBind, String uid, String... macs);

    /**
     * Has no category argument, unlike getUID and bindUID beside it.
     */
    void checkInit(PVBluetoothCallback cb, String... macs);

    void getWatchID(PVBluetoothCallback cb, int category, String... macs);

    void getBatteryPower(PVBluetoothCallback cb, String... macs);

    void getBatteryPower(PVBluetoothCallback cb, int category, String... macs);

    void getDeviceVersion(PVBluetoothCallback cb, String... macs);

    /**
     * BindDevice calls this with isEx false and COMMAND_BIND.
     */
    void getDeviceVersion(PVBluetoothCallback cb, boolean isEx, int category, String... macs);

    void getDeviceVersionEx(PVBluetoothCallback cb);

    void getDeviceVersionAfterOTA(PVBluetoothCallback cb);

    /**
     * versionType is a selector in addition to category; this interface does not fix its values.
     */
    void getLemovtDeviceVersion(PVBluetoothCallback cb, int versionType, int category, String... macs);

    void bindLemovtDevice(PVBluetoothCallback cb, int category, String... macs);

    void syncLemovtDeviceData(PVBluetoothCallback cb, boolean isUserInfoTime, int category, String... macs);

    void getSportSleepMode(PVBluetoothCallback cb, int category, String... macs);

    /**
     * Takes an explicit protocol list and a category instead of MACs.
     */
    void getProtocolSet(PVBluetoothCallback cb, List<Protocol> protocols, int category);

    void restoreFactory(PVBluetoothCallback cb, String... macs);

    /**
     * The SYNC_TYPE_* bits are the named values declared here for syncType.
     */
    void syncBluetoothData(PVBluetoothCallback cb, int syncType);

    // ---------------- 数据 ----------------
    void getAllDataTypeCount(PVBluetoothCallback cb, String... macs);

    void getAllDataTypeCount(PVBluetoothCallback cb, int category, String... macs);

    void getSportDataCount(PVBluetoothCallback cb, String... macs);

    void getSleepDataCount(PVBluetoothCallback cb, String... macs);

    /**
     * The count argument goes with the matching getSportDataCount read above; getSleepData follows
     * the same pattern.
     */
    void getSportData(PVBluetoothCallback cb, int count, int category, String... macs);

    void getSleepData(PVBluetoothCallback cb, int count, int category, String... macs);

    void deleteSportData(PVBluetoothCallback cb, String... macs);

    void deleteSportData(PVBluetoothCallback cb, int category, String... macs);

    void deleteSleepData(PVBluetoothCallback cb, int category, String... macs);

    void getHeartRateCount(PVBluetoothCallback cb, int category, String... macs);

    /**
     * Unlike the sport and sleep reads, this one has no category overload.
     */
    void getHeartRateData(PVBluetoothCallback cb, int count, String... macs);

    void deleteHeartRateData(PVBluetoothCallback cb, int category, String... macs);

    void getRealTimeSportDataCount(PVBluetoothCallback cb, String... macs);

    void getRealTimeSportDataCount(PVBluetoothCallback cb, int category, String... macs);

    void getRealTimeSportTime(PVBluetoothCallback cb, int count, String... macs);

    void getRealTimeSportTime(PVBluetoothCallback cb, int count, int category, String... macs);

    void deleteRealTimeSportTime(PVBluetoothCallback cb, String... macs);

    void deleteRealTimeSportTime(PVBluetoothCallback cb, int category, String... macs);

    void getMoodData(PVBluetoothCallback cb, int count, String... macs);

    // ---------------- 设置 ----------------
    void setDateTime(PVBluetoothCallback cb, int year, int month, int day, int hour, int minute, int second,
                     int timeFormat, int mode, int timeZoneUnit, int timeZoneHour, int timeZoneMin);

    /**
     * The longer overload adds a category and target MACs to the same eleven time fields. The time
     * zone is split into an hour and a minute field, so a half-hour offset needs both.
     */
    void setDateTime(PVBluetoothCallback cb, int year, int month, int day, int hour, int minute, int second,
                     int timeFormat, int mode, int timeZoneUnit, int timeZoneHour, int timeZoneMin, int category, String... macs);

    void setLanguage(PVBluetoothCallback cb, int language, String... macs);

    void getUnit(PVBluetoothCallback cb);

    /**
     * BindDevice passes PSP.getUnit() here, the same value it treats as imperial when it equals 1.
     */
    void setUnit(PVBluetoothCallback cb, int unit, String... macs);

    /**
     * When this is called from BindDevice.setUserInfo, height and weight arrive already converted
     * to centimetres and kilograms.
     */
    void setUserInfo(PVBluetoothCallback cb, int sex, int age, float height, float weight, String... macs);

    /**
     * Adds stepLength to the arguments of the previous overload.
     */
    void setUserInfo(PVBluetoothCallback cb, int sex, int age, float height, float weight, int stepLength, String... macs);

    /**
     * Takes the birthday as year, month and day with integer height and weight, where setUserInfo
     * takes an age and floats.
     */
    void updateL28TUserInfo(PVBluetoothCallback cb, int sex, int year, int month, int day, int height, int weight,
                            int stepLength, int goal, int gar, String... macs);

    void getGoal(PVBluetoothCallback cb);

    /**
     * Each goal setter comes in a plain form and a category form that take the same goal int.
     */
    void setStepGoal(PVBluetoothCallback cb, int goal, String... macs);

    void setStepGoal(PVBluetoothCallback cb, int goal, int category, String... macs);

    void setCaloriesGoal(PVBluetoothCallback cb, int goal, String... macs);

    void setCaloriesGoal(PVBluetoothCallback cb, int goal, int category, String... macs);

    void setDistanceGoal(PVBluetoothCallback cb, int goal, String... macs);

    void setDistanceGoal(PVBluetoothCallback cb, int goal, int category, String... macs);

    void setSleepGoal(PVBluetoothCallback cb, int goal, String... macs);

    void setSleepGoal(PVBluetoothCallback cb, int goal, int category, String... macs);

    void setSportTimeGoal(PVBluetoothCallback cb, int goal, String... macs);

    void setSportTimeGoal(PVBluetoothCallback cb, int goal, int category, String... macs);

    /**
     * 开关类型: 0 防丢, 1 免打扰, 2 睡眠, 3 预设睡眠, 4 来电, 5 未接来电, 6 短信, 7 社交, 8 邮件, 9 日程,
     * 14 抬手亮屏, 18 自动心率, 21 心率变异性测量
     */
    void setSwitchSetting(PVBluetoothCallback cb, int switchType, boolean isOpen, String... macs);

    /**
     * Reads back the switch states that setSwitchSetting writes one type at a time.
     */
    void getSwitchSetting(PVBluetoothCallback cb, String... macs);

    /**
     * cycle is sent with the bed and awake times; this interface does not fix its encoding.
     */
    void setAutoSleep(PVBluetoothCallback cb, int bedHour, int bedMin, int awakeHour, int awakeMin, int cycle, String... macs);

    void getAutoSleep(PVBluetoothCallback cb);

    void setInactivityAlert(PVBluetoothCallback cb, int enable, int cycle, int interval, int startHour, int startMin,
                            int endHour, int endMin);

    /**
     * The two overloads differ in the type of cycle, int versus byte. The byte form also adds
     * steps between endHour and endMin, so argument order has to be checked against the overload
     * used.
     */
    void setInactivityAlert(PVBluetoothCallback cb, int enable, byte cycle, int interval, int startHour, int startMin,
                            int endHour, int steps, int endMin);

    void getInactivityAlert(PVBluetoothCallback cb);

    /**
     * Takes enable as a boolean, while setInactivityAlert and setHeartRateAlarmThreshold take it
     * as an int.
     */
    void setDoNotDisturb(PVBluetoothCallback cb, boolean enable, int startHour, int startMin, int endHour, int endMin);

    void getDoNotDisturb(PVBluetoothCallback cb);

    void setCaloriesType(PVBluetoothCallback cb, boolean isActiveAndResting, String... macs);

    void getCaloriesType(PVBluetoothCallback cb, String... macs);

    void setShockStrength(PVBluetoothCallback cb, int strength, String... macs);

    void getShockMode(PVBluetoothCallback cb);

    void setAnalogMode(PVBluetoothCallback cb, int mode, boolean scale);

    void getAnalogMode(PVBluetoothCallback cb);

    /**
     * low and high are the two alarm bounds, and enable is an int, not a boolean.
     */
    void setHeartRateAlarmThreshold(PVBluetoothCallback cb, int enable, int low, int high, String... macs);

    void getHeartRateAlarmThreshold(PVBluetoothCallback cb);

    void setAutoHeartRateFrequency(PVBluetoothCallback cb, int frequency, String... macs);

    void getAutoHeartRateFrequency(PVBluetoothCallback cb);

    /** 表盘 8 字节: 日期格式, 时间格式, 电量显示, 农历, 屏幕格式, 背景风格, 心率/运动数据显示, 用户名显示 */
    void setL38ITimeFace(PVBluetoothCallback cb, int len, byte dateFormat, byte timeFormat, byte batteryShow, byte lunarFormat,
                         byte screenFormat, byte backgroundStyle, byte heartRateFormat, byte usernameFormat, String... macs);

    /**
     * Has no MAC argument, unlike the setter.
     */
    void getL38ITimeFace(PVBluetoothCallback cb);

    /**
     * Takes the same eight settings as setL38ITimeFace, but as ints and without a length.
     * BindDevice passes the stored date format, time format 1 or 2, and zero for the other six.
     */
    void setTimeSurfaceSetting(PVBluetoothCallback cb, int dateFormat, int timeFormat, int batteryShow, int lunarFormat,
                               int screenFormat, int backgroundStyle, int sportDataShow, int usernameFormat, String... macs);

    void getTimeSurfaceSetting(PVBluetoothCallback cb, String... macs);

    /**
     * The hand angles and the clock time are sent together, and category tags the command.
     */
    void machineTiming(PVBluetoothCallback cb, int hourAngle, int minuteAngle, int hour, int minute, int second, int category);

    /** mode: 0 停止, 1 持续转动, 2 解锁进入, 3 退出手动, 5 退出并复位 */
    void watchMoveKeep(PVBluetoothCallback cb, int step, boolean clockwise, int mode);

    /**
     * Takes the same step, direction and mode parameters as watchMoveKeep.
     */
    void watchMoveOne(PVBluetoothCallback cb, int step, boolean clockwise, int mode);

    // ---------------- 提醒 ----------------
    void getReminderCount(PVBluetoothCallback cb, String... macs);

    /**
     * The New variants pair with ReminderExBT and the older ones with ReminderBT.
     */
    void getReminderCountNew(PVBluetoothCallback cb, String... macs);

    void getReminder(PVBluetoothCallback cb, int count, String... macs);

    void getReminderNew(PVBluetoothCallback cb, int category, String... macs);

    void addReminder(PVBluetoothCallback cb, ReminderBT reminderBT, String... macs);

    void setReminderNew(PVBluetoothCallback cb, int category, ReminderExBT reminderExBT, String... macs);

    /**
     * The ReminderBT form needs both the old and the new copy, while the ReminderExBT form takes
     * one object.
     */
    void changeReminder(PVBluetoothCallback cb, ReminderBT oldReminder, ReminderBT newReminder);

    void changeReminder(PVBluetoothCallback cb, ReminderExBT reminderExBT, String... macs);

    void deleteReminder(PVBluetoothCallback cb, ReminderBT reminderBT, String... macs);

    void deleteReminder(PVBluetoothCallback cb, ReminderExBT reminderExBT, String... macs);

    // ---------------- 推送 ----------------
    void sendIncomeCall(String name);

    /**
     * The push calls take no callback, so no success or failure comes back through
     * PVBluetoothCallback.
     */
    void sendMissCall(String number, Date date, int count);

    void sendOffCall();

    void sendSMS(String number, String content, Date date, int count);

    void sendEmail(String title, String from, Date date, int type, int count);

    void sendSchedule(String title, String from, Date date, int type);

    void sendSocial(String title, String content, Date date, byte type, int count, int messageVersionCode, boolean isGroupEnd);

    /**
     * The two sendSocial overloads are told apart by the types after date: byte type and int count
     * in one, and int category, count and type plus MACs in the other.
     */
    void sendSocial(String appName, String content, Date date, int category, int count, int type, String... macs);

    void sendSocialNewPush(String title, String content, Date date, byte type);

    /**
     * temperatureUnit is a boolean choosing between two units, and the list gives one WeatherBT
     * per entry.
     */
    void sendWeather(PVBluetoothCallback cb, String city, boolean temperatureUnit, List<WeatherBT> weatherBTList);

    void send38IWeather(PVBluetoothCallback cb, Weather weather);

    /**
     * Eight longs, one for each month slot from month0 to month7.
     */
    void setCalendarMonthView(PVBluetoothCallback cb, long month0, long month1, long month2, long month3, long month4,
                              long month5, long month6, long month7);

    /**
     * The day view takes a list of CalendarBT entries, the per-day counterpart of the month view
     * above.
     */
    void setCalendarDayView(PVBluetoothCallback cb, List<CalendarBT> calendarList);
}
