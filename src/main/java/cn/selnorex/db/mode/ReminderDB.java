/*
 * A LitePal entity for one watch reminder. It is also Serializable, so a whole reminder can be
 * passed between components, for example in an Intent or Bundle. MDB lists reminders ordered by id
 * and deletes them all at once.
 */
package cn.selnorex.db.mode;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/** 手表提醒：id 为手表上的序号，watchRemindId 为 42P 手表的提醒 id */
public class ReminderDB extends LitePalSupport implements Serializable {
    private int id;
    private int remindId;
    private int watchRemindId;
    private int type;
    private int hour;
    private int min;
    private int cycle;
    private String content;
    // public: Kotlin 既写 .isCheck 又写 isCheck()/getIsCheck()，只有字段能消除歧义
    public boolean isCheck;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getRemindId() { return remindId; }
    public void setRemindId(int remindId) { this.remindId = remindId; }
    public int getWatchRemindId() { return watchRemindId; }
    public void setWatchRemindId(int watchRemindId) { this.watchRemindId = watchRemindId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMin() { return min; }
    public void setMin(int min) { this.min = min; }
    public int getCycle() { return cycle; }
    public void setCycle(int cycle) { this.cycle = cycle; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    /**
     * Both accessors return the same public field, so either name can be used from Java or Kotlin.
     */
    public boolean getIsCheck() { return isCheck; }
    public boolean isCheck() { return isCheck; }
    public void setIsCheck(boolean isCheck) { this.isCheck = isCheck; }
}
