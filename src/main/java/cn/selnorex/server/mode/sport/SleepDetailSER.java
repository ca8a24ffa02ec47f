package cn.selnorex.server.mode.sport;

/**
 * status 同 SleepBT.type：16 开始 2 清醒 1 浅睡 0 深睡 17 结束
 */
public class SleepDetailSER {
    public String startTime;
    public int status;
}
