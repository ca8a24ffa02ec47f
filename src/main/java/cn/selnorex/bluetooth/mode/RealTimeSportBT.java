/*
 * One timed workout decoded by getRealTimeSportData from a 24-byte record. index is the watch's
 * 1-based sequence number, and sportTime is in seconds, unlike the minutes in SportBT.
 */
package cn.selnorex.bluetooth.mode;

import java.io.Serializable;

/**
 * 计时运动，时间为秒
 */
public class RealTimeSportBT implements Serializable {
    public int index;
    public long startTimeStamp;
    public long endTimeStamp;
    public int type;
    public int step;
    public int calories;
    public int distance;
    public int sportTime;
    public int heartRateAvg;

    @Override
    public String toString() {
        return "RealTimeSportBT{" + startTimeStamp + "-" + endTimeStamp + ", type=" + type + ", step=" + step + ", calories=" + calories
                + ", distance=" + distance + ", sportTime=" + sportTime + ", heartRateAvg=" + heartRateAvg + '}';
    }
}
