/*
 * Numbers the reminder record layouts from 0 to 5. Each is-method tests for exactly one of them.
 * ReminderProtocolUtil adds this number to 0x10 to choose the record key.
 */
package cn.selnorex.bluetooth.util;

/**
 * 提醒协议类型（0..4 与 ReminderBT.PROTOCOL_* 相同）
 */
public class ReminderProtocolType {
    public static final int NORMAL = 0;
    public static final int EX_DATE = 1;
    public static final int EX_SHOCK = 2;
    public static final int EX_DATE_SHOCK = 3;
    public static final int EX_DATE_SHOCK_REPEAT = 4;
    public static final int PERFECT = 5;

    public static boolean isPerfect(int type) {
        return type == PERFECT;
    }

    public static boolean isExDate(int type) {
        return type == EX_DATE;
    }

    public static boolean isExShock(int type) {
        return type == EX_SHOCK;
    }

    public static boolean isExDateShock(int type) {
        return type == EX_DATE_SHOCK;
    }

    public static boolean isExDateShockRepeate(int type) {
        return type == EX_DATE_SHOCK_REPEAT;
    }
}
