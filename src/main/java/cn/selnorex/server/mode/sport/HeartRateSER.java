/*
 * Times are kept as the strings the server sends, and heartAvg is a whole number.
 */
package cn.selnorex.server.mode.sport;

/**
 * 一个时段的平均心率；时间为 GMT+8
 */
public class HeartRateSER {
    public String startTime;
    public String endTime;
    public int heartAvg;
}
