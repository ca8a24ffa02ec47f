/*
 * Default profile and inactivity-alert settings as int constants.
 */
package cn.selnorex.sp;

/** 默认值. Height in mm and weight in 0.1 kg (callers divide by 10). */
public class SPDefaultCommonValue {
    /**
     * 1700 mm is 170 cm.
     */
    public static final int DEFAULT_HEIGHT = 1700;
    /**
     * 600 / 10 = 60.0 kg.
     */
    public static final int DEFAULT_WEIGHT = 600;
    public static final int DEFAULT_GENDER = 0;
    public static final int DEFAULT_BIRTHDAY_YEAR = 1990;
    public static final int DEFAULT_BIRTHDAY_MONTH = 1;
    public static final int DEFAULT_BIRTHDAY_DAY = 1;
    /**
     * Together with the end values, the default alert window runs from 9:00 to 18:00.
     */
    public static final int DEFAULT_INACTIVITY_ALERT_START_HOUR = 9;
    public static final int DEFAULT_INACTIVITY_ALERT_START_MIN = 0;
    public static final int DEFAULT_INACTIVITY_ALERT_END_HOUR = 18;
    public static final int DEFAULT_INACTIVITY_ALERT_END_MIN = 0;
    public static final int DEFAULT_INACTIVITY_ALERT_INTERVAL = 60;
}
