/*
 * One mood sample; getMoodData reads fatigue as an unsigned byte, 0 to 255.
 */
package cn.selnorex.bluetooth.mode;

import java.io.Serializable;

/**
 * 情绪疲劳度，timeStamp 为秒
 */
public class MoodBT implements Serializable {
    public long timeStamp;
    public int fatigue;

    public MoodBT(long timeStamp, int fatigue) {
        this.timeStamp = timeStamp;
        this.fatigue = fatigue;
    }
}
