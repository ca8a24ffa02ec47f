/*
 * Reads a wall-clock string as GMT+8 time and writes the same instant out in another zone. For
 * example, 08:00:00 in GMT+8 becomes 00:00:00 of the same day in UTC.
 */
package cn.selnorex.presenter.logic.tzhelp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * GMT+8 的时间字符串转换到其他时区
 */
public class TimeConverter {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String convertFromGmt8(String gmt8Time, TimeZone target) {
        return convertFromGmt8(gmt8Time, PATTERN, target);
    }

    /** 输入输出同一格式；空格式按 "yyyy-MM-dd HH:mm:ss"，解析失败原样返回 */
    public static String convertFromGmt8(String gmt8Time, String pattern, TimeZone target) {
        if (gmt8Time == null || gmt8Time.isEmpty()) return gmt8Time;
        if (pattern == null || pattern.isEmpty()) pattern = PATTERN;
        // A new formatter per call means no SimpleDateFormat state is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            long time = format.parse(gmt8Time).getTime();
            // The zone is switched only after parsing, so the same pattern writes the instant back
            // out in target time.
            format.setTimeZone(target);
            return format.format(time);
        } catch (ParseException e) {
            return gmt8Time;
        }
    }
}
