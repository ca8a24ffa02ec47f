/*
 * A LitePal entity for one sleep record, with plain getters and setters. MDB stores rows by
 * matching date and detail together and fetches them by exact date or by a month prefix on date.
 * For the month view it sums total per day, so one date may hold several rows.
 */
package cn.selnorex.db.mode;

import org.litepal.crud.LitePalSupport;

/** 睡眠数据：date 为 yyyy-MM-dd（醒来那天），detail 为 "时间&BEGIN|DEEP|LIGHT|AWAKE|END,"，时长为分钟 */
public class SleepDB extends LitePalSupport {
    /**
     * Must keep the yyyy-MM-dd shape, because MDB reads the day from characters 8 and 9.
     */
    private String date;
    private int total;
    private int deep;
    private int light;
    private int awake;
    private int sleep;
    private int awakeTime;
    private String detail;
    private int flag;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public int getDeep() { return deep; }
    public void setDeep(int deep) { this.deep = deep; }
    public int getLight() { return light; }
    public void setLight(int light) { this.light = light; }
    public int getAwake() { return awake; }
    public void setAwake(int awake) { this.awake = awake; }
    public int getSleep() { return sleep; }
    public void setSleep(int sleep) { this.sleep = sleep; }
    public int getAwakeTime() { return awakeTime; }
    public void setAwakeTime(int awakeTime) { this.awakeTime = awakeTime; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
}
