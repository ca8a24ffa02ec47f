/*
 * A LitePal entity that pairs one measurement time in seconds with its fatigue value, with getters
 * and setters only.
 */
package cn.selnorex.db.mode;

import org.litepal.crud.LitePalSupport;

/** 疲劳度（心率变异性）测量，timeStamp 为秒 */
public class MoodDB extends LitePalSupport {
    private long timeStamp;
    private int fatigue;

    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public int getFatigue() { return fatigue; }
    public void setFatigue(int fatigue) { this.fatigue = fatigue; }
}
