/*
 * One sleep state change. getSleepData sets index to the watch's 1-based sequence number and type
 * from one unsigned byte of the record.
 */
package cn.selnorex.bluetooth.mode;

import java.io.Serializable;

/**
 * 睡眠状态点，type: 16 开始, 0 深睡, 1 浅睡, 2 清醒, 17 结束；timeStamp 为秒
 */
public class SleepBT implements Serializable {
    public int index;
    public long timeStamp;
    public int type;

    public SleepBT() {
    }

    public SleepBT(int index, long timeStamp, int type) {
        this.index = index;
        this.timeStamp = timeStamp;
        this.type = type;
    }

    @Override
    public String toString() {
        return "SleepBT{" + index + ", " + timeStamp + ", type=" + type + '}';
    }
}
