/*
 * Reminder for the key-value protocol, built with Builder and sent by setReminder, which always
 * uses the PERFECT layout and only the first entry of timeList.
 */
package cn.selnorex.bluetooth.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新协议（键值）提醒，按 id 识别手表上的提醒
 */
public class ReminderExBT implements Serializable {
    public int id;
    public int index;
    public int type;
    public String customType;
    /**
     * setReminder sends 00:00 when this list is null or empty.
     */
    public List<Time> timeList = new ArrayList<>();
    public int cycle;
    public boolean enable;
    public int shockRingType;

    public static class Time implements Serializable {
        public int hour;
        public int min;

        public Time(int hour, int min) {
            this.hour = hour;
            this.min = min;
        }
    }

    public static class Builder {
        /**
         * Each builder call sets a field on this one instance, and build returns that same
         * instance every time, so calls made after build change the reminder already returned.
         */
        private final ReminderExBT bt = new ReminderExBT();

        public Builder id(int id) {
            bt.id = id;
            return this;
        }

        public Builder index(int index) {
            bt.index = index;
            return this;
        }

        public Builder type(int type) {
            bt.type = type;
            return this;
        }

        public Builder customType(String customType) {
            bt.customType = customType;
            return this;
        }

        public Builder timeList(List<Time> timeList) {
            // Stores the caller's list itself, which may be null.
            bt.timeList = timeList;
            return this;
        }

        public Builder cycle(int cycle) {
            bt.cycle = cycle;
            return this;
        }

        public Builder enable(boolean enable) {
            bt.enable = enable;
            return this;
        }

        public Builder shockRingType(int shockRingType) {
            bt.shockRingType = shockRingType;
            return this;
        }

        public ReminderExBT build() {
            return bt;
        }
    }
}
