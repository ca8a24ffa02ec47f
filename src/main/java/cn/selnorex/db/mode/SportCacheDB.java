/*
 * A LitePal entity for step, distance, calorie and sport-time counts at one timeStamp. MDB saves
 * rows keyed on timeStamp and reads them by inclusive second ranges. For week and month views it
 * builds unsaved rows holding each day's sums, with that day's midnight as timeStamp.
 */
package cn.selnorex.db.mode;

import org.litepal.crud.LitePalSupport;

/** 运动数据：timeStamp 为秒；每天一条（或按手表记录的时间一条） */
public class SportCacheDB extends LitePalSupport {
    private long timeStamp;
    private int step;
    private int distance;
    private int calories;
    private int sportTime;
    private int isUpdateIng;

    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public int getStep() { return step; }
    public void setStep(int step) { this.step = step; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getCalories() { return calories; }
    public void setCalories(int calories) { this.calories = calories; }
    public int getSportTime() { return sportTime; }
    public void setSportTime(int sportTime) { this.sportTime = sportTime; }
    public int getIsUpdateIng() { return isUpdateIng; }
    public void setIsUpdateIng(int isUpdateIng) { this.isUpdateIng = isUpdateIng; }
}
