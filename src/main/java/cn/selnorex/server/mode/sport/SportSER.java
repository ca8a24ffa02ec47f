package cn.selnorex.server.mode.sport;

/**
 * 服务器上的运动记录；startTime 为 GMT+8 的 yyyy-MM-dd HH:mm:ss。
 * type 0 = 普通运动数据（SportCacheDB），1 = 计时运动（RealTimeSportDB）
 */
public class SportSER {
    public int type;
    public String startTime;
    public int step;
    public int calories;
    public int distance;//米
    public int sportTime;//秒
    public int heartRateAvg;
}
