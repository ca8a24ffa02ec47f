/*
 * Value holder whose date, times and repeat are nested serializable types; only content has a
 * default, the empty string.
 */
package cn.selnorex.bluetooth.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 从手表读回的提醒
 */
public class ReminderFinalBT implements Serializable {
    public int index;
    public int id;
    public int type;
    public String content = "";
    public int cycle;
    public Date date;
    public List<Time> timeList;
    public Repeat repeat;
    public boolean enable;
    public int shockRingType;
    public int snoozeTime;

    public static class Date implements Serializable {
        public int year;
        public int month;
        public int day;
    }

    public static class Time implements Serializable {
        public int hour;
        public int min;
    }

    public static class Repeat implements Serializable {
        public int type;
        public int value;

        public Repeat() {
        }

        /**
         * Reads both bytes as unsigned, e.g. byte -1 becomes 255.
         */
        public Repeat(byte type, byte value) {
            this.type = type & 0xFF;
            this.value = value & 0xFF;
        }
    }

    /**
     * Shows only the first time, as hour:min without padding (e.g. 7:5), and nothing when there
     * are no times.
     */
    @Override
    public String toString() {
        return "ReminderFinalBT{index=" + index + ", id=" + id + ", type=" + type + ", content='" + content + "', cycle=" + cycle
                + ", enable=" + enable + ", time=" + (timeList == null || timeList.isEmpty() ? "" : timeList.get(0).hour + ":" + timeList.get(0).min) + '}';
    }
}
