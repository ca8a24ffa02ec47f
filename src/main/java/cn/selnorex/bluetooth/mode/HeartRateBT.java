/*
 * One heart-rate sample. getHeartRateData fills index with the 1-based sequence number from the
 * watch frame and heartRate from one unsigned byte (0 to 255).
 */
package cn.selnorex.bluetooth.mode;

import java.io.Serializable;

/**
 * 心率记录，timeStamp 为秒
 */
public class HeartRateBT implements Serializable {
    public int index;
    public long timeStamp;
    public int heartRate;

    public HeartRateBT() {
    }

    public HeartRateBT(int index, long timeStamp, int heartRate) {
        this.index = index;
        this.timeStamp = timeStamp;
        this.heartRate = heartRate;
    }

    @Override
    public String toString() {
        return "HeartRateBT{" + index + ", " + timeStamp + ", heartRate=" + heartRate + '}';
    }
}
