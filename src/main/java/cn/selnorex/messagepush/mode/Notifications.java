/*
 * Serializable snapshot of a posted notification, sent in SEND_MUSIC_NOTIFICATION events; postTime
 * is the StatusBarNotification post time in epoch milliseconds.
 */
package cn.selnorex.messagepush.mode;

import java.io.Serializable;

/**
 * 一条系统通知的内容
 */
public class Notifications implements Serializable {
    public String pkgName;
    public String title;
    public String text;
    public long postTime;

    public Notifications(String pkgName, String title, String text, long postTime) {
        this.pkgName = pkgName;
        this.title = title;
        this.text = text;
        this.postTime = postTime;
    }
}
