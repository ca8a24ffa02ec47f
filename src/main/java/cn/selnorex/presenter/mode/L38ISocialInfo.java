/*
 * Plain mutable holder for one social notification. The constructor copies the title, content,
 * time, a count and a one-byte type into public fields, with no null or range checks.
 */
package cn.selnorex.presenter.mode;

import java.util.Date;

/**
 * 38I 社交推送消息（EventBus 消息，由 GlobalTask 发给手表）
 */
public class L38ISocialInfo {
    public String title;
    public String content;
    public Date dateTime;
    public int socialCount;
    public byte socialType;

    public L38ISocialInfo(String title, String content, Date dateTime, int socialCount, byte socialType) {
        this.title = title;
        this.content = content;
        this.dateTime = dateTime;
        this.socialCount = socialCount;
        this.socialType = socialType;
    }
}
