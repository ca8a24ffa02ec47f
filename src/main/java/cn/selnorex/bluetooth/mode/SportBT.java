/*
 * One activity record decoded by getSportData from an 18-byte record: timestamp, step, distance
 * and calories take 4 bytes each, then sportTime takes 2 bytes. index is the watch's 1-based
 * sequence number.
 */
package cn.selnorex.bluetooth.mode;

import java.io.Serializable;

/**
 * 运动记录，timeStamp 为秒（GMT+8 的表上时间）
 */
public class SportBT implements Serializable {
    public int index;
    public long timeStamp;
    public int step;
    public int distance;  //米
    public int calories;
    public int sportTime; //分钟

    public SportBT() {
    }

    public SportBT(int index, long timeStamp, int step, int distance, int calories, int sportTime) {
        this.index = index;
        this.timeStamp = timeStamp;
        this.step = step;
        this.distance = distance;
        this.calories = calories;
        this.sportTime = sportTime;
    }

    @Override
    public String toString() {
        return "SportBT{" + index + ", " + timeStamp + ", step=" + step + ", distance=" + distance + ", calories=" + calories + ", sportTime=" + sportTime + '}';
    }
}
