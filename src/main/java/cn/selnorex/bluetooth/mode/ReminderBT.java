/*
 * Holds one reminder as plain public fields so it can be serialized and passed around. Each
 * argument constructor fills the fields that one wire layout carries and records that layout in
 * protocolType, leaving the other fields at their zero defaults. The no-argument constructor
 * leaves everything at defaults, so protocolType reads as PROTOCOL_NORMAL. toString prints the
 * reminder fields with Chinese labels but omits protocolType and watchRemindId.
 */
package cn.selnorex.bluetooth.mode;

import java.io.Serializable;

/**
 * 提醒
 */

public class ReminderBT implements Serializable {

    /**
     * The five layout codes 0 to 4 are the only values the constructors store in protocolType;
     * each step up adds a date block, a shock type, or a repeat pair.
     */
    public static final int PROTOCOL_NORMAL = 0; //无年月日，无震动类型，无重复类型
    public static final int PROTOCOL_DATE = 1; //有年月日，无震动类型，无重复类型
    public static final int PROTOCOL_SHOCK = 2; //无年月日，有震动类型，无重复类型
    public static final int PROTOCOL_DATE_SHOCK = 3;//有年月日，有震动类型，无重复类型
    public static final int PROTOCOL_DATE_SHOCK_REPEAT = 4;//有年月日，有震动类型，有重复类型
    //索引
    public int index = 0;

    //类型
    public int type = 0;

    //年
    public int year = 0;

    //月
    public int month = 0;

    //日
    public int day = 0;

    //时
    public int hour = 0;

    //分
    public int min = 0;

    //震动类型
    public int shock = 0;

    //周期
    public int cycle = 0;

    //开关
    public boolean enable = false;

    //重复类型  REPEAT_TYPE_xxx
    public int repeatType = 0;

    //重复值  REPEAT_VALUE_xxx
    public int repeatValue = 0;

    //内容
    public String content = "";

    /**
     * Set by every argument constructor to one PROTOCOL_ constant, so readers can tell whether the
     * date, shock and repeat fields carry real data or just defaults.
     */
    public int protocolType = 0;

    /**
     * No constructor here assigns this, so it stays 0 unless set directly.
     */
    public int watchRemindId;

    public ReminderBT() {
    }

    /**
     * The cycle argument is a byte widened to int with sign extension, so (byte) 0xFF arrives as
     * -1; the same holds for the next three constructors.
     */
    public ReminderBT(int index, int type, int hour, int min, byte cycle, boolean enable, String content) {
        this.index = index;
        this.type = type;
        this.year = 0;
        this.month = 0;
        this.day = 0;
        this.hour = hour;
        this.min = min;
        this.shock = 0;
        this.cycle = cycle;
        this.enable = enable;
        this.content = content;
        this.protocolType = PROTOCOL_NORMAL;
    }

    /**
     * Same as the previous constructor plus a shock type; the date fields are zeroed explicitly.
     */
    public ReminderBT(int index, int type, int hour, int min, int shock, byte cycle, boolean enable, String content) {
        this.index = index;
        this.type = type;
        this.year = 0;
        this.month = 0;
        this.day = 0;
        this.hour = hour;
        this.min = min;
        this.cycle = cycle;
        this.enable = enable;
        this.shock = shock;
        this.content = content;
        this.protocolType = PROTOCOL_SHOCK;
    }

    public ReminderBT(int index, int type, int year, int month, int day, int hour, int min, byte cycle, boolean enable, String content) {
        this.index = index;
        this.type = type;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.shock = 0;
        this.cycle = cycle;
        this.enable = enable;
        this.content = content;
        this.protocolType = PROTOCOL_DATE;
    }

    /**
     * Like the date constructor but keeps the given shock type; repeatType and repeatValue stay 0
     * here, as in all constructors above.
     */
    public ReminderBT(int index, int type, int year, int month, int day, int hour, int min, int shock, byte cycle, boolean enable, String content) {
        this.index = index;
        this.type = type;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.shock = shock;
        this.cycle = cycle;
        this.enable = enable;
        this.content = content;
        this.protocolType = PROTOCOL_DATE_SHOCK;
    }


    /**
     * Only constructor that sets repeatType and repeatValue, and it takes cycle as a plain int, so
     * no byte sign extension applies.
     */
    public ReminderBT(int index, int type, int year, int month, int day, int hour, int min, int shock, int cycle, boolean enable, int repeatType, int repeatValue, String content) {
        this.index = index;
        this.type = type;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.shock = shock;
        this.cycle = cycle;
        this.enable = enable;
        this.repeatType = repeatType;
        this.repeatValue = repeatValue;
        this.content = content;
        this.protocolType = PROTOCOL_DATE_SHOCK_REPEAT;
    }

    @Override
    public String toString() {
        return "ReminderBT{" +
                "索引=" + index +
                ", 类型=" + type +
                ", 年=" + year +
                ", 月=" + month +
                ", 日=" + day +
                ", 时=" + hour +
                ", 分=" + min +
                ", 震动类型=" + shock +
                ", 周期=" + cycle +
                ", 开关=" + enable +
                ", 重复类型=" + repeatType +
                ", 重复值=" + repeatValue +
                ", 内容='" + content + '\'' +
                '}';
    }

}
