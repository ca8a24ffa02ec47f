/*
 * Forwards phone notifications to a connected watch and keeps the watch's schedule in step with
 * the system calendar. After init registers the singleton on EventBus, onEventMainThread checks
 * each NotificationMessage's type and payload length. It hands the positional objectArray to a
 * send method, which calls the Bluetooth layer through the unified sendSocialNewPush when PSP
 * reports the 42P flag, and through the per-type legacy calls otherwise. sendCalendarView
 * separately throttles, checks permissions and the connection, then reads events on an IO thread
 * via getCalendar and repeatActivities. It pushes the time, month view and day view, and skips a
 * resend whose CRC matches the last list sent.
 */
package cn.selnorex.presenter.implement;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.selnorex.bluetooth.mode.CalendarBT;
import cn.selnorex.messagepush.NotificationMessage;
import cn.selnorex.messagepush.mode.Notifications;
import cn.selnorex.ota.util.OtaUtil;
import cn.selnorex.presenter.PresenterAppContext;
import cn.selnorex.presenter.device.DeviceType;
import cn.selnorex.presenter.interfaces.PVBluetoothCall;
import cn.selnorex.presenter.mode.L38ISocialInfo;
import cn.selnorex.presenter.remotecontrol.RemoteControlManager;
import cn.selnorex.presenter.util.CommonUtil;
import cn.selnorex.presenter.util.LogUtil;
import cn.selnorex.presenter.util.TimeUtil;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import me.everything.providers.android.calendar.CalendarProvider;
import me.everything.providers.android.calendar.Event;
import me.everything.providers.android.calendar.Reminder;
import me.everything.providers.core.Data;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 消息推送
 */

public enum PMessagePush {
    INSTANCE;
    private String TAG = PMessagePush.class.getSimpleName();
    private Context context;
    /**
     * All watch commands go through this interface, bound to the PBluetooth singleton in the
     * constructor; sendCalendarView also calls PBluetooth.INSTANCE directly for the time sync.
     */
    private PVBluetoothCall pvBluetoothCall;
    /**
     * CRC of the last schedule text sent as a day view. -100 means none is remembered, and it is
     * reset to -100 after an empty schedule is sent, so the next non-empty list is compared
     * against -100 rather than an older CRC.
     */
    private int lastCalendarCRC;
    /**
     * Time of the last calendar read that passed the permission check; it starts at 0, so the
     * first call is never throttled.
     */
    private long lastCalendarTimeStamp;

    /**
     * The enum constructor runs once, when INSTANCE is first touched, so the Bluetooth binding and
     * the CRC sentinel exist before init is called.
     */
    PMessagePush() {
        pvBluetoothCall = PBluetooth.INSTANCE;
        lastCalendarCRC = -100;
    }

    /**
     * Registering with EventBus is what makes onEventMainThread receive NotificationMessage posts,
     * so this must run before any are delivered; onDestroy undoes it.
     */
    public void init(Context context) {
        LogUtil.i(TAG, "PMessagePush ... init");
        this.context = context;
        CommonUtil.setEventBus(true, this);
    }

    public void onDestroy() {
        LogUtil.i(TAG, "PMessagePush ... onDestroy");
        CommonUtil.setEventBus(false, this);
    }

    /**
     * Runs on the main thread. Each message type requires an exact objectArray length, and
     * messages with an unknown type or a wrong length are dropped; only the social branch logs the
     * received length first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotificationMessage boardcastMessage) {
        if (boardcastMessage == null || TextUtils.isEmpty(boardcastMessage.msgType)) {
            return;
        }

        switch (boardcastMessage.msgType) {
            case "cn.selnorex.messagepush.SEND_INCOME_CALL":
                if (boardcastMessage.objectArray != null && boardcastMessage.objectArray.length == 1) {
                    sendIncomeCall(boardcastMessage);
                }
                break;
            case "cn.selnorex.messagepush.SEND_MISS_CALL":
                if (boardcastMessage.objectArray != null && boardcastMessage.objectArray.length == 3) {
                    sendMissCall(boardcastMessage);
                }
                break;
            case "cn.selnorex.messagepush.SEND_OFF_CALL":
                // Hang-up needs no payload, so it is the only branch that skips the objectArray
                // check.
                sendOffCall();
                break;
            case "cn.selnorex.messagepush.SEND_SMS":
                if (boardcastMessage.objectArray != null && boardcastMessage.objectArray.length == 4) {
                    sendSMS(boardcastMessage);
                }
                break;
            case "cn.selnorex.messagepush.SEND_SOCIAL":
                LogUtil.i(TAG, "接收到eventBus 消息 len : " + (boardcastMessage.objectArray == null ? 0 : boardcastMessage.objectArray.length));
                if (boardcastMessage.objectArray != null && boardcastMessage.objectArray.length == 7) {
                    sendSocial(boardcastMessage);
                }
                break;
            case "cn.selnorex.messagepush.SEND_EMAIL":
                if (boardcastMessage.objectArray != null && boardcastMessage.objectArray.length == 5) {
                    sendEmail(boardcastMessage);
                }
                break;
            case "cn.selnorex.messagepush.SEND_CALENDAR":
                if (boardcastMessage.objectArray != null && boardcastMessage.objectArray.length == 4) {
                    sendCalendar(boardcastMessage);
                }
                break;
            case "cn.selnorex.messagepush.SEND_MUSIC_NOTIFICATION":
                if (boardcastMessage.objectArray != null && boardcastMessage.objectArray.length == 1) {
                    LogUtil.i(TAG, "SEND_MUSIC_NOTIFICATION---接收到eventBus 消息 len : " + boardcastMessage.objectArray.length);
                    // Music notifications are not sent to the watch here; the Notifications object
                    // goes to RemoteControlManager to extract the song name.
                    Notifications mNotification = (Notifications) boardcastMessage.objectArray[0];
                    RemoteControlManager.INSTANCE.parseSongName(mNotification);
                }
                break;
        }
    }

    /**
     * 发送电话提醒
     *
     * @param msg
     */
    public void sendIncomeCall(NotificationMessage msg) {
        // The payload is [caller]. The 42P path sends type code 5 with the current time, because
        // the payload carries no timestamp.
        String callerName = msg.objectArray[0].toString();
        if (PSP.INSTANCE.getIs42P()) {
            pvBluetoothCall.sendSocialNewPush(callerName, "", new Date(), (byte) 5);
        } else {
            pvBluetoothCall.sendIncomeCall(callerName);
        }
    }

    /**
     * 发送未接来电记录
     *
     * @param msg
     */
    private void sendMissCall(NotificationMessage msg) {
        // The payload is [number, Date, Integer total]. Element 2 must be a boxed Integer for the
        // cast to succeed, and the 42P path drops the total.
        String missTeleNumber = msg.objectArray[0].toString();
        Date missCallDate = (Date) msg.objectArray[1];
        int missCallTotalCount = (int) msg.objectArray[2];
        if (PSP.INSTANCE.getIs42P()) {
            pvBluetoothCall.sendSocialNewPush(missTeleNumber, "", missCallDate, (byte) 0);
        } else {
            pvBluetoothCall.sendMissCall(missTeleNumber, missCallDate, missCallTotalCount);
        }
    }

    /**
     * 发挂断来电
     */
    private void sendOffCall() {
        // On 42P the hang-up is sent as a unified push with empty title and content, type code 6
        // and the current time.
        if (PSP.INSTANCE.getIs42P()) {
            pvBluetoothCall.sendSocialNewPush("", "", new Date(), (byte) 6);
        } else {
            pvBluetoothCall.sendOffCall();
        }
    }

    /**
     * 发送短信
     *
     * @param msg
     */
    private void sendSMS(NotificationMessage msg) {
        // The payload is [number, text, Date, Integer unread]; only the legacy path receives the
        // unread count.
        String smsTeleNUmber = msg.objectArray[0].toString();
        String smsMessage = msg.objectArray[1].toString();
        Date smsDate = (Date) msg.objectArray[2];
        int smsUnreadCount = (int) msg.objectArray[3];
        if (PSP.INSTANCE.getIs42P()) {
            pvBluetoothCall.sendSocialNewPush(smsTeleNUmber, smsMessage, smsDate, (byte) 1);
        } else {
            pvBluetoothCall.sendSMS(smsTeleNUmber, smsMessage, smsDate, smsUnreadCount);
        }
    }


    /**
     * 发送社交推送
     * 兼容old社交推送
     *
     * @param msg
     */
    public void sendSocial(NotificationMessage msg) {

        // The sender fixes the payload order: [title, content, Date, Byte type, Integer group,
        // Integer version code, Boolean group end]. Each cast throws ClassCastException if a
        // different box type is supplied.
        String title = msg.objectArray[0].toString();
        String content = msg.objectArray[1].toString();
        Date currDate = (Date) msg.objectArray[2];
        byte activityType = (byte) msg.objectArray[3];

        int group = (int) msg.objectArray[4];

        int messageVersionCode = (int) msg.objectArray[5];
        boolean isGroupEnd = (boolean) msg.objectArray[6];
        LogUtil.e(TAG, "notificationCount = " + group);
        // The L38I check comes first, so for that model the 42P flag is ignored and the message is
        // re-posted on EventBus as an L38ISocialInfo instead of going straight to Bluetooth.
        if (DeviceType.L38I.equals(PSP.INSTANCE.getDeviceType())) {
            EventBus.getDefault().post(new L38ISocialInfo(title, content, currDate, group, activityType));
        } else {
            byte newVersionActivityType = activityType;
            // For L11 the type is converted with CommonUtil.getOldNotificationType, and the
            // converted value is used on both the 42P and the legacy paths.
            if (DeviceType.L11.equals(PSP.INSTANCE.getDeviceType())) {
                newVersionActivityType = CommonUtil.getOldNotificationType(activityType);
            }
            if (PSP.INSTANCE.getIs42P()) {
                pvBluetoothCall.sendSocialNewPush(title, content, currDate, newVersionActivityType);
            } else {
                // The group, version code and group-end flag reach the watch only on this legacy
                // path.
                pvBluetoothCall.sendSocial(title, content, currDate, newVersionActivityType, group,
                        messageVersionCode, isGroupEnd);
            }
        }
    }

    /**
     * 发送邮箱
     *
     * @param msg
     */
    public void sendEmail(NotificationMessage msg) {
        // The payload is [title, sender, Date, Byte type, Integer unread]. On 42P the sender is
        // passed as content with type code 3.
        String emailTitle = msg.objectArray[0].toString();
        String emailFrom = msg.objectArray[1].toString();
        Date emailSendDate = (Date) msg.objectArray[2];
        // Element 3 is unboxed as a Byte and then widened to int, so the sender must supply a Byte
        // here, unlike sendCalendar, which expects an Integer.
        int emailPushMessageNumberType = (byte) msg.objectArray[3];
        int emailUnreadCount = (int) msg.objectArray[4];
        if (PSP.INSTANCE.getIs42P()) {
            pvBluetoothCall.sendSocialNewPush(emailTitle, emailFrom, emailSendDate, (byte) 3);
        } else {
            pvBluetoothCall.sendEmail(emailTitle, emailFrom, emailSendDate, emailPushMessageNumberType, emailUnreadCount);
        }
    }

    /**
     * 发送日历状态
     *
     * @param msg
     */
    public void sendCalendar(NotificationMessage msg) {
        // The payload is [title, source, Date, Integer type]. On 42P the source is passed as
        // content with type code 4.
        String calendarTitle = msg.objectArray[0].toString();
        String calendarFrom = msg.objectArray[1].toString();
        Date calendarSendDate = (Date) msg.objectArray[2];
        int calendarPushMessageNumberType = (int) msg.objectArray[3];
        if (PSP.INSTANCE.getIs42P()) {
            pvBluetoothCall.sendSocialNewPush(calendarTitle, calendarFrom, calendarSendDate, (byte) 4);
        } else {
            pvBluetoothCall.sendSchedule(calendarTitle, calendarFrom, calendarSendDate, calendarPushMessageNumberType);
        }
    }

    /**
     * Resyncs the watch's schedule with the system calendar. It returns without sending when
     * called within 3 seconds of the last accepted read, when calendar permissions are missing, or
     * when no device is connected. Otherwise it does the reading and sending asynchronously.
     */
    public void sendCalendarView(Context context) {
        LogUtil.i(TAG, "日历状态发生改变...");
        // Example: a call at stamp+2500 ms is skipped, while one at stamp+3000 ms proceeds.
        if (Math.abs(System.currentTimeMillis() - lastCalendarTimeStamp) < 3000) {
            LogUtil.e(TAG, "两次日历状态变化太快，跳过...");
            return;
        }
        LogUtil.w(TAG, "日历读取中...");
        // Both read and write calendar permissions are required; check returns false if either is
        // denied.
        String[] permArray = new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        boolean permissionState = check(context, permArray);
        LogUtil.i(TAG, "日历权限:" + permissionState);
        if (!permissionState) {
            return;
        }
        // The stamp is set after the permission check but before the connection check, so a call
        // made while disconnected still starts a new 3-second window.
        lastCalendarTimeStamp = System.currentTimeMillis();
        if (!pvBluetoothCall.isConnect()) {
            LogUtil.e(TAG, "还没有连接设备，不发送日程");
            return;
        }
        // Everything below runs off the main thread. getCalendar executes on an IO scheduler, and
        // with no observeOn the result consumer runs there too. A RuntimeException from
        // getCalendar reaches the error consumer, which only prints it, so nothing is sent.
        Flowable.just(1)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, List<CalendarBT>>() {
                    @Override
                    public List<CalendarBT> apply(Integer integer) throws Exception {
                        return getCalendar();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<CalendarBT>>() {
                    @Override
                    public void accept(List<CalendarBT> calendarBTList) throws Exception {
                        // A non-empty list whose events are all in the past falls through to the
                        // empty-schedule branch below, because both returns sit inside the
                        // non-empty calendarList block.
                        if (calendarBTList != null && calendarBTList.size() > 0) {
                            int addCalendarMonthCount;//最多添加16个
                            LinkedList<CalendarBT> calendarList = new LinkedList<>();
                            long timeStamp = System.currentTimeMillis();
                            // Eight slots filled by TimeUtil.findMonthView from every event's
                            // date, including past ones; slot 7 is sent first and slots 0 to 6
                            // after it.
                            long[] calendarMonthViewArray = new long[8];
                            addCalendarMonthCount = 0;
                            for (CalendarBT calendarBT : calendarBTList) {
                                TimeUtil.findMonthView(calendarMonthViewArray, calendarBT.year, calendarBT.month, calendarBT.day);
                                Log.e(TAG, "flag:" + calendarBT.flag);
                                // Only events later than now are kept, at most 16 of them. Because
                                // getCalendar sorts by timestamp, 20 upcoming events yield the 16
                                // earliest.
                                if (calendarBT.timeStamp > timeStamp) {

                                    LogUtil.i(TAG, "可以加入");
                                    if (addCalendarMonthCount < 16) {
                                        LogUtil.w(TAG, "---加入的月视图(" + calendarBT.year + "-" + calendarBT.month + "-" + calendarBT.day + " " + calendarBT.hour + ":" + calendarBT.min + " " + calendarBT.content + ")");
                                        calendarList.add(calendarBT);
                                        addCalendarMonthCount++;
                                    }
                                } else {
                                    LogUtil.i(TAG, "不可以加入");
                                }
                            }

                            // Elements 0 to 2 of this array become the three time-zone arguments
                            // of setDateTime, in that order.
                            int[] timeZoneArray = TimeUtil.getTimeZone4City();
                            LogUtil.i("Message", "TimeZone--timeUnit:" + timeZoneArray[0] + ",timeHour:" + timeZoneArray[1] + ",timeMin:" + timeZoneArray[2]);
                            Calendar now = Calendar.getInstance();
                            // The time sync and the month view below go out whenever the read
                            // produced events, even if the day view is later skipped for a
                            // matching CRC. Calendar.MONTH is zero-based, so March is sent as 3.
                            PBluetooth.INSTANCE.setDateTime(
                                    null,
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH) + 1,
                                    now.get(Calendar.DAY_OF_MONTH),
                                    now.get(Calendar.HOUR_OF_DAY),
                                    now.get(Calendar.MINUTE),
                                    now.get(Calendar.SECOND),
                                    0,
                                    0,
                                    timeZoneArray[0],
                                    timeZoneArray[1],
                                    timeZoneArray[2],
                                    2,
                                    new String[0]
                            );
                            pvBluetoothCall.setCalendarMonthView(null,
                                    calendarMonthViewArray[7],
                                    calendarMonthViewArray[0],
                                    calendarMonthViewArray[1],
                                    calendarMonthViewArray[2],
                                    calendarMonthViewArray[3],
                                    calendarMonthViewArray[4],
                                    calendarMonthViewArray[5],
                                    calendarMonthViewArray[6]);
                            // Flags mark list position: with two or more entries the first gets 1
                            // and the last gets 3, middle entries keep the flag they were built
                            // with, and a single entry gets 0.
                            if (calendarList.size() > 0) {
                                if (calendarList.size() > 1) {
                                    calendarList.getFirst().flag = 1;
                                    calendarList.getLast().flag = 3;
                                } else {
                                    calendarList.getFirst().flag = 0;
                                }
                                // The fingerprint text is each entry's toString joined with CRLF,
                                // so any change to CalendarBT.toString changes the CRC and forces
                                // a resend.
                                String calendarS = "";
                                for (CalendarBT cal : calendarList) {
                                    String calStr = cal.toString();
                                    calendarS += calStr + "\r\n";
                                }

                                LogUtil.i(TAG, "-------------有日程待发送，检查CRC中...");
                                // CRC16 over the default-charset bytes of the joined text; the
                                // same event list on the next read gives the same value and is not
                                // resent.
                                int crc = (int) OtaUtil.bytesToLong(OtaUtil.crc16(calendarS.getBytes()), 0, 1);
                                if (lastCalendarCRC == crc) {
                                    LogUtil.e(TAG, "相同日程了，不用发送日程...");
                                    return;
                                }

                                LogUtil.w(TAG, "最终发送的日程是:\r\n" + calendarS);
                                lastCalendarCRC = crc;
                                // The CRC is stored before sending, and
                                // clearContactCalendarCommand runs before setCalendarDayView, the
                                // same order the empty branch uses.
                                pvBluetoothCall.clearContactCalendarCommand();
                                pvBluetoothCall.setCalendarDayView(null, calendarList);
                                return;
                            }
                        }
                        LogUtil.i(TAG, "日程为空，告诉设备没有日程");
                        lastCalendarCRC = -100;
                        List<CalendarBT> calendarList = new ArrayList<>();
                        // When nothing is upcoming, the watch gets one placeholder entry built
                        // with 4, timestamp 0, empty text and no reminders. The CRC sentinel is
                        // restored, so the next real list is not compared with an older one.
                        CalendarBT calendarBT = new CalendarBT(4, 0, "", "", null);
                        calendarList.add(calendarBT);
                        pvBluetoothCall.clearContactCalendarCommand();
                        pvBluetoothCall.setCalendarDayView(null, calendarList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Returns true only when every listed permission is granted; a null context or a null or empty
     * list gives false. Example: READ_CALENDAR granted and WRITE_CALENDAR denied gives false.
     */
    public boolean check(Context context, String... permissions) {
        if (context == null || permissions == null || permissions.length == 0)
            return false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 一定要单线程处理
    private synchronized List<CalendarBT> getCalendar() {
        // Reads every visible calendar through the provider wrapper and returns one CalendarBT per
        // event start plus any expanded repeats, sorted oldest first. Any exception is rethrown as
        // RuntimeException for the Flowable error path.
        List<CalendarBT> calendarBTList;
        try {
            LogUtil.i(TAG, "----------------------------------------------------------获取系统日历...");
            calendarBTList = new ArrayList<>();
            CalendarProvider calendarProvider = new CalendarProvider(PresenterAppContext.INSTANCE.getContext());
            Data<me.everything.providers.android.calendar.Calendar> calendarData = calendarProvider.getCalendars();
            // A null result yields an empty list, which sendCalendarView turns into the
            // placeholder schedule.
            if (calendarData == null) {
                LogUtil.i(TAG, "---calendarData 为空,可能没有写日历权限");
                return new ArrayList<>();
            }

            // Builds the filter window from the first of this month. On 15 March, set gives 1
            // March 00:00:00, and adding 7 months gives 1 October as the end. Going back 8 months
            // and one day then gives 31 January as the start. set leaves the milliseconds
            // unchanged.
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
            calendar.add(Calendar.MONTH, 7);
            long endTimeMillis = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, -8);
            calendar.add(Calendar.DATE, -1);
            long startTimeMillis = calendar.getTimeInMillis();
            List<me.everything.providers.android.calendar.Calendar> list = calendarData.getList();
            if (list != null && list.size() > 0) {
                LogUtil.i(TAG, "日历总类型:" + list.size() + " 过滤开始时间戳 : " + startTimeMillis + " 过滤结束时间戳 : " + endTimeMillis);
                for (int i = 0; i < list.size(); i++) {
                    me.everything.providers.android.calendar.Calendar c = list.get(i);
                    LogUtil.i(TAG, "\r\n" + (i + 1) + "/" + list.size() + "、Calendar " + c.toString());
                    Log.e(TAG, "calendar:" + i + " " + JSONObject.toJSONString(c));
                    // Calendars marked not visible are skipped along with all their events.
                    if (c.visible == false) {
                        LogUtil.e(TAG, "该类型日历已关闭...");
                        continue;
                    }
                    Data<Event> eventData = calendarProvider.getEvents(c.id);

                    List<Event> events = (eventData).getList();
                    LogUtil.i(TAG, " 该类型日历条数:" + events.size());
                    for (Event event : events) {
                        // Only the start time is checked against the window. An event qualifies if
                        // it has a title, starts inside the window and is not marked deleted.
                        if (!TextUtils.isEmpty(event.title) && (event.dTStart >= startTimeMillis && event.dTStart <= endTimeMillis)) {
                            if (event.deleted) {
                                continue;
                            }
                            // Each reminder's minute offset is collected into one list, shared by
                            // the event and all its expanded repeats.
                            Data<Reminder> reminderData = calendarProvider.getReminders(event.id);
                            List<Reminder> reminders = reminderData.getList();
                            List<Integer> reminderMinutesList = new ArrayList<>();
                            if (reminders != null) {
                                for (Reminder reminder : reminders) {
                                    reminderMinutesList.add(reminder.minutes);
                                }
                            }
                            if (!TextUtils.isEmpty(event.rRule)) {//重复类型
                                // Repeats are expanded only when the event has a rule and dTend is
                                // 0; other recurring events contribute just their first start
                                // below. Expanded times are not checked against the window.
                                if (event.dTend == 0) {
                                    //1、解析RRule后生成
                                    long[] repeatActivities = repeatActivities(event.dTStart, event.rRule);
                                    if (repeatActivities != null && repeatActivities.length > 0) {
                                        for (long time : repeatActivities) {
                                            LogUtil.i(TAG, "重复的时间是:" + TimeUtil.timeStampToString(time, 1));
                                            // Zero entries are slots repeatActivities left
                                            // unfilled, for example when the rule names no known
                                            // frequency.
                                            if (time > 0) {
                                                CalendarBT calendarBT = new CalendarBT(2, time, event.eventLocation, event.title, reminderMinutesList);
                                                calendarBTList.add(calendarBT);
                                            }
                                        }
                                    }
                                }
                            }
                            // The event's own start is added in every case, so an expanded
                            // recurring event appears once for its start and up to 15 more times.
                            CalendarBT calendarBT = new CalendarBT(2, event.dTStart, event.eventLocation, event.title, reminderMinutesList);
                            calendarBTList.add(calendarBT);
                            LogUtil.i(TAG, "类型(" + event.accountType + ") 标题:" + event.title + " 开始时间:" + TimeUtil.timeStampToString(event.dTStart, 1) + " 结束时间:" + TimeUtil.timeStampToString(event.dTend, 1) + " 重复:" + event.rRule);
                        }
                    }
                    LogUtil.i(TAG, "目前日历总条数" + calendarBTList.size());
                }

                // Ascending timeStamp order lets sendCalendarView keep the earliest upcoming
                // events when it caps the list at 16.
                if (calendarBTList.size() > 0) {
                    Collections.sort(calendarBTList, new Comparator<CalendarBT>() {
                        @Override
                        public int compare(CalendarBT p1, CalendarBT p2) {
                            if (p1.timeStamp > p2.timeStamp)
                                return 1;
                            else if (p1.timeStamp < p2.timeStamp)
                                return -1;
                            return 0;
                        }
                    });
                }
            }
            return calendarBTList;
        } catch (
                Exception e) {
            e.printStackTrace();
            // Wrapping keeps the failure inside the Flowable, where the error consumer receives it
            // instead of a list.
            throw new RuntimeException(e);
        }

    }

    /**
     * DAILY
     * WEEKLY
     * MONTHLY
     * YEARLY
     * RRULE: FREQ=DAILY;INTERVAL=8;UNTIL=19970322T203000Z
     *
     * @param rRule 格式
     */
    private long[] repeatActivities(long startDate, String rRule) {
        // Produces 15 occurrences after startDate, stepped by the INTERVAL value (default 1) in
        // the unit of the first frequency word found. The start itself is not included, and other
        // parts of the rule, such as COUNT or UNTIL, are not read.
        int timeNumber = 1;
        // Fixed size: callers always get 15 slots, left at 0 when no frequency word matches.
        long[] array = new long[15];
        try {
            // INTERVAL is read only when the rule has ";" separators. For FREQ=DAILY;INTERVAL=8
            // the part "INTERVAL=8" gives a step of 8.
            if (rRule.contains("INTERVAL")) {
                if (rRule.contains(";")) {
                    String[] args = rRule.split(";");
                    for (String s : args) {
                        if (s.contains("INTERVAL=")) {
                            String[] intervals = s.split("=");
                            timeNumber = Integer.parseInt(intervals[1]);
                            break;
                        }
                    }
                }
            }
            // Frequencies are tested by substring in the order DAILY, WEEKLY, MONTHLY, YEARLY.
            // With a step of 8 days and a start of 1 March, the slots hold 9 March, 17 March and
            // so on, up to 120 days later.
            if (rRule.contains("DAILY")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startDate);
                for (int i = 0; i < array.length; i++) {
                    calendar.add(Calendar.DATE, timeNumber);
                    array[i] = calendar.getTimeInMillis();
                }
            } else if (rRule.contains("WEEKLY")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startDate);
                for (int i = 0; i < array.length; i++) {
                    calendar.add(Calendar.WEEK_OF_YEAR, timeNumber);
                    array[i] = calendar.getTimeInMillis();
                }
            } else if (rRule.contains("MONTHLY")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startDate);
                for (int i = 0; i < array.length; i++) {
                    calendar.add(Calendar.MONTH, timeNumber);
                    array[i] = calendar.getTimeInMillis();
                }
            } else if (rRule.contains("YEARLY")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startDate);
                for (int i = 0; i < array.length; i++) {
                    calendar.add(Calendar.YEAR, timeNumber);
                    array[i] = calendar.getTimeInMillis();
                }
            }

            return array;
        } catch (Exception e) {
            // A non-numeric INTERVAL throws before any slot is filled, so this case returns all
            // zeros, which the time > 0 check in getCalendar skips.
            e.printStackTrace();
        }
        return array;
    }
}
