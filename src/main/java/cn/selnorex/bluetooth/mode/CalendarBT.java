/*
 * One calendar entry for calendarDay, with its time split into local date fields when it is
 * constructed.
 */
package cn.selnorex.bluetooth.mode;

import java.util.Calendar;
import java.util.List;

/**
 * 日程，flag: 0 唯一一条, 1 第一条, 2 中间, 3 最后一条, 4 没有日程
 */
public class CalendarBT {
    public int flag;
    public long timeStamp; //毫秒
    public int year, month, day, hour, min;
    public String location;
    public String content;
    public List<Integer> reminderMinutes;

    public CalendarBT(int flag, long timeMillis, String location, String title, List<Integer> reminderMinutes) {
        this.flag = flag;
        this.timeStamp = timeMillis;
        this.location = location;
        this.content = title == null ? "" : title;
        this.reminderMinutes = reminderMinutes;
        // The fields come from a Calendar in the default time zone, so they follow the device's
        // zone. MONTH is zero-based and gets 1 added, e.g. March gives 3. Later changes to
        // timeStamp do not update these fields.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day + " " + hour + ":" + min + " " + content + " " + (location == null ? "" : location) + " " + reminderMinutes;
    }
}
