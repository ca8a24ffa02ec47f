/*
 * EventBus event that carries one phone message toward the watch. msgType is one of the SEND_
 * constants, and objectArray is a payload whose order and length depend on that type.
 */
package cn.selnorex.messagepush;

/**
 * 手机消息（来电、短信、社交、邮件、日历、音乐），经 EventBus 交给 presenter 发给手表
 */
public class NotificationMessage {
    public static final String SEND_INCOME_CALL = "cn.selnorex.messagepush.SEND_INCOME_CALL";
    public static final String SEND_MISS_CALL = "cn.selnorex.messagepush.SEND_MISS_CALL";
    public static final String SEND_OFF_CALL = "cn.selnorex.messagepush.SEND_OFF_CALL";
    public static final String SEND_SMS = "cn.selnorex.messagepush.SEND_SMS";
    public static final String SEND_SOCIAL = "cn.selnorex.messagepush.SEND_SOCIAL";
    public static final String SEND_EMAIL = "cn.selnorex.messagepush.SEND_EMAIL";
    public static final String SEND_CALENDAR = "cn.selnorex.messagepush.SEND_CALENDAR";
    public static final String SEND_MUSIC_NOTIFICATION = "cn.selnorex.messagepush.SEND_MUSIC_NOTIFICATION";

    public String msgType;
    public Object[] objectArray;

    /**
     * The payload is whatever the sender passes: for example empty for SEND_OFF_CALL, and caller,
     * Date and miss count for SEND_MISS_CALL.
     */
    public NotificationMessage(String msgType, Object... objectArray) {
        this.msgType = msgType;
        this.objectArray = objectArray;
    }
}
