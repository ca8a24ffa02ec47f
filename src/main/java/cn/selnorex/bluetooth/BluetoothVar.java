/*
 * Mutable per-watch record shared by reference. MBluetooth hands out one instance per MAC, command
 * parsers overwrite fields as replies arrive, and BluetoothManager sets the live heart rate from
 * event frames. Each field keeps its last value until a later reply replaces it.
 */
package cn.selnorex.bluetooth;

import cn.selnorex.bluetooth.mode.HeartRateBT;
import cn.selnorex.bluetooth.mode.MoodBT;
import cn.selnorex.bluetooth.mode.Protocol;
import cn.selnorex.bluetooth.mode.RealTimeSportBT;
import cn.selnorex.bluetooth.mode.ReminderFinalBT;
import cn.selnorex.bluetooth.mode.SleepBT;
import cn.selnorex.bluetooth.mode.SportBT;

import java.util.LinkedList;
import java.util.List;

/**
 * 一块手表（按 MAC）的状态：解析器把手表的回复写到这里
 */
public class BluetoothVar {
    public String mac;

    // 设备信息
    public int uid;
    public boolean initState;
    public int batteryPower;
    public String watchID;
    public String deviceType;
    public String softVersion;
    public String hardwareVersion;
    public String commProtocol;
    public String functionVersion;
    public String deviceInfo;
    public String otherVersion;
    public int sportSleepMode; // 0 运动模式, 其他 睡眠模式
    public int unit;
    /**
     * Updated from real-time heart-rate event frames, not from a command reply.
     */
    public int realTimeHeartRate;
    /**
     * The same list passed to getProtocolSet, with its values filled in place.
     */
    public List<Protocol> protocolList;

    // 手表当前显示的当天数据
    public int deviceStep, deviceDistance, deviceCalories, deviceHeartRate, deviceSleep, deviceSportTime;

    // 条数
    public int sportCount, sleepCount, heartRateCount, realTimeSportCount, moodCount, remindCount;
    /**
     * Protocol type taken from the reminder count reply; NORMAL when that reply has only one byte.
     */
    public int reminderProtocol;

    // 数据
    public LinkedList<SportBT> sportBTDataList;
    /**
     * Each record list is replaced by a new one when a fetch starts at index 1 or hits a gap, and
     * appended to otherwise.
     */
    public LinkedList<SleepBT> sleepBTDataList;
    public LinkedList<HeartRateBT> heartRateBTDataList;
    public LinkedList<RealTimeSportBT> realTimeSportBTDataList;
    public LinkedList<MoodBT> moodBTDataList;
    public LinkedList<ReminderFinalBT> reminderFinalBTDataList;

    // 设置（读回的原始值）
    public int[] goals = new int[5];            // 步数, 卡路里, 距离, 睡眠, 运动时间
    /**
     * Empty until getSwitches replaces it with one entry per reply byte.
     */
    public boolean[] switches = new boolean[0]; // 按开关类型
    public int[] autoSleep = new int[5];        // 入睡时, 分, 起床时, 分, 周期
    public int[] inactivityAlert = new int[8];  // 开关, 周期, 间隔, 开始时, 分, 结束时, 分, 步数
    public int[] doNotDisturb = new int[5];     // 开关, 开始时, 分, 结束时, 分
    public int[] heartRateAlarm = new int[3];   // 开关, 下限, 上限
    public int heartRateFrequency;
    public int[] analogMode = new int[2];       // 类型, 刻度
    public boolean caloriesType;
    public int shockMode;

    // 表盘
    public int dateFormat, timeFormat, batteryShow, lunarFormat, screenFormat, backgroundStyle, sportDataShow,
            usernameFormat, heartRateFormat;

    public BluetoothVar(String mac) {
        this.mac = mac;
    }
}
