/*
 * Request carrying a member's data id, a date range, paging values, a device id and the device's
 * current UTC offset in whole hours, taken once when the object is built.
 */
package cn.selnorex.server.mode.Leard;

import cn.selnorex.server.mode.base.BaseRequest;
import cn.selnorex.presenter.util.LogUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class GetLeardToday extends BaseRequest {
    public int ddId;
    public String queryDateStart;
    public String queryDateEnd;
    public int pageIndex;
    public int pageCount;
    public String deviceId;
    public int timeZone;

    public GetLeardToday(int ddId, String queryDateStart,String queryDateEnd, int pageIndex, int pageCount,String deviceId) {
        this.ddId = ddId;
        this.queryDateStart = queryDateStart;
        this.queryDateEnd = queryDateEnd;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.deviceId=deviceId;
        // The offset is read at construction, so a request built before a daylight-saving change
        // keeps the old hour value.
        this.timeZone = getCurrentTimeZone();
        LogUtil.e("timeZone", "timeZone: " + timeZone);
    }

    /**
     * Takes the offset at this instant, daylight saving included, and turns milliseconds into
     * hours with integer division, which drops fractions toward zero: +5:30 gives 19800000 /
     * 3600000 = 5, and -3:30 gives -3.
     */
    private int getCurrentTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60 / 60 / 1000;
    }

    private static String getDateTimeStr(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so the +1 makes March print as 03.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return year + "-" + addZero(month) + "-" + addZero(day) + " " + addZero(hour) + ":" + addZero(minute) + ":" + addZero(second);
    }

    /**
     * Pads single digits only: 7 becomes 07, while 12 stays 12.
     */
    private static String addZero(int paramInt) {
        if (paramInt <= 9) {
            return "0" + paramInt;
        } else {
            return paramInt + "";
        }
    }

}
