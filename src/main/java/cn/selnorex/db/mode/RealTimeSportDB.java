/*
 * A LitePal entity for one workout, with a getter and setter for each column. MDB keys rows on
 * startTimeStamp: saving replaces a stored row with the same start, lists are sorted by it, and
 * range queries filter on it. It is one of the tables cleared when checkAccount sees a different
 * account.
 */
package cn.selnorex.db.mode;

import org.litepal.crud.LitePalSupport;

/** 计时运动（锻炼）记录，时间戳为秒 */
public class RealTimeSportDB extends LitePalSupport {
    private long startTimeStamp;
    private long endTimeStamp;
    private int type;
    private int step;
    private int calories;
    private int distance;
    private int sportTime;
    private int heartRateAvg;

    public long getStartTimeStamp() { return startTimeStamp; }
    public void setStartTimeStamp(long startTimeStamp) { this.startTimeStamp = startTimeStamp; }
    public long getEndTimeStamp() { return endTimeStamp; }
    public void setEndTimeStamp(long endTimeStamp) { this.endTimeStamp = endTimeStamp; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getStep() { return step; }
    public void setStep(int step) { this.step = step; }
    public int getCalories() { return calories; }
    public void setCalories(int calories) { this.calories = calories; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getSportTime() { return sportTime; }
    public void setSportTime(int sportTime) { this.sportTime = sportTime; }
    public int getHeartRateAvg() { return heartRateAvg; }
    public void setHeartRateAvg(int heartRateAvg) { this.heartRateAvg = heartRateAvg; }
}
