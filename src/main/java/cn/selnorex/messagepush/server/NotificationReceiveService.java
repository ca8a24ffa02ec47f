/*
 * Listens to every posted status bar notification and turns it into at most one EventBus event.
 * Media notifications are checked first, then ongoing ones are dropped, then email apps are
 * handled, then social apps whose stored shockRingType is 0 or more; anything else is ignored.
 * countOf supplies the per-app count sent with email and social events.
 */
package cn.selnorex.messagepush.server;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import cn.selnorex.messagepush.NotificationMessage;
import cn.selnorex.messagepush.mode.ApplicationInfo;
import cn.selnorex.messagepush.mode.Notifications;
import cn.selnorex.messagepush.util.AppInfoUtil;
import cn.selnorex.messagepush.util.SPUtil;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 读取系统通知：社交应用 → SEND_SOCIAL，邮件 → SEND_EMAIL，音乐 → SEND_MUSIC_NOTIFICATION
 */
public class NotificationReceiveService extends NotificationListenerService {

    @Override
    public void onCreate() {
        super.onCreate();
        // Initializing settings here lets findSocialApp read stored shockRingType values instead
        // of the default.
        SPUtil.init(this);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        Notification notification = sbn.getNotification();
        if (pkg == null || pkg.equals(getPackageName()) || notification == null) return;
        Bundle extras = notification.extras;
        // A missing extras bundle or a missing title or text gives empty strings, and styled text
        // is flattened to a plain String.
        String title = extras == null ? "" : String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE, ""));
        String text = extras == null ? "" : String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT, ""));
        Date date = new Date(sbn.getPostTime());
        EventBus bus = EventBus.getDefault();
        // The media check comes before the ongoing check, so ongoing playback notifications are
        // still forwarded.
        if (Notification.CATEGORY_TRANSPORT.equals(notification.category)
                || (extras != null && extras.containsKey(Notification.EXTRA_MEDIA_SESSION))) {
            bus.post(new NotificationMessage(NotificationMessage.SEND_MUSIC_NOTIFICATION,
                    new Notifications(pkg, title, text, sbn.getPostTime())));
            return;
        }
        if (sbn.isOngoing()) return;
        if (AppInfoUtil.isEmailApp(pkg)) {
            bus.post(new NotificationMessage(NotificationMessage.SEND_EMAIL, title, text, date, AppInfoUtil.TYPE_EMAIL, countOf(pkg)));
            return;
        }
        ApplicationInfo app = AppInfoUtil.findSocialApp(pkg);
        if (app != null && app.shockRingType >= 0) {
            // Payload order is title, text, post Date, watch app type, active count, then two
            // fixed values.
            bus.post(new NotificationMessage(NotificationMessage.SEND_SOCIAL, title, text, date, app.type, countOf(pkg), 5, true));
        }
    }

    /** 该应用当前的通知数 */
    private int countOf(String pkg) {
        int count = 0;
        try {
            for (StatusBarNotification n : getActiveNotifications()) {
                if (pkg.equals(n.getPackageName())) count++;
            }
        } catch (Exception e) {
            // 服务未连接
        }
        // The count includes the notification just posted; a failed query or a count of zero still
        // reports 1.
        return Math.max(count, 1);
    }
}
